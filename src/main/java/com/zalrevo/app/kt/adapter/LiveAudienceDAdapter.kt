/*
 * Binds each UserInfo into an item_live_audience_d row. The row shows a 40dp avatar with slightly
 * rounded corners, verified and VIP badges, and an age/gender label. The label's background color,
 * trailing icon and age text all depend on gender. Its shape drawable builder is changed inside
 * the when block and only applied at the end by intoBackground.
 */
package com.zalrevo.app.kt.adapter

import android.annotation.SuppressLint
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.app.R
import com.zalrevo.app.databinding.ItemLiveAudienceDBinding
import com.zalrevo.app.kt.base.BaseViewHolder2
import com.zalrevo.app.kt.common.util.ScreenUtils
import com.zalrevo.app.model.UserInfo
import com.zalrevo.app.utils.MarketUtils
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class LiveAudienceDAdapter : BaseQuickAdapter<UserInfo, BaseViewHolder2>(R.layout.item_live_audience_d) {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder2, item: UserInfo) {
        val binding = ItemLiveAudienceDBinding.bind(holder.itemView)
        // head_default is used both while loading and when loading fails. The 4dp radius gives
        // slightly rounded corners rather than a circle.
        Glide.with(binding.root.context)
            .load(item.photo_url)
            .override(ScreenUtils.dpToPx(context, 40))
            .placeholder(R.mipmap.head_default)
            .error(R.mipmap.head_default)
            .transform(
                CenterCrop(),
                RoundedCornersTransformation(ScreenUtils.dpToPx(context, 4), 0)
            )
            .into(binding.ivHead)

        // A badge shows only when its flag is exactly 1. Any other value hides it.
        binding.ivVerified.visibility = if (item.verified == 1) View.VISIBLE else View.GONE
        binding.ivVip.visibility = if (item.is_vip == 1) View.VISIBLE else View.GONE

        val roundBuilder = binding.tvAgeGender.shapeDrawableBuilder
        // The text is cleared first so that a recycled row never keeps an old age. It stays blank
        // when the birth field for the case is null, and also for a gender other than 1 to 3.
        binding.tvAgeGender.text = ""
        when (item.gender) {
            1 -> {
                roundBuilder.setSolidColor(context.getColor(R.color.color_2196F3))
                binding.tvAgeGender.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.mipmap.profile_male,
                    0
                )
                // Case 1 reads only birth_male. The age shown is whatever
                // MarketUtils.GetUserAgeByCondition returns for it.
                if (item.birth_male != null) {
                    binding.tvAgeGender.text =
                        MarketUtils.GetUserAgeByCondition(context, item.birth_male).toString()
                }
            }

            2 -> {
                roundBuilder.setSolidColor(context.getColor(R.color.color_F06292))
                binding.tvAgeGender.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.mipmap.profile_female,
                    0
                )
                // Case 2 reads only birth_female.
                if (item.birth_female != null) {
                    binding.tvAgeGender.text = MarketUtils.GetUserAgeByCondition(
                        context,
                        item.birth_female
                    ).toString()
                }
            }

            3 -> {
                roundBuilder.setSolidColor(context.getColor(R.color.color_FA954C))

                binding.tvAgeGender.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.mipmap.profile_couple, 0
                )
                // Both ages are joined with "/", as in "28/25". The separator is added only when
                // there is an age before it, so a single age shows alone, and two null fields give
                // empty text.
                var ageGender = StringBuilder()
                if (item.birth_male != null) {
                    ageGender.append(MarketUtils.GetUserAgeByCondition(context, item.birth_male))
                }
                if (item.birth_female != null) {
                    if (ageGender.isNotEmpty()) {
                        ageGender.append("/")
                    }
                    ageGender.append(
                        MarketUtils.GetUserAgeByCondition(context, item.birth_female)
                    )
                }
                binding.tvAgeGender.text = ageGender.toString()
            }
        }

        // The solid color set above takes effect only here. Without this call the background would
        // not change.
        roundBuilder.intoBackground()
    }
}
