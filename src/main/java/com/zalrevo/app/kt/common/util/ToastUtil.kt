/*
 * Shows short toasts with the application context by posting to the main looper, so any thread can
 * call it. The String variants drop null or empty messages, and showCenterToast also centres the
 * toast on screen.
 */
package com.zalrevo.app.kt.common.util

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast
import com.zalrevo.app.ZalreVoApplication

object ToastUtil {
    fun showToast(msg: String?) {
        if (msg == null || msg.isEmpty())
            return;

        Handler(Looper.getMainLooper()).post {
            Toast.makeText(ZalreVoApplication.getGlobalContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike the String versions there is no guard here, so the id goes straight to makeText.
     */
    fun showToast(strResId: Int) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(ZalreVoApplication.getGlobalContext(), strResId, Toast.LENGTH_SHORT).show();
        }
    }

    fun showCenterToast(msg: String?) {
        if (msg == null || msg.isEmpty())
            return;

        Handler(Looper.getMainLooper()).post {
            var toast = Toast.makeText(ZalreVoApplication.getGlobalContext(), msg, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show();
        }
    }
};
