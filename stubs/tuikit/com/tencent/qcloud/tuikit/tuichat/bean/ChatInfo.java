package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

/**
 * Stand-in for the app's customised TUIChat ChatInfo (com.tencent.qcloud.tuikit.tuichat, not
 * served): the conversation, with the server's chat flags (see CheckUserCanChatRequest).
 */
public class ChatInfo implements Serializable {
    // 1 is a one-to-one (C2C) conversation
    private int type = 1;
    private String id;
    private String chatName;

    public int can_chat;
    public int is_block;
    public int is_blocked;
    public int is_chat_before;

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }
}
