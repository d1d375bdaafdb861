package com.zalrevo.app.model;

import java.io.Serializable;

/** A video or voice call, handed to VideoChatActivity / VoiceCallActivity as the "data" extra. */
public class VideoChatInfo implements Serializable {
    public String id; //	video_chat_id
    public int user_id; //	the other user
    public String side; //	"from" for the caller
    public String nickname;
    public String photo_url;
    public String chat_token; //	RTC token
    public String chat_name; //	RTC channel
    public int video_price; //	coins a minute
}
