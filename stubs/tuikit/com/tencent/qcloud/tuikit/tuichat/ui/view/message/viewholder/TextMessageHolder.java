package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

/**
 * Stand-in for TUIChat's TextMessageHolder (com.tencent.qcloud.tuikit.tuichat, not served): shows
 * a message as its display text, in a bubble at most 60% of the screen wide. Used for every
 * message that has no holder of its own.
 */
public class TextMessageHolder extends MessageContentHolder {
    public TextView msgBodyText;

    public TextMessageHolder(View itemView) {
        super(itemView);
        msgBodyText = new TextView(itemView.getContext());
        msgBodyText.setMaxWidth(itemView.getResources().getDisplayMetrics().widthPixels * 6 / 10);
        msgContentFrame.addView(msgBodyText);
    }

    @Override
    public int getVariableLayout() {
        return 0;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        msgBodyText.setText(msg.onGetDisplayString());
    }
}
