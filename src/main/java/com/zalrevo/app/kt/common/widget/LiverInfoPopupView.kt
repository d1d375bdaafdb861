/*
 * Fills a bottom popup with one user's profile: a round avatar, name, location, verified and VIP
 * badges, and an age tag colored by gender. It also reports a tap on the like-state icon to the
 * caller. initView reads every field from the userInfo given at construction, so later changes to
 * that object are not shown. The click handler dismisses the popup before calling the listener
 * with action code 1001.
 */
package com.zalrevo.app.kt.common.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.zalrevo.app.R
import com.zalrevo.app.databinding.DialogLiverInfoBinding
import com.zalrevo.app.kt.base.BaseCommonBottomPopupView
import com.zalrevo.app.kt.common.util.OnActionClickListener
import com.zalrevo.app.kt.common.util.ScreenUtils
import com.zalrevo.app.kt.common.util.setOnSingleClickListener
import com.zalrevo.app.model.UserInfo
import com.zalrevo.app.utils.MarketUtils
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class LiverInfoPopupView(
    mContext: Context,
    val userInfo: UserInfo,
    val onActionClickListener: OnActionClickListener
) :
    BaseCommonBottomPopupView<DialogLiverInfoBinding>(mContext) {

    override fun initBinding(parent: ViewGroup): DialogLiverInfoBinding {
        return DialogLiverInfoBinding.inflate(
            LayoutInflater.from(context),
            parent,
            true
        )
    }

    override fun initView() {
        // The image is requested at 86 dp and its corners rounded with a 43 dp radius, half that
        // size, so the center-cropped photo is drawn as a circle. The default head image stands in
        // while loading and on failure.
        Glide.with(this@LiverInfoPopupView)
            .load(userInfo.photo_url)
            .override(ScreenUtils.dpToPx(context, 86))
            .placeholder(R.mipmap.head_default_1)
            .error(R.mipmap.head_default_1)
            .transform(
                CenterCrop(),
                RoundedCornersTransformation(ScreenUtils.dpToPx(context, 43), 0)
            )
            .into(binding.ivHead)
        binding.tvName.text = userInfo.name
        binding.ivState.setImageResource(
            if (userInfo.is_like == 1) R.mipmap.icon_live_end_liked else R.mipmap.icon_live_end_like
        )
        // Country and city are joined with a bare comma and no space, e.g. "A,B".
        binding.tvLocation.text = "${userInfo.country.name},${userInfo.city.name}"
        binding.ivVerified.isVisible = userInfo.verified == 1
        binding.ivVip.isVisible = userInfo.is_vip == 1
        val drawableBuilder = binding.tvAgeGender.shapeDrawableBuilder
        // Gender 1, 2 and 3 each pick a color, an end icon and an age text. Any other value leaves
        // the tag text and icon as the layout defines them, while the background is still applied
        // below.
        when (userInfo.gender) {
            1 -> {
                drawableBuilder.setSolidColor(context.getColor(R.color.color_2196F3))
                binding.tvAgeGender.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.mipmap.profile_male,
                    0
                )
                userInfo.birth_male?.let {
                    binding.tvAgeGender.text = MarketUtils.GetUserAgeByCondition(context, it)
                        .toString()
                }
            }
            2 -> {
                drawableBuilder.setSolidColor(context.getColor(R.color.color_F06292))
                binding.tvAgeGender.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.mipmap.profile_female,
                    0
                )
                userInfo.birth_female?.let {
                    binding.tvAgeGender.text = MarketUtils.GetUserAgeByCondition(context, it)
                        .toString()
                }
            }
            3 -> {
                drawableBuilder.setSolidColor(context.getColor(R.color.color_FA954C))
                binding.tvAgeGender.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.mipmap.profile_couple,
                    0
                )
                // Both ages are joined with a slash only when both exist, e.g. "28/26". With just
                // one of them no slash is added, and with neither the tag text becomes empty.
                val ageText = StringBuilder()
                userInfo.birth_male?.let {
                    ageText.append(MarketUtils.GetUserAgeByCondition(context, it))
                }
                userInfo.birth_female?.let {
                    if (ageText.isNotEmpty()) {
                        ageText.append("/")
                    }
                    ageText.append(MarketUtils.GetUserAgeByCondition(context, it))
                }
                binding.tvAgeGender.text = ageText.toString()
            }
        }
        // Applies the builder to the tag's background, so the solid color set in the branch above
        // takes effect here.
        drawableBuilder.intoBackground()
    }

    override fun setListener() {
        binding.ivState.setOnSingleClickListener {
            dismiss()
            onActionClickListener.onActionClick(1001)
        }
    }

    override fun observer() {

    }

}
