package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK's V2TIMMessage (com.tencent.imsdk.v2, not served): a text or
 * custom message with its sender and time.
 */
public class V2TIMMessage {
    private String sender;
    // Seconds since the epoch
    private long timestamp;
    V2TIMTextElem textElem;
    V2TIMCustomElem customElem;

    V2TIMMessage(String sender) {
        this.sender = sender;
        this.timestamp = System.currentTimeMillis() / 1000;
    }

    public String getSender() {
        return sender;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSelf() {
        return sender != null && sender.equals(V2TIMManager.getInstance().getLoginUser());
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }
}
