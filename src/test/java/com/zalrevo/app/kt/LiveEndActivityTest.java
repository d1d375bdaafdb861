/*
 * Checks the card shown when a live ends, seen by the logged-in user for host user 2. The card is
 * given only the host's id and must load the name. Its state button is tapped twice: once to
 * unlike and once to like again, each checked on the icon and in the server's like list. The test
 * then checks that the chat button opens ChatActivity for that host, and that the video button
 * sends begin_video over the websocket once the app is connected.
 */
package com.zalrevo.app.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevo.app.R;
import com.zalrevo.app.WithServer;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.kt.activity.ChatActivity;
import com.zalrevo.app.kt.activity.LiveEndActivity;
import com.zalrevo.app.model.ChatInfo;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.net.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.concurrent.locks.LockSupport;

/** The live-ended card of ben's room, as amy (who likes him) sees it. */
@RunWith(RobolectricTestRunner.class)
public class LiveEndActivityTest extends WithServer {

    /**
     * Reads only the first page of 30 liked users of the token's owner, so a liked user beyond
     * that page gives false. The IOException is rethrown unchecked so the call can sit inside an
     * assert.
     */
    private static boolean likes(String token, int userId) {
        try {
            return ApiClient.getApiService().QueryUserLikeList(token, "", 1, 30).execute().body().data.users
                    .stream().anyMatch(u -> u.user_id == userId);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void theCardShowsTheHostLikesOpensTheChatAndCalls() {
        logIn("amy@example.com", "amy-pass-1");
        // The token logIn stored; the like-list checks below are made as this user.
        String token = ZalreVoApplication.getGlobalContext().getSharedPreferences("setting", 0).getString("token", "");
        UserInfo host = new UserInfo();
        host.user_id = 2;
        // Only user_id is set, so the name "Ben" awaited below can only come from the card loading
        // the host itself.
        ActivityController<LiveEndActivity> controller = Robolectric.buildActivity(LiveEndActivity.class,
                new Intent(ZalreVoApplication.getGlobalContext(), LiveEndActivity.class).putExtra("data", host)).setup();
        LiveEndActivity card = controller.get();
        waitFor(() -> ((TextView) card.findViewById(R.id.tv_name)).getText().toString().equals("Ben"));

        ImageView state = card.findViewById(R.id.iv_state);
        // The card opens as matched, so the server already has this user liking user 2. The first
        // tap undoes the like and the second restores it.
        assertEquals(R.mipmap.icon_live_end_matched, shadowOf(state.getDrawable()).getCreatedFromResId());
        state.performClick();
        waitFor(() -> shadowOf(state.getDrawable()).getCreatedFromResId() == R.mipmap.icon_live_end_like);
        assertFalse(likes(token, 2));
        // Without this pause the second tap is dropped and the wait below times out.
        LockSupport.parkNanos(900_000_000); // the button takes one tap in 800 ms of real time
        state.performClick();
        waitFor(() -> shadowOf(state.getDrawable()).getCreatedFromResId() == R.mipmap.icon_live_end_matched);
        assertTrue(likes(token, 2));

        card.findViewById(R.id.iv_chat).performClick();
        Intent chat = nextStarted(card);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is addressed by the host's id as a string.
        assertEquals("2", ((ChatInfo) chat.getSerializableExtra("chatInfo")).id);

        // The call is made over the websocket, so the tap waits for ws_is_connext. The server then
        // logs the request as coming from user 1, the caller.
        waitFor(() -> ZalreVoApplication.getInstance().ws_is_connext);
        card.findViewById(R.id.iv_video_chat).performClick();
        waitFor(() -> server.log().contains("ws begin_video from user 1"));
        controller.pause().stop().destroy();
    }
}
