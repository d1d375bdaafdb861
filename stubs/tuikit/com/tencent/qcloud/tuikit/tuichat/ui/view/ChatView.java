package com.tencent.qcloud.tuikit.tuichat.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.InputView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageRecyclerView;

/**
 * Stand-in for the app's customised TUIChat ChatView (com.tencent.qcloud.tuikit.tuichat, not
 * served): a title bar, the conversation's messages and the input, one above the other; the
 * peer's messages show as they come in.
 */
public class ChatView extends LinearLayout {
    private TextView titleBar;
    private MessageRecyclerView messageRecyclerView;
    private InputView inputView;
    private C2CChatPresenter presenter;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        titleBar = new TextView(context);
        titleBar.setGravity(Gravity.CENTER);
        titleBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleBar.setPadding(padding, padding, padding, padding);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageRecyclerView = new MessageRecyclerView(context);
        addView(messageRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        inputView = new InputView(context);
        addView(inputView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Lets the input send its messages into this conversation.
     */
    public void initDefault() {
        inputView.setMessageHandler(new InputView.MessageHandler() {
            @Override
            public void sendMessage(TUIMessageBean msg) {
                ChatView.this.sendMessage(msg, false);
            }
        });
    }

    public void setPresenter(C2CChatPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Call after the presenter's setChatInfo: shows the conversation the presenter holds.
     */
    public void setChatInfo(ChatInfo chatInfo) {
        titleBar.setText(chatInfo.getChatName());
        inputView.setChatInfo(chatInfo);
        messageRecyclerView.setMessageList(presenter.getMessageList());
        presenter.setOnMessageReceived(new Runnable() {
            @Override
            public void run() {
                messageRecyclerView.onMessageAdded();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            presenter.exitChat();
        }
    }

    /**
     * Adds the message to the conversation and sends it. The IM stand-in does not retry, so
     * retry has no use.
     */
    public void sendMessage(TUIMessageBean msg, boolean retry) {
        presenter.sendMessage(msg);
        messageRecyclerView.onMessageAdded();
    }

    public TextView getTitleBar() {
        return titleBar;
    }

    public MessageRecyclerView getMessageLayout() {
        return messageRecyclerView;
    }

    public InputView getInputLayout() {
        return inputView;
    }
}
