package com.zalrevo.app.model;

public class AvatarInfo {
    public String id; //	user id
    public String url; //	avatar image url
}
