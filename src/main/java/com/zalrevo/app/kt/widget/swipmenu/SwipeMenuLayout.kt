/*
 * Shows or hides the row's last child on a horizontal fling. One GestureDetector sees touches both
 * while deciding whether to intercept and in onTouchEvent, and a mostly horizontal fling calls
 * setOpen, which sets that child's visibility and tells the state listener. The child starts
 * hidden once inflation ends.
 */
package com.zalrevo.app.kt.widget.swipmenu

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.LinearLayout
import androidx.core.view.isVisible

/** A row whose last child is a menu, shown by a swipe to the left and hidden by one to the right. */
class SwipeMenuLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var isEnableSwipe = true
    var isEnableLeftMenu = false
    private var openChoke = false
    private var stateListener: ((Boolean) -> Unit)? = null
    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, vx: Float, vy: Float): Boolean {
            // A mostly vertical fling, e.g. vx -300 and vy 900, gives false, so the touch is not
            // intercepted and stays with the children.
            if (!isEnableSwipe || Math.abs(vx) < Math.abs(vy)) return false
            // Negative vx is a leftward fling and opens the menu; a rightward one closes it.
            setOpen(vx < 0)
            return true
        }
    })

    fun setOpenChoke(choke: Boolean) { openChoke = choke }

    fun setSwipeMenuStateListener(listener: (Boolean) -> Unit) { stateListener = listener }

    fun closeMenuAnim() = setOpen(false)

    private fun setOpen(open: Boolean) {
        getChildAt(childCount - 1)?.isVisible = open
        stateListener?.invoke(open)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        getChildAt(childCount - 1)?.isVisible = false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent) = detector.onTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent) = detector.onTouchEvent(event) || super.onTouchEvent(event)
}
