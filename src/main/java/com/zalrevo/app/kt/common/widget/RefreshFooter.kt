/*
 * Supplies the footer for a SmartRefreshLayout list. One layout is inflated up front and returned
 * as the footer view, and its loading icon spins only while the layout is in the Loading state.
 * Most other callbacks are left empty or return fixed answers, so the footer has no drag or color
 * behavior of its own.
 */
package com.zalrevo.app.kt.common.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.zalrevo.app.databinding.RefreshFooterBinding
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle

class RefreshFooter(val mContext: Context) : com.scwang.smart.refresh.layout.api.RefreshFooter {

    /**
     * Inflated without a parent; the refresh layout attaches the root it gets from getView.
     */
    private val refreshFooterBinding = RefreshFooterBinding.inflate(LayoutInflater.from(mContext))

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        // Every state other than Loading, including finished and pulling states, stops the
        // rotation, so the icon never keeps spinning after loading ends.
        when (newState) {
            RefreshState.Loading -> {
                refreshFooterBinding.rivFooterLoad.startRotate()
            }
            else -> {
                refreshFooterBinding.rivFooterLoad.stopRotate()
            }
        }
    }

    override fun setPrimaryColors(vararg colors: Int) {

    }

    override fun getView(): View {
        return refreshFooterBinding.root
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate
    }

    override fun autoOpen(duration: Int, dragRate: Float, animationOnly: Boolean): Boolean {
        return false
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        // Returns 200, the delay in milliseconds the refresh layout waits after a finish before
        // closing the footer.
        return 200
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {

    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {

    }

    override fun onMoving(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        maxDragHeight: Int
    ) {

    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        return false
    }
}
