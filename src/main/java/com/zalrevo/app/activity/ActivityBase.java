/*
 * Base activity that places a subclass's content view inside a shared layout with an optional top
 * bar. It loads the stored token from the "setting" preferences and registers one receiver for a
 * fixed set of app broadcast actions. Subclasses must call SetContentLayout and the top-bar
 * setters before this onCreate runs, because onCreate reads them once. Most receiver branches act
 * only when MyActivityManager reports this instance as the current activity; they then open
 * dialogs or start API calls through ApiClient. Several success callbacks send follow-up
 * broadcasts such as moment_delete_success. Runtime permission requests use codes 3 and 4, and
 * onRequestPermissionsResult records rejections in the same preferences.
 */
package com.zalrevo.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zalrevo.app.R;
import com.zalrevo.app.common.Dialog_Loading;
import com.zalrevo.app.common.Dialog_Lucky_Suggestion;
import com.zalrevo.app.common.Dialog_Model;
import com.zalrevo.app.common.Dialog_MomentReport;
import com.zalrevo.app.common.Dialog_Rating_New;
import com.zalrevo.app.common.Dialog_UpdateVersion;
import com.zalrevo.app.model.DefaultModel;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.utils.MarketUtils;
import com.zalrevo.app.utils.MyActivityManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Subclass contract: set the content view and top-bar options first, then let onCreate build the
 * screen. TopLeftButtonClick and TopRightButtonClick are empty hooks that a subclass overrides to
 * react to the bar's image buttons.
 */
public class ActivityBase extends AppCompatActivity {

