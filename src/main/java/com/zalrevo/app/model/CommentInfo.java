package com.zalrevo.app.model;

import java.io.Serializable;

public class CommentInfo implements Serializable{
    public int id;
    public CommentInfo_1 replies;
    public MomentInfo momentInfo;
    public String comment;
    public UserInfo user;
    public UserInfo to_user;
    public int type;
    public long created_at;
    public CommentInfo commentInfo;
}
