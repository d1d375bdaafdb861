package com.tencent.qcloud.tuikit.tuichat.presenter;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for TUIChat's C2CChatPresenter (com.tencent.qcloud.tuikit.tuichat, not served): the
 * messages of one-to-one conversations. With no IM service, each conversation's messages are
 * kept in memory for as long as the app runs.
 */
public class C2CChatPresenter {
    // Every conversation's messages, by the peer's ID
    private static final Map<String, List<TUIMessageBean>> conversations = new HashMap<>();
    private List<TUIMessageBean> messageList;

    public void setChatInfo(ChatInfo chatInfo) {
        messageList = conversations.get(chatInfo.getId());
        if (messageList == null) {
            messageList = new ArrayList<>();
            conversations.put(chatInfo.getId(), messageList);
        }
    }

    public List<TUIMessageBean> getMessageList() {
        return messageList;
    }

    public void sendMessage(TUIMessageBean message) {
        messageList.add(message);
    }
}
