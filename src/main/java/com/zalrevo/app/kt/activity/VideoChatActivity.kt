/*
 * Runs a video call screen. It reads the call info and a connection flag from the intent, then
 * asks for media permissions. Once they are granted, it shows VideoChatFragment with
 * WaitCallVideoFragment layered above it. Both fragments share one lazily built RtcEngine and the
 * same VideoChatInfo, so initView must set videoChatInfo before either fragment is first touched.
 * EventBus messages move the call on: an answer or start message removes the waiting layer and
 * starts the video. A leave-room or app-background message closes the screen. Hanging up reports
 * is_ag_connect over the websocket, and onDestroy clears the app-wide call id and destroys the
 * engine.
 */
package com.zalrevo.app.kt.activity

import android.Manifest
import android.content.Intent
import android.os.Build
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.zalrevo.app.ZalreVoApplication
import com.zalrevo.app.R
import com.zalrevo.app.databinding.ActivityVideoChatNewBinding
import com.zalrevo.app.kt.base.BaseActivity
import com.zalrevo.app.kt.common.util.PermissionUtil
import com.zalrevo.app.kt.common.util.RingtonePlayer
import com.zalrevo.app.kt.fragments.VideoChatFragment
import com.zalrevo.app.kt.fragments.WaitCallVideoFragment
import com.zalrevo.app.kt.model.EventBusMessage
import com.zalrevo.app.model.VideoChatInfo
import com.zalrevo.app.websocket.WsManagerNew
import com.zalrevo.app.websocket.WsSendInfo
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig
import io.agora.rtc2.video.BeautyOptions
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//视频聊天
class VideoChatActivity : BaseActivity<ActivityVideoChatNewBinding>() {

    /**
     * Connection state reported in the hang-up message. It starts from the intent value (default
     * 0), becomes 1 after joining the channel, and becomes 2 once the call is answered or started.
     */
    private var is_ag_connect = 0

    private var videoChatInfo: VideoChatInfo? = null

    override fun initialEventBus(): Boolean {
        return true
    }

    /**
     * Request code that links the permission request in initView to the branch in onSuccess.
     */
    private val WHAT_VIDEO = 1111
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result so the PermissionUtil listener below gets called. If permissions are
        // denied, onFail does nothing and no fragment is shown.
        permissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
    private val permissionUtil = PermissionUtil(object : PermissionUtil.OnPermissionListener {
        override fun onSuccess(requestCode: Int, any: Any?) {
            when(requestCode) {
                WHAT_VIDEO -> {
                    // The waiting fragment is added after the replace, so it sits on top of the
                    // video fragment in the same container. commitNow applies both changes at
                    // once, before the method returns.
                    supportFragmentManager.beginTransaction().replace(R.id.content , videoChatFragment)
                        .add(R.id.content , waitCallVideoFragment).commitNow()
                }
            }
        }

        override fun onFail(requestCode: Int, deniedList: MutableList<String>?, any: Any?) {

        }
    })

    override fun getGesturesNavigationBarColor(): Int {
        return getColor(R.color.color_00000000)
    }

    private val rtcEventListener = object : IRtcEngineEventHandler() {

        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            super.onJoinChannelSuccess(channel, uid, elapsed)
            // Marks that this side has joined the channel.
            is_ag_connect = 1
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            super.onUserJoined(uid, elapsed)
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            super.onUserOffline(uid, reason)

        }
    }

    /**
     * The engine is built on first access. It is shared with both fragments and released in
     * onDestroy.
     */
    private val rtcEngine: RtcEngine by lazy {
        val config = RtcEngineConfig()
        config.mContext = applicationContext
        config.mAppId = "YOUR_AGORA_APP_ID"
        config.mEventHandler = rtcEventListener
        RtcEngine.create(config).also {
            it.enableVideo()
            it.enableAudio()
            it.setBeautyEffectOptions(true, BeautyOptions(//设置美颜效果
                1,
                0.9f,
                0.9f,
                0.9f,
                0.3f
            ))
        }
    }

    /**
     * The call info is captured at first access. Later changes to videoChatInfo do not reach an
     * existing fragment.
     */
    private val waitCallVideoFragment: WaitCallVideoFragment by lazy {
        WaitCallVideoFragment().also {
            it.rtcEngine = rtcEngine
            it.videoChatInfo = videoChatInfo
        }
    }

    private val videoChatFragment: VideoChatFragment by lazy {
        VideoChatFragment().also {
            it.rtcEngine = rtcEngine
            it.videoChatInfo = videoChatInfo
        }
    }

    override fun initView() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)//防止锁屏
        // Defaults to 0 when the caller passes no flag.
        is_ag_connect = intent.getIntExtra("is_ag_connect", 0)
        videoChatInfo = intent.getSerializableExtra("data") as VideoChatInfo?

        hideTopBarAndStatus()

        // Records the active call on the application object. onDestroy resets it to an empty
        // string.
        ZalreVoApplication.getInstance()!!.curVideoChatId = videoChatInfo?.id

        //Android12以上需要蓝牙权限
        if (Build.VERSION.SDK_INT >= 31) {
            permissionUtil.requestPermissions(
                this,
                WHAT_VIDEO , null,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        }else {
            permissionUtil.requestPermissions(
                this,
                WHAT_VIDEO , null,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
            )
        }
    }

    override fun observe() {

    }

    override fun setListener() {

    }

    override fun fullNavigation(): Boolean {
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The hang-up message is sent after the normal back handling.
        hangUp()
    }

    fun hangUp() {
        if (videoChatInfo != null) {
            // Any exception while building or sending the message is only printed. If sending
            // throws, the refresh broadcast is skipped.
            try {
                val sendInfo = WsSendInfo()
                sendInfo.type = "ag_hang_up"
                sendInfo.video_chat_id = videoChatInfo!!.id
                sendInfo.is_ag_connect = is_ag_connect
                WsManagerNew.getInstance().sendMsg(sendInfo.createSendInfo())
                sendBroadcast(Intent("com.zalrevo.app.refreshuserinfo_1"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ZalreVoApplication.getInstance()!!.curVideoChatId = ""
        rtcEngine?.leaveChannel()
        RtcEngine.destroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventBusMessage: EventBusMessage) {
        when (eventBusMessage.action) {
            "ag_leave_room" -> {
                // The cast assumes the payload is an Int. For example, 42 becomes "42" and is
                // compared with the call id, so only the current call's leave event closes the
                // screen.
                if ((eventBusMessage.data as Int).toString() == videoChatInfo?.id) {
                    videoChatFragment.removeVideoViews()
                    finish()
                }
            }

            "answer_call", "ag_start_video" -> {
                val sendInfo = WsSendInfo().apply {
                    type = "ag_join_channel_success"
                    // Requires videoChatInfo to be non-null; otherwise the !! throws.
                    video_chat_id = videoChatInfo!!.id
                }
                WsManagerNew.getInstance().sendMsg(sendInfo.createSendInfo())

                is_ag_connect = 2
                supportFragmentManager.beginTransaction().run {
                    // Removing the waiting layer uncovers the video fragment that was placed
                    // underneath it.
                    remove(waitCallVideoFragment)
                    commitNow()
                }
                videoChatFragment.startShowVideo()
                // The ring stops only after the video has started.
                RingtonePlayer.stopPlayRing()
            }

            "app_background" -> {
                // Unlike ag_leave_room, going to the background sends a hang-up before closing.
                hangUp()
                videoChatFragment.removeVideoViews()
                finish()
            }
        }


    }

}
