package com.zalrevo.app.model;

/** A line of a live room's or a video call's comments (CallMessageAdapter). */
public class ChatMessageInfo {
    public int msg_type; //	1 text, 2 gift, 3 notice, 4 joined
    public String name;
    public String message;
    public String icon; //	gift image
    public UserInfo userInfo; //	who joined (type 4)
}
