package com.zalrevo.app.utils;

import android.util.Log;

/**
 * Log helper taking a printf-style format, e.g. VLog.v("url: %s, code: %d", url, 200).
 */
public class VLog {

    private static final String TAG = "ZalreVo";

    public static void v(String format, Object... args) {
        Log.v(TAG, String.format(format, args));
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, String.format(format, args));
    }
}
