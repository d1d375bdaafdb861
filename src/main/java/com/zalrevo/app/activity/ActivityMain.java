/*
 * ActivityMain builds four RecyclerView pages in code, hands them to a ViewPager, and fills each
 * from its own server request at creation. The featured page is later refilled by filtered
 * searches. A receiver registered for app-internal actions sends chat, like, call, search, tag,
 * post and lucky-match events from other screens to the private request methods here, so those
 * actions only work while this activity exists. Each request uses the token, sp and mContext the
 * class inherits, and each answer replaces the page's adapter instead of appending to it. The
 * "isInMain" preference is true from creation until onDestroy.
 */
package com.zalrevo.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.liteav.trtccalling.TUICalling;
import com.tencent.liteav.trtccalling.TUICallingImpl;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.zalrevo.app.R;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.adapter.ContactUserAdapter;
import com.zalrevo.app.adapter.FeaturedAdapter;
import com.zalrevo.app.adapter.MomentInfoAdapter;
import com.zalrevo.app.adapter.MyViewPagerAdapter;
import com.zalrevo.app.adapter.PhotosAdapter;
import com.zalrevo.app.common.Dialog_Model;
import com.zalrevo.app.dbutils.DbSearchFilter;
import com.zalrevo.app.dbutils.DbNotification;
import com.zalrevo.app.model.ContactInfo;
import com.zalrevo.app.model.DefaultModel;
import com.zalrevo.app.model.MomentInfo;
import com.zalrevo.app.model.MomentInfo_1;
import com.zalrevo.app.model.SearchFilterInfo;
import com.zalrevo.app.model.NotificationInfo;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.model.UserInfo_1;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.utils.MarketUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The main screen: four pages (featured users, moments, contacts, me) in a ViewPager, each
 * loaded from the server (the moments again after a post). Also the IM log-in that the chat needs,
 * the lucky match and the tapped push.
 */
public class ActivityMain extends ActivityBase {
    /**
     * Every list request here asks for page 1 with this many items; no later page is requested in
     * this class.
     */
    private static final int per_page = 30;
    /**
     * Screen width in pixels, passed to the featured, photos and me adapters.
     */
    private int ScreenWidth;
    private RecyclerView list_featured, list_moments, list_contacts, list_me;
    /**
     * Rows of two users each; SetFeaturedList rebuilds it and SetFeaturedLike edits it in place,
     * so both work on the list the adapter shows.
     */
    private List<UserInfo_1> featuredList = new ArrayList<>();
    /**
     * A new adapter is made for each featured or search result; SetFeaturedLike refreshes
     * whichever one is current.
     */
    private FeaturedAdapter featuredAdapter;
    /**
     * Kept so onDestroy can unregister this same instance.
     */
    private MyBroadcastReciver myReceiver;
    private DbSearchFilter dbSearchFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        SetContentLayout((LinearLayout) findViewById(R.id.layout));
        super.showTopLayout(false);
        super.onCreate(savedInstanceState);
        ScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // Other screens can read this flag to tell whether this screen is alive; onDestroy sets it
        // back to false.
        sp.edit().putBoolean("isInMain", true).apply();

