/*
 * Runs a live-streaming room on the Agora RtcEngine, either as the host of its own stream
 * (liverInfo is null) or as a viewer of the user in liverInfo, and can turn into a two-way video
 * chat once an ivi video id is known. initView reads the intent extras and asks for camera and
 * audio permissions; when they are granted the activity joins the channel, sets up the video
 * surfaces and loads the audience list. Websocket messages arrive as EventBus events in onEvent,
 * which add chat lines, refresh the audience, handle chat invitations and call changeUI to switch
 * between the live and video-chat layouts. The fields liverInfo, iviVideoId, iviUserInfo and
 * isLocalMin are shared by every step and decide the RTC role, which frame shows which video, and
 * which message adapter is on screen. Coroutines in lifecycleScope tick the clocks and send the
 * periodic websocket pings, and onDestroy cancels them before leaving the channel and destroying
 * the engine.
 */
package com.zalrevo.app.kt.activity

import android.Manifest
import android.content.Intent
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.hjq.shape.view.ShapeTextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.zalrevo.app.R
import com.zalrevo.app.activity.ActivityPayCoins
import com.zalrevo.app.common.Dialog_ReportUser
import com.zalrevo.app.databinding.ActivityLiveBinding
import com.zalrevo.app.kt.adapter.CallMessageAdapter
import com.zalrevo.app.kt.adapter.LiveAudienceAdapter
import com.zalrevo.app.kt.base.BaseActivity
import com.zalrevo.app.kt.base.BaseVpAdapter
import com.zalrevo.app.kt.common.util.OnActionClickListener
import com.zalrevo.app.kt.common.util.PermissionUtil
import com.zalrevo.app.kt.common.util.ScreenUtils
import com.zalrevo.app.kt.common.util.convertDuration
import com.zalrevo.app.kt.common.util.hideSoftInput
import com.zalrevo.app.kt.common.util.isGestureNavigationActive
import com.zalrevo.app.kt.common.util.loadImage
import com.zalrevo.app.kt.common.util.observerKeyBoardChange
import com.zalrevo.app.kt.common.util.setOnSingleClickListener
import com.zalrevo.app.kt.common.widget.Invite1V1PopupView
import com.zalrevo.app.kt.common.widget.LiveAudienceListPopupView
import com.zalrevo.app.kt.common.widget.LiverInfoPopupView
import com.zalrevo.app.kt.fragments.GiftPageFragment
import com.zalrevo.app.kt.model.CoinLeft
import com.zalrevo.app.kt.model.EventBusMessage
import com.zalrevo.app.kt.model.IviMessageReq
import com.zalrevo.app.kt.model.LiveVideoData
import com.zalrevo.app.kt.model.StudioGift
import com.zalrevo.app.kt.model.StudioTxt
import com.zalrevo.app.kt.model.StudioUserInfo
import com.zalrevo.app.kt.widget.EndLivePopupView
import com.zalrevo.app.model.ChatMessageInfo
import com.zalrevo.app.model.DefaultModel
import com.zalrevo.app.model.ProductInfo
import com.zalrevo.app.model.UserInfo
import com.zalrevo.app.net.ApiClient
import com.zalrevo.app.net.BaseCallback
import com.zalrevo.app.net.Result
import com.zalrevo.app.utils.MarketUtils
import com.zalrevo.app.websocket.WsManagerNew
import com.zalrevo.app.websocket.WsSendInfo
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig
import io.agora.rtc2.video.BeautyOptions
import io.agora.rtc2.video.ContentInspectConfig
import io.agora.rtc2.video.VideoCanvas
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Response
import java.io.Serializable

class LiveActivity : BaseActivity<ActivityLiveBinding>() {
    /**
     * Read from the "userInfo" extra; null means this device hosts and publishes, non-null means
     * it watches this streamer. Most layout and RTC role choices branch on it.
     */
    var liverInfo: UserInfo? = null
    /**
     * Latest audience list from getLiveUsers; it stays null until the first successful reply and
     * feeds the full-list popup opened from the avatar row.
     */
    private var viewers: MutableList<UserInfo>? = null
    /**
     * Interval of 30 000 ms shared by the studio ping loop and the video-chat ping loop.
     */
    private val pingDuration: Long = 30 * 1000

    /**
     * Handles of the repeating coroutines, kept so each start* method can cancel the previous loop
     * before launching a new one.
     */
    private var liveClockJob: Job? = null
    private var pingJob: Job? = null
    private var videoChatClockJob: Job? = null
    private var videoChatPingJob: Job? = null
    /**
     * Clock values in milliseconds, each raised by 1000 per tick; only videoChatClockTime is
     * reset, in changeUI, so the live clock continues from where it stopped.
     */
    private var liveClockTime: Long = 0
    private var videoChatClockTime: Long = 0

    /**
     * Studio id from the "id" extra, or "" when the extra is missing; it goes into pings, hang-up,
     * comments, gift requests and the audience query, and incoming join/exit events are matched
     * against it.
     */
    private var id: String = ""
    private var appId: String = ""
    /**
     * Channel name and token passed to joinChannel each time the activity joins or rejoins.
     */
    private var chatName: String = ""
    private var chatToken: String = ""
    private val liveAudienceAdapter by lazy {
        LiveAudienceAdapter()
    }
    /**
     * Caps the avatar row at 3 heads; with 5 viewers the count shows 5 but only the first 3
     * avatars are listed.
     */
    private val MAX_AUDIENCE_HEAD = 3

