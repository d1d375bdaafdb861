package com.zalrevo.app.model;

import java.util.List;

/**
 * Class name: DefaultModel
 * Class description:
 * API response results: default
 */
public class DefaultModel {
    public String msg; // api result
    public String message;
    public String email; // access email
    public String type;
    public int push_view_you;
    public int push_match;
    public int push_like;
    public int push_comment;
    public int is_chat_before;
    public int is_match;
    public int is_suspicious;
    public int verified;
    public int email_system_reminder;
    public long boost_end_time; //	user profit time
    public List<PayInfo> products;
    public String title;
    public String google;
    public UserInfo userInfo;
    public int can_chat;
    public int allownce;
    public List<GiftInfo> gifts;
    public int app_rating_flag;
    public int is_blocked;
    public String verify_photo;
    public int gift;
    public int price;
    public String sig;
    public MomentInfo momentInfo;
    public int from_id;
    public String url;
    public int moment_id;
    public int is_block;
    public int call_id;
    public int reply_to;
    public String contact_email;
}
