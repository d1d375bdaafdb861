/*
 * Drives live rooms with the app's logged-in user (user 1) as host or viewer, and with other
 * accounts as OtherDevice websocket clients. Before each test the user logs in, a fresh websocket
 * singleton is made, permissions are granted and the main screen opens. Afterwards every other
 * device is closed and every opened activity is taken down. The app side is driven by clicks on
 * views and on popups found under the content view. The other side is driven by JSON requests and
 * checked through the messages each device receives and through the server log.
 */
package com.zalrevo.app.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrevo.app.R;
import com.zalrevo.app.WithServer;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.activity.ActivityMain;
import com.zalrevo.app.activity.ActivityPayCoins;
import com.zalrevo.app.kt.activity.LiveActivity;
import com.zalrevo.app.kt.activity.LiveEndActivity;
import com.zalrevo.app.kt.common.widget.Invite1V1PopupView;
import com.zalrevo.app.kt.common.widget.LiveAudienceListPopupView;
import com.zalrevo.app.kt.common.widget.LiverInfoPopupView;
import com.zalrevo.app.kt.widget.EndLivePopupView;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.net.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/** Live rooms: amy (this app, its main screen open) hosts or watches; the others are their own apps, driven through the websocket. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest extends WithServer {
    /**
     * Each activity opened through open, kept so closeAll can take it down after the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Each device made through other, closed after the test.
     */
    private final List<OtherDevice> others = new ArrayList<>();
    private Application app;
    private String token;

    /**
     * Runs before every test, so each starts with a fresh websocket singleton and the main screen
     * already open. The rooms are opened on top of it.
     */
    @Before
    public void logInAndOpenTheMainScreen() throws Exception {
        logIn("amy@example.com", "amy-pass-1");
        CallTest.newWebsocketSingleton();
        app = ZalreVoApplication.getInstance();
        shadowOf(app).grantPermissions(CallTest.PERMISSIONS);
        // Kept for the API calls the tests make as this user, such as fetching the host's
        // UserInfo.
        token = app.getSharedPreferences("setting", 0).getString("token", "");
        open(ActivityMain.class, new Intent(app, ActivityMain.class));
    }

    @After
    public void closeAll() {
        // Devices are closed before the activities, so no device is still sending to a screen
        // being destroyed.
        for (OtherDevice d : others) d.close();
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume, so it is showing when
        // returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private OtherDevice other(String name) throws Exception {
        OtherDevice d = new OtherDevice(name + "@example.com", name + "-pass-1");
        others.add(d);
        return d;
    }

    /** The room as its host's app opens it: room id, channel and token; userInfo (the host) only for a viewer. */
    private LiveActivity live(String id, UserInfo host) {
        // With no userInfo the screen opens as the host's own room, as in the first test.
        Intent intent = new Intent(app, LiveActivity.class).putExtra("id", id).putExtra("name", "live_" + id).putExtra("token", "rtc-token");
        return open(LiveActivity.class, host == null ? intent : intent.putExtra("userInfo", host));
    }

    /** The popup of this type shown over the screen, waiting for it. */
    private static <T extends View> T popup(Activity screen, Class<T> type) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        // A one-slot array, because the lambda cannot assign a local variable. Only direct
        // children of the content view are searched, and if several match, the last one wins.
        Object[] found = new Object[1];
        waitFor(() -> {
            for (int i = 0; i < content.getChildCount(); i++) if (type.isInstance(content.getChildAt(i))) found[0] = content.getChildAt(i);
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** A host opens a room with a ping; the viewer's screen joins it by asking for its viewers. */
    private void openRoom(OtherDevice host, String id) {
        // The id is pasted into the JSON as is, so it must not contain a quote.
        host.request("ping_studio", "\"studio_id\":\"" + id + "\"");
        // Waits until the server logs the room as opened by this device's user, so a viewer
        // joining next finds it.
        waitFor(() -> server.log().contains("room " + id + " opened by user " + host.me.user_id));
    }

    private static boolean shows(LiveActivity live, int type, String name, String message) {
        // A null name or message matches any value, so only the type is checked, as at the wait
        // for type 4.
        return CallTest.comments(live).stream().anyMatch(m -> m.msg_type == type && (name == null || name.equals(m.name))
                && (message == null || message.equals(m.message)));
    }

    @Test
    public void hostSeesViewersTheirCommentsAndGiftsTakesA1v1AndEndsTheLive() throws Exception {
        LiveActivity live = live("amy-1", null);
        // Nothing else can join before the server has the room, so the test waits for it here.
        waitFor(() -> server.log().contains("room amy-1 opened by user 1"));
        OtherDevice ben = other("ben");
        // The other device becomes a viewer the way the app's viewer screen does: by asking the
        // API for the room's viewers.
        ApiClient.getApiService().getLiveUsers(ben.token, "amy-1").execute();
        TextView count = live.findViewById(R.id.tv_audience_num);
        // Both the counter and the audience list must show the single viewer.
        waitFor(() -> count.getText().toString().equals("1") && ((RecyclerView) live.findViewById(R.id.rv_audience)).getAdapter().getItemCount() == 1);
        waitFor(() -> shows(live, 4, null, null));

        ben.request("studio_txt", "\"studio_id\":\"amy-1\",\"text\":\"nice live\"");
        waitFor(() -> shows(live, 1, "Ben", "nice live"));
        CallTest.gift(ben, 1, "2", "amy-1");
        waitFor(() -> shows(live, 2, "Ben", null));

        // The viewer asks the host, user 1, for a video 1v1. Accepting in the popup makes the
        // server send the viewer studio_video_start, whose data is the id used to hang up.
        ben.request("begin_video", "\"to_id\":\"1\",\"is_video\":1");
        popup(live, Invite1V1PopupView.class).findViewById(R.id.iv_agreement).performClick();
        String videoId = ben.waitFor("studio_video_start").get("data").getAsString();
        waitFor(() -> live.findViewById(R.id.group_video_chat).getVisibility() == View.VISIBLE);
        ben.request("studio_video_hang", "\"studio_id\":\"" + videoId + "\"");
        // Hanging up switches the host back from the video layout to the live one.
        waitFor(() -> live.findViewById(R.id.group_live).getVisibility() == View.VISIBLE);

        live.findViewById(R.id.iv_end_call).performClick();
        // Ending takes two steps, the end button and then the confirming popup. The viewer is then
        // told the room was left.
        popup(live, EndLivePopupView.class).findViewById(R.id.tv_end).performClick();
        assertTrue(live.isFinishing());
        ben.waitFor("studio_leave_room");
    }

    @Test
    public void viewerSeesTheHostCommentsGiftsLikesAsksFor1v1AndIsSentToTheEndWhenItEnds() throws Exception {
        OtherDevice ben = other("ben");
        openRoom(ben, "ben-1");
        // The host's full UserInfo comes from the API, since the viewer screen is opened with it.
        UserInfo host = ApiClient.getApiService().QueryUserListByID(token, "2").execute().body().data.get(0);
        LiveActivity live = live("ben-1", host);
        // The host's device sees the viewer join with user id 1.
        assertEquals(1, ben.waitFor("studio_user_join").getAsJsonObject("data").getAsJsonObject("userInfo").get("user_id").getAsInt());
        assertEquals("Ben", ((TextView) live.findViewById(R.id.tv_liver_name)).getText().toString());

        CallTest.comment(live, "hello ben");
        assertEquals("hello ben", ben.waitFor("studio_txt").getAsJsonObject("data").get("content").getAsString());
        waitFor(() -> shows(live, 1, "Amy", "hello ben"));

        live.findViewById(R.id.cl_bottom_content).findViewById(R.id.iv_gift).performClick(); // the gift button, not a gift row's picture
        RecyclerView gifts = CallTest.findGifts(live.findViewById(R.id.vp_gift_content));
        gifts.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("rose.png", ben.waitFor("studio_gift").getAsJsonObject("data").get("image").getAsString());
        TextView coins = live.findViewById(R.id.tv_coins_balance);
        // After the first gift row is sent, the shown balance must read 110 coins in the app's
        // format.
        waitFor(() -> coins.getText().toString().equals(live.getString(R.string.coins_fmt, 110)));

        live.findViewById(R.id.iv_liver_like).performClick();
        // The host starts out liked, so this tap clears is_like both on the screen and on the
        // server.
        waitFor(() -> live.getLiverInfo().is_like == 0);
        assertEquals(0, ApiClient.getApiService().QueryUserListByID(token, "2").execute().body().data.get(0).is_like);

        live.findViewById(R.id.cl_liver_content).performClick();
        popup(live, LiverInfoPopupView.class).dismiss();
        RecyclerView audience = live.findViewById(R.id.rv_audience);
        waitFor(() -> audience.findViewHolderForAdapterPosition(0) != null);
        audience.findViewHolderForAdapterPosition(0).itemView.performClick();
        popup(live, LiveAudienceListPopupView.class).dismiss();
        live.findViewById(R.id.iv_report).performClick();
        // The report button shows a dialog, not a popup view, so it is found through ShadowDialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        live.findViewById(R.id.iv_video_chat).performClick();
        // The host is sent the request naming the viewer, while the viewer's own popup hides the
        // accept button.
        assertEquals(1, ben.waitFor("studio_video_request").getAsJsonObject("data").getAsJsonObject("userInfo").get("user_id").getAsInt());
        Invite1V1PopupView asking = popup(live, Invite1V1PopupView.class);
        assertEquals(View.GONE, asking.findViewById(R.id.iv_agreement).getVisibility());
        asking.dismiss();
        // With a stored balance of 0, the next request sends the viewer to the coin shop instead
        // of the host.
        app.getSharedPreferences("setting", 0).edit().putInt("coins", 0).apply();
        LockSupport.parkNanos(900_000_000L); // the button takes one tap in 800 ms
        live.findViewById(R.id.iv_video_chat).performClick();
        assertEquals(ActivityPayCoins.class.getName(), nextStarted(live).getComponent().getClassName());

        ben.request("studio_hang_up", "\"studio_id\":\"ben-1\"");
        // When the host ends the room, the viewer is moved to the end card and the live screen
        // finishes.
        assertEquals(LiveEndActivity.class.getName(), nextStarted(live).getComponent().getClassName());
        assertTrue(live.isFinishing());
    }

    @Test
    public void viewersCommentReachesOnlyTheViewersOfThatRoom() throws Exception {
        OtherDevice ben = other("ben");
        OtherDevice carl = other("carl");
        OtherDevice dan = other("dan");
        // Two rooms are hosted at once, with a third device watching only the second one.
        openRoom(ben, "ben-2");
        openRoom(carl, "carl-2");
        ApiClient.getApiService().getLiveUsers(dan.token, "carl-2").execute();
        UserInfo host = ApiClient.getApiService().QueryUserListByID(token, "2").execute().body().data.get(0);
        LiveActivity live = live("ben-2", host);
        ben.waitFor("studio_user_join");

        CallTest.comment(live, "only here");
        // The viewer's own room does receive the comment, so its absence elsewhere is not just a
        // failed send.
        assertEquals("only here", ben.waitFor("studio_txt").getAsJsonObject("data").get("content").getAsString());
        // The first comment that carl's room gets is its own: amy's, sent before it, never reached it.
        dan.request("studio_txt", "\"studio_id\":\"carl-2\",\"text\":\"other room\"");
        // The sender of a room comment gets it back too. Because waitFor returns the first
        // studio_txt received, the line below would read "only here" if that comment had leaked
        // into the other room.
        assertEquals("other room", dan.waitFor("studio_txt").getAsJsonObject("data").get("content").getAsString());
        assertEquals("other room", carl.waitFor("studio_txt").getAsJsonObject("data").get("content").getAsString());
    }
}
