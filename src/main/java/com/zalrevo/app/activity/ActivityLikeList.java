/*
 * Shows one of two paged user lists, chosen by the "type" intent extra: the users this account
 * likes (1) or the users who like it (2). onCreate reads the type, builds the views and starts the
 * first page load. Swipe-down refresh, keyboard search and scrolling to the end all re-enter the
 * same two query methods through the shared fields page, flash_type and searchKey. flash_type sets
 * the mode of each request: 1 and 4 load page one and replace the list and adapter, while 3
 * appends the next page to contactUserList. mIsRefreshing is set before a request and cleared in
 * its callbacks, and list touches are blocked while it is set.
 */
package com.zalrevo.app.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager;
import com.zalrevo.app.R;
import com.zalrevo.app.adapter.ContactUserAdapter;
import com.zalrevo.app.model.ContactInfo;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.model.UserInfo_1;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.recyclerview.SwipeRecyclerView;
import com.zalrevo.app.utils.MarketUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityLikeList extends ActivityBase implements View.OnClickListener, SwipeRecyclerView.OnRefreshAndLoadListener {

    /**
     * Selects which list is queried and which title is shown. initParam sets it once from the
     * intent, using 1 when the extra is missing. Any value other than 1 or 2 leaves the title
     * unset and starts no query.
     */
    private int type;//1:我喜欢的 2:喜欢我的

    private RelativeLayout layout_search;
    private EditText et_search;
    private ImageView img_del;
    private LinearLayout layout_info, layout_noinfo;
    private TextView tv_message;

    private SwipeRefreshLayout mSwipeRefreshWidget;
    private SwipeRecyclerView listview;

    private WrapContentLinearLayoutManager mLayoutManager;
    private List<ContactInfo> contactUserList;
    private ContactUserAdapter contactUserAdapter;
    /**
     * Set when a request starts and cleared in its success or failure callback. While it is true,
     * the touch listener in initView consumes every touch on the list.
     */
    private boolean mIsRefreshing = false;
    private int page = 1;
    /**
     * Page size sent with every request. page starts at 1 and goes back to 1 on each refresh or
     * search.
     */
    private int per_page = 30;
    private int total;
    /**
     * Request mode read by both query methods: 1 for the first load with the loading dialog, 4 for
     * refresh or search without the dialog, and 3 for appending the next page. Any other value
     * sends no request.
     */
    private int flash_type = 1;
    /**
     * Set to 1 by a keyboard search and to 0 by the clear button. Its only effect is on which
     * empty-list message the like list shows.
     */
    private int is_search = 0;

    /**
     * Keyword sent with both list requests. It is null until the first search, then holds the
     * trimmed input, and the clear button resets it to an empty string.
     */
    private String searchKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the type before the layout is built, because the title below and the search box
        // visibility in setView depend on it.
        initParam();

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_likelist);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout);
        super.SetContentLayout(linearLayout);
        super.showTopLayout(true);

        if (type == 1) {
            super.SetNavTitle(getString(R.string.my_likes));
        } else if (type == 2) {
            super.SetNavTitle(getString(R.string.likes_me));
        }
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.top_back);

        // The base class onCreate runs only after the content layout, top bar, title and left
        // button have been handed to it above.
        super.onCreate(savedInstanceState);

        initView();
        setView();

        // flash_type still holds its initial 1 here, so the first load shows the loading dialog
        // and replaces the list.
        if (type == 1) {
            QueryUserLikeList();
        } else if (type == 2) {
            QueryUserLikedMeList();
        }

    }

    private void initParam() {
        type = getIntent().getIntExtra("type", 1);
    }

    private void initView() {

        layout_search = (RelativeLayout) findViewById(R.id.layout_search);
        img_del = (ImageView) findViewById(R.id.img_del);
        et_search = (EditText) findViewById(R.id.et_search);
        layout_info = (LinearLayout) findViewById(R.id.layout_info);
        layout_noinfo = (LinearLayout) findViewById(R.id.layout_noinfo);
        tv_message = (TextView) findViewById(R.id.tv_message);

        img_del.setOnClickListener(this);
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        listview = (SwipeRecyclerView) findViewById(R.id.listview);

        mSwipeRefreshWidget.setColorSchemeResources(R.color.textcolor_purple);
        // The spinner travels from 50 px above the top to 50 dp below it. The dp value is
        // converted to pixels, for example 100 px on a screen with density 2.
        mSwipeRefreshWidget.setProgressViewOffset(true, -50, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));

        mSwipeRefreshWidget.setSize(SwipeRefreshLayout.DEFAULT);

        // Registers this activity for the list's pull-to-refresh and load-more events, which
        // arrive in onRefresh and onUpLoad below.
        listview.setOnRefreshAndLoadListener(mSwipeRefreshWidget, this);

        listview.setHasFixedSize(true);
        mLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        listview.setLayoutManager(mLayoutManager);
        listview.setItemAnimator(new DefaultItemAnimator());

        // Swallow touches while a request is in flight
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mIsRefreshing) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A keyboard search reloads from page 1 in mode 4 and always goes to
                    // QueryUserLikeList. setView shows the search box only when type is 1.
                    is_search = 1;
                    searchKey = et_search.getEditableText().toString().trim();
                    MarketUtils.hideInput(mContext, ActivityLikeList.this);
                    mIsRefreshing = true;
                    mSwipeRefreshWidget.setRefreshing(true);
                    page = 1;
                    flash_type = 4;
                    QueryUserLikeList();
                    return true;
                }
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is shown whenever the box holds any text, including text made
                // only of spaces.
                if (TextUtils.isEmpty(editable.toString())) {
                    img_del.setVisibility(View.GONE);
                } else {
                    img_del.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The search box is visible only for the like list (type 1) and hidden for every other type.
     */
    private void setView() {
        if (type == 1) {
            layout_search.setVisibility(View.VISIBLE);
        } else {
            layout_search.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh contactUserList from one page of users, wrapping each user as a ContactInfo
     * with type 1 and is_tag 0. A null or empty page gives an empty list, which the callers treat
     * as no data. The old list is replaced rather than extended, so this is used only for page-one
     * loads.
     */
    private void initData(List<UserInfo> lists) {
        contactUserList = new ArrayList<ContactInfo>();
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                UserInfo entity = lists.get(i);
                ContactInfo f = new ContactInfo();
                f.type = 1;
                f.userInfo = entity;
                f.is_tag = 0;
                contactUserList.add(f);
            }
        }
    }

    /**
     * Loads the like list for the current page and searchKey. Modes 1 and 4 rebuild the list and
     * create a new adapter from the response. Mode 3 appends to the existing list, so it relies on
     * an earlier page-one success having created contactUserList and contactUserAdapter.
     */
    private void QueryUserLikeList() {

        if (flash_type == 1 || flash_type == 4) {
            // Only the first load shows the dialog. In modes 1 and 4, both callbacks stop the
            // dialog whenever it exists.
            if (flash_type == 1 && dialog_loading != null) {
                dialog_loading.create().show();
            }
            ApiClient.getApiService().QueryUserLikeList(token, searchKey, page, per_page).enqueue(new BaseCallback<UserInfo_1>() {
                @Override
                protected void onSuccess(Call<Result<UserInfo_1>> call, UserInfo_1 entity) {
                    if (dialog_loading != null) {
                        dialog_loading.DialogStop();
                    }
                    mIsRefreshing = false;
                    mSwipeRefreshWidget.setRefreshing(false);
                    // A null body leaves the current list and views unchanged; only the refresh
                    // state is cleared.
                    if (entity != null) {
                        total = entity.total;
                        List<UserInfo> lists = entity.users;
                        initData(lists);
                        if (contactUserList == null || contactUserList.size() == 0) {
                            layout_info.setVisibility(View.GONE);
                            layout_noinfo.setVisibility(View.VISIBLE);
                            // An empty result after a keyboard search shows the not-found text;
                            // otherwise the no-likes tip is shown.
                            if (is_search == 0) {
                                tv_message.setText(getString(R.string.like_nodata_tip));
                            } else if (is_search == 1) {
                                tv_message.setText(getString(R.string.not_found));
                            }
                        } else {
                            layout_info.setVisibility(View.VISIBLE);
                            layout_noinfo.setVisibility(View.GONE);
                            // A new adapter is set on every page-one load, so a refresh or search
                            // drops the previous rows. This list always passes 1 as the last
                            // argument.
                            contactUserAdapter = new ContactUserAdapter(mContext, contactUserList, total, 1);
                            listview.setAdapter(contactUserAdapter);
                        }
                    }
                }

                @Override
                protected void onFail(Call<Result<UserInfo_1>> call, Throwable t, Response<Result<UserInfo_1>> response) {
                    if (dialog_loading != null) {
                        dialog_loading.DialogStop();
                    }
                    super.onFail(call, t, response);
                    mIsRefreshing = false;
                    mSwipeRefreshWidget.setRefreshing(false);
                    layout_info.setVisibility(View.GONE);
                    layout_noinfo.setVisibility(View.VISIBLE);
                    // A failed page-one load hides the list area and shows the no-likes tip, even
                    // when the request came from a search.
                    tv_message.setText(getString(R.string.like_nodata_tip));
                }
            });
        } else if (flash_type == 3) {
            ApiClient.getApiService().QueryUserLikeList(token, searchKey, page, per_page).enqueue(new BaseCallback<UserInfo_1>() {
                @Override
                protected void onSuccess(Call<Result<UserInfo_1>> call, UserInfo_1 entity) {
                    mIsRefreshing = false;
                    mSwipeRefreshWidget.setRefreshing(false);
                    if (entity != null) {
                        total = entity.total;
                        List<UserInfo> lists = entity.users;
                        // An empty next page is reported with completeAllLoad. A non-empty page is
                        // reported with completeLoad and its users are then appended.
                        if (lists == null || lists.size() == 0) {
                            listview.completeAllLoad("");
                        } else {
                            listview.completeLoad();
                            for (int i = 0; i < lists.size(); i++) {
                                UserInfo mUser = lists.get(i);
                                ContactInfo f = new ContactInfo();
                                f.type = 1;
                                f.userInfo = mUser;
                                f.is_tag = 0;
                                contactUserList.add(f);
                            }
                            // UpdateData receives the same list object the adapter was built with,
                            // now longer by this page.
                            contactUserAdapter.UpdateData(contactUserList);
                        }
                    }
                }

                @Override
                protected void onFail(Call<Result<UserInfo_1>> call, Throwable t, Response<Result<UserInfo_1>> response) {
                    super.onFail(call, t, response);
                    mIsRefreshing = false;
                    mSwipeRefreshWidget.setRefreshing(false);
                    // Undoes the increment made in onUpLoad, so the next load-more asks for the
                    // same page again. For example, a failed request for page 3 leaves page at 2,
                    // and the retry asks for 3.
                    if (page > 1) {
                        page--;
                    }
                    listview.completeLoad();
                }
            });
        }

    }

    /**
     * Same flow as QueryUserLikeList, but for the users who like this account. It differs in two
     * ways: its empty-list text ignores is_search, and the adapter's last argument depends on the
     * stored is_vip value.
     */
    private void QueryUserLikedMeList() {

        if (flash_type == 1 || flash_type == 4) {
            if (flash_type == 1 && dialog_loading != null) {
                dialog_loading.create().show();
            }
            ApiClient.getApiService().QueryUserLikedMeList(token, searchKey, page, per_page).enqueue(new BaseCallback<UserInfo_1>() {
                @Override
                protected void onSuccess(Call<Result<UserInfo_1>> call, UserInfo_1 entity) {
                    if (dialog_loading != null) {
                        dialog_loading.DialogStop();
                    }
                    mIsRefreshing = false;
                    mSwipeRefreshWidget.setRefreshing(false);
                    if (entity != null) {
                        total = entity.total;
                        List<UserInfo> lists = entity.users;
                        initData(lists);
                        if (contactUserList == null || contactUserList.size() == 0) {
                            layout_info.setVisibility(View.GONE);
                            layout_noinfo.setVisibility(View.VISIBLE);
                            tv_message.setText(getString(R.string.likedme_nodata_tip));
                        } else {
                            layout_info.setVisibility(View.VISIBLE);
                            layout_noinfo.setVisibility(View.GONE);
                            // This local variable shadows the type field. It becomes 1 only when
                            // the stored is_vip preference equals 1 and is 0 otherwise, and it is
                            // passed to the adapter.
                            int type = 0;
                            if (sp.getInt("is_vip", 0) == 1) {
                                type = 1;
                            }
                            contactUserAdapter = new ContactUserAdapter(mContext, contactUserList, total, type);
                            listview.setAdapter(contactUserAdapter);
                        }
                    }
                }

                @Override
                protected void onFail(Call<Result<UserInfo_1>> call, Throwable t, Response<Result<UserInfo_1>> response) {
                    if (dialog_loading != null) {
                        dialog_loading.DialogStop();
                    }
                    super.onFail(call, t, response);
                    mIsRefreshing = false;
                    mSwipeRefreshWidget.setRefreshing(false);
                    layout_info.setVisibility(View.GONE);
                    layout_noinfo.setVisibility(View.VISIBLE);
                    tv_message.setText(getString(R.string.likedme_nodata_tip));
                }
            });
        } else if (flash_type == 3) {
            ApiClient.getApiService().QueryUserLikedMeList(token, searchKey, page, per_page).enqueue(new BaseCallback<UserInfo_1>() {
                @Override
                protected void onSuccess(Call<Result<UserInfo_1>> call, UserInfo_1 entity) {
                    mIsRefreshing = false;
                    mSwipeRefreshWidget.setRefreshing(false);
                    if (entity != null) {
                        total = entity.total;
                        List<UserInfo> lists = entity.users;
                        if (lists == null || lists.size() == 0) {
                            listview.completeAllLoad("");
                        } else {
                            listview.completeLoad();
                            for (int i = 0; i < lists.size(); i++) {
                                UserInfo mUser = lists.get(i);
                                ContactInfo f = new ContactInfo();
                                f.type = 1;
                                f.userInfo = mUser;
                                f.is_tag = 0;
                                contactUserList.add(f);
                            }
                            contactUserAdapter.UpdateData(contactUserList);
                        }
                    }
                }

                @Override
                protected void onFail(Call<Result<UserInfo_1>> call, Throwable t, Response<Result<UserInfo_1>> response) {
                    super.onFail(call, t, response);
                    mIsRefreshing = false;
                    mSwipeRefreshWidget.setRefreshing(false);
                    if (page > 1) {
                        page--;
                    }
                    listview.completeLoad();
                }
            });
        }

    }


    @Override
    public void onClick(View v) {
        // Clears the search state before onRefresh, so the reload sends an empty key. Any later
        // empty result then shows the no-data tip instead of not-found.
        if (v == img_del) {
            is_search = 0;
            searchKey = "";
            et_search.setText("");
            MarketUtils.hideInput(mContext, ActivityLikeList.this);
            mSwipeRefreshWidget.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void TopLeftButtonClick() {
        finish();
    }

    /**
     * Back closes the screen directly instead of passing the key to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Called when the list reaches its end. It moves to the next page in append mode; the
     * increment happens before the request, and the failure callbacks undo it.
     */
    @Override
    public void onUpLoad() {
        mIsRefreshing = true;
        flash_type = 3;
        page++;
        if (type == 1) {
            QueryUserLikeList();
        } else if (type == 2) {
            QueryUserLikedMeList();
        }
    }

    /**
     * Pull-to-refresh and the clear button both arrive here. It reloads page 1 in mode 4 for the
     * current type and keeps whatever searchKey currently holds.
     */
    @Override
    public void onRefresh() {
        mIsRefreshing = true;
        flash_type = 4;
        page = 1;
        if (type == 1) {
            QueryUserLikeList();
        } else if (type == 2) {
            QueryUserLikedMeList();
        }
    }

}