        dbSearchFilter = new DbSearchFilter(mContext);
        myReceiver = new MyBroadcastReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalrevo.app.user_chat_contactus");
        filter.addAction("com.zalrevo.app.featured_like");
        filter.addAction("com.zalrevo.app.check_can_video");
        filter.addAction("com.zalrevo.app.search_match");
        filter.addAction("com.zalrevo.app.select_label");
        filter.addAction("com.zalrevo.app.lucky_match_request");
        filter.addAction("com.zalrevo.app.lucky_match");
        filter.addAction("com.zalrevo.app.post_moment");
        filter.addAction("com.zalrevo.app.package_init");
        // RECEIVER_NOT_EXPORTED means only broadcasts sent from inside the app reach these
        // actions.
        ContextCompat.registerReceiver(this, myReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The pages are built in code; the moments page is a two-column grid and the others are
        // single lists.
        list_featured = newPage(new LinearLayoutManager(mContext));
        list_moments = newPage(new GridLayoutManager(mContext, 2));
        list_contacts = newPage(new LinearLayoutManager(mContext));
        list_me = newPage(new LinearLayoutManager(mContext));
        ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
        // The order of this list sets the page positions: 0 featured, 1 moments, 2 contacts, 3 me.
        viewpager.setAdapter(new MyViewPagerAdapter(Arrays.<View>asList(list_featured, list_moments, list_contacts, list_me)));

        // The four requests run in parallel, and each one sets only its own page's adapter, so the
        // order they answer in does not matter.
        QueryFeaturedList();
        QueryMoments();
        QueryContacts();
        QueryMyMoments();
        LoginIM();
        // A missing extra gives 0, which OpenNotification treats as no notification.
        OpenNotification(getIntent().getIntExtra("no_id", 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is removed on destroy, so broadcasts sent after this screen closes are not
        // handled here.
        unregisterReceiver(myReceiver);
        sp.edit().putBoolean("isInMain", false).apply();
    }

    private RecyclerView newPage(RecyclerView.LayoutManager layoutManager) {
        RecyclerView page = new RecyclerView(mContext);
        page.setLayoutManager(layoutManager);
        return page;
    }

    /** Featured users, two a row. */
    private void QueryFeaturedList() {
        ApiClient.getApiService().QueryFeaturedList(token, 1, per_page).enqueue(new BaseCallback<UserInfo_1>() {
            @Override
            protected void onSuccess(Call<Result<UserInfo_1>> call, UserInfo_1 data) {
                SetFeaturedList(data);
            }
        });
    }

    /** The users page anew from the match filter ActivityDateFilter saved and the tag ActivitySelectLabel chose. */
    private void SearchMatch() {
        // label_id is stored as a string and read back as an int: 0 means no tag and is sent as an
        // empty array. For example, "7" is sent as {7}.
        SearchFilterInfo filter = MarketUtils.GetSearchFilter(dbSearchFilter, sp.getInt("user_id", 0));
        int tag = Integer.parseInt(filter.label_id);
        // look_for falls back to 1 and the location ids fall back to "" when they are not saved in
        // preferences.
        ApiClient.getApiService().QueryMainMatchUserList(token, sp.getInt("look_for", 1), sp.getString("country_id", ""),
                sp.getString("state_id", ""), sp.getString("city_id", ""), filter.filter_min_age, filter.filter_max_age,
                filter.extend_area, filter.verified, tag == 0 ? new int[0] : new int[]{tag}, "", 1, per_page)
                .enqueue(new BaseCallback<UserInfo_1>() {
                    @Override
                    protected void onSuccess(Call<Result<UserInfo_1>> call, UserInfo_1 data) {
                        SetFeaturedList(data);
                    }
                });
    }

    /** The users, two a row. */
    private void SetFeaturedList(UserInfo_1 data) {
        List<UserInfo> users = data.users;
        // The old rows are cleared first, so a search result replaces the featured users instead
        // of adding to them.
        featuredList.clear();
        // Users are paired two per row. For example, 5 users give (u0,u1), (u2,u3) and (u4,null);
        // an empty list gives no rows.
        for (int i = 0; i < users.size(); i += 2) {
            UserInfo_1 row = new UserInfo_1();
            row.userInfo1 = users.get(i);
            row.userInfo2 = i + 1 < users.size() ? users.get(i + 1) : null;
            featuredList.add(row);
        }
        // A new adapter replaces the old one, which is why the field is reassigned on every
        // result.
        featuredAdapter = new FeaturedAdapter(mContext, featuredList, data.total, users.size(), ScreenWidth);
        list_featured.setAdapter(featuredAdapter);
    }

    /** Moments with photos, in two columns. */
    private void QueryMoments() {
        ApiClient.getApiService().QueryPhotosMomentList(token, "photos", 1, per_page).enqueue(new BaseCallback<MomentInfo_1>() {
            @Override
            protected void onSuccess(Call<Result<MomentInfo_1>> call, MomentInfo_1 data) {
                // The photos adapter is attached first and then filled with replaceAll.
                PhotosAdapter photosAdapter = new PhotosAdapter(mContext, ScreenWidth);
                list_moments.setAdapter(photosAdapter);
                photosAdapter.replaceAll(data.moments);
            }
        });
    }

    /** The rows to my likes, likes me and the block list, then the matches. */
    private void QueryContacts() {
        ApiClient.getApiService().QueryContactUserList(token, "", 1, per_page).enqueue(new BaseCallback<UserInfo_1>() {
            @Override
            protected void onSuccess(Call<Result<UserInfo_1>> call, UserInfo_1 data) {
                List<ContactInfo> contactList = new ArrayList<>();
                // Three fixed link rows, of types 2, 3 and 5, always come before the users.
                for (int type : new int[]{2, 3, 5}) {
                    ContactInfo f = new ContactInfo();
                    f.type = type;
                    contactList.add(f);
                }
                for (UserInfo user : data.users) {
                    ContactInfo f = new ContactInfo();
                    f.type = 1;
                    f.userInfo = user;
                    // contactList holds exactly 3 rows only before the first user is added, so
                    // only the first matched user gets is_tag 1. For example, with users A and B,
                    // A gets 1 and B gets 0.
                    f.is_tag = contactList.size() == 3 ? 1 : 0;
                    contactList.add(f);
                }
                // With no matches, a type-4 row follows the three link rows.
                if (data.users.size() == 0) {
                    ContactInfo f = new ContactInfo();
                    f.type = 4;
                    contactList.add(f);
                }
                // The count passed to the adapter includes the three link rows.
                list_contacts.setAdapter(new ContactUserAdapter(mContext, contactList, contactList.size(), 1));
            }
        });
    }

    /** My own card, then my moments or the row to post one. */
    private void QueryMyMoments() {
        ApiClient.getApiService().QueryMomentListByMe(token, "me", 1, per_page).enqueue(new BaseCallback<MomentInfo_1>() {
            @Override
            protected void onSuccess(Call<Result<MomentInfo_1>> call, MomentInfo_1 data) {
                // For example, 2 moments give the rows me, moment, moment, and 0 moments give me,
                // no_data_me.
                List<DefaultModel> rows = new ArrayList<>();
                DefaultModel me = new DefaultModel();
                me.type = "me";
                rows.add(me);
                for (MomentInfo info : data.moments) {
                    DefaultModel dm = new DefaultModel();
                    dm.type = "moment";
                    dm.momentInfo = info;
                    rows.add(dm);
                }
                if (data.moments.size() == 0) {
                    DefaultModel dm = new DefaultModel();
                    dm.type = "no_data_me";
                    rows.add(dm);
                }
                list_me.setAdapter(new MomentInfoAdapter(mContext, rows, rows.size(), ScreenWidth));
            }
        });
    }

    /** ActivityChat needs the IM SDK logged in: a signature from the server, then TUILogin. */
    private void LoginIM() {
        ApiClient.getApiService().GetIMUserSig(token).enqueue(new BaseCallback<DefaultModel>() {
            @Override
            protected void onSuccess(Call<Result<DefaultModel>> call, DefaultModel data) {
                // The IM user id is this user's id as a string, and the signature from the server
                // is used with it. Success does nothing; an error shows the SDK's description.
                TUILogin.login(mContext, 0, String.valueOf(sp.getInt("user_id", 0)), data.sig, new TUICallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int code, String desc) {
                        Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /** As ActivityUserHomePage opens a chat: the server's flags go into ChatInfo; is_lucky 1 for a lucky match. */
    private void CheckUserCanChat(final int user_id, final String name, final int is_lucky) {
        // The server gets the user id as a string; the chat opens only after it answers.
        ApiClient.getApiService().CheckUserCanChatRequest(token, String.valueOf(user_id)).enqueue(new BaseCallback<DefaultModel>() {
            @Override
            protected void onSuccess(Call<Result<DefaultModel>> call, DefaultModel dm) {
                ChatInfo info = new ChatInfo();
                info.setId(String.valueOf(user_id));
                info.setChatName(name);
                // The server's chat and block flags travel inside ChatInfo, so ActivityChat gets
                // them without asking the server again.
                info.can_chat = dm.can_chat;
                info.is_block = dm.is_block;
                info.is_blocked = dm.is_blocked;
                info.is_chat_before = dm.is_chat_before;
                Intent intent = new Intent();
                intent.setClass(mContext, ActivityChat.class);
                intent.putExtra("chatInfo", info);
                intent.putExtra("is_lucky", is_lucky);
                startActivity(intent);
            }
        });
    }

    /**
     * A tapped push (NotificationClickReceiver, ActivitySplash) opens what its stored row points to, as a
     * row of ActivityNotification does. The row keeps the type in push_type, the moment (comment) or
     * the user (the other types) in param_1, a system notice's title and url in param_4 and param_5.
     */
    private void OpenNotification(int no_id) {
        // 0 is the default when the launching intent carries no notification id.
        if (no_id == 0) {
            return;
        }
        DbNotification db = new DbNotification(mContext);
        List<NotificationInfo> rows = db.selectNotificationInfoById(no_id);
        // The rows are already in the list, so the database can be closed before they are used.
        db.closeDb();
        // If no stored row has this id, nothing opens.
        if (rows.size() > 0) {
            NotificationInfo info = rows.get(0);
            info.type = info.push_type;
            info.data = new DefaultModel();
            // param_1 fills both the moment id and the user id, because open reads the one that
            // fits the type.
            info.data.moment_id = info.param_1;
            info.data.title = info.param_4;
            info.data.url = info.param_5;
            info.from = new UserInfo();
            info.from.user_id = info.param_1;
            ActivityNotification.open(mContext, sp, info);
        }
    }

    /** Like or unlike a featured user, then show the new state. */
    private void FeaturedLike(final int user_id, int is_like) {
        // is_like is the current state: 1 means the user is liked now, so the request is an
        // unlike.
        if (is_like == 1) {
            ApiClient.getApiService().UnLikeUser(token, user_id).enqueue(new BaseCallback<Void>() {
                @Override
                protected void onSuccess(Call<Result<Void>> call, Void data) {
                    // The local state changes only after the server confirms.
                    SetFeaturedLike(user_id, 0);
                }
            });
        } else {
            ApiClient.getApiService().LikeUser(token, user_id).enqueue(new BaseCallback<DefaultModel>() {
                @Override
                protected void onSuccess(Call<Result<DefaultModel>> call, DefaultModel data) {
                    SetFeaturedLike(user_id, 1);
                }

                @Override
                protected void onFail(Call<Result<DefaultModel>> call, Throwable t, Response<Result<DefaultModel>> response) {
                    // response can be null when the request never got an answer, so it is checked
                    // before the body. Running out of likes becomes a like_limit broadcast for
                    // other screens; every other failure gets BaseCallback's default handling.
                    if (response != null && response.body() != null && "LIKE_NUM_EXCEEDED".equals(response.body().error)) {
                        Intent intent = new Intent();
                        intent.setAction("com.zalrevo.app.like_limit");
                        sendBroadcast(intent);
                    } else {
                        super.onFail(call, t, response);
                    }
                }
            });
        }
    }

    private void SetFeaturedLike(int user_id, int is_like) {
        for (UserInfo_1 row : featuredList) {
            // A row's second slot is null when the list has an odd length, so it is skipped.
            for (UserInfo user : new UserInfo[]{row.userInfo1, row.userInfo2}) {
                if (user != null && user.user_id == user_id) {
                    user.is_like = is_like;
                }
            }
        }
        // Every row is redrawn, because the changed user can be in either slot of any row.
        featuredAdapter.notifyDataSetChanged();
    }

    /** As the chat's calls: coins first, then the call package, then the call (is_video 0: voice). */
    private void CheckCanVideo(final int to_id, int is_lucky, final int is_video) {
        // Only a balance of exactly 0 stops the call here: a dialog offers the purchase screen and
        // no request is sent.
        if (sp.getInt("coins", 0) == 0) {
            Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
            builder.setCannel(true);
            builder.setTitle("Not Enough Coins");
            builder.setMessage("It will cost your coins to call this host. Calls under 1 Min will be rounded up to 1 Min.");
            builder.setRightTextBold(true);
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(getResources().getString(R.string.purchase), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ActivityPayCoins.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return;
        }
        ApiClient.getApiService().PackageInit(token, to_id, is_lucky, is_video).enqueue(new BaseCallback<DefaultModel>() {
            @Override
            protected void onSuccess(Call<Result<DefaultModel>> call, DefaultModel model) {
                // The server's call id and price are saved before the call starts; the price is
                // stored under video_price even for voice calls.
                ZalreVoApplication.getInstance().call_id = model.call_id;
                editor = sp.edit();
                editor.putInt("video_price", model.price);
                editor.apply();
                // is_video 1 gives a video call; any other value gives an audio call.
                TUICallingImpl.sharedInstance(mContext).call(new String[]{String.valueOf(to_id)}, is_video == 1 ? TUICalling.Type.VIDEO : TUICalling.Type.AUDIO);
            }
        });
    }

    public class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions without a user_id extra get 0.
            int user_id = intent.getIntExtra("user_id", 0);
            if (action.equals("com.zalrevo.app.user_chat_contactus")) {
                CheckUserCanChat(user_id, intent.getStringExtra("name"), 0);
            } else if (action.equals("com.zalrevo.app.featured_like")) {
                FeaturedLike(user_id, intent.getIntExtra("is_like", 0));
            } else if (action.equals("com.zalrevo.app.check_can_video")) {
                // This action always asks for a video call, with the lucky flag taken from
                // preferences.
                CheckCanVideo(user_id, sp.getInt("is_lucky_video", 0), 1);
            } else if (action.equals("com.zalrevo.app.search_match")) {
                SearchMatch();
            } else if (action.equals("com.zalrevo.app.select_label")) {
                SearchFilterInfo filter = MarketUtils.GetSearchFilter(dbSearchFilter, sp.getInt("user_id", 0));
                filter.label_id = String.valueOf(intent.getIntExtra("label_id", 0));
                // The new tag is saved to the filter database before SearchMatch, which reads the
                // filter back from there.
                dbSearchFilter.updateInfoByUserId(filter);
                SearchMatch();
            } else if (action.equals("com.zalrevo.app.package_init")) {
                // The chat's call button: ActivityChat leaves it to this screen while it is up (isInMain).
                int is_video = intent.getIntExtra("is_video", 0);
                CheckCanVideo(intent.getIntExtra("to_id", 0), sp.getInt(is_video == 1 ? "is_lucky_video" : "is_lucky_voice", 0), is_video);
            } else if (action.equals("com.zalrevo.app.post_moment")) {
                // A new post can appear on the moments page and on my own page, so both are
                // reloaded.
                QueryMoments();
                QueryMyMoments();
            } else if (action.equals("com.zalrevo.app.lucky_match_request")) {
                // This only sends the request; a successful answer needs no action on this screen.
                ApiClient.getApiService().LuckyMatchRequest(token, user_id).enqueue(new BaseCallback<Void>() {
                    @Override
                    protected void onSuccess(Call<Result<Void>> call, Void data) {
                    }
                });
            } else if (action.equals("com.zalrevo.app.lucky_match")) {
                UserInfo user = (UserInfo) intent.getSerializableExtra("user");
                String type = intent.getStringExtra("type");
                // A "text" lucky match opens the chat. "video" starts a video call, and any other
                // type starts a voice call; both calls pass is_lucky 1.
                if (type.equals("text")) {
                    CheckUserCanChat(user.user_id, user.name, 1);
                } else {
                    CheckCanVideo(user.user_id, 1, type.equals("video") ? 1 : 0);
                }
            }
        }
    }
}
