/*
 * Centered confirmation popup with cancel and end actions; only the end action reports back,
 * through the listener passed in at construction.
 */
package com.zalrevo.app.kt.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.zalrevo.app.databinding.DialogEndLiveBinding
import com.zalrevo.app.kt.base.BaseCommonCenterPopupView
import com.zalrevo.app.kt.common.util.OnActionClickListener
import com.zalrevo.app.kt.common.util.setOnSingleClickListener

/**
 * describe:结束直播确认
 */
class EndLivePopupView(mContext: Context, val onActionClickListener: OnActionClickListener) :
    BaseCommonCenterPopupView<DialogEndLiveBinding>(mContext) {

    override fun initBinding(parent: ViewGroup): DialogEndLiveBinding {
        return DialogEndLiveBinding.inflate(LayoutInflater.from(context), parent, true)
    }

    override fun observer() {

    }

    override fun initView() {

    }

    override fun setListener() {
        binding.tvCancel.setOnSingleClickListener {
            dismiss()
        }
        binding.tvEnd.setOnSingleClickListener {
            // Dismisses before notifying, so the listener receives code 1001 after dismiss has
            // been called; cancel only dismisses and reports nothing.
            dismiss()
            onActionClickListener.onActionClick(1001)
        }
    }
}