    /**
     * Request code that links the permission request in initView to the onSuccess branch below.
     */
    private val WHAT_LIVE = 2222
    /**
     * When true, the local preview sits in the small frame flMinContent and the remote video in
     * flMaxContent; tapping the small frame flips it.
     */
    private var isLocalMin = false
    /**
     * Two separate chat lists: rvList shows this one during the live session and iviMessageAdapter
     * during a video chat, and incoming messages go to one or the other depending on whether
     * iviVideoId is set.
     */
    private val liveMessageAdapter by lazy {
        CallMessageAdapter()
    }
    private val iviMessageAdapter by lazy {
        CallMessageAdapter()
    }
    /**
     * Updated by the keyboard observer in setListener and read by the rvList touch handler to
     * decide whether a tap should close input.
     */
    private var keyboardIsShow = false
    /**
     * Uids of remote users reported by the engine; written on the main thread and checked for the
     * chat partner's uid when hosting.
     */
    val audienceId: MutableList<Int> = mutableListOf()
    /**
     * Set by the "studio_1v1" event; non-null means a video chat is pending or running and
     * switches joinChannel, changeUI and the end-call button to chat behaviour.
     */
    var iviVideoId: String? = null
    /**
     * Loop that resends "studio_video_join_succ" every 10 000 ms until a matching
     * "studio_1v1_success_callback" event stops it.
     */
    private var joinIviSuccJob: Job? = null
    private var joinIviSuccDuration = 10 * 1000L
    /**
     * Price from the "studio_1v1" event, shown in the chat notice when a viewer enters the video
     * chat.
     */
    private var iviPrice = 0
    /**
     * Chat partner while hosting; it is cleared when that user exits or the chat ends, and
     * displayRemote, the speaker toggle and reports fall back to it when liverInfo is null.
     */
    var iviUserInfo: UserInfo? = null
    /**
     * Kept so a newer invitation, a start event or an end event can dismiss the popup that is on
     * screen.
     */
    private var iviInvite1V1PopupView: BasePopupView? = null

