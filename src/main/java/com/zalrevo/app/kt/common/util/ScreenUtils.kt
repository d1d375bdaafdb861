/*
 * Reads screen and system bar sizes in pixels, using WindowMetrics and WindowInsets on Android 11
 * (R) and later, and Display metrics or framework dimension resources below that.
 * getNavigationBarHeightCompat chains several sources in turn: gesture detection, then insets,
 * then the navigation_bar_height resource, then the gap between real and usable display height.
 * The inset paths cast the context to Activity and read its decor view, and root insets are null
 * until that view is attached.
 */
package com.zalrevo.app.kt.common.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object ScreenUtils {

    /**
     * Includes the system bars: on R and later it is the current window's bounds, below R the real
     * display metrics.
     */
    fun getFullScreenHeight(mContext: Context): Int {
        var heightPixels: Int = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            heightPixels = mContext.getSystemService(WindowManager::class.java)
                .getCurrentWindowMetrics().getBounds().height()
        } else {
            val defaultDisplay: Display =
                mContext.getSystemService(WindowManager::class.java).getDefaultDisplay()
            val displayMetrics = DisplayMetrics()
            defaultDisplay.getRealMetrics(displayMetrics)
            heightPixels = displayMetrics.heightPixels
        }

        return heightPixels
    }

    /**
     * Uses getMetrics rather than getRealMetrics, so the height can exclude the navigation bar;
     * getNavigationBarHeightCompat's last fallback measures exactly that gap.
     */
    fun getScreenHeight(mContext: Context) : Int {
        var wm = mContext.getSystemService(WindowManager::class.java)
        var outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.heightPixels
    }

    /**
     * On R and later the context must be an Activity. Gesture mode is inferred when the navigation
     * bar has a bottom inset but no tappable element sits at the bottom, meaning no buttons. Below
     * R, gesture mode is when the framework integer config_navBarInteractionMode equals 2, and a
     * missing resource means false.
     */
    fun isGestureNavigationEnabled(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val insets = ViewCompat.getRootWindowInsets((context as Activity).window.decorView)
            return insets != null &&
                insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.navigationBars()).bottom > 0 &&
                insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.tappableElement()).bottom == 0
        }else{
            val resources = context.getResources()
            val resourceId = resources.getIdentifier("config_navBarInteractionMode", "integer", "android")
            return if (resourceId > 0) {
                resources.getInteger(resourceId) == 2
            } else {
                false
            }
        }

    }

    /**
     * Gives 0 when gesture navigation is off. On R and later it is the bottom system-gestures
     * inset, or 0 when insets are null. Below R it is the framework dimen, or 0 when that is
     * absent.
     */
    fun getGestureBarHeight(context: Context): Int {
        if (!isGestureNavigationEnabled(context)) return 0

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val insets = ViewCompat.getRootWindowInsets((context as Activity).window.decorView)?.getInsets(
                WindowInsetsCompat.Type.systemGestures())
            insets?.bottom ?: 0
        } else {
            // 通过系统资源获取手势高度
            val resources = context.resources
            val id = resources.getIdentifier("navigation_bar_gesture_height", "dimen", "android")
            if (id > 0) resources.getDimensionPixelSize(id) else 0
        }
    }

    /**
     * Non-Activity contexts give 0 at once, because every later step needs a window.
     */
    public fun getNavigationBarHeightCompat(context: Context): Int {
        if (context !is Activity) return 0
        val rootView = context.window.decorView
        val insets = ViewCompat.getRootWindowInsets(rootView)

        // 1. 全面屏手势优先
        if (isGestureNavigationEnabled(context)) {
            return getGestureBarHeight(context)
        }

        // 2. insets 获取
        if (insets != null) {
            val navInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            if (navInset.bottom > 0) return navInset.bottom
        }

        // 3. 系统资源兜底
        val resources = context.resources
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resourceId > 0) return resources.getDimensionPixelSize(resourceId)

        // 4. 真实高度与可用高度差值兜底
        val wm = context.windowManager
        val realMetrics = DisplayMetrics()
        wm.defaultDisplay.getRealMetrics(realMetrics)
        val usableHeight = DisplayMetrics().also { wm.defaultDisplay.getMetrics(it) }.heightPixels
        // Example: a real height of 2400 and a usable height of 2280 give 120. When usable is not
        // smaller, the result is 0.
        return if (realMetrics.heightPixels > usableHeight) realMetrics.heightPixels - usableHeight else 0
    }

    fun getScreenWidth(mContext: Context) : Int {
        var widthPixels: Int = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            widthPixels = mContext.getSystemService(WindowManager::class.java)
                .getCurrentWindowMetrics().getBounds().width()
        } else {
            val defaultDisplay: Display =
                mContext.getSystemService(WindowManager::class.java).getDefaultDisplay()
            val displayMetrics = DisplayMetrics()
            defaultDisplay.getRealMetrics(displayMetrics)
            widthPixels = displayMetrics.widthPixels
        }

        return widthPixels
    }

    fun getStatusBarHeight(context: Context): Int {
        // 1. 从资源中获取状态栏高度
        val resources = context.resources
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        var result = if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }

        // 2. 兜底：通过窗口 decorView 的可见区域来计算
        if (result == 0 && context is Activity) {
            val rect = Rect()
            context.window.decorView.getWindowVisibleDisplayFrame(rect)
            // rect.top is the top of the window's visible frame. It can still be 0 before layout
            // has run.
            result = rect.top
        }

        return result
    }

    /**
     * The product is truncated toward zero. For example, 1.5dp at density 2.75 gives 4.125, which
     * becomes 4.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density;
        return (dp * density).toInt()
    }

    /**
     * The Int is promoted to Float and then truncated. For example, 3dp at density 2.625 gives
     * 7.875, which becomes 7.
     */
    fun dpToPx(context: Context, dp: Int): Int {
        val density = context.resources.displayMetrics.density;
        return (dp * density).toInt()
    }
};
