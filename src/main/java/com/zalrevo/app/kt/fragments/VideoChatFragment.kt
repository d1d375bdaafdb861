/*
 * Runs the in-call screen of a one-to-one video chat: it draws the local and remote camera feeds
 * from an RtcEngine into a large and a small frame, and swaps them when the small frame is tapped.
 * It also keeps a call clock, pings the server over the websocket, shows text and gift messages in
 * a chat list, loads the gift catalogue into swipeable pages and keeps the coin balance current.
 * The host sets videoChatInfo and rtcEngine before the view is built, because initView already
 * reads both. Content stays hidden until the host calls startShowVideo, which unmutes the streams,
 * attaches the remote view and starts the clock and ping loops. EventBus messages and network
 * callbacks then add chat entries, update the coin hint or close the call.
 */
package com.zalrevo.app.kt.fragments

import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.shape.view.ShapeTextView
import com.zalrevo.app.R
import com.zalrevo.app.activity.ActivityPayCoins
import com.zalrevo.app.common.Dialog_ReportUser
import com.zalrevo.app.databinding.FragmentVideoChatBinding
import com.zalrevo.app.kt.activity.VideoChatActivity
import com.zalrevo.app.kt.adapter.CallMessageAdapter
import com.zalrevo.app.kt.base.BaseActivity
import com.zalrevo.app.kt.base.BaseFragment
import com.zalrevo.app.kt.base.BaseVpAdapter
import com.zalrevo.app.kt.common.util.ScreenUtils
import com.zalrevo.app.kt.common.util.convertDuration
import com.zalrevo.app.kt.common.util.hideSoftInput
import com.zalrevo.app.kt.common.util.isGestureNavigationActive
import com.zalrevo.app.kt.common.util.observerKeyBoardChange
import com.zalrevo.app.kt.common.util.setOnSingleClickListener
import com.zalrevo.app.kt.model.CoinLeft
import com.zalrevo.app.kt.model.EventBusMessage
import com.zalrevo.app.kt.model.VideoGift
import com.zalrevo.app.kt.model.VideoTxt
import com.zalrevo.app.model.ChatMessageInfo
import com.zalrevo.app.model.DefaultModel
import com.zalrevo.app.model.ProductInfo
import com.zalrevo.app.model.UserInfo
import com.zalrevo.app.model.VideoChatInfo
import com.zalrevo.app.net.ApiClient
import com.zalrevo.app.net.BaseCallback
import com.zalrevo.app.net.Result
import com.zalrevo.app.utils.MarketUtils
import com.zalrevo.app.websocket.WsManagerNew
import com.zalrevo.app.websocket.WsSendInfo
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.video.BeautyOptions
import io.agora.rtc2.video.VideoCanvas
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Response

/**
 * Both public fields are assigned by the host, and every engine call goes through a null check, so
 * a missing engine turns those calls into no-ops instead of crashes.
 */
class VideoChatFragment :BaseFragment<FragmentVideoChatBinding>(){

    /**
     * Written by the keyboard observer in setListener and read by the chat list touch listener to
     * decide whether a tap should dismiss the input.
     */
    private var keyboardIsShow = false
    /**
     * Peer of the call: user_id serves as the remote video uid, the message filter and the gift
     * target, and side "from" enables the coin hint and balance refresh.
     */
    var videoChatInfo:VideoChatInfo? = null

    /**
     * Milliseconds elapsed, added to by the clock loop; it is never reset, so a restarted clock
     * continues from the previous total.
     */
    private var clockTime = 0L
    private var clockJob:Job? = null


    /**
     * Interval between ag_ping_video messages: 30 000 ms.
     */
    private val pingDuration = 30*1000L
    private var pingJob: Job? = null

    private val callMessageAdapter by lazy { CallMessageAdapter()}
    /**
     * Gifts per pager page; the catalogue is split into pages of this size.
     */
    private val giftPageCount = 8
    /**
     * Pager pages built by getGiftList and handed to BaseVpAdapter.
     */
    private val giftFragments = arrayListOf<Fragment>()

