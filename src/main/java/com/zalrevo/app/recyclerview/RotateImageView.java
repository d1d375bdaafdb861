/*
 * Spins an image view about its centre while started. startRotate builds, on first use, a linear
 * rotation about the view's middle that repeats without end, and reuses it afterwards; stopRotate
 * clears it.
 */
package com.zalrevo.app.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The loading icon of the list footer (id riv_footer_load in refresh_footer): turns round while
 * started.
 */
public class RotateImageView extends AppCompatImageView {

    private RotateAnimation rotateAnimation;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * One turn a second, repeated until stopRotate().
     */
    public void startRotate() {
        if (rotateAnimation == null) {
            // Pivot 0.5/0.5 relative to self puts the axis at the view's centre, so the icon turns
            // in place.
            rotateAnimation = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            // Linear interpolation keeps the speed constant from one turn to the next; the default
            // accelerate-decelerate would make each turn slow down at its ends.
            rotateAnimation.setInterpolator(new LinearInterpolator());
        }
        startAnimation(rotateAnimation);
    }

    public void stopRotate() {
        clearAnimation();
    }
}
