/*
 * Tests the main screen's four pages and the screens they open, each test starting as a later app
 * launch would: a log-in stores the token, the splash routes the stored log-in to ActivityMain,
 * and that activity is built from the splash's intent before each test. page switches the pager
 * and waits for the wanted list, told apart by its adapter class, and started waits for the next
 * screen that main opens. Expected values are fetched from the server's API with the stored token,
 * and effects on the server are read back through the API or its log.
 */
package com.zalrevo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.zalrevo.app.R;
import com.zalrevo.app.WithServer;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.adapter.ContactUserAdapter;
import com.zalrevo.app.adapter.FeaturedAdapter;
import com.zalrevo.app.adapter.MomentInfoAdapter;
import com.zalrevo.app.adapter.PhotosAdapter;
import com.zalrevo.app.common.Dialog_Lucky_Suggestion;
import com.zalrevo.app.common.Dialog_Model;
import com.zalrevo.app.common.NotificationClickReceiver;
import com.zalrevo.app.dbutils.DbNotification;
import com.zalrevo.app.model.MomentInfo;
import com.zalrevo.app.model.MomentInfo_1;
import com.zalrevo.app.model.NotificationInfo;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.utils.MD5;
import com.zalrevo.app.utils.MarketUtils;
import com.zalrevo.app.viewholder.ItemViewHolder_Comment_1;
import com.zalrevo.app.viewholder.ItemViewHolder_Contact;
import com.zalrevo.app.viewholder.ItemViewHolder_Featured;
import com.zalrevo.app.viewholder.ItemViewHolder_Me;
import com.zalrevo.app.viewholder.ItemViewHolder_Moment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/** The main screen's pages, reached by the start with a stored log-in (amy, matched with ben). */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends WithServer {
    /**
     * Set again before each test: the main screen built from the splash's intent, and the token
     * the log-in left in preferences.
     */
    private ActivityMain main;
    private String token;

    @Before
    public void startWithStoredLogIn() {
        // The screen the log-in opens is ignored; the splash then starts from the stored log-in.
        logIn("amy@example.com", "amy-pass-1");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Two seconds of looper time let the splash's delayed work run before its next screen is
        // awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = nextStarted(splash);
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        token = main.getSharedPreferences("setting", 0).getString("token", "");
    }

    /** Page `index` of the pager, shown, once the list there has its row `position` laid out. */
    private RecyclerView page(int index, Class<?> adapter, int position) {
        // The switch is immediate, without smooth scrolling; the list is returned only once its
        // given row is laid out, so the page's data has arrived too.
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(index, false);
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                RecyclerView child = (RecyclerView) pager.getChildAt(i);
                if (adapter.isInstance(child.getAdapter()) && child.findViewHolderForAdapterPosition(position) != null) {
                    list[0] = child;
                    return true;
                }
            }
            return false;
        });
        return list[0];
    }

    private String started() {
        return nextStarted(main).getComponent().getClassName();
    }

    @Test
    public void featuredListsTheServersUsersAndStoresALike() throws Exception {
        // The first user not yet liked is found in the server's own featured list; the loop throws
        // IndexOutOfBoundsException if every user is liked.
        List<UserInfo> users = ApiClient.getApiService().QueryFeaturedList(token, 1, 30).execute().body().data.users;
        int k = 0;
        while (users.get(k).is_like == 1) {
            k++;
        }
        UserInfo liked = users.get(k);
        // Each featured row shows two users, so user k is in row k / 2, on the left when k is
        // even: k = 3 is the right-hand user of row 1.
        ItemViewHolder_Featured row = (ItemViewHolder_Featured) page(0, FeaturedAdapter.class, k / 2).findViewHolderForAdapterPosition(k / 2);
        String name = (k % 2 == 0 ? row.tv_name_age_1 : row.tv_name_age_2).getText().toString();
        assertTrue(name, name.startsWith(liked.name));

        (k % 2 == 0 ? row.img_video_1 : row.img_video_2).performClick();
        // The like is checked through the server's like list, polled until it holds the tapped
        // user's id.
        waitFor(() -> {
            try {
                return ApiClient.getApiService().QueryUserLikeList(token, "", 1, 30).execute().body().data.users
                        .stream().anyMatch(u -> u.user_id == liked.user_id);
            } catch (Exception e) {
                // Checked exceptions from execute cannot leave the lambda, so they are rethrown
                // unchecked and fail the test.
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void momentsPageShowsTheServersMoments() throws Exception {
        MomentInfo_1 moments = ApiClient.getApiService().QueryPhotosMomentList(token, "photos", 1, 30).execute().body().data;
        PhotosAdapter.ViewHolder first = (PhotosAdapter.ViewHolder) page(1, PhotosAdapter.class, 0).findViewHolderForAdapterPosition(0);
        // Row 0 of page 1 must show the text of the first moment in the server's photos list.
        assertEquals(moments.moments.get(0).moment, first.tv_content.getText().toString());
    }

    @Test
    public void contactsListTheMatchesAndOpenMyLikesAndTheBlockList() {
        // On the contacts page, row 3 is the match, row 0 opens the like list and row 2 the block
        // list.
        RecyclerView contacts = page(2, ContactUserAdapter.class, 3);
        assertEquals("Ben", ((ItemViewHolder_Contact) contacts.findViewHolderForAdapterPosition(3)).tv_name.getText().toString());
        ((ItemViewHolder_Contact) contacts.findViewHolderForAdapterPosition(0)).layout_item.performClick();
        assertEquals(ActivityLikeList.class.getName(), started());
        ((ItemViewHolder_Contact) contacts.findViewHolderForAdapterPosition(2)).layout_item.performClick();
        assertEquals(ActivityBlockList.class.getName(), started());
    }

    @Test
    public void contactRowOpensTheChatWithThatUser() {
        ItemViewHolder_Contact ben = (ItemViewHolder_Contact) page(2, ContactUserAdapter.class, 3).findViewHolderForAdapterPosition(3);
        ChatTest.clickAfterASecond(ben.layout_item);
        Intent chat = nextStarted(main);
        assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
        assertEquals("Ben", ((ChatInfo) chat.getSerializableExtra("chatInfo")).getChatName());
    }

    @Test
    public void mePageShowsTheStoredNameAndOpensMyProfile() {
        // Row 0 of the me page is the user's card, whose name must equal the nickname stored in
        // preferences.
        ItemViewHolder_Me me = (ItemViewHolder_Me) page(3, MomentInfoAdapter.class, 0).findViewHolderForAdapterPosition(0);
        assertEquals(main.getSharedPreferences("setting", 0).getString("nickname", null), me.tv_name.getText().toString());
        me.layout_user_info.performClick();
        assertEquals(ActivityMyProfile.class.getName(), started());
    }

    @Test
    public void matchFilterOpensWithItsDefaultsAndNarrowsTheUsersPage() {
        ActivityDateFilter filter = Robolectric.buildActivity(ActivityDateFilter.class).setup().get();
        // Before any change, the age range shows its default bounds.
        assertEquals("18 - 80", ((TextView) filter.findViewById(R.id.tv_filter_age)).getText().toString());
        filter.findViewById(R.id.img_verified).performClick();
        View apply = filter.findViewById(R.id.tv_apply);
        // The apply button is clicked only after it is shown.
        waitFor(apply::isShown);
        apply.performClick();

        RecyclerView users = page(0, FeaturedAdapter.class, 0);
        // GetItemCount of 1 here means one row of two users, so the verified filter leaves two
        // users; the wait also needs that row laid out.
        waitFor(() -> ((FeaturedAdapter) users.getAdapter()).GetItemCount() == 1 && users.findViewHolderForAdapterPosition(0) != null);
        ItemViewHolder_Featured row = (ItemViewHolder_Featured) users.findViewHolderForAdapterPosition(0);
        assertTrue(row.tv_name_age_1.getText().toString().startsWith("Ben")); // the verified men; Carl and Eric are not
        assertTrue(row.tv_name_age_2.getText().toString().startsWith("Dan"));
    }

    @Test
    public void aLuckySuggestionShowsAndAcceptingOpensTheChatAsALuckyMatch() throws Exception {
        // The suggestion arrives only after another user asks for a match, so the websocket is
        // awaited first.
        waitFor(() -> ZalreVoApplication.getInstance().ws_is_connext);
        String nonce = "1";
        // The other user logs in directly through the API, with the password hashed as MD5 of the
        // encrypted password followed by the nonce.
        String carl = ApiClient.getApiService().LoginUser("carl@example.com", MD5.getMD5(MarketUtils.encrypt("carl-pass-1") + nonce), nonce)
                .execute().body().data.access.token;
        ApiClient.getApiService().PostLuckyMatchRequest(carl, "text").execute(); // Carl waits for a lucky text chat
        // Waiting by dialog type lets any other dialog shown before the suggestion be skipped.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_Lucky_Suggestion);
        Dialog suggestion = ShadowDialog.getLatestDialog();
        String name = ((TextView) suggestion.findViewById(R.id.tv_name_age)).getText().toString();
        assertTrue(name, name.startsWith("Carl, "));

        suggestion.findViewById(R.id.tv_chat).performClick();
        Intent next = nextStarted(main);
        assertEquals("Carl", ((ChatInfo) next.getSerializableExtra("chatInfo")).getChatName());
        // An is_lucky extra of 1 marks the chat as a lucky match, and the chat screen then shows
        // its lucky info layout.
        assertEquals(1, next.getIntExtra("is_lucky", 0));
        ActivityChat chat = Robolectric.buildActivity(ActivityChat.class, next).setup().get();
        waitFor(() -> chat.findViewById(R.id.layout_lucky_info).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anUnknownTokenAsksToLogInAgainAndClearsTheLogIn() {
        RecyclerView contacts = page(2, ContactUserAdapter.class, 3); // loaded before the log-in is revoked
        // Tokens are revoked on the server after the list has loaded, so the tap on the match is
        // the first request to meet the unknown token.
        server.revokeTokens();
        ((ItemViewHolder_Contact) contacts.findViewHolderForAdapterPosition(3)).layout_item.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_Model);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please login now", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(ActivityLogOrReg.class.getName(), started());
        // Confirming the dialog opens the log-or-register screen and leaves the stored token
        // empty.
        assertEquals("", main.getSharedPreferences("setting", 0).getString("token", ""));
    }

    @Test
    public void aPostedMomentShowsOnTheOpenMainScreen() {
        RecyclerView me = page(3, MomentInfoAdapter.class, 0);
        ActivityAddMoment add = Robolectric.buildActivity(ActivityAddMoment.class).setup().get(); // as the me page's "post now"
        ((EditText) add.findViewById(R.id.et_content)).setText("Picnic by the lake");
        add.findViewById(R.id.img_post).performClick();
        // The me page, built before posting, must show the new moment in row 1 without being
        // reopened.
        waitFor(() -> {
            me.scrollToPosition(1); // below my card: my newest moment
            return me.findViewHolderForAdapterPosition(1) instanceof ItemViewHolder_Moment
                    && ((ItemViewHolder_Moment) me.findViewHolderForAdapterPosition(1)).tv_content.getText().toString().equals("Picnic by the lake");
        });
    }

    @Test
    public void aCommentReportReachesTheServerAndTheNextCommentIsNoReply() {
        ((PhotosAdapter.ViewHolder) page(1, PhotosAdapter.class, 0).findViewHolderForAdapterPosition(0)).layout_item.performClick();
        // The tap on row 0 of the moments page started the detail screen, which is built here from
        // that intent.
        ActivityMomentDetail detail = Robolectric.buildActivity(ActivityMomentDetail.class, nextStarted(main)).setup().get();
        RecyclerView comments = detail.findViewById(R.id.listview_comment);
        waitFor(() -> {
            comments.scrollToPosition(1); // below the moment
            // Row 1 is tapped only once it is a comment row.
            return comments.findViewHolderForAdapterPosition(1) instanceof ItemViewHolder_Comment_1;
        });
        ((ItemViewHolder_Comment_1) comments.findViewHolderForAdapterPosition(1)).layout_item.performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the row's broadcast opens the comment's menu
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_report).performClick();
        // The report menu leads to a dialog of reasons; the server's log line for a comment report
        // must end with the first reason's text.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_moment_1).performClick();
        String reason = main.getString(R.string.report_moment_content_1);
        waitFor(() -> server.log().stream().anyMatch(l -> l.startsWith("report of comment ") && l.endsWith(" by user 1: " + reason)));

        EditText box = detail.findViewById(R.id.et_comment); // a comment after the report answers no one
        box.setText("What a view");
        // The send editor action posts the comment, which is then polled for in the server's
        // comment list for this moment.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        int momentId = detail.getIntent().getIntExtra("moment_id", 0);
        waitFor(() -> {
            try {
                return ApiClient.getApiService().GetCommentByMomentId(token, momentId, 1, 30).execute().body().data.comments
                        .stream().anyMatch(c -> c.comment.equals("What a view"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void aReportIsSentOnceWhenItsScreenIsAlsoOpenBehind() throws Exception {
        // One moment of the photos list is reported while two instances of each screen type are
        // open, so two instances could both receive the same report broadcast.
        MomentInfo moment = ApiClient.getApiService().QueryPhotosMomentList(token, "photos", 1, 30).execute().body().data.moments.get(0);
        List<Class<? extends Activity>> screens = List.of(ActivityMomentDetail.class, ActivityUserHomePage.class);
        for (Class<? extends Activity> screen : screens) { // the same screen twice, as moment, profile, moment
            Intent intent = new Intent(main, screen).putExtra("moment_id", moment.id).putExtra("user_id", moment.user.user_id);
            Robolectric.buildActivity(screen, intent).setup();
            Robolectric.buildActivity(screen, intent).setup();
            // The reason is the screen's simple name, which keeps each screen's report apart in
            // the log.
            main.sendBroadcast(new Intent("com.zalrevo.app.report_moment").putExtra("moment_id", moment.id).putExtra("reason", screen.getSimpleName()));
            waitFor(() -> server.log().stream().anyMatch(l -> l.endsWith(": " + screen.getSimpleName())));
        }
        LockSupport.parkNanos(500_000_000); // time for a second report to arrive
        for (Class<? extends Activity> screen : screens) {
            // Each reason must appear exactly once, that is, two open instances send a single
            // report.
            assertEquals(1, server.log().stream().filter(l -> l.endsWith(": " + screen.getSimpleName())).count());
        }
    }

    @Test
    public void aTappedNotificationOpensItsItem() throws Exception {
        int momentId = ApiClient.getApiService().QueryMomentListByMe(token, "me", 1, 30).execute().body().data.moments.get(0).id;
        NotificationInfo push = new NotificationInfo(); // stored as the push service stores a comment on my moment
        push.no_id = 7;
        push.push_type = "comment";
        push.param_1 = momentId;
        // The text params are set to empty strings before the SQL insert.
        push.param_4 = push.param_5 = push.param_6 = push.param_7 = push.param_8 = "";
        DbNotification db = new DbNotification(main);
        assertTrue(db.insertNotificationInfoBySql(push));
        db.closeDb();

        // The receiver is called directly with the stored no_id and starts the splash; the splash
        // starts the main screen, which opens the item.
        new NotificationClickReceiver().onReceive(main, new Intent().putExtra("no_id", 7));
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, nextStarted(main)).setup().get();
        // Two seconds of looper time let the splash's delayed work run before its next screen is
        // awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ActivityMain tapped = Robolectric.buildActivity(ActivityMain.class, nextStarted(splash)).setup().get();
        Intent item = nextStarted(tapped);
        assertEquals(ActivityMomentDetail.class.getName(), item.getComponent().getClassName());
        // The detail screen carries the moment id that was stored as param_1.
        assertEquals(momentId, item.getIntExtra("moment_id", 0));
    }
}
