// Stand-in for com.hjq.shape.view.ShapeEditText of the ShapeView library (com.hjq.shape), which
// this machine's Maven registry does not serve. A plain edit text; it reads no custom XML
// attributes.
package com.hjq.shape.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class ShapeEditText extends AppCompatEditText {

    public ShapeEditText(Context context) {
        super(context);
    }

    public ShapeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
