/*
 * Shows the signed-in user's notifications in a pull-to-refresh, load-more list and sends taps to
 * the screen each notification points to. onCreate builds the views and runs the first query with
 * flash_type 1, which shows a loading dialog. onRefresh sets flash_type 4 and page 1, onUpLoad
 * sets flash_type 3 and the next page, and QueryUserNotification picks its request path from
 * flash_type. The first load and a refresh replace notificationInfoList and the adapter, while
 * load-more appends to that same list, so load-more relies on an earlier successful load. The
 * adapter reads the shared list and total, and the static open method turns a notification's type
 * into an Intent.
 */
package com.zalrevo.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.R;
import com.zalrevo.app.model.NotificationInfo;
import com.zalrevo.app.model.NotificationInfo_1;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.recyclerview.SwipeRecyclerView;
import com.zalrevo.app.recyclerview.SwipeRecyclerViewAdapter;
import com.zalrevo.app.utils.GlideBlurformation;
import com.zalrevo.app.utils.GlideRoundTransform;
import com.zalrevo.app.utils.MarketUtils;
import com.zalrevo.app.viewholder.ItemViewHolder_Notification;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Registered below as the list's refresh and load listener, so onRefresh and onUpLoad at the end
 * of the class drive paging.
 */
public class ActivityNotification extends ActivityBase implements SwipeRecyclerView.OnRefreshAndLoadListener{
	
