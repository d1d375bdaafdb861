/*
 * Runs a one-to-one chat with another user. It works out the other user's id from the loaded
 * profile or the ChatInfo extra, asks for the conversation id, pulls newer messages from the
 * server into the local DbMessage store, and then shows history page by page from that store.
 * Outgoing text and images are added to the list, saved to the database and sent through
 * WsManagerNew; incoming messages and delivery-state changes arrive as EventBus events handled in
 * onEvent. The chatInfo flags can_chat, is_block and is_blocked are refreshed on every resume and
 * gate the input box, the album, the camera and the call buttons. A spacer view under the input
 * bar is resized as the keyboard opens and closes, and opening the gift pager, the more-actions
 * grid or the keyboard closes the others.
 */
package com.zalrevo.app.kt.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.hjq.shape.view.ShapeTextView
import com.zalrevo.app.ZalreVoApplication
import com.zalrevo.app.R
import com.zalrevo.app.activity.ActivityPayCoins
import com.zalrevo.app.activity.ActivityPayVIP
import com.zalrevo.app.activity.ActivityUserHomePage
import com.zalrevo.app.adapter.ChatMoreAdapter
import com.zalrevo.app.common.Dialog_Model
import com.zalrevo.app.common.Dialog_ReportUser
import com.zalrevo.app.databinding.ActivityChatNewBinding
import com.zalrevo.app.dbutils.DbMessage
import com.zalrevo.app.kt.adapter.MessageAdapter
import com.zalrevo.app.kt.base.BaseActivity
import com.zalrevo.app.kt.base.BaseVpAdapter
import com.zalrevo.app.kt.common.util.IdGenerator
import com.zalrevo.app.kt.common.util.OnActionClickListener
import com.zalrevo.app.kt.common.util.ScreenUtils
import com.zalrevo.app.kt.common.util.ToastUtil
import com.zalrevo.app.kt.common.util.convertBase64
import com.zalrevo.app.kt.common.util.convertPatternDateTime
import com.zalrevo.app.kt.common.util.hideSoftInput
import com.zalrevo.app.kt.common.util.isGestureNavigationActive
import com.zalrevo.app.kt.common.util.observerKeyBoardChange
import com.zalrevo.app.kt.common.util.selectImage
import com.zalrevo.app.kt.common.util.showSoftInput
import com.zalrevo.app.kt.common.util.takePhoto
import com.zalrevo.app.kt.fragments.GiftPageFragment
import com.zalrevo.app.kt.model.ChatMessageStateModifyData
import com.zalrevo.app.kt.model.EventBusMessage
import com.zalrevo.app.model.ChatInfo
import com.zalrevo.app.model.DefaultModel
import com.zalrevo.app.model.MessageInfo
import com.zalrevo.app.model.MessageInfoSub
import com.zalrevo.app.model.MessageInfoSubList
import com.zalrevo.app.model.ProductInfo
import com.zalrevo.app.model.UserInfo
import com.zalrevo.app.net.ApiClient
import com.zalrevo.app.net.BaseCallback
import com.zalrevo.app.net.Result
import com.zalrevo.app.utils.GlideRoundTransform
import com.zalrevo.app.utils.MarketUtils
import com.zalrevo.app.websocket.WsManagerNew
import com.zalrevo.app.websocket.WsSendInfo
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Response
import java.util.HashMap

class ChatActivity : BaseActivity<ActivityChatNewBinding>() {

    /**
     *  用户信息
     */
    private var userInfo: UserInfo? = null

    /**
     * Worked out on each read: the loaded profile's user_id wins, then chatInfo.id parsed as an
     * integer, then 0. Gift, report and home-page actions treat 0 as no user; a chatInfo.id that
     * is not a number makes toInt throw.
     */
    private val userId_2: Int
        /** 对方用户ID */
        get() = userInfo?.user_id ?: (chatInfo?.id ?: "0").toInt()

    /**
     * Read from the setting preferences on every access, so a token saved elsewhere is picked up
     * at once; if no token is stored it reads as an empty string.
     */
    private val token: String?
        get() = getSharedPreferences("setting", MODE_PRIVATE).getString(
            "token", ""
        )

    /**
     * Comes from the chatInfo intent extra; checkCanChat overwrites its can_chat, is_blocked and
     * is_block flags, which isBlock and the input handlers read.
     */
    private var chatInfo: ChatInfo? = null

    /**
     * Copied from can_reply of the message-list response.
     */
    private var can_replay = 0

    /**
     * Backing list handed to MessageAdapter; refreshItem and the state-change event use its
     * indexes as adapter positions.
     */
    private val messageData = mutableListOf<MessageInfoSub>()

    /**
     * Built on first use with the application context rather than the activity.
     */
    private val dbMessage by lazy {
        DbMessage.getInstance(applicationContext)
    }
    /**
     * Timeout in milliseconds, 5 seconds, passed with every chat send and resend.
     */
    private val MESSAGE_SEND_TIMEOUT: Long = 5 * 1000L


