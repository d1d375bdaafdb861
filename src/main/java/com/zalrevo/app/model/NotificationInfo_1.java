package com.zalrevo.app.model;

import java.util.List;

public class NotificationInfo_1 {
    public int total; //	the notification count
    public List<NotificationInfo> notifications;
}
