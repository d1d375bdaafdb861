/*
 * Holds the views of one chat message row, each found by id once when the holder is created, and
 * runs the animation on the progress image while a message is sending. startProgressAnimation and
 * clearProgressAnimation share one lazily loaded Animation, so a recycled holder reuses it instead
 * of loading it again.
 */
package com.zalrevo.app.kt.viewholder

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zalrevo.app.R

class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /// 头像
    var ivHead: ImageView = itemView.findViewById(R.id.iv_head)

    /// 头像框
    var ivHeadFrame: ImageView = itemView.findViewById(R.id.iv_head_gift_frame)

    /// 时间
    var tvTime: TextView = itemView.findViewById(R.id.tv_time)

    /// 消息容器
    var clMessageContent: ConstraintLayout = itemView.findViewById(R.id.cl_message_content)

    /// 发送中动画图
    var progress: ImageView = itemView.findViewById(R.id.iv_progress)

    /// 发送失败图标
    var ivSendFail: ImageView = itemView.findViewById(R.id.iv_send_fail)

    /// 消息内容
    var tvMessage: TextView = itemView.findViewById(R.id.tv_message)

    /// 礼物
    var ivGift: ImageView = itemView.findViewById(R.id.iv_gift)

    /// 图片
    var ivImage: ImageView = itemView.findViewById(R.id.iv_image)

    /// 发送中动画
    private var operatingAnim: Animation? = null

    /**
     * Loads the animation resource only on the first call and gives it a linear interpolator for
     * constant speed; later calls just restart the same instance on the progress image.
     */
    fun startProgressAnimation() {
        if (operatingAnim == null) {
            operatingAnim = AnimationUtils.loadAnimation(
                itemView.context, R.anim.turnaround
            )
            val lin = LinearInterpolator()
            operatingAnim?.interpolator = lin
        }
        progress.startAnimation(operatingAnim)
    }

    /**
     * Cancels the shared animation, then detaches it from the progress image so a recycled row
     * shows no leftover motion.
     */
    fun clearProgressAnimation() {
        operatingAnim?.cancel()
        progress.clearAnimation()
    }
}
