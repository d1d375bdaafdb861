/*
 * Binds each ChatMessageInfo into a recycled item_call_message row. convert first caps the widths
 * of the content text and its container relative to the screen width. It then hides both row
 * layouts and shows one of them, chosen by msg_type. Types 1 and 3 show a colored name before the
 * message. Type 2 shows the colored name and loads the item's icon into ivGift. Type 4 shows a
 * rounded avatar with a formatted line whose nickname is highlighted.
 */
package com.zalrevo.app.kt.adapter

import android.annotation.SuppressLint
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.app.R
import com.zalrevo.app.databinding.ItemCallMessageBinding
import com.zalrevo.app.kt.base.BaseViewHolder2
import com.zalrevo.app.kt.common.util.ScreenUtils
import com.zalrevo.app.kt.common.util.loadImage
import com.zalrevo.app.model.ChatMessageInfo
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class CallMessageAdapter : BaseQuickAdapter<ChatMessageInfo, BaseViewHolder2>(R.layout.item_call_message) {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder2, item: ChatMessageInfo) {
        val binding = ItemCallMessageBinding.bind(holder.itemView)
        val context = binding.root.context
        // The constraints are cloned from the live layout and applied again on every bind. On a
        // 360dp-wide screen, tv_content is capped at 220dp and cl_normal_message at 244dp.
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.rootContair)
        constraintSet.constrainMaxWidth(R.id.tv_content, ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 140))
        constraintSet.constrainMaxWidth(R.id.cl_normal_message, ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 116))
        constraintSet.applyTo(binding.rootContair)

        // Rows are recycled, so both layouts are hidden before one is shown. A msg_type other than
        // 1 to 4 leaves the row with nothing visible.
        binding.clNormalMessage.visibility = View.GONE
        binding.clLiveUserJoin.visibility = View.GONE

        when (item.msg_type) {
            1 -> {
                binding.clNormalMessage.visibility = View.VISIBLE
                // The span runs to name.length + 1, so it covers the name and its colon. For
                // example, "Ana: hi" colors "Ana:".
                val builder = SpannableStringBuilder("${item.name}: ${item.message}")
                builder.setSpan(
                    ForegroundColorSpan(context.getColor(R.color.color_FFC4FF)),
                    0,
                    item.name.length + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                binding.tvContent.text = builder
                // A recycled holder may have come from a type 2 row, so ivGift must be hidden
                // again here.
                binding.ivGift.visibility = View.GONE
            }

            2 -> {
                binding.clNormalMessage.visibility = View.VISIBLE
                binding.ivGift.visibility = View.VISIBLE
                // Only the name and colon go into tvContent, and the whole text is colored. There
                // is no message text in this case.
                val builder = SpannableStringBuilder("${item.name}:")
                builder.setSpan(
                    ForegroundColorSpan(context.getColor(R.color.color_FFC4FF)),
                    0,
                    builder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                binding.tvContent.text = builder
                binding.ivGift.loadImage(
                    "https://s.app.example/image_gift/${item.icon}",
                    R.mipmap.pic_default, R.mipmap.pic_default
                )
            }

            3 -> {
                binding.clNormalMessage.visibility = View.VISIBLE
                // This case matches type 1 except for the highlight color.
                val builder = SpannableStringBuilder("${item.name}: ${item.message}")
                builder.setSpan(
                    ForegroundColorSpan(context.getColor(R.color.color_FE6063)),
                    0,
                    item.name.length + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                binding.tvContent.text = builder
                binding.ivGift.visibility = View.GONE
            }

            4 -> {
                binding.clLiveUserJoin.visibility = View.VISIBLE
                // The avatar is decoded at 22dp and given 11dp corners, half its size, which makes
                // it round.
                Glide.with(context)
                    .load(item.userInfo.photo_url)
                    .override(ScreenUtils.dpToPx(context, 22))
                    .transform(
                        CenterCrop(),
                        RoundedCornersTransformation(ScreenUtils.dpToPx(context, 11), 0)
                    )
                    .into(binding.ivHead)
                val builder = SpannableStringBuilder(
                    context.getString(
                        R.string.join_live_fmt,
                        item.userInfo.nickname
                    )
                )
                // The span colors the first nickname.length characters. This matches the nickname
                // only if join_live_fmt puts the nickname at the start.
                builder.setSpan(
                    ForegroundColorSpan(context.getColor(R.color.color_FFC4FF)),
                    0,
                    item.userInfo.nickname.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                binding.tvDesc.text = builder
            }
        }
    }
}
