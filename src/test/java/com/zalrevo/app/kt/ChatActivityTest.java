/*
 * Tests the chat screen between the logged-in account and a second account on its own websocket,
 * driven as OtherDevice. Before each test both accounts log in; openChat() builds the chat from a
 * ChatInfo and the is_lucky extra, records its controller in the static opened list, and waits
 * until the app's websocket is connected. Messages sent from the input are followed by their
 * request id through the adapter rows, whose state goes from 0 to 1 when acknowledged, or to 2
 * when they fail. After each test, the other device is closed, the screens are destroyed, and the
 * test waits for the app's socket to close.
 */
package com.zalrevo.app.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import com.zalrevo.app.R;
import com.zalrevo.app.WithServer;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.activity.ActivityUserHomePage;
import com.zalrevo.app.kt.activity.ChatActivity;
import com.zalrevo.app.kt.activity.PreViewImageActivity;
import com.zalrevo.app.kt.adapter.MessageAdapter;
import com.zalrevo.app.model.ChatInfo;
import com.zalrevo.app.model.MessageInfoSub;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.websocket.WsManagerNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The Kotlin chat between amy (this app) and ben (matched with her, on his own device). */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends WithServer {
    /**
     * Static because the static openChat() adds to it; it is cleared after each test so that no
     * controller is destroyed twice.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    private OtherDevice ben;
    private String token;

    @Before
    public void logInBoth() throws Exception {
        logIn("amy@example.com", "amy-pass-1");
        // The token of the logged-in account, used for the direct API checks on coins.
        token = ZalreVoApplication.getGlobalContext().getSharedPreferences("setting", 0).getString("token", "");
        ben = new OtherDevice("ben@example.com", "ben-pass-1");
    }

    @After
    public void closeAll() {
        ben.close();
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        opened.clear();
        // the app closes its websocket when its last screen stops: let it close before the next test
        waitFor(() -> WsManagerNew.getInstance().mSocketClient.isClosed());
    }

    /** The chat with ben (or another user) as the host opens it, once its websocket is logged in and the history loaded. */
    static ChatActivity openChat(int canChat, int isLucky) {
        // User id 2 is the peer that the server logs name as the gift's recipient.
        return openChat(2, canChat, isLucky);
    }

    static ChatActivity openChat(int userId, int canChat, int isLucky) {
        ChatInfo info = new ChatInfo();
        info.id = String.valueOf(userId);
        info.can_chat = canChat;
        Intent intent = new Intent(ZalreVoApplication.getGlobalContext(), ChatActivity.class)
                .putExtra("chatInfo", info).putExtra("is_lucky", isLucky);
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        opened.add(controller);
        ChatActivity chat = controller.get();
        // Waits only for the connection flag before returning the chat screen to the caller.
        waitFor(() -> ZalreVoApplication.getInstance().ws_is_connext);
        return chat;
    }

    static List<MessageInfoSub> rows(ChatActivity chat) {
        return ((MessageAdapter) ((RecyclerView) chat.findViewById(R.id.rv_message_list)).getAdapter()).getDataList();
    }

    /** Sends a text from the input as a person would; returns its request id. */
    static long send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_chat)).setText(text);
        chat.findViewById(R.id.tv_send).performClick();
        List<MessageInfoSub> rows = rows(chat);
        // The sent message is appended as the last row right away, before any acknowledgement, so
        // its request id can be read from that row.
        assertEquals(text, rows.get(rows.size() - 1).message);
        return rows.get(rows.size() - 1).reqId;
    }

    /** The shown row of this message, scrolled to. */
    static android.view.View rowView(ChatActivity chat, MessageInfoSub message) {
        RecyclerView list = chat.findViewById(R.id.rv_message_list);
        int position = rows(chat).indexOf(message);
        // Rows off screen have no view holder, so the list is scrolled to the row first and the
        // test waits for it to be laid out.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row of the chat with this request id, or with this text. */
    static MessageInfoSub row(ChatActivity chat, long reqId, String text) {
        // A non-zero request id selects by request id; zero selects by message text instead, as
        // for rows received from the other side, which are looked up by text.
        return rows(chat).stream().filter(m -> reqId != 0 ? m.reqId == reqId : m.message.equals(text)).findFirst().orElse(null);
    }

    @Test
    public void twoUsersChatAndEachSeesTheOthersMessages() throws Exception {
        ChatActivity chat = openChat(1, 0);
        long first = send(chat, "Hi Ben");
        long second = send(chat, "Are you there?");
        // Right after sending, the second message is still in state 0, not yet acknowledged.
        assertEquals(0, row(chat, second, null).state);
        waitFor(() -> row(chat, first, null).state == 1 && row(chat, second, null).state == 1);
        // chatTexts() joins the texts the other device received, each followed by "|", so this
        // checks both texts in the order they were sent.
        waitFor(() -> ben.chatTexts().equals("Hi Ben|Are you there?|"));

        ben.chat(1, 7, "Yes, hi Amy!");
        waitFor(() -> row(chat, 0, "Yes, hi Amy!") != null);
        // The server's history, read with the other account's token, ends with the reply followed,
        // one entry earlier, by the second message.
        List<MessageInfoSub> history = ApiClient.getApiService().QueryMessageSubList(ben.token, 1, 999, 1, 0).execute().body().data.list;
        assertEquals("Yes, hi Amy!", history.get(history.size() - 1).message);
        assertEquals("Are you there?", history.get(history.size() - 2).message);
    }

    @Test
    public void giftReportAndNameOfTheChat() throws Exception {
        ChatActivity chat = openChat(1, 0);
        chat.findViewById(R.id.iv_chat_gift).performClick();
        RecyclerView[] gifts = new RecyclerView[1];
        // The gift panel's list appears only after the gift button is tapped, so the test waits
        // for it and for its first row.
        waitFor(() -> (gifts[0] = chat.findViewById(R.id.rv_list)) != null && gifts[0].findViewHolderForAdapterPosition(0) != null);
        gifts[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> server.log().contains("gift gift_rose from user 1 to 2"));
        // After the gift, the server reports 110 coins for the sender.
        assertEquals(110, ApiClient.getApiService().GetUserInfo(token).execute().body().data.coins);
        String gift = "data:gift;rose.png"; // the gift shows as a chat message on both sides
        waitFor(() -> ben.chatTexts().equals(gift + "|") && row(chat, 0, gift) != null);
        assertTrue(rowView(chat, row(chat, 0, gift)).findViewById(R.id.iv_gift).isShown());

        chat.findViewById(R.id.iv_more).performClick();
        // The report dialog's first reason is picked; the server logs it with that reason's exact
        // text.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_report_1).performClick();
        String reason = chat.getString(R.string.report_user_content_1);
        waitFor(() -> server.log().contains("report of user 2 by user 1: " + reason));
        chat.findViewById(R.id.tv_name).performClick();
        // Tapping the chat's name opens the peer's home page, with user_id 2 as an extra.
        Intent home = nextStarted(chat);
        assertEquals(ActivityUserHomePage.class.getName(), home.getComponent().getClassName());
        assertEquals(2, home.getIntExtra("user_id", 0));
    }

    @Test
    public void withoutCanChatTheInputShowsThePayHintAndLuckySendsTheGreeting() {
        // With is_lucky set to 1, opening the chat sends the greeting "Hi!" without any typing.
        openChat(1, 1);
        waitFor(() -> ben.chatTexts().equals("Hi!|"));

        ChatActivity noChat = openChat(3, 0, 0); // carl: not matched with amy, who is not VIP
        // Tapping the input opens a dialog instead of allowing typing.
        noChat.findViewById(R.id.et_chat).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUnacknowledgedMessageEndsFailedAndItsResendKeepsItsReqId() {
        ChatActivity chat = openChat(1, 0);
        // With the socket disconnected, the next message cannot be acknowledged.
        WsManagerNew.getInstance().disconnect();
        waitFor(() -> !ZalreVoApplication.getInstance().ws_is_connext);
        long reqId = send(chat, "Lost");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        // Still in state 0 after 29 seconds; at 31 seconds the message is in state 2, so the
        // failure timeout falls between those two times.
        assertEquals(0, row(chat, reqId, null).state);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, row(chat, reqId, null).state);
        WsManagerNew.getInstance().reconnect();
        waitFor(() -> ZalreVoApplication.getInstance().ws_is_connext);
        // Tapping the failure icon resends the message: it returns to state 0 under the same
        // request id and is queued as sending again.
        rowView(chat, row(chat, reqId, null)).findViewById(R.id.iv_send_fail).performClick();
        assertEquals(0, row(chat, reqId, null).state);
        assertTrue(WsManagerNew.getInstance().hasSending(reqId));
        waitFor(() -> row(chat, reqId, null).state == 1);
        waitFor(() -> ben.chatTexts().equals("Lost|"));
    }

    @Test
    public void aMessageFromAThirdUserDoesNotShowInThisChat() throws Exception {
        ChatActivity chat = openChat(1, 0);
        OtherDevice fay = new OtherDevice("fay@example.com", "fay-pass-1");
        fay.chat(1, 9, "From Fay");
        // Waits until the third device has received more than one frame, so its message has been
        // through the server before the other message is sent.
        waitFor(() -> fay.received.size() > 1);
        ben.chat(1, 10, "From Ben");
        waitFor(() -> row(chat, 0, "From Ben") != null);
        fay.close();
        // The third account's message, sent before the other side's message, which did arrive,
        // never appears in this chat.
        assertEquals(null, row(chat, 0, "From Fay"));
    }

    static String jpegBase64() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 40 by 30 RGB image encoded as JPEG in memory, then returned as Base64.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    @Test
    public void anImageMessageOpensFullScreen() throws Exception {
        ChatActivity chat = openChat(1, 0);
        String image = "data:image/jpeg;base64," + jpegBase64();
        ben.chat(1, 11, image);
        waitFor(() -> row(chat, 0, image) != null);
        // Tapping the image row's content starts the preview screen; the test opens it and waits
        // until its image view has a drawable.
        rowView(chat, row(chat, 0, image)).findViewById(R.id.cl_message_content).performClick();
        Intent intent = nextStarted(chat);
        assertEquals(PreViewImageActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PreViewImageActivity> preview = Robolectric.buildActivity(PreViewImageActivity.class, intent).setup();
        opened.add(preview);
        waitFor(() -> preview.get().findViewById(R.id.pv_image) != null
                && ((ImageView) preview.get().findViewById(R.id.pv_image)).getDrawable() != null);
    }

    @Test
    public void aPictureFromTheAlbumGoesAsAnImageMessage() throws Exception {
        ChatActivity chat = openChat(1, 0);
        chat.findViewById(R.id.iv_chat_more).performClick();
        RecyclerView more = chat.findViewById(R.id.rv_more_list);
        waitFor(() -> more.findViewHolderForAdapterPosition(2) != null);
        // The third entry of the more panel opens the picture picker.
        more.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(PictureSelectorActivity.class.getName(), nextStarted(chat).getComponent().getClassName());

        // the picker hands back the photo picked, through the compress engine and listener it was given
        File photo = File.createTempFile("photo", ".jpg");
        // The same JPEG, decoded back to bytes, is written to a temporary file for the picked
        // media to point at.
        Files.write(photo.toPath(), Base64.getDecoder().decode(jpegBase64()));
        LocalMedia picked = new LocalMedia();
        picked.setPath(photo.getPath());
        picked.setMimeType("image/jpeg");
        // The picker's configured compress engine is called with the picked photo, and its result
        // goes to the configured listener, as when a photo is chosen in the picker.
        PictureSelectionConfig.compressEngine.onCompress(chat, new ArrayList<>(List.of(picked)), PictureSelectionConfig.listener::onResult);
        // The photo reaches the other side as a JPEG data URI.
        waitFor(() -> ben.chatTexts().startsWith("data:image/jpeg;base64,"));
    }
}
