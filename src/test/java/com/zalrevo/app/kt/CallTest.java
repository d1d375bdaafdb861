/*
 * Tests voice and video calls between the logged-in account in ChatActivity and a second account
 * driven as OtherDevice over its own websocket. Before each test, both accounts log in, the app's
 * websocket singleton is rebuilt and reconnected, call permissions are granted, and the chat is
 * opened. A call begins either when the other side requests begin_video or when the chat's video
 * button is clicked. The app then starts a call screen, which callScreen() reads from the chat's
 * next started intent and opens. Every opened controller is kept in opened and torn down, together
 * with the other device, after the test.
 */
package com.zalrevo.app.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zalrevo.app.R;
import com.zalrevo.app.WithServer;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.adapter.ChatGiftAdapter;
import com.zalrevo.app.kt.activity.ChatActivity;
import com.zalrevo.app.kt.activity.VideoChatActivity;
import com.zalrevo.app.kt.activity.VoiceCallActivity;
import com.zalrevo.app.kt.adapter.CallMessageAdapter;
import com.zalrevo.app.kt.fragments.VideoChatFragment;
import com.zalrevo.app.kt.fragments.WaitCallVideoFragment;
import com.zalrevo.app.model.ChatInfo;
import com.zalrevo.app.model.ChatMessageInfo;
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

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Calls between amy (this app, in her chat with ben) and ben (his own app, driven through the websocket). */
@RunWith(RobolectricTestRunner.class)
public class CallTest extends WithServer {
    /**
     * Granted up front so that the call screens can start the camera and microphone without a
     * permission prompt.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT};
    /**
     * Controllers opened by open(), all paused, stopped and destroyed in closeAll().
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private OtherDevice ben;
    private ChatActivity chat;

    /**
     * Each test is a new start of the app, but Robolectric keeps static state between tests: the
     * websocket singleton, made for an earlier test's Application, is closed and made anew for this
     * one after the log-in, as its onCreate makes it on a device, and connected.
     */
    static void newWebsocketSingleton() throws Exception {
        // Reconnects are cancelled before the socket is closed, so the old instance cannot reopen
        // a connection once it is closed.
        WsManagerNew old = WsManagerNew.getInstance();
        Method cancelReconnect = WsManagerNew.class.getDeclaredMethod("cancelReconnect");
        cancelReconnect.setAccessible(true);
        cancelReconnect.invoke(old);
        // closeBlocking returns only after the close completes, so the old socket is gone before a
        // new one is made.
        old.mSocketClient.closeBlocking();
        Field instance = WsManagerNew.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Clearing the static mInstance makes the next getInstance() build a new instance bound to
        // this test's Application.
        instance.set(null, null);
        WsManagerNew.getInstance().init();
        // Calls cannot start until the app's flag shows the new socket is connected.
        waitFor(() -> ZalreVoApplication.getInstance().ws_is_connext);
    }

    @Before
    public void logInBothAndOpenTheChat() throws Exception {
        // The log-in must come before the socket is rebuilt, because the new connection uses this
        // session.
        logIn("amy@example.com", "amy-pass-1");
        newWebsocketSingleton();
        Application app = ZalreVoApplication.getInstance();
        shadowOf(app).grantPermissions(PERMISSIONS);
        ben = new OtherDevice("ben@example.com", "ben-pass-1");
        ChatInfo info = new ChatInfo();
        // The chat's peer is the second account, given as its user id in text form, with can_chat
        // set so the chat allows input.
        info.id = String.valueOf(ben.me.user_id);
        info.can_chat = 1;
        chat = open(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("chatInfo", info));
    }

