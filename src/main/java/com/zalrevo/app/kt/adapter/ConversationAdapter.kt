package com.zalrevo.app.kt.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.app.R
import com.zalrevo.app.activity.ActivityUserHomePage
import com.zalrevo.app.databinding.ItemConversationBinding
import com.zalrevo.app.kt.base.BaseViewHolder2
import com.zalrevo.app.kt.common.util.ScreenUtils
import com.zalrevo.app.kt.widget.swipmenu.SwipeMenuLayout
import com.zalrevo.app.model.MessageInfoNew
import com.zalrevo.app.utils.MarketUtils
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * Conversation list rows with a right-side swipe menu for deleting.
 */
class ConversationAdapter : BaseQuickAdapter<MessageInfoNew, BaseViewHolder2>(R.layout.item_conversation) {
    /**
     * Holds only the most recently opened row, so closeSwip can close it later.
     */
    private var swipView: SwipeMenuLayout? = null
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder2, item: MessageInfoNew) {

        val binding = ItemConversationBinding.bind(holder.itemView)
        val context = binding.root.context

        // The badge shows only for counts above zero. The text is still set either way.
        binding.tvUnreadCnt.visibility = if (item.unread_cnt > 0) View.VISIBLE else View.GONE
        binding.tvUnreadCnt.text = "${item.unread_cnt}"

        // The avatar is decoded at 48dp with a 4dp corner radius.
        Glide.with(context)
            .load(item.with.photo_url)
            .override(ScreenUtils.dpToPx(context, 48))
            .transform(
                CenterCrop(),
                RoundedCornersTransformation(ScreenUtils.dpToPx(context, 4), 0)
            )
            .into(binding.ivHead)

        binding.tvName.text = item.with.name
        binding.ivVerified.visibility = if (item.with.verified == 1) View.VISIBLE else View.GONE
        binding.ivVip.visibility = if (item.with.is_vip == 1) View.VISIBLE else View.GONE
        // Gift messages show a fixed label. Video and voice chat messages drop the marker length
        // from the start, so "data:videochat;abc" shows "abc". The gift check runs first.
        if (item.last_message.message.indexOf("data:gift;") >= 0) {
            binding.tvContent.setText(context.getString(R.string.gift_conversation))
        } else if (item.last_message.message
                .indexOf("data:videochat;") >= 0
        ) {
            binding.tvContent.setText(
                item.last_message.message
                    .substring("data:videochat;".length)
            )
        } else if (item.last_message.message
                .indexOf("data:voicechat;") >= 0
        ) {
            binding.tvContent.setText(
                item.last_message.message
                    .substring("data:voicechat;".length)
            )
        } else {
            binding.tvContent.setText(item.last_message.message)
        }

        binding.tvTime.text = MarketUtils.CompareDate(item.last_message.time)

        // The lucky icon is never shown in this list.
        binding.ivLucky.visibility = View.GONE

        // The background colour is chosen per gender but drawn only once, by intoBackground after
        // the when.
        val roundBuilder = binding.tvAgeGender.shapeDrawableBuilder
        binding.tvAgeGender.text = ""
        when (item.with.gender) {
            1 -> {
                roundBuilder.setSolidColor(context.getColor(R.color.color_2196F3))
                binding.tvAgeGender.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.mipmap.profile_male,
                    0
                )
                // The age is written only when the matching birth value is present.
                if (item.with != null && item.with.birth_male != null) {
                    binding.tvAgeGender.text =
                        MarketUtils.GetUserAgeByCondition(context, item.with.birth_male).toString()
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
                if (item.with != null && item.with.birth_female != null) {
                    binding.tvAgeGender.text = MarketUtils.GetUserAgeByCondition(
                        context,
                        item.with.birth_female
                    ).toString()
                }
            }

            3 -> {
                roundBuilder.setSolidColor(context.getColor(R.color.color_FA954C))
                binding.tvAgeGender.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.mipmap.profile_couple, 0
                )
                // Couple rows show "male/female" ages, for example 28 and 26 give "28/26". If only
                // one birth value is present, only that age appears, with no slash.
                var ageGender = StringBuilder()
                if (item.with != null && item.with.birth_male != null) {
                    ageGender.append(MarketUtils.GetUserAgeByCondition(context, item.with.birth_male))
                }
                if (item.with != null && item.with.birth_female != null) {
                    if (ageGender.isNotEmpty()) {
                        ageGender.append("/")
                    }
                    ageGender.append(
                        MarketUtils.GetUserAgeByCondition(context, item.with.birth_female)
                    )
                }
                binding.tvAgeGender.text = ageGender.toString()
            }
        }

        // This must run after the when so the chosen colour is applied.
        roundBuilder.intoBackground()

        val swipeMenuLayout = binding.root
        swipeMenuLayout.isEnableSwipe = true
        swipeMenuLayout.isEnableLeftMenu = false
        swipeMenuLayout.setOpenChoke(false)
        // Only opening a menu is recorded. Closing one does not clear swipView.
        swipeMenuLayout.setSwipeMenuStateListener { isOpen ->
            if (isOpen) {
                swipView = swipeMenuLayout
            }
        }
        binding.clContent.setOnClickListener {
            // Opening a chat is sent as a broadcast with this action. Its extras use the keys
            // "userId" and "name".
            val intent = Intent("com.zalrevo.app.tochat")
            intent.putExtra("userId", item.with.user_id)
            intent.putExtra("name", item.with.name)
            context.sendBroadcast(intent)
        }

        binding.ivHead.setOnClickListener {
            // This screen reads "user_id", not the "userId" key used by the chat broadcast.
            val intent = Intent(context, ActivityUserHomePage::class.java)
            intent.putExtra("user_id", item.with.user_id)
            context.startActivity(intent)
        }

        binding.tvDelete.setOnClickListener {
            // The menu is closed before the delete broadcast, so the recycled row is not reused
            // while open.
            binding.root.closeMenuAnim()
            val intent = Intent("com.zalrevo.app.delete_chat")
            intent.putExtra("convId", item.conv_id)
            context.sendBroadcast(intent)
        }

    }

    /**
     * This closes only the last row that was opened. It does nothing if no menu was ever opened.
     */
    fun closeSwip() {
        if (swipView != null) swipView?.closeMenuAnim()
    }

}
