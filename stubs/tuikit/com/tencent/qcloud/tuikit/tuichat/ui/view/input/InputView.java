package com.tencent.qcloud.tuikit.tuichat.ui.view.input;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.gift.GiftFragment;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.gift.GiftInfo;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;

import java.util.List;

/**
 * Stand-in for the app's customised TUIChat InputView (com.tencent.qcloud.tuikit.tuichat, not
 * served): the text input with its send button, a row of actions (gift panel, photo, camera,
 * video call, voice call) and the gift panel. The chat screen does the actions that need it, told
 * by broadcasts: "com.zalrevo.app.chat_check_permission" (type "photo" or "capture"),
 * "com.zalrevo.app.message_videochat", "com.zalrevo.app.package_init" (to_id, is_video 0) for a
 * voice call, "com.zalrevo.app.set_chat" after a text is sent, and
 * "com.zalrevo.app.user_can_chat_tip" when the user may not send (type 1: the user has blocked
 * the peer, 2: the peer has blocked the user, 3: chatting is not open to the user).
 * The activity holding it must be a FragmentActivity (for the gift panel).
 */
public class InputView extends LinearLayout {
    private EditText textInput;
    private Button giftButton;
    private Button videoButton;
    private Button voiceButton;
    private String chatId;
    private FrameLayout giftPanel;
    private List<GiftInfo> giftInfoList;
    private GiftFragment giftFragment;
    private MessageHandler messageHandler;
    private int canChat;
    private int isBlock;
    private int isBlocked;

    public InputView(Context context) {
        super(context);
        setOrientation(VERTICAL);

        LinearLayout actionBar = new LinearLayout(context);
        giftButton = addButton(actionBar, "Gift");
        Button photoButton = addButton(actionBar, "Photo");
        Button cameraButton = addButton(actionBar, "Camera");
        videoButton = addButton(actionBar, "Video call");
        voiceButton = addButton(actionBar, "Voice call");
        // The actions are wider than a phone: they scroll sideways.
        HorizontalScrollView actionScroll = new HorizontalScrollView(context);
        actionScroll.addView(actionBar);
        addView(actionScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout inputBar = new LinearLayout(context);
        textInput = new EditText(context);
        textInput.setHint("Message");
        inputBar.addView(textInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button sendButton = addButton(inputBar, "Send");
        addView(inputBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        giftPanel = new FrameLayout(context);
        giftPanel.setId(View.generateViewId());
        giftPanel.setVisibility(GONE);
        addView(giftPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = textInput.getText().toString();
                if (TextUtils.isEmpty(text.trim()) || messageHandler == null || !canChat()) {
                    return;
                }
                messageHandler.sendMessage(ChatMessageBuilder.buildTextMessage(text));
                textInput.setText("");
                getContext().sendBroadcast(new Intent("com.zalrevo.app.set_chat"));
            }
        });
        giftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                giftPanel.setVisibility(giftPanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
                // The panel is made on its first opening, when the gift list has come.
                if (giftFragment == null) {
                    giftFragment = new GiftFragment(giftInfoList);
                    ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
                            .replace(giftPanel.getId(), giftFragment)
                            .commitNowAllowingStateLoss();
                }
            }
        });
        photoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canChat()) {
                    sendCheckPermission("photo");
                }
            }
        });
        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canChat()) {
                    sendCheckPermission("capture");
                }
            }
        });
        videoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isBlock()) {
                    getContext().sendBroadcast(new Intent("com.zalrevo.app.message_videochat"));
                }
            }
        });
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isBlock()) {
                    Intent intent = new Intent("com.zalrevo.app.package_init");
                    intent.putExtra("to_id", Integer.parseInt(chatId));
                    intent.putExtra("is_video", 0);
                    getContext().sendBroadcast(intent);
                }
            }
        });
    }

    private Button addButton(LinearLayout bar, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setAllCaps(false);
        bar.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    /**
     * A block either way stops every action but the gift panel. Having blocked the peer is
     * checked first.
     */
    private boolean isBlock() {
        if (isBlock == 1) {
            sendCanChatTip(1);
            return true;
        }
        if (isBlocked == 1) {
            sendCanChatTip(2);
            return true;
        }
        return false;
    }

    /**
     * Texts, photos and camera pictures also need can_chat 1.
     */
    private boolean canChat() {
        if (isBlock()) {
            return false;
        }
        if (canChat != 1) {
            sendCanChatTip(3);
            return false;
        }
        return true;
    }

    private void sendCanChatTip(int type) {
        Intent intent = new Intent("com.zalrevo.app.user_can_chat_tip");
        intent.putExtra("type", type);
        getContext().sendBroadcast(intent);
    }

    private void sendCheckPermission(String type) {
        Intent intent = new Intent("com.zalrevo.app.chat_check_permission");
        intent.putExtra("type", type);
        getContext().sendBroadcast(intent);
    }

    /**
     * Nothing to do: this input has no emoji panel.
     */
    public void disableEmojiInput(boolean disable) {
    }

    /**
     * Nothing to do: this input has no file action.
     */
    public void disableSendFileAction(boolean disable) {
    }

    /**
     * Nothing to do: this input has no video recording action.
     */
    public void disableVideoRecordAction(boolean disable) {
    }

    public void disableGiftInput(boolean disable) {
        giftButton.setVisibility(disable ? GONE : VISIBLE);
        if (disable) {
            giftPanel.setVisibility(GONE);
        }
    }

    /**
     * The calls: video and voice.
     */
    public void disableVideoInput(boolean disable) {
        videoButton.setVisibility(disable ? GONE : VISIBLE);
        voiceButton.setVisibility(disable ? GONE : VISIBLE);
    }

    /**
     * The conversation: its peer is the one a voice call goes to.
     */
    public void setChatInfo(ChatInfo chatInfo) {
        chatId = chatInfo.getId();
    }

    public void setCanChat(int canChat) {
        this.canChat = canChat;
    }

    public void setIsBlock(int isBlock) {
        this.isBlock = isBlock;
    }

    public void setIsBlocked(int isBlocked) {
        this.isBlocked = isBlocked;
    }

    public void setGiftInfoList(List<GiftInfo> giftInfoList) {
        this.giftInfoList = giftInfoList;
    }

    /**
     * Null until the gift panel is first opened.
     */
    public GiftFragment getGiftFragment() {
        return giftFragment;
    }

    public void setMessageHandler(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    /**
     * Null until the chat view's initDefault.
     */
    public MessageHandler getMessageHandler() {
        return messageHandler;
    }

    public interface MessageHandler {
        void sendMessage(TUIMessageBean msg);
    }
}
