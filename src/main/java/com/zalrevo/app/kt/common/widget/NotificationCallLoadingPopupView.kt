/*
 * Shows a centered loading popup with a spinning icon and an optional hint, and closes itself
 * after timeOut milliseconds. initView starts a coroutine that waits out the timeout and then
 * dismisses on the main thread. dismiss cancels that coroutine, so closing the popup earlier stops
 * the pending dismiss.
 */
package com.zalrevo.app.kt.common.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.zalrevo.app.R
import com.zalrevo.app.databinding.DialogNotificationCallLoadingBinding
import com.zalrevo.app.kt.base.BaseCommonCenterPopupView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationCallLoadingPopupView(
    val mContext: Context,
    val timeOut: Long,
    val message: String? = null
) :
    BaseCommonCenterPopupView<DialogNotificationCallLoadingBinding>(mContext) {

    private var timeOutJob: Job? = null

    override fun initBinding(parent: ViewGroup): DialogNotificationCallLoadingBinding {
        return DialogNotificationCallLoadingBinding.inflate(LayoutInflater.from(mContext), parent, true)
    }

    override fun initView() {
        // Dismiss automatically once the timeout has elapsed
        timeOutJob = lifecycleScope.launch(Dispatchers.IO) {
            // With timeOut 5000 the popup closes about five seconds after initView runs. The
            // dismiss call is switched to Main because it touches views.
            delay(timeOut)
            withContext(Dispatchers.Main) {
                dismiss()
            }
        }
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.turnaround)
        animation.interpolator = LinearInterpolator()
        binding.ivLoading.startAnimation(animation)
        binding.tvHint.text = message
        // A null or empty message hides the hint rather than leaving a blank line.
        binding.tvHint.isVisible = !message.isNullOrEmpty()
    }

    override fun setListener() {

    }

    override fun observer() {

    }

    override fun dismiss() {
        super.dismiss()
        timeOutJob?.cancel()
    }
}
