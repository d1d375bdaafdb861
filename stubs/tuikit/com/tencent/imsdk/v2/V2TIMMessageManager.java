package com.tencent.imsdk.v2;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Tencent IM SDK's V2TIMMessageManager (com.tencent.imsdk.v2, not served): makes
 * messages sent by the logged-in user, stamped with the current time, sends them through the IM
 * service (see V2TIMManager) and keeps each user's one-to-one conversations, as the SDK's local
 * store does, for as long as the app runs.
 */
public class V2TIMMessageManager {
    // By logged-in user, then by peer
    private final Map<String, Map<String, List<V2TIMMessage>>> conversations = new HashMap<>();
    private final List<V2TIMAdvancedMsgListener> listeners = new ArrayList<>();

    V2TIMMessageManager() {
    }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMMessage message = new V2TIMMessage(V2TIMManager.getInstance().getLoginUser());
        message.textElem = new V2TIMTextElem(text);
        return message;
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        V2TIMMessage message = new V2TIMMessage(V2TIMManager.getInstance().getLoginUser());
        message.customElem = new V2TIMCustomElem(data);
        return message;
    }

    /**
     * The logged-in user's conversation with this user, oldest first.
     */
    public List<V2TIMMessage> getC2CHistoryMessageList(String userID) {
        String self = V2TIMManager.getInstance().getLoginUser();
        if (!conversations.containsKey(self)) {
            conversations.put(self, new HashMap<String, List<V2TIMMessage>>());
        }
        Map<String, List<V2TIMMessage>> mine = conversations.get(self);
        if (!mine.containsKey(userID)) {
            mine.put(userID, new ArrayList<V2TIMMessage>());
        }
        return mine.get(userID);
    }

    /**
     * Sends a one-to-one message: a text, or a custom message with its data as text.
     */
    public void sendMessage(V2TIMMessage message, String receiver) {
        getC2CHistoryMessageList(receiver).add(message);
        if (message.textElem != null) {
            V2TIMManager.getInstance().sendRequest(V2TIMManager.request("r", "im_send", "to_id", receiver, "text", message.textElem.getText()));
        } else {
            String data = new String(message.customElem.getData(), StandardCharsets.UTF_8);
            V2TIMManager.getInstance().sendRequest(V2TIMManager.request("r", "im_send", "to_id", receiver, "data", data));
        }
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    /**
     * A message the IM service delivered: {"from_id", and "text" or "data"}.
     */
    void onReceived(JSONObject delivered) {
        V2TIMMessage message = new V2TIMMessage(delivered.optString("from_id"));
        if (delivered.has("text")) {
            message.textElem = new V2TIMTextElem(delivered.optString("text"));
        } else {
            message.customElem = new V2TIMCustomElem(delivered.optString("data").getBytes(StandardCharsets.UTF_8));
        }
        getC2CHistoryMessageList(message.getSender()).add(message);
        for (V2TIMAdvancedMsgListener listener : new ArrayList<>(listeners)) {
            listener.onRecvNewMessage(message);
        }
    }
}
