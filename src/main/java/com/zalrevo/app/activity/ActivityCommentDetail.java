/*
 * Shows one comment and the replies to it for a moment, loads those replies in pages from the API,
 * and posts new replies. onCreate registers a receiver for reply and report requests, reads the
 * parent comment from the intent, builds the views, hooks the keyboard listener and starts the
 * first query. flash_type picks the query path: 1 is the first load with a loading dialog, 4
 * rebuilds the list from page 1, and 3 appends the next page. page and mIsRefreshing are shared by
 * the refresh and load-more callbacks and by the list's touch listener. A user picked through the
 * broadcast is stored in to_user_id, which is sent with the next post and cleared after a post or
 * when the keyboard closes on an empty field.
 */
package com.zalrevo.app.activity;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager;
import com.zalrevo.app.R;
import com.zalrevo.app.adapter.CommentAdapter;
import com.zalrevo.app.common.Dialog_CommentMore;
import com.zalrevo.app.common.Dialog_Model;
import com.zalrevo.app.common.Dialog_ReportComment;
import com.zalrevo.app.common.SoftKeyBoardListener;
import com.zalrevo.app.model.CommentInfo;
import com.zalrevo.app.model.CommentInfo_1;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.recyclerview.SwipeRecyclerView;
import com.zalrevo.app.utils.KeyboardUtils;
import com.zalrevo.app.utils.MarketUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityCommentDetail extends ActivityBase  implements SwipeRecyclerView.OnRefreshAndLoadListener {
	/**
	 * Pixel width of the default display, read once in onCreate and passed to CommentAdapter; it
	 * is not re-read later.
	 */
	private int ScreenWidth;
	private ActivityCommentDetail.MyBroadcastReciver myReceiver;
	private SoftKeyBoardListener softKeyBoardListener;
    private LinearLayout layout_cover;

    private SwipeRecyclerView listview_comment;
    private SwipeRefreshLayout mSwipeRefreshWidget_comment;
    private WrapContentLinearLayoutManager mLayoutManager_comment;
    /**
     * True while a refresh or load-more request is running; the list's touch listener consumes
     * touches while it is set.
     */
    private boolean mIsRefreshing = false;
    /**
     * One-based page number: reset to 1 on refresh and after a post, raised by load-more, and
     * lowered again when a load-more request fails.
     */
    private int page = 1;
    private int per_page = 20;
    /**
     * Only 1, 3 and 4 trigger a request in QueryCommentDetailByMomentId; any other value makes
     * that method do nothing.
     */
    private int flash_type = 1;
    private int moment_id;
    /**
     * Parent comment from the intent; its id keys every query, is the default reply_to, and its
     * user id goes to the adapter.
     */
    private CommentInfo commentInfo;
    private CommentAdapter commentAdapter;
    /**
     * Rows handed to the adapter; after initData the first row always wraps the parent comment.
     */
    private List<CommentInfo> commentInfoList;
    /**
     * Reply count reported by the server; the adapter gets total + 1 so the parent row is counted
     * too.
     */
    private int total;
    private int reply_to;
    private EditText et_comment;
    private String comment,to_user_name;
    /**
     * 0 means the post addresses no particular user; only the Reply button in the broadcast dialog
     * sets another value.
     */
    private int to_user_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, otherwise Android throws
		// when content already exists.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_commentdetail);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
		super.SetContentLayout(layout);
		super.showTopLayout(true);
		super.SetNavTitle("Comment");
		super.SetIsShowLeftButton(true);
		super.SetLeftButtonBG(R.mipmap.top_back);
		super.onCreate(savedInstanceState);

        myReceiver = new MyBroadcastReciver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.zalrevo.app.comment_detail_reply");
        // Not exported, so only broadcasts from inside this app reach the receiver.
        ContextCompat.registerReceiver(this, myReceiver, mFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	
		Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        ScreenWidth = size.x;

        // initParam must run before the query, which reads commentInfo.id, and initView before the
        // keyboard listener, which touches layout_cover and et_comment.
        initParam();
        initView();
        setSoftKeyBoardListener();
        QueryCommentDetailByMomentId();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(myReceiver);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Every touch-down tries to hide the keyboard, and the event is still passed on
			// normally.
			KeyboardUtils.hideKeyboard(ev,this.getCurrentFocus(), this);
		}
		return super.dispatchTouchEvent(ev);
	}

    private void initParam(){
        // moment_id falls back to 0 when the extra is missing; the comment extra has no fallback
        // and is dereferenced on the next line.
        moment_id = getIntent().getIntExtra("moment_id",0);
        commentInfo = (CommentInfo)getIntent().getSerializableExtra("comment");
        reply_to = commentInfo.id;
    }

    private void initView(){
        et_comment = (EditText)findViewById(R.id.et_comment);
        layout_cover = (LinearLayout)findViewById(R.id.layout_cover);
        // Swallows clicks while the keyboard is shown
        layout_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mSwipeRefreshWidget_comment = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_widget_comment);
        listview_comment = (SwipeRecyclerView)findViewById(R.id.listview_comment);
        mSwipeRefreshWidget_comment.setColorSchemeResources(R.color.textcolor_purple);
        // The spinner travels from -50 px to 50 dp, converted to pixels with the current display
        // density.
        mSwipeRefreshWidget_comment.setProgressViewOffset(true,-50,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50,getResources().getDisplayMetrics()));
        mSwipeRefreshWidget_comment.setSize(SwipeRefreshLayout.DEFAULT);
        listview_comment.setOnRefreshAndLoadListener(mSwipeRefreshWidget_comment,this);
        listview_comment.setHasFixedSize(true);
        mLayoutManager_comment = new WrapContentLinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
        listview_comment.setLayoutManager(mLayoutManager_comment);
        listview_comment.setItemAnimator(new DefaultItemAnimator());
        listview_comment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true swallows scrolls and taps on the list until the running request's
                // callback clears the flag.
                if (mIsRefreshing)
                    return true;
                return false;
            }
        });

        et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action posts, and only when the trimmed text is non-empty;
                // returning false leaves the rest of the action to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND)
                {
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
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    // The tip appears on every focus gain until the flag is stored as 1, which
                    // happens only in the positive button's handler.
                    int is_show_comment_tip = sp.getInt("is_show_comment_tip",0);
                    if (is_show_comment_tip == 0) {
                        Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                        builder.setCannel(false);
                        builder.setTitle(ActivityCommentDetail.this.getResources().getString(R.string.comment_tip_title));
                        builder.setMessage(ActivityCommentDetail.this.getResources().getString(R.string.comment_tip_content));
                        builder.setPositiveButton("OK, Got It", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                editor = sp.edit();
                                editor.putInt("is_show_comment_tip",1);
                                editor.apply();
                                dialogInterface.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        });

    }

    /**
     * Builds a new list each call: the parent comment goes first, then each reply, all with type
     * 4. Three replies give four rows; a null or empty list gives just the parent row.
     */
    private void initData(List<CommentInfo> tmp_commentInfoList)
    {
        commentInfoList =  new ArrayList<CommentInfo>();
        CommentInfo tmpCommentInfo = new CommentInfo();
        tmpCommentInfo.type = 4;
        tmpCommentInfo.commentInfo = commentInfo;
        commentInfoList.add(tmpCommentInfo);

        if (tmp_commentInfoList!=null&&tmp_commentInfoList.size()>0) {
            for (int i = 0; i < tmp_commentInfoList.size(); i++) {
                CommentInfo tmpCommentInfo_sub = new CommentInfo();
                tmpCommentInfo_sub.type = 4;
                tmpCommentInfo_sub.commentInfo = tmp_commentInfoList.get(i);
                commentInfoList.add(tmpCommentInfo_sub);
            }
        }
    }

    private void QueryCommentDetailByMomentId(){
        // Types 1 and 4 share one request; only type 1 shows the loading dialog, while type 4
        // relies on the swipe spinner.
        if (flash_type==1||flash_type==4)
        {
            if (flash_type==1) {
                if (dialog_loading!=null)
                    dialog_loading.create().show();
            }
            ApiClient.getApiService().GetCommentDetailByMomentId(token, moment_id, commentInfo.id,page,per_page).enqueue(new BaseCallback<CommentInfo_1>() {
                @Override
                protected void onSuccess(Call<Result<CommentInfo_1>> call, CommentInfo_1 data) {
                    if (dialog_loading!=null)
                        dialog_loading.DialogStop();
                    mIsRefreshing = false;
                    mSwipeRefreshWidget_comment.setRefreshing(mIsRefreshing);
                    if (data!=null) {
                        total = data.total;
                        // The list is rebuilt from scratch, so a refresh drops any pages appended
                        // earlier.
                        initData(data.comments);
                        // The adapter is created on the first successful load and only updated
                        // after that.
                        if (commentAdapter==null) {
                            commentAdapter = new CommentAdapter(mContext,commentInfoList,total+1,ScreenWidth,commentInfo.user.user_id);
                            listview_comment.setAdapter(commentAdapter);
                        }
                        else
                            commentAdapter.UpdateData(commentInfoList,total+1);
                    }
                }

                @Override
                protected void onFail(Call<Result<CommentInfo_1>> call, Throwable t, Response<Result<CommentInfo_1>> response) {
                    if (dialog_loading!=null)
                        dialog_loading.DialogStop();
                    mIsRefreshing = false;
                    mSwipeRefreshWidget_comment.setRefreshing(mIsRefreshing);
                    super.onFail(call, t, response);
                }
            });
        }
        else if (flash_type==3)
        {
            // page was already raised by onUpLoad before this request is made.
            ApiClient.getApiService().GetCommentDetailByMomentId(token, moment_id,commentInfo.id,page,per_page).enqueue(new BaseCallback<CommentInfo_1>() {
                @Override
                protected void onSuccess(Call<Result<CommentInfo_1>> call, CommentInfo_1 comment_data) {
                    mIsRefreshing = false;
                    mSwipeRefreshWidget_comment.setRefreshing(mIsRefreshing);
                    if (comment_data!=null) {
                        total = comment_data.total;
                        List<CommentInfo> data = comment_data.comments;
                        // An empty or missing page marks the end of the list through
                        // completeAllLoad; a page with rows ends only the current load.
                        if (data!=null&&data.size()!=0)
                        {
                            listview_comment.completeLoad();
                            for (int i = 0; i < data.size(); i++) {
                                CommentInfo tmpInfo = data.get(i);
                                CommentInfo tmpInfo2 = new CommentInfo();
                                // Appended rows get type 1, unlike the type 4 rows built by
                                // initData.
                                tmpInfo2.type = 1;
                                tmpInfo2.commentInfo = tmpInfo;
                                commentInfoList.add(tmpInfo2);
                            }
                            commentAdapter.UpdateData(commentInfoList, total + 1);
                        }
                        else
                            listview_comment.completeAllLoad("");
                    }
                }

                @Override
                protected void onFail(Call<Result<CommentInfo_1>> call, Throwable t, Response<Result<CommentInfo_1>> response) {
                    // Rolls back the increment from onUpLoad so the next load-more asks for the
                    // same page again; for example, a failed page 2 sets page back to 1, and the
                    // next attempt asks for 2.
                    page--;
                    listview_comment.completeLoad();
                    mIsRefreshing = false;
                    mSwipeRefreshWidget_comment.setRefreshing(mIsRefreshing);
                    super.onFail(call, t, response);
                }
            });
        }
    }

    /**
     * Posts the text in comment as a reply to the parent comment (reply_to), addressed to
     * to_user_id, which is 0 when no user was picked.
     */
    private void PostMomentComment()
    {
        if (dialog_loading!=null)
            dialog_loading.create().show();
        ApiClient.getApiService().PostMomentComment(token,moment_id,reply_to,comment,to_user_id).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void data) {
                if (dialog_loading!=null)
                    dialog_loading.DialogStop();
                mIsRefreshing = true;
                mSwipeRefreshWidget_comment.setRefreshing(mIsRefreshing);
                // A successful post reloads from page 1 through the refresh path, so the list is
                // rebuilt with the new reply.
                page = 1;
                flash_type = 4;
                QueryCommentDetailByMomentId();

                // Clears the reply target and hint so the next post is not addressed to the same
                // user.
                comment = "";
                to_user_id = 0;
                et_comment.setText("");
                et_comment.setHint("Comment");

                MarketUtils.hideInput(mContext, ActivityCommentDetail.this);
            }

            @Override
            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
                if (dialog_loading!=null)
                dialog_loading.DialogStop();
                super.onFail(call, t, response);
            }
        });
    }

    private void setSoftKeyBoardListener(){
        softKeyBoardListener = new SoftKeyBoardListener(this);
        softKeyBoardListener.setOnSoftKeyBoardChangeListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // The cover's empty click listener takes taps meant for the content underneath
                // while the keyboard is open.
                layout_cover.setVisibility(View.VISIBLE);
            }

            @Override
            public void keyBoardHide(int height) {
                layout_cover.setVisibility(View.GONE);
                // Closing the keyboard on an empty field forgets the reply target, while typed
                // text keeps it.
                if (TextUtils.isEmpty(et_comment.getEditableText().toString().trim()))
                {
                    comment = "";
                    to_user_id = 0;
                    et_comment.setText("");
                    et_comment.setHint("Comment");
                }
            }
        });
    }
	
	@Override
	public void TopLeftButtonClick() {
		ActivityCommentDetail.this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back always closes the activity and reports the key as handled.
			ActivityCommentDetail.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public void onUpLoad() {
        // Raises page before the request; the failure callback for type 3 undoes the increment.
        mIsRefreshing = true;
        flash_type = 3;
        page++;
        QueryCommentDetailByMomentId();
    }

    @Override
    public void onRefresh() {
        mIsRefreshing = true;
        // Resets to page 1 with type 4, so the whole list is replaced instead of appended to.
        flash_type = 4;
        page = 1;
        QueryCommentDetailByMomentId();
    }

    public class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras comment_id, to_user_id and to_user_name each describe the comment the
            // user tapped.
            if (intent.getAction().equals("com.zalrevo.app.comment_detail_reply")) {
                final int comment_id = intent.getIntExtra("comment_id",0);
                // The target user is read when the broadcast arrives but stored only when the
                // user picks Reply.
                final int reply_user_id = intent.getIntExtra("to_user_id",0);
                // Stored in the field at once, so a later broadcast replaces the name that the
                // delayed hint shows.
                to_user_name = intent.getStringExtra("to_user_name");
                Dialog_CommentMore.Builder builder = new Dialog_CommentMore.Builder(mContext);
                builder.setCannel(true);
                builder.setReplyButton(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The target user is committed only here; closing the dialog any other way
                        // leaves to_user_id unchanged.
                        to_user_id = reply_user_id;
                        // requestFocus runs 200 ms after the dismiss and fires et_comment's focus
                        // listener, so the one-time tip dialog can appear together with the
                        // keyboard.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                et_comment.setHint("Reply to @"+to_user_name);
                                et_comment.setFocusable(true);
                                et_comment.setFocusableInTouchMode(true);
                                et_comment.requestFocus();
                                InputMethodManager inputManager = (InputMethodManager)et_comment.getContext()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(et_comment, 0);
                            }
                        }, 200);
                    }
                });

                builder.setReportButton(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The report dialog gets comment_id from the broadcast, which is 0 when
                        // that extra was missing.
                        Dialog_ReportComment.Builder builder = new Dialog_ReportComment.Builder(mContext,comment_id);
                        builder.setCannel(true);
                        builder.create().show();
                    }
                });
                builder.create().show();
            }
        }

    }
}
