// Stand-in for com.hjq.shape.layout.ShapeConstraintLayout of the ShapeView library
// (com.hjq.shape), which this machine's Maven registry does not serve. A plain ConstraintLayout;
// it reads no custom XML attributes.
package com.hjq.shape.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ShapeConstraintLayout extends ConstraintLayout {

    public ShapeConstraintLayout(Context context) {
        super(context);
    }

    public ShapeConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
