package com.tencent.qcloud.tuikit.tuichat.util;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.GiftMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.PictureMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's customised TUIChat ChatMessageBuilder (com.tencent.qcloud.tuikit.tuichat,
 * not served): makes the messages the user sends, and the chat's message of an IM message. Gifts
 * and pictures are custom messages whose data is the JSON the app gives, with its "type".
 */
public class ChatMessageBuilder {

    public static TextMessageBean buildTextMessage(String message) {
        V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createTextMessage(message);
        TextMessageBean messageBean = new TextMessageBean();
        build(messageBean, v2TIMMessage);
        return messageBean;
    }

    public static TUIMessageBean buildGiftMessage(String data) {
        V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createCustomMessage(data.getBytes());
        GiftMessageBean messageBean = new GiftMessageBean();
        build(messageBean, v2TIMMessage);
        return messageBean;
    }

    public static TUIMessageBean buildPictureMessage(String data) {
        V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createCustomMessage(data.getBytes());
        PictureMessageBean messageBean = new PictureMessageBean();
        build(messageBean, v2TIMMessage);
        return messageBean;
    }

    /**
     * The chat's message of an IM message: a text, or one of the app's custom messages, a gift
     * (its "type" is "gift") or a picture.
     */
    public static TUIMessageBean buildMessage(V2TIMMessage v2TIMMessage) {
        TUIMessageBean messageBean = new TextMessageBean();
        if (v2TIMMessage.getCustomElem() != null) {
            String type = "";
            try {
                type = new JSONObject(new String(v2TIMMessage.getCustomElem().getData())).optString("type");
            } catch (JSONException e) {
                // not the app's JSON: taken for a picture below
            }
            messageBean = type.equals("gift") ? new GiftMessageBean() : new PictureMessageBean();
        }
        build(messageBean, v2TIMMessage);
        return messageBean;
    }

    private static void build(TUIMessageBean messageBean, V2TIMMessage v2TIMMessage) {
        messageBean.setCommonAttribute(v2TIMMessage);
        messageBean.onProcessMessage(v2TIMMessage);
    }
}
