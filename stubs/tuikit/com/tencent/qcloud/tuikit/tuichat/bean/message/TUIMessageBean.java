package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * Stand-in for TUIChat's TUIMessageBean (com.tencent.qcloud.tuikit.tuichat, not served): a chat
 * message as the chat view shows it, made from an IM message.
 */
public abstract class TUIMessageBean {
    private V2TIMMessage v2TIMMessage;
    private String extra;

    public void setCommonAttribute(V2TIMMessage v2TIMMessage) {
        this.v2TIMMessage = v2TIMMessage;
    }

    public V2TIMMessage getV2TIMMessage() {
        return v2TIMMessage;
    }

    public String getSender() {
        return v2TIMMessage.getSender();
    }

    /**
     * In seconds.
     */
    public long getMessageTime() {
        return v2TIMMessage.getTimestamp();
    }

    public boolean isSelf() {
        return v2TIMMessage.isSelf();
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * The message as plain text.
     */
    public abstract String onGetDisplayString();

    /**
     * Reads the message's content from the IM message.
     */
    public abstract void onProcessMessage(V2TIMMessage v2TIMMessage);
}
