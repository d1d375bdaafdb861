/*
 * Keeps one app-wide WebSocket connection. init builds a client for the configured URL and sends a
 * login with the stored token as soon as the socket opens. A periodic ping starts only after the
 * server answers "connected". Incoming text frames are parsed as JSON, and their "t" field picks a
 * handler: most handlers copy fields into an in-package broadcast, some also store counts or coin
 * balances in the "setting" preferences, and the types listed in EVENTS are parsed with Gson on
 * the main thread and then posted on EventBus or used to open a call screen. Outgoing requests go
 * through sendReq (a callback map with resends on a scheduled timeout), sendWsChatMessage (a
 * main-thread retry timer cleared by the server's acknowledgement) or sendReq2 (optional loading
 * dialog), and reconnect spaces out further init calls with a growing delay.
 */
package com.zalrevo.app.websocket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zalrevo.app.ZalreVoApplication;
import com.google.gson.Gson;
import com.zalrevo.app.R;
import com.zalrevo.app.common.Dialog_Loading;
import com.zalrevo.app.dbutils.DbMessage;
import com.zalrevo.app.kt.activity.VideoChatActivity;
import com.zalrevo.app.kt.activity.VoiceCallActivity;
import com.zalrevo.app.kt.model.ChatMessageStateModifyData;
import com.zalrevo.app.kt.model.CoinLeft;
import com.zalrevo.app.kt.model.EventBusMessage;
import com.zalrevo.app.kt.model.IviMessageReq;
import com.zalrevo.app.kt.model.LiveVideoData;
import com.zalrevo.app.kt.model.StudioGift;
import com.zalrevo.app.kt.model.StudioTxt;
import com.zalrevo.app.kt.model.StudioUserInfo;
import com.zalrevo.app.kt.model.VideoGift;
import com.zalrevo.app.kt.model.VideoTxt;
import com.zalrevo.app.model.MessageInfoSub;
import com.zalrevo.app.model.VideoChatInfo;
import com.zalrevo.app.model.CityInfo;
import com.zalrevo.app.model.CountryInfo;
import com.zalrevo.app.model.StateInfo;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.utils.AndroidUtils;
import com.zalrevo.app.utils.MarketUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public class WsManagerNew {
    /**
     * Replaced on every init call, which closes the previous client first. The send helpers use
     * whichever client is current, so they throw, and the exception is swallowed, until init has
     * run once.
     */
    public WebSocketClient mSocketClient;

    private Context mContext;
    /**
     * Milliseconds between pings. This is also the delay before the first ping after "connected"
     * arrives.
     */
    private static final long HEARTBEAT_INTERVAL = 30000;
    private static final int REQUEST_TIMEOUT = 10000;
    /**
     * Created lazily by getInstance and then shared by every caller for the life of the process.
     */
    private static WsManagerNew mInstance;

    /**
     * Read only by reconnect, to keep a second attempt from being scheduled while one is pending.
     */
    private WsStatus mStatus;
    /**
     * Replaced in the constructor by the websocket_url string resource.
     */
    private String url = "";
    /**
     * Message codes for mSendHandler: SUCCESS_HANDLE delivers a response, ERROR_HANDLE delivers
     * the failed request.
     */
    private final int SUCCESS_HANDLE = 1;
    private final int ERROR_HANDLE = 2;

    /**
     * Built without an explicit Looper, so it binds to the looper of whichever thread first calls
     * getInstance, and that thread must have one. The heartbeat and reconnect tasks run on it.
     */
    private Handler mHandler = new Handler();
    /**
     * Attempts scheduled since the last successful open. It drives the back-off in reconnect and
     * is reset by cancelReconnect and when the network is down.
     */
    private int reconnectCount = 0;
    /**
     * Both bounds are in milliseconds: the delay for the first three attempts, and the cap for
     * later ones.
     */
    private long minInterval = 3000;
    private long maxInterval = 60000;
    private int heartbeatFailCount = 0;

    /**
     * Sends one ping and schedules itself again, so a single post keeps pinging every 30 s until
     * cancelHeartbeat removes it.
     */
    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            try {
                // 发送心跳消息
                WsSendInfo mSendInfo = new WsSendInfo();
                // The same WsSendInfo builder as requests, with only the type set to "ping".
                mSendInfo.type = "ping";
                mSocketClient.send(mSendInfo.createSendInfo());
                // 延迟发送下一次的心跳
                mHandler.postDelayed(this, HEARTBEAT_INTERVAL);
            } catch (Exception e) {
                // If send throws, the postDelayed above was skipped. Cancelling and restarting
                // then puts exactly one new run 30 s out, so pinging continues rather than
                // stopping.
                cancelHeartbeat();
                startHeartbeat();
            }
        }
    };

    /**
     * Posted by reconnect after its back-off delay. Running init closes the old client and opens a
     * fresh one.
     */
    private Runnable mReconnectTask = new Runnable() {
        @Override
        public void run() {
            init();
        }
    };

    /**
     * Reloaded at the start of init. Every handler below reads and writes counts and the user's
     * own filters through it.
     */
    private SharedPreferences sp;
    /**
     * Read in the constructor and refreshed only in reconnect. onOpen logs in with whatever value
     * this field holds at that moment.
     */
    private String token;
    /**
     * Shared between handlers and reassigned before each write. apply() stores the value
     * asynchronously.
     */
    private SharedPreferences.Editor editor;

    /**
     * Bound to the main looper. Request callbacks, onEvent, the chat timeouts and the
     * loading-dialog timeouts therefore run on the UI thread, not on the socket's reader thread.
     */
    private Handler mSendHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS_HANDLE:
                    // For a success, the wrapper carries the response object from
                    // IWsCallback.onSuccess.
                    CallbackDataWrapper wrapper = (CallbackDataWrapper) msg.obj;
                    wrapper.getCallback().onSuccess(wrapper.getData());
                    break;
                case ERROR_HANDLE:
                    CallbackDataWrapper dataWrapper = (CallbackDataWrapper) msg.obj;
                    // onError wraps the request itself, so the data is cast back to WsSendInfo and
                    // passed to onFail with a fixed "error" text.
                    dataWrapper.getCallback().onFail((WsSendInfo) dataWrapper.getData(), "error");
                    break;
            }
        }
    };

    /**
     * Runs once, inside getInstance. It fixes the application context used for broadcasts,
     * database calls and activity starts, and takes the URL from resources.
     */
    private WsManagerNew() {
        sp = ZalreVoApplication.getGlobalContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        token = sp.getString("token", "");
        mContext = ZalreVoApplication.getGlobalContext();
        url = mContext.getString(R.string.websocket_url);

    }

    /**
     * Double-checked creation. The synchronized block keeps two racing first callers from each
     * building an instance.
     */
    public static WsManagerNew getInstance() {
        if (mInstance == null) {
            synchronized (WsManagerNew.class) {
                if (mInstance == null) {
                    mInstance = new WsManagerNew();
                }
            }
        }
        return mInstance;
    }

    // 初始化websocket
    public void init() {
        // The preferences of the Application running now (a host such as Robolectric makes one per test).
        sp = ZalreVoApplication.getGlobalContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Any exception from URI parsing or client setup is swallowed. If the URI fails to parse,
        // the old client has not yet been closed and the status is left as it was.
        try {
            URI uri = new URI(url);
            // Closing the old client keeps two sockets from receiving the same pushes. The old
            // client's onClose still runs and clears the app-wide connected flag.
            if (mSocketClient != null) {
                mSocketClient.close();
            }
            // The callbacks below run on the library's own connection thread. Anything that
            // touches UI is handed to mSendHandler or sent as a broadcast.
            mSocketClient = new WebSocketClient(uri) {

                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Log.d("websocket", "打开通道" + handshakedata.getHttpStatus());
                    // The order matters: mark the connection successful, clear the back-off count
                    // and any pending reconnect, then log in. The heartbeat waits for the server's
                    // "connected" reply rather than starting here.
                    setStatus(WsStatus.CONNECT_SUCCESS);
                    cancelReconnect();
                    doAuth(token);
                }

                @Override
                public void onMessage(String message) {
                    Log.d("websocket", "接收消息" + message);
                    try {
                        // Any parse or handler exception in the branches below is caught and
                        // dropped. A malformed frame is simply ignored.
                        JSONObject obj = new JSONObject(message);
                        String t = AndroidUtils.getJsonString(obj, "t", "");
                        // A frame with no "t" field, or an empty one, is ignored.
                        if (!t.equals("")) {
                            if (t.equals("error")) {
                                // A server "error" message is the only path inside this class that
                                // starts a reconnect. onClose only clears the connected flag, and
                                // onError also marks the status as failed.
                                reconnect();
                            } else if (t.equals("connected")) {
                                // This app-wide flag makes reconnect return at once while it is
                                // set.
                                ZalreVoApplication.getInstance().ws_is_connext = true;
                                // Cancelling before starting means a repeated "connected" message
                                // never leaves two heartbeat tasks running.
                                cancelHeartbeat();
                                startHeartbeat();

                                Intent dataIntent = new Intent();
                                dataIntent.setAction("com.zalrevo.app.websocket_connected");
                                // setPackage limits delivery to receivers inside this app.
                                dataIntent.setPackage(mContext.getPackageName());
                                mContext.sendBroadcast(dataIntent);
                            } else if (t.equals("lucky_add")) {
                                // lucky_add: reads data.user with its nested country, state and
                                // city objects into a UserInfo that travels as an Intent extra.
                                JSONObject dataObj = AndroidUtils.getJsonObject(obj, "data");
                                JSONObject userObj = AndroidUtils.getJsonObject(dataObj, "user");


                                UserInfo user = new UserInfo();
                                user.user_id = AndroidUtils.getJsonInt(userObj, "user_id", 0);
                                user.name = AndroidUtils.getJsonString(userObj, "name", "");
                                user.gender = AndroidUtils.getJsonInt(userObj, "gender", 0);
                                user.photo_url = AndroidUtils.getJsonString(userObj, "photo_url", "");
                                user.look_for = AndroidUtils.getJsonInt(userObj, "look_for", 0);

                                JSONObject countryObj = AndroidUtils.getJsonObject(userObj, "country");
                                CountryInfo countryInfo = new CountryInfo();
                                countryInfo.id = AndroidUtils.getJsonString(countryObj, "id", "");
                                countryInfo.name = AndroidUtils.getJsonString(countryObj, "name", "");
                                countryInfo.iso = AndroidUtils.getJsonString(countryObj, "iso", "");
                                user.country = countryInfo;

                                JSONObject stateObj = AndroidUtils.getJsonObject(userObj, "state");
                                StateInfo stateInfo = new StateInfo();
                                stateInfo.id = AndroidUtils.getJsonString(stateObj, "id", "");
                                stateInfo.name = AndroidUtils.getJsonString(stateObj, "name", "");
                                user.state = stateInfo;

                                JSONObject cityObj = AndroidUtils.getJsonObject(userObj, "city");
                                CityInfo cityInfo = new CityInfo();
                                cityInfo.id = AndroidUtils.getJsonString(cityObj, "id", "");
                                cityInfo.name = AndroidUtils.getJsonString(cityObj, "name", "");
                                user.city = cityInfo;

                                user.birth_male = AndroidUtils.getJsonString(userObj, "birth_male", "");
                                user.birth_female = AndroidUtils.getJsonString(userObj, "birth_female", "");
                                user.verified = AndroidUtils.getJsonInt(userObj, "verified", 0);
                                user.type = AndroidUtils.getJsonString(userObj, "type", "");
                                user.is_boost = AndroidUtils.getJsonInt(userObj, "is_boost", 0);
                                user.is_online = AndroidUtils.getJsonInt(userObj, "is_online", 0);

                                // The user is broadcast only if CheckUser matches them to the
                                // stored filters and the user_id is not the logged-in user's own
                                // id.
                                if (CheckUser(user)) {
                                    if (user.user_id != sp.getInt("user_id", 0)) {
                                        Intent dataIntent = new Intent();
                                        dataIntent.setAction("com.zalrevo.app.lucky_add");
                                        dataIntent.setPackage(mContext.getPackageName());
                                        dataIntent.putExtra("user", user);
                                        mContext.sendBroadcast(dataIntent);
                                    }
                                }
                            } else if (t.equals("lucky_suggestion")) {
                                // The count lives in the Application and grows only when a
                                // suggestion is shown. Example: with lucky_max_show_count 3,
                                // suggestions are broadcast at counts 0, 1 and 2, and all later
                                // ones are dropped. With the default 0, none are shown.
                                int lucky_show_count = ZalreVoApplication.getInstance().getLucky_show_count();
                                if (lucky_show_count < sp.getInt("lucky_max_show_count", 0)) {
                                    ZalreVoApplication.getInstance().setLucky_show_count(lucky_show_count + 1);
                                    JSONObject dataObj = AndroidUtils.getJsonObject(obj, "data");
                                    JSONObject userObj = AndroidUtils.getJsonObject(dataObj, "user");

                                    UserInfo user = new UserInfo();
                                    user.user_id = AndroidUtils.getJsonInt(userObj, "user_id", 0);
                                    user.name = AndroidUtils.getJsonString(userObj, "name", "");
                                    user.gender = AndroidUtils.getJsonInt(userObj, "gender", 0);
                                    user.photo_url = AndroidUtils.getJsonString(userObj, "photo_url", "");
                                    user.look_for = AndroidUtils.getJsonInt(userObj, "look_for", 0);

                                    JSONObject countryObj = AndroidUtils.getJsonObject(userObj, "country");
                                    CountryInfo countryInfo = new CountryInfo();
                                    countryInfo.id = AndroidUtils.getJsonString(countryObj, "id", "");
                                    countryInfo.name = AndroidUtils.getJsonString(countryObj, "name", "");
                                    countryInfo.iso = AndroidUtils.getJsonString(countryObj, "iso", "");
                                    user.country = countryInfo;

                                    JSONObject stateObj = AndroidUtils.getJsonObject(userObj, "state");
                                    StateInfo stateInfo = new StateInfo();
                                    stateInfo.id = AndroidUtils.getJsonString(stateObj, "id", "");
                                    stateInfo.name = AndroidUtils.getJsonString(stateObj, "name", "");
                                    user.state = stateInfo;

                                    JSONObject cityObj = AndroidUtils.getJsonObject(userObj, "city");
                                    CityInfo cityInfo = new CityInfo();
                                    cityInfo.id = AndroidUtils.getJsonString(cityObj, "id", "");
                                    cityInfo.name = AndroidUtils.getJsonString(cityObj, "name", "");
                                    user.city = cityInfo;

                                    user.birth_male = AndroidUtils.getJsonString(userObj, "birth_male", "");
                                    user.birth_female = AndroidUtils.getJsonString(userObj, "birth_female", "");
                                    user.verified = AndroidUtils.getJsonInt(userObj, "verified", 0);
                                    user.type = AndroidUtils.getJsonString(userObj, "type", "");
                                    user.is_boost = AndroidUtils.getJsonInt(userObj, "is_boost", 0);
                                    // Unlike lucky_add, this branch fills is_vip instead of
                                    // is_online and applies neither CheckUser nor the own-id
                                    // check.
                                    user.is_vip = AndroidUtils.getJsonInt(userObj, "is_vip", 0);

                                    Intent dataIntent = new Intent();
                                    dataIntent.setAction("com.zalrevo.app.lucky_suggestion");
                                    dataIntent.setPackage(mContext.getPackageName());
                                    dataIntent.putExtra("user", user);
                                    mContext.sendBroadcast(dataIntent);
                                }
                            } else if (t.equals("lucky_del")) {
                                JSONObject dataObj = AndroidUtils.getJsonObject(obj, "data");

                                // Only the id is sent. A missing id is broadcast as 0.
                                int user_id = AndroidUtils.getJsonInt(dataObj, "user_id", 0);

                                Intent dataIntent = new Intent();
                                dataIntent.setAction("com.zalrevo.app.lucky_del");
                                dataIntent.setPackage(mContext.getPackageName());
                                dataIntent.putExtra("user_id", user_id);
                                mContext.sendBroadcast(dataIntent);
                            } else if (t.equals("lucky_match")) {
                                JSONObject dataObj = AndroidUtils.getJsonObject(obj, "data");
                                // The other user sits under data.by_user here, not data.user, and
                                // data.type travels as a separate extra.
                                String type = AndroidUtils.getJsonString(dataObj, "type", "");
                                JSONObject userObj = AndroidUtils.getJsonObject(dataObj, "by_user");

                                UserInfo user = new UserInfo();
                                user.user_id = AndroidUtils.getJsonInt(userObj, "user_id", 0);
                                user.name = AndroidUtils.getJsonString(userObj, "name", "");
                                user.gender = AndroidUtils.getJsonInt(userObj, "gender", 0);
                                user.photo_url = AndroidUtils.getJsonString(userObj, "photo_url", "");

                                JSONObject countryObj = AndroidUtils.getJsonObject(userObj, "country");
                                CountryInfo countryInfo = new CountryInfo();
                                countryInfo.id = AndroidUtils.getJsonString(countryObj, "id", "");
                                countryInfo.name = AndroidUtils.getJsonString(countryObj, "name", "");
                                countryInfo.iso = AndroidUtils.getJsonString(countryObj, "iso", "");
                                user.country = countryInfo;

                                JSONObject stateObj = AndroidUtils.getJsonObject(userObj, "state");
                                StateInfo stateInfo = new StateInfo();
                                stateInfo.id = AndroidUtils.getJsonString(stateObj, "id", "");
                                stateInfo.name = AndroidUtils.getJsonString(stateObj, "name", "");
                                user.state = stateInfo;

                                JSONObject cityObj = AndroidUtils.getJsonObject(userObj, "city");
                                CityInfo cityInfo = new CityInfo();
                                cityInfo.id = AndroidUtils.getJsonString(cityObj, "id", "");
                                cityInfo.name = AndroidUtils.getJsonString(cityObj, "name", "");
                                user.city = cityInfo;

                                user.birth_male = AndroidUtils.getJsonString(userObj, "birth_male", "");
                                user.birth_female = AndroidUtils.getJsonString(userObj, "birth_female", "");
                                user.verified = AndroidUtils.getJsonInt(userObj, "verified", 0);

                                Intent dataIntent = new Intent();
                                dataIntent.setAction("com.zalrevo.app.lucky_match");
                                dataIntent.setPackage(mContext.getPackageName());
                                dataIntent.putExtra("user", user);
                                dataIntent.putExtra("type", type);
                                mContext.sendBroadcast(dataIntent);
                            } else if (t.equals("insufficient_balance")) {
                                Intent dataIntent = new Intent();
                                dataIntent.setAction("com.zalrevo.app.insufficient_balance");
                                dataIntent.setPackage(mContext.getPackageName());
                                mContext.sendBroadcast(dataIntent);
                            } else if (t.equals("package_left")) {
                                // The balance comes from the top level of the frame, not from
                                // "data". It overwrites the stored "coins" value before the
                                // broadcast, which also carries show=1.
                                int coins_left = AndroidUtils.getJsonInt(obj, "coins_left", 0);

                                editor = sp.edit();
                                editor.putInt("coins", coins_left);
                                editor.apply();

                                Intent dataIntent = new Intent();
                                dataIntent.setAction("com.zalrevo.app.package_left_time");
                                dataIntent.setPackage(mContext.getPackageName());
                                dataIntent.putExtra("show", 1);
                                dataIntent.putExtra("coins_left", coins_left);
                                mContext.sendBroadcast(dataIntent);
                            } else if (t.equals("like_me_cnt")) {
                                // The count is stored first, so a screen opened later can read it
                                // from preferences without waiting for the next push.
                                int cnt = AndroidUtils.getJsonInt(obj, "cnt", 0);

                                editor = sp.edit();
                                editor.putInt("like_me_cnt", cnt);
                                editor.apply();

                                Intent dataIntent = new Intent();
                                dataIntent.setAction("com.zalrevo.app.like_me_cnt");
                                dataIntent.setPackage(mContext.getPackageName());
                                dataIntent.putExtra("cnt", cnt);
                                mContext.sendBroadcast(dataIntent);
                            } else if (t.equals("unread_notification")) {
                                // Same pattern as like_me_cnt: store the count, then broadcast it.
                                int cnt = AndroidUtils.getJsonInt(obj, "cnt", 0);

                                editor = sp.edit();
                                editor.putInt("unread_notification", cnt);
                                editor.apply();

                                Intent dataIntent = new Intent();
                                dataIntent.setAction("com.zalrevo.app.unread_notification");
                                dataIntent.setPackage(mContext.getPackageName());
                                dataIntent.putExtra("cnt", cnt);
                                mContext.sendBroadcast(dataIntent);
                            } else if (t.equals("package_begin_success")) {
                                // The call id is forwarded as is. A missing value arrives as 0.
                                int call_id = AndroidUtils.getJsonInt(obj, "call_id", 0);

                                Intent dataIntent = new Intent();
                                dataIntent.setAction("com.zalrevo.app.package_begin_success");
                                dataIntent.setPackage(mContext.getPackageName());
                                dataIntent.putExtra("call_id", call_id);
                                mContext.sendBroadcast(dataIntent);
                            } else if (t.equals("package_room_id_success")) {
                                int call_id = AndroidUtils.getJsonInt(obj, "call_id", 0);

                                Intent dataIntent = new Intent();
                                dataIntent.setAction("com.zalrevo.app.package_room_id_success");
                                dataIntent.setPackage(mContext.getPackageName());
                                dataIntent.putExtra("call_id", call_id);
                                mContext.sendBroadcast(dataIntent);
                            } else if (t.equals("pacakge_end_success")) {
                                int coins = AndroidUtils.getJsonInt(obj, "coins", 0);

                                editor = sp.edit();
                                editor.putInt("coins", coins);
                                editor.apply();
                            } else if (t.equals("chat")) {
                                // A "chat" frame becomes the video_chat action carrying only the
                                // text.
                                String text = AndroidUtils.getJsonString(obj, "text", "");

                                Intent dataIntent = new Intent();
                                dataIntent.setAction("com.zalrevo.app.video_chat");
                                dataIntent.setPackage(mContext.getPackageName());
                                dataIntent.putExtra("text", text);
                                mContext.sendBroadcast(dataIntent);
                            } else if (t.equals("chat_gift")) {
                                // A received gift is rebroadcast as video_gift with its image id
                                // and image string.
                                int image_id = AndroidUtils.getJsonInt(obj, "image_id", 0);
                                String image = AndroidUtils.getJsonString(obj, "image", "");

                                Intent dataIntent = new Intent();
                                dataIntent.setAction("com.zalrevo.app.video_gift");
                                dataIntent.setPackage(mContext.getPackageName());
                                dataIntent.putExtra("image_id", image_id);
                                dataIntent.putExtra("image", image);
                                mContext.sendBroadcast(dataIntent);
                            } else if (t.equals("chat_gift_success")) {
                                // The sender's confirmation also carries the new balance. That
                                // balance is broadcast but not written to preferences, unlike
                                // package_left.
                                int coins_left = AndroidUtils.getJsonInt(obj, "coins_left", 0);
                                int image_id = AndroidUtils.getJsonInt(obj, "image_id", 0);
                                String image = AndroidUtils.getJsonString(obj, "image", "");

                                Intent dataIntent = new Intent();
                                dataIntent.setAction("com.zalrevo.app.chat_gift_success");
                                dataIntent.setPackage(mContext.getPackageName());
                                dataIntent.putExtra("coins_left", coins_left);
                                dataIntent.putExtra("image_id", image_id);
                                dataIntent.putExtra("image", image);
                                mContext.sendBroadcast(dataIntent);
                            } else if (t.equals("package_pong")) {
                                // The balance is broadcast as video_coins_left and not stored.
                                int coins_left = AndroidUtils.getJsonInt(obj, "coins_left", 0);

                                Intent dataIntent = new Intent();
                                dataIntent.setAction("com.zalrevo.app.video_coins_left");
                                dataIntent.setPackage(mContext.getPackageName());
                                dataIntent.putExtra("coins_left", coins_left);
                                mContext.sendBroadcast(dataIntent);
                            } else if (t.equals("chat_error")) {
                                String message1 = AndroidUtils.getJsonString(obj, "message", "");
                                // Only NOT_ENOUGH_COINS produces a broadcast. Every other
                                // chat_error message is ignored.
                                if (message1.equals("NOT_ENOUGH_COINS")) {
                                    Intent dataIntent = new Intent();
                                    dataIntent.setAction("com.zalrevo.app.video_not_enough_coins");
                                    dataIntent.setPackage(mContext.getPackageName());
                                    mContext.sendBroadcast(dataIntent);
                                }
                            } else if (EVENTS.containsKey(t)) {
                                // The frame is handed to the main thread so that onEvent can touch
                                // sending, the database, dialogs and activities from one thread.
                                mSendHandler.post(() -> onEvent(t, obj));
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // Only the flag is cleared here. A reconnect has to be requested by a server
                    // "error" frame or by an outside call to reconnect.
                    ZalreVoApplication.getInstance().ws_is_connext = false;
                    Log.d("websocket", "通道关闭" + reason);
                }

                @Override
                public void onError(Exception ex) {
                    ZalreVoApplication.getInstance().ws_is_connext = false;
                    // Setting CONNECT_FAIL lets the next reconnect call schedule an attempt; while
                    // the status is CONNECTING it would be ignored.
                    setStatus(WsStatus.CONNECT_FAIL);
                    Log.d("websocket", "链接错误" + ex.getMessage());
                }
            };
            // 标记为正在连接
            setStatus(WsStatus.CONNECTING);
            // connect() returns at once and opens the socket on the library's thread. onOpen or
            // onError reports the outcome later.
            mSocketClient.connect();
        } catch (Exception ex) {
        }
    }

    private void setStatus(WsStatus status) {
        this.mStatus = status;
    }

    private WsStatus getStatus() {
        return mStatus;
    }

    // 断开连接
    public void disconnect() {
        // Only closes the client. Any scheduled heartbeat or reconnect task stays posted on
        // mHandler.
        if (mSocketClient != null) {
            mSocketClient.close();
        }
    }

    /**
     * 通道建立完成登录认证
     */
    private void doAuth(String token) {
        // The login frame carries the token passed in, which is the token field as it stood when
        // the socket opened.
        WsSendInfo mSendInfo = new WsSendInfo();
        mSendInfo.type = "login";
        mSendInfo.token = token;
        String msgId = mSendInfo.createSendInfo();

        mSocketClient.send(msgId);
    }

    /**
     * 取消重连
     */
    private void cancelReconnect() {
        // Resetting the count makes the next failure start again from the 3 s minimum delay.
        reconnectCount = 0;
        mHandler.removeCallbacks(mReconnectTask);
    }

    /**
     * 开始调用心跳
     */
    private void startHeartbeat() {
        // The first ping is sent one full interval after this call, not immediately.
        mHandler.postDelayed(heartbeatTask, HEARTBEAT_INTERVAL);
    }

    private void cancelHeartbeat() {
        // Resets the failure counter along with removing the pending ping.
        heartbeatFailCount = 0;
        mHandler.removeCallbacks(heartbeatTask);
    }

    /**
     * Schedules one delayed init unless the socket is connected, the network is down, no client
     * exists yet, or an attempt is already pending. Example delays: attempts 1 to 3 wait 3000 ms,
     * attempt 4 waits 3000 × 2 = 6000 ms, attempt 5 waits 9000 ms, and from attempt 22 (3000 × 20
     * = 60000 ms) every wait is capped at 60000 ms.
     */
    public void reconnect() {
        if (ZalreVoApplication.getInstance().ws_is_connext) {
            return;
        }
        // Without a network the back-off count is reset, so the first attempt after the network
        // returns waits only the minimum delay.
        if (!MarketUtils.isNetConnect()) {
            reconnectCount = 0;
            return;
        }

        // The token is re-read here so that the login sent from the next onOpen uses the latest
        // stored value.
        token = ZalreVoApplication.getGlobalContext().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("token", "");

        // Before the first init there is no client, and the call does nothing.
        if (mSocketClient != null) {
            // A reconnect is scheduled only when the status is not CONNECTING. This status is set
            // here and in init(); onOpen moves it to CONNECT_SUCCESS and onError to CONNECT_FAIL.
            // Calls made while an attempt is pending or in progress are therefore ignored and do
            // not raise reconnectCount.
            if (getStatus() != WsStatus.CONNECTING) {
                reconnectCount++;
                // 设置重连状态
                setStatus(WsStatus.CONNECTING);
                // 清除心跳任务
                cancelHeartbeat();
                // 开始重连
                long reconnectTime = minInterval;

                // The first three attempts use minInterval unchanged. After that the delay grows
                // linearly as minInterval × (count − 2) and is clamped to maxInterval.
                if (reconnectCount > 3) {
                    reconnectTime *= (reconnectCount - 2);
                    if (reconnectTime > maxInterval) {
                        reconnectTime = maxInterval;
                    }
                }
                mHandler.postDelayed(mReconnectTask, reconnectTime);
            }
        }
    }


    /**
     * Pending sendReq callbacks keyed by reqId. The map is concurrent because the timeout executor
     * removes entries from its own thread. In the code here, an entry leaves the map through the
     * timeout task, which then fires onTimeout.
     */
    private Map<Long, CallbackWrapper> callbacks = new ConcurrentHashMap<>();
    /**
     * A single thread runs every request timeout, so timeout handling and any resend it triggers
     * happen off the main thread.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Uses 3 as the retry limit that timeoutHandle compares against the request's reqCount.
     */
    public void sendReq(WsSendInfo wsSendInfo, ICallback callback, long timeout) {
        sendReq(wsSendInfo, callback, timeout, 3);
    }


    /**
     * Without a network the callback fails at once, on the caller's thread, with the localized
     * network_error text. No timeout is scheduled.
     */
    private <T> void sendReq(final WsSendInfo wsSendInfo, final ICallback callback, final long timeout, final int reqCount) {
        if (!MarketUtils.isNetConnect()) {
            callback.onFail(wsSendInfo, mContext.getResources().getString(R.string.network_error));
            return;
        }
        // Each send, including each resend, gets its own timeout of the same length.
        ScheduledFuture future = enqueueTimeout(wsSendInfo.reqId, timeout);
        // Success and error are passed to the main thread through mSendHandler. A timeout goes
        // straight to timeoutHandle on the executor thread.
        IWsCallback tempCallback = new IWsCallback<T>() {

            @Override
            public void onSuccess(T res) {
                Message msg = mSendHandler.obtainMessage(SUCCESS_HANDLE, new CallbackDataWrapper(callback, res));
                msg.sendToTarget();
            }

            @Override
            public void onError(String errorMsg, WsSendInfo wsSendInfo) {
                Message msg = mSendHandler.obtainMessage(ERROR_HANDLE, new CallbackDataWrapper(callback, wsSendInfo));
                msg.sendToTarget();
            }

            @Override
            public void onTimeout(WsSendInfo wsSendInfo) {
                timeoutHandle(wsSendInfo, callback, timeout, reqCount);
            }
        };
        // The put replaces any earlier entry for the same reqId, which is what happens on a
        // resend, since the request object and its reqId are reused.
        callbacks.put(wsSendInfo.reqId, new CallbackWrapper(tempCallback, future, wsSendInfo));
        try {
            // A send failure is swallowed. The timeout already scheduled still fires and drives a
            // resend or the final failure.
            mSocketClient.send(wsSendInfo.createSendInfo());
        } catch (Exception e) {
        }
    }

    /**
     * Resends until the request's reqCount exceeds the limit. Example with limit 3 and reqCount
     * starting at 0: sends happen at counts 0, 1, 2 and 3, and the timeout at count 4 calls
     * onFail. That onFail runs on the executor thread, not through mSendHandler.
     */
    private void timeoutHandle(WsSendInfo wsSendInfo, ICallback callback, long timeout, int reqCount) {
        if (wsSendInfo.reqCount > reqCount) {
            callback.onFail(wsSendInfo, "error");
        } else {
            wsSendInfo.reqCount += 1;
            sendReq(wsSendInfo, callback, timeout, reqCount);
        }
    }

    /**
     * Removing the entry before calling onTimeout means each registration can time out at most
     * once, and a resend must register a fresh entry.
     */
    private ScheduledFuture enqueueTimeout(final long seqId, long timeout) {
        return executor.schedule(new Runnable() {
            @Override
            public void run() {
                // A null result means no entry is registered under this reqId any more, and
                // nothing happens.
                CallbackWrapper callbackWrapper = callbacks.remove(seqId);
                if (callbackWrapper != null) {
                    callbackWrapper.getTempCallback().onTimeout(callbackWrapper.getWsSendInfo());
                }

            }
        }, timeout, TimeUnit.MILLISECONDS);
    }

    /**
     * The server's messages for the Kotlin screens, {"t": action, "data": payload}, each posted as
     * EventBusMessage(action, payload parsed to the class its handlers cast to; null for none).
     */
    private static final Map<String, Class<?>> EVENTS = new HashMap<>();

    static {
        // The class on each line is the type Gson builds from the frame's "data" field in onEvent.
        EVENTS.put("chat_message", MessageInfoSub.class);
        EVENTS.put("chatMessageStateModify", ChatMessageStateModifyData.class);
        EVENTS.put("ag_join_room", VideoChatInfo.class);
        EVENTS.put("ag_leave_room", Integer.class);
        EVENTS.put("ag_start_video", String.class);
        EVENTS.put("ag_coin_left", CoinLeft.class);
        EVENTS.put("ag_close_by_coin", null);
        EVENTS.put("video_gift", VideoGift.class);
        EVENTS.put("video_txt", VideoTxt.class);
        EVENTS.put("studio_end", null);
        EVENTS.put("studio_gift", StudioGift.class);
        EVENTS.put("studio_user_join", StudioUserInfo.class);
        EVENTS.put("studio_user_exit", StudioUserInfo.class);
        EVENTS.put("studio_txt", StudioTxt.class);
        EVENTS.put("studio_leave_room", null);
        EVENTS.put("studio_video_request", LiveVideoData.class);
        EVENTS.put("studio_video_start", String.class);
        EVENTS.put("studio_video_end", String.class);
        EVENTS.put("studio_1v1", IviMessageReq.class);
        EVENTS.put("studio_1v1_success_callback", String.class);
    }

    /** Chat messages sent and not yet acknowledged: reqId to the pending timeout (main thread only). */
    private final Map<Long, Runnable> sending = new HashMap<>();
    /**
     * The dialog most recently opened by sendReq2, cleared by hideWsLoading. It is touched only on
     * the main thread.
     */
    private Dialog_Loading.Builder wsLoading;

    /** Runs on the main thread. */
    private void onEvent(String t, JSONObject obj) {
        // Only called for keys present in EVENTS, so a null type here means the event carries no
        // payload.
        Class<?> type = EVENTS.get(t);
        // "data" is turned back into JSON text for Gson. A JSON null becomes the text "null",
        // which Gson turns into a null payload.
        String data = obj.has("data") ? obj.opt("data").toString() : null;
        Object payload = type == null || data == null ? null : new Gson().fromJson(data, type);
        // An acknowledgement for a chat message sent by sendWsChatMessage. The same data is parsed
        // again as MessageInfoSub to pick up the server's message id and time.
        if (payload instanceof ChatMessageStateModifyData) {
            ChatMessageStateModifyData ack = (ChatMessageStateModifyData) payload;
            MessageInfoSub sent = new Gson().fromJson(data, MessageInfoSub.class);
            Runnable timeout = sending.remove(ack.getReqId());
            // An acknowledgement with no pending send, for example one that arrives after the
            // final timeout, is dropped without any database update or EventBus post.
            if (timeout == null) return;
            // Stops the resend timer before recording the server's state, id and time against the
            // local reqId.
            mSendHandler.removeCallbacks(timeout);
            DbMessage.getInstance(mContext).updateMessageStateByReqId2(ack.getReqId(), ack.getState(), sent.id, sent.time);
        }
        // ag_join_room: closes any sendReq2 loading dialog and opens the video screen when
        // data.is_video is 1, otherwise the voice call screen.
        if (payload instanceof VideoChatInfo) {
            hideWsLoading();
            JSONObject room = obj.optJSONObject("data");
            Intent intent = new Intent(mContext, room.optInt("is_video") == 1 ? VideoChatActivity.class : VoiceCallActivity.class);
            intent.putExtra("data", (VideoChatInfo) payload);
            intent.putExtra("is_ag_connect", room.optInt("is_ag_connect"));
            // NEW_TASK is needed because mContext is the application context, not an Activity.
            mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // Room joins are consumed here and never posted on EventBus.
            return;
        }
        // Every other event, including an acknowledged chat state change, goes to EventBus
        // subscribers with its action name and parsed payload.
        EventBus.getDefault().post(new EventBusMessage(t, payload));
    }

    /**
     * Fire and forget. Any exception from send, such as one raised before init has created a
     * client, is swallowed.
     */
    public void sendMsg(String json) {
        try {
            mSocketClient.send(json);
        } catch (Exception e) {
        }
    }

    /**
     * Sends a chat message and waits for the server's chatMessageStateModify: after each timeout
     * it is sent again with the same reqId, and after the retries it ends failed (state 2).
     */
    public void sendWsChatMessage(WsSendInfo info, long timeout, int retries) {
        // Each retry calls this method again with the same WsSendInfo, so the reqId stays the same
        // and only reqCount grows. Example with reqCount starting at 0 and retries 2: three sends,
        // and the failure is recorded after the third timeout, about 3 × timeout after the first
        // send.
        sendMsg(info.createSendInfo());
        Runnable onTimeout = new Runnable() {
            @Override
            public void run() {
                // The identity check ignores a timer whose entry was already removed by an
                // acknowledgement or replaced by a newer send of the same reqId.
                if (sending.remove(info.reqId) != this) return;
                if (info.reqCount < retries) {
                    info.reqCount++;
                    sendWsChatMessage(info, timeout, retries);
                } else {
                    // After the last retry the stored message is marked with state 2, and the same
                    // change is posted on EventBus just as a server acknowledgement would be.
                    DbMessage.getInstance(mContext).updateMessageStateByReqId2(info.reqId, 2);
                    EventBus.getDefault().post(new EventBusMessage("chatMessageStateModify", new ChatMessageStateModifyData(info.reqId, 2)));
                }
            }
        };
        // Registered after sending. Both this map and the timer are touched only on the main
        // thread, matching onEvent.
        sending.put(info.reqId, onTimeout);
        mSendHandler.postDelayed(onTimeout, timeout);
    }

    /**
     * Reports whether a chat message is still waiting for its acknowledgement. It must be called
     * on the main thread, like every other use of sending.
     */
    public boolean hasSending(long reqId) {
        return sending.containsKey(reqId);
    }

    /** Sends a request; with showLoading a loading dialog stays until hideWsLoading or the timeout. */
    public void sendReq2(WsSendInfo info, Activity activity, long timeout, boolean showLoading, boolean cancelable) {
        // The request is sent whether or not a dialog is shown, and no reply or timeout is tracked
        // for it.
        sendMsg(info.createSendInfo());
        if (!showLoading) return;
        // Closes any earlier dialog first, so at most one sendReq2 dialog is open at a time.
        hideWsLoading();
        wsLoading = new Dialog_Loading.Builder(activity);
        wsLoading.setCannel(cancelable);
        wsLoading.create().show();
        // The timeout stops this particular dialog, even if a later call has replaced wsLoading.
        // It does not clear the field.
        Dialog_Loading.Builder shown = wsLoading;
        mSendHandler.postDelayed(shown::DialogStop, timeout);
    }

    public void hideWsLoading() {
        // Called on room join or by screens when their reply arrives. It is safe to call when no
        // dialog is open.
        if (wsLoading != null) wsLoading.DialogStop();
        wsLoading = null;
    }

    /**
     * CONNECTING blocks new reconnect scheduling. CONNECT_SUCCESS and CONNECT_FAIL both allow it.
     */
    public enum WsStatus {
        CONNECT_SUCCESS, CONNECT_FAIL, CONNECTING
    }


    /**
     * The per-request callback stored in callbacks. onTimeout is the only method invoked in the
     * code here, through enqueueTimeout.
     */
    public interface IWsCallback<T> {
        void onSuccess(T data);

        void onError(String errorMsg, WsSendInfo wsSendInfo);

        void onTimeout(WsSendInfo wsSendInfo);
    }

    /**
     * Matches a pushed user against the stored own country, gender and look_for: same country, and
     * each side's gender is what the other looks for. Example: own gender 1 looking for 2 matches
     * a user with gender 2 looking for 1 in the same country.
     */
    private boolean CheckUser(UserInfo user) {
        String country_id = sp.getString("country_id", "");
        int gender = sp.getInt("gender", 0);
        int look_for = sp.getInt("look_for", 0);

        if (user.country.id.equals(country_id)) {
            if (user.gender == look_for && user.look_for == gender) {
                return true;
            }
        }
        return false;
    }
}
