package com.tencent.qcloud.tuikit.tuichat.bean;

/**
 * Stand-in for TUIChat's OfflineMessageBean (com.tencent.qcloud.tuikit.tuichat, not served): what
 * an offline push asks the app to open.
 */
public class OfflineMessageBean {
    public static final int REDIRECT_ACTION_CHAT = 1;
    public static final int REDIRECT_ACTION_CALL = 2;

    public int action = REDIRECT_ACTION_CHAT;
    // 1 is a one-to-one (C2C) conversation
    public int chatType = 1;
    public String sender;
    public String nickname;
}
