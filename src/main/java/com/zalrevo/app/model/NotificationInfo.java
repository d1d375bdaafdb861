package com.zalrevo.app.model;

/**
 * Class name: NotificationInfo
 * Class description:
 * API response results: notification
 */
public class NotificationInfo {
    public int id; //	the action id
    public UserInfo from; //	action user
    public String text; //	the action text
    public String type; //	the action type
    public long created_at; //	the notification created timestamp
    public int is_read;

    public int no_id;
    public String push_type;
    public int param_1;
    public int param_2;
    public int param_3;
    public String param_4;
    public String param_5;
    public String param_6;
    public String param_7;
    public String param_8;
    public DefaultModel data;
}
