package com.zalrevo.app.model;

public class ContactInfo {
    public UserInfo userInfo;
    public int is_tag;
    public int type;
    public int is_contact_search;
}
