/*
 * Wraps DoubleSeekBar in a listener that works with double low and high values. The base's integer
 * onChange callback updates both fields and forwards them to the listener. Touch events are
 * wrapped so the listener hears a press before the base handles it, and a release or cancel after.
 * Setting either value from code rounds both values to whole numbers to place the thumbs.
 */
package com.zalrevo.app.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Two-thumb range bar over 0..100 with a low and a high progress: DoubleSeekBar under the
 * listener the date filter uses. onProgressBefore/onProgressAfter bracket a drag,
 * onProgressChanged reports every move.
 */
public class SeekBarPressure extends DoubleSeekBar {

    /**
     * The defaults cover the full range until a value is set or a drag reports one.
     */
    private double progressLow = 0;
    private double progressHigh = 100;
    private OnSeekBarChangeListener mListener;

    public SeekBarPressure(Context context) {
        this(context, null);
    }

    public SeekBarPressure(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarPressure(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnChanged(new OnChanged() {
            @Override
            public void onChange(int left, int right) {
                progressLow = left;
                progressHigh = right;
                // No listener may be set yet; the values are stored anyway.
                if (mListener != null) {
                    mListener.onProgressChanged(SeekBarPressure.this, progressLow, progressHigh);
                }
            }
        });
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    public void setProgressLow(double progressLow) {
        this.progressLow = progressLow;
        updateThumbs();
    }

    public void setProgressHigh(double progressHigh) {
        this.progressHigh = progressHigh;
        updateThumbs();
    }

    /**
     * DoubleSeekBar places its thumbs from the values in onLayout, so a new layout pass moves
     * them.
     */
    private void updateThumbs() {
        // Both values are rounded to ints for the base. For example, 17.6 and 45.2 place the
        // thumbs at 18 and 45.
        setTwoButtonPosition((int) Math.round(progressLow), (int) Math.round(progressHigh));
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener != null) {
            // onProgressBefore runs before the base handles the press, so the listener hears it
            // before any change from this touch.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mListener.onProgressBefore();
            }
        }
        boolean handled = super.onTouchEvent(event);
        if (mListener != null) {
            // Cancel counts as an end too, so every onProgressBefore is followed by
            // onProgressAfter.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mListener.onProgressAfter();
            }
        }
        return handled;
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh);

        void onProgressBefore();

        void onProgressAfter();
    }
}