    /**
     * Permission callback; only the WHAT_LIVE request does work, and a denial in onFail leaves the
     * channel unjoined and no video set up.
     */
    private val permissionUtil = PermissionUtil(object : PermissionUtil.OnPermissionListener {
        override fun onSuccess(requestCode: Int, extras: Any?) {
            if (requestCode == WHAT_LIVE) {
                // Own uid from preferences, 0 if it was never saved; it is the uid used to join
                // the channel.
                val userId = getSharedPreferences("setting", MODE_PRIVATE).getInt("user_id", 0)
                joinChannel(chatToken, chatName, userId)
                // The host previews its own camera; a viewer renders the streamer's uid full size
                // in the large frame.
                if (liverInfo == null) {
                    displayLocal()
                } else {
                    val surfaceView = SurfaceView(this@LiveActivity)
                    binding.flMaxContent.removeAllViews()
                    binding.flMaxContent.addView(surfaceView)
                    rtcEngine.setupRemoteVideo(VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, liverInfo!!.user_id))
                }
                refreshViews()
                // Beauty effects are applied 500 ms (50 * 10) after the join call instead of
                // immediately.
                binding.flMaxContent.postDelayed({
                    rtcEngine.setBeautyEffectOptions(true, BeautyOptions(
                        BeautyOptions.LIGHTENING_CONTRAST_NORMAL,
                        0.9f,
                        0.9f,
                        0.9f,
                        0.3f
                    ))
                }, 50 * 10)
            }
        }

        override fun onFail(requestCode: Int, failPermissions: MutableList<String>?, extras: Any?) {
        }
    })

    /**
     * Engine callbacks; UI work in them is wrapped in runOnUiThread because the SDK does not
     * deliver them on the main thread.
     */
    private val rtcEventListener = object : IRtcEngineEventHandler() {
        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            super.onJoinChannelSuccess(channel, uid, elapsed)
            // Only the host starts the live clock and the studio ping once it is in the channel;
            // viewers start neither here.
            if (liverInfo == null) {
                startLiveClock()
                startPing()
            }
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            super.onUserJoined(uid, elapsed)
            runOnUiThread {
                audienceId.add(uid)
                // When hosting, the switch to the chat layout waits until the partner's uid is in
                // the channel, so remote video is not set up for a user who has not joined.
                if (liverInfo == null && iviUserInfo != null && audienceId.contains(iviUserInfo!!.user_id)) {
                    changeUI()
                }
            }
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            super.onUserOffline(uid, reason)
            runOnUiThread {
                audienceId.remove(uid)
            }
        }

        // Content inspection begins once this device publishes its first local frame, which only
        // happens while it holds the broadcaster role.
        override fun onFirstLocalVideoFramePublished(source: Constants.VideoSourceType?, elapsed: Int) {
            super.onFirstLocalVideoFramePublished(source, elapsed)
            enableInspect()
        }

        override fun onError(err: Int) {
            super.onError(err)
        }
    }

    private fun enableInspect() {
        val contentInspectConfig = ContentInspectConfig()
        val inspectModule = ContentInspectConfig.ContentInspectModule()
        inspectModule.type = 3
        // inspect every 10 seconds
        inspectModule.interval = 10
        // A single module is passed, so only this inspection type runs.
        contentInspectConfig.modules = arrayOf(inspectModule)
        rtcEngine.enableContentInspect(true, contentInspectConfig)
    }


    /**
     * The engine is built on first access, with video and audio enabled and rtcEventListener as
     * its event handler; RtcEngine.destroy in onDestroy releases it.
     */
    private val rtcEngine: RtcEngine by lazy {
        val rtcEngineConfig = RtcEngineConfig()
        rtcEngineConfig.mContext = applicationContext
        rtcEngineConfig.mAppId = "YOUR_AGORA_APP_ID"
        rtcEngineConfig.mEventHandler = rtcEventListener
        val rtcEngine = RtcEngine.create(rtcEngineConfig)
        rtcEngine.enableVideo()
        rtcEngine.enableAudio()
        rtcEngine
    }

    /**
     * Picks the role from the current state: a viewer without a chat joins as audience and
     * publishes nothing; the host, or a viewer whose iviVideoId is set, joins as broadcaster and
     * publishes microphone and camera. For example, liverInfo non-null with iviVideoId "abc" gives
     * broadcaster.
     */
    private fun joinChannel(token: String?, channelName: String?, uId: Int) {
        val channelMediaOptions = ChannelMediaOptions()
        channelMediaOptions.clientRoleType =
            if (liverInfo != null && iviVideoId == null) Constants.CLIENT_ROLE_AUDIENCE else Constants.CLIENT_ROLE_BROADCASTER
        channelMediaOptions.channelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING
        channelMediaOptions.publishMicrophoneTrack = liverInfo == null || iviVideoId != null
        channelMediaOptions.publishCameraTrack = liverInfo == null || iviVideoId != null
        channelMediaOptions.autoSubscribeAudio = true
        channelMediaOptions.autoSubscribeVideo = true
        rtcEngine.joinChannel(token, channelName, uId, channelMediaOptions)
        // The condition equals "liverInfo == null || iviVideoId != null", the same cases that
        // publish, so only publishers unmute their local streams.
        if ((liverInfo != null && iviVideoId != null) || liverInfo == null) {
            rtcEngine.muteLocalAudioStream(false)
            rtcEngine.muteLocalVideoStream(false)
        }
    }

    /**
     * Makes a new SurfaceView on each call and binds the local camera to it with the own uid from
     * preferences.
     */
    private fun displayLocal() {
        val surfaceView = SurfaceView(this)
        if (isLocalMin) {
            // The small frame overlaps the large one, so its surface is raised as a media overlay
            // to draw above the other SurfaceView.
            surfaceView.setZOrderMediaOverlay(true)
            binding.flMinContent.removeAllViews()
            binding.flMinContent.addView(surfaceView)
        } else {
            binding.flMaxContent.removeAllViews()
            binding.flMaxContent.addView(surfaceView)
        }
        val userId = getSharedPreferences("setting", MODE_PRIVATE).getInt("user_id", 0)
        rtcEngine.setupLocalVideo(VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, userId))
    }

    private fun displayRemote() {
        // The remote party is the streamer when watching, otherwise the chat partner; when both
        // are null nothing is drawn.
        val liverInfo = this.liverInfo ?: this.iviUserInfo

        liverInfo?.let {
            val surfaceView = SurfaceView(this)
            // The remote video always takes the frame the local preview does not use, so
            // displayLocal and displayRemote are called together when swapping.
            if (isLocalMin) {
                binding.flMaxContent.removeAllViews()
                binding.flMaxContent.addView(surfaceView)
            } else {
                surfaceView.setZOrderMediaOverlay(true)
                binding.flMinContent.removeAllViews()
                binding.flMinContent.addView(surfaceView)
            }
            rtcEngine.setupRemoteVideo(VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, it.user_id))
        }
    }

    override fun getGesturesNavigationBarColor(): Int {
        return getColor(R.color.color_00000000)
    }

    /**
     * Runs before the permission request; missing string extras become "", so later requests send
     * empty ids instead of failing.
     */
    override fun initView() {
        WsManagerNew.getInstance().hideWsLoading()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        id = intent.getStringExtra("id") ?: ""
        appId = intent.getStringExtra("appid") ?: ""
        chatName = intent.getStringExtra("name") ?: ""
        chatToken = intent.getStringExtra("token") ?: ""
        liverInfo = intent.getSerializableExtra("userInfo") as UserInfo?

        hideTopBarAndStatus()
        val vTempParams = binding.vTemp.layoutParams
        // Bottom spacer of 34 dp under gesture navigation and 1 dp otherwise; setListener resizes
        // it while the keyboard is open.
        vTempParams.height = ScreenUtils.dpToPx(this, if (this.isGestureNavigationActive()) 34 else 1)
        binding.vTemp.layoutParams = vTempParams
        // reverseLayout is true, so position 0 is drawn at the bottom: messages added at index 0
        // appear lowest, and scrolling to 0 shows the newest.
        binding.rvList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true)
        binding.rvList.adapter = liveMessageAdapter
        binding.rvAudience.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.rvAudience.adapter = liveAudienceAdapter
        binding.tvLiveTime.visibility = if (liverInfo == null) View.VISIBLE else View.GONE

        // Every session starts with a notice line built from string resources.
        liveMessageAdapter.addData(0, ChatMessageInfo().apply {
            this.msg_type = 3
            this.name = getString(R.string.notice)
            this.message = getString(R.string.live_hint)
        })

        // Viewer-only controls: close, like, report and video-chat buttons take the place of the
        // host's end-call and camera-switch buttons.
        liverInfo?.let {
            binding.ivEndCall.visibility = View.GONE
            binding.ivSwitchCamera.visibility = View.GONE
            binding.ivClose.visibility = View.VISIBLE
            binding.clLiverContent.visibility = View.VISIBLE
            binding.ivVideoChat.visibility = View.VISIBLE
            binding.ivReport.visibility = View.VISIBLE
            binding.ivLiverHead.loadImage(
                it.photo_url,
                R.mipmap.head_default_1,
                R.mipmap.head_default_1
            )
            // This second Glide request into the same ImageView replaces the loadImage request
            // above and draws a 32 dp head with 16 dp rounded corners.
            Glide.with(this)
                .load(it.photo_url)
                .override(ScreenUtils.dpToPx(this, 32))
                .transform(
                    CenterCrop(),
                    RoundedCornersTransformation(ScreenUtils.dpToPx(this, 16), 0)
                )
                .into(binding.ivLiverHead)
            binding.tvLiverName.text = it.nickname
            binding.ivLiverLike.setImageResource(if (it.is_like == 1) R.drawable.icon_live_liked else R.drawable.icon_live_like)
        }

        // From Android 12 the phone-state and Bluetooth-connect permissions are also requested;
        // the success callback fires only when the whole set is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionUtil.requestPermissions(
                this,
                WHAT_LIVE,
                null,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        } else {
            permissionUtil.requestPermissions(
                this,
                WHAT_LIVE,
                null,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
            )
        }
    }


    override fun observe() {
        getGiftList()
    }

    /**
     * The coin balance is reloaded on each resume, including the return from the pay-coins screen.
     */
    override fun onResume() {
        super.onResume()
        refreshMeInfo()
    }

    /**
     * Receives websocket-derived events on the main thread; each action casts data to the type it
     * expects, and a different type throws ClassCastException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventBusMessage: EventBusMessage) {
        when (eventBusMessage.action) {
            "studio_end" -> {
                hangUp()
                finish()
            }

            "studio_gift" -> {
                val him = eventBusMessage.data as StudioGift
                val chatMessageInfo = ChatMessageInfo().apply {
                    this.msg_type = 2
                    this.icon = him.image
                    this.name = him.userInfo.name
                }
                if (iviVideoId == null) {
                    liveMessageAdapter.addData(0, chatMessageInfo)
                } else {
                    iviMessageAdapter.addData(0, chatMessageInfo)
                }
                (binding.rvList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
                refreshMeInfo()
            }

            "studio_user_join" -> {
                val data = eventBusMessage.data as StudioUserInfo
                if (data.id == id) {
                    refreshViews()
                    liveMessageAdapter.addData(0, ChatMessageInfo().apply {
                        this.msg_type = 4
                        this.userInfo = data.userInfo
                    })
                    (binding.rvList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
                }
            }

            "studio_txt" -> {
                val him = eventBusMessage.data as StudioTxt
                val chatMessageInfo = ChatMessageInfo()
                chatMessageInfo.msg_type = 1
                chatMessageInfo.name = him.userInfo.nickname
                chatMessageInfo.message = him.content
                if (iviVideoId == null) {
                    liveMessageAdapter.addData(0, chatMessageInfo)
                } else {
                    iviMessageAdapter.addData(0, chatMessageInfo)
                }
                (binding.rvList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
            }

            "studio_user_exit" -> {
                val data = eventBusMessage.data as StudioUserInfo
                if (data.id == id) {
                    refreshViews()
                }
                if (iviUserInfo != null && data.userInfo.user_id == iviUserInfo?.user_id) {
                    iviUserInfo = null
                    iviVideoId = null
                    changeUI()
                }
            }

            "studio_leave_room" -> {
                if (liverInfo != null && iviVideoId == null) {
                    startActivity(Intent(this, LiveEndActivity::class.java).apply {
                        this.putExtra("data", liverInfo as Serializable)
                    })
                }
                finish()
            }

            "studio_video_request" -> {
                val liveVideoData = eventBusMessage.data as LiveVideoData
                // While a partner is already set, new requests are refused over the websocket
                // (when they carry an id) and no popup is shown.
                if (iviUserInfo != null) {
                    if (liveVideoData.videoChatId.isNotEmpty()) {
                        WsSendInfo().apply {
                            this.type = "studio_video_reject"
                            this.studio_id = liveVideoData.videoChatId
                            WsManagerNew.getInstance().sendMsg(this.createSendInfo())
                        }
                    }
                    return
                }
                // Any earlier invitation is dismissed first so only one invite popup is open at a
                // time.
                iviInvite1V1PopupView?.dismiss()
                iviInvite1V1PopupView = XPopup.Builder(this)
                    .offsetY(ScreenUtils.dpToPx(this, 60))
                    .popupWidth(ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, 32))
                    .hasShadowBg(false)
                    .isLightStatusBar(true)
                    .navigationBarColor(0)
                    .isCenterHorizontal(true)
                    .isDestroyOnDismiss(true)
                    .isViewMode(true)
                    .asCustom(Invite1V1PopupView(this, liveVideoData.userInfo, false, LiveActivityVideoCallListener(liveVideoData, this))).show()
            }

            "studio_video_start" -> {
                // Only a start event whose data equals the current iviVideoId switches the layout;
                // for example data "42" with iviVideoId "42" triggers changeUI, while "43" is
                // ignored.
                if (eventBusMessage.data?.toString() == iviVideoId) {
                    iviInvite1V1PopupView?.dismiss()
                    changeUI()
                }
            }

            "studio_video_end" -> {
                // Outcomes: host with a partner returns to live; host without a partner just
                // dismisses the invite; a viewer in a chat closes the screen; with no chat id the
                // invite is dismissed.
                if (iviVideoId != null) {
                    if (liverInfo == null) {
                        if (iviUserInfo != null) {
                            iviUserInfo = null
                            iviVideoId = null
                            changeUI()
                        } else {
                            iviInvite1V1PopupView?.dismiss()
                        }
                    } else {
                        finish()
                    }
                } else {
                    iviInvite1V1PopupView?.dismiss()
                }
            }

            "app_background" -> {
                hangUp()
                finish()
            }

            "ag_coin_left" -> {
                val coinLeft = eventBusMessage.data as CoinLeft
                val cnt = coinLeft.cnt
                val alert = coinLeft.alert
                if (liverInfo != null && alert == 1) {
                    binding.tvTopHint.visibility = View.VISIBLE
                    binding.tvTopHint.text = getString(R.string.video_chat_coin_left_fmt, cnt.toString())
                } else {
                    binding.tvTopHint.visibility = View.GONE
                }
                if (liverInfo != null) {
                    refreshMeInfo()
                }
            }

            "studio_1v1" -> {
                val iviMessage = eventBusMessage.data as IviMessageReq
                iviVideoId = iviMessage.videoId
                iviPrice = iviMessage.videoPrice
            }

            "studio_1v1_success_callback" -> {
                val data = eventBusMessage.data as String
                if (data == iviVideoId) {
                    stopIviSucc()
                }
            }
        }
    }

    /**
     * Switches between the live layout and the video-chat layout according to iviVideoId; call it
     * after iviVideoId and iviUserInfo have been set or cleared.
     */
    fun changeUI() {
        if (iviVideoId != null) {
            binding.groupLive.visibility = View.GONE
            binding.groupVideoChat.visibility = View.VISIBLE
            // Each chat starts counting from zero, while the live clock is stopped rather than
            // reset.
            videoChatClockTime = 0
            startVideoChatClock()
            stopLiveClock()
            binding.ivEndCall.visibility = View.VISIBLE
            binding.ivSwitchCamera.visibility = View.VISIBLE
            binding.clLiverContent.visibility = View.INVISIBLE
            // Messages from an earlier chat are dropped before the chat list is shown.
            iviMessageAdapter.data.clear()
            binding.rvList.adapter = iviMessageAdapter
            binding.tvLiveTime.visibility = View.GONE
            binding.ivClose.visibility = View.GONE
            binding.ivReport.visibility = View.GONE
            binding.ivVideoChat.visibility = View.GONE
            liverInfo?.let {
                iviMessageAdapter.addData(0, ChatMessageInfo().apply {
                    this.msg_type = 3
                    this.name = getString(R.string.notice)
                    this.message = getString(R.string.live_ivi_hint, it.nickname, iviPrice.toString())
                })
                binding.tvHint.text = it.name

                // A viewer leaves and rejoins so joinChannel runs again with iviVideoId set and
                // now joins as a publishing broadcaster.
                rtcEngine.leaveChannel()
                val userId = getSharedPreferences("setting", MODE_PRIVATE).getInt("user_id", 0)
                joinChannel(chatToken, chatName, userId)
                displayLocal()
                displayRemote()
                // The viewer then repeats the join-success message and starts the 30-second chat
                // ping until the chat ends.
                startIviSucc()
                refreshViews()
                startVideoChatPing()
            } ?: run {
                iviMessageAdapter.addData(0, ChatMessageInfo().apply {
                    this.msg_type = 3
                    this.name = getString(R.string.notice)
                    this.message = getString(R.string.live_ivi_hint_liver, iviUserInfo?.nickname)
                })
                displayRemote()
                binding.tvHint.text = iviUserInfo?.name
                // Host side: the toggles are shown unselected, matching the partner's audio and
                // the local streams being unmuted just below.
                binding.ivSpeaker.isSelected = false
                binding.ivMic.isSelected = false
                binding.ivCamera.isSelected = false
                iviUserInfo?.let {
                    rtcEngine.muteRemoteAudioStream(it.user_id, false)
                }
                rtcEngine.muteLocalVideoStream(false)
                rtcEngine.muteLocalAudioStream(false)
            }
        } else {
            binding.groupLive.visibility = View.VISIBLE
            binding.groupVideoChat.visibility = View.GONE
            stopVideoChatClock()
            stopIviSucc()
            startLiveClock()
            // If the preview was moved to the small frame, both frames are cleared and the local
            // video goes back full size; the remote surface is not rebound.
            if (isLocalMin) {
                isLocalMin = false
                binding.flMinContent.removeAllViews()
                binding.flMaxContent.removeAllViews()
                displayLocal()
            }

            // Back in live mode all remote audio and video is muted and the local streams are
            // unmuted.
            rtcEngine.muteAllRemoteAudioStreams(true)
            rtcEngine.muteAllRemoteVideoStreams(true)
            rtcEngine.muteLocalVideoStream(false)
            rtcEngine.muteLocalAudioStream(false)
            binding.ivClose.visibility = if (liverInfo != null) View.VISIBLE else View.GONE
            binding.tvLiveTime.visibility = if (liverInfo == null) View.VISIBLE else View.GONE
            binding.ivEndCall.visibility = if (liverInfo == null) View.VISIBLE else View.GONE
            binding.ivSwitchCamera.visibility = if (liverInfo == null) View.VISIBLE else View.GONE
            binding.clLiverContent.visibility = if (liverInfo == null) View.INVISIBLE else View.VISIBLE
            binding.ivReport.visibility = if (liverInfo != null) View.VISIBLE else View.GONE
            binding.ivVideoChat.visibility = if (liverInfo == null) View.GONE else View.VISIBLE
            binding.rvList.adapter = liveMessageAdapter
        }
    }


    /**
     * Asynchronous audience fetch; the count shows the full size and the row at most
     * MAX_AUDIENCE_HEAD entries, e.g. 2 viewers show both, 7 show the first 3. A null reply keeps
     * the old views but sets viewers to null.
     */
    private fun refreshViews() {
        ApiClient.getApiService().getLiveUsers(getToken(), id).enqueue(object : BaseCallback<MutableList<UserInfo>>() {
            override fun onSuccess(call: Call<Result<MutableList<UserInfo>>>, data: MutableList<UserInfo>?) {
                viewers = data
                data?.let {
                    binding.tvAudienceNum.text = it.size.toString()
                    val min = Math.min(it.size, MAX_AUDIENCE_HEAD)
                    // toMutableList copies the entries so the adapter does not hold a subList view
                    // of viewers.
                    liveAudienceAdapter.setNewInstance((if (min < it.size) it.subList(0, min) else it).toMutableList())
                }
            }
        })
    }

    /**
     * Toggles the like based on the current is_like; the flag and icon change only after the
     * server succeeds, and the loading indicator is hidden on both success and failure.
     */
    fun modifyLike() {
        liverInfo?.let { liveInfo ->
            showLoading()
            if (liveInfo.is_like == 1) {
                ApiClient.getApiService().UnLikeUser(getToken(), liveInfo.user_id).enqueue(object : BaseCallback<Void>() {
                    override fun onSuccess(call: Call<Result<Void>>, data: Void?) {
                        hideLoading()
                        liveInfo.is_like = 0
                        binding.ivLiverLike.setImageResource(R.drawable.icon_live_like)
                    }

                    override fun onFail(call: Call<Result<Void>>, t: Throwable?, response: Response<Result<Void>>?) {
                        super.onFail(call, t, response)
                        hideLoading()
                    }
                })
            } else {
                ApiClient.getApiService().LikeUser(getToken(), liveInfo.user_id).enqueue(object : BaseCallback<DefaultModel>() {
                    override fun onSuccess(call: Call<Result<DefaultModel>>, data: DefaultModel?) {
                        hideLoading()
                        liveInfo.is_like = 1
                        binding.ivLiverLike.setImageResource(R.drawable.icon_live_liked)
                    }

                    override fun onFail(call: Call<Result<DefaultModel>>, t: Throwable?, response: Response<Result<DefaultModel>>?) {
                        super.onFail(call, t, response)
                        hideLoading()
                    }
                })
            }
        }
    }

    /**
     * Only sends "studio_hang_up" for this studio; leaving the RTC channel happens in onDestroy
     * once the caller finishes the activity.
     */
    fun hangUp() {
        Log.e("websocket", "==============hangup")
        WsSendInfo().apply {
            this.type = "studio_hang_up"
            this.studio_id = id
            WsManagerNew.getInstance().sendMsg(this.createSendInfo())
        }
    }

    override fun setListener() {
        // While the keyboard is open the spacer takes its height, minus getBottomLineHeight()
        // without gesture navigation, so the input sits above it; on close it returns to 34 dp or
        // 1 dp.
        observerKeyBoardChange { isShow, height ->
            keyboardIsShow = isShow
            val vTempParams = binding.vTemp.layoutParams
            vTempParams.height = if (isShow) {
                if (this.isGestureNavigationActive()) height else (height - getBottomLineHeight())
            } else {
                ScreenUtils.dpToPx(
                    this@LiveActivity,
                    if (this@LiveActivity.isGestureNavigationActive()) 34 else 1
                )
            }
            binding.vTemp.layoutParams = vTempParams

            // An open keyboard hides the gift panel, and the spacer is white only while that panel
            // is visible.
            if (isShow) {
                binding.clGiftContent.visibility = View.GONE
            }
            binding.vTemp.setBackgroundColor(
                getColor(
                    if (binding.clGiftContent.visibility == View.VISIBLE) R.color.color_ffffff
                    else R.color.color_00000000
                )
            )
        }

        liveAudienceAdapter.setOnItemClickListener { _, _, _ ->
            if (viewers.isNullOrEmpty()) {
                return@setOnItemClickListener
            }
            XPopup.Builder(this)
                .navigationBarColor(getColor(R.color.color_ffffff))
                .asCustom(LiveAudienceListPopupView(this, viewers!!))
                .show()
        }

        binding.tvTopHint.setOnSingleClickListener {
            startActivity(Intent(this, ActivityPayCoins::class.java))
        }

        binding.ivClose.setOnSingleClickListener {
            hangUp()
            finish()
        }

        binding.ivReport.setOnSingleClickListener {
            liverInfo?.let {
                Dialog_ReportUser.Builder(this, it.user_id).apply {
                    this.setCannel(true)
                }.create("LIVE").show()
            }
        }

        binding.ivVideoChatReport.setOnSingleClickListener {
            (liverInfo ?: iviUserInfo)?.let {
                Dialog_ReportUser.Builder(this, it.user_id).apply {
                    this.setCannel(true)
                }.create("LIVE").show()
            }
        }

        binding.ivLiverLike.setOnSingleClickListener {
            modifyLike()
        }

        binding.clLiverContent.setOnSingleClickListener {
            liverInfo?.let {
                XPopup.Builder(this)
                    .navigationBarColor(getColor(R.color.color_ffffff))
                    .asCustom(LiverInfoPopupView(this, it, LiveActivityLikeListener(this))).show()
            }
        }

        binding.ivVideoChat.setOnSingleClickListener {
            // A balance of exactly 0 in preferences sends the user to buy coins instead of
            // starting a request.
            val coins = getSharedPreferences("setting", MODE_PRIVATE).getInt("coins", 0)
            if (coins == 0) {
                startActivity(Intent(this@LiveActivity, ActivityPayCoins::class.java))
                return@setOnSingleClickListener
            }
            liverInfo?.let {
                // The viewer asks the streamer for a video chat over the websocket and shows the
                // invite popup as the calling side.
                WsSendInfo().apply {
                    this.type = "begin_video"
                    this.to_id = it.user_id.toString()
                    this.is_video = 1
                    WsManagerNew.getInstance().sendMsg(this.createSendInfo())
                }

                iviInvite1V1PopupView = XPopup.Builder(this)
                    .offsetY(ScreenUtils.dpToPx(this, 60))
                    .popupWidth(ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, 32))
                    .hasShadowBg(false)
                    .isLightStatusBar(true)
                    .navigationBarColor(0)
                    .isCenterHorizontal(true)
                    .isDestroyOnDismiss(true)
                    .isViewMode(true)
                    .asCustom(Invite1V1PopupView(this, it, true, LiveActivityRejectListener(this)))
                    .show()
            }
        }

        binding.ivEndCall.setOnSingleClickListener {
            // During a chat the end-call button hangs up both the chat and the studio and closes
            // the screen; otherwise a confirmation popup is shown.
            if (iviVideoId != null) {
                WsSendInfo().apply {
                    this.type = "studio_video_hang"
                    this.studio_id = iviVideoId
                    WsManagerNew.getInstance().sendMsg(this.createSendInfo())
                }
                hangUp()
                finish()
            } else {
                XPopup.Builder(this)
                    .isViewMode(true)
                    .asCustom(EndLivePopupView(this, LiveActivityHangUpListener(this)))
                    .show()
            }
        }

        // Selected means muted: each tap flips the state and passes it straight to the engine.
        binding.ivCamera.setOnSingleClickListener {
            binding.ivCamera.isSelected = !binding.ivCamera.isSelected
            rtcEngine.muteLocalVideoStream(binding.ivCamera.isSelected)
        }
        binding.ivMic.setOnSingleClickListener {
            binding.ivMic.isSelected = !binding.ivMic.isSelected
            rtcEngine.muteLocalAudioStream(binding.ivMic.isSelected)
        }
        // Mutes or unmutes only the remote party's audio, the streamer or else the chat partner.
        binding.ivSpeaker.setOnSingleClickListener {
            binding.ivSpeaker.isSelected = !binding.ivSpeaker.isSelected
            (liverInfo ?: iviUserInfo)?.let {
                rtcEngine.muteRemoteAudioStream(it.user_id, binding.ivSpeaker.isSelected)
            }
        }
        binding.tvGetCoins.setOnClickListener {
            startActivity(Intent(this, ActivityPayCoins::class.java))
        }

        // Opening the gift panel also hides the keyboard, and the spacer colour follows the panel
        // state.
        binding.ivGift.setOnSingleClickListener {
            binding.clGiftContent.visibility = if (binding.clGiftContent.visibility == View.VISIBLE) {
                View.GONE
            } else {
                View.VISIBLE
            }
            binding.etComment.hideSoftInput()
            binding.vTemp.setBackgroundColor(
                getColor(
                    if (binding.clGiftContent.visibility == View.VISIBLE) R.color.color_ffffff
                    else R.color.color_00000000
                )
            )
        }

        // A tap on the list closes the gift panel and keyboard; returning false lets the list
        // still scroll and receive the touch.
        binding.rvList.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN && (binding.clGiftContent.visibility == View.VISIBLE || keyboardIsShow)) {
                binding.clGiftContent.visibility = View.GONE
                binding.etComment.hideSoftInput()
                binding.vTemp.setBackgroundColor(
                    getColor(
                        if (binding.clGiftContent.visibility == View.VISIBLE) R.color.color_ffffff
                        else R.color.color_00000000
                    )
                )
            }
            false
        }

        // Only the Done action sends; the text is sent as typed, including an empty string, and
        // the field is then cleared.
        binding.etComment.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                sendComment(binding.etComment.text.toString())
                binding.etComment.setText("")
                true
            } else {
                false
            }
        }

        binding.ivSwitchCamera.setOnSingleClickListener {
            rtcEngine.switchCamera()
        }
        // Tapping the small frame swaps which video is large; both displays are rebuilt with fresh
        // surfaces.
        binding.flMinContent.setOnSingleClickListener {
            isLocalMin = !isLocalMin
            displayLocal()
            displayRemote()
        }
    }

    /**
     * Auth token saved in preferences, "" when none was stored.
     */
    private fun getToken(): String? {
        return getSharedPreferences("setting", MODE_PRIVATE).getString("token", "")
    }

    /**
     * Each gift page holds up to 8 products; giftFragments collects one fragment per page.
     */
    private val giftPageCount = 8
    private val giftFragments: MutableList<Fragment> = mutableListOf()
    /**
     * Builds gift pages from the "image_gift" products and one indicator dot per page; a null
     * reply or null product list leaves the panel empty.
     */
    private fun getGiftList() {
        ApiClient.getApiService().QueryProductInfo(getToken(), "image_gift").enqueue(object : BaseCallback<DefaultModel>() {
            override fun onSuccess(call: Call<Result<DefaultModel>>, data: DefaultModel?) {
                if (data == null) {
                    return
                }
                try {
                    val products = data.products ?: return
                    // Ceiling division: 19 products give 19 / 8 = 2 with remainder 3, so 3 pages
                    // holding 8, 8 and 3 gifts.
                    var pageCount = products.size / giftPageCount
                    if (products.size % giftPageCount != 0) pageCount++
                    binding.llGiftIndicator.removeAllViews()
                    for (k in 0 until pageCount) {
                        val gifts: MutableList<ProductInfo> = mutableListOf()
                        for (t in 0 until giftPageCount) {
                            val position = k * giftPageCount + t
                            if (position < products.size) {
                                gifts.add(products[position])
                            }
                        }

                        giftFragments.add(GiftPageFragment().apply {
                            this.giftDatas = gifts
                            this.onGiftClickListener = giftClickListener
                        })

                        // indicator
                        ShapeTextView(this@LiveActivity).let {
                            val lp = ViewGroup.MarginLayoutParams(
                                MarketUtils.dip2px(
                                    this@LiveActivity,
                                    8f
                                ), MarketUtils.dip2px(
                                    this@LiveActivity,
                                    8f
                                )
                            )
                            // Each dot is an 8 dp square with a 4 dp radius, spaced 10 dp apart
                            // except the first.
                            it.shapeDrawableBuilder.setSolidColor(getColor(R.color.color_000000_15))
                                .setRadius(MarketUtils.dip2px(this@LiveActivity, 4f).toFloat())
                                .intoBackground()
                            lp.leftMargin =
                                if (k == 0) 0 else MarketUtils.dip2px(this@LiveActivity, 10f)
                            binding.llGiftIndicator.addView(it, lp)
                        }
                    }

                    // The indicator is hidden when there is one page or none.
                    binding.llGiftIndicator.visibility = if (pageCount <= 1) View.GONE else View.VISIBLE
                    binding.vpGiftContent.adapter = BaseVpAdapter(this@LiveActivity, giftFragments)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFail(call: Call<Result<DefaultModel>>, t: Throwable?, response: Response<Result<DefaultModel>>?) {
                super.onFail(call, t, response)
            }
        })
    }

    /**
     * 礼物点击
     */
    private val giftClickListener = LiveActivityGiftClickListener(this)

    /**
     * The recipient is the streamer, else the chat partner, else the own uid from preferences; the
     * request also carries the studio id as from_id with "from" fixed to "2".
     */
    fun sendGiftMessage(productInfo: ProductInfo) {
        val userInfo = this.liverInfo ?: iviUserInfo
        val userId = userInfo?.user_id ?: getSharedPreferences("setting", MODE_PRIVATE).getInt("user_id", 0)
        val map = HashMap<String, String>().apply {
            put("token", getToken() ?: "")
            put("id", productInfo.id.toString())
            put("to_id", userId.toString())
            put("from", "2")
            put("from_id", id)
        }
        ApiClient.getApiService().SendGiftRequest(map).enqueue(object : BaseCallback<Void>() {
            override fun onSuccess(call: Call<Result<Void>>, data: Void?) {
                refreshMeInfo()
            }

            override fun onFail(
                call: Call<Result<Void>>,
                t: Throwable?,
                response: Response<Result<Void>>?
            ) {
                super.onFail(call, t, response)
            }
        })
    }

    /**
     * Comments go out over the websocket; they appear in the list only when the matching
     * "studio_txt" event comes back.
     */
    private fun sendComment(comment: String) {
        WsSendInfo().apply {
            this.type = "studio_txt"
            this.text = comment
            this.studio_id = id
            WsManagerNew.getInstance().sendMsg(this.createSendInfo())
        }
    }

    /**
     * Saves the fresh profile, broadcasts a refresh action and shows the coin balance read back
     * from preferences.
     */
    private fun refreshMeInfo() {
        ApiClient.getApiService().GetUserInfo(getToken()).enqueue(object : BaseCallback<UserInfo>() {
            override fun onSuccess(call: Call<Result<UserInfo>>, data: UserInfo?) {
                try {
                    MarketUtils.SaveUserInfo(getSharedPreferences("setting", MODE_PRIVATE), data)
                    sendBroadcast(Intent().apply {
                        this.action = "com.zalrevo.app.refreshuserinfo"
                    })
                    val string = getString(R.string.coins_fmt, getSharedPreferences("setting", MODE_PRIVATE).getInt("coins", 0))
                    val builder = SpannableStringBuilder(string)
                    // Colours the text from character index 6 to the end; a formatted string
                    // shorter than 6 characters makes setSpan throw, which the catch swallows.
                    builder.setSpan(ForegroundColorSpan(getColor(R.color.color_FE6063)), 6, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    binding.tvCoinsBalance.text = builder
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Ticks once per second after a first 1 s wait; the coroutine runs on the IO dispatcher, so
     * the text is posted to the view's thread. After 65 ticks the time is 65 000 ms and 65 is
     * passed to convertDuration.
     */
    private fun startVideoChatClock() {
        stopVideoChatClock()
        videoChatClockJob = lifecycleScope.launch(Dispatchers.IO) {
            delay(1000)
            while (true) {
                videoChatClockTime += 1000
                binding.tvVideoChatTime.post {
                    binding.tvVideoChatTime.text = (videoChatClockTime / 1000).convertDuration()
                }
                delay(1000)
            }

        }
        videoChatClockJob?.start()
    }

    private fun stopVideoChatClock() {
        videoChatClockJob?.cancel()
    }

    /**
     * Sends the join-success message at once and then every 10 000 ms; while iviVideoId is null
     * the loop keeps running but sends nothing.
     */
    private fun startIviSucc() {
        stopIviSucc()
        joinIviSuccJob = lifecycleScope.launch(Dispatchers.IO) {
            while (true) {
                iviVideoId?.let {
                    WsSendInfo().apply {
                        this.type = "studio_video_join_succ"
                        this.studio_id = it
                        WsManagerNew.getInstance().sendMsg(this.createSendInfo())
                    }
                }
                delay(joinIviSuccDuration)
            }
        }
    }

    private fun stopIviSucc() {
        joinIviSuccJob?.cancel()
    }

    /**
     * Same tick logic as the video-chat clock, but liveClockTime is never reset, so a restart
     * after a chat continues the earlier total.
     */
    private fun startLiveClock() {
        stopLiveClock()
        liveClockJob = lifecycleScope.launch(Dispatchers.IO) {
            delay(1000)
            while (true) {
                liveClockTime += 1000
                binding.tvLiveTime.post {
                    binding.tvLiveTime.text = (liveClockTime / 1000).convertDuration()
                }
                delay(1000)
            }

        }
        liveClockJob?.start()
    }

    private fun stopLiveClock() {
        liveClockJob?.cancel()
    }

    /**
     * Sends "ag_ping_video" with the current iviVideoId every 30 s, starting at once, until
     * cancelled.
     */
    private fun startVideoChatPing() {
        stopVideoChatPing()
        videoChatPingJob = lifecycleScope.launch(Dispatchers.IO) {
            while (true) {
                WsSendInfo().apply {
                    this.type = "ag_ping_video"
                    this.video_chat_id = iviVideoId
                    WsManagerNew.getInstance().sendMsg(this.createSendInfo())
                }
                delay(pingDuration)
            }
        }
    }

    private fun stopVideoChatPing() {
        videoChatPingJob?.cancel()
    }

    /**
     * Studio keep-alive for the host, started after the join succeeds and repeated every 30 s with
     * the studio id.
     */
    private fun startPing() {
        stopPing()
        pingJob = lifecycleScope.launch(Dispatchers.IO) {
            while (true) {
                WsSendInfo().apply {
                    this.type = "ping_studio"
                    this.studio_id = id
                    WsManagerNew.getInstance().sendMsg(this.createSendInfo())
                }
                delay(pingDuration)
            }
        }
    }

    private fun stopPing() {
        pingJob?.cancel()
    }

    /**
     * All loops are cancelled and the surfaces removed before the channel is left and the engine
     * released.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopVideoChatClock()
        stopLiveClock()
        stopPing()
        stopVideoChatPing()
        stopIviSucc()

        binding.flMinContent.removeAllViews()
        binding.flMaxContent.removeAllViews()
        rtcEngine.leaveChannel()
        RtcEngine.destroy()
    }

    override fun initialEventBus(): Boolean {
        return true
    }

    override fun fullNavigation(): Boolean {
        return true
    }

    /**
     * Forwards the result so permissionUtil can call onSuccess or onFail for WHAT_LIVE.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}