	public TextView tv_title ;
	public View view_top;
	private LinearLayout layout_top_left ;
	private LinearLayout layout_top_right ;
	private ImageView img_top_left ;
	private ImageView img_top_right ;
	private RelativeLayout layout_top ;
	private MyBroadcastReciver myReceiver;
	/**
	 * One loading dialog shared by Report, IgnoreMoment and DeleteMoment. onDestroy sets it to
	 * null, and each callback checks for null, so a response that arrives after the screen is gone
	 * skips the dialog.
	 */
	protected Dialog_Loading.Builder dialog_loading ;
	/**
	 * Rebuilt for each lucky_suggestion broadcast; the accept listener reads this field when
	 * clicked, not when created.
	 */
	private Dialog_Lucky_Suggestion.Builder dialog_lucky_suggestion ;
	protected Context mContext ;
	/**
	 * These flags, the title and the two drawable ids are read only once, in onCreate. After that,
	 * only setTopTitle and ShowRightButtonSetBG change the bar.
	 */
	private boolean isShowTopLayout = false ;
	private boolean isShowLeftButton = false ;
	private boolean isShowRightButton = false ;
	private String navTitle ;
	private int leftButtonBG ;
	private int rightButtonBG ;
	protected SharedPreferences sp ;
	/**
	 * Reassigned from sp.edit() before every write in this class, so it never carries earlier
	 * uncommitted changes.
	 */
	protected SharedPreferences.Editor editor ;
	/**
	 * Set through SetContentLayout and added to layout_content in onCreate, so it must be assigned
	 * before onCreate runs.
	 */
	private ViewGroup contentLayout ;
	/**
	 * Both default to an empty string when nothing is stored; token is the first argument of every
	 * API call made here.
	 */
	protected String  token , secret ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base layout is inflated and the subclass view inserted into layout_content before
		// the super call and before any bar setup below.
		setContentView(R.layout.activity_base);
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.layout_content);
		layout.addView(contentLayout);
		super.onCreate(savedInstanceState);
		mContext = this ;
		dialog_loading = new Dialog_Loading.Builder(this) ;
		dialog_loading.setCannel(false);
		// Private preferences file shared with the MarketUtils helpers and with every prefs read
		// and write in the receiver and the permission handler.
		sp = getSharedPreferences("setting", MODE_PRIVATE);

		token = sp.getString("token","");
		secret = sp.getString("secret","");

		myReceiver = new MyBroadcastReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zalrevo.app.moment_report_tip");
		filter.addAction("com.zalrevo.app.report_moment");
		filter.addAction("com.zalrevo.app.report_comment");
		filter.addAction("com.zalrevo.app.moment_pingbi") ;
		filter.addAction("com.zalrevo.app.moment_delete") ;
		filter.addAction("com.zalrevo.app.moment_like");
		filter.addAction("com.zalrevo.app.party_invite");
		filter.addAction("com.zalrevo.app.like_limit") ;
		filter.addAction("com.zalrevo.app.userblock");
		filter.addAction("com.zalrevo.app.user_kickout");
		filter.addAction("com.zalrevo.app.lucky_suggestion");
		filter.addAction("com.zalrevo.app.upgrade_required");
		filter.addAction("com.zalrevo.app.close_videoview");
		filter.addAction("com.zalrevo.app.start_showreviewinapp");
		filter.addAction("com.zalrevo.app.check_pop_rating");
		// RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out, while this app's own implicit
		// sendBroadcast calls still arrive. Each instance registers its own receiver here and
		// unregisters it in onDestroy.
		ContextCompat.registerReceiver(this, myReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		// Must run before the bar setup below, which uses the view fields that initView fills.
		initView() ;
		MarketUtils.setStatusBarColor(this, R.color.white);
		// For example, a subclass calling showTopLayout(true), SetIsShowLeftButton(true) and
		// SetLeftButtonBG(icon) before onCreate gets a visible bar with that icon on the left. Its
		// right side is set INVISIBLE, so it keeps its space in the layout but shows nothing.
		if(isShowTopLayout)
		{
			layout_top.setVisibility(View.VISIBLE);
			tv_title.setText(navTitle) ;
			if(isShowLeftButton)
			{
				layout_top_left.setVisibility(View.VISIBLE);
				if(isShowLeftButton)
				{
					img_top_left.setVisibility(View.VISIBLE);
					img_top_left.setImageResource(leftButtonBG);
				}
				else
				{
					img_top_left.setVisibility(View.GONE);
				}
			}
			else
			{
				layout_top_left.setVisibility(View.INVISIBLE);
			}
			// The listener is attached whether or not the image is shown. An invisible view
			// receives no clicks, so the hook fires only for a visible button.
			img_top_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TopLeftButtonClick() ;
				}
			});
			if(isShowRightButton)
			{
				layout_top_right.setVisibility(View.VISIBLE);
				if(isShowRightButton)
				{
					img_top_right.setVisibility(View.VISIBLE);
					img_top_right.setImageResource(rightButtonBG);
				}
				else
				{
					img_top_right.setVisibility(View.GONE);
				}
			}
			else
			{
				layout_top_right.setVisibility(View.INVISIBLE);
			}
			img_top_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TopRightButtonClick() ;
				}
			});
		}
		else
		{
			// GONE removes the bar and the space it takes, unlike the INVISIBLE used for the side
			// buttons.
			layout_top.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes the receiver and stops both dialogs. The fields are set to null so that API
	 * callbacks arriving later find no dialog to touch.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
		if(dialog_loading != null)
		{
			dialog_loading.DialogStop();
			dialog_loading = null ;
		}
		if(dialog_lucky_suggestion != null)
		{
			dialog_lucky_suggestion.DialogStop();
			dialog_lucky_suggestion = null ;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Looks up the top-bar views from activity_base; all are null until this runs.
	 */
	private void initView()
	{
		layout_top = (RelativeLayout) this.findViewById(R.id.layout_top);
		layout_top_left = (LinearLayout) this.findViewById(R.id.layout_top_left);
		layout_top_right = (LinearLayout) this.findViewById(R.id.layout_top_right);
		img_top_left = (ImageView) this.findViewById(R.id.img_top_left);
		img_top_right = (ImageView) this.findViewById(R.id.img_top_right);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		view_top = (View) this.findViewById(R.id.view_top);
	}

	/**
	 * Must be called before onCreate; afterwards the value is no longer read.
	 */
	public void SetContentLayout( ViewGroup contentLayout )
	{
		this.contentLayout = contentLayout ;
	}

	/**
	 * Read once in onCreate; to change the title later, use setTopTitle.
	 */
	public void SetNavTitle( String navTitle )
	{
		this.navTitle = navTitle ;
	}

	public void showTopLayout( boolean isShowTopLayout )
	{
		this.isShowTopLayout = isShowTopLayout ;
	}

	/**
	 * Writes straight to the title view, so it works only after onCreate has run initView.
	 */
	public void setTopTitle(String title) {
		tv_title.setText(title);
	}

	/**
	 * val must not be null: storing a null Boolean in the boolean field unboxes it and throws
	 * NullPointerException. The same holds for SetIsShowRightButton.
	 */
	public void SetIsShowLeftButton( Boolean val )
	{
		isShowLeftButton = val ;
	}
	public void SetIsShowRightButton( Boolean val )
	{
		isShowRightButton = val ;
	}
	public void SetLeftButtonBG( int bg )
	{
		leftButtonBG = bg ;
	}
	public void SetRightButtonBG( int bg )
	{
		rightButtonBG = bg ;
	}
	/**
	 * Runtime switch for the right button after onCreate. true shows both the container and the
	 * image with bg. false hides only the image and leaves layout_top_right as it was.
	 */
	public void ShowRightButtonSetBG( Boolean val, int bg )
	{
		if(val)
		{
			layout_top_right.setVisibility(View.VISIBLE);
			img_top_right.setVisibility(View.VISIBLE);
			img_top_right.setImageResource(bg);
		}
		else
		{
			img_top_right.setVisibility(View.GONE);
		}
	}

	/**
	 * Empty hook called by the left image's click listener; override it in a subclass.
	 */
	public void TopLeftButtonClick()
	{

	}

	/**
	 * Empty hook called by the right image's click listener; override it in a subclass.
	 */
	public void TopRightButtonClick()
	{

	}

	/**
	 * One dispatcher for every action registered in onCreate. Each live ActivityBase receives
	 * every broadcast. Most branches act only when the current activity is this instance, so only
	 * the screen in front responds, even with another screen of the same class behind it.
	 */
	public class MyBroadcastReciver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Compared in turn against each registered action; party_invite matches a branch that
			// does nothing.
			String action = intent.getAction();
			if(action.equals("com.zalrevo.app.moment_report_tip"))
			{
				// Taken before the comparison, so when the branch runs, tmpContext is this same
				// instance.
				Activity tmpContext = MyActivityManager.getInstance().getCurrentActivity();
				if(MyActivityManager.getInstance().getCurrentActivity() == ActivityBase.this)
				{
					// moment_id falls back to 0 when the extra is missing, and that 0 is passed on
					// unchanged.
					int moment_id = intent.getIntExtra("moment_id", 0);
					Dialog_MomentReport.Builder builder = new Dialog_MomentReport.Builder(tmpContext, moment_id) ;
					builder.setCannel(true);
					builder.create().show();
				}
			}
			else if(action.equals("com.zalrevo.app.report_moment"))
			{
				if(MyActivityManager.getInstance().getCurrentActivity() == ActivityBase.this)
				{
					int moment_id = intent.getIntExtra("moment_id", 0);
					String reason = intent.getStringExtra("reason");
					// reason is null when the extra is missing. Report shows the loading dialog
					// and queues the call.
					Report(ApiClient.getApiService().ReportMomentRequest(token, moment_id, reason)) ;
				}
			}
			else if(action.equals("com.zalrevo.app.report_comment"))
			{
				if(MyActivityManager.getInstance().getCurrentActivity() == ActivityBase.this)
				{
					int comment_id = intent.getIntExtra("comment_id", 0);
					String reason = intent.getStringExtra("reason");
					Report(ApiClient.getApiService().ReportCommentRequest(token, comment_id, reason)) ;
				}
			}
			else if(action.equals("com.zalrevo.app.moment_pingbi"))
			{
				if(MyActivityManager.getInstance().getCurrentActivity() == ActivityBase.this)
				{
					int moment_id = intent.getIntExtra("moment_id", 0);
					// On success IgnoreMoment broadcasts moment_pingbi_success with the same id.
					IgnoreMoment(moment_id) ;
				}
			}
			else if(action.equals("com.zalrevo.app.moment_delete"))
			{
				Activity tmpContext = MyActivityManager.getInstance().getCurrentActivity();
				if(MyActivityManager.getInstance().getCurrentActivity() == ActivityBase.this)
				{
					final int moment_id = intent.getIntExtra("moment_id", 0);
					// Nothing is sent to the server until the positive button is pressed.
					// DeleteMoment then broadcasts moment_delete_success on success.
					Dialog_Model.Builder builder = new Dialog_Model.Builder(tmpContext) ;
					builder.setCannel(true);
					builder.setTitle("Delete post?");
					builder.setLeftTextBold(true);
					builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							DeleteMoment(moment_id) ;
							dialog.dismiss();
						}
					}) ;
					builder.create().show() ;
				}
			}
			else if(action.equals("com.zalrevo.app.moment_like"))
			{
				int moment_id = intent.getIntExtra("moment_id", 0);
				int is_liked = intent.getIntExtra("is_liked", 0);
				// is_liked is the moment's current state, so it picks the opposite request. For
				// example, 0, or a missing extra, sends a like, 1 sends an unlike, and any other
				// value does nothing.
				if(MyActivityManager.getInstance().getCurrentActivity() == ActivityBase.this)
				{
					if(is_liked == 0)
					{
						MomentLike(moment_id) ;
					}
					else if(is_liked == 1)
					{
						MomentUnLike(moment_id) ;
					}
				}
			}
			else if(action.equals("com.zalrevo.app.party_invite"))
			{
				// party invites are registered but not handled here
			}
			else if(action.equals("com.zalrevo.app.like_limit"))
			{
				// Shows an upgrade prompt; the positive button opens ActivityPayVIP with topindex
				// 2 from the current activity.
				final Context tmpContext = MyActivityManager.getInstance().getCurrentActivity();
				if(MyActivityManager.getInstance().getCurrentActivity() == ActivityBase.this)
				{
					Dialog_Model.Builder builder = new Dialog_Model.Builder(tmpContext);
					builder.setCannel(true);
					builder.setTitle("30 Likes A Day");
					builder.setMessage("Upgrade to premium and enjoy unlimited likes.");
					builder.setRightTextBold(true);
					builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setPositiveButton(getString(R.string.upgrade), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent() ;
							intent.setClass(mContext, ActivityPayVIP.class) ;
							intent.putExtra("topindex", 2) ;
							tmpContext.startActivity(intent);
							dialog.dismiss();

						}
					});
					builder.create().show() ;
				}
			}
			else if(action.equals("com.zalrevo.app.userblock"))
			{
				if(MyActivityManager.getInstance().getCurrentActivity() == ActivityBase.this)
				{
					// Shows a dialog with only an OK button. OK clears the stored user info
					// through MarketUtils, opens ActivityLogOrReg and finishes this screen.
					Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
					builder.setCannel(false);
					builder.setTitle("Please login now");
					builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							MarketUtils.ClearUserInfo(sp);
							Intent intent = new Intent(mContext, ActivityLogOrReg.class);
							startActivity(intent);
							ActivityBase.this.finish();
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
			else if(action.equals("com.zalrevo.app.user_kickout"))
			{
				// The message extra becomes the dialog title; the OK handling matches the
				// userblock branch.
				String message = intent.getStringExtra("message");
				if(MyActivityManager.getInstance().getCurrentActivity() == ActivityBase.this)
				{
					Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
					builder.setCannel(false);
					builder.setTitle(message);
					builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							MarketUtils.ClearUserInfo(sp);
							Intent intent = new Intent(mContext, ActivityLogOrReg.class);
							startActivity(intent);
							ActivityBase.this.finish();
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
			else if(action.equals("com.zalrevo.app.lucky_suggestion"))
			{
				// The whole branch is skipped when isInApp is false or absent in the preferences.
				boolean isInApp = sp.getBoolean("isInApp", false);
				if(isInApp)
				{
					final Activity tmpContext = MyActivityManager.getInstance().getCurrentActivity();
					final UserInfo info = (UserInfo) intent.getSerializableExtra("user");
					if(MyActivityManager.getInstance().getCurrentActivity() == ActivityBase.this)
					{
						dialog_lucky_suggestion = new Dialog_Lucky_Suggestion.Builder(tmpContext, info, sp);
						dialog_lucky_suggestion.setCannel(false);
						dialog_lucky_suggestion.setAcceptButton(new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The check reads userInfo from the builder at click time. A
								// "text" suggestion proceeds with no coin check. Other types need
								// a stored coin count above zero; with 0 coins a purchase prompt
								// leading to ActivityPayCoins opens over the suggestion, which
								// stays open.
								if(dialog_lucky_suggestion.userInfo.type.equals("text"))
								{
									operateLuckyMatch(info);
									dialog_lucky_suggestion.DialogStop();
								}
								else
								{
									int coins = sp.getInt("coins", 0);
									if(coins > 0)
									{
										operateLuckyMatch(info);
										dialog_lucky_suggestion.DialogStop();
									}
									else
									{
										Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
										builder.setCannel(true);
										builder.setTitle("Not Enough Coins");
										builder.setMessage("It will cost your coins to call this host. Calls under 1 Min will be rounded up to 1 Min.");
										builder.setRightTextBold(true);
										builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										builder.setPositiveButton(getResources().getString(R.string.purchase), new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent() ;
												intent.setClass(mContext, ActivityPayCoins.class);
												startActivity(intent);
												dialog.dismiss();
											}
										});
										builder.create().show();
									}
								}
							}
						});
						dialog_lucky_suggestion.create().show() ;
					}
				}
			}
			else if(action.equals("com.zalrevo.app.upgrade_required"))
			{
				// "UPGRADE_REQUIRED" opens the store detail page through launchAppDetail; any
				// other string is handled by the else branch below.
				final String error = intent.getStringExtra("error");
				if(MyActivityManager.getInstance().getCurrentActivity() == ActivityBase.this)
				{
					Dialog_UpdateVersion.Builder builder = new Dialog_UpdateVersion.Builder(mContext) ;
					builder.setCannel(false);
					builder.setPositiveButton(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(error.equals("UPGRADE_REQUIRED"))
							{
								MarketUtils.launchAppDetail(mContext, "com.zalrevo.app");
							}
							else
							{
								// any other value is treated as a download link
								Uri uri = Uri.parse(error);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								mContext.startActivity(intent);
							}
						}
					});
					builder.create().show();
				}

			}
			else if(action.equals("com.zalrevo.app.close_videoview"))
			{
				// Shows a fixed "Connection failed" message with an OK button and nothing else.
				if(MyActivityManager.getInstance().getCurrentActivity() == ActivityBase.this)
				{
					Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
					builder.setCannel(false);
					builder.setMessage("Connection failed");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
			else if(action.equals("com.zalrevo.app.start_showreviewinapp"))
			{
				if(MyActivityManager.getInstance().getCurrentActivity() == ActivityBase.this)
				{
					// The date gate is decided inside MarketUtils.CheckShowRatePopTime. When it
					// passes, the timestamp is updated every time, but the dialog appears only
					// while the stored count is below 3. For example, count 2 is written as 3 and
					// the dialog shows; at count 3 only the timestamp changes.
					boolean reviewInv = MarketUtils.CheckShowRatePopTime(sp);
					if(reviewInv)
					{
						// Written with the device's default locale and time zone, in the
						// yyyy/MM/dd HH:mm:ss pattern.
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						String showLandingPageTime = sdf.format(new Date());
						editor = sp.edit();
						editor.putString("showratepoptime", showLandingPageTime);
						editor.apply();
						int showTime = sp.getInt("show_system_rate_pop_count",0);
						if(showTime < 3)
						{
							editor = sp.edit();
							editor.putInt("show_system_rate_pop_count",showTime + 1);
							editor.apply();
							Dialog_Rating_New.Builder builder = new Dialog_Rating_New.Builder(mContext);
							builder.setCannel(false);
							builder.setPositiveButton(new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									MarketUtils.launchAppDetail(mContext, "com.zalrevo.app");
									dialog.dismiss();
								}
							});
							builder.setNegativeButton(new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					}
				}
			}
			else if(action.equals("com.zalrevo.app.check_pop_rating"))
			{
				if(MyActivityManager.getInstance().getCurrentActivity() == ActivityBase.this)
				{
					int showTime = sp.getInt("show_custom_rate_pop_time",0);
					int canGrade = sp.getInt("app_rating_can_grade", 0);
					// Needs app_rating_can_grade == 1 and fewer than 2 earlier showings. The
					// counter is increased before showing, so a dismissed dialog still counts; at
					// most two showings happen.
					if(canGrade == 1)
					{
						if(showTime < 2)
						{
							
							editor = sp.edit();
							editor.putInt("show_custom_rate_pop_time",showTime + 1);
							editor.apply();
							Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
							builder.setCannel(true);
							builder.setTitle("Want to get free coins?");
							builder.setMessage("With coins, you can video chat with other users, and you can use coins to buy Boost, etc.. Now apply for free coins.");
							builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
								}
							});
							builder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The award request runs before the dialog is dismissed; its
									// result is handled asynchronously in MallGradeAwardRequest.
									MallGradeAwardRequest();
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					}
				}
			}
		}
	}

	/**
	 * Sends lucky_match_request with user_id, nickname and type once the runtime permissions for
	 * that type are held. Voice needs RECORD_AUDIO, video needs CAMERA and RECORD_AUDIO, and text
	 * needs none. Any other type does nothing. When a permission is missing, only the request is
	 * made and no broadcast is sent here.
	 */
	private void operateLuckyMatch(UserInfo user)
	{
		if(user.type.equals("voice"))
		{
			// checkSelfPermission exists only from API 23. Below that, permissions are granted at
			// install time, so the broadcast goes out directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				List<String> permissionNeeds = new ArrayList<String>();
				if (mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
					permissionNeeds.add(Manifest.permission.RECORD_AUDIO);
				}
				// An empty list means every needed permission is already granted.
				if(permissionNeeds.size() == 0)
				{
					Intent intent = new Intent() ;
					intent.setAction("com.zalrevo.app.lucky_match_request") ;
					intent.putExtra("user_id", user.user_id) ;
					intent.putExtra("nickname", user.name);
					intent.putExtra("type", user.type) ;
					mContext.sendBroadcast(intent);
				}
				else
				{
					checkAndRequestPermission_voice_1() ;
				}
			}
			else
			{
				Intent intent = new Intent() ;
				intent.setAction("com.zalrevo.app.lucky_match_request") ;
				intent.putExtra("user_id", user.user_id) ;
				intent.putExtra("nickname", user.name);
				intent.putExtra("type", user.type) ;
				mContext.sendBroadcast(intent);
			}
		}
		else if(user.type.equals("video"))
		{
			// Both permissions are checked separately, but any missing one leads to a request for
			// both under code 4.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				List<String> permissionNeeds = new ArrayList<String>();
				if (mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					permissionNeeds.add(Manifest.permission.CAMERA);
				}
				if (mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
					permissionNeeds.add(Manifest.permission.RECORD_AUDIO);
				}
				if(permissionNeeds.size() == 0)
				{
					Intent intent = new Intent() ;
					intent.setAction("com.zalrevo.app.lucky_match_request") ;
					intent.putExtra("user_id", user.user_id) ;
					intent.putExtra("nickname", user.name);
					intent.putExtra("type", user.type) ;
					mContext.sendBroadcast(intent);
				}
				else
				{
					checkAndRequestPermission_video_1() ;
				}
			}
			else
			{
				Intent intent = new Intent() ;
				intent.setAction("com.zalrevo.app.lucky_match_request") ;
				intent.putExtra("user_id", user.user_id) ;
				intent.putExtra("nickname", user.name);
				intent.putExtra("type", user.type) ;
				mContext.sendBroadcast(intent);
			}
		}
		else if(user.type.equals("text"))
		{
			Intent intent = new Intent() ;
			intent.setAction("com.zalrevo.app.lucky_match_request") ;
			intent.putExtra("user_id", user.user_id) ;
			intent.putExtra("nickname", user.name);
			intent.putExtra("type", user.type) ;
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * Request code 3 is matched in onRequestPermissionsResult to the microphone rejection
	 * handling.
	 */
	private void checkAndRequestPermission_voice_1() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> permissionNeeds = new ArrayList<String>();
			permissionNeeds.add(Manifest.permission.RECORD_AUDIO);
			String[] array = new String[permissionNeeds.size()];
			// toArray fills the presized array and returns it.
			array = permissionNeeds.toArray(array);
			requestPermissions(array, 3);
		}
	}

	/**
	 * Request code 4 is matched in onRequestPermissionsResult to the camera-and-microphone
	 * rejection handling.
	 */
	private void checkAndRequestPermission_video_1() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> permissionNeeds = new ArrayList<String>();
			permissionNeeds.add(Manifest.permission.CAMERA);
			permissionNeeds.add(Manifest.permission.RECORD_AUDIO);
			String[] array = new String[permissionNeeds.size()];
			array = permissionNeeds.toArray(array);
			requestPermissions(array, 4);
		}
	}

	/**
	 * Shared by both report actions. It shows the loading dialog, then on success hides it and
	 * shows a toast. On failure it hides the dialog and hands the error to BaseCallback's default
	 * onFail.
	 */
	private void Report( Call<Result<Void>> request )
	{
		if(dialog_loading != null)
		{
			dialog_loading.create().show() ;
		}
		request.enqueue(new BaseCallback<Void>() {
			@Override
			protected void onSuccess(Call<Result<Void>> call, Void data) {
				if(dialog_loading != null)
				{
					dialog_loading.DialogStop();
				}
				Toast.makeText(mContext, "Report successfully", Toast.LENGTH_SHORT).show() ;
			}
			@Override
			protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
				if(dialog_loading != null)
				{
					dialog_loading.DialogStop();
				}
				super.onFail(call, t, response);
			}
		});
	}

	/**
	 * Same loading pattern as Report. On success it broadcasts moment_pingbi_success with the id
	 * for any receiver registered for that action.
	 */
	private void IgnoreMoment( final int moment_id )
	{
		if(dialog_loading != null)
		{
			dialog_loading.create().show() ;
		}
		ApiClient.getApiService().IgnoreMomentRequest(token, moment_id).enqueue(new BaseCallback<Void>() {
			@Override
			protected void onSuccess(Call<Result<Void>> call, Void data) {
				if(dialog_loading != null)
				{
					dialog_loading.DialogStop();
				}
				Intent intent = new Intent() ;
				intent.setAction("com.zalrevo.app.moment_pingbi_success") ;
				intent.putExtra("moment_id", moment_id) ;
				mContext.sendBroadcast(intent);
			}
			@Override
			protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
				if(dialog_loading != null)
				{
					dialog_loading.DialogStop();
				}
				super.onFail(call, t, response);
			}
		});
	}

	/**
	 * Same loading pattern. On success it broadcasts moment_delete_success carrying the deleted
	 * id.
	 */
	private void DeleteMoment( final int moment_id )
	{
		if(dialog_loading != null)
		{
			dialog_loading.create().show() ;
		}
		ApiClient.getApiService().DeleteMomentRequest(token, moment_id).enqueue(new BaseCallback<Void>() {
			@Override
			protected void onSuccess(Call<Result<Void>> call, Void data) {
				if(dialog_loading != null)
				{
					dialog_loading.DialogStop();
				}
				Intent intent = new Intent() ;
				intent.setAction("com.zalrevo.app.moment_delete_success") ;
				intent.putExtra("moment_id", moment_id) ;
				mContext.sendBroadcast(intent);
			}
			@Override
			protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
				if(dialog_loading != null)
				{
					dialog_loading.DialogStop();
				}
				super.onFail(call, t, response);
			}
		});
	}

	/**
	 * Runs without a loading dialog. On success it broadcasts moment_like_success with is_liked 1,
	 * the new state. For example, a moment_like broadcast with is_liked 0 ends in a
	 * moment_like_success broadcast with is_liked 1.
	 */
	private void MomentLike( final int moment_id )
	{
		ApiClient.getApiService().MomentLikeRequest(token, moment_id).enqueue(new BaseCallback<Void>() {
			@Override
			protected void onSuccess(Call<Result<Void>> call, Void data) {
				Intent intent = new Intent() ;
				intent.setAction("com.zalrevo.app.moment_like_success") ;
				intent.putExtra("moment_id", moment_id);
				intent.putExtra("is_liked", 1);
				mContext.sendBroadcast(intent);
			}
			@Override
			protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
				super.onFail(call, t, response);
			}
		});
	}

	/**
	 * The mirror of MomentLike: success broadcasts moment_like_success with is_liked 0.
	 */
	private void MomentUnLike( final int moment_id )
	{
		ApiClient.getApiService().MomentUnLikeRequest(token, moment_id).enqueue(new BaseCallback<Void>() {
			@Override
			protected void onSuccess(Call<Result<Void>> call, Void data) {
				Intent intent = new Intent() ;
				intent.setAction("com.zalrevo.app.moment_like_success") ;
				intent.putExtra("moment_id", moment_id);
				intent.putExtra("is_liked", 0);
				mContext.sendBroadcast(intent);
			}
			@Override
			protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
				super.onFail(call, t, response);
			}
		});
	}

	/**
	 * Sends a fixed rate of 5. On success it shows the server's msg when the model is present,
	 * broadcasts refreshuserinfo_1 in either case, then schedules the rating dialog. Failures fall
	 * through to BaseCallback's default onFail.
	 */
	private void MallGradeAwardRequest()
	{
		int rate = 5 ;
		ApiClient.getApiService().AppRateRequest(token, rate).enqueue(new BaseCallback<DefaultModel>() {
			@Override
			protected void onSuccess(Call<Result<DefaultModel>> call, DefaultModel model) {
				if(model != null)
				{
					Toast.makeText(mContext, model.msg, Toast.LENGTH_SHORT).show();
				}
				Intent intent = new Intent() ;
		        intent.setAction("com.zalrevo.app.refreshuserinfo_1") ;
		        mContext.sendBroadcast(intent);
		        // Handler() binds to the calling thread's looper. The rating dialog appears 2000
		        // ms after the success toast and refresh broadcast, unless the screen was closed.
		        new Handler().postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	if(isFinishing() || isDestroyed()) return;
		            	Dialog_Rating_New.Builder builder = new Dialog_Rating_New.Builder(mContext) ;
		            	builder.setCannel(false);
		            	builder.setPositiveButton(new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								MarketUtils.launchAppDetail(mContext, "com.zalrevo.app");
								dialog.dismiss();
							}
						});
		            	builder.setNegativeButton(new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		            	builder.create().show();
		            }
		        }, 2000);
			}
		});
	}

	/**
	 * Code 3 covers the microphone and code 4 covers camera plus microphone. If every result is
	 * granted, nothing happens. An empty result array, as from an interrupted request, is ignored.
	 * Any denial follows the rule recorded in the prefs flag for that code.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == 3) {
			if(grantResults != null && grantResults.length > 0) {
				boolean allpermit = true ;
				// Stops at the first denied entry; one denial is enough to count the whole request
				// as rejected.
				for(int i = 0 ; i < grantResults.length ; i++)
				{
					int gradeResult = grantResults[i];
					if(gradeResult != PackageManager.PERMISSION_GRANTED)
					{
						allpermit = false ;
						break ;
					}
				}
				if(allpermit)
				{

				}
				else
				{
					// the first rejection is only remembered, later ones point to the settings
					int permission_reject_microphone = sp.getInt("permission_reject_microphone",0);
					if(permission_reject_microphone == 0)
					{
						editor = sp.edit();
						editor.putInt("permission_reject_microphone", 1);
						editor.apply();
					}
					else
					{
						Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
						builder.setCannel(true);
						builder.setTitle("Allow \"ZalreVo\" to access microphone on your device?");
						builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								// Opens this app's own details page in system settings, using a
								// package: URI built from getPackageName.
								intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
								Uri uri = Uri.fromParts("package", getPackageName(), null);
								intent.setData(uri);
								startActivity(intent);
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
			}
		}
		else if(requestCode == 4) {
			if(grantResults != null && grantResults.length > 0) {
				boolean allpermit = true ;
				for(int i = 0 ; i < grantResults.length ; i++)
				{
					int gradeResult = grantResults[i];
					if(gradeResult != PackageManager.PERMISSION_GRANTED)
					{
						allpermit = false ;
						break ;
					}
				}
				if(allpermit)
				{

				}
				else
				{
					// Same first-rejection rule as code 3, but with its own flag. It does not
					// record which of the two permissions was denied.
					int permission_reject_camera = sp.getInt("permission_reject_camera",0);
					if(permission_reject_camera == 0)
					{
						editor = sp.edit();
						editor.putInt("permission_reject_camera", 1);
						editor.apply();
					}
					else
					{
						Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
						builder.setCannel(true);
						builder.setTitle("Allow \"ZalreVo\" to access camera and microphone on your device?");
						builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
								Uri uri = Uri.fromParts("package", getPackageName(), null);
								intent.setData(uri);
								startActivity(intent);
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
			}
		}
	}
}
