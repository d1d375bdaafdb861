/*
 * Shows and edits which login methods (email and Google) are linked to the signed-in account.
 * onCreate registers a receiver for in-app broadcasts, loads the current links from the server
 * with GetUserConnects, and builds the Google sign-in client. The email and google fields hold the
 * link state, and each change to them is followed by setView, which redraws the linked and
 * unlinked rows. Clicks open confirmation dialogs that start Google sign-in, send unlink requests,
 * open other screens or begin account deletion. The Google result returns through
 * onActivityResult, which depends on provider having been set before signIn was called.
 */
package com.zalrevo.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.zalrevo.app.R;
import com.zalrevo.app.common.Dialog_DeleteAccount;
import com.zalrevo.app.common.Dialog_Model;
import com.zalrevo.app.model.DefaultModel;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.utils.MarketUtils;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityLoginMethods extends ActivityBase implements View.OnClickListener{
	private GoogleSignInClient mGoogleSignInClient;
	/**
	 * Request code that onActivityResult matches to pick out the Google sign-in result from any
	 * other activity result.
	 */
	private static final int RC_SIGN_IN = 1001;
	private MyBroadcastReciver myReceiver;
	/**
	 * provider survives recreation through onSaveInstanceState, while uniq_id and access_token
	 * hold the id and ID token of the last Google account returned.
	 */
	private String provider, uniq_id, access_token;
	/**
	 * Text chosen by the delete_accoount broadcast and sent by DeleteAccount; when the broadcast
	 * value is not 1 to 4 it keeps its previous value.
	 */
	private String reason;

	/**
	 * Linked identifiers from the server; an empty or null value means that method is not linked,
	 * which is how setView and the remove guards read them.
	 */
	private String email, google;

	//控件定义
	private LinearLayout layout_current;
	private RelativeLayout layout_email_on;
	private TextView tv_email_on;
	private ImageView img_email_del;
	private RelativeLayout layout_google_on;
	private TextView tv_google_on;
	private ImageView img_google_del;

	private LinearLayout layout_other;
	private RelativeLayout layout_email_off;
	private RelativeLayout layout_google_off;

	private TextView tv_current_title;
	private TextView tv_other_title;
	private TextView tv_delete_account;//删除账户
	private TextView tv_email_verify_no;//邮箱认证
	private ImageView img_email_verify_yes;//邮箱已认证


	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loginmethods);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		SetContentLayout(layout);
		super.showTopLayout(true);
		super.SetNavTitle(getString(R.string.login_methods));
		super.SetIsShowLeftButton(true);
		super.SetLeftButtonBG(R.mipmap.top_back);
		super.onCreate(savedInstanceState);
		// Restores provider so that a Google sign-in result delivered after the activity was
		// recreated can still be passed to UserConnectRequest.
		if (savedInstanceState != null) {
			provider = savedInstanceState.getString("provider");
		}
		
		
		//注册广播接收器
		myReceiver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zalrevo.app.bind_email");
		intentFilter.addAction("com.zalrevo.app.delete_accoount");
		intentFilter.addAction("com.zalrevo.app.verify_email");
		// The receiver is registered as not exported, so only broadcasts sent from inside this app
		// can deliver these three actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			ContextCompat.registerReceiver(mContext, myReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
		
		// Views must be bound before GetUserConnects, because its success callback calls setView,
		// which writes to them.
		initView();
		GetUserConnects();
		
		//用户 ID和基本资料配置
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(getString(R.string.google_sign_key))
				.requestEmail()
				.build();
		// 构建GoogleSignInClient对象
		mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("provider", provider);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so broadcasts stop reaching this screen once it
		// is gone.
		unregisterReceiver(myReceiver);
	}


	/**
	 * Binds every view setView touches and routes the six clickable views to onClick, which tells
	 * them apart by identity.
	 */
	private void initView(){
		layout_current = (LinearLayout) findViewById(R.id.layout_current);
		layout_email_on = (RelativeLayout) findViewById(R.id.layout_email_on);
		tv_email_on = (TextView) findViewById(R.id.tv_email_on);
		img_email_del = (ImageView) findViewById(R.id.img_email_del);
		layout_google_on = (RelativeLayout) findViewById(R.id.layout_google_on);
		tv_google_on = (TextView) findViewById(R.id.tv_google_on);
		img_google_del = (ImageView) findViewById(R.id.img_google_del);
		layout_other = (LinearLayout) findViewById(R.id.layout_other);
		layout_email_off = (RelativeLayout) findViewById(R.id.layout_email_off);
		layout_google_off = (RelativeLayout) findViewById(R.id.layout_google_off);
		tv_current_title = (TextView) findViewById(R.id.tv_current_title);
		tv_other_title = (TextView) findViewById(R.id.tv_other_title);
		tv_delete_account = (TextView) findViewById(R.id.tv_delete_account);
		tv_email_verify_no = (TextView) findViewById(R.id.tv_email_verify_no);
		img_email_verify_yes = (ImageView) findViewById(R.id.img_email_verify_yes);

		layout_email_off.setOnClickListener(this);
		layout_google_off.setOnClickListener(this);

		img_email_del.setOnClickListener(this);
		img_google_del.setOnClickListener(this);

		tv_delete_account.setOnClickListener(this);
		tv_email_verify_no.setOnClickListener(this);
	}


	private void setView(){
		layout_current.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(google)) {
			layout_other.setVisibility(View.VISIBLE);
		}else{
			layout_other.setVisibility(View.GONE);
		}

		int num_on = 0, num_off = 0;

		if (!TextUtils.isEmpty(email)) {
			layout_email_on.setVisibility(View.VISIBLE);
			layout_email_off.setVisibility(View.GONE);
			tv_email_on.setText(email);
			num_on++;
		}else{
			layout_email_on.setVisibility(View.GONE);
			layout_email_off.setVisibility(View.VISIBLE);
			num_off++;
		}

		if (!TextUtils.isEmpty(google)) {
			layout_google_on.setVisibility(View.VISIBLE);
			layout_google_off.setVisibility(View.GONE);
			// The Google row shows the nickname stored in preferences, not the Google id held in
			// google.
			tv_google_on.setText(sp.getString("nickname", ""));
			num_on++;
		}else{
			layout_google_on.setVisibility(View.GONE);
			layout_google_off.setVisibility(View.VISIBLE);
			num_off++;
		}

		if (num_on > 1) {
			tv_current_title.setText("Current login methods");
		}else{
			tv_current_title.setText("Current login method");
		}

		if (num_off > 1) {
			tv_other_title.setText("Other login methods");
		}else{
			tv_other_title.setText("Other login method");
		}
		
		// Each redraw also refreshes the email verification badge.
		setView_email_verify();
	}
	
	
	/**邮箱认证*/
	private void setView_email_verify(){
    	String verify = "(<font color='#C049B9'>Verify your email</font>)";
    	tv_email_verify_no.setText(Html.fromHtml(verify));
    	
    	// A missing key reads as 0 and counts as unverified; any nonzero value shows the verified
    	// icon instead of the link.
    	if (sp.getInt("email_verified", 0) == 0) {
			tv_email_verify_no.setVisibility(View.VISIBLE);
			img_email_verify_yes.setVisibility(View.GONE);
		}else{
			tv_email_verify_no.setVisibility(View.GONE);
			img_email_verify_yes.setVisibility(View.VISIBLE);
		}
    }

	private void signIn() {
		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	/**获取用户登录方式*/
	private void GetUserConnects(){
		// The same pattern recurs in each request: show the loading dialog, then stop it in both
		// the success and failure callbacks before anything else.
		if (dialog_loading != null) {
			dialog_loading.create().show();
		}
		ApiClient.getApiService().GetUserConnects(token).enqueue(new BaseCallback<DefaultModel>() {
			@Override
			protected void onSuccess(Call<Result<DefaultModel>> call, DefaultModel data) {
				if (dialog_loading != null) {
					dialog_loading.DialogStop();
				}
				// A null body leaves email and google unchanged and skips setView, so the rows
				// keep their layout defaults.
				if (data != null) {
					email = data.email;
					google = data.google;
					setView();
				}
			}

			@Override
			protected void onFail(Call<Result<DefaultModel>> call, Throwable ex, Response<Result<DefaultModel>> response) {
				if (dialog_loading != null) {
					dialog_loading.DialogStop();
				}
				super.onFail(call, ex, response);
			}
		});
	}
	
	
	/**绑定用户登录方式*/
	private void UserConnectRequest(final String provider, String access_token, String uniq_id){
		// Links a provider account to the user by sending its ID token and unique id.
		if (dialog_loading != null) {
			dialog_loading.create().show();
		}
		ApiClient.getApiService().UserConnectRequest(token, provider, access_token, uniq_id).enqueue(new BaseCallback<Void>() {

			@Override
			protected void onSuccess(Call<Result<Void>> call, Void data) {
				if (dialog_loading != null) {
					dialog_loading.DialogStop();
				}
				// Only "google" updates local state. Storing the non-empty uniq_id in google makes
				// setView mark Google as linked; other provider values only trigger a redraw.
				if (provider.equals("google")) {
					google = uniq_id;
				}
				setView();
			}

			@Override
			protected void onFail(Call<Result<Void>> call, Throwable ex,
					Response<Result<Void>> response) {
				if (dialog_loading != null) {
					dialog_loading.DialogStop();
				}
				super.onFail(call, ex, response);
			}
		});
	}
	
	/**解绑用户登录方式*/
	private void UserUnConnectRequest(final String provider){
		// Unlinks a provider; the dialogs in onClick only reach this when the other method is
		// still linked.
		if (dialog_loading != null) {
			dialog_loading.create().show();
		}
		ApiClient.getApiService().UserUnConnectRequest(token, provider).enqueue(new BaseCallback<Void>() {
			
			@Override
			protected void onSuccess(Call<Result<Void>> call, Void data) {
				if (dialog_loading != null) {
					dialog_loading.DialogStop();
				}
				// Setting the field to empty makes setView show that method under the
				// other-methods section again.
				if (provider.equals("email")) {
					email = "";
				}else if (provider.equals("google")) {
					google = "";
				}
				setView();
			}
			
			@Override
			protected void onFail(Call<Result<Void>> call, Throwable ex,
					Response<Result<Void>> response) {
				if (dialog_loading != null) {
					dialog_loading.DialogStop();
				}
				super.onFail(call, ex, response);
			}
		});
	}
	
	/**注销用户*/
	private void DeleteAccount(){
		if (dialog_loading != null) {
			dialog_loading.create().show();
		}
		// Sends the reason picked by the delete_accoount broadcast, which has to arrive before the
		// confirmation dialog can call this.
		ApiClient.getApiService().DeleteAccount(token, reason).enqueue(new BaseCallback<Void>() {
			
			@Override
			protected void onSuccess(Call<Result<Void>> call, Void data) {
				if (dialog_loading != null) {
					dialog_loading.DialogStop();
				}
				// After a successful deletion, stored user data is cleared, a logout broadcast
				// goes out to the rest of the app, and the login or register screen replaces this
				// one.
				MarketUtils.ClearUserInfo(sp);
				
				Intent intent = new Intent();
				intent.setAction("com.zalrevo.app.logout");
				sendBroadcast(intent);
				
				Intent intent2 = new Intent();
				intent2.setClass(ActivityLoginMethods.this, ActivityLogOrReg.class);
				startActivity(intent2);
				finish();
			}
			
			@Override
			protected void onFail(Call<Result<Void>> call, Throwable ex,
					Response<Result<Void>> response) {
				if (dialog_loading != null) {
					dialog_loading.DialogStop();
				}
				super.onFail(call, ex, response);
			}
		});
	}


	/**
	 * Applies the three in-app actions registered in onCreate to this screen's state.
	 */
	public class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.zalrevo.app.bind_email")) {
				// The new address comes from the "email" extra; setView then moves email to the
				// linked section.
				email = intent.getStringExtra("email");
				setView();
			}else if (action.equals("com.zalrevo.app.verify_email")) {
				// Only redraws, which re-reads email_verified from preferences for the badge.
				setView();
			}else if (action.equals("com.zalrevo.app.delete_accoount")) {
				// A missing extra defaults to 1, the first reason.
				int value = intent.getIntExtra("reason", 1);
				if (value == 1) {
					reason = getResources().getString(R.string.delete_account_reason_1);
				}else if (value == 2) {
					reason = getResources().getString(R.string.delete_account_reason_2);
				}else if (value == 3) {
					reason = getResources().getString(R.string.delete_account_reason_3);
				}else if (value == 4) {
					reason = getResources().getString(R.string.delete_account_reason_4);
				}
				
				// Deletion is only sent after this second confirmation; cancelling just dismisses
				// the dialog and leaves reason set.
				Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
				builder.setCannel(true);
		    	builder.setTitle(getString(R.string.are_you_sure));
		    	builder.setMessage(getString(R.string.delete_account_msg_1));
		    	builder.setLeftTextBold(true);
		    	builder.setNegativeButton(getString(R.string.cancel),
		    	        new DialogInterface.OnClickListener() {
		    	       public void onClick(DialogInterface dialog, int which) {
		    	    	   dialog.dismiss();
		    	       }
		    	    });
		    	builder.setPositiveButton("Yes, Delete",
		    	        new DialogInterface.OnClickListener() {
		    	       public void onClick(DialogInterface dialog, int which) {
		    	    	 DeleteAccount();
		    	    	 dialog.dismiss();
		    	       }
		    	    });
		    	builder.create().show();
			}
		}
		
	}


	@Override
	public void onClick(View v) {
		// Dispatches on which of the six bound views was clicked.
		if (v == layout_google_off) {
			Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
			builder.setCannel(true);
	    	builder.setTitle("ZalreVo wants to use Google to sign in");
	    	builder.setRightTextBold(true);
	    	builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
	    	{
	    	    public void onClick(DialogInterface dialog, int which) {
	    	    	dialog.dismiss();
	    	    }
	        });
	    	builder.setPositiveButton(getString(R.string.continue1), new DialogInterface.OnClickListener() {
    	        public void onClick(DialogInterface dialog, int which) {
    	        	// provider is stored before starting sign-in so onActivityResult can pass it
    	        	// to UserConnectRequest. Nothing else sets it, apart from the restore in onCreate.
    	        	provider = "google";
    	        	signIn();
    	        	dialog.dismiss();
    	        }
    	    });
	    	builder.create().show();
		}else if (v == layout_email_off) {
			// Opens the email binding screen. The receiver's bind_email action is what updates
			// email on this screen.
			Intent intent = new Intent();
			intent.setClass(mContext, ActivityBindEmail.class);
			startActivity(intent);
		}else if (v == img_email_del) {
			// Removing email is refused while Google is not linked, so the account always keeps at
			// least one login method.
			if (TextUtils.isEmpty(google)) {
				Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
				builder.setCannel(true);
		    	builder.setTitle("You only have one login");
		    	builder.setMessage("Add another login method to remove this one.");
		    	builder.setPositiveButton("OK, Got It", new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int which) {
	    	        	dialog.dismiss();
	    	        }
	    	    });
		    	builder.create().show();
			}else{
				String msg_1 = "If you remove this, you’ll have to log in with:";
				if (!TextUtils.isEmpty(google)) {
					msg_1 = msg_1 + " Google,";
				}
				// The last character is removed to drop the trailing comma. Example: "…log in
				// with:" plus " Google," becomes "…log in with: Google". In this branch google is
				// non-empty, so the comma is always appended before it is trimmed.
				msg_1 = msg_1.substring(0, msg_1.length()-1);
				
				Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
				builder.setCannel(true);
		    	builder.setTitle("Remove Email?");
		    	builder.setMessage(msg_1);
		    	builder.setLeftTextBold(true);
		    	builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
		    	{
		    	    public void onClick(DialogInterface dialog, int which) {
		    	    	dialog.dismiss();
		    	    }
		        });
		    	builder.setPositiveButton("Yes, remove", new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int which) {
	    	        	UserUnConnectRequest("email");
	    	        	dialog.dismiss();
	    	        }
	    	    });
		    	builder.create().show();
			}
		}else if (v == img_google_del) {
			// Mirrors the email case: Google cannot be removed while no email is linked.
			if (TextUtils.isEmpty(email)) {
				Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
				builder.setCannel(true);
		    	builder.setTitle("You only have one login");
		    	builder.setMessage("Add another login method to remove this one.");
		    	builder.setPositiveButton("OK, Got It", new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int which) {
	    	        	dialog.dismiss();
	    	        }
	    	    });
		    	builder.create().show();
			}else{
				String msg_1 = "If you remove this, you’ll have to log in with:";
				if (!TextUtils.isEmpty(email)) {
					msg_1 = msg_1 + " Email,";
				}
				// Same trim as the email case, giving "…log in with: Email".
				msg_1 = msg_1.substring(0, msg_1.length()-1);
				
				Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
				builder.setCannel(true);
		    	builder.setTitle("Remove google?");
		    	builder.setMessage(msg_1);
		    	builder.setLeftTextBold(true);
		    	builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
		    	{
		    	    public void onClick(DialogInterface dialog, int which) {
		    	    	dialog.dismiss();
		    	    }
		        });
		    	builder.setPositiveButton("Yes, remove", new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int which) {
	    	        	UserUnConnectRequest("google");
	    	        	dialog.dismiss();
	    	        }
	    	    });
		    	builder.create().show();
			}
		}else if (v == tv_delete_account) {
			// Opens the reason picker for account deletion; the receiver's delete_accoount action
			// handles the final confirmation and calls DeleteAccount.
			Dialog_DeleteAccount.Builder builder = new Dialog_DeleteAccount.Builder(mContext);
			builder.setCannel(true);
			builder.create().show();
		}else if (v == tv_email_verify_no) {
			Intent intent = new Intent();
			// Opens the verification screen; the badge refreshes when a verify_email broadcast
			// triggers setView.
			intent.setClass(mContext, ActivityVerifyEmail.class);
			startActivity(intent);
		}
	}

	@Override
	public void TopLeftButtonClick() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and consumes the key, the same as the top-left button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_SIGN_IN) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

			try {
				// getResult throws ApiException when sign-in fails or is cancelled, and the
				// handler only logs it, so no bind request is sent.
				GoogleSignInAccount account = task.getResult(ApiException.class);
				uniq_id = account.getId();
				access_token = account.getIdToken();
				// The bind request needs both the Google id and the ID token; if either is empty,
				// nothing is sent and the view is unchanged.
				if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(uniq_id)) {
					UserConnectRequest(provider, access_token, uniq_id);
				}
			} catch (ApiException e) {
				// The ApiException status code indicates the detailed failure reason.
				Log.w("google_sign", "Google sign in failed", e);
			}
		}
	}

}
