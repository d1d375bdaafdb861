/*
 * Drives a chat message list in a RecyclerView. Messages live in a caller-supplied mutable list
 * that a private lock guards for every mutation and every read the adapter makes. Each item gets
 * the left or right layout from its msg_type. Binding then fills in the avatar, an optional time
 * header, the send-state indicators and one content form, chosen by marker text inside the
 * message. Taps go to onActionClickListener as numeric codes, and leftUserInfo and rightUserInfo
 * should be set before binding so avatars have a source.
 */
package com.zalrevo.app.kt.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zalrevo.app.R
import com.zalrevo.app.kt.common.util.OnActionClickListener
import com.zalrevo.app.kt.common.util.ScreenUtils
import com.zalrevo.app.kt.common.util.loadImage
import com.zalrevo.app.kt.common.util.setOnSingleClickListener
import com.zalrevo.app.kt.common.util.toBase64BitMap
import com.zalrevo.app.kt.viewholder.MessageViewHolder
import com.zalrevo.app.model.MessageInfoSub
import com.zalrevo.app.model.UserInfo
import com.zalrevo.app.utils.DateTimeUtil
import com.zalrevo.app.utils.MarketUtils
import java.util.Date
import kotlin.math.abs

/**
 * dataList is taken by reference and changed in place, so the caller's list and the adapter's
 * contents are the same object.
 */
