/*
 * Shows one user's profile page: a header row with the user's details, followed by that user's
 * moments loaded page by page from the API. onCreate reads the target user id, builds the list and
 * sends the first query. The query callbacks fill momentInfoList, whose first entry is the user
 * header, and hand it to MomentInfoAdapter. Pull-to-refresh and load-more reuse the same query
 * method, which branches on flash_type and page. Scrolling past a height derived from the screen
 * width switches the title bar between a transparent style and a solid white style, and a
 * broadcast receiver lets other screens trigger likes, chat, moment removal and like-count updates
 * here.
 */
package com.zalrevo.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager;
import com.zalrevo.app.R;
import com.zalrevo.app.adapter.MomentInfoAdapter;
import com.zalrevo.app.common.Dialog_ReportUser;
import com.zalrevo.app.model.DefaultModel;
import com.zalrevo.app.model.MomentInfo;
import com.zalrevo.app.model.MomentInfo_1;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.recyclerview.SwipeRecyclerView;
import com.zalrevo.app.utils.DoubleUtils;
import com.zalrevo.app.utils.MarketUtils;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 动态首页
 *
 */
public class ActivityUserHomePage extends ActivityBaseFullScreen implements View.OnClickListener, SwipeRecyclerView.OnRefreshAndLoadListener {

    private LinearLayout layout_userpage_top;//整个标题栏
    private RelativeLayout layout_1;//头部layout
    private ImageView img_top_back;//返回按钮
    private ImageView img_top_more;//更多按钮
    private LinearLayout layout_top_info;//先隐藏
    private TextView tv_top_name;
    private LinearLayout layout_top_age_gender;
    private TextView tv_top_age;
    private ImageView img_top_gender;
    private ImageView img_top_verified;

    private SwipeRefreshLayout mSwipeRefreshWidget;
    private SwipeRecyclerView listview;
    private WrapContentLinearLayoutManager mLayoutManager;

    /**
     * True while a refresh or load-more request is in flight. The list's touch listener swallows
     * all touches while it is set, and every query callback, success or failure, clears it.
     */
    private boolean mIsRefreshing = false;
    /**
     * 1-based page index sent to the API. onRefresh resets it to 1, onUpLoad increments it before
     * querying, and a failed load-more steps it back.
     */
    private int page = 1;
    private int per_page = 30;
    /**
     * Values 1 and 4 take the branch that rebuilds the whole list and adapter, while 3 appends to
     * the existing list. Only 1 shows the loading dialog.
     */
    private int flash_type = 1;// 1.第一次查询 3.加载更多 4.下拉刷新
    /**
     * Moment count reported by the server. initData raises it to include the header row, and also
     * the placeholder row when there are no moments, before passing it to the adapter. Removing a
     * moment lowers it by one.
     */
    private int total;

    /**
     * Profile owner whose moments are queried. It is read from the intent and is 0 when the extra
     * is absent.
     */
    private int user_id;
    /**
     * When 1, the more button is hidden and the flag is passed on to the adapter.
     */
    private int is_preview;

    /**
     * Rows for the adapter. Index 0 is the 'userinfo' header, followed by 'moment' rows or a
     * single 'no_data' row. The like and unlike handlers rely on index 0 being the header.
     */
    private List<DefaultModel> momentInfoList;
    private MomentInfoAdapter momentInfoAdapter;
    /**
     * Profile from the latest successful page-1 query. It is null until then, and the like and
     * unlike paths check it first.
     */
    private UserInfo userInfo;

    /**
     * True once the list has scrolled at least tempH pixels; setView_top uses it to choose the
     * solid title bar style.
     */
    private boolean is_show_top = false;
    /**
     * Display width in pixels, used to derive tempH and passed to the adapter.
     */
    private int ScreenWidth;
    private int tempH;//必须大于此距离才会有title

    private MyBroadcastReciver myReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, because Android throws if a
        // window feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_userhomepage);
        SetContentLayout((RelativeLayout) findViewById(R.id.layout));
        super.showTopLayout(false);
        super.onCreate(savedInstanceState);
        MarketUtils.setAndroidNativeLightStatusBar(this,false);

        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        ScreenWidth = outSize.x;
        // The threshold is four thirds of the screen width. For a 1080 px wide screen, the title
        // bar turns solid after 1440 px of scrolling.
        tempH = (int) DoubleUtils.div(ScreenWidth * 4,3.0);

