/*
 * Centered popup that shows a loading image spinning without end, with an optional backdrop view
 * chosen by hasBg at construction.
 */
package com.zalrevo.app.kt.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator

import com.zalrevo.app.databinding.DialogLoadingNewBinding
import com.zalrevo.app.kt.base.BaseCommonCenterPopupView

class CommonLoadingPopupView(mContext: Context, val hasBg: Boolean = false) :
        BaseCommonCenterPopupView<DialogLoadingNewBinding>(mContext) {

    override fun initBinding(parent: ViewGroup): DialogLoadingNewBinding {
        return DialogLoadingNewBinding.inflate(LayoutInflater.from(context), parent, true)
    }

    override fun initView() {
        // Rotates the loading image from 0 to 360 degrees every 1100 ms, repeating forever at
        // constant speed; no reference to the animator is kept.
        val objectAnimator = ObjectAnimator.ofFloat(binding.ivLoading, "rotation", 0f, 360f)
        objectAnimator.duration = 1100L
        objectAnimator.repeatCount = ValueAnimator.INFINITE
        objectAnimator.interpolator = LinearInterpolator()
        objectAnimator.start()
        // INVISIBLE rather than GONE keeps the backdrop's space in the layout when hasBg is false.
        binding.vBg.visibility = if (hasBg){
            View.VISIBLE
        }else{
            View.INVISIBLE
        }
    }

    override fun observer() {

    }

    override fun setListener() {
    }
}
