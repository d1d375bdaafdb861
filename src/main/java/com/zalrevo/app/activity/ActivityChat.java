/*
 * Shows a one-to-one chat with another user and handles the paid actions around it. onCreate
 * registers a private broadcast receiver and starts the gift catalogue request. It then takes the
 * conversation target from the intent, either from a parsed offline push or from a serialized
 * ChatInfo extra, and asks the server for the peer's profile. Whether that request succeeds or
 * fails, its callback fills the header and the lucky card, binds the ChatView to the
 * C2CChatPresenter and styles the message list and input bar. The chat widgets reach this screen
 * through broadcasts to ask for permissions, send gifts, start calls or open purchase screens, and
 * each of those ends in a server call whose failure may open a coin purchase dialog. Shared state
 * is userInfo (null until the profile arrives), mChatInfo, the gift list and the SharedPreferences
 * `sp` inherited from the base activity.
 */
package com.zalrevo.app.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.R;
import com.zalrevo.app.common.Dialog_Model;
import com.zalrevo.app.common.Dialog_ReportUser;
import com.zalrevo.app.model.DefaultModel;
import com.zalrevo.app.model.PayInfo;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.tuikit.OfflineMessageDispatcher;
import com.zalrevo.app.utils.GlideEngine;
import com.zalrevo.app.utils.GlideRoundTransform;
import com.zalrevo.app.utils.MarketUtils;
import com.zalrevo.app.utils.PictureCompressUtil;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.liteav.trtccalling.TUICalling;
import com.tencent.liteav.trtccalling.TUICallingImpl;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.OfflineMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean;
import com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.InputView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.gift.GiftInfo;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageRecyclerView;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the click listener for the more, VIP and lucky-like buttons, which initView registers.
 * The back arrow gets its own anonymous listener instead.
 */
public class ActivityChat extends ActivityBase implements View.OnClickListener {
    /**
     * Request codes passed to PictureSelector.forResult and matched in onActivityResult: 0 for the
     * gallery, 1 for the camera. They share number space only with activity results, so the camera
     * permission code below, also 1, cannot collide because permission results arrive through
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_LIST_CODE = 0;
    private static final int REQUEST_CAMERA_CODE = 1;
    private ChatView chatLayout;
    private C2CChatPresenter presenter;
    /**
     * The conversation target. It is set by initParam or chat(Intent) from either a push payload
     * or the "chatInfo" extra, and stays null when neither supplies one, in which case onCreate
     * never queries the profile or binds the chat.
     */
    private ChatInfo mChatInfo;
    private MyBroadcastReciver myReceiver;
    /**
     * Permission request codes matched in onRequestPermissionsResult. The two float-window values
     * are matched in onActivityResult instead and only re-run the audio or capture permission
     * check.
     */
    private int REQUEST_CODE_ASK_PERMISSIONS_RECORD_AUDIO = 2;
    private int REQUEST_CODE_ASK_PERMISSIONS_CAMERA = 1;
    private int REQUEST_CODE_ASK_PERMISSIONS_PHOTO = 3;
    private int REQUEST_CODE_ASK_PERMISSIONS_FLOAT_WINDOW_1 = 10000;
    private int REQUEST_CODE_ASK_PERMISSIONS_FLOAT_WINDOW_2 = 10001;
    /**
     * Copied from the "is_lucky" extra, default 0. When it equals 1, binding the chat immediately
     * sends a "Hi" text message.
     */
    private int is_lucky;

    private ImageView img_back, img_more, img_vip;
    private TextView tv_name;
    private LinearLayout layout_age_gender;
    private TextView tv_age;
    private ImageView img_gender, img_verified;
    private RelativeLayout layout_lucky_info;
    private ImageView img_head_other, img_head_me;
    private TextView tv_lucky_name;
    private LinearLayout layout_lucky_age_gender;
    private TextView tv_lucky_age;
    private ImageView img_lucky_gender, img_lucky_verified, img_lucky_like;
    private TextView tv_lucky_location;
    /**
     * The peer's profile: the first element of the list returned by QueryUserListById. It stays
     * null before the reply, on failure or on an empty list, so every handler that reads it checks
     * for null or falls back to mChatInfo.
     */
    private UserInfo userInfo;
    /**
     * Raw product list from the "image_gift" query, kept alongside the GiftInfo copies handed to
     * the input bar.
     */
    private List<PayInfo> giftInfoList;

