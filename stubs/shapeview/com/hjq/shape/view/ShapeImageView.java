// Stand-in for com.hjq.shape.view.ShapeImageView of the ShapeView library (com.hjq.shape), which
// this machine's Maven registry does not serve. A plain image view; it reads no custom XML
// attributes.
package com.hjq.shape.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ShapeImageView extends AppCompatImageView {

    public ShapeImageView(Context context) {
        super(context);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