    /**
     * Handles taps reported by MessageAdapter by action code; data carries the tapped
     * MessageInfoSub for the codes that read it.
     */
    private val onActionClickListener = object : OnActionClickListener {
        override fun onActionClick(action: Int, data: Any?) {
            when (action) {
                // tap outside the messages
                1003 -> hideAllBottomLayout()
                // open the other user's home page from one of their messages
                1004 -> {
                    val messageInfoSub = data as MessageInfoSub
                    // Only msg_type 2 opens a profile; getMessageList and onEvent give that type
                    // to messages whose from_id is the other user.
                    if (messageInfoSub.msg_type == 2) {
                        startActivity(Intent(this@ChatActivity, ActivityUserHomePage::class.java).apply {
                            putExtra("user_id", userId_2)
                        })
                    }
                }

                // preview an image message
                1005 -> {
                    val messageInfoSub = data as MessageInfoSub
                    // The 23 characters cut by substring are the length of the
                    // data:image/jpeg;base64, prefix that sendImageMessage adds, so only the
                    // Base64 payload is handed to the application for the preview screen.
                    if (messageInfoSub.message.indexOf("data:image/jpeg;base64,") >= 0) {
                        ZalreVoApplication.getInstance()
                            .setPreViewBase64Image(messageInfoSub.message.substring(23))
                        startActivity(Intent(this@ChatActivity, PreViewImageActivity::class.java))
                    }
                }

                // resend a message
                1006 -> {
                    val messageInfoSub = data as MessageInfoSub
                    // The row is reset to state 0 and redrawn before the socket send so it shows
                    // as in flight again; the same reqId is reused so a later
                    // chatMessageStateModify event still matches this item.
                    messageInfoSub.state = 0
                    refreshItem(messageInfoSub)
                    val msg: WsSendInfo = WsSendInfo()
                    msg.type = "chat"
                    msg.to_id = userId_2.toString()
                    msg.text = messageInfoSub.message
                    msg.reqCount = 1
                    msg.reqId = messageInfoSub.reqId
                    WsManagerNew.getInstance().sendWsChatMessage(msg, MESSAGE_SEND_TIMEOUT, 6)
                }

                else -> {

                }
            }
        }

    }

    /**
     * Lazy, so it is built after the listener field above exists; the listener is attached before
     * any data is added.
     */
    private val messageAdapter by lazy {
        MessageAdapter(messageData).apply {
            this.onActionClickListener = this@ChatActivity.onActionClickListener
        }
    }

    /**
     * Assigned in initUIData; until then the ?. scroll calls do nothing.
     */
    private var messageLayoutManager: LinearLayoutManager? = null

    /**
     * Conversation id, 0 until queryConvId or getMessageList supplies one; markRead skips its
     * request and refreshMessageList asks for the id again while it is 0.
     */
    private var conv_id = 0

    /**
     * Taken from DbMessage.selectMinIdByUserId for this user and conversation and sent to the
     * server as the point to fetch messages from.
     */
    private var min_id = 0L

    /**
     * Page of local messages to read; starts at 1 and goes up by one on each pull-to-refresh, so
     * page 2 onward prepends older entries.
     */
    private var page: Int = 1

    private val pageSize: Int = 20

    /**
     * Asks the server whether chatting is allowed and copies the three flags into chatInfo; if
     * chatInfo is null the result is dropped. It runs from onResume, so the gates are re-read each
     * time the screen comes back.
     */
    private fun checkCanChat() {
        ApiClient.getApiService().CheckUserCanChatRequest(token, userId_2.toString())
            .enqueue(object : BaseCallback<DefaultModel>() {
                override fun onSuccess(call: Call<Result<DefaultModel>?>?, data: DefaultModel?) {
                    data?.also {
                        chatInfo?.can_chat = it.can_chat
                        chatInfo?.is_blocked = it.is_blocked
                        chatInfo?.is_block = it.is_block
                    }
                }

                override fun onFail(
                    call: Call<Result<DefaultModel>?>?,
                    t: Throwable?,
                    response: Response<Result<DefaultModel>?>?
                ) {
                    super.onFail(call, t, response)
                }

            })
    }

    /**
     * Finds the item by equality in messageData and redraws only that row; an item no longer in
     * the list is ignored.
     */
    private fun refreshItem(messageInfo: MessageInfoSub) {
        val position = messageData.indexOf(messageInfo)
        if (position >= 0) {
            messageAdapter.notifyItemChanged(position)
        }
    }

    override fun observe() {
    }

    override fun onResume() {
        super.onResume()
        checkCanChat()
    }

    override fun onPause() {
        // onPause runs on the main thread, so runOnUiThread runs the block at once, closing the
        // keyboard and resetting the spacer before super.onPause.
        runOnUiThread {
            hideKeyboard()
            resetKeyBoard(false, 0)
        }
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView.
        unregisterReceiver(reciver)
    }