    /**
     * requestWindowFeature must run before setContentView, because window features cannot be
     * requested once content has been added.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat);
        SetContentLayout((LinearLayout) findViewById(R.id.layout));
        super.showTopLayout(false);
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops screenshots and screen recording of this window and hides its content
        // in the recent-apps preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        chatLayout = findViewById(R.id.chat_layout);
        chatLayout.getTitleBar().setVisibility(View.GONE);
        presenter = new C2CChatPresenter();
        myReceiver = new ActivityChat.MyBroadcastReciver();
        // Every action the screen reacts to is listed here. MyBroadcastReciver.onReceive
        // dispatches on the same strings, so a new action needs an entry in both places.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zalrevo.app.user_can_chat_tip");
        intentFilter.addAction("com.zalrevo.app.chat_check_permission");
        intentFilter.addAction("com.zalrevo.app.insufficient_balance");
        intentFilter.addAction("com.zalrevo.app.goto_buycoins");
        intentFilter.addAction("com.zalrevo.app.send_gift");
        intentFilter.addAction("com.zalrevo.app.refresh_chat_gift");
        intentFilter.addAction("com.zalrevo.app.set_chat");
        intentFilter.addAction("com.zalrevo.app.set_chat");
        intentFilter.addAction("com.zalrevo.app.package_init");
        intentFilter.addAction("com.zalrevo.app.message_videochat");
        // From API 33 a runtime-registered receiver must declare whether it is exported.
        // NOT_EXPORTED limits delivery to broadcasts from this app, and ContextCompat applies the
        // same flag on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, myReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // The gift request runs in parallel with the rest of setup. Its callback writes into
        // chatLayout's input view, which was already looked up above.
        QueryGiftInfoList();

        // Views are bound before initParam, which may call finish(). That keeps findViewById
        // results valid even when the activity closes right away.
        initView();
        initParam();
        // The profile callback is the only place that binds the chat and styles it. Without a
        // ChatInfo the screen stays an empty shell.
        if (mChatInfo != null) {
            QueryUserListById(mChatInfo.getId());
        }
    }

    /**
     * A new intent delivered to this instance is resolved and bound directly by chat(Intent). No
     * new profile query runs, so userInfo, the header and the lucky card keep whatever the earlier
     * query loaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        chat(intent);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so broadcasts stop reaching this instance once
        // it is destroyed.
        super.onDestroy();
        unregisterReceiver(myReceiver);
    }

    /**
     * Resolves the chat target from the launching intent in three cases. A call-redirect push
     * starts the call path and finishes. A chat-redirect push builds a ChatInfo from the sender
     * id, chat type and nickname. Otherwise the serialized "chatInfo" extra is used. Binding is
     * left to the profile callback.
     */
    private void initParam() {
        Intent intent = getIntent();
        is_lucky = intent.getIntExtra("is_lucky", 0);
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
        }
        // The chat cannot work without a logged-in IM session. Returning here also skips parsing
        // the push and leaves mChatInfo null.
        if (V2TIMManager.getInstance().getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGINED) {
            finish();
            return;
        }
        OfflineMessageBean messageBean = OfflineMessageDispatcher.parseOfflineMessage(intent);
        if (messageBean != null) {
            // cancelAll removes every notification this app has posted, not only the one that
            // opened the screen.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        }
        if (messageBean != null) {
            if (messageBean.action == OfflineMessageBean.REDIRECT_ACTION_CALL) {
                startAVCall(messageBean);
                finish();
                return;
            } else if (messageBean.action == OfflineMessageBean.REDIRECT_ACTION_CHAT) {
                mChatInfo = new ChatInfo();
                mChatInfo.setType(messageBean.chatType);
                mChatInfo.setId(messageBean.sender);
                mChatInfo.setChatName(messageBean.nickname);
                // The rebuilt ChatInfo is also stored in the extras bundle under the same
                // "chatInfo" key the normal launch path reads.
                bundle.putSerializable("chatInfo", mChatInfo);
            }
        } else {
            if (bundle != null) {
                mChatInfo = (ChatInfo) bundle.getSerializable("chatInfo");
                boolean is_offline_push = intent.getBooleanExtra("is_offline_push", false);
                if (is_offline_push) {
                    // A launch flagged as coming from an offline push forces can_chat to 1.
                    // setView later passes this value to InputView.setCanChat, so the input bar
                    // treats the user as allowed to chat.
                    mChatInfo.can_chat = 1;
                }
            }
        }
    }

    /**
     * Looks up the header and lucky-card views and wires their clicks. Their content is filled
     * later by setView_top and setView_lucky, once the profile request has answered.
     */
    private void initView() {
        img_back = findViewById(R.id.img_back);
        img_more = findViewById(R.id.img_more);
        img_vip = findViewById(R.id.img_vip);
        tv_name = findViewById(R.id.tv_name);
        layout_age_gender = findViewById(R.id.layout_age_gender);
        tv_age = findViewById(R.id.tv_age);
        img_gender = findViewById(R.id.img_gender);
        img_verified = findViewById(R.id.img_verified);
        img_more.setOnClickListener(this);
        img_vip.setOnClickListener(this);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout_lucky_info = findViewById(R.id.layout_lucky_info);
        img_head_other = findViewById(R.id.img_head_other);
        img_head_me = findViewById(R.id.img_head_me);
        tv_lucky_name = findViewById(R.id.tv_lucky_name);
        layout_lucky_age_gender = findViewById(R.id.layout_lucky_age_gender);
        tv_lucky_age = findViewById(R.id.tv_lucky_age);
        img_lucky_gender = findViewById(R.id.img_lucky_gender);
        img_lucky_verified = findViewById(R.id.img_lucky_verified);
        tv_lucky_location = findViewById(R.id.tv_lucky_location);
        img_lucky_like = findViewById(R.id.img_lucky_like);
        img_lucky_like.setOnClickListener(this);

        // The VIP button appears only for users whose stored is_vip flag is 0. Any other value
        // hides it.
        int is_vip = sp.getInt("is_vip", 0);
        if (is_vip == 0) {
            img_vip.setVisibility(View.VISIBLE);
        } else {
            img_vip.setVisibility(View.GONE);
        }
    }

