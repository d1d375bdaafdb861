package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK's V2TIMMessageManager (com.tencent.imsdk.v2, not served): makes
 * messages sent by the logged-in user, stamped with the current time.
 */
public class V2TIMMessageManager {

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
}
