/*
 * Shows the call screen while the peer has not yet answered, with avatar, name and price hint, and
 * plays a ringtone from initView until onDestroy. The host sets videoChatInfo and rtcEngine before
 * the view is created. A side of "from" marks this user as the caller, who joins the Agora channel
 * at once and sees a waiting text. Any other side shows the Answer button, which joins the
 * channel, sends ag_pick_up over the websocket and posts an answer_call event.
 */
package com.zalrevo.app.kt.fragments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.zalrevo.app.R
import com.zalrevo.app.databinding.FragmentWaitCallVideoBinding
import com.zalrevo.app.kt.activity.VideoChatActivity
import com.zalrevo.app.kt.base.BaseFragment
import com.zalrevo.app.kt.common.util.RingtonePlayer
import com.zalrevo.app.kt.common.util.ScreenUtils
import com.zalrevo.app.kt.common.util.setOnSingleClickListener
import com.zalrevo.app.kt.model.EventBusMessage
import com.zalrevo.app.model.VideoChatInfo
import com.zalrevo.app.websocket.WsManagerNew
import com.zalrevo.app.websocket.WsSendInfo
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.Constants
import io.agora.rtc2.RtcEngine
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import org.greenrobot.eventbus.EventBus

class WaitCallVideoFragment : BaseFragment<FragmentWaitCallVideoBinding>() {

    var videoChatInfo: VideoChatInfo? = null

    var rtcEngine: RtcEngine? = null

    override fun initBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentWaitCallVideoBinding {
        return FragmentWaitCallVideoBinding.inflate(layoutInflater)
    }

    /**
     * Stops the ringtone started in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        RingtonePlayer.ondestory()
    }

    override fun initView() {
        // Dismisses any websocket loading indicator once this screen is shown.
        WsManagerNew.getInstance().hideWsLoading()
        RingtonePlayer.startPlayRing()
        // Any side other than "from", including a null videoChatInfo, counts as the callee and
        // shows Answer, while only the caller sees the price hint.
        binding.tvAnswer.visibility = if (videoChatInfo?.side != "from") View.VISIBLE else View.GONE
        binding.tvHint.visibility = if (videoChatInfo?.side == "from") View.VISIBLE else View.GONE
        videoChatInfo?.let { video ->
            Glide.with(this)
                .load(video.photo_url)
                .override(ScreenUtils.dpToPx(requireContext(), 120))
                .placeholder(R.mipmap.head_default)
                .error(R.mipmap.head_default)
                .transform(
                    CenterCrop(),
                    RoundedCornersTransformation(
                        ScreenUtils.dpToPx(requireContext(), 4),
                        0
                    )
                )
                .into(binding.ivHead)
            binding.tvName.text = video.nickname
            // video_price is formatted as text into the hint, so a price of 20 fills the
            // placeholder with "20".
            binding.tvHint.text = getString(
                R.string.invite_video_chat_hint_fmt,
                video.video_price.toString()
            )
        }
        if (videoChatInfo?.side == "from") {
            // The local uid comes from the "setting" preferences key "user_id" and falls back to 0
            // when absent, which is passed on unchanged.
            videoChatInfo?.let { video ->
                val ownerId =
                    requireContext().getSharedPreferences("setting", Context.MODE_PRIVATE)
                        .getInt("user_id", 0)
                joinChannel(video.chat_token, video.chat_name, ownerId)
            }
        }
        binding.tvDesc.text = getString(
            if (videoChatInfo?.side == "from") {
                R.string.waiting_accept
            } else {
                R.string.invite_video_chat
            }
        )
    }

    /**
     * Joins as a broadcaster that publishes microphone and camera and auto-subscribes to remote
     * audio and video. It then mutes local and all remote streams, so the user is in the channel
     * while nothing is sent or played. Every engine call is skipped when rtcEngine is null.
     */
    fun joinChannel(token: String, channelName: String, uId: Int) {
        val options = ChannelMediaOptions()
        options.clientRoleType = Constants.CLIENT_ROLE_BROADCASTER
        options.channelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING
        options.audienceLatencyLevel = 1
        options.publishMicrophoneTrack = true
        options.publishCameraTrack = true
        options.autoSubscribeAudio = true
        options.autoSubscribeVideo = true
        rtcEngine?.joinChannel(
            token,
            channelName,
            uId,
            options
        )
        rtcEngine?.muteLocalVideoStream(true)
        rtcEngine?.muteLocalAudioStream(true)
        rtcEngine?.muteAllRemoteVideoStreams(true)
        rtcEngine?.muteAllRemoteAudioStreams(true)
    }

    override fun setListener() {
        // Rejecting calls hangUp on the hosting VideoChatActivity; under any other host the tap
        // does nothing.
        binding.tvReject.setOnSingleClickListener {
            (requireActivity() as? VideoChatActivity)?.hangUp()
        }
        binding.tvAnswer.setOnSingleClickListener {
            // Nothing happens when videoChatInfo is null.
            videoChatInfo?.let { info ->
                // The callee joins the channel as it answers; the caller joined while waiting.
                joinChannel(info.chat_token, info.chat_name, requireContext().getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("user_id", 0))
                // The pick-up message carries only its type and the chat id, and the answer_call
                // event is posted after sendMsg returns.
                val sendInfo = WsSendInfo()
                sendInfo.type = "ag_pick_up"
                sendInfo.video_chat_id = info.id
                WsManagerNew.getInstance().sendMsg(sendInfo.createSendInfo())
                EventBus.getDefault()
                    .post(EventBusMessage("answer_call"))
            }
        }
    }

    override fun observe() {
    }
}