class MessageAdapter(
    val dataList: MutableList<MessageInfoSub>
) : RecyclerView.Adapter<MessageViewHolder>() {
    /**
     * Avatar sources: messages with msg_type 1 use rightUserInfo, all others use leftUserInfo.
     */
    var leftUserInfo: UserInfo? = null
    var rightUserInfo: UserInfo? = null

    /**
     * View-type values; onCreateViewHolder inflates the left layout only for TYPE_LEFT and the
     * right layout for any other value.
     */
    private var TYPE_LEFT = 0
    private val TYPE_RIGHT = 1

    /**
     * Guards dataList so the add and submit methods do not interleave with getItemCount,
     * getItemViewType or the reads in onBindViewHolder.
     */
    private val lock = Any()

    var onActionClickListener: OnActionClickListener? = null

    /**
     * The old size is the new item's index, e.g. appending to a list of 5 notifies an insert at
     * index 5.
     */
    fun addData(messageInfoSub: MessageInfoSub) {
        synchronized(lock) {
            val size = dataList.size
            dataList.add(messageInfoSub)
            notifyItemInserted(size)
        }
    }

    /**
     * Notifies a range starting at the old size with the collection's count, e.g. 3 items added to
     * 5 become indices 5 to 7.
     */
    fun addAllData(messageInfoSub: Collection<MessageInfoSub>) {
        synchronized(lock) {
            val size = dataList.size
            dataList.addAll(messageInfoSub)
            notifyItemRangeInserted(size, messageInfoSub.size)
        }
    }

    /**
     * Items after position shift, so the whole set is refreshed; position must lie in 0..size or
     * MutableList.addAll throws.
     */
    fun addAllData(position: Int, messageInfoSub: Collection<MessageInfoSub>) {
        synchronized(lock) {
            dataList.addAll(position, messageInfoSub)
            notifyDataSetChanged()
        }
    }

    /**
     * Replaces all contents, then does a full refresh.
     */
    fun submitData(messageInfoSub: Collection<MessageInfoSub>) {
        synchronized(lock) {
            dataList.clear()
            dataList.addAll(messageInfoSub)
            notifyDataSetChanged()
        }
    }

    /**
     * Stops the sending animation so a recycled holder does not keep animating off screen.
     */
    override fun onViewRecycled(holder: MessageViewHolder) {
        super.onViewRecycled(holder)
        holder.clearProgressAnimation()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            if (viewType == TYPE_LEFT) R.layout.item_chat_message_left else R.layout.item_chat_message_right,
            parent,
            false
        )
        return MessageViewHolder(itemView)
    }

    override fun getItemCount(): Int = synchronized(lock) { dataList.size }

    /**
     * getOrNull gives null for an index that is out of range, which falls back to TYPE_LEFT.
     */
    override fun getItemViewType(position: Int): Int =
        synchronized(lock) {
            dataList.getOrNull(position)?.let {
                if (it.msg_type == 1) TYPE_RIGHT else TYPE_LEFT
            } ?: TYPE_LEFT
        }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        // If there is no item at this position, or the read throws, binding is skipped and the
        // holder keeps its old content.
        val data = try {
            synchronized(lock) {
                dataList.getOrNull(position)
            }
        } catch (e: Exception) {
            null
        } ?: return

        val context = holder.itemView.context
        val user = if (data.msg_type == 1) rightUserInfo else leftUserInfo

        // The pixel size is added to the avatar URL as a crop size; if dpToPx returns 120, the
        // suffix reads scrop/120x120.
        val headSize = ScreenUtils.dpToPx(context, 40)
        holder.ivHead.loadImage(
            "${user?.photo_url}?imageMogr2/scrop/${headSize}x${headSize}",
            ScreenUtils.dpToPx(context, 4),
            R.mipmap.head_default,
            R.mipmap.head_default
        )
        // Reset on every bind because holders are reused; only the gift branch shows the frame
        // again.
        holder.ivHeadFrame.visibility = View.GONE

        if (position > 0) {
            val preData = try {
                synchronized(lock) {
                    dataList.getOrNull(position - 1)
                }
            } catch (e: Exception) {
                null
            }
            // show the time only when more than 10 minutes passed since the previous message
            val showTime: Boolean = preData != null && abs(data.time - preData.time) > 10 * 60L

            // Times are in seconds (see the multiply by 1000), so the threshold is 600 s: 12:00:00
            // followed by 12:09:59 differs by 599 and shows no header. A null previous item also
            // hides it.
            if (showTime) {
                holder.tvTime.visibility = View.VISIBLE
                holder.tvTime.text = DateTimeUtil.getTimeFormatText_1(Date(data.time * 1000))
            } else {
                holder.tvTime.visibility = View.GONE
            }
        } else {
            // The first item always shows its time.
            holder.tvTime.visibility = View.VISIBLE
            holder.tvTime.text = DateTimeUtil.getTimeFormatText_1(Date(data.time * 1000))
        }

        // state 0: sending, state 2: send failed
        holder.progress.visibility = if (data.state == 0) View.VISIBLE else View.GONE
        // Started or cleared on every bind so a reused holder never keeps another message's
        // animation state.
        if (data.state == 0) {
            holder.startProgressAnimation()
        } else {
            holder.clearProgressAnimation()
        }

        holder.ivSendFail.visibility = if (data.state == 2) View.VISIBLE else View.GONE
        // Clears the call icons the videochat and voicechat branches set, since the holder may
        // have shown one before.
        holder.tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

        val message = data.message

        // Branches are tried in order and the first marker found anywhere in the text wins, e.g.
        // text holding both the jpeg and the gift markers shows as an image.
        when {
            message.indexOf("data:image/jpeg;base64,") >= 0 -> {
                holder.tvMessage.visibility = View.GONE
                holder.ivImage.visibility = View.VISIBLE
                holder.ivGift.visibility = View.GONE

                // The 96dp square is kept for expired images; fresh images replace it with a size
                // scaled to the bitmap.
                var imgWidth = MarketUtils.dip2px(context, 96.0f)
                var imgHeight = MarketUtils.dip2px(context, 96.0f)
                // images older than one day are shown as expired
                if (System.currentTimeMillis() / 1000 - data.time > 86400L) {
                    holder.ivImage.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    holder.ivImage.setImageResource(R.mipmap.picture_expired)
                } else {
                    holder.ivImage.scaleType = ImageView.ScaleType.CENTER_CROP
                    // The longer side becomes 35% of screen width and the other scales with
                    // integer division; with a base of 378, an 800x600 bitmap gets 378x283 and a
                    // 600x800 bitmap gets 283x378.
                    imgHeight = (ScreenUtils.getScreenWidth(context) * 0.35).toInt()
                    val base64 = message.substring("data:image/jpeg;base64,".length)
                    val bitmap = base64.toBase64BitMap()
                    if (bitmap.width > bitmap.height) {
                        imgWidth = imgHeight
                        imgHeight = imgWidth * bitmap.height / bitmap.width
                    } else imgWidth = imgHeight * bitmap.width / bitmap.height

                    holder.ivImage.setImageBitmap(bitmap)

                    holder.ivImage.loadImage(
                        bitmap,
                        R.mipmap.pic_default,
                        R.mipmap.pic_default
                    )
                }

                // Written back in both image cases so the view takes the size worked out above.
                val layoutParams = holder.ivImage.layoutParams
                layoutParams.width = imgWidth
                layoutParams.height = imgHeight
                holder.ivImage.layoutParams = layoutParams
            }

            message.indexOf("[IMAGE DELETED]") >= 0 ||
                    message.indexOf("[IMAGE EXPIRED]") >= 0 ||
                    message.indexOf("[PHOTO EXPIRED]") >= 0 -> {
                // Placeholder markers show the expired picture with the current layout size.
                holder.tvMessage.visibility = View.GONE
                holder.ivImage.visibility = View.VISIBLE
                holder.ivGift.visibility = View.GONE
                holder.ivImage.scaleType = ImageView.ScaleType.CENTER_INSIDE
                holder.ivImage.setImageResource(R.mipmap.picture_expired)
            }

            message.indexOf("data:gift;") >= 0 -> {
                // Gift messages show the head frame; the text after the marker is appended to the
                // gift image path.
                holder.ivHeadFrame.visibility = View.VISIBLE
                holder.tvMessage.visibility = View.GONE
                holder.ivImage.visibility = View.GONE
                holder.ivGift.visibility = View.VISIBLE
                val giftUrlCode = message.substring("data:gift;".length)
                val giftUrl = "https://s.appcdn.example/image_gift/$giftUrlCode"
                holder.ivGift.loadImage(
                    giftUrl,
                    R.mipmap.pic_default,
                    R.mipmap.pic_default
                )
            }

            message.indexOf("data:videochat;") >= 0 -> {
                holder.tvMessage.visibility = View.VISIBLE
                holder.ivImage.visibility = View.GONE
                holder.ivGift.visibility = View.GONE
                // The call text follows the marker; msg_type 1 puts the video icon on the right,
                // other types on the left.
                holder.tvMessage.text = message.substring("data:videochat;".length)
                holder.tvMessage.setCompoundDrawablesWithIntrinsicBounds(
                    if (data.msg_type == 1) 0 else R.drawable.ic_other_video_call, 0,
                    if (data.msg_type == 1) R.drawable.ic_self_video_call else 0, 0
                )
            }

            message.indexOf("data:voicechat;") >= 0 -> {
                holder.tvMessage.visibility = View.VISIBLE
                holder.ivImage.visibility = View.GONE
                holder.ivGift.visibility = View.GONE
                holder.tvMessage.text = message.substring("data:voicechat;".length)
                // Same placement rule as video calls, but both sides use one audio icon.
                holder.tvMessage.setCompoundDrawablesWithIntrinsicBounds(
                    if (data.msg_type == 1) 0 else R.drawable.ic_audio_call, 0,
                    if (data.msg_type == 1) R.drawable.ic_audio_call else 0, 0
                )
            }

            else -> {
                holder.tvMessage.visibility = View.VISIBLE
                holder.ivImage.visibility = View.GONE
                holder.ivGift.visibility = View.GONE
                // Any message without a known marker is shown as plain text.
                holder.tvMessage.text = data.message
            }
        }

        // Listeners are reattached on every bind so each lambda captures this position's data; the
        // whole-item tap sends only a code, the others send the message too.
        holder.itemView.setOnSingleClickListener {
            onActionClickListener?.onActionClick(1003)
        }
        holder.clMessageContent.setOnSingleClickListener {
            onActionClickListener?.onActionClick(1005, data)
        }
        holder.ivHead.setOnSingleClickListener {
            onActionClickListener?.onActionClick(1004, data)
        }
        holder.ivSendFail.setOnSingleClickListener {
            onActionClickListener?.onActionClick(1006, data)
        }
    }
}
