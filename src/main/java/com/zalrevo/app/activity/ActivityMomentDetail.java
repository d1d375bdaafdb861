/*
 * Shows one moment and its paged comments, lets the user post comments or replies, and reacts to
 * app-internal broadcasts about likes, deletion and chat. All comment loading goes through
 * QueryCommentByMomentId, and flash_type decides its branch: values 1 and 4 rebuild the whole row
 * list from page 1, while 3 appends the next page. The fields page, flash_type, mIsRefreshing,
 * commentInfoList, momentInfo and total are shared between the refresh and load-more callbacks,
 * the post callback and the broadcast receiver. The reply target (reply_to, to_user_id) is set
 * from the comment dialog and cleared after a successful post or when the keyboard closes with
 * empty input.
 */
package com.zalrevo.app.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager;
import com.zalrevo.app.R;
import com.zalrevo.app.adapter.CommentAdapter;
import com.zalrevo.app.common.Dialog_CommentMore;
import com.zalrevo.app.common.Dialog_Model;
import com.zalrevo.app.common.Dialog_MomentMore;
import com.zalrevo.app.common.Dialog_ReportComment;
import com.zalrevo.app.common.SoftKeyBoardListener;
import com.zalrevo.app.model.CommentInfo;
import com.zalrevo.app.model.CommentInfo_1;
import com.zalrevo.app.model.DefaultModel;
import com.zalrevo.app.model.MomentInfo;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.recyclerview.SwipeRecyclerView;
import com.zalrevo.app.utils.KeyboardUtils;
import com.zalrevo.app.utils.MarketUtils;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * SwipeRecyclerView reports pull-to-refresh through onRefresh and scroll-to-end through onUpLoad.
 * Each sets mIsRefreshing, flash_type and page, then calls QueryCommentByMomentId.
 */
public class ActivityMomentDetail extends ActivityBase implements SwipeRecyclerView.OnRefreshAndLoadListener {
    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts only arrive while this
     * screen exists.
     */
    private MyBroadcastReciver myReceiver;


    /**
     * Set to true before a refresh, a load-more or the post-triggered reload. Both success and
     * failure of the query callbacks clear it.
     */
    private boolean mIsRefreshing = false;
    private SwipeRefreshLayout mSwipeRefreshWidget_comment;
    private SwipeRecyclerView listview_comment;
    private WrapContentLinearLayoutManager mLayoutManager_comment;


    private CommentAdapter commentAdapter;
    /**
     * Rows handed to the adapter. After initData, index 0 is the moment header (type 2), followed
     * by type 1 comment rows or a single type 3 placeholder. Load-more appends type 1 rows to this
     * same list.
     */
    private List<CommentInfo> commentInfoList;


    /**
     * 1-based page number. onUpLoad increments it before the request, and a failed load-more
     * decrements it again, so the next scroll retries the same page: page 2 fails, page drops back
     * to 1, and the next attempt asks for 2 again.
     */
    private int page = 1;
    private int per_page = 20;
    private int flash_type = 1; // 1 第一次加载数据   4 刷新数据  3 加载更多

    /**
     * From the launching intent; 0 if the extra is missing. Used for the first load, refreshes,
     * posting, and matching moment_like_success broadcasts.
     */
    private int moment_id;
    /**
     * Comment id being replied to; 0 means a top-level comment. Passed straight to
     * PostMomentComment.
     */
    private int reply_to;
    private int to_user_id;
    private String to_user_name;
    private String comment;


