/*
 * Tests the chat between two matched test users, each opened the way a person would: log in, wait
 * for the IM login, switch to the contacts page and tap the match. openChat returns the chat
 * screen once its title shows the peer's name. The tests then send a text and read it on the
 * peer's side, report the peer, or start a voice call, checking the outcome through view holders
 * or the server's log. Both users run in one JVM against one server, so one test can send as one
 * user and read as the other.
 */
package com.zalrevo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageRecyclerView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.TextMessageHolder;
import com.zalrevo.app.R;
import com.zalrevo.app.WithServer;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.adapter.ContactUserAdapter;
import com.zalrevo.app.viewholder.ItemViewHolder_Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.locks.LockSupport;

/** The chat with a match (amy and ben), opened from the contacts page. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends WithServer {

    /** Logs in (the main screen logs in to IM too) and opens the chat with the first match of the contacts page. */
    private static ActivityChat openChat(String email, String password, int userId, String peer) {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, logIn(email, password)).setup().get();
        // The IM SDK reports the logged-in user id as text, so user 1 must read "1"; the contacts
        // page is used only after that login has finished.
        waitFor(() -> String.valueOf(userId).equals(V2TIMManager.getInstance().getLoginUser()));
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Page 2 of the pager is contacts, and row 3 of its list is the first match (rows 0 and 2
        // open other lists, as MainTest shows).
        pager.setCurrentItem(2, false);
        ItemViewHolder_Contact[] match = new ItemViewHolder_Contact[1];
        waitFor(() -> {
            // The pager keeps more than one page list as children, so the contacts list is picked
            // by its adapter's type; the row stays null until it has been laid out.
            for (int i = 0; i < pager.getChildCount(); i++) {
                RecyclerView list = (RecyclerView) pager.getChildAt(i);
                if (list.getAdapter() instanceof ContactUserAdapter) match[0] = (ItemViewHolder_Contact) list.findViewHolderForAdapterPosition(3);
            }
            return match[0] != null;
        });
        assertEquals(peer, match[0].tv_name.getText().toString());
        clickAfterASecond(match[0].layout_item);
        Intent next = nextStarted(main);
        ActivityChat chat = Robolectric.buildActivity(ActivityChat.class, next).setup().get();
        waitFor(() -> peer.equals(((TextView) chat.findViewById(R.id.tv_name)).getText().toString()));
        return chat;
    }

    /**
     * The contact rows take a click only a second after the click before (ClickUtils, on the real
     * clock), which may have been the test before.
     */
    static void clickAfterASecond(View view) {
        // parkNanos waits on the real clock that the click throttle reads, whereas Thread.sleep
        // would only move Robolectric's clock.
        LockSupport.parkNanos(1_000_000_000L);
        view.performClick();
    }

    private static MessageRecyclerView messages(ActivityChat chat) {
        return ((ChatView) chat.findViewById(R.id.chat_layout)).getMessageLayout();
    }

    /** The view under root that shows this text, or null. */
    private static View withText(View root, String text) {
        // contentEquals compares the shown CharSequence, so styled or non-String text also
        // matches; the search is depth-first and returns the first match.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aTextReachesThePeersChat() {
        ActivityChat amys = openChat("amy@example.com", "amy-pass-1", 1, "Ben");
        // The input bar is the input layout's second child, with the text box as its first child
        // and the view clicked to send as its second.
        ViewGroup inputBar = (ViewGroup) ((ChatView) amys.findViewById(R.id.chat_layout)).getInputLayout().getChildAt(1);
        ((EditText) inputBar.getChildAt(0)).setText("Hi Ben, hiking on Sunday?");
        inputBar.getChildAt(1).performClick();

        // The peer's chat is opened only after the send, in the same JVM, so the message has to
        // reach it through the server.
        MessageRecyclerView bens = messages(openChat("ben@example.com", "ben-pass-1", 2, "Amy"));
        TextMessageHolder[] last = new TextMessageHolder[1];
        // The last adapter position holds the newest message, and the cast expects a text message
        // there.
        waitFor(() -> (last[0] = (TextMessageHolder) bens.findViewHolderForAdapterPosition(bens.getAdapter().getItemCount() - 1)) != null);
        assertEquals("Hi Ben, hiking on Sunday?", last[0].msgBodyText.getText().toString());
        // A shown left icon means the message appears as received from the peer rather than sent.
        assertTrue(last[0].leftUserIcon.isShown());
    }

    @Test
    public void aReportFromTheChatReachesTheServer() {
        ActivityChat chat = openChat("amy@example.com", "amy-pass-1", 1, "Ben");
        chat.findViewById(R.id.img_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_report_1).performClick();
        // After the toast, the server's log must hold a line with the reported and reporting user
        // ids and the text of the first report reason.
        waitFor(() -> "Report successfully".equals(ShadowToast.getTextOfLatestToast()));
        String reason = chat.getString(R.string.report_user_content_1);
        assertTrue(server.log().contains("report of user 2 by user 1: " + reason));
    }

    @Test
    public void theVoiceCallButtonStartsAVoiceCall() {
        ActivityChat chat = openChat("ben@example.com", "ben-pass-1", 2, "Amy");
        // The call is only tried once the application reports its websocket as connected.
        waitFor(() -> ZalreVoApplication.getInstance().ws_is_connext);
        // The voice call entry is found by its shown text; if no view shows that text, withText
        // returns null and the click throws.
        withText(chat.findViewById(R.id.chat_layout), "Voice call").performClick();
        // The server logs the call with caller and callee ids and its type.
        waitFor(() -> server.log().stream().anyMatch(line -> line.endsWith("from user 2 to 1 (voice)")));
        assertFalse(chat.isFinishing());
    }
}
