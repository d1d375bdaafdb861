/*
 * Runs one side of a one-to-one voice call. It reads a VideoChatInfo from the intent, shows the
 * peer's avatar, name and price, and then requests audio permissions. Once they are granted, the
 * "from" side joins the Agora channel at once and starts ringing; the other side rings, shows the
 * answer button, and joins only when it is tapped. An "ag_start_video" EventBus message or an
 * answer tap calls startVoice, which unmutes audio and launches two coroutines: a per-second
 * duration clock and a 30-second websocket ping. Leave, low-balance and background events close
 * the screen, and onDestroy stops both loops and releases the engine.
 */
package com.zalrevo.app.kt.activity

import android.Manifest
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.zalrevo.app.ZalreVoApplication
import com.zalrevo.app.R
import com.zalrevo.app.activity.ActivityPayCoins
import com.zalrevo.app.databinding.ActivityVoiceCallBinding
import com.zalrevo.app.kt.base.BaseActivity
import com.zalrevo.app.kt.common.util.PermissionUtil
import com.zalrevo.app.kt.common.util.RingtonePlayer
import com.zalrevo.app.kt.common.util.ScreenUtils
import com.zalrevo.app.kt.common.util.convertDuration
import com.zalrevo.app.kt.common.util.setOnSingleClickListener
import com.zalrevo.app.kt.model.CoinLeft
import com.zalrevo.app.kt.model.EventBusMessage
import com.zalrevo.app.model.VideoChatInfo
import com.zalrevo.app.websocket.WsManagerNew
import com.zalrevo.app.websocket.WsSendInfo
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VoiceCallActivity : BaseActivity<ActivityVoiceCallBinding>() {
    private var videoChatInfo: VideoChatInfo? = null
    /**
     * Starts from the "is_ag_connect" intent extra (default 0). It becomes 1 when the engine
     * reports a channel join and 2 when startVoice runs.
     */
    private var is_ag_connect = 0
    private var clockJob: Job? = null

    /**
     * Adds 1000 before each display, so the first value shown is 1 second; after the third tick
     * clockTime is 3000 and 3 goes to convertDuration. The loop runs on the IO dispatcher, so the
     * text change is posted to the view. It ends only when the job is cancelled at delay.
     */
    private suspend fun clock() {
        while (true) {
            clockTime += 1000
            binding.tvDuration.post {
                binding.tvDuration.text = (clockTime / 1000).convertDuration()
            }
            delay(1000)
        }
    }

    /**
     * Holds accumulated milliseconds. startClock does not reset it, so a second clock run
     * continues from the previous total.
     */
    private var clockTime: Long = 0
    private var pingJob: Job? = null
    /**
     * 30,000 ms between pings.
     */
    private val pingDuration: Long = 1000 * 30
    /**
     * Sends one "ag_ping_video" at once and then one every 30 seconds. A failure to build or send
     * is printed and the loop continues, so one bad send does not stop later pings.
     */
    private suspend fun ping() {
        while (true) {
            try {
                val sendInfo = WsSendInfo()
                sendInfo.type = "ag_ping_video"
                sendInfo.video_chat_id = videoChatInfo?.id
                WsManagerNew.getInstance().sendMsg(sendInfo.createSendInfo())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            delay(pingDuration)
        }
    }

    private fun startPing() {
        // Cancels any earlier loop first, so repeated startVoice calls never leave two loops
        // pinging.
        stopPing()
        pingJob = lifecycleScope.launch(Dispatchers.IO) { ping() }
    }

    private fun stopPing() {
        pingJob?.cancel()
    }

    /**
     * 停止媒体计时
     */
    private fun stopClock() {
        clockJob?.cancel()
    }

    /**
     * Stops the ring, clears the application's current chat id, cancels both loops, and leaves the
     * channel before destroying the engine. Because mRtcEngine is lazy, this access creates an
     * engine if none was made yet.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 停止铃声
        RingtonePlayer.ondestory()
        ZalreVoApplication.getInstance().setCurVideoChatId("")
        stopClock()
        stopPing()
        mRtcEngine.leaveChannel()
        RtcEngine.destroy();
    }

    override fun fullNavigation(): Boolean {
        return true
    }

    override fun getGesturesNavigationBarColor(): Int {
        return getColor(R.color.color_00000000)
    }

    override fun initialEventBus(): Boolean {
        return true
    }

    override fun observe() {
    }

    /**
     * Runs on the main thread, so each branch can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: EventBusMessage) {
        when (message.action) {
            "ag_leave_room" -> {
                // The payload is cast to Int before being compared as text with the chat id; any
                // other payload type throws ClassCastException. Events for other chats are
                // ignored.
                val video_chat_id = (message.data as Int).toString()
                if (video_chat_id == videoChatInfo?.id) {
                    finish()
                }
            }
            //自己的余额不足
            "ag_coin_left" -> {
                val coinLeft = message.data as CoinLeft
                val cnt = coinLeft.cnt
                val alert = coinLeft.alert
                // Shows the balance banner only for the "from" side with alert 1. Any other
                // combination, for example alert 0, hides it.
                if (videoChatInfo?.side == "from" && alert == 1) {
                    binding.tvTopHint.visibility = View.VISIBLE
                    binding.tvTopHint.text =
                        getString(R.string.video_chat_coin_left_fmt, cnt.toString())
                } else {
                    binding.tvTopHint.visibility = View.GONE
                }
            }
            //对方已同意，开始视频
            "ag_start_video" -> {
                // Uses toString, so an Int or a String payload both match the id. Only the caller
                // starts here; the callee starts from the answer tap.
                val video_chat_id = message.data.toString()
                if (videoChatInfo?.id == video_chat_id) {
                    if (videoChatInfo?.side == "from") {
                        startVoice()
                    }
                }
            }
            //余额不足无法进行聊天 商主动结束语音
            "ag_close_by_coin" -> {
                // Closes without sending ag_hang_up.
                finish()
            }
            "app_background" -> {
                // Hangs up first so the peer is notified, then closes.
                hangUp()
                finish()
            }
        }
    }

    /**
     * 断开
     */
    fun hangUp() {
        // Does nothing when videoChatInfo is null. It does not finish the activity, so after a
        // reject tap the screen stays open until an event such as ag_leave_room arrives.
        if (videoChatInfo != null) {
            try {
                val sendInfo = WsSendInfo()
                sendInfo.type = "ag_hang_up"
                sendInfo.video_chat_id = videoChatInfo!!.id
                WsManagerNew.getInstance().sendMsg(sendInfo.createSendInfo())
                sendBroadcast(Intent("com.zalrevo.app.refreshuserinfo_1"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Of these callbacks, only the join-success callback records any state.
     */
    private val mRtcEventHandler: IRtcEngineEventHandler = object : IRtcEngineEventHandler() {
        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            super.onJoinChannelSuccess(channel, uid, elapsed)
            is_ag_connect = 1
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            super.onUserJoined(uid, elapsed)
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            super.onUserOffline(uid, reason)
        }

        override fun onError(err: Int) {
            super.onError(err)

        }
    };

    /**
     * The engine is created on first use, which is joinChannel, a mute toggle, startVoice or
     * onDestroy.
     */
    private val mRtcEngine: RtcEngine by lazy {
        val config = RtcEngineConfig()
        config.mContext = applicationContext
        config.mAppId = "YOUR_AGORA_APP_ID"
        config.mEventHandler = mRtcEventHandler
        RtcEngine.create(config)
    }

    /**
     * Request code that ties the permission request in initView to the success branch below.
     */
    private val WHAT_VOICE = 1112

    /**
     * On grant, the caller hides the answer button and joins using the user_id stored in the
     * "setting" preferences (default 0), while the callee gets the answer button. Both sides then
     * ring. onFail is empty, so a denial leaves the screen without a join or a ring.
     */
    private val permissionUtil = PermissionUtil(object : PermissionUtil.OnPermissionListener {
        override fun onSuccess(requestCode: Int, extras: Any?) {
            when (requestCode) {
                WHAT_VOICE -> {
                    if (videoChatInfo?.side == "from") {
                        binding.tvAnswer.visibility = View.GONE
                        videoChatInfo?.let { item ->
                            val sp = getSharedPreferences("setting", MODE_PRIVATE)
                            val userId = sp.getInt("user_id", 0)
                            joinChannel(item.chat_token, item.chat_name, userId)
                        }
                    } else {
                        binding.tvAnswer.visibility = View.VISIBLE
                    }
                    RingtonePlayer.startPlayRing()
                }
            }
        }

        override fun onFail(requestCode: Int, failPermissions: MutableList<String>?, extras: Any?) {
        }
    })

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so permissionUtil can invoke the listener above.
        permissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * videoChatInfo must be read before the permission request, because the success listener
     * branches on its side.
     */
    override fun initView() {
        WsManagerNew.getInstance().hideWsLoading()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideTopBarAndStatus()
        // A missing extra yields null, and the header block below is skipped.
        videoChatInfo = intent.getSerializableExtra("data") as VideoChatInfo?
        is_ag_connect = intent.getIntExtra("is_ag_connect", 0)
        ZalreVoApplication.getInstance().setCurVideoChatId(videoChatInfo?.id)
        videoChatInfo?.let { videoChatItem ->
            Glide.with(this)
                .load(videoChatItem.photo_url)
                .override(ScreenUtils.dpToPx(this, 120))
                .placeholder(R.mipmap.head_default)
                .error(R.mipmap.head_default)
                .transform(
                    CenterCrop(),
                    RoundedCornersTransformation(ScreenUtils.dpToPx(this, 4), 0)
                )
                .into(binding.ivHead)
            binding.tvName.text = videoChatItem.nickname
            binding.tvHint.visibility =
                if (videoChatInfo?.side == "from") View.VISIBLE else View.GONE
            binding.tvDesc.text =
                getString(if (videoChatInfo?.side == "from") R.string.waiting_accept else R.string.invite_voice)
            binding.tvHint.text = getString(
                R.string.invite_video_chat_hint_fmt,
                videoChatItem.video_price.toString()
            )
        }
        // On Android 12 and later, BLUETOOTH_CONNECT is a runtime permission, so it is requested
        // alongside the microphone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val permissions = arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_PHONE_STATE
            )
            permissionUtil.requestPermissions(this, WHAT_VOICE, null, *permissions)
        } else {
            permissionUtil.requestPermissions(
                this,
                WHAT_VOICE,
                null,
                Manifest.permission.RECORD_AUDIO
            )
        }
    }

    /**
     * Stops the ring, reports the connection over the websocket, unmutes both directions, swaps
     * the controls, resets the label to 00:00, and starts the clock and the ping.
     */
    private fun startVoice() {
        //停掉响铃
        RingtonePlayer.stopPlayRing()
        binding.tvDesc.visibility = View.GONE
        binding.tvHint.visibility = View.GONE
        // 发送接通指令
        try {
            val sendInfo = WsSendInfo()
            sendInfo.type = "ag_join_channel_success"
            // A null videoChatInfo throws here, and the empty catch swallows it, so the rest of
            // startVoice still runs.
            sendInfo.video_chat_id = videoChatInfo!!.id
            WsManagerNew.getInstance().sendMsg(sendInfo.createSendInfo())
        } catch (e: Exception) {

        }
        is_ag_connect = 2
        mRtcEngine.muteLocalAudioStream(false);
        mRtcEngine.muteAllRemoteAudioStreams(false)
        binding.tvAnswer.visibility = View.GONE
        binding.tvMic.visibility = View.VISIBLE
        binding.tvSpeaker.visibility = View.VISIBLE
        binding.tvDuration.text = "00:00"
        startClock()
        startPing()
    }

    /**
     * Publishes the microphone and auto-subscribes to remote audio, so both directions flow once
     * joined. The join is asynchronous, and success arrives through onJoinChannelSuccess.
     */
    private fun joinChannel(token: String, channelId: String, uid: Int) {
        val options = ChannelMediaOptions()
        options.channelProfile = 1
        options.clientRoleType = 1
        options.publishMicrophoneTrack = true
        options.autoSubscribeAudio = true
        mRtcEngine.joinChannel(token, channelId, uid, options)
    }

    private fun startClock() {
        stopClock()
        clockJob = lifecycleScope.launch(Dispatchers.IO) {
            // The extra one-second delay makes the first displayed tick 00:01 a full second after
            // the call starts.
            delay(1000)
            clock()
        }
        clockJob?.start()
    }

    override fun setListener() {
        binding.tvTopHint.setOnSingleClickListener {
            // The banner tap opens the coin purchase screen.
            startActivity(Intent(this, ActivityPayCoins::class.java))
        }
        // Joins, sends ag_pick_up and posts "answer_call". startVoice runs even when videoChatInfo
        // is null.
        binding.tvAnswer.setOnSingleClickListener {
            videoChatInfo?.let { videoChat ->
                // The callee joins the channel as it answers; the caller joined on opening.
                joinChannel(videoChat.chat_token, videoChat.chat_name, getSharedPreferences("setting", MODE_PRIVATE).getInt("user_id", 0))
                try {
                    val sendInfo = WsSendInfo()
                    sendInfo.type = "ag_pick_up"
                    sendInfo.video_chat_id = videoChat.id
                    WsManagerNew.getInstance().sendMsg(sendInfo.createSendInfo())
                    EventBus.getDefault().post(EventBusMessage("answer_call"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            startVoice()
        }
        binding.tvReject.setOnSingleClickListener {
            hangUp()
        }
        binding.tvMic.setOnSingleClickListener {
            // Selected means muted: the first tap sets selected to true and mutes the local
            // microphone, and a second tap unmutes it.
            binding.tvMic.isSelected = !binding.tvMic.isSelected
            mRtcEngine.muteLocalAudioStream(binding.tvMic.isSelected)
        }
        binding.tvSpeaker.setOnSingleClickListener {
            // Uses the same convention as the mic button, but mutes or unmutes all remote audio
            // instead.
            binding.tvSpeaker.isSelected = !binding.tvSpeaker.isSelected
            mRtcEngine.muteAllRemoteAudioStreams(binding.tvSpeaker.isSelected)
        }
    }

}
