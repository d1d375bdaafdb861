package com.zalrevo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.zalrevo.app.R;
import com.zalrevo.app.WithServer;
import com.zalrevo.app.adapter.ContactUserAdapter;
import com.zalrevo.app.adapter.FeaturedAdapter;
import com.zalrevo.app.adapter.MomentInfoAdapter;
import com.zalrevo.app.adapter.PhotosAdapter;
import com.zalrevo.app.model.MomentInfo_1;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.viewholder.ItemViewHolder_Contact;
import com.zalrevo.app.viewholder.ItemViewHolder_Featured;
import com.zalrevo.app.viewholder.ItemViewHolder_Me;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** The main screen's pages, reached by the start with a stored log-in (amy, matched with ben). */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends WithServer {
    private ActivityMain main;
    private String token;

    @Before
    public void startWithStoredLogIn() {
        logIn("amy@example.com", "amy-pass-1");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = nextStarted(splash);
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        token = main.getSharedPreferences("setting", 0).getString("token", "");
    }

    /** Page `index` of the pager, shown, once the list there has its row `position` laid out. */
    private RecyclerView page(int index, Class<?> adapter, int position) {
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
        List<UserInfo> users = ApiClient.getApiService().QueryFeaturedList(token, 1, 30).execute().body().data.users;
        int k = 0;
        while (users.get(k).is_like == 1) {
            k++;
        }
        UserInfo liked = users.get(k);
        ItemViewHolder_Featured row = (ItemViewHolder_Featured) page(0, FeaturedAdapter.class, k / 2).findViewHolderForAdapterPosition(k / 2);
        String name = (k % 2 == 0 ? row.tv_name_age_1 : row.tv_name_age_2).getText().toString();
        assertTrue(name, name.startsWith(liked.name));

        (k % 2 == 0 ? row.img_video_1 : row.img_video_2).performClick();
        waitFor(() -> {
            try {
                return ApiClient.getApiService().QueryUserLikeList(token, "", 1, 30).execute().body().data.users
                        .stream().anyMatch(u -> u.user_id == liked.user_id);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void momentsPageShowsTheServersMoments() throws Exception {
        MomentInfo_1 moments = ApiClient.getApiService().QueryPhotosMomentList(token, "photos", 1, 30).execute().body().data;
        PhotosAdapter.ViewHolder first = (PhotosAdapter.ViewHolder) page(1, PhotosAdapter.class, 0).findViewHolderForAdapterPosition(0);
        assertEquals(moments.moments.get(0).moment, first.tv_content.getText().toString());
    }

    @Test
    public void contactsListTheMatchesAndOpenMyLikesAndTheBlockList() {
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
        ben.layout_item.performClick();
        Intent chat = nextStarted(main);
        assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
        assertEquals("Ben", ((ChatInfo) chat.getSerializableExtra("chatInfo")).getChatName());
    }

    @Test
    public void mePageShowsTheStoredNameAndOpensMyProfile() {
        ItemViewHolder_Me me = (ItemViewHolder_Me) page(3, MomentInfoAdapter.class, 0).findViewHolderForAdapterPosition(0);
        assertEquals(main.getSharedPreferences("setting", 0).getString("nickname", null), me.tv_name.getText().toString());
        me.layout_user_info.performClick();
        assertEquals(ActivityMyProfile.class.getName(), started());
    }

    @Test
    public void matchFilterOpensWithItsDefaultsAndNarrowsTheUsersPage() {
        ActivityDateFilter filter = Robolectric.buildActivity(ActivityDateFilter.class).setup().get();
        assertEquals("18 - 80", ((TextView) filter.findViewById(R.id.tv_filter_age)).getText().toString());
        filter.findViewById(R.id.img_verified).performClick();
        View apply = filter.findViewById(R.id.tv_apply);
        waitFor(apply::isShown);
        apply.performClick();

        RecyclerView users = page(0, FeaturedAdapter.class, 0);
        waitFor(() -> ((FeaturedAdapter) users.getAdapter()).GetItemCount() == 1 && users.findViewHolderForAdapterPosition(0) != null);
        ItemViewHolder_Featured row = (ItemViewHolder_Featured) users.findViewHolderForAdapterPosition(0);
        assertTrue(row.tv_name_age_1.getText().toString().startsWith("Ben")); // the verified men; Carl and Eric are not
        assertTrue(row.tv_name_age_2.getText().toString().startsWith("Dan"));
    }
}
