package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

/**
 * Stand-in for TUIChat's MessageContentHolder (com.tencent.qcloud.tuikit.tuichat, not served): a
 * row of the message list, built in the given vertical LinearLayout: the time, then the sender's
 * avatar beside a bubble (msgContentFrame) that holds the message's own views. A subclass names
 * the layout inflated into the bubble and fills it for each message.
 */
public abstract class MessageContentHolder extends RecyclerView.ViewHolder {
    private static final int BUBBLE_COLOR_SELF = 0xFFDCE6FF;
    private static final int BUBBLE_COLOR_OTHER = 0xFFF2F2F2;

    public TextView chatTimeText;
    public ImageView leftUserIcon;
    public ImageView rightUserIcon;
    protected FrameLayout msgContentFrame;
    private LinearLayout msgArea;

    public MessageContentHolder(View itemView) {
        super(itemView);
        Context context = itemView.getContext();
        LinearLayout root = (LinearLayout) itemView;
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(12), dp(6), dp(12), dp(6));

        chatTimeText = new TextView(context);
        chatTimeText.setGravity(Gravity.CENTER);
        root.addView(chatTimeText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        msgArea = new LinearLayout(context);
        root.addView(msgArea, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        leftUserIcon = new ImageView(context);
        msgArea.addView(leftUserIcon, new LinearLayout.LayoutParams(dp(40), dp(40)));
        msgContentFrame = new FrameLayout(context);
        msgContentFrame.setPadding(dp(10), dp(8), dp(10), dp(8));
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        frameParams.setMargins(dp(8), 0, dp(8), 0);
        msgArea.addView(msgContentFrame, frameParams);
        rightUserIcon = new ImageView(context);
        msgArea.addView(rightUserIcon, new LinearLayout.LayoutParams(dp(40), dp(40)));

        if (getVariableLayout() != 0) {
            LayoutInflater.from(context).inflate(getVariableLayout(), msgContentFrame, true);
        }
    }

    /**
     * The layout inflated into the bubble, or 0 for none. Called from this constructor.
     */
    public abstract int getVariableLayout();

    public abstract void layoutVariableViews(TUIMessageBean msg, int position);

    /**
     * The user's own messages are on the right with the avatar after the bubble, the peer's on
     * the left.
     */
    public void layoutViews(TUIMessageBean msg, int position) {
        boolean isSelf = msg.isSelf();
        leftUserIcon.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        rightUserIcon.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        msgArea.setGravity(isSelf ? Gravity.END : Gravity.START);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setCornerRadius(dp(8));
        bubble.setColor(isSelf ? BUBBLE_COLOR_SELF : BUBBLE_COLOR_OTHER);
        msgContentFrame.setBackground(bubble);
        layoutVariableViews(msg, position);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, itemView.getResources().getDisplayMetrics());
    }
}
