package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;

/**
 * Stand-in for the Tencent IM SDK's V2TIMManager (com.tencent.imsdk.v2, not served). The IM
 * service here is the app's stand-in server (stubs/server): login opens an IM connection to its
 * websocket and is granted when the server accepts the user ID and signature; messages go out
 * and come in on that connection. Results and messages are delivered on the main thread.
 */
public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    // The IM SDK's code for a call with a missing or invalid argument
    private static final int ERR_INVALID_PARAMETERS = 6017;
    // This stand-in's code for a login the IM service refused or could not be reached for
    private static final int ERR_LOGIN_FAILED = 6000;

    private static final V2TIMManager instance = new V2TIMManager();
    private static final V2TIMMessageManager messageManager = new V2TIMMessageManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int loginStatus = V2TIM_STATUS_LOGOUT;
    private String loginUser;
    private String serverUrl;
    private WebSocketClient connection;

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMMessageManager getMessageManager() {
        return messageManager;
    }

    /**
     * The websocket address of the IM service, set by TUILogin before login.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Logs in as this user, ending the login of the user before.
     */
    public void login(final String userID, final String userSig, final V2TIMCallback callback) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
            callback.onError(ERR_INVALID_PARAMETERS, "userID and userSig are required");
            return;
        }
        if (connection != null) {
            connection.close();
        }
        loginUser = null;
        loginStatus = V2TIM_STATUS_LOGOUT;
        connection = new WebSocketClient(URI.create(serverUrl)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                send(request("r", "im_login", "user_id", userID, "sig", userSig));
            }

            @Override
            public void onMessage(String text) {
                final WebSocketClient from = this;
                mainHandler.post(() -> {
                    JSONObject message = parse(text);
                    if (from != connection) {
                        return;
                    }
                    if ("im_login_ok".equals(message.optString("t"))) {
                        loginUser = userID;
                        loginStatus = V2TIM_STATUS_LOGINED;
                        callback.onSuccess();
                    } else if ("im_message".equals(message.optString("t"))) {
                        messageManager.onReceived(message);
                    }
                });
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                final WebSocketClient from = this;
                mainHandler.post(() -> {
                    if (from == connection && loginStatus != V2TIM_STATUS_LOGINED) {
                        callback.onError(ERR_LOGIN_FAILED, "IM login failed: " + reason);
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                // onClose follows and reports it
            }
        };
        connection.connect();
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public String getLoginUser() {
        return loginUser;
    }

    /**
     * Sends a request on the IM connection; dropped while it is not open, as nothing here retries.
     */
    void sendRequest(String request) {
        if (connection != null && connection.isOpen()) {
            connection.send(request);
        }
    }

    /**
     * A JSON request to the IM service, from its keys and values in turn.
     */
    static String request(String... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