    private fun initUIData() {
        // Spacer under the input bar: 34 dp when gesture navigation is active, 1 dp otherwise;
        // resetKeyBoard restores the same values when the keyboard closes.
        binding.vTemp.layoutParams = binding.vTemp.layoutParams.apply {
            height = ScreenUtils.dpToPx(
                this@ChatActivity, if (this@ChatActivity.isGestureNavigationActive()) {
                    34
                } else {
                    1
                }
            )
        }
        // The click listener below matches these four entries by position: 0 video call, 1 voice
        // call, 2 album, 3 camera.
        binding.rvMoreList.adapter = ChatMoreAdapter().apply {
            setNewInstance(
                mutableListOf(
                    Pair(
                        getString(R.string.video_call), R.mipmap.icon_more_video_chat
                    ), Pair(
                        getString(R.string.voice_call), R.mipmap.icon_more_voice_chat
                    ), Pair(
                        getString(R.string.album), R.mipmap.icon_more_album_chat
                    ), Pair(
                        getString(R.string.take_photo), R.mipmap.icon_more_camera_chat
                    )
                )
            )

            setOnItemClickListener { adapter, view, position ->
                when (position) {
                    0 -> {
                        binding.ivVideoChat.performClick()
                    }

                    1 -> {
                        sendVoiceChatMessage()
                    }

                    2 -> {
                        // Album and camera check blocking first, which shows its own toast, then
                        // can_chat; without chat permission the pay hint dialog opens instead.
                        if (!isBlock()) {
                            if (chatInfo?.can_chat == 1) {
                                selectImage(1, getColor(R.color.color_000000)) {
                                    // A non-empty result sends the first image, an empty but
                                    // non-null list shows the picture-too-large hint, and null
                                    // does nothing.
                                    if (!it.isNullOrEmpty()) {
                                        sendImageMessage(it[0])
                                    } else if (it != null) {
                                        ToastUtil.showToast(
                                            R.string.pic_big_hint
                                        )
                                    }
                                }
                            } else {
                                showPayHint()
                            }
                        }
                    }

                    3 -> {
                        if (!isBlock()) {
                            if (chatInfo?.can_chat == 1) {
                                takePhoto {
                                    if (!it.isNullOrEmpty()) {
                                        sendImageMessage(it[0])
                                    } else if (it != null) {
                                        ToastUtil.showToast(
                                            R.string.pic_big_hint
                                        )
                                    }
                                }
                            } else {
                                showPayHint()
                            }
                        }
                    }
                }
            }
        }

        // Only pull-down refresh is used, to load older local pages.
        binding.srfRefresh.setEnableLoadMore(false)
        messageLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        binding.rvMessageList.layoutManager = messageLayoutManager
        binding.rvMessageList.adapter = messageAdapter

        // The input starts unfocusable, so a tap reaches its click listener, which decides whether
        // the keyboard may open; hideKeyboard puts it back in this state.
        binding.etChat.isFocusable = false
        binding.etChat.isFocusableInTouchMode = false
    }

    private fun sendImageMessage(imageUri: Uri) {
        // The image is Base64-encoded and wrapped in a JPEG data URI, the form the preview action
        // 1005 looks for.
        val base64Str = imageUri.convertBase64(this)
        sendWsMessage("data:image/jpeg;base64,$base64Str")
    }

    private fun sendTextMessage(message: String) {
        sendWsMessage(message)
    }

    /**
     * Synchronized on the activity, so concurrent calls run one at a time, each with its own reqId
     * and list append.
     */
    @Synchronized
    private fun sendWsMessage(msg: String?) {
        // Null or empty text is dropped, so pressing send on an empty box only clears it.
        if (msg.isNullOrEmpty()) {
            return
        }
        // reqId ties together the list item, the socket request and the state events that later
        // find the item by it.
        val reqId = IdGenerator.generateId()
        Log.e("websocket", "消息唯一标识==reqId==${reqId}")
        val messageInfo = MessageInfoSub().apply {
            // msg_type 1 marks a message from the current user; user_id holds the other user so
            // the row is stored under this chat.
            msg_type = 1
            message = msg
            this.reqId = reqId
            user_id = userId_2
            conv_id = this@ChatActivity.conv_id
            from_id = getSharedPreferences("setting", MODE_PRIVATE).getInt(
                "user_id", 0
            )

            // time is in seconds, so it is multiplied back to milliseconds before formatting; a
            // time of 1000 is formatted from 1000000 ms.
            time = System.currentTimeMillis() / 1000
            addtime = (time * 1000).convertPatternDateTime("yyyy/MM/dd HH:mm:ss")
        }
        // The message is shown and scrolled into view before it is stored or sent.
        messageAdapter.addData(messageInfo)
        messageLayoutManager?.scrollToPositionWithOffset(messageAdapter.itemCount - 1, 0)
        val msgb: WsSendInfo = WsSendInfo()
        msgb.type = "chat"
        msgb.to_id = userId_2.toString()
        msgb.text = msg
        msgb.reqCount = 1
        msgb.reqId = reqId
        // The database row id is saved on the item before the send, so queryLocalMessage can later
        // update that row's state by _id.
        messageInfo._id = dbMessage.insertMessageInfoBySql2(messageInfo)
        WsManagerNew.getInstance().sendWsChatMessage(msgb, MESSAGE_SEND_TIMEOUT, 6)
    }

    private fun sendVideoChatMessage() {
        hideKeyboard()
        // The call request is posted 80 ms after the keyboard is hidden.
        binding.ivVideoChat.postDelayed({
            sendWsVideo(1, userId_2.toString(), true)
        }, 80)
    }

    /**
     * Sends a begin_video request; the two callers pass isVideo 1 for a video call and 0 for a
     * voice call.
     */
    private fun sendWsVideo(isVideo: Int, toId: String, retry: Boolean) {
        val msga: WsSendInfo = WsSendInfo()
        msga.type = "begin_video"
        msga.is_video = isVideo
        msga.to_id = toId

        WsManagerNew.getInstance().sendReq2(msga, this, 10000, true, false)
    }

    private fun sendVoiceChatMessage() {
        hideKeyboard()
        binding.ivVideoChat.postDelayed({
            sendWsVideo(0, userId_2.toString(), true)
        }, 80)
    }

    internal fun sendGiftMessage(info: ProductInfo) {
        // No request is made while the other user's id is unknown, that is 0.
        if (userId_2 != 0) {
            val params: MutableMap<String, String> = HashMap()
            params["token"] = token ?: ""
            params["id"] = info.id.toString()
            params["to_id"] = userId_2.toString()
            params["from"] = "3"

            ApiClient.getApiService().SendGiftRequest(params).enqueue(object : BaseCallback<Void>() {
                override fun onSuccess(call: Call<Result<Void>?>?, data: Void?) {
                    // On success the current user's profile is reloaded, which redraws the coin
                    // balance label.
                    refreshMeInfo()
                }

                override fun onFail(
                    call: Call<Result<Void>?>?,
                    t: Throwable?,
                    response: Response<Result<Void>?>?
                ) {
                    super.onFail(call, t, response)
                }

            })

        }
    }

