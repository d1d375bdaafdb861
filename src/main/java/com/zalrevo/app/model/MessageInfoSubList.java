package com.zalrevo.app.model;

import java.util.List;

/** A page of a conversation's history (QueryMessageSubList). */
public class MessageInfoSubList {
    public int conv_id;
    public UserInfo with; //	the other user
    public int can_reply;
    public List<MessageInfoSub> list;
}