        // The receiver is registered as not exported, so broadcasts from other apps don't reach
        // it. It is unregistered in onDestroy.
        myReceiver = new MyBroadcastReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalrevo.app.moment_pingbi_success");
        filter.addAction("com.zalrevo.app.user_like_homepage");
        filter.addAction("com.zalrevo.app.user_chat_homepage");
        filter.addAction("com.zalrevo.app.moment_like_success");
        filter.addAction("com.zalrevo.app.refresh_photo_num");
        ContextCompat.registerReceiver(this, myReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Order matters here. initParam supplies user_id and is_preview, and initView creates the
        // list and refresh widget that the query callbacks use.
        initParam();
        initView();
        QueryMomentsByUserId();
    }

    @Override
    protected void onDestroy() {
        // see_user_list is a comma-joined list of viewed user ids, appended on each successful
        // page-1 query, so repeat visits and refreshes also count. With three or more entries,
        // e.g. '12,40,12', and the rating-time check passing, a broadcast requests the in-app
        // review prompt. An empty string splits to one element, so it never triggers the prompt.
        String user_ids = sp.getString("see_user_list","");
        if (user_ids.split(",").length >= 3){
            if (MarketUtils.CheckShowRatePopTime(sp)){
                Intent intent = new Intent();
                intent.setAction("com.zalrevo.app.start_showreviewinapp");
                mContext.sendBroadcast(intent);
            }
        }
        super.onDestroy();
        unregisterReceiver(myReceiver);
    }

    private void initParam(){
        // Both extras default to 0 when absent.
        user_id = getIntent().getIntExtra("user_id",0);
        is_preview = getIntent().getIntExtra("is_preview",0);
    }

    private void initView() {

        layout_userpage_top = (LinearLayout) findViewById(R.id.layout_userpage_top);
        layout_1 = (RelativeLayout) findViewById(R.id.layout_1);
        img_top_back = (ImageView) findViewById(R.id.img_top_back);
        img_top_more = (ImageView) findViewById(R.id.img_top_more);
        layout_top_info = (LinearLayout) findViewById(R.id.layout_top_info);
        tv_top_name = (TextView) findViewById(R.id.tv_top_name);
        layout_top_age_gender = (LinearLayout) findViewById(R.id.layout_top_age_gender);
        tv_top_age = (TextView) findViewById(R.id.tv_top_age);
        img_top_gender = (ImageView) findViewById(R.id.img_top_gender);
        img_top_verified = (ImageView) findViewById(R.id.img_top_verified);

        img_top_back.setOnClickListener(this);
        img_top_more.setOnClickListener(this);
        layout_userpage_top.setOnClickListener(this);

        // The title row is a fixed 44 dp tall and gets a top margin equal to the status bar
        // height, so it sits below the status bar in the full-screen layout.
        LinearLayout.LayoutParams fl1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, MarketUtils.dip2px(mContext,44.0F));
        fl1.setMargins(0, MarketUtils.getStatusBarHeight(mContext),0,0);
        layout_1.setLayoutParams(fl1);


        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        listview = (SwipeRecyclerView) findViewById(R.id.listview);

        mSwipeRefreshWidget.setColorSchemeResources(R.color.textcolor_purple);
        // The spinner starts 50 px above the top edge and comes to rest 50 dp below it when the
        // list is pulled.
        mSwipeRefreshWidget.setProgressViewOffset(true, -50, ((int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics())));
        mSwipeRefreshWidget.setSize(SwipeRefreshLayout.LARGE);
        // The list drives both pull-to-refresh and load-more through this activity's onRefresh and
        // onUpLoad.
        listview.setOnRefreshAndLoadListener(mSwipeRefreshWidget, this);
        listview.setHasFixedSize(true);

        mLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        listview.setLayoutManager(mLayoutManager);
        listview.setItemAnimator(new DefaultItemAnimator());
        // Returning true consumes every touch while a request is pending, so the list can't be
        // scrolled or tapped until a callback clears mIsRefreshing.
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mIsRefreshing) {
                    return true;
                }
                return false;
            }
        });
        listview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // 列表滑动距离
            int mmRvScrollY = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The position is the running sum of dy deltas. For example, scrolling down 900
                // and then up 300 gives 600, which is compared against tempH.
                mmRvScrollY += dy;
                if (mmRvScrollY < tempH){
                    is_show_top = false;
                    setView_top();
                }else {
                    is_show_top = true;
                    setView_top();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Preview mode hides the more button, so the report dialog can't be opened.
        if (is_preview == 1){
            img_top_more.setVisibility(View.GONE);
        }

    }

    /**
     * Applies one of two styles. Past tempH it shows a white bar with dark icons, the user's name,
     * age and gender badge, and a light status bar. Otherwise it shows a transparent bar over the
     * header background with white icons and a full-screen status bar. Only the solid style reads
     * userInfo.
     */
    private void setView_top() {
        if (is_show_top){
            layout_userpage_top.setBackgroundDrawable(null);
            layout_1.setBackgroundColor(getResources().getColor(R.color.white));
            img_top_back.setImageResource(R.mipmap.top_back);
            img_top_more.setImageResource(R.mipmap.top_more);
            layout_top_info.setVisibility(View.VISIBLE);
            tv_top_name.setText(userInfo.name);
            // Gender 1 and 2 show one age from the matching birth field. Gender 3 shows both ages
            // joined by a slash, e.g. '28/26'. Other values leave the badge unchanged.
            if (userInfo.gender == 1){
                layout_top_age_gender.setBackgroundResource(R.drawable.bg_profile_gender_male);
                img_top_gender.setImageResource(R.mipmap.profile_male);
                tv_top_age.setText(String.valueOf(MarketUtils.GetUserAgeByCondition(mContext,userInfo.birth_male)));
            }else if (userInfo.gender == 2){
                layout_top_age_gender.setBackgroundResource(R.drawable.bg_profile_gender_female);
                img_top_gender.setImageResource(R.mipmap.profile_female);
                tv_top_age.setText(String.valueOf(MarketUtils.GetUserAgeByCondition(mContext,userInfo.birth_female)));
            }else if (userInfo.gender == 3){
                layout_top_age_gender.setBackgroundResource(R.drawable.bg_profile_gender_couple);
                img_top_gender.setImageResource(R.mipmap.profile_couple);
                tv_top_age.setText(MarketUtils.GetUserAgeByCondition(mContext,userInfo.birth_male) + "/" + MarketUtils.GetUserAgeByCondition(mContext,userInfo.birth_female));
            }
            // The verified mark is only ever switched on here, never hidden.
            if (userInfo.verified == 1){
                img_top_verified.setVisibility(View.VISIBLE);
            }
            MarketUtils.setStatusBarColor(this,R.color.white);
            MarketUtils.setAndroidNativeLightStatusBar(this,true);
        }else {
            layout_userpage_top.setBackgroundResource(R.drawable.bg_userpage_top);
            layout_1.setBackgroundColor(getResources().getColor(R.color.touming));
            img_top_back.setImageResource(R.mipmap.top_back_white);
            img_top_more.setImageResource(R.mipmap.top_more_white);
            layout_top_info.setVisibility(View.GONE);
            MarketUtils.FullScreen(this);
            MarketUtils.setAndroidNativeLightStatusBar(this,false);
        }
    }

    /**
     * Rebuilds the row list from scratch and installs a new adapter, which is why both the first
     * load and a refresh go through here.
     */
    private void initData(List<MomentInfo> momentInfos) {

        momentInfoList = new ArrayList<>();

        DefaultModel dm0 = new DefaultModel();
        dm0.type = "userinfo";
        dm0.userInfo = userInfo;
        momentInfoList.add(dm0);

        if (momentInfos != null && momentInfos.size() > 0) {
            for (int i = 0; i < momentInfos.size(); i++) {
                MomentInfo info = momentInfos.get(i);
                DefaultModel dm = new DefaultModel();
                dm.type = "moment";
                dm.momentInfo = info;
                momentInfoList.add(dm);
            }
        } else{
            // With no moments, a single 'no_data' row follows the header and counts toward total.
            DefaultModel dm = new DefaultModel();
            dm.type = "no_data";
            dm.message = "No Posts";
            momentInfoList.add(dm);
            total += 1;
        }

        // Adds the header row to the count. For example, a server total of 5 becomes 6, and an
        // empty result with total 0 becomes 2.
        total += 1;

        momentInfoAdapter = new MomentInfoAdapter(mContext, momentInfoList, total, ScreenWidth, is_preview);
        listview.setAdapter(momentInfoAdapter);
    }

    /**
     * flash_type picks the branch: 1 and 4 rebuild the page from the response, and 3 appends the
     * next page. Any other value sends no request.
     */
    private void QueryMomentsByUserId() {
        if (flash_type == 1 || flash_type == 4){
            if (flash_type == 1){
                if (dialog_loading != null){
                    dialog_loading.create().show();
                }
            }
            ApiClient.getApiService().QueryMomentListByUserId(token, user_id, page, per_page, 1).enqueue(new BaseCallback<MomentInfo_1>() {
                @Override
                protected void onSuccess(Call<Result<MomentInfo_1>> call, MomentInfo_1 data) {
                    if (dialog_loading != null){
                        dialog_loading.DialogStop();
                    }
                    mIsRefreshing = false;
                    mSwipeRefreshWidget.setRefreshing(false);
                    // userInfo has to be set before setView_top and initData, because both read
                    // it.
                    if (data != null) {
                        total = data.total;
                        List<MomentInfo> momentInfos = data.moments;

                        userInfo = data.user;

                        setView_top();

                        initData(momentInfos);

                        // Appends this user id to the viewed list that onDestroy reads. The first
                        // id is stored without a leading comma.
                        String user_ids = sp.getString("see_user_list","");
                        if (TextUtils.isEmpty(user_ids)){
                            editor = sp.edit();
                            editor.putString("see_user_list",String.valueOf(user_id));
                            editor.apply();
                        }else{
                            user_ids += ("," + user_id);
                            editor = sp.edit();
                            editor.putString("see_user_list",user_ids);
                            editor.apply();
                        }
                    }
                }
                @Override
                protected void onFail(Call<Result<MomentInfo_1>> call, Throwable t, Response<Result<MomentInfo_1>> response) {
                    if (dialog_loading != null){
                        dialog_loading.DialogStop();
                    }
                    super.onFail(call,t,response);
                    mIsRefreshing = false;
                    mSwipeRefreshWidget.setRefreshing(false);
                }
            });
        }else if (flash_type == 3){
            // Load-more branch: it shows no loading dialog and keeps the existing list.
            ApiClient.getApiService().QueryMomentListByUserId(token, user_id, page, per_page, 1).enqueue(new BaseCallback<MomentInfo_1>() {
                @Override
                protected void onSuccess(Call<Result<MomentInfo_1>> call, MomentInfo_1 data) {
                    mIsRefreshing = false;
                    mSwipeRefreshWidget.setRefreshing(false);
                    if (data != null) {
                        // Here total is taken from the server as-is, without the header adjustment
                        // that initData applies.
                        total = data.total;
                        if (data.moments != null && data.moments.size() != 0){
                            for (int i = 0; i < data.moments.size(); i++) {
                                DefaultModel dm = new DefaultModel();
                                dm.type = "moment";
                                dm.momentInfo = data.moments.get(i);
                                momentInfoList.add(dm);
                            }
                            momentInfoAdapter.UpdateData(momentInfoList,total);
                        } else {
                            // An empty page tells the list there is nothing more to load.
                            listview.completeAllLoad("");
                        }
                    }
                }
                @Override
                protected void onFail(Call<Result<MomentInfo_1>> call, Throwable t, Response<Result<MomentInfo_1>> response) {
                    super.onFail(call,t,response);
                    // Undoes the increment from onUpLoad, so the next load-more asks for the same
                    // page. For example, a failed page 3 drops back to 2, and the retry requests 3
                    // again.
                    page--;
                    listview.completeLoad();
                    mIsRefreshing = false;
                    mSwipeRefreshWidget.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Likes the user and mirrors the result locally. is_like becomes 1, is_match comes from the
     * response, and a match also allows chat. Both userInfo and the header row's model are updated
     * before the adapter refreshes, and a review-prompt broadcast follows the success.
     */
    private void LikeUser(int user_id){
        if (dialog_loading != null){
            dialog_loading.create().show();
        }
        ApiClient.getApiService().LikeUser(token, user_id).enqueue(new BaseCallback<DefaultModel>() {
            @Override
            protected void onSuccess(Call<Result<DefaultModel>> call, DefaultModel data) {
                if (dialog_loading != null){
                    dialog_loading.DialogStop();
                }
                DefaultModel dm = data;
                if (userInfo != null){
                    userInfo.is_like = 1;
                    userInfo.is_match = dm.is_match;
                    if (dm.is_match == 1){
                        userInfo.can_chat = 1;
                    }

                    DefaultModel dm_info = momentInfoList.get(0);
                    dm_info.userInfo.is_like = 1;
                    dm_info.userInfo.is_match = dm.is_match;
                    if (dm.is_match == 1){
                        dm_info.userInfo.can_chat = 1;
                    }

                    momentInfoAdapter.UpdateData(momentInfoList);
                    Intent intent = new Intent();
                    intent.setAction("com.zalrevo.app.start_showreviewinapp");
                    mContext.sendBroadcast(intent);
                }
            }
            @Override
            protected void onFail(Call<Result<DefaultModel>> call, Throwable t, Response<Result<DefaultModel>> response) {
                if (dialog_loading != null){
                    dialog_loading.DialogStop();
                }
                // A like-limit error code broadcasts like_limit. This override doesn't call the
                // base failure handling.
                if (response != null){
                    String error = response.body().error;
                    if (error.equals("LIKE_NUM_EXCEEDED")){
                        Intent intent = new Intent();
                        intent.setAction("com.zalrevo.app.like_limit");
                        sendBroadcast(intent);
                    }
                }
            }
        });
    }

    /**
     * Unliking clears the like, match and chat flags in both userInfo and the header row, then
     * refreshes the adapter.
     */
    private void UnLikeUser(int user_id){
        if (dialog_loading != null){
            dialog_loading.create().show();
        }
        ApiClient.getApiService().UnLikeUser(token, user_id).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void data) {
                if (dialog_loading != null){
                    dialog_loading.DialogStop();
                }

                if (userInfo != null){
                    userInfo.is_like = 0;
                    userInfo.can_chat = 0;
                    userInfo.is_match = 0;

                    DefaultModel dm_info = momentInfoList.get(0);
                    dm_info.userInfo.is_like = 0;
                    dm_info.userInfo.can_chat = 0;
                    dm_info.userInfo.is_match = 0;

                    momentInfoAdapter.UpdateData(momentInfoList);
                }
            }
            @Override
            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
                if (dialog_loading != null){
                    dialog_loading.DialogStop();
                }
                super.onFail(call,t,response);
            }
        });
    }

    /**
     * Asks the server about chat with this user, then opens ActivityChat with a ChatInfo built
     * from the profile's id and name plus the server's chat and block flags. The chat screen opens
     * whatever can_chat holds.
     */
    private void CheckUserCanChat() {
        if (dialog_loading != null){
            dialog_loading.create().show();
        }
        ApiClient.getApiService().CheckUserCanChatRequest(token, String.valueOf(user_id)).enqueue(new BaseCallback<DefaultModel>() {
            @Override
            protected void onSuccess(Call<Result<DefaultModel>> call, DefaultModel data) {
                if (dialog_loading != null){
                    dialog_loading.DialogStop();
                }
                DefaultModel dm = data;
                if (dm != null){
                    ChatInfo info = new ChatInfo();
                    info.setId(String.valueOf(userInfo.user_id));
                    info.setChatName(userInfo.name);
                    info.can_chat = dm.can_chat;
                    info.is_block = dm.is_block;
                    info.is_blocked = dm.is_blocked;
                    info.is_chat_before = dm.is_chat_before;
                    Intent intent = new Intent();
                    intent.setClass(mContext, ActivityChat.class);
                    intent.putExtra("chatInfo", info);
                    startActivity(intent);
                }
            }
            @Override
            protected void onFail(Call<Result<DefaultModel>> call, Throwable t, Response<Result<DefaultModel>> response) {
                if (dialog_loading != null){
                    dialog_loading.DialogStop();
                }
                super.onFail(call,t,response);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Back closes the page, and more opens the report dialog for the profile owner.
        if (v == img_top_back){
            finish();
        }else if (v == img_top_more){
            Dialog_ReportUser.Builder builder = new Dialog_ReportUser.Builder(mContext, user_id);
            builder.setCannel(true);
            builder.create().show();
        }
    }

    @Override
    public void onUpLoad() {
        // The page is advanced before the request, and the failure callback steps it back.
        mIsRefreshing = true;
        flash_type = 3;
        page++;
        QueryMomentsByUserId();
    }

    @Override
    public void onRefresh() {
        // A refresh restarts at page 1 and rebuilds the list and adapter through initData.
        mIsRefreshing = true;
        flash_type = 4;
        page = 1;
        QueryMomentsByUserId();
    }

    /**
     * Applies app broadcasts to the current rows. The list-editing cases first check
     * momentInfoList, which stays null until the first successful query.
     */
    public class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Removes the first moment row with the given id and lowers total by one. Breaking
            // right after the removal keeps the loop from running on shifted indices. The adapter
            // receives the list and total even when nothing matched.
            if (action.equals("com.zalrevo.app.moment_pingbi_success")){
                int moment_id = intent.getIntExtra("moment_id",0);
                if (momentInfoList != null && momentInfoList.size() > 0){
                    for (int i = 0; i < momentInfoList.size(); i++){
                        DefaultModel dm = momentInfoList.get(i);
                        if (dm.type.equals("moment")){
                            if (dm.momentInfo.id == moment_id){
                                momentInfoList.remove(dm);
                                total -= 1;
                                break;
                            }
                        }
                    }
                    if (momentInfoAdapter != null){
                        momentInfoAdapter.UpdateData(momentInfoList,total);
                    }
                }
            }else if (action.equals("com.zalrevo.app.user_like_homepage")){
                // Acts as a toggle: like when not yet liked, otherwise unlike.
                if (userInfo != null){
                    if (userInfo.is_like == 0){
                        LikeUser(userInfo.user_id);
                    }else{
                        UnLikeUser(userInfo.user_id);
                    }
                }
            }else if (action.equals("com.zalrevo.app.user_chat_homepage")){
                CheckUserCanChat();
            }else if (action.equals("com.zalrevo.app.moment_like_success")){
                // Sets the moment's liked flag and moves like_num by one in that direction. For
                // example, 4 likes become 5 on is_liked 1 and 3 on 0. The extra defaults to 0,
                // which counts as an unlike.
                int moment_id = intent.getIntExtra("moment_id",0);
                int is_liked = intent.getIntExtra("is_liked",0);
                if (momentInfoList != null && momentInfoList.size() > 0){
                    for (int i = 0; i < momentInfoList.size(); i++){
                        DefaultModel dm = momentInfoList.get(i);
                        if (dm.type.equals("moment")){
                            if (dm.momentInfo.id == moment_id){
                                dm.momentInfo.is_liked = is_liked;
                                if (is_liked == 1){
                                    dm.momentInfo.like_num ++;
                                }else{
                                    dm.momentInfo.like_num --;
                                }
                                break;
                            }
                        }
                    }
                    if (momentInfoAdapter != null){
                        momentInfoAdapter.UpdateData(momentInfoList);
                    }
                }
            }else if (action.equals("com.zalrevo.app.refresh_photo_num")) {
                // Only redraws the rows; the list itself is unchanged.
                if (momentInfoAdapter != null){
                    momentInfoAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 监听返回键
        // Back finishes directly and returns true to consume the key. Other keys go to the base
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