    /**
     * Both actions only call refreshMeInfo. refreshMeInfo itself broadcasts a different action,
     * refreshuserinfo, so it does not trigger this receiver again.
     */
    private val reciver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {

                "com.zalrevo.app.refresh_chat_gift" -> {
                    refreshMeInfo()
                }

                "com.zalrevo.app.refreshuserinfo_1" -> {
                    refreshMeInfo()
                }

                else -> {

                }
            }
        }
    }

    /**
     * Shown when can_chat is not 1; its button opens ActivityPayVIP with topindex 1 and closes the
     * dialog.
     */
    private fun showPayHint() {
        val builder = Dialog_Model.Builder(this@ChatActivity)
        builder.setCannel(true)
        builder.setTitle(getString(R.string.can_chat_tip_title))
        builder.setMessage(getString(R.string.can_chat_tip_content))
        builder.setPositiveButton(getString(R.string.ok_got_it)) { dialog: DialogInterface, which: Int ->
            startActivity(
                Intent(
                    this@ChatActivity, ActivityPayVIP::class.java
                ).apply {
                    putExtra("topindex", 1)
                }
            )
            dialog.dismiss()
        }
        val model: Dialog_Model = builder.create()
        model.show()
    }

    /**
     * Gifts per pager page.
     */
    private val giftPageCount = 8

    /**
     * Pages built by getGiftList; entries are only appended, and the pager adapter is created over
     * this list once they are in.
     */
    private val giftFragments = mutableListOf<Fragment>()

    private fun getGiftList() {
        ApiClient.getApiService().QueryProductInfo(token, "image_gift")
            .enqueue(object : BaseCallback<DefaultModel>() {
                override fun onSuccess(call: Call<Result<DefaultModel>?>?, data: DefaultModel?) {
                    // Page count is a ceiling division: 19 products give 19 / 8 = 2, plus one for
                    // the remainder 3, so three pages holding 8, 8 and 3 gifts.
                    data?.products?.also { list ->
                        var totalPageNumber = list.size / giftPageCount
                        if (list.size % giftPageCount != 0) {
                            totalPageNumber += 1
                        }
                        // The dots are rebuilt from scratch, one 8 dp dot per page; the first has
                        // no left margin and the rest sit 10 dp apart.
                        binding.llGiftIndicator.removeAllViews()
                        for (i in 0 until totalPageNumber) {
                            val giftList = mutableListOf<ProductInfo>()
                            for (j in 0 until giftPageCount) {
                                val index = i * giftPageCount + j
                                // The index guard leaves the last page short instead of reading
                                // past the end of the list.
                                if (index < list.size) {
                                    giftList.add(list[index])
                                }
                            }
                            giftFragments.add(
                                GiftPageFragment().apply {
                                    giftDatas = giftList
                                    onGiftClickListener = (object : GiftPageFragment.OnGiftClickListener {
                                        override fun onClick(productInfo: ProductInfo) {
                                            sendGiftMessage(productInfo)
                                        }
                                    })
                                }
                            )
                            val indicateView = ShapeTextView(this@ChatActivity)
                            val layoutParams = ViewGroup.MarginLayoutParams(
                                MarketUtils.dip2px(this@ChatActivity, 8f),
                                MarketUtils.dip2px(this@ChatActivity, 8f)
                            )
                            val shapeDrawableBuilder = indicateView.shapeDrawableBuilder
                            shapeDrawableBuilder.setSolidColor(getColor(R.color.color_000000_15))
                            shapeDrawableBuilder.setRadius(MarketUtils.dip2px(this@ChatActivity, 4f).toFloat())
                            shapeDrawableBuilder.intoBackground()
                            layoutParams.leftMargin =
                                if (i == 0) 0 else MarketUtils.dip2px(this@ChatActivity, 10f)
                            binding.llGiftIndicator.addView(indicateView, layoutParams)
                        }
                        // Dots are hidden when there is one page or none; the page callback in
                        // setListener colours the selected dot.
                        binding.llGiftIndicator.isVisible = totalPageNumber > 1
                        binding.vpGiftContent.adapter = BaseVpAdapter(this@ChatActivity, giftFragments)
                    }
                }

                override fun onFail(
                    call: Call<Result<DefaultModel>?>?, t: Throwable?, response: Response<Result<DefaultModel>?>?
                ) {
                    super.onFail(call, t, response)
                }

            })
    }

    private fun refreshMeInfo() {
        ApiClient.getApiService().GetUserInfo(token).enqueue(object : BaseCallback<UserInfo>() {
            override fun onSuccess(call: Call<Result<UserInfo>?>?, data: UserInfo) {
                // The fresh profile is saved first, because coins and photo_url are read back from
                // the same setting preferences below.
                MarketUtils.SaveUserInfo(getSharedPreferences("setting", MODE_PRIVATE), data)
                // The right-hand, own side of the message list uses this profile.
                messageAdapter.rightUserInfo = data

                val intent = Intent()
                intent.action = "com.zalrevo.app.refreshuserinfo"
                // Tells any other screen listening for this action that the profile changed.
                sendBroadcast(intent)

                val string = getString(
                    R.string.coins_fmt, getSharedPreferences("setting", MODE_PRIVATE).getInt(
                        "coins", 0
                    )
                )
                val spannableString = SpannableStringBuilder(string)
                // Only the characters from index 6 to the end of the formatted coins string get
                // the colour span.
                spannableString.setSpan(
                    ForegroundColorSpan(getColor(R.color.color_FE6063)), 6, spannableString.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                binding.tvCoinsBalance.text = spannableString
                // The own avatar for the lucky card loads only when the other user's profile has
                // both is_show_lucky and is_lucky equal to 1, the same condition displayUi uses.
                if (userInfo?.is_show_lucky == 1 && userInfo?.is_lucky == 1) {
                    val photo_urlme = getSharedPreferences(
                        "setting", MODE_PRIVATE
                    ).getString("photo_url", "")
                    Glide.with(this@ChatActivity).load(photo_urlme)
                        .placeholder(R.mipmap.head_default)
                        .error(R.mipmap.head_default).apply(
                            RequestOptions().transform(GlideRoundTransform(4))
                        ).into(binding.ivHeadMe)
                }
            }

        })
    }

    override fun getGesturesNavigationBarColor(): Int = getColor(R.color.color_00000000)

    /**
     * Reloads the conversation. Without a conversation id it goes through queryConvId, which ends
     * in the same min_id lookup and getMessageList.
     */
    fun refreshMessageList() {
        if (conv_id == 0) {
            queryConvId()
        } else {
            min_id = dbMessage.selectMinIdByUserId(userId_2, conv_id)
            getMessageList()
        }
    }

    override fun initView() {
        hideTopBar()
        // Must be read first: userId_2 falls back to chatInfo until the message list supplies the
        // other user's profile.
        chatInfo = intent.getSerializableExtra("chatInfo") as ChatInfo?

        val is_lucky = intent.getIntExtra("is_lucky", 0)

        // Starts the gift and own-profile requests; their callbacks arrive on the main thread
        // after this setup has finished.
        getGiftList()

        refreshMeInfo()

        initUIData()

        val filter = IntentFilter()
        filter.addAction("com.zalrevo.app.refresh_chat_gift")
        filter.addAction("com.zalrevo.app.refreshuserinfo_1")
        // The receiver is registered as not exported, so only broadcasts sent from inside this app
        // are delivered. onDestroy unregisters it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                reciver, filter, RECEIVER_NOT_EXPORTED
            )
        } else {
            ContextCompat.registerReceiver(this, reciver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
        // With is_lucky 1 a greeting is sent at once; queryConvId has not run yet, so this message
        // is stored with conv_id 0.
        if (is_lucky == 1) {
            val hi = getString(
                R.string.hi
            )
            sendTextMessage(hi)
        }
        // Starts the load chain: queryConvId, then getMessageList, then queryLocalMessage and
        // displayUi.
        queryConvId()
        // Single-line text keyboard with a send action, which the editor action listener in
        // setListener handles.
        binding.etChat.setRawInputType(InputType.TYPE_CLASS_TEXT)
        binding.etChat.imeOptions = EditorInfo.IME_ACTION_SEND
    }

    /**
     * On success it stores the conversation id, reads min_id for it and fetches messages; on
     * failure nothing more is loaded.
     */
    private fun queryConvId() {
        ApiClient.getApiService().QueryConvId(token, userId_2).enqueue(object : BaseCallback<MessageInfo>() {
            override fun onSuccess(call: Call<Result<MessageInfo>?>?, data: MessageInfo?) {
                data?.also {
                    conv_id = it.conv_id
                    min_id = dbMessage.selectMinIdByUserId(userId_2, conv_id)
                    getMessageList()
                }
            }

            override fun onFail(
                call: Call<Result<MessageInfo>?>?, t: Throwable?, response: Response<Result<MessageInfo>?>?
            ) {
                super.onFail(call, t, response)
            }

        })
    }

    /**
     * Reads one page of pageSize, 20, messages for this user and conversation from the database
     * and shows them.
     */
    private fun queryLocalMessage() {
        val listInfo = dbMessage.selectMessageInfoByUserId(userId_2, conv_id, page, pageSize)
        if (listInfo.isNullOrEmpty().not()) {
            listInfo.forEach {
                // A row still in state 0 whose reqId WsManagerNew no longer reports as sending is
                // set to 2, both in memory and in the database, so it no longer shows as in
                // flight.
                if (it.state == 0 && WsManagerNew.getInstance().hasSending(it.reqId).not()) {
                    it.state = 2
                    dbMessage.updateMessageStateByReqId(it._id, 2)
                }
            }
            // Page 1 replaces the list and scrolls to the end; later pages are inserted at the
            // top.
            if (page == 1) {
                messageAdapter.submitData(listInfo.reversed())
                messageLayoutManager?.scrollToPositionWithOffset(messageAdapter.itemCount - 1, 0)
            } else {
                messageAdapter.addAllData(0, listInfo.reversed())
                // Keeps the row that was first before the insert in view. With 40 rows shown and
                // 20 prepended, itemCount is 60, which is more than 20, so position 20 is used; if
                // the list holds only the new 20, index 19, the last row, is used.
                messageLayoutManager?.scrollToPositionWithOffset(
                    if (messageAdapter.itemCount <= listInfo.size) listInfo.size - 1 else listInfo.size,
                    0
                )
            }
        }

        binding.srfRefresh.finishRefresh()
        // Pull-to-refresh is turned off once a page comes back empty.
        binding.srfRefresh.setEnableRefresh(listInfo.isNullOrEmpty().not())
    }

    /**
     * Fetches messages from the server starting at min_id, sets their fields and saves them
     * locally. Both success and failure end by showing history from the database, so local
     * messages appear even when the request fails.
     */
    private fun getMessageList() {
        showLoading()
        ApiClient.getApiService().QueryMessageSubList(
            token, 1, 9999, userId_2, min_id
        ).enqueue(object : BaseCallback<MessageInfoSubList>() {
            override fun onSuccess(call: Call<Result<MessageInfoSubList>?>?, data: MessageInfoSubList?) {
                hideLoading()
                data?.also {
                    // The response's conv_id and its with profile replace the current values, so
                    // userId_2 now comes from userInfo.user_id.
                    conv_id = it.conv_id
                    userInfo = it.with

                    messageAdapter.leftUserInfo = userInfo

                    can_replay = it.can_reply
                    if (it.list.isNullOrEmpty().not()) {
                        it.list.forEach {
                            it.apply {
                                // Server messages are stored as delivered, state 1, and tagged
                                // msg_type 2 when sent by the other user and 1 otherwise, the same
                                // rule onEvent uses.
                                user_id = userId_2
                                state = 1
                                conv_id = this@ChatActivity.conv_id
                                msg_type = if (userId_2 == this.from_id) {
                                    2
                                } else {
                                    1
                                }
                                addtime = (time * 1000).convertPatternDateTime("yyyy/MM/dd HH:mm:ss")
                            }
                        }
                        dbMessage.insertMessageListBySql(data.list)
                    }
                }
                // Runs after conv_id is set above, since markRead returns early while it is 0.
                markRead()
                queryLocalMessage()
                displayUi()
            }

            override fun onFail(
                call: Call<Result<MessageInfoSubList>?>?,
                t: Throwable?,
                response: Response<Result<MessageInfoSubList>?>?
            ) {
                super.onFail(call, t, response)
                hideLoading()
                queryLocalMessage()
                displayUi()
            }

        })
    }

    /**
     * On success a broadcast tells the conversation list to refresh; failures are ignored.
     */
    private fun markRead() {
        if (conv_id == 0) return
        ApiClient.getApiService().markRead(token, conv_id).enqueue(object : BaseCallback<Void>() {
            override fun onSuccess(call: Call<Result<Void>?>?, data: Void?) {
                sendBroadcast(
                    Intent(
                        "com.zalrevo.app.refresh_conversation"
                    )
                )
            }

        })
    }

    private fun displayUi() {
        // Four columns for the four more-actions entries.
        binding.rvMoreList.layoutManager = GridLayoutManager(this@ChatActivity, 4)

        // Until the profile arrives, the title uses chatInfo.chatName and the age badge is hidden.
        binding.tvName.text = userInfo?.name ?: chatInfo?.chatName
        binding.tvAgeGender.isVisible = userInfo != null
        binding.ivVerified.isVisible = userInfo?.verified == 1
        binding.ivVip.isVisible = userInfo?.is_vip == 1
        userInfo?.apply {
            binding.tvAgeGender.shapeDrawableBuilder.apply {
                // gender 1 and 2 show one age, from birth_male or birth_female; 3 shows both
                // joined by a slash, such as 25/23, or just one if the other birth value is null.
                // Other gender values set no colour, icon or text.
                when (gender) {
                    1 -> {
                        setSolidColor(getColor(R.color.color_2196F3))
                        binding.tvAgeGender.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.mipmap.profile_male, 0
                        )
                        birth_male?.apply {
                            binding.tvAgeGender.text =
                                MarketUtils.GetUserAgeByCondition(this@ChatActivity, this).toString()
                        }
                    }

                    2 -> {
                        setSolidColor(getColor(R.color.color_F06292))
                        binding.tvAgeGender.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.mipmap.profile_female, 0
                        )
                        birth_female?.apply {
                            binding.tvAgeGender.text =
                                MarketUtils.GetUserAgeByCondition(this@ChatActivity, this).toString()
                        }
                    }

                    3 -> {
                        setSolidColor(getColor(R.color.color_FA954C))
                        binding.tvAgeGender.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.mipmap.profile_couple, 0
                        )
                        val string = StringBuilder()
                        birth_male?.apply {
                            string.append(MarketUtils.GetUserAgeByCondition(this@ChatActivity, this))
                        }
                        birth_female?.apply {
                            if (string.isNotEmpty()) {
                                string.append("/")
                            }
                            string.append(MarketUtils.GetUserAgeByCondition(this@ChatActivity, this))
                        }
                        binding.tvAgeGender.text = string.toString()
                    }
                }
            }.intoBackground()
        }


        // The lucky card appears only when the profile has is_show_lucky and is_lucky both equal
        // to 1; otherwise its images and text are not loaded.
        binding.clLuckyContent.isVisible = userInfo?.is_show_lucky == 1 && userInfo?.is_lucky == 1
        binding.ivLuckyVerified.isVisible = userInfo?.verified == 1

        if (userInfo?.is_show_lucky == 1 && userInfo?.is_lucky == 1) {
            Glide.with(this)
                .load(userInfo?.photo_url ?: "")
                .placeholder(R.mipmap.head_default)
                .error(R.mipmap.head_default)
                .apply(RequestOptions().transform(GlideRoundTransform(4)))
                .into(binding.ivHeadOther)

            val photo_urlme = getSharedPreferences(
                "setting", MODE_PRIVATE
            ).getString("photo_url", "")
            Glide.with(this).load(photo_urlme)
                .placeholder(R.mipmap.head_default)
                .error(R.mipmap.head_default).apply(
                    RequestOptions().transform(GlideRoundTransform(4))
                ).into(binding.ivHeadMe)

            binding.tvLuckyName.text = userInfo?.name
            userInfo?.apply {
                binding.tvLuckyAgeGender.shapeDrawableBuilder.apply {
                    when (gender) {
                        1 -> {
                            setSolidColor(getColor(R.color.color_2196F3))
                            binding.tvLuckyAgeGender.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.mipmap.profile_male, 0
                            )
                            birth_male?.apply {
                                binding.tvLuckyAgeGender.text =
                                    MarketUtils.GetUserAgeByCondition(this@ChatActivity, this).toString()
                            }
                        }

                        2 -> {
                            setSolidColor(getColor(R.color.color_F06292))
                            binding.tvLuckyAgeGender.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.mipmap.profile_female, 0
                            )
                            birth_female?.apply {
                                binding.tvLuckyAgeGender.text =
                                    MarketUtils.GetUserAgeByCondition(this@ChatActivity, this).toString()
                            }
                        }

                        3 -> {
                            setSolidColor(getColor(R.color.color_FA954C))
                            binding.tvLuckyAgeGender.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.mipmap.profile_couple, 0
                            )
                            val string = StringBuilder()
                            birth_male?.apply {
                                string.append(MarketUtils.GetUserAgeByCondition(this@ChatActivity, this))
                            }
                            birth_female?.apply {
                                if (string.isNotEmpty()) {
                                    string.append("/")
                                }
                                string.append(MarketUtils.GetUserAgeByCondition(this@ChatActivity, this))
                            }
                            binding.tvLuckyAgeGender.text = string.toString()
                        }
                    }
                }.intoBackground()
            }
            // Missing country, state or city parts are passed as empty strings.
            val iso = userInfo?.country?.iso ?: ""
            val stateName = userInfo?.state?.name ?: ""
            val cityName = userInfo?.city?.name ?: ""
            binding.tvLuckyLocation.text = MarketUtils.GetLocation(iso, stateName, cityName)
            binding.ivLuckyLike.setImageResource(if (userInfo?.is_like == 1) R.mipmap.chat_lucky_liked_on else R.mipmap.chat_lucky_liked_off)
        }
    }

    override fun setListener() {
        // Keyboard open and close events set the spacer height and close the panels through
        // resetKeyBoard.
        observerKeyBoardChange { isOpen, keyboardHeight ->
            resetKeyBoard(isOpen, keyboardHeight)
        }

        // The keyboard's send action sends the text and clears the box, like tvSend; returning
        // true consumes the action.
        binding.etChat.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendTextMessage(binding.etChat.text.toString())
                binding.etChat.setText("")
                true
            } else false
        }

        binding.rvMessageList.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Only a finger lift over empty space in the list closes the panels and swallows
                // the event; taps on rows pass through to the items.
                if (e.action == MotionEvent.ACTION_UP) {
                    // 判断点击位置是否在Item之外
                    val childView = rv.findChildViewUnder(e.x, e.y)
                    if (childView == null) {
                        hideAllBottomLayout()
                        return true // 拦截事件
                    }
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

        binding.ivVideoChat.setOnClickListener {
            if (!isBlock()) {
                sendVideoChatMessage()
            }
        }

        binding.etChat.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val isEmpty = s?.toString().isNullOrEmpty()
                // The more button is hidden while the box holds text.
                binding.ivChatMore.isGone = !isEmpty
            }

        })
        // Focus and the keyboard are enabled only after the block and can_chat checks pass; the
        // gift and more panels close so the keyboard has the bottom area to itself.
        binding.etChat.setOnClickListener {
            if (!isBlock()) {
                if (chatInfo?.can_chat == 1) {
                    binding.etChat.isFocusable = true
                    binding.etChat.isFocusableInTouchMode = true
                    binding.etChat.requestFocus()
                    binding.etChat.showSoftInput(100)
                    binding.clGiftContent.isVisible = false
                    binding.rvMoreList.isVisible = false
                    // The divider shows only while one of the two panels is visible; here both are
                    // closed, so it hides.
                    binding.vLine.isVisible = binding.rvMoreList.isVisible || binding.clGiftContent.isVisible
                } else {
                    showPayHint()
                }
            }
        }
        binding.tvSend.setOnClickListener {
            sendTextMessage(binding.etChat.text.toString())
            binding.etChat.setText("")
        }

        // Colours the dot of the selected page and resets the others; the as? cast skips any child
        // that is not a ShapeTextView.
        binding.vpGiftContent.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                for (i in 0 until binding.llGiftIndicator.childCount) {
                    (binding.llGiftIndicator.getChildAt(i) as? ShapeTextView)?.shapeDrawableBuilder
                        ?.setSolidColor(
                            getColor(
                                if (i == position) {
                                    R.color.color_c049b9
                                } else {
                                    R.color.color_000000_15
                                }
                            )
                        )?.intoBackground()
                }
            }
        })
        binding.tvGetCoins.setOnClickListener { startActivity(Intent(this@ChatActivity, ActivityPayCoins::class.java)) }
        binding.ivChatGift.setOnClickListener {
            // Toggles the gift panel and closes the more grid, so at most one panel is open; the
            // keyboard is hidden as well.
            binding.clGiftContent.isGone = binding.clGiftContent.isVisible
            binding.rvMoreList.isVisible = false
            binding.vLine.isVisible = binding.rvMoreList.isVisible || binding.clGiftContent.isVisible
            hideKeyboard()
        }

        binding.ivChatMore.setOnClickListener {
            // Toggles the more grid, closes the gift panel and scrolls to the newest message.
            binding.rvMoreList.isGone = binding.rvMoreList.isVisible
            binding.clGiftContent.isVisible = false
            binding.vLine.isVisible = binding.rvMoreList.isVisible || binding.clGiftContent.isVisible
            binding.rvMessageList.scrollToPosition(messageAdapter.itemCount - 1)
            hideKeyboard()
        }

        binding.ivBack.setOnClickListener { finish() }
        binding.ivEye.setOnClickListener {
            val intent = Intent(this, ActivityPayVIP::class.java).apply {
                // Opens the VIP screen with topindex 7, where showPayHint passes 1.
                putExtra("topindex", 7)
            }
            startActivity(intent)
        }
        // The report dialog opens only when the other user's id is known.
        binding.ivMore.setOnClickListener {
            if (userId_2 != 0) {
                val builder = Dialog_ReportUser.Builder(this, userId_2)
                builder.setCannel(true)
                builder.create("USER").show()
            }
        }
        // Each pull loads the next older local page; no server request is made.
        binding.srfRefresh.setOnRefreshListener {
            page++
            queryLocalMessage()
        }

        binding.tvName.setOnClickListener {
            if (userId_2 != 0) {
                startActivity(Intent(this, ActivityUserHomePage::class.java).apply {
                    putExtra("user_id", userId_2)
                })
            }
        }
    }

    /**
     * is_block is tested first, so when both flags are 1 only the block_user_fmt toast appears. A
     * true result has already shown its toast, so callers simply do nothing more. A missing
     * chatInfo counts as not blocked.
     */
    private fun isBlock(): Boolean {
        val is_blocked = chatInfo?.is_blocked ?: 0
        val is_block = chatInfo?.is_block ?: 0
        if (is_block == 1) {
            ToastUtil.showCenterToast(
                getString(
                    R.string.block_user_fmt, userInfo?.name
                )
            )
            return true
        }
        if (is_blocked == 1) {
            ToastUtil.showCenterToast(
                getString(
                    R.string.blocked_fmt, userInfo?.name
                )
            )
            return true
        }
        return false
    }

    /**
     * Besides closing the keyboard, this makes the box unfocusable again so the next tap reaches
     * the click listener's checks.
     */
    private fun hideKeyboard() {
        binding.etChat.hideSoftInput()
        binding.etChat.isFocusable = false
        binding.etChat.isFocusableInTouchMode = false
    }

    private fun hideAllBottomLayout() {
        binding.clGiftContent.isVisible = false
        binding.rvMoreList.isVisible = false
        binding.vLine.isVisible = binding.rvMoreList.isVisible || binding.clGiftContent.isVisible
        hideKeyboard()
    }

    /**
     * Runs on the main thread; the type of the event's data depends on its action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventBusMessage: EventBusMessage) {
        when (eventBusMessage.action) {
            "chat_message" -> {
                val messageInfo = eventBusMessage.data as MessageInfoSub
                messageInfo.apply {
                    // Accepts messages from the other user, or from the current user, taken from
                    // the saved user_id, to the other user; any other message is ignored.
                    if ((from_id == userId_2) || (from_id == getSharedPreferences(
                            "setting", MODE_PRIVATE
                        ).getInt(
                            "user_id", 0
                        ) && to_id == userId_2)
                    ) {
                        // Accepted messages are stored as delivered with reqId 0 and get msg_type
                        // 2 when they come from the other user.
                        state = 1
                        reqId = 0
                        user_id = userId_2
                        addtime = (time * 1000).convertPatternDateTime("yyyy/MM/dd HH:mm:ss")
                        msg_type = if (from_id == userId_2) {
                            2
                        } else {
                            1
                        }
                        // Only a positive insert result adds the row, scrolls to it and marks the
                        // conversation read.
                        if (dbMessage.insertMessageInfoBySql(this) > 0) {
                            messageAdapter.addData(this)
                            messageLayoutManager?.scrollToPositionWithOffset(messageAdapter.itemCount - 1, 0)
                            markRead()
                        }
                    }
                }

            }

            "chatMessageStateModify" -> {
                val data = eventBusMessage.data as ChatMessageStateModifyData
                // The return inside this inline lambda leaves onEvent, so only the first item with
                // the matching reqId is updated.
                messageData.forEachIndexed { index, item ->
                    if (item.reqId == data.reqId) {
                        item.state = data.state
                        messageAdapter.notifyItemChanged(index)
                        return
                    }
                }
            }
        }
    }

    override fun initialEventBus(): Boolean = true

    /**
     * Last keyboard state passed to resetKeyBoard.
     */
    private var keyboardIsShow = false
    private fun resetKeyBoard(isOpen: Boolean, keyboardHeight: Int) {
        Log.e("Keyboard", "======键盘===${isOpen}")
        keyboardIsShow = isOpen
        binding.vTemp.layoutParams = binding.vTemp.layoutParams.apply {
            // With the keyboard open, the spacer takes the keyboard height, less
            // getBottomLineHeight when gesture navigation is off: a 900 px keyboard and a 126 px
            // bar give 774 px. With it closed, the spacer goes back to the same 34 dp or 1 dp as
            // initUIData.
            height = if (isOpen) {
                if (!this@ChatActivity.isGestureNavigationActive()) {
                    keyboardHeight - getBottomLineHeight()
                } else {
                    keyboardHeight
                }
            } else {
                ScreenUtils.dpToPx(
                    this@ChatActivity, if (this@ChatActivity.isGestureNavigationActive()) {
                        34
                    } else {
                        1
                    }
                )
            }
        }
        // Opening the keyboard closes both panels and scrolls to the newest message.
        if (isOpen) {
            binding.clGiftContent.isGone = true
            binding.rvMoreList.isVisible = false
            binding.vLine.isVisible = binding.rvMoreList.isVisible || binding.clGiftContent.isVisible
            messageLayoutManager?.scrollToPositionWithOffset(messageAdapter.itemCount - 1, 0)
        }
    }

    override fun fullNavigation() = true
}
