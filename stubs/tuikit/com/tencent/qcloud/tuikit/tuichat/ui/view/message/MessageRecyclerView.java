/*
 * Shows the conversation's messages in a vertical list and picks a gift, picture or text holder by
 * the message's class. Each bind does the same steps in order: it sets the time line, the avatar
 * size and rounding, and the text colour from the style fields. It then routes icon and row clicks
 * to the listener and hands the message to the holder's layoutViews. Avatars are plain grey
 * shapes, and no picture is loaded into them. Every style setter rebinds all rows. setMessageList
 * and onMessageAdded scroll to the last message, so onMessageAdded expects the message to be
 * appended to the list first.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuichat.bean.message.GiftMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.PictureMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.GiftMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageContentHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.PictureMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.TextMessageHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the app's customised TUIChat MessageRecyclerView (com.tencent.qcloud.tuikit.tuichat,
 * not served): the conversation's messages, oldest first. Gifts and pictures are shown by their
 * own holders, every other message as text. Sizes are in dp, font sizes in sp.
 */
public class MessageRecyclerView extends RecyclerView {
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_GIFT = 1;
    private static final int TYPE_PICTURE = 2;
    // The time is shown above the first message and above one sent more than this many seconds
    // after the message before it.
    private static final long TIME_GAP_SECONDS = 5 * 60;
    private static final int AVATAR_COLOR = 0xFFCCCCCC;

    private MessageAdapter adapter = new MessageAdapter();
    private List<TUIMessageBean> messageList = new ArrayList<>();
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
    private int avatarRadius = 0;
    private int[] avatarSize = new int[]{40, 40};
    private int chatContextFontSize = 15;
    private int rightChatContentFontColor = Color.BLACK;
    private int leftChatContentFontColor = Color.BLACK;
    private int chatTimeFontSize = 12;
    private int chatTimeFontColor = Color.GRAY;
    private OnItemClickListener onItemClickListener;

    public MessageRecyclerView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    public void setMessageList(List<TUIMessageBean> messageList) {
        this.messageList = messageList;
        adapter.notifyDataSetChanged();
        scrollToEnd();
    }

    /**
     * Shows the message just added at the end of the list.
     */
    public void onMessageAdded() {
        adapter.notifyItemInserted(messageList.size() - 1);
        scrollToEnd();
    }

    private void scrollToEnd() {
        if (messageList.size() > 0) {
            scrollToPosition(messageList.size() - 1);
        }
    }

    public void setAvatarRadius(int radius) {
        avatarRadius = radius;
        adapter.notifyDataSetChanged();
    }

    public void setAvatarSize(int[] size) {
        avatarSize = size;
        adapter.notifyDataSetChanged();
    }

    public void setChatContextFontSize(int size) {
        chatContextFontSize = size;
        adapter.notifyDataSetChanged();
    }

    public void setRightChatContentFontColor(int color) {
        rightChatContentFontColor = color;
        adapter.notifyDataSetChanged();
    }

    public void setLeftChatContentFontColor(int color) {
        leftChatContentFontColor = color;
        adapter.notifyDataSetChanged();
    }

    public void setChatTimeFontSize(int size) {
        chatTimeFontSize = size;
        adapter.notifyDataSetChanged();
    }

    public void setChatTimeFontColor(int color) {
        chatTimeFontColor = color;
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class MessageAdapter extends RecyclerView.Adapter<MessageContentHolder> {

        @Override
        public int getItemCount() {
            return messageList.size();
        }

        @Override
        public int getItemViewType(int position) {
            TUIMessageBean msg = messageList.get(position);
            if (msg instanceof GiftMessageBean) {
                return TYPE_GIFT;
            } else if (msg instanceof PictureMessageBean) {
                return TYPE_PICTURE;
            }
            return TYPE_TEXT;
        }

        @NonNull
        @Override
        public MessageContentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout itemView = new LinearLayout(parent.getContext());
            itemView.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (viewType == TYPE_GIFT) {
                return new GiftMessageHolder(itemView);
            } else if (viewType == TYPE_PICTURE) {
                return new PictureMessageHolder(itemView);
            }
            return new TextMessageHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MessageContentHolder holder, final int position) {
            final TUIMessageBean msg = messageList.get(position);

            if (position == 0 || msg.getMessageTime() - messageList.get(position - 1).getMessageTime() > TIME_GAP_SECONDS) {
                holder.chatTimeText.setVisibility(View.VISIBLE);
                holder.chatTimeText.setText(timeFormat.format(new Date(msg.getMessageTime() * 1000)));
            } else {
                holder.chatTimeText.setVisibility(View.GONE);
            }
            holder.chatTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, chatTimeFontSize);
            holder.chatTimeText.setTextColor(chatTimeFontColor);

            for (ImageView userIcon : new ImageView[]{holder.leftUserIcon, holder.rightUserIcon}) {
                ViewGroup.LayoutParams params = userIcon.getLayoutParams();
                params.width = dp(avatarSize[0]);
                params.height = dp(avatarSize[1]);
                userIcon.setLayoutParams(params);
                GradientDrawable avatar = new GradientDrawable();
                avatar.setColor(AVATAR_COLOR);
                avatar.setCornerRadius(dp(avatarRadius));
                userIcon.setBackground(avatar);
                userIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onUserIconClick(v, position, msg);
                        }
                    }
                });
                userIcon.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onUserIconLongClick(v, position, msg);
                        }
                        return true;
                    }
                });
            }
            holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onMessageLongClick(v, position, msg);
                    }
                    return true;
                }
            });

            if (holder instanceof TextMessageHolder) {
                TextMessageHolder textHolder = (TextMessageHolder) holder;
                textHolder.msgBodyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, chatContextFontSize);
                textHolder.msgBodyText.setTextColor(msg.isSelf() ? rightChatContentFontColor : leftChatContentFontColor);
            }

            holder.layoutViews(msg, position);
        }
    }
}