    /**
     * False puts the local feed in the large frame and the remote feed in the small one; tapping
     * the small frame flips it and redraws both.
     */
    private var isLocalMin = false

    var rtcEngine:RtcEngine? = null

    /**
     * The calls inside apply run only when rtcEngine is non-null, so without an engine the clock
     * and ping loops never start either.
     */
    fun startShowVideo() {
        binding.clContent.visibility = View.VISIBLE
        rtcEngine?.apply {
            muteLocalVideoStream(false)
            muteLocalAudioStream(false)
            muteAllRemoteAudioStreams(false)
            muteAllRemoteVideoStreams(false)
            displayRemote()
            startClock()
            startPing()
        }
    }

    /**
     * Creates a new SurfaceView on every call, so swapping frames rebuilds the view. Only the
     * small-frame surface gets setZOrderMediaOverlay, which draws it above the large surface.
     */
    private fun displayLocal() {
        val surfaceView = SurfaceView(requireContext())
        if (isLocalMin) {
            binding.flMinContent.removeAllViews()
            binding.flMinContent.addView(surfaceView)
            surfaceView.setZOrderMediaOverlay(true)
        }else {
            binding.flMaxContent.removeAllViews()
            binding.flMaxContent.addView(surfaceView)
        }

        // The local uid comes from preferences and falls back to 0 when user_id is missing.
        val uid = requireContext().getSharedPreferences("setting", Context.MODE_PRIVATE)
            .getInt("user_id",0)
        rtcEngine?.setupLocalVideo(VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid))


    }

    /**
     * Does nothing while the peer's user_id is null. Its frame choice is the mirror image of
     * displayLocal's, so the two feeds never share a frame.
     */
    private fun displayRemote() {
        val uid = videoChatInfo?.user_id
        if(uid != null) {
            val surfaceView = SurfaceView(requireContext())
            if (isLocalMin) {
                binding.flMaxContent.removeAllViews()
                binding.flMaxContent.addView(surfaceView)
            } else {
                surfaceView.setZOrderMediaOverlay(true)
                binding.flMinContent.removeAllViews()
                binding.flMinContent.addView(surfaceView)

            }
            rtcEngine?.setupRemoteVideo(VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid))
        }
    }

    override fun initBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentVideoChatBinding {
        // Inflates through the fragment's own layoutInflater and does not attach to the container.
        return FragmentVideoChatBinding.inflate(layoutInflater)
    }

    override fun initView() {
        binding.clContent.visibility = View.GONE
        // The spacer below the input reserves 34 dp under gesture navigation and 1 dp otherwise;
        // the keyboard observer restores the same values when the keyboard closes.
        binding.vTemp.layoutParams = binding.vTemp.layoutParams.apply {
            height = ScreenUtils.dpToPx(requireContext(),if (requireContext().isGestureNavigationActive()) 34 else 1)
        }
        // reverseLayout is true, so index 0 sits at the bottom; every addData(0, …) followed by
        // scrollToPositionWithOffset(0, 0) shows the newest message at the bottom.
        binding.rvList.layoutManager = LinearLayoutManager(requireContext(),RecyclerView.VERTICAL,true)
        binding.rvList.adapter = callMessageAdapter

        binding.tvHint.text = videoChatInfo?.nickname
        displayLocal()

        // Beauty settings are applied 500 ms after setup through a post on the large frame, not
        // straight away.
        binding.flMaxContent.postDelayed({
            // 设置美颜参数
            rtcEngine?.setBeautyEffectOptions(
                true,
                BeautyOptions(
                    BeautyOptions.LIGHTENING_CONTRAST_NORMAL,
                    0.9f,  // 美白
                    0.9f,  // 磨皮
                    0.9f,  // 红润
                    0.3f // 锐化
                )
            )
        },500L)
    }

    /**
     * Requests the gift catalogue when observation starts.
     */
    override fun observe() {
        getGiftList()
    }

    /**
     * Reloads the balance each time the fragment resumes, including a return from
     * ActivityPayCoins.
     */
    override fun onResume() {
        super.onResume()

        refreshMeInfo()
    }


    /**
     * Returns 0 when the host activity is not a BaseActivity, so the keyboard spacer then
     * subtracts nothing.
     */
    private fun getBottomLineHeight():Int {
        val activity = requireActivity()
        return if (activity is BaseActivity<*>) {
            activity.getBottomLineHeight()
        }else {
            0
        }
    }

    /**
     * Runs on the main thread, so the handlers can touch views directly; actions not listed here
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventBusMessage: EventBusMessage) {
        when(eventBusMessage.action) {
            "video_gift"->{
                // Gift and text events are shown only when their sender is the current peer;
                // events from anyone else are dropped.
                val coinInfo = eventBusMessage.data as VideoGift
                if(videoChatInfo != null&&coinInfo.fromId == videoChatInfo?.user_id) {
                    val messageInfo = ChatMessageInfo()
                    messageInfo.msg_type = 2
                    messageInfo.name = coinInfo.fromName
                    messageInfo.icon = coinInfo.image
                    callMessageAdapter.addData(0,messageInfo)
                    (binding.rvList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0,0)
                }
            }
            "ag_coin_left"->{
                val coinInfo = eventBusMessage.data as CoinLeft

                val cnt = coinInfo.cnt
                val alert = coinInfo.alert
                // The low-coin banner appears only on the "from" side when alert is 1; any other
                // combination hides it. Tapping it opens the coin purchase screen.
                if(videoChatInfo?.side == "from"&&alert == 1) {
                    binding.tvTopHint.visibility = View.VISIBLE
                    binding.tvTopHint.text = getString(R.string.video_chat_coin_left_fmt,cnt.toString())
                }else {
                    binding.tvTopHint.visibility = View.GONE
                }

                // Only the "from" side reloads its balance on a coin update.
                if(videoChatInfo?.side == "from") {
                    refreshMeInfo()
                }
            }
            "video_txt"->{
                val message = eventBusMessage.data as VideoTxt

                val fromId = message.fromId
                val txt = message.text
                if(videoChatInfo != null&&fromId == videoChatInfo?.user_id) {
                    val messageInfo = ChatMessageInfo()
                    messageInfo.msg_type = 1
                    messageInfo.name = videoChatInfo?.nickname
                    messageInfo.message = txt
                    callMessageAdapter.addData(0,messageInfo)
                    (binding.rvList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0,0)
                }
            }
            "ag_close_by_coin"->{
                // Views are detached before the activity finishes so no surface stays attached to
                // a frame.
                removeVideoViews()
                requireActivity().finish()
            }
        }
    }

    override fun setListener() {

        binding.ivReport.setOnSingleClickListener {
            // A missing peer id becomes 0, and the report dialog is then not opened.
            val id = videoChatInfo?.user_id ?: 0
            if (id != 0) {
                val br = Dialog_ReportUser.Builder(requireContext(), id)
                br.setCannel(true)
                br.create("VIDEO").show()
            }
        }
        binding.tvTopHint.setOnSingleClickListener {
            startActivity(Intent(requireContext(),ActivityPayCoins::class.java))
        }
        // With the keyboard open, the spacer takes the keyboard height minus the bottom bar unless
        // gesture navigation is active. For example, an 800 px keyboard and a 120 px bar give 680
        // px. The gift panel closes while typing, and the spacer is white only when the gift panel
        // is visible.
        requireActivity().observerKeyBoardChange { isShow, height ->
            keyboardIsShow = isShow
            binding.vTemp.layoutParams = binding.vTemp.layoutParams.apply {
                if(isShow) {
                    this.height = height-if (requireContext().isGestureNavigationActive()) 0 else getBottomLineHeight()
                }else {
                    this.height = ScreenUtils.dpToPx(requireContext(),if (requireContext().isGestureNavigationActive()) 34 else 1)
                }
            }
            if(isShow) {
                binding.clGiftContent.visibility = View.GONE
            }
            binding.vTemp.setBackgroundColor(getColor(if (binding.clGiftContent.visibility == View.VISIBLE) R.color.color_ffffff else R.color.color_00000000))
        }
        binding.ivEndCall.setOnSingleClickListener {
            val activity = requireActivity()
            if (activity is VideoChatActivity) {
                activity.hangUp()
            }
        }

        // The selected state means muted: the first tap selects the button and stops sending local
        // video.
        binding.ivCamera.setOnSingleClickListener {
            binding.ivCamera.isSelected = !binding.ivCamera.isSelected
            rtcEngine?.muteLocalVideoStream(binding.ivCamera.isSelected)
        }

        binding.ivMic.setOnSingleClickListener {
            binding.ivMic.isSelected = !binding.ivMic.isSelected

            rtcEngine?.muteLocalAudioStream(binding.ivMic.isSelected)
        }

        // Mutes only the peer's audio, and only when user_id is known; the button state is toggled
        // either way.
        binding.ivSpeaker.setOnSingleClickListener {
            binding.ivSpeaker.isSelected = !binding.ivSpeaker.isSelected
            val id = videoChatInfo?.user_id
            if (id != null) {
                rtcEngine?.muteRemoteAudioStream(id, binding.ivSpeaker.isSelected)
            }
        }
        binding.tvGetCoins.setOnClickListener {
            startActivity(Intent(requireActivity(),ActivityPayCoins::class.java))
        }
        binding.ivGift.setOnSingleClickListener {
            // Toggles the gift panel and hides the keyboard, then recolours the spacer to match
            // the new panel state.
            binding.clGiftContent.visibility = if(binding.clGiftContent.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            binding.etComment.hideSoftInput()
            binding.vTemp.setBackgroundColor(getColor(if (binding.clGiftContent.visibility == View.VISIBLE) R.color.color_ffffff else R.color.color_00000000))
        }

        // A touch on the chat list closes both the gift panel and the keyboard. Returning false
        // lets the list still handle the gesture and scroll.
        binding.rvList.setOnTouchListener { _, event ->
            if(event.action == MotionEvent.ACTION_DOWN) {
                if(binding.clGiftContent.visibility == View.VISIBLE||keyboardIsShow) {
                    binding.clGiftContent.visibility = View.GONE
                    binding.etComment.hideSoftInput()
                    binding.vTemp.setBackgroundColor(getColor(if (binding.clGiftContent.visibility == View.VISIBLE) R.color.color_ffffff else R.color.color_00000000))
                }
            }
            false
        }

        // Only IME_ACTION_DONE sends; the field is cleared afterwards and the action is consumed.
        binding.etComment.setOnEditorActionListener { textView, i, keyEvent ->
            if(i == EditorInfo.IME_ACTION_DONE) {
                sendComment(binding.etComment.text.toString())
                binding.etComment.setText("")
                true
            }else {
                false
            }
        }

        binding.ivSwitchCamera.setOnSingleClickListener {
            rtcEngine?.switchCamera()
        }
        // Swaps which feed is large by flipping isLocalMin and rebuilding both surfaces.
        binding.flMinContent.setOnSingleClickListener {
            isLocalMin = !isLocalMin
            displayLocal()
            displayRemote()
        }
    }

    /**
     * Yields "" when no token is stored.
     */
    private fun getToken():String? {
        return requireContext().getSharedPreferences("setting", Context.MODE_PRIVATE)
            .getString("token","")
    }

    /**
     * Splits the product list into pages of giftPageCount using ceiling division. For example, 19
     * products give 19 / 8 = 2 plus 1 for the remainder, so 3 pages, and the last page holds
     * products 16 to 18.
     */
    private fun getGiftList() {
        val call = ApiClient.getApiService().QueryProductInfo(getToken(), "image_gift")
        call.enqueue(object :BaseCallback<DefaultModel>() {
            override fun onSuccess(call: Call<Result<DefaultModel>>?, data: DefaultModel?) {
                data?.let {
                    try {
                        val productInfoList = it.products
                        if(productInfoList != null) {
                            var page = productInfoList.size / giftPageCount
                            if (productInfoList.size % giftPageCount != 0) {
                                page += 1
                            }
                            binding.llGiftIndicator.removeAllViews()
                            // For each page it builds a GiftPageFragment and one indicator dot: 8
                            // dp square, 4 dp corner radius, and a 10 dp left margin on every dot
                            // after the first.
                            repeat((0 until page).count()) { pI ->
                                val tempProductList = arrayListOf<ProductInfo>()
                                repeat((0 until giftPageCount).count()) { tempPos ->
                                    if (pI * giftPageCount + tempPos < productInfoList.size) {
                                        tempProductList.add(productInfoList[pI * giftPageCount + tempPos])
                                    }
                                }
                                val giftPageFragment = GiftPageFragment()
                                giftPageFragment.giftDatas = tempProductList
                                giftPageFragment.onGiftClickListener = (object :
                                    GiftPageFragment.OnGiftClickListener {
                                    override fun onClick(productInfo: ProductInfo) {
                                        // A tap on any gift page goes straight to sendGiftMessage
                                        // with the chosen product.
                                        sendGiftMessage(productInfo)
                                    }
                                })
                                giftFragments.add(giftPageFragment)

                                // 添加指示器
                                val shapeTextView = ShapeTextView(requireContext())
                                val layoutParams = ViewGroup.MarginLayoutParams(
                                    MarketUtils.dip2px(
                                        requireContext(),
                                        8f
                                    ), MarketUtils.dip2px(requireContext(), 8f)
                                )
                                val shapeDrawableBuilder = shapeTextView.shapeDrawableBuilder
                                shapeDrawableBuilder.setSolidColor(getColor(R.color.color_000000_15))
                                shapeDrawableBuilder.setRadius(
                                    MarketUtils.dip2px(
                                        requireContext(),
                                        4f
                                    ).toFloat()
                                )
                                shapeDrawableBuilder.intoBackground()
                                layoutParams.leftMargin = if (pI == 0) 0 else MarketUtils.dip2px(
                                    requireContext(),
                                    10f
                                )
                                binding.llGiftIndicator.addView(shapeTextView, layoutParams)
                            }
                            // The indicator row is shown only when there is more than one page.
                            binding.llGiftIndicator.visibility =
                                if (page > 1) View.VISIBLE else View.GONE
                            binding.vpGiftContent.adapter = BaseVpAdapter(requireActivity(),giftFragments)
                        }
                    } catch (e:Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFail(
                call: Call<Result<DefaultModel>>?,
                t: Throwable?,
                response: Response<Result<DefaultModel>>?
            ) {
                super.onFail(call, t, response)
            }
        })
    }

    /**
     * On success it saves the user info to preferences, broadcasts the refresh action, then reads
     * coins back from preferences to format the balance.
     */
    private fun refreshMeInfo() {
        val call = ApiClient.getApiService().GetUserInfo(getToken())
        call.enqueue(object :BaseCallback<UserInfo>() {
            override fun onSuccess(call: Call<Result<UserInfo>>, data: UserInfo?) {
                data?.let {
                    try {

                        MarketUtils.SaveUserInfo(requireContext().getSharedPreferences("setting",Context.MODE_PRIVATE),it)
                        val intent = Intent()
                        intent.action = "com.zalrevo.app.refreshuserinfo"
                        requireContext().sendBroadcast(intent)
                        // 更新余额
                        val coinsFmtStr = getString(R.string.coins_fmt, requireContext().getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("coins",0))
                        val spannableStringBuilder = SpannableStringBuilder(coinsFmtStr)
                        // The colour span runs from character 6 to the end. If the formatted text
                        // is shorter than 6 characters, setSpan throws and the catch below leaves
                        // the balance text unchanged.
                        spannableStringBuilder.setSpan(ForegroundColorSpan(getColor(R.color.color_FE6063)),6,spannableStringBuilder.length,SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
                        binding.tvCoinsBalance.text = spannableStringBuilder
                    } catch (e:Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Cancels any running clock first, so repeated calls never run two loops. The loop ticks on an
     * IO thread and posts each text update to the view, showing whole seconds through
     * convertDuration.
     */
    private fun startClock() {
        stopClock()
        clockJob = lifecycleScope.launch(Dispatchers.IO) {
            while(true) {
                delay(1000)
                clockTime+=1000
                binding.tvTime.post{
                    binding.tvTime.text = (clockTime/1000).convertDuration()
                }
            }
        }
        clockJob?.start()
    }
    /**
     * Cancelling stops the loop at its next delay; lifecycleScope also cancels it when the
     * lifecycle is destroyed.
     */
    private fun stopClock() {
        clockJob?.cancel()
    }

    /**
     * Sends the first ping at once and then one every pingDuration, at 0 s, 30 s, 60 s and so on.
     * When videoChatInfo is null, video_chat_id is sent as null.
     */
    private fun startPing() {
        stopPing()
        pingJob = lifecycleScope.launch(Dispatchers.IO) {
            while (true) {
                val wsSendInfo = WsSendInfo()
                wsSendInfo.type = "ag_ping_video"
                wsSendInfo.video_chat_id = videoChatInfo?.id
                WsManagerNew.getInstance().sendMsg(wsSendInfo.createSendInfo())
                delay(pingDuration)
            }
        }
    }
    private fun stopPing() {
        pingJob?.cancel()
    }

    /**
     * Stops both loops and detaches the video surfaces when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopClock()
        stopPing()
        removeVideoViews()
    }

    /**
     * Also called for ag_close_by_coin before the activity finishes.
     */
    fun removeVideoViews() {
        binding.flMinContent.removeAllViews()
        binding.flMaxContent.removeAllViews()
    }

    /**
     * Sends the gift request only when a peer is known. Its form carries the token (empty if
     * none), the product id, the peer as to_id, and from set to "1".
     */
    fun sendGiftMessage(productInfo: ProductInfo) {
        videoChatInfo?.also {
            val params: MutableMap<String, String> = HashMap()
            params["token"] = getToken() ?: ""
            params["id"] = productInfo.id.toString()
            params["to_id"] = it.user_id.toString()
            params["from"] = "1"
            val apiService = ApiClient.getApiService()
            val call = apiService.SendGiftRequest(params)
            call.enqueue(object : BaseCallback<Void>() {
                override fun onSuccess(call: Call<Result<Void>>?, data: Void?) {
                    // The response may come back after the fragment is gone, so the views are
                    // touched only while it is still added and has a view.
                    if (!isAdded || view == null) return
                    // After a gift is accepted the balance is reloaded and a gift entry is added
                    // under the user's own saved nickname.
                    refreshMeInfo()
                    val messageInfo = ChatMessageInfo()
                    messageInfo.msg_type = 2
                    messageInfo.icon = productInfo.image
                    messageInfo.name = requireContext().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("nickname","")
                    callMessageAdapter.addData(0,messageInfo)
                    (binding.rvList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0,0)
                }

                override fun onFail(call: Call<Result<Void>>?, t: Throwable?, response: Response<Result<Void>>?) {
                    super.onFail(call, t, response)
                }
            })
        }
    }

    /**
     * The websocket send happens only when a peer is known, but the local echo below is added in
     * every case, even when sending fails.
     */
    private fun sendComment(comment:String) {
        videoChatInfo?.let {
            try {
                val wsInfo = WsSendInfo()
                wsInfo.type = "video_txt"
                wsInfo.to_id = it.user_id.toString()
                wsInfo.text = comment
                WsManagerNew.getInstance().sendMsg(wsInfo.createSendInfo())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val messageInfo = ChatMessageInfo()
        messageInfo.msg_type = 1
        messageInfo.name = requireContext().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("nickname","")
        messageInfo.message = comment
        callMessageAdapter.addData(0,messageInfo)
        (binding.rvList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0,0)

    }

    /**
     * onEvent relies on this fragment taking part in EventBus delivery, and this override answers
     * true for the base class.
     */
    override fun initialEventBus(): Boolean {
        return true
    }
}