	private LinearLayout layout_info, layout_noinfo;
	private SwipeRefreshLayout mSwipeRefreshWidget;
	private SwipeRecyclerView listview;
	private WrapContentLinearLayoutManager mLayoutManager;
	private boolean mIsRefreshing = false;
	/**
	 * page is 1-based: it is reset to 1 on refresh and raised by one on each load-more, while
	 * per_page stays 30 for every request.
	 */
	private int page = 1, per_page = 30;
	/**
	 * Taken from each successful response; the footer binding compares the loaded row count
	 * against it.
	 */
	private int total;
	/**
	 * Selects the request path: 1 is the first load with a dialog, 4 a refresh and 3 a load-more;
	 * any other value makes QueryUserNotification send nothing.
	 */
	private int flash_type = 1;
	private NotificationAdapter notificationAdapter;
	/**
	 * Shared with the adapter, which has no list of its own; replaced on first load and refresh,
	 * appended to on load-more.
	 */
	private List<NotificationInfo> notificationInfoList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notification);
			
		LinearLayout layout_main = (LinearLayout)findViewById(R.id.layout);
		SetContentLayout(layout_main);
		super.showTopLayout(true);
		super.SetNavTitle("Notifications");
		super.SetIsShowLeftButton(true);
		super.SetLeftButtonBG(R.mipmap.top_back);
		super.onCreate(savedInstanceState);
		
		initView();
		// flash_type still holds its initial 1 here, so this first query shows the loading dialog.
		QueryUserNotification();
	}
	
	private void initView(){
		layout_info = (LinearLayout) findViewById(R.id.layout_info);
		layout_noinfo = (LinearLayout) findViewById(R.id.layout_noinfo);
		mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		listview = (SwipeRecyclerView) findViewById(R.id.listview);
		mSwipeRefreshWidget.setColorSchemeResources(R.color.textcolor_purple);
		// The spinner moves from -50 px above the top to 50 dp converted to pixels, for example
		// 100 px on a density-2 screen.
		mSwipeRefreshWidget.setProgressViewOffset(true, -50, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
		mSwipeRefreshWidget.setSize(SwipeRefreshLayout.DEFAULT);
		// Registers this activity as the list's refresh and load listener together with the swipe
		// widget.
		listview.setOnRefreshAndLoadListener(mSwipeRefreshWidget, this);

		listview.setHasFixedSize(true);
		mLayoutManager = new WrapContentLinearLayoutManager(mContext,RecyclerView.VERTICAL, false);
		listview.setLayoutManager(mLayoutManager);
		listview.setItemAnimator(new DefaultItemAnimator());

		// Block touches on the list while a refresh or load is in progress
		listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the event so the list neither scrolls nor takes taps;
				// false leaves normal handling to RecyclerView.
				if(mIsRefreshing){
					return true;
				}else {
					return false;
				}
			}
		});
	}
	
	private void QueryUserNotification(){
		// First load and refresh share one callback; only flash_type 1 opens the dialog, since a
		// refresh already shows the swipe spinner.
		if(flash_type==1 || flash_type==4){
			if(flash_type==1){
				if(dialog_loading != null) dialog_loading.create().show();
			}
			ApiClient.getApiService().QueryUserNotification(token, page, per_page).enqueue(new BaseCallback<NotificationInfo_1>() {
				@Override
				protected void onSuccess(Call<Result<NotificationInfo_1>> call, NotificationInfo_1 notificationInfo_1) {
					// Loading state is cleared before the body is checked, so a null payload still
					// stops the dialog and spinner.
					if(dialog_loading != null) dialog_loading.DialogStop();
					mIsRefreshing = false;
					mSwipeRefreshWidget.setRefreshing(false);
					// With a null body the list and no-info views keep their current state, but
					// the unread reset below still runs.
					if(notificationInfo_1!=null){
						total = notificationInfo_1.total;
						notificationInfoList = notificationInfo_1.notifications;
						if(notificationInfoList!=null && notificationInfoList.size()!=0){
							layout_info.setVisibility(View.VISIBLE);
							layout_noinfo.setVisibility(View.GONE);
							
							// A fresh adapter over the new page-1 list replaces whatever was
							// shown, so a refresh drops any pages loaded earlier.
							notificationAdapter = new NotificationAdapter();
							listview.setAdapter(notificationAdapter);
						}else{
							layout_info.setVisibility(View.GONE);
							layout_noinfo.setVisibility(View.VISIBLE);
						}
					}
					
					// Every successful fetch stores 0 under "unread_notification" and broadcasts
					// cnt 0 on the unread action, so receivers of that action see the count
					// cleared.
					editor = sp.edit();
					editor.putInt("unread_notification", 0);
			        editor.apply();
			        
			        Intent i = new Intent();
					i.setAction("com.zalrevo.app.unread_notification");
					i.putExtra("cnt", 0);
					mContext.sendBroadcast(i);
				}
				@Override
				protected void onFail(Call<Result<NotificationInfo_1>> call, Throwable t, Response<Result<NotificationInfo_1>> response) {
					if(dialog_loading != null) dialog_loading.DialogStop();
					super.onFail(call, t, response);
					
					mIsRefreshing = false;
					mSwipeRefreshWidget.setRefreshing(false);
					
					// On failure the list is hidden and the empty layout shown, even when a
					// refresh fails with rows already on screen.
					layout_info.setVisibility(View.GONE);
					layout_noinfo.setVisibility(View.VISIBLE);
				}
			});
		}else if(flash_type==3){
			ApiClient.getApiService().QueryUserNotification(token, page, per_page).enqueue(new BaseCallback<NotificationInfo_1>() {
				@Override
				protected void onSuccess(Call<Result<NotificationInfo_1>> call, NotificationInfo_1 notificationInfo_1) {
					mIsRefreshing = false;
					mSwipeRefreshWidget.setRefreshing(false);
					if(notificationInfo_1!=null){
						total = notificationInfo_1.total;
						List<NotificationInfo> registrationInfo_list = notificationInfo_1.notifications;
						if(registrationInfo_list!=null && registrationInfo_list.size()!=0){
							// Rows are appended to the same list object the adapter reads, then
							// notifyDataSetChanged redraws it.
							listview.completeLoad();
							for (int i=0; i<registrationInfo_list.size(); i++){
								notificationInfoList.add(registrationInfo_list.get(i));
							}
							notificationAdapter.notifyDataSetChanged();
						}else{
							// An empty page takes the completeAllLoad path instead of
							// completeLoad.
							listview.completeAllLoad("");
						}
					}
				}
				@Override
				protected void onFail(Call<Result<NotificationInfo_1>> call, Throwable t, Response<Result<NotificationInfo_1>> response) {
					super.onFail(call, t, response);
					
					mIsRefreshing = false;
					mSwipeRefreshWidget.setRefreshing(false);
					// The page is rolled back so the next attempt asks for the same page: a failed
					// page 3 returns page to 2, and the next onUpLoad asks for 3 again.
					page = page - 1;
					listview.completeLoad();
				}
			});
		}
	}
	
	/**
	 * Reads notificationInfoList and total straight from the activity, so it only works while
	 * those fields hold the current data.
	 */
	public class NotificationAdapter extends SwipeRecyclerViewAdapter{
		private static final int TYPE_FOOTER = 1;
		protected static final int TYPE_ITEM = 10;
		private static final int TYPE_NULL = -1;
		
		@Override
		public int GetItemCount() {
			// Returns the data size; getItemCount used in getItemViewType is a separate method,
			// since Java names are case-sensitive.
			return notificationInfoList.size();
		}
		
		@Override
		public int getItemViewType(int position) {
			// Only the last position is special: when getItemCount() returns 31, position 30 gets
			// TYPE_NULL or TYPE_FOOTER depending on isFullScreen, and positions 0 to 29 get
			// TYPE_ITEM.
			if (!isFullScreen && ((position + 1) == getItemCount())) {
				return TYPE_NULL;
	        } else if(isFullScreen && ((position + 1) == getItemCount())) {
	            return TYPE_FOOTER;
	        }else{
				return TYPE_ITEM;
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
			// The footer holder is also stored in footerHolder so it stays reachable after
			// creation.
			if (viewType == TYPE_FOOTER) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refresh_footer,null);
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				footerHolder = new FooterViewHolder(view);
				return footerHolder;
	        } else if (viewType == TYPE_NULL) {
	            // The last slot still needs a view when no footer is shown, so an empty TextView
	            // fills it.
	            return new NullViewHolder(new TextView(parent.getContext()));
	        } else if(viewType == TYPE_ITEM){
	        	View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification,null);
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				return new ItemViewHolder_Notification(view);
	        }
			// Any viewType other than the three constants yields no holder.
			return null;
		}

		@Override
		public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof FooterViewHolder) {
				FooterViewHolder footerHolder = (FooterViewHolder) holder;
				// Once the loaded count reaches total, for example 60 of 60, the spinner is
				// hidden; otherwise it rotates only while visible and isComplete is false.
				if (notificationInfoList.size() >= total) {
					footerHolder.footerRiv.setVisibility(View.GONE);
				}else{
					if (footerHolder.footerRiv.getVisibility() == View.VISIBLE) {
						if(!isComplete) {
							footerHolder.footerRiv.startRotate();
						}
					}
				}
			}else if (holder instanceof ItemViewHolder_Notification) {
				// Declared final so the click listener created below can capture it.
				final NotificationInfo model = notificationInfoList.get(position);
				
				UserInfo userInfo = model.from;
				// An avatar is loaded only when from exists and has a photo_url; otherwise the
				// pending Glide request on the recycled view is cleared and the default head is
				// set, so no earlier row's photo shows.
				if(userInfo!=null && !TextUtils.isEmpty(userInfo.photo_url)){
					// Used for the crop suffix: if dip2px returns 80, the URL ends in
					// ?imageMogr2/scrop/80x80.
					int maxwidth = MarketUtils.dip2px(mContext,40);
					if(model.type.equals("like") || model.type.equals("view_you")){
						// Non-VIP users only see a blurred photo for likes and profile views
						if(sp.getInt("is_vip", 0)==0){
							// The blurred load uses the plain URL, with no crop suffix and no
							// placeholder.
							RequestOptions requestOptions = new RequestOptions().transform(new GlideBlurformation(mContext, 4));
							Glide.with(ZalreVoApplication.getGlobalContext())
									.load(userInfo.photo_url)
									.apply(requestOptions)
									.into(((ItemViewHolder_Notification)holder).img_head);
						}else{
							RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.head_default).transform(new GlideRoundTransform(4));
							Glide.with(ZalreVoApplication.getGlobalContext())
									.load(userInfo.photo_url + "?imageMogr2/scrop/" + maxwidth + "x" + maxwidth)
									.apply(requestOptions)
									.into(((ItemViewHolder_Notification)holder).img_head);
						}
					}else{
						// Every other type loads the cropped, rounded photo with the default head
						// as placeholder.
						RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.head_default).transform(new GlideRoundTransform(4));
						Glide.with(ZalreVoApplication.getGlobalContext())
								.load(userInfo.photo_url + "?imageMogr2/scrop/" + maxwidth + "x" + maxwidth)
								.apply(requestOptions)
								.into(((ItemViewHolder_Notification)holder).img_head);
					}
				}else{
					Glide.with(ZalreVoApplication.getGlobalContext()).clear(((ItemViewHolder_Notification)holder).img_head);
					((ItemViewHolder_Notification)holder).img_head.setImageResource(R.mipmap.head_default);
				}
				
				// The type icon depends on type and is_read: the _1 image when is_read is 1, else
				// the _0 image; image_gift_coins reuses the vme_coins images.
				if(model.type.equals("view_you")){
					if(model.is_read==1){
						((ItemViewHolder_Notification)holder).img_type.setImageResource(R.mipmap.notification_viewyou_1);
					}else{
						((ItemViewHolder_Notification)holder).img_type.setImageResource(R.mipmap.notification_viewyou_0);
					}
				}else if(model.type.equals("like")){
					if(model.is_read==1){
						((ItemViewHolder_Notification)holder).img_type.setImageResource(R.mipmap.notification_like_1);
					}else{
						((ItemViewHolder_Notification)holder).img_type.setImageResource(R.mipmap.notification_like_0);
					}
				}else if(model.type.equals("match")){
					if(model.is_read==1){
						((ItemViewHolder_Notification)holder).img_type.setImageResource(R.mipmap.notification_match_1);
					}else{
						((ItemViewHolder_Notification)holder).img_type.setImageResource(R.mipmap.notification_match_0);
					}
				}else if(model.type.equals("vme_coins")){
					if(model.is_read==1){
						((ItemViewHolder_Notification)holder).img_type.setImageResource(R.mipmap.notification_vme_coins_1);
					}else{
						((ItemViewHolder_Notification)holder).img_type.setImageResource(R.mipmap.notification_vme_coins_0);
					}
				}else if(model.type.equals("image_gift_coins")){
					if(model.is_read==1){
						((ItemViewHolder_Notification)holder).img_type.setImageResource(R.mipmap.notification_vme_coins_1);
					}else{
						((ItemViewHolder_Notification)holder).img_type.setImageResource(R.mipmap.notification_vme_coins_0);
					}
				}else if(model.type.equals("system")){
					if(model.is_read==1){
						((ItemViewHolder_Notification)holder).img_type.setImageResource(R.mipmap.notification_system_1);
					}else{
						((ItemViewHolder_Notification)holder).img_type.setImageResource(R.mipmap.notification_system_0);
					}
				}else if(model.type.equals("comment") && model.data!=null){
					// reply_to above 0 marks a reply and picks the reply icon; 0 or less gets the
					// comment icon.
					if(model.data.reply_to>0){
						if(model.is_read==1){
							((ItemViewHolder_Notification)holder).img_type.setImageResource(R.mipmap.notification_reply_1);
						}else{
							((ItemViewHolder_Notification)holder).img_type.setImageResource(R.mipmap.notification_reply_0);
						}
					}else{
						if(model.is_read==1){
							((ItemViewHolder_Notification)holder).img_type.setImageResource(R.mipmap.notification_comment_1);
						}else{
							((ItemViewHolder_Notification)holder).img_type.setImageResource(R.mipmap.notification_comment_0);
						}
					}
				}
				
				((ItemViewHolder_Notification)holder).tv_content.setText(model.text);
				((ItemViewHolder_Notification)holder).tv_time.setText(MarketUtils.GetMommentShowTime(mContext, model.created_at));
				
				((ItemViewHolder_Notification)holder).layout_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Taps go through the same static open used elsewhere, with the activity's
						// context and preferences.
						open(mContext, sp, model);
					}
				});
			}
		}
		
	}
	
	/** Opens what a notification points to: a row here, or a tapped push (ActivityMain, no_id). */
	static void open(Context mContext, SharedPreferences sp, NotificationInfo model) {
		// The other branches read model.data or model.from without a null check.
		// "comment" and "system" need data, and the user-profile types need from.
		if(model.type.equals("comment") && model.data!=null){
			Intent it = new Intent();
			it.setClass(mContext, ActivityMomentDetail.class);
			it.putExtra("moment_id", model.data.moment_id);
			mContext.startActivity(it);
		}else if(model.type.equals("view_you")){
			// view_you and like both send non-VIP users to ActivityPayVIP, with topindex 5 here
			// and 6 for like; VIP users open the sender's profile.
			if(sp.getInt("is_vip", 0)==0){
				Intent it = new Intent();
				it.setClass(mContext, ActivityPayVIP.class);
				it.putExtra("topindex", 5);
				mContext.startActivity(it);
			}else{
				Intent it = new Intent();
				it.setClass(mContext, ActivityUserHomePage.class);
				it.putExtra("user_id", model.from.user_id);
				mContext.startActivity(it);
			}
		}else if(model.type.equals("image_gift_coins")){
			// image_gift_coins, vme_coins and match always open the sender's home page, whatever
			// the VIP flag.
			Intent it = new Intent();
			it.setClass(mContext, ActivityUserHomePage.class);
			it.putExtra("user_id", model.from.user_id);
			mContext.startActivity(it);
		}else if(model.type.equals("system")){
			Intent it = new Intent();
			it.setClass(mContext, ActivityDefaultWeb.class);
			it.putExtra("title", model.data.title);
			it.putExtra("url", model.data.url);
			mContext.startActivity(it);
		}else if(model.type.equals("like")){
			if(sp.getInt("is_vip", 0)==0){
				Intent it = new Intent();
				it.setClass(mContext, ActivityPayVIP.class);
				it.putExtra("topindex", 6);
				mContext.startActivity(it);
			}else{
				Intent it = new Intent();
				it.setClass(mContext, ActivityUserHomePage.class);
				it.putExtra("user_id", model.from.user_id);
				mContext.startActivity(it);
			}
		}else if(model.type.equals("vme_coins")){
			Intent it = new Intent();
			it.setClass(mContext, ActivityUserHomePage.class);
			it.putExtra("user_id", model.from.user_id);
			mContext.startActivity(it);
		}else if(model.type.equals("match")){
			Intent it = new Intent();
			it.setClass(mContext, ActivityUserHomePage.class);
			it.putExtra("user_id", model.from.user_id);
			mContext.startActivity(it);
		}
	}

	@Override
	public void TopLeftButtonClick() {
		// The top-left button leaves the screen the same way as the back key.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Returning true marks the back key as handled, so the base class's key handling does
			// not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onUpLoad() {
		// mIsRefreshing is set before the request so list touches stay blocked until a callback
		// clears it.
		mIsRefreshing = true;
		flash_type = 3;
		page = page + 1;
		QueryUserNotification();
	}

	@Override
	public void onRefresh() {
		mIsRefreshing = true;
		flash_type = 4;
		// Resetting page to 1 means the next onUpLoad asks for page 2 again, after the refresh has
		// replaced the list.
		page = 1;
		QueryUserNotification();
	}

}
