package com.zalrevo.app.tuikit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.qcloud.tuikit.tuichat.bean.OfflineMessageBean;

import org.json.JSONObject;

/**
 * Reads the offline push a tapped notification carries into the chat screen. The push payload is
 * the "ext" extra, a JSON object whose "entity" holds action, chatType, sender and nickname.
 */
public class OfflineMessageDispatcher {

    /**
     * The push's message, or null when the intent carries none (an ordinary start of the chat).
     */
    public static OfflineMessageBean parseOfflineMessage(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return null;
        }
        String ext = bundle.getString("ext");
        if (TextUtils.isEmpty(ext)) {
            return null;
        }
        try {
            JSONObject entity = new JSONObject(ext).optJSONObject("entity");
            if (entity == null) {
                return null;
            }
            OfflineMessageBean bean = new OfflineMessageBean();
            bean.action = entity.optInt("action", OfflineMessageBean.REDIRECT_ACTION_CHAT);
            bean.chatType = entity.optInt("chatType");
            bean.sender = entity.optString("sender", "");
            bean.nickname = entity.optString("nickname", "");
            if (TextUtils.isEmpty(bean.sender)) {
                return null;
            }
            return bean;
        } catch (Exception e) {
            return null;
        }
    }
}
