/*
 * Centered popup that asks the user to rate the app. Cancel only closes it, while the confirm
 * button opens the store listing for the app's package and then closes. The base class inflates
 * the layout through initBinding, and initView and observer have nothing to do here.
 */
package com.zalrevo.app.common

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.zalrevo.app.databinding.DialogRatingCoinBinding
import com.zalrevo.app.kt.base.BaseCommonCenterPopupView
import com.zalrevo.app.kt.common.util.setOnSingleClickListener
import com.zalrevo.app.utils.MarketUtils

class RateCoinPopupView(mContext: Context) :
    BaseCommonCenterPopupView<DialogRatingCoinBinding>(mContext) {

    override fun initBinding(parent: ViewGroup): DialogRatingCoinBinding {
        // attachToParent is true, so the inflated layout is added straight into the parent the
        // base class supplies.
        return DialogRatingCoinBinding.inflate(LayoutInflater.from(context), parent, true)
    }

    override fun initView() {

    }

    override fun observer() {

    }

    override fun setListener() {
        binding.tvCancel.setOnSingleClickListener {
            dismiss()
        }
        binding.tvLetDo.setOnSingleClickListener {
            // The package name is passed as a literal rather than read from the context.
            MarketUtils.launchAppDetail(context, "com.zalrevo.app")
            dismiss()
        }
    }

}
