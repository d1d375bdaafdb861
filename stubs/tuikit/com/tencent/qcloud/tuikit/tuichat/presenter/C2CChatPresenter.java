package com.tencent.qcloud.tuikit.tuichat.presenter;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for TUIChat's C2CChatPresenter (com.tencent.qcloud.tuikit.tuichat, not served): the
 * messages of the one-to-one conversation with the peer, from the IM service stand-in
 * (V2TIMMessageManager), which sends the user's messages and tells of the peer's.
 */
public class C2CChatPresenter extends V2TIMAdvancedMsgListener {
    private List<TUIMessageBean> messageList;
    private String peer;
    private Runnable onMessageReceived;

    public void setChatInfo(ChatInfo chatInfo) {
        peer = chatInfo.getId();
        messageList = new ArrayList<>();
        for (V2TIMMessage message : V2TIMManager.getMessageManager().getC2CHistoryMessageList(peer)) {
            messageList.add(ChatMessageBuilder.buildMessage(message));
        }
        V2TIMManager.getMessageManager().addAdvancedMsgListener(this);
    }

    public List<TUIMessageBean> getMessageList() {
        return messageList;
    }

    public void sendMessage(TUIMessageBean message) {
        messageList.add(message);
        V2TIMManager.getMessageManager().sendMessage(message.getV2TIMMessage(), peer);
    }

    /**
     * Run after a message from the peer was added to the list.
     */
    public void setOnMessageReceived(Runnable onMessageReceived) {
        this.onMessageReceived = onMessageReceived;
    }

    /**
     * The chat is closed: no more messages for this list.
     */
    public void exitChat() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(this);
    }

    @Override
    public void onRecvNewMessage(V2TIMMessage msg) {
        if (msg.getSender().equals(peer)) {
            messageList.add(ChatMessageBuilder.buildMessage(msg));
            if (onMessageReceived != null) {
                onMessageReceived.run();
            }
        }
    }
}
