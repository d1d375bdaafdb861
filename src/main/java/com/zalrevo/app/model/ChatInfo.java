package com.zalrevo.app.model;

import java.io.Serializable;

/** The other user of the Kotlin chat, handed to ChatActivity as the "chatInfo" extra. */
public class ChatInfo implements Serializable {
    public String id; //	the other user's id
    public String chatName;
    public int can_chat;
    public int is_blocked; //	they blocked me
    public int is_block; //	I blocked them
}