    private LinearLayout layout_cover;
    private EditText et_comment;
    private SoftKeyBoardListener softKeyBoardListener;
    private MomentInfo momentInfo;
    /**
     * Comment count from the last response. The adapter is always given total + 1, one more than
     * the server count, alongside a list whose first row is the header.
     */
    private int total;
    /**
     * Pixel width of the default display, read once in onCreate and passed only to the
     * CommentAdapter constructor.
     */
    private int ScreenWidth;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView adds content, so
        // this call must stay first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_momentdetail);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
        SetContentLayout(layout);
        super.showTopLayout(true);
        super.SetNavTitle("Post");
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.top_back);
        super.SetIsShowRightButton(true);
        super.SetRightButtonBG(R.mipmap.top_more);

        super.onCreate(savedInstanceState);


        // Display.getSize fills the Point with the usable width and height in pixels; only x is
        // kept.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        ScreenWidth = size.x;
        myReceiver = new MyBroadcastReciver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zalrevo.app.moment_comment_reply");
        intentFilter.addAction("com.zalrevo.app.moment_detail_like");
        intentFilter.addAction("com.zalrevo.app.moment_delete_success");
        intentFilter.addAction("com.zalrevo.app.moment_like_success");
        intentFilter.addAction("com.zalrevo.app.user_chat_momentdetail");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The five actions
        // listed above are the ones MyBroadcastReciver handles.
        ContextCompat.registerReceiver(this, myReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // initParam must run first so moment_id is set before the first request. initView must run
        // before the load callbacks touch the swipe widget and list.
        initParam();
        initView();
        setSoftKeyBoardListener();
        // flash_type still holds 1 and page 1 here, so this takes the first-load branch with the
        // loading dialog.
        QueryCommentByMomentId();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard is hidden once per touch, not on every
        // move. The event is still dispatched normally afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtils.hideKeyboard(ev, this.getCurrentFocus(), this);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void initParam() {
        // A 0 id is not rejected here; it is sent to the server as is.
        moment_id = getIntent().getIntExtra("moment_id", 0);

    }

    private void initView() {
        et_comment = findViewById(R.id.et_comment);
        layout_cover = findViewById(R.id.layout_cover);
        // Setting a click listener makes the cover clickable, so while it is shown during typing,
        // taps land on it and not on the views beneath.
        layout_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        mSwipeRefreshWidget_comment = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget_comment);
        listview_comment = (SwipeRecyclerView) findViewById(R.id.listview_comment);
        mSwipeRefreshWidget_comment.setColorSchemeResources(R.color.textcolor_purple);
        // The spinner starts 50 px above the top and ends 50 dp down, converted to pixels for the
        // current density.
        mSwipeRefreshWidget_comment.setProgressViewOffset(true, -50, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));

        mSwipeRefreshWidget_comment.setSize(SwipeRefreshLayout.DEFAULT);
        // Hooks the refresh layout to the list with this activity as the listener, which routes
        // gestures to onRefresh and onUpLoad.
        listview_comment.setOnRefreshAndLoadListener(mSwipeRefreshWidget_comment, this);
        listview_comment.setHasFixedSize(true);
        mLayoutManager_comment = new WrapContentLinearLayoutManager(mContext, WrapContentLinearLayoutManager.VERTICAL, false);
        listview_comment.setLayoutManager(mLayoutManager_comment);
        listview_comment.setItemAnimator(new DefaultItemAnimator());
        // Touches on the list are swallowed while a reload is in flight, so rows that are about to
        // be replaced cannot be scrolled or tapped. mIsRefreshing is cleared when a load
        // finishes.
        listview_comment.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the list cannot scroll or click while a
                // reload is pending.
                if (mIsRefreshing) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action submits. Whitespace-only input trims to empty and is
                // ignored. Returning false leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    comment = et_comment.getEditableText().toString().trim();
                    if (!TextUtils.isEmpty(comment)) {
                        PostMomentComment();
                    }
                }
                return false;
            }
        });


        et_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) { //得到焦点

                    // The tip shows on every focus gain until the user presses OK, which is the
                    // only place the flag is set to 1.
                    if (sp.getInt("is_show_comment_tip", 0) == 0) {
                        Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                        builder.setCannel(false);
                        builder.setTitle(getResources().getString(R.string.comment_tip_title));
                        builder.setMessage(getResources().getString(R.string.comment_tip_content));
                        builder.setPositiveButton("OK, Got It",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        editor = sp.edit();
                                        editor.putInt("is_show_comment_tip", 1);
                                        editor.apply();
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }
                }

            }
        });
    }


    /**
     * Rebuilds the row list from scratch, which drops any pages appended by load-more. For
     * example, 3 comments give 4 rows (header plus 3), and a null or empty list gives 2 rows
     * (header plus placeholder). The header uses whatever momentInfo holds at call time, so it
     * must be set before this is called.
     */
    private void initData(List<CommentInfo> commentInfos) {
        commentInfoList = new ArrayList<>();
        CommentInfo commentInfo1 = new CommentInfo();
        commentInfo1.type = 2;
        commentInfo1.momentInfo = momentInfo;
        commentInfoList.add(commentInfo1);
        if (commentInfos != null && commentInfos.size() > 0) {
            for (int i = 0; i < commentInfos.size(); i++) {
                CommentInfo commentInfo = new CommentInfo();
                commentInfo.type = 1;
                commentInfo.commentInfo = commentInfos.get(i);
                commentInfoList.add(commentInfo);
            }
        } else {
            CommentInfo emptyInfo = new CommentInfo();
            emptyInfo.type = 3;
            commentInfoList.add(emptyInfo);
        }
    }

    private void QueryCommentByMomentId() {
        // First load and refresh both query with moment_id and rebuild. Only the first load shows
        // the loading dialog, because a refresh already shows the swipe spinner. Any flash_type
        // other than 1, 3 or 4 sends no request.
        if (flash_type == 1 || flash_type == 4) {
            if (flash_type == 1) {
                if (dialog_loading != null) {
                    dialog_loading.create().show();
                }
            }
            Call<Result<CommentInfo_1>> call = ApiClient.getApiService().GetCommentByMomentId(token, moment_id, page, per_page);
            call.enqueue(new BaseCallback<CommentInfo_1>() {
                @Override
                protected void onSuccess(Call<Result<CommentInfo_1>> call, CommentInfo_1 commentInfo_1) {
                    if (dialog_loading != null) {
                        dialog_loading.DialogStop();
                    }
                    mIsRefreshing = false;
                    mSwipeRefreshWidget_comment.setRefreshing(false);
                    if (commentInfo_1 != null) {
                        total = commentInfo_1.total;
                        // momentInfo is assigned before initData because initData copies it into
                        // the header row.
                        momentInfo = commentInfo_1.moment;
                        initData(commentInfo_1.comments);
                        // The adapter is created on the first successful response only. Later
                        // responses reuse it through UpdateData. The load-more and like paths call
                        // UpdateData directly, relying on it already existing.
                        if (commentAdapter == null) {
                            commentAdapter = new CommentAdapter(mContext, commentInfoList, total + 1, ScreenWidth);
                            listview_comment.setAdapter(commentAdapter);
                        } else {
                            commentAdapter.UpdateData(commentInfoList, total + 1);
                        }
                    }
                }

                @Override
                protected void onFail(Call<Result<CommentInfo_1>> call, Throwable t, Response<Result<CommentInfo_1>> Response) {
                    if (dialog_loading != null) {
                        dialog_loading.DialogStop();
                    }
                    mIsRefreshing = false;
                    mSwipeRefreshWidget_comment.setRefreshing(false);

                    super.onFail(call, t, Response);
                }
            });
        } else if (flash_type == 3) {
            // Load-more uses momentInfo.id instead of moment_id, so it needs a successful earlier
            // load to have set momentInfo.
            Call<Result<CommentInfo_1>> call = ApiClient.getApiService().GetCommentByMomentId(token, momentInfo.id, page, per_page);
            call.enqueue(new BaseCallback<CommentInfo_1>() {
                @Override
                protected void onSuccess(Call<Result<CommentInfo_1>> call, CommentInfo_1 commentInfo_1) {
                    mIsRefreshing = false;
                    mSwipeRefreshWidget_comment.setRefreshing(false);
                    if (commentInfo_1 != null) {
                        total = commentInfo_1.total;
                        List<CommentInfo> commentInfos = commentInfo_1.comments;
                        // An empty page marks the list fully loaded and leaves the rows unchanged.
                        // Otherwise new comments are wrapped as type 1 and appended after the
                        // existing rows.
                        if (commentInfos == null || commentInfos.size() == 0) {
                            listview_comment.completeAllLoad("");
                        } else {
                            listview_comment.completeLoad();
                            for (int i = 0; i < commentInfos.size(); i++) {
                                CommentInfo commentInfo = commentInfos.get(i);
                                CommentInfo commentInfo2 = new CommentInfo();
                                commentInfo2.type = 1;
                                commentInfo2.commentInfo = commentInfo;
                                commentInfoList.add(commentInfo2);
                            }
                            commentAdapter.UpdateData(commentInfoList, total + 1);
                        }

                    }
                }

                @Override
                protected void onFail(Call<Result<CommentInfo_1>> call, Throwable t, Response<Result<CommentInfo_1>> Response) {
                    // Reverts the increment made in onUpLoad so the failed page is requested again
                    // next time.
                    page = page - 1;
                    mIsRefreshing = false;
                    mSwipeRefreshWidget_comment.setRefreshing(false);
                    listview_comment.completeLoad();
                    super.onFail(call, t, Response);
                }
            });
        }
    }

    /**
     * Sends the trimmed text with the current reply_to (0 for top level). On success it reloads
     * page 1 so the new comment shows up, then clears the reply target and input and hides the
     * keyboard. On failure only the dialog is stopped, so the typed text and reply target stay.
     */
    private void PostMomentComment() {
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        Call<Result<Void>> call = ApiClient.getApiService().PostMomentComment(token, moment_id, reply_to, comment, 0);
        call.enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void aVoid) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                mIsRefreshing = true;
                mSwipeRefreshWidget_comment.setRefreshing(true);
                // Resetting page and setting flash_type 4 makes the following query take the
                // rebuild branch rather than the append branch.
                page = 1;
                flash_type = 4;
                QueryCommentByMomentId();
                comment = "";
                reply_to = 0;
                to_user_id = 0;
                et_comment.setText("");
                et_comment.setHint("Comment");
                MarketUtils.hideInput(mContext, ActivityMomentDetail.this);
            }

            @Override
            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> Response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, Response);
            }
        });
    }

    /**
     * On success it marks the moment author as liked in the header row at index 0 and redraws. It
     * then broadcasts moment_list_userlike with the user id and is_liked 1, and also sends
     * start_showreviewinapp. No onFail is overridden here, so failures get only BaseCallback's own
     * handling.
     */
    private void LikeUser(final int user_id) {
        Call<Result<DefaultModel>> call = ApiClient.getApiService().LikeUser(token, user_id);
        call.enqueue(new BaseCallback<DefaultModel>() {
            @Override
            protected void onSuccess(Call<Result<DefaultModel>> call, DefaultModel defaultModel) {
                if (commentInfoList != null && commentInfoList.size() > 0) {
                    commentInfoList.get(0).momentInfo.user.is_like = 1;
                    commentAdapter.UpdateData(commentInfoList, total + 1);
                    Intent intent = new Intent();
                    intent.setAction("com.zalrevo.app.moment_list_userlike");
                    intent.putExtra("user_id", user_id);
                    intent.putExtra("is_liked", 1);
                    mContext.sendBroadcast(intent);


                    Intent intent2 = new Intent();
                    intent2.setAction("com.zalrevo.app.start_showreviewinapp");
                    mContext.sendBroadcast(intent2);

                }
            }

        });
    }

    /**
     * Same as LikeUser with is_like 0, but without the start_showreviewinapp broadcast.
     */
    private void UnLikeUser(final int user_id) {
        Call<Result<Void>> call = ApiClient.getApiService().UnLikeUser(token, user_id);
        call.enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void aVoid) {
                if (commentInfoList != null && commentInfoList.size() > 0) {
                    commentInfoList.get(0).momentInfo.user.is_like = 0;
                    commentAdapter.UpdateData(commentInfoList, total + 1);
                    Intent intent = new Intent();
                    intent.setAction("com.zalrevo.app.moment_list_userlike");
                    intent.putExtra("user_id", user_id);
                    intent.putExtra("is_liked", 0);
                    mContext.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Asks the server whether chatting with user_id is allowed. A non-null result has its flags
     * copied into a ChatInfo, which is passed to ActivityChat. A null result only closes the
     * loading dialog and opens nothing.
     */
    private void CheckUserCanChat(final int user_id, final String nick_name){
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        Call<Result<DefaultModel>> call = ApiClient.getApiService().CheckUserCanChatRequest(token, String.valueOf(user_id));
        call.enqueue(new BaseCallback<DefaultModel>() {
            @Override
            protected void onSuccess(Call<Result<DefaultModel>> call, DefaultModel defaultModel) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                if (defaultModel != null) {
                    ChatInfo chatInfo = new ChatInfo();
                    chatInfo.setId(String.valueOf(user_id));
                    chatInfo.setChatName(nick_name);

                    chatInfo.can_chat = defaultModel.can_chat;
                    chatInfo.is_block = defaultModel.is_block;
                    chatInfo.is_blocked = defaultModel.is_blocked;
                    chatInfo.is_chat_before = defaultModel.is_chat_before;

                    Intent intent = new Intent();
                    intent.setClass(mContext, ActivityChat.class);
                    intent.putExtra("chatInfo", chatInfo);
                    startActivity(intent);
                }
            }


            @Override
            protected void onFail(Call<Result<DefaultModel>> call, Throwable t, Response<Result<DefaultModel>> Response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, Response);
            }
        });
    }


    /**
     * Showing the keyboard shows the tap-absorbing cover, and hiding it removes the cover. When
     * the keyboard closes with blank input, the reply target is dropped, so the next send is a
     * top-level comment. A non-blank draft keeps its reply target.
     */
    private void setSoftKeyBoardListener() {
        softKeyBoardListener = new SoftKeyBoardListener(this);
        softKeyBoardListener.setOnSoftKeyBoardChangeListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                layout_cover.setVisibility(View.VISIBLE);

            }

            @Override
            public void keyBoardHide(int height) {
                layout_cover.setVisibility(View.GONE);
                String content = et_comment.getEditableText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    comment = "";
                    reply_to = 0;
                    to_user_id = 0;
                    et_comment.setText("");
                    et_comment.setHint("Comment");
                }
            }
        });
    }




    @Override
    public void TopLeftButtonClick() {
        finish();
    }

    @Override
    public void TopRightButtonClick() {
        // momentInfo stays null until the first load succeeds, so the more-menu does nothing
        // before that.
        if (momentInfo == null) {
            return;
        }
        Dialog_MomentMore.Builder builder = new Dialog_MomentMore.Builder(mContext, momentInfo.user.user_id, momentInfo.id);
        builder.setCannel(true);
        builder.create().show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always finishes this screen directly instead of using the default back
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With page 1 already shown, this requests page 2. The request path is chosen by flash_type 3.
     */
    @Override
    public void onUpLoad() {
        mIsRefreshing = true;
        flash_type = 3;
        page = page + 1;
        QueryCommentByMomentId();
    }

    /**
     * Resets to page 1 and flash_type 4, so the response replaces all rows, including pages
     * appended earlier.
     */
    @Override
    public void onRefresh() {
        mIsRefreshing = true;
        flash_type = 4;
        page = 1;
        QueryCommentByMomentId();
    }


    //创建广播接收器
    public class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action selects the handler; actions not listed below are ignored.
            String type = intent.getAction();
            // A comment row was tapped. The reply target is stored only when the user picks
            // reply, while the report action uses the tapped comment directly.
            if (type.equals("com.zalrevo.app.moment_comment_reply")) {
                // Extras are captured as finals when the tap arrives, so each dialog acts on its
                // own comment. Only to_user_name is written to the field immediately.
                final int tapped_reply_to = intent.getIntExtra("reply_to", 0);
                final int tapped_to_user_id = intent.getIntExtra("to_user_id", 0);
                to_user_name = intent.getStringExtra("to_user_name");
                Dialog_CommentMore.Builder builder = new Dialog_CommentMore.Builder(mContext);
                builder.setCannel(true);
                builder.setReplyButton(new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        reply_to = tapped_reply_to;
                        to_user_id = tapped_to_user_id;
                        // Handler() binds to the current thread's looper. The hint, focus request
                        // and keyboard run 200 ms after the dialog is dismissed.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                et_comment.setHint("Reply to @" + to_user_name);
                                et_comment.setFocusable(true);
                                et_comment.setFocusableInTouchMode(true);
                                et_comment.requestFocus();
                                InputMethodManager imm = (InputMethodManager) et_comment.getContext().getSystemService(INPUT_METHOD_SERVICE);
                                imm.showSoftInput(et_comment, 0);
                            }
                        }, 200);
                    }
                });
                builder.setReportButton(new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        // The tapped comment's reference is passed to the report dialog.
                        Dialog_ReportComment.Builder builder = new Dialog_ReportComment.Builder(mContext, tapped_reply_to);
                        builder.setCannel(true);
                        builder.create().show();



                    }
                });
                builder.create().show();
            } else if (type.equals("com.zalrevo.app.moment_detail_like")) {
                // is_liked carries the current state: 0 leads to a like, and any other value to an
                // unlike. momentInfo must already be loaded, since its author id is read here.
                int is_liked = intent.getIntExtra("is_liked", 0);
                if (is_liked == 0) {
                    LikeUser(momentInfo.user.user_id);
                } else {
                    UnLikeUser(momentInfo.user.user_id);
                }
            } else if (type.equals("com.zalrevo.app.moment_delete_success")) {
                // The moment was deleted, so there is nothing left to show here.
                finish();
            } else if (type.equals("com.zalrevo.app.moment_like_success")) {
                // This local moment_id shadows the field, which is why the comparison below
                // reaches the field through ActivityMomentDetail.this.
                int moment_id = intent.getIntExtra("moment_id", 0);
                int is_liked = intent.getIntExtra("is_liked", 0);
                if (moment_id == ActivityMomentDetail.this.moment_id) {
                    if (commentInfoList != null && commentInfoList.size() > 0) {
                        for (int i = 0; i < commentInfoList.size(); i++) {
                            CommentInfo info = commentInfoList.get(i);
                            // Only the first type 2 row (the header) is changed. For example,
                            // like_num 5 with is_liked 1 becomes 6, and with is_liked 0 becomes 4.
                            if (info.type == 2) {
                                info.momentInfo.is_liked = is_liked;
                                if (is_liked == 1) {
                                    info.momentInfo.like_num = info.momentInfo.like_num + 1;
                                } else {
                                    info.momentInfo.like_num = info.momentInfo.like_num - 1;
                                }
                                break;
                            }
                        }
                        commentAdapter.UpdateData(commentInfoList, total + 1);
                    }

                }
            }else if (type.equals("com.zalrevo.app.user_chat_momentdetail")) {
                // user_id defaults to 0 and name to null when the extras are missing; both are
                // passed on unchanged.
                int user_id = intent.getIntExtra("user_id", 0);
                String nick_name = intent.getStringExtra("name");
                CheckUserCanChat(user_id,nick_name);
            }

        }


    }

}
