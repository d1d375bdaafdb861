package com.zalrevo.app.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard helper for dispatchTouchEvent.
 */
public class KeyboardUtils {

    /**
     * Hides the keyboard when the touch lands outside the focused EditText. Touches inside it, or
     * with no EditText focused, leave the keyboard as it is.
     */
    public static void hideKeyboard(MotionEvent event, View view, Activity activity) {
        if (view instanceof EditText) {
            int[] location = {0, 0};
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getWidth();
            int bottom = top + view.getHeight();
            float x = event.getRawX();
            float y = event.getRawY();
            if (x < left || x > right || y < top || y > bottom) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }
}