    /**
     * Same target resolution as initParam, but for an intent delivered to an existing instance. It
     * then binds the chat at once with the ChatInfo it just resolved, instead of waiting for a
     * profile reply.
     */
    private void chat(Intent intent) {
        is_lucky = intent.getIntExtra("is_lucky", 0);
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
        }
        if (V2TIMManager.getInstance().getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGINED) {
            finish();
            return;
        }
        OfflineMessageBean messageBean = OfflineMessageDispatcher.parseOfflineMessage(intent);
        if (messageBean != null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        }
        if (messageBean != null) {
            if (messageBean.action == OfflineMessageBean.REDIRECT_ACTION_CALL) {
                startAVCall(messageBean);
                finish();
                return;
            } else if (messageBean.action == OfflineMessageBean.REDIRECT_ACTION_CHAT) {
                mChatInfo = new ChatInfo();
                mChatInfo.setType(messageBean.chatType);
                mChatInfo.setId(messageBean.sender);
                mChatInfo.setChatName(messageBean.nickname);
                bundle.putSerializable("chatInfo", mChatInfo);
            }
        } else {
            // Unlike initParam, this branch has no null check on the bundle before reading
            // "chatInfo".
            mChatInfo = (ChatInfo) bundle.getSerializable("chatInfo");
            boolean is_offline_push = intent.getBooleanExtra("is_offline_push", false);
            if (is_offline_push) {
                mChatInfo.can_chat = 1;
            }
        }
        // The binding order is initDefault, then the presenter, then the ChatInfo on both
        // presenter and view. The presenter gets its ChatInfo before the view does.
        chatLayout.initDefault();
        chatLayout.setPresenter(presenter);
        presenter.setChatInfo(mChatInfo);
        chatLayout.setChatInfo(mChatInfo);
        if (is_lucky == 1) {
            // A lucky-match chat opens by sending a plain "Hi" text on the user's behalf every
            // time the chat is bound with is_lucky equal to 1.
            TextMessageBean textMessageBean = ChatMessageBuilder.buildTextMessage("Hi");
            chatLayout.sendMessage(textMessageBean, false);
        }
    }

    //Chat
    private void chat() {
        // Binds the already resolved mChatInfo to the view and presenter. It runs from both
        // profile callbacks, so it runs once per profile query started in onCreate.
        chatLayout.initDefault();
        chatLayout.setPresenter(presenter);
        presenter.setChatInfo(mChatInfo);
        chatLayout.setChatInfo(mChatInfo);
        if (is_lucky == 1) {
            TextMessageBean textMessageBean = ChatMessageBuilder.buildTextMessage("Hi");
            chatLayout.sendMessage(textMessageBean, false);
        }
    }

    //Set chat style(setting)
    private void setView() {
        // Called after chat(), so the message list and input bar it styles are the ones set up by
        // initDefault.
        MessageRecyclerView messageRecyclerView = chatLayout.getMessageLayout();
        //Set background
        messageRecyclerView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        //Set avatar radius
        messageRecyclerView.setAvatarRadius(4);
        //Set avatar size
        messageRecyclerView.setAvatarSize(new int[]{40, 40});
        //Set chat content font size

        messageRecyclerView.setChatContextFontSize(14);
        //Set chat content color
        messageRecyclerView.setRightChatContentFontColor(mContext.getResources().getColor(R.color.black));
        messageRecyclerView.setLeftChatContentFontColor(mContext.getResources().getColor(R.color.black));
        //Set time font size
        messageRecyclerView.setChatTimeFontSize(12);
        messageRecyclerView.setChatTimeFontColor(mContext.getResources().getColor(R.color.black_45));
        //Click avatar
        messageRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, TUIMessageBean messageBean) {

            }

            @Override
            public void onUserIconClick(View view, int position, TUIMessageBean messageBean) {
                // Only avatars with a sender id react. The sender id is parsed as an integer user
                // id and compared with the stored "user_id", so tapping your own avatar does
                // nothing and tapping the peer's opens their home page.
                if (!TextUtils.isEmpty(messageBean.getSender())) {
                    int i = Integer.parseInt(messageBean.getSender());
                    if (i != sp.getInt("user_id", 0)) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ActivityUserHomePage.class);
                        intent.putExtra("user_id", i);
                        startActivity(intent);
                    }
                }

            }

            @Override
            public void onUserIconLongClick(View view, int position, TUIMessageBean messageBean) {

            }

            @Override
            public void onReEditRevokeMessage(View view, int position, TUIMessageBean messageBean) {

            }

            @Override
            public void onRecallClick(View view, int position, TUIMessageBean messageBean) {

            }

        });

        //Set input
        InputView inputView = chatLayout.getInputLayout();

        // Emoji input is always off. Gift and video buttons are switched together by the stored
        // can_send_gf flag: they are enabled only when it equals 1.
        inputView.disableEmojiInput(true);
        int can_send_gf = sp.getInt("can_send_gf", 0);
        if (can_send_gf == 1) {
            inputView.disableGiftInput(false);
            inputView.disableVideoInput(false);
        } else {
            inputView.disableGiftInput(true);
            inputView.disableVideoInput(true);
        }
        // Chat permission and block state come from mChatInfo, not from the profile. The
        // offline-push override of can_chat set during intent parsing takes effect here.
        inputView.setCanChat(mChatInfo.can_chat);
        inputView.setIsBlock(mChatInfo.is_block);
        inputView.setIsBlocked(mChatInfo.is_blocked);
        // File sending and video recording are turned off regardless of any flag.
        inputView.disableSendFileAction(true);
        inputView.disableVideoRecordAction(true);
    }

    /**
     * Fills the header. Without a profile it shows the ChatInfo display name and hides the
     * age/gender badge and verified mark. With a profile, gender codes 1, 2 and 3 choose the male,
     * female or couple badge. Any other code leaves the badge as laid out, with no age set.
     */
    private void setView_top() {
        if (userInfo == null) {
            tv_name.setText(mChatInfo.getChatName());
            layout_age_gender.setVisibility(View.GONE);
            img_verified.setVisibility(View.GONE);
        } else {
            tv_name.setText(userInfo.name);
            if (userInfo.gender == 1) {
                layout_age_gender.setBackgroundResource(R.drawable.bg_profile_gender_male);
                img_gender.setImageResource(R.mipmap.profile_male);
                // Age is derived by MarketUtils.GetUserAgeByCondition from the male birth field
                // for code 1, the female one for code 2, and both for code 3.
                tv_age.setText(String.valueOf(MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_male)));
            } else if (userInfo.gender == 2) {
                layout_age_gender.setBackgroundResource(R.drawable.bg_profile_gender_female);
                img_gender.setImageResource(R.mipmap.profile_female);
                tv_age.setText(String.valueOf(MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_female)));
            } else if (userInfo.gender == 3) {
                layout_age_gender.setBackgroundResource(R.drawable.bg_profile_gender_couple);
                img_gender.setImageResource(R.mipmap.profile_couple);
                // A couple profile shows both ages joined by a slash, for example 31 and 29 become
                // "31/29".
                tv_age.setText(MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_male) + "/" + MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_female));
            }
            if (userInfo.verified == 1) {
                img_verified.setVisibility(View.VISIBLE);
            } else {
                img_verified.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the lucky-match card only when a profile is loaded and both is_show_lucky and is_lucky
     * equal 1, and hides it in every other case. It is called again after like and unlike succeed,
     * so it redraws the whole card from userInfo each time.
     */
    private void setView_lucky() {
        if (userInfo == null) {
            layout_lucky_info.setVisibility(View.GONE);
        } else {
            if (userInfo.is_show_lucky == 1) {
                if (userInfo.is_lucky == 1) {
                    layout_lucky_info.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(userInfo.photo_url)) {
                        // Both avatars use the same rounded transform with radius 4. Loading
                        // through the application context ties the Glide request to the
                        // application rather than to this activity. An empty URL falls back to the
                        // default head image.
                        RequestOptions options = new RequestOptions().transform(new GlideRoundTransform(4));
                        Glide.with(ZalreVoApplication.getGlobalContext()).load(userInfo.photo_url).apply(options).into(img_head_other);
                    } else {
                        img_head_other.setImageResource(R.mipmap.head_default);
                    }
                    // The user's own avatar URL comes from preferences, not from the server reply.
                    String photo_url = sp.getString("photo_url", "");
                    if (!TextUtils.isEmpty(photo_url)) {
                        RequestOptions options = new RequestOptions().transform(new GlideRoundTransform(4));
                        Glide.with(ZalreVoApplication.getGlobalContext()).load(photo_url).apply(options).into(img_head_me);
                    } else {
                        img_head_me.setImageResource(R.mipmap.head_default);
                    }
                    tv_lucky_name.setText(userInfo.name);
                    if (userInfo.gender == 1) {
                        layout_lucky_age_gender.setBackgroundResource(R.drawable.bg_profile_gender_male);
                        img_lucky_gender.setImageResource(R.mipmap.profile_male);
                        tv_lucky_age.setText(String.valueOf(MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_male)));
                    } else if (userInfo.gender == 2) {
                        layout_lucky_age_gender.setBackgroundResource(R.drawable.bg_profile_gender_female);
                        img_lucky_gender.setImageResource(R.mipmap.profile_female);
                        tv_lucky_age.setText(String.valueOf(MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_female)));
                    } else if (userInfo.gender == 3) {
                        layout_lucky_age_gender.setBackgroundResource(R.drawable.bg_profile_gender_couple);
                        img_lucky_gender.setImageResource(R.mipmap.profile_couple);
                        tv_lucky_age.setText(MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_male) + "/" + MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_female));
                    }
                    if (userInfo.verified == 1) {
                        img_lucky_verified.setVisibility(View.VISIBLE);
                    } else {
                        img_lucky_verified.setVisibility(View.GONE);
                    }

                    // Missing country, state or city objects become empty strings before
                    // MarketUtils.GetLocation joins them. The country contributes its iso code,
                    // the others their names.
                    String country = "";
                    if (userInfo.country != null) {
                        country = userInfo.country.iso;
                    }
                    String state = "";
                    if (userInfo.state != null) {
                        state = userInfo.state.name;
                    }
                    String city = "";
                    if (userInfo.city != null) {
                        city = userInfo.city.name;
                    }
                    String location = MarketUtils.GetLocation(country, state, city);
                    tv_lucky_location.setText(location);

                    // The like icon mirrors userInfo.is_like. onClick reads the same field to
                    // choose between liking and unliking.
                    if (userInfo.is_like == 1) {
                        img_lucky_like.setImageResource(R.mipmap.chat_lucky_liked_on);
                    } else {
                        img_lucky_like.setImageResource(R.mipmap.chat_lucky_liked_off);
                    }
                } else {
                    layout_lucky_info.setVisibility(View.GONE);
                }
            } else {
                layout_lucky_info.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Both outcomes run the same four steps in the same order, so the chat still opens when the
     * profile request fails. In that case, and on an empty list, userInfo stays null and the
     * header and card fall back. setView must follow chat() because it styles the layouts that
     * initDefault prepared.
     */
    private void QueryUserListById(String user_id) {
        ApiClient.getApiService().QueryUserListByID(token, user_id).enqueue(new BaseCallback<List<UserInfo>>() {
            @Override
            protected void onSuccess(Call<Result<List<UserInfo>>> call, List<UserInfo> model) {
                if (model != null && model.size() > 0) {
                    userInfo = model.get(0);
                }
                setView_top();
                setView_lucky();
                chat();
                setView();
            }

            @Override
            protected void onFail(Call<Result<List<UserInfo>>> call, Throwable t, Response<Result<List<UserInfo>>> response) {
                setView_top();
                setView_lucky();
                chat();
                setView();
            }
        });
    }

    /**
     * On success the like is recorded only locally, by setting is_like to 1 and redrawing the
     * card, followed by a broadcast with the start_showreviewinapp action. Nothing happens when
     * userInfo is null.
     */
    private void LikeUser(int user_id) {
        ApiClient.getApiService().LikeUser(token, user_id).enqueue(new BaseCallback<DefaultModel>() {
            @Override
            protected void onSuccess(Call<Result<DefaultModel>> call, DefaultModel model) {
                if (userInfo != null) {
                    userInfo.is_like = 1;
                    setView_lucky();
                    Intent intent = new Intent();
                    intent.setAction("com.zalrevo.app.start_showreviewinapp");
                    mContext.sendBroadcast(intent);
                }
            }

            @Override
            protected void onFail(Call<Result<DefaultModel>> call, Throwable t, Response<Result<DefaultModel>> response) {
                // The server error string LIKE_NUM_EXCEEDED is turned into a like_limit broadcast.
                // Any other failure is ignored here, because this override never calls
                // super.onFail.
                if (response != null) {
                    if (response.body().error.equals("LIKE_NUM_EXCEEDED")) {
                        Intent intent = new Intent();
                        intent.setAction("com.zalrevo.app.like_limit");
                        sendBroadcast(intent);
                    }
                }
            }
        });
    }

    /**
     * Mirror of LikeUser: success sets is_like to 0 and redraws. Failures go to the default
     * BaseCallback handling, since onFail is not overridden.
     */
    private void UnLikeUser(int user_id) {
        ApiClient.getApiService().UnLikeUser(token, user_id).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void model) {
                if (userInfo != null) {
                    userInfo.is_like = 0;
                    setView_lucky();
                }
            }
        });
    }

    /**
     * Loads the products of type "image_gift" and copies id, image and coins into GiftInfo objects
     * in server order, for the gift panel of the input bar. A failed request leaves the panel
     * without a list and shows nothing.
     */
    private void QueryGiftInfoList() {
        ApiClient.getApiService().QueryProductInfo(token, "image_gift").enqueue(new BaseCallback<DefaultModel>() {
            @Override
            protected void onSuccess(Call<Result<DefaultModel>> call, DefaultModel model) {
                // The shared loading dialog is stopped on success even though this method never
                // shows it. A dialog opened by another request can therefore be closed when this
                // reply lands.
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                if (model != null) {
                    giftInfoList = model.products;
                    List<GiftInfo> gifts = new ArrayList<>();
                    for (int i = 0; i < giftInfoList.size(); i++) {
                        PayInfo payInfo = giftInfoList.get(i);
                        GiftInfo giftInfo = new GiftInfo();
                        giftInfo.id = payInfo.id;
                        giftInfo.image = payInfo.image;
                        giftInfo.coins = payInfo.coins;
                        gifts.add(giftInfo);
                    }
                    InputView inputView = chatLayout.getInputLayout();
                    inputView.setGiftInfoList(gifts);
                }
            }

            @Override
            protected void onFail(Call<Result<DefaultModel>> call, Throwable t, Response<Result<DefaultModel>> response) {
            }
        });
    }

    /**
     * Sends a gift through the server, then posts it into the chat. The recipient is the profile's
     * user_id when loaded, otherwise the ChatInfo id parsed as an int. On success the coin balance
     * is refreshed by GetUserInfo and a custom gift message is sent. For id 12 and image "g.png"
     * the payload is {"type":"gift","gift_id":"12","gift_image":"g.png"}, with the id written as a
     * string.
     */
    private void SendGift(int id, String image) {
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        int to_id = userInfo != null ? userInfo.user_id : Integer.parseInt(mChatInfo.getId());
        ApiClient.getApiService().SendGiftRequest(token, id, to_id).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void model) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                GetUserInfo();
                if (chatLayout.getInputLayout().getMessageHandler() != null) {
                    try {
                        JSONObject jsonobject = new JSONObject();
                        jsonobject.put("type", "gift");
                        jsonobject.put("gift_id", String.valueOf(id));
                        jsonobject.put("gift_image", image);
                        if (chatLayout.getInputLayout().getMessageHandler() != null) {
                            chatLayout.getInputLayout().getMessageHandler().sendMessage(ChatMessageBuilder.buildGiftMessage(jsonobject.toString().trim()));
                        }

                    } catch (Exception e) {

                    }
                }
            }

            @Override
            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                // Only the NOT_ENOUGH_COINS error gets the purchase dialog, whose positive button
                // opens ActivityPayCoins. Other server errors go to the default handler. With no
                // response at all, nothing is shown.
                if (response != null) {
                    if (response.body().error.equals("NOT_ENOUGH_COINS")) {
                        Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                        builder.setCannel(true);
                        builder.setTitle("Not Enough Coins");
                        builder.setRightTextBold(true);
                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton(getResources().getString(R.string.purchase), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, ActivityPayCoins.class);
                                mContext.startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        super.onFail(call, t, response);
                    }
                }
            }
        });
    }

    /**
     * Reloads the current user after a coin-spending action. It saves the result to preferences,
     * broadcasts refreshuserinfo so other screens update, and refreshes the coin count in the gift
     * panel if that panel exists.
     */
    private void GetUserInfo() {
        ApiClient.getApiService().GetUserInfo(token).enqueue(new BaseCallback<UserInfo>() {
            @Override
            protected void onSuccess(Call<Result<UserInfo>> call, UserInfo model) {
                MarketUtils.SaveUserInfo(sp, model);
                Intent intent = new Intent();
                intent.setAction("com.zalrevo.app.refreshuserinfo");
                sendBroadcast(intent);
                if (chatLayout.getInputLayout().getGiftFragment() != null) {
                    chatLayout.getInputLayout().getGiftFragment().setView_coins();
                }
            }
        });
    }

    /**
     * Reports that this conversation has started and, on success, sets is_chat_before to 1. The
     * set_chat handler checks that flag, so later set_chat broadcasts do not repeat the request.
     * The caller must have checked that userInfo is non-null.
     */
    private void SetUserChat() {
        ApiClient.getApiService().SetUserChatRequest(token, userInfo.user_id).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void model) {
                mChatInfo.is_chat_before = 1;
            }
        });
    }

    private void PackageInit(int to_id, int is_lucky, int is_video) {
        // Calls start only when the application-wide ws_is_connext flag is true. Otherwise a
        // "Connection failed" toast is shown and no request is made.
        if (ZalreVoApplication.getInstance().ws_is_connext) {
            if (dialog_loading != null) {
                dialog_loading.create().show();
            }
            ApiClient.getApiService().PackageInit(token, to_id, is_lucky, is_video).enqueue(new BaseCallback<DefaultModel>() {
                @Override
                protected void onSuccess(Call<Result<DefaultModel>> call, DefaultModel model) {
                    if (dialog_loading != null) {
                        dialog_loading.DialogStop();
                    }
                    if (model != null) {
                        // The server-issued call_id is kept on the application object and the
                        // per-call price under "video_price" in preferences, both before the call
                        // is placed.
                        ZalreVoApplication.getInstance().call_id = model.call_id;
                        int price = model.price;
                        editor = sp.edit();
                        editor.putInt("video_price", price);
                        editor.apply();

                        //start a video or audio call.
                        if (is_video == 0) {
                            String userID[] = new String[]{String.valueOf(to_id)};
                            TUICallingImpl.sharedInstance(mContext).call(userID, TUICalling.Type.AUDIO);
                        } else if (is_video == 1) {
                            String userID[] = new String[]{String.valueOf(to_id)};
                            TUICallingImpl.sharedInstance(mContext).call(userID, TUICalling.Type.VIDEO);
                        }
                    }
                }

                @Override
                protected void onFail(Call<Result<DefaultModel>> call, Throwable t, Response<Result<DefaultModel>> response) {
                    if (dialog_loading != null) {
                        dialog_loading.DialogStop();
                    }
                    if (response != null) {
                        // The insufficient_balance error shows the same cost explanation and
                        // purchase dialog as the message_videochat handler. Other errors fall to
                        // the default handler.
                        if (response.body().error.equals("insufficient_balance")) {
                            Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                            builder.setCannel(true);
                            builder.setTitle("Not Enough Coins");
                            builder.setMessage("It will cost your coins to call this host. Calls under 1 Min will be rounded up to 1 Min.");
                            builder.setRightTextBold(true);
                            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setPositiveButton(getResources().getString(R.string.purchase), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, ActivityPayCoins.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        } else {
                            super.onFail(call, t, response);
                        }
                    }
                }
            });
        } else {
            Toast.makeText(mContext, "Connection failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads a base64 image and then sends a custom picture message pointing at the URL the
     * server returns. Width and height are sent as strings. For a bitmap scaled to 720 by 960 the
     * payload is
     * {"type":"picture","picture_url":url,"picture_width":"720","picture_height":"960"}.
     */
    private void UploadIMPicture(String image, int width, int height) {
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        ApiClient.getApiService().UploadIMPhoto(token, image).enqueue(new BaseCallback<DefaultModel>() {
            @Override
            protected void onSuccess(Call<Result<DefaultModel>> call, DefaultModel model) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                if (model != null) {
                    // The message is sent only if the input bar has a message handler. A JSON or
                    // send failure is caught and discarded, leaving the image uploaded but not
                    // posted.
                    if (chatLayout.getInputLayout().getMessageHandler() != null) {
                        try {
                            JSONObject jsonobject = new JSONObject();
                            jsonobject.put("type", "picture");
                            jsonobject.put("picture_url", model.url);
                            jsonobject.put("picture_width", String.valueOf(width));
                            jsonobject.put("picture_height", String.valueOf(height));
                            if (chatLayout.getInputLayout().getMessageHandler() != null) {
                                chatLayout.getInputLayout().getMessageHandler().sendMessage(ChatMessageBuilder.buildPictureMessage(jsonobject.toString().trim()));
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                }
            }

            @Override
            protected void onFail(Call<Result<DefaultModel>> call, Throwable t, Response<Result<DefaultModel>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }

    /**
     * The back key is consumed and the activity finishes directly, so the back event is not passed
     * on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The like button toggles on userInfo.is_like and does nothing before the profile has
        // loaded.
        if (v == img_lucky_like) {
            if (userInfo != null) {
                if (userInfo.is_like == 0) {
                    LikeUser(userInfo.user_id);
                } else {
                    UnLikeUser(userInfo.user_id);
                }
            }
        } else if (v == img_more) {
            // The report dialog needs a numeric user id. The profile id is preferred, otherwise
            // the ChatInfo id is parsed, and a result of 0 shows no dialog.
            int user_id = 0;
            if (userInfo != null) {
                user_id = userInfo.user_id;
            } else {
                user_id = Integer.parseInt(mChatInfo.getId());
            }
            if (user_id != 0) {
                Dialog_ReportUser.Builder builder = new Dialog_ReportUser.Builder(mContext, user_id);
                builder.setCannel(true);
                builder.create().show();
            }
        } else if (v == img_vip) {
            Intent intent = new Intent();
            intent.setClass(mContext, ActivityPayVIP.class);
            // ActivityPayVIP is opened with topindex 7 here. The can-chat tip dialog in the
            // receiver opens the same screen with topindex 1.
            intent.putExtra("topindex", 7);
            startActivity(intent);
        }
    }

    /**
     * permission
     */
    private void checkAndRequestPermission_capture() {
        // Runtime permission checks exist only from API 23. Opening the camera needs both CAMERA
        // and RECORD_AUDIO. If both are already granted the camera opens at once; otherwise only
        // the missing ones are requested, and the camera opens from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (permissions.size() == 0) {
                choisePicture2();
            } else {
                String[] requestPermission = new String[permissions.size()];
                permissions.toArray(requestPermission);
                requestPermissions(requestPermission, REQUEST_CODE_ASK_PERMISSIONS_CAMERA);//request permission
            }
        }
    }

    private void checkAndRequestPermission_record_audio() {
        // Only requests the microphone when it is missing. When it is already granted nothing else
        // happens, and a later grant also triggers no action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (permissions.size() != 0) {
                String[] requestPermission = new String[permissions.size()];
                permissions.toArray(requestPermission);
                requestPermissions(requestPermission, REQUEST_CODE_ASK_PERMISSIONS_RECORD_AUDIO);
            }
        }
    }

    private void checkAndRequestPermission_photo() {
        // The gallery needs both external-storage permissions. The picker opens directly when both
        // are held, or after they are granted in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissions.size() == 0) {
                choisePicture1();
            } else {
                String[] requestPermission = new String[permissions.size()];
                permissions.toArray(requestPermission);
                requestPermissions(requestPermission, REQUEST_CODE_ASK_PERMISSIONS_PHOTO);
            }
        }
    }

    private void choisePicture1() {
        // Gallery picker limited to one image, shown in a four-column grid with a camera tile. Its
        // result arrives in onActivityResult under REQUEST_LIST_CODE.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .imageSpanCount(4)
                .isCamera(true)
                .forResult(REQUEST_LIST_CODE);
    }

    private void choisePicture2() {
        // Opens the camera directly for one photo. Its result returns under REQUEST_CAMERA_CODE.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(REQUEST_CAMERA_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The float-window codes only re-run a permission check: the first code checks audio, the
        // second checks camera and audio.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_FLOAT_WINDOW_1) {
            checkAndRequestPermission_record_audio();
        } else if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_FLOAT_WINDOW_2) {
            checkAndRequestPermission_capture();
        } else if (requestCode == REQUEST_LIST_CODE && resultCode == RESULT_OK && data != null) {
            // A result counts only with RESULT_OK and non-null data, and only the first selected
            // item is used. The bitmap is rotated by the EXIF degree read from the file, then
            // passed through PictureCompressUtil.ratio with 720 by 960. Its resulting size becomes
            // the width and height sent with the message, while the base64 upload is built from
            // the file at the original path.
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null) {
                if (selectList.size() > 0) {
                    String path = selectList.get(0).getRealPath();
                    int degree = MarketUtils.readPictureDegree(path);
                    Bitmap bm = MarketUtils.openImage(path);
                    bm = MarketUtils.rotateToDegrees(bm, degree);
                    PictureCompressUtil pictureCompressUtil = new PictureCompressUtil();
                    bm = pictureCompressUtil.ratio(bm, 720f, 960f);
                    int outWidth = bm.getWidth();
                    int outHeight = bm.getHeight();
                    path = MarketUtils.imageToBase64(path);
                    UploadIMPicture(path, outWidth, outHeight);
                }
            }
        } else if (requestCode == REQUEST_CAMERA_CODE && resultCode == RESULT_OK && data != null) {
            // Same processing as the gallery branch, applied to the photo the camera just took.
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null) {
                if (selectList.size() > 0) {
                    String path = selectList.get(0).getRealPath();
                    int degree = MarketUtils.readPictureDegree(path);
                    Bitmap bm = MarketUtils.openImage(path);
                    bm = MarketUtils.rotateToDegrees(bm, degree);
                    PictureCompressUtil pictureCompressUtil = new PictureCompressUtil();
                    bm = pictureCompressUtil.ratio(bm, 720f, 960f);
                    int outWidth = bm.getWidth();
                    int outHeight = bm.getHeight();
                    path = MarketUtils.imageToBase64(path);
                    UploadIMPicture(path, outWidth, outHeight);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result in grantResults must be PERMISSION_GRANTED to count as granted. An empty
        // array, as when the request is interrupted, skips this code entirely.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_RECORD_AUDIO) {
            if (grantResults != null && grantResults.length > 0) {
                boolean isHasPermission = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isHasPermission = false;
                        break;
                    }
                }
                if (isHasPermission) {

                } else {
                    // The first microphone denial is only remembered, by setting
                    // permission_reject_microphone to 1. Every later denial shows a dialog whose
                    // Setting button opens this app's system settings page.
                    int permission_reject_microphone = sp.getInt("permission_reject_microphone", 0);
                    if (permission_reject_microphone == 0) {
                        editor = sp.edit();
                        editor.putInt("permission_reject_microphone", 1);
                        editor.apply();
                    } else {
                        Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                        builder.setCannel(true);
                        builder.setTitle("Allow \"ZalreVo\" to access microphone on your device?");
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_CAMERA) {
            if (grantResults != null && grantResults.length > 0) {
                boolean isHasPermission = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isHasPermission = false;
                        break;
                    }
                }
                // A full grant opens the camera right away, completing the request made by
                // checkAndRequestPermission_capture.
                if (isHasPermission) {
                    choisePicture2();
                } else {
                    // Same two-step rule for the camera: the first denial sets
                    // permission_reject_camera to 1 silently, and from the second denial on the
                    // settings dialog appears.
                    int permission_reject_camera = sp.getInt("permission_reject_camera", 0);
                    if (permission_reject_camera == 0) {
                        editor = sp.edit();
                        editor.putInt("permission_reject_camera", 1);
                        editor.apply();
                    } else {
                        Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                        builder.setCannel(true);
                        builder.setTitle("Allow \"ZalreVo\" to access camera and microphone on your device?");
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_PHOTO) {
            if (grantResults != null && grantResults.length > 0) {
                boolean isHasPermission = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isHasPermission = false;
                        break;
                    }
                }
                // A full grant opens the gallery picker. Denials follow the same first-silent,
                // then-dialog rule under permission_reject_photo.
                if (isHasPermission) {
                    choisePicture1();
                } else {
                    int permission_reject_photo = sp.getInt("permission_reject_photo", 0);
                    if (permission_reject_photo == 0) {
                        editor = sp.edit();
                        editor.putInt("permission_reject_photo", 1);
                        editor.apply();
                    } else {
                        Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                        builder.setCannel(true);
                        builder.setTitle("Allow \"ZalreVo\" to access photos on your device?");
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        }
    }

    /**
     * Receives the in-app actions registered in onCreate and turns them into dialogs, permission
     * checks, screen launches or server requests. It runs on the main thread and reads the
     * activity's fields directly.
     */
    public class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.zalrevo.app.user_can_chat_tip")) {
                // A missing "type" extra defaults to 1. Types 1 and 2 are block notices that need
                // a loaded profile for the name. Type 3 explains chat access and leads to the VIP
                // screen. Type 4 offers the chat package, bought through ActivityExchangeByCoins
                // with type 1. Other values are ignored.
                int type = intent.getIntExtra("type", 1);
                if (type == 1) {
                    if (userInfo != null) {
                        String name = userInfo.name;
                        Toast.makeText(mContext, "You have blocked " + name + ".", Toast.LENGTH_SHORT).show();
                    }
                } else if (type == 2) {
                    if (userInfo != null) {
                        String name = userInfo.name;
                        Toast.makeText(mContext, "You have been blocked by " + name + ".", Toast.LENGTH_SHORT).show();
                    }
                } else if (type == 3) {
                    Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                    builder.setCannel(true);
                    builder.setTitle(mContext.getString(R.string.can_chat_tip_title));
                    builder.setMessage(mContext.getString(R.string.can_chat_tip_content));
                    builder.setPositiveButton("OK, Got It", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, ActivityPayVIP.class);
                            intent.putExtra("topindex", 1);
                            mContext.startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else if (type == 4) {
                    Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                    builder.setCannel(true);
                    builder.setTitle("Purchase Chat Package");
                    builder.setMessage("Purchase chat package using Coins now?");
                    builder.setRightTextBold(true);
                    builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(mContext.getString(R.string.purchase), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, ActivityExchangeByCoins.class);
                            intent.putExtra("type", 1);
                            mContext.startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            } else if (action.equals("com.zalrevo.app.chat_check_permission")) {
                // Widget-side names map onto three checks: "capture" and "video" go to camera plus
                // microphone, "record_audio" and "voice" go to microphone only, and "photo" goes
                // to storage.
                String type = intent.getStringExtra("type");
                if (type.equals("capture")) {
                    checkAndRequestPermission_capture();
                } else if (type.equals("record_audio")) {
                    checkAndRequestPermission_record_audio();
                } else if (type.equals("photo")) {
                    checkAndRequestPermission_photo();
                } else if (type.equals("voice")) {
                    checkAndRequestPermission_record_audio();
                } else if (type.equals("video")) {
                    checkAndRequestPermission_capture();
                }
            } else if (action.equals("com.zalrevo.app.insufficient_balance")) {
                // insufficient_balance and goto_buycoins both open ActivityPayCoins directly, with
                // no dialog first.
                Intent intent2 = new Intent();
                intent2.setClass(mContext, ActivityPayCoins.class);
                mContext.startActivity(intent2);
            } else if (action.equals("com.zalrevo.app.goto_buycoins")) {
                Intent intent2 = new Intent();
                intent2.setClass(mContext, ActivityPayCoins.class);
                mContext.startActivity(intent2);
            } else if (action.equals("com.zalrevo.app.refresh_chat_gift")) {
                if (chatLayout.getInputLayout().getGiftFragment() != null) {
                    chatLayout.getInputLayout().getGiftFragment().setView_coins();
                }
            } else if (action.equals("com.zalrevo.app.send_gift")) {
                // The gift id defaults to 0 when the extra is missing, and the image string is
                // passed through unchecked to SendGift.
                int id = intent.getIntExtra("id", 0);
                String image = intent.getStringExtra("image");
                SendGift(id, image);
            } else if (action.equals("com.zalrevo.app.set_chat")) {
                // SetUserChat runs only when both the profile and ChatInfo exist and the chat has
                // not been marked as started, so it fires at most until its first success.
                if (userInfo != null) {
                    if (mChatInfo != null) {
                        if (mChatInfo.is_chat_before == 0) {
                            SetUserChat();
                        }
                    }
                }
            } else if (action.equals("com.zalrevo.app.package_init")) {
                // When the isInMain preference is true the broadcast is ignored here. Otherwise
                // the lucky flag is read from a separate preference for voice (is_video 0) or
                // video (is_video 1), and stays 0 for any other value.
                boolean isInMain = sp.getBoolean("isInMain", false);
                if (!isInMain) {
                    int to_id = intent.getIntExtra("to_id", 0);
                    int is_lucky = 0;
                    int is_video = intent.getIntExtra("is_video", 0);
                    if (is_video == 0) {
                        is_lucky = sp.getInt("is_lucky_voice", 0);
                    } else if (is_video == 1) {
                        is_lucky = sp.getInt("is_lucky_video", 0);
                    }
                    PackageInit(to_id, is_lucky, is_video);
                }
            } else if (action.equals("com.zalrevo.app.message_videochat")) {
                if (userInfo != null) {
                    // A stored coin balance of exactly 0 shows the purchase dialog and places no
                    // call. Any other value starts a video call to the profile's user with the
                    // lucky flag 0, and the server then decides whether the balance is enough.
                    int coins = sp.getInt("coins", 0);
                    if (coins == 0) {
                        Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                        builder.setCannel(true);
                        builder.setTitle("Not Enough Coins");
                        builder.setMessage("It will cost your coins to call this host. Calls under 1 Min will be rounded up to 1 Min.");
                        builder.setRightTextBold(true);
                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton(getResources().getString(R.string.purchase), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, ActivityPayCoins.class);
                                mContext.startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        PackageInit(userInfo.user_id, 0, 1);
                    }
                }
            }
        }
    }

    private void startAVCall(OfflineMessageBean messageBean) {
    }


}