    @After
    public void closeAll() {
        ben.close();
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are ready to
        // use when it is returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The call screen the websocket layer starts when the server sends the call (ag_join_room). */
    <T extends Activity> T callScreen(Class<T> type) {
        Intent intent = nextStarted(chat);
        // The call screen's type depends on the call, so its class is checked before the screen is
        // built from the intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The ringing or waiting screen over the call's video. */
    static View waiting(VideoChatActivity call) {
        // Returns the view of the first WaitCallVideoFragment attached to the call screen, and
        // fails the test if none is attached.
        for (Fragment f : call.getSupportFragmentManager().getFragments()) if (f instanceof WaitCallVideoFragment) return f.requireView();
        throw new AssertionError("no waiting screen");
    }

    static List<ChatMessageInfo> comments(Activity screen) {
        // The comment list's adapter data, including text and gift rows, in the order the adapter
        // holds them.
        return ((CallMessageAdapter) ((RecyclerView) screen.findViewById(R.id.rv_list)).getAdapter()).getData();
    }

    static void comment(Activity screen, String text) {
        EditText et = screen.findViewById(R.id.et_comment);
        et.setText(text);
        // IME_ACTION_DONE sends the comment the same way the keyboard's done key does.
        et.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Sends a gift through the API as the given device; a from_id, the room id, is added only when
     * roomId is not null.
     */
    static void gift(OtherDevice from, int toId, String kind, String roomId) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("token", from.token);
        p.put("id", "61");
        p.put("to_id", String.valueOf(toId));
        p.put("from", kind);
        if (roomId != null) p.put("from_id", roomId);
        // The API has to report status 200, or the test fails at this point rather than later
        // while waiting for the gift.
        assertEquals(200, ApiClient.getApiService().SendGiftRequest(p).execute().body().status);
    }

    @Test
    public void videoCallRingsIsAnsweredCarriesCommentsAndGiftsAndHangsUpOnBothSides() throws Exception {
        // The other account calls user id 1, the logged-in account, as "user 1" in the server log
        // lines checked elsewhere.
        ben.request("begin_video", "\"to_id\":\"1\",\"is_video\":1");
        JsonObject room = ben.waitFor("ag_join_room").getAsJsonObject("data");
        VideoChatActivity call = callScreen(VideoChatActivity.class);
        assertTrue(call.findViewById(R.id.tv_answer).isShown() && call.findViewById(R.id.tv_reject).isShown());
        assertEquals("Ben", ((TextView) call.findViewById(R.id.tv_name)).getText().toString());

        call.findViewById(R.id.tv_answer).performClick();
        // Answering sends ag_start_video to the caller, and its data is the room id from
        // ag_join_room.
        assertEquals(room.get("id").getAsString(), ben.waitFor("ag_start_video").get("data").getAsString());
        VideoChatFragment video = (VideoChatFragment) call.getSupportFragmentManager().findFragmentById(R.id.content);
        // The RTC engine has joined the channel named by the room's chat_name, with local video
        // not muted.
        assertEquals(room.get("chat_name").getAsString(), video.getRtcEngine().channel);
        assertFalse(video.getRtcEngine().localVideoMuted);
        TextView clock = call.findViewById(R.id.tv_time);
        // The pattern matches 00:01 to 00:09, which shows the timer started after the answer and
        // has run less than ten seconds.
        waitFor(() -> clock.getText().toString().matches("00:0[1-9]"));

        comment(call, "hi ben");
        assertEquals("hi ben", ben.waitFor("video_txt").getAsJsonObject("data").get("text").getAsString());
        ben.request("video_txt", "\"to_id\":\"1\",\"text\":\"hi amy\"");
        // A comment from the other side arrives over the websocket and appears as a row showing
        // the sender's name.
        waitFor(() -> comments(call).stream().anyMatch(m -> "hi amy".equals(m.message) && "Ben".equals(m.name)));
        gift(ben, 1, "1", null);
        // A gift sent through the API appears in the comment list as a row with msg_type 2.
        waitFor(() -> comments(call).stream().anyMatch(m -> m.msg_type == 2 && "Ben".equals(m.name)));
        call.findViewById(R.id.cl_bottom_content).findViewById(R.id.iv_gift).performClick(); // the gift button, not a gift row's picture
        // Clicking the first gift in the panel sends it to the caller, who receives video_gift
        // with fromId 1.
        findGifts(call.findViewById(R.id.vp_gift_content)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1, ben.waitFor("video_gift").getAsJsonObject("data").get("fromId").getAsInt());

        call.findViewById(R.id.iv_report).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The report dialog is closed again before the hang-up.
        ShadowDialog.getLatestDialog().dismiss();

        call.findViewById(R.id.iv_end_call).performClick();
        waitFor(call::isFinishing);
        // Hanging up sends ag_leave_room with the room id to the other side.
        assertEquals(room.get("id").getAsInt(), ben.waitFor("ag_leave_room").get("data").getAsInt());
    }

    @Test
    public void voiceCallRingsIsAnsweredTogglesTheMicAndHangsUpOnBothSides() {
        ben.request("begin_video", "\"to_id\":\"1\",\"is_video\":0");
        String id = ben.waitFor("ag_join_room").getAsJsonObject("data").get("id").getAsString();
        VoiceCallActivity call = callScreen(VoiceCallActivity.class);
        // While ringing, the voice screen shows the voice invitation text, and the mic button
        // stays hidden until the call is answered.
        assertEquals(call.getString(R.string.invite_voice), ((TextView) call.findViewById(R.id.tv_desc)).getText().toString());
        assertFalse(call.findViewById(R.id.tv_mic).isShown());

        call.findViewById(R.id.tv_answer).performClick();
        assertEquals(id, ben.waitFor("ag_start_video").get("data").getAsString());
        // Answering shows the mic button and hides the answer button.
        assertTrue(call.findViewById(R.id.tv_mic).isShown() && !call.findViewById(R.id.tv_answer).isShown());
        TextView clock = call.findViewById(R.id.tv_duration);
        waitFor(() -> clock.getText().toString().matches("00:0[1-9]"));
        call.findViewById(R.id.tv_mic).performClick();
        assertTrue(call.findViewById(R.id.tv_mic).isSelected());

        // After the answer, tv_reject hangs up the call.
        call.findViewById(R.id.tv_reject).performClick();
        waitFor(call::isFinishing);
        assertEquals(Integer.parseInt(id), ben.waitFor("ag_leave_room").get("data").getAsInt());
    }

    @Test
    public void callerWaitsThenSeesTheCoinsLeftAndTheCallEndsWhenTheyRunOut() throws Exception {
        String token = chat.getSharedPreferences("setting", 0).getString("token", "");
        // The caller's expected minutes: subtract 60 from the coins and divide by 60, dropping any
        // remainder; for example, 250 coins give (250 - 60) / 60 = 3.
        int minutesLeft = (ApiClient.getApiService().GetUserInfo(token).execute().body().data.coins - 60) / 60;
        // Here the logged-in account calls from the chat's video button, so the other side
        // receives ag_join_room as the callee.
        chat.findViewById(R.id.iv_video_chat).performClick();
        String id = ben.waitFor("ag_join_room").getAsJsonObject("data").get("id").getAsString();
        VideoChatActivity call = callScreen(VideoChatActivity.class);
        assertFalse(call.findViewById(R.id.tv_answer).isShown());
        // The caller sees no answer button, only a waiting hint formatted with "60".
        assertEquals(call.getString(R.string.invite_video_chat_hint_fmt, "60"), ((TextView) waiting(call).findViewById(R.id.tv_hint)).getText().toString());

        // The other side picks up by sending ag_pick_up with the room id as video_chat_id.
        ben.request("ag_pick_up", "\"video_chat_id\":\"" + id + "\"");
        TextView coinsLeft = call.findViewById(R.id.tv_top_hint);
        waitFor(() -> coinsLeft.getText().toString().equals(call.getString(R.string.video_chat_coin_left_fmt, String.valueOf(minutesLeft))));
        assertTrue(coinsLeft.isShown());
        // Charges calls on the server up to three times, and stops early once the call screen is
        // finishing.
        for (int i = 0; i < 3 && !call.isFinishing(); i++) {
            server.chargeCalls();
            waitFor(() -> true);
        }
        waitFor(call::isFinishing);
        // A call ended for lack of coins is reported to the other side as ag_close_by_coin with
        // the room id.
        assertEquals(Integer.parseInt(id), ben.waitFor("ag_close_by_coin").get("data").getAsInt());
    }

    @Test
    public void rejectedCallEndsOnBothSides() {
        ben.request("begin_video", "\"to_id\":\"1\",\"is_video\":1");
        int id = ben.waitFor("ag_join_room").getAsJsonObject("data").get("id").getAsInt();
        VideoChatActivity call = callScreen(VideoChatActivity.class);
        call.findViewById(R.id.tv_reject).performClick();
        waitFor(call::isFinishing);
        assertEquals(id, ben.waitFor("ag_leave_room").get("data").getAsInt());
        // The server records the rejection against user 1, the logged-in account.
        assertTrue(server.log().contains("call " + id + " rejected by user 1"));
    }

    /** The first page of the gift panel, once laid out. */
    static RecyclerView findGifts(ViewGroup pager) {
        RecyclerView[] found = new RecyclerView[1];
        // The one-element array holds the match, because a lambda can only capture effectively
        // final locals; the wait ends once the gift list exists and its first row is laid out.
        waitFor(() -> (found[0] = find(pager)) != null && found[0].findViewHolderForAdapterPosition(0) != null);
        return found[0];
    }

    private static RecyclerView find(View v) {
        // Searches depth first and returns the first RecyclerView whose adapter is a
        // ChatGiftAdapter; other views that are not ViewGroups end a branch with null.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof ChatGiftAdapter) return (RecyclerView) v;
        if (!(v instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = find(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }
}
