/*
 * Base activity that places a subclass-supplied content view inside a shared full-screen frame and
 * can show a top bar with a title and left and right image buttons. Subclasses configure the bar
 * and content through setters that must run before onCreate, and override TopLeftButtonClick and
 * TopRightButtonClick to handle the buttons. onCreate also reads the stored token and secret from
 * the "setting" preferences and registers a receiver for app-wide actions. The receiver acts
 * mostly while MyActivityManager reports this instance as the current activity, turning each
 * broadcast into a dialog, a screen launch or a network request whose result is sent back out as
 * another broadcast. Permission results are handled for the two request codes used by the
 * call-matching flow.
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
 * Subclasses extend this instead of AppCompatActivity. The configuration fields below are filled
 * by the setters before onCreate, and the view fields are filled by initView inside onCreate.
 */
public class ActivityBaseFullScreen extends AppCompatActivity {

/**
 * Written into tv_title only by onCreate, and only when the top bar is enabled; after onCreate use
 * setTopTitle instead.
 */
private String navTitle;
/**
 * Read once in onCreate, so calling showTopLayout afterwards changes nothing on screen.
 */
private boolean isShowTopLayout = false;

/**
 * The subclass's own view tree. onCreate adds it to layout_content, so it must be set and must not
 * already have a parent, or addView throws.
 */
private ViewGroup contentLayout;
/**
 * Both show flags are consulted only in onCreate; after that, ShowRightButtonSetBG is the runtime
 * way to change the right button.
 */
private boolean isShowLeftButton = false;
private boolean isShowRightButton = false;
/**
 * Drawable resource ids passed to setImageResource; they stay 0 unless a setter supplies one.
 */
private int leftButtonBG;
private int rightButtonBG;

/**
 * Single loading dialog reused by Report, IgnoreMoment and DeleteMoment. onDestroy nulls it, so
 * the null checks in their callbacks skip it once the screen is gone.
 */
protected Dialog_Loading.Builder dialog_loading;

/**
 * Equals this after onCreate; dialogs, toasts and outgoing broadcasts all use it.
 */
protected Context mContext;
private RelativeLayout layout_top;
private LinearLayout layout_top_left;
private LinearLayout layout_top_right;
private ImageView img_top_left;
private ImageView img_top_right;
/**
 * Public so other code can reach the title and the spacer view; this class only looks them up and
 * sets the title.
 */
public TextView tv_title;
public View view_top;
/**
 * Registered in onCreate and unregistered in onDestroy; the pairing keeps one registration per
 * activity instance.
 */
private MyBroadcastReciver myReceiver;
/**
 * Holds the most recent lucky suggestion dialog so its accept handler and onDestroy can stop it;
 * each new suggestion broadcast replaces it.
 */
private Dialog_Lucky_Suggestion.Builder dialog_lucky_suggestion;

/**
 * Preferences file "setting". token and secret are copied once in onCreate, so a token stored
 * later is not seen until the activity is created again.
 */
protected SharedPreferences sp;
protected String token;
protected String secret;
/**
 * Reassigned with sp.edit() before each write, so it never carries pending changes from an earlier
 * write.
 */
protected SharedPreferences.Editor editor;

/**
 * The frame is set and the subclass content is inserted before super.onCreate runs, so
 * SetContentLayout must already have been called by then.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_basefull);
    LinearLayout contanier= (LinearLayout) findViewById(R.id.layout_content);
    contanier.addView(contentLayout);

    super.onCreate(savedInstanceState);
    mContext=this;
    // Built once here; setCannel(false) applies to every later show of this loading dialog.
    dialog_loading=new Dialog_Loading.Builder(mContext);
    dialog_loading.setCannel(false);
    // Missing keys yield empty strings. token is passed to every API request in this class.
    sp = getSharedPreferences("setting", MODE_PRIVATE);
    token = sp.getString("token", "");
    secret = sp.getString("secret", "");
    // One receiver covers all listed actions; onReceive dispatches on the action string.
    myReceiver = new MyBroadcastReciver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.zalrevo.app.moment_report_tip");
    filter.addAction("com.zalrevo.app.report_moment");
    filter.addAction("com.zalrevo.app.report_comment");
    filter.addAction("com.zalrevo.app.moment_pingbi");
    filter.addAction("com.zalrevo.app.moment_delete");
    filter.addAction("com.zalrevo.app.moment_like");
    filter.addAction("com.zalrevo.app.party_invite");
    filter.addAction("com.zalrevo.app.like_limit");
    filter.addAction("com.zalrevo.app.userblock");
    filter.addAction("com.zalrevo.app.user_kickout");
    filter.addAction("com.zalrevo.app.lucky_suggestion");
    filter.addAction("com.zalrevo.app.upgrade_required");
    filter.addAction("com.zalrevo.app.close_videoview");
    filter.addAction("com.zalrevo.app.start_showreviewinapp");
    filter.addAction("com.zalrevo.app.check_pop_rating");
    // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from within this app, which is where the
    // actions below are sent.
    ContextCompat.registerReceiver(this, myReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    // Must run before the top-bar block below and before setTopTitle or ShowRightButtonSetBG,
    // since it fills the view fields they use.
    initView();
    MarketUtils.FullScreen(this);

    // When the bar is off, the whole bar is GONE and no click listeners are set.
    if (isShowTopLayout) {
        layout_top.setVisibility(View.VISIBLE);
        tv_title.setText(navTitle);
        // With the left flag on, the icon is shown using leftButtonBG. With it off, the container
        // becomes INVISIBLE, which keeps its space in the bar.
        if (isShowLeftButton) {
            layout_top_left.setVisibility(View.VISIBLE);
            if (isShowLeftButton) {
                img_top_left.setVisibility(View.VISIBLE);
                img_top_left.setImageResource(leftButtonBG);
            } else {
                img_top_left.setVisibility(View.GONE);
            }
        } else {
            layout_top_left.setVisibility(View.INVISIBLE);
        }
        // The listener is attached whether or not the left side is shown, and forwards to the
        // overridable hook.
        img_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopLeftButtonClick();
            }
        });

        // The right side follows the same rules as the left, using rightButtonBG.
        if (isShowRightButton) {
            layout_top_right.setVisibility(View.VISIBLE);
            if (isShowRightButton) {
                img_top_right.setVisibility(View.VISIBLE);
                img_top_right.setImageResource(rightButtonBG);
            } else {
                img_top_right.setVisibility(View.GONE);
            }
        } else {
            layout_top_right.setVisibility(View.INVISIBLE);
        }
        img_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopRightButtonClick();
            }
        });
    } else {
        layout_top.setVisibility(View.GONE);
    }

}

/**
 * Stops both dialogs and drops the references after unregistering, so later callbacks that check
 * for null do nothing with them.
 */
@Override
protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(myReceiver);
    if (dialog_loading != null) {
        dialog_loading.DialogStop();
        dialog_loading=null;
    }
    if (dialog_lucky_suggestion != null) {
        dialog_lucky_suggestion.DialogStop();
        dialog_lucky_suggestion=null;
    }
}

/**
 * Only delegates to the superclass; subclasses may override it.
 */
@Override
public void onResume() {
    super.onResume();
}

@Override
public void onPause() {
    super.onPause();
}

/**
 * Looks up the bar views inside activity_basefull; only valid after setContentView.
 */
private void initView() {
    layout_top = (RelativeLayout) findViewById(R.id.layout_top);
    layout_top_left = (LinearLayout) findViewById(R.id.layout_top_left);
    layout_top_right = (LinearLayout) findViewById(R.id.layout_top_right);
    img_top_left = (ImageView) findViewById(R.id.img_top_left);
    img_top_right = (ImageView) findViewById(R.id.img_top_right);
    tv_title = (TextView) findViewById(R.id.tv_title);
    view_top=findViewById(R.id.view_top);
}

/**
 * Must be called before onCreate runs; onCreate passes this view to addView.
 */
public void SetContentLayout(ViewGroup layout) {
    this.contentLayout = layout;
}

public void SetNavTitle(String navTitle) {
    this.navTitle = navTitle;
}

/**
 * Only takes effect if called before onCreate.
 */
public void showTopLayout(boolean isShowLayout) {
    this.isShowTopLayout = isShowLayout;
}

/**
 * Writes the title immediately, so it needs initView to have run, that is, after onCreate.
 */
public void setTopTitle(String title) {
    tv_title.setText(title);
}

/**
 * The Boolean is unboxed on assignment, so passing null throws a NullPointerException.
 */
public void SetIsShowLeftButton(Boolean isShowLeft) {
    this.isShowLeftButton = isShowLeft;
}

public void SetIsShowRightButton(Boolean isShowRight) {
    this.isShowRightButton = isShowRight;
}

public void SetLeftButtonBG(int resource) {
    leftButtonBG = resource;
}

public void SetRightButtonBG(int resource) {
    rightButtonBG = resource;
}

/**
 * Runtime control of the right button. true makes both the container and the icon visible with the
 * given drawable. false hides only the icon, leaving the container's visibility as it was.
 * Example: if the bar started with the right side INVISIBLE, a call with true shows it.
 */
public void ShowRightButtonSetBG(Boolean isShowRight, int resource) {
    if (isShowRight) {
        layout_top_right.setVisibility(View.VISIBLE);
        img_top_right.setVisibility(View.VISIBLE);
        img_top_right.setImageResource(resource);
    } else {
        img_top_right.setVisibility(View.GONE);
    }
}

/**
 * Empty hook invoked by the left bar icon; subclasses override it to react.
 */
public void TopLeftButtonClick() {

}

/**
 * Empty hook invoked by the right bar icon.
 */
public void TopRightButtonClick() {

}

/**
 * Sends lucky_match_request with user_id, nickname and type once the permissions for that type are
 * held. Voice needs RECORD_AUDIO, video needs CAMERA and RECORD_AUDIO, and text needs none. Below
 * API 23 there are no runtime permissions, so the broadcast goes out directly. If a permission is
 * missing, a request is made and nothing is sent; the result handler does not resend it. Any other
 * type does nothing.
 */
private void operateLuckyMatch(final UserInfo model){
    if(model.type.equals("voice")){
        if (Build.VERSION.SDK_INT>=23){
            List<String> permissions = new ArrayList<>();
            if (mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            // An empty list means everything needed is granted.
            if (permissions.size() == 0) {
                Intent myIntent=new Intent();
                myIntent.setAction("com.zalrevo.app.lucky_match_request");
                myIntent.putExtra("user_id", model.user_id);
                myIntent.putExtra("nickname", model.name);
                myIntent.putExtra("type", model.type);
                mContext.sendBroadcast(myIntent);
            } else {
                checkAndRequestPermission_voice_1();
            }
        }
        else{
            Intent myIntent=new Intent();
            myIntent.setAction("com.zalrevo.app.lucky_match_request");
            myIntent.putExtra("user_id", model.user_id);
            myIntent.putExtra("nickname", model.name);
            myIntent.putExtra("type", model.type);
            mContext.sendBroadcast(myIntent);
        }
    }
    else if(model.type.equals("video")){
        // Example: camera granted but microphone denied leaves one entry, so the list is non-empty
        // and request code 4 asks for both permissions again.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissions = new ArrayList<>();
            if (mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (permissions.size() == 0) {
                Intent myIntent=new Intent();
                myIntent.setAction("com.zalrevo.app.lucky_match_request");
                myIntent.putExtra("user_id", model.user_id);
                myIntent.putExtra("nickname", model.name);
                myIntent.putExtra("type", model.type);
                mContext.sendBroadcast(myIntent);
            } else {
                checkAndRequestPermission_video_1();
            }
        }
        else{
            Intent myIntent=new Intent();
            myIntent.setAction("com.zalrevo.app.lucky_match_request");
            myIntent.putExtra("user_id", model.user_id);
            myIntent.putExtra("nickname", model.name);
            myIntent.putExtra("type", model.type);
            mContext.sendBroadcast(myIntent);
        }
    }
    else if(model.type.equals("text")){
        Intent myIntent=new Intent();
        myIntent.setAction("com.zalrevo.app.lucky_match_request");
        myIntent.putExtra("user_id", model.user_id);
        myIntent.putExtra("nickname", model.name);
        myIntent.putExtra("type", model.type);
        mContext.sendBroadcast(myIntent);
    }
}

/**
 * Asks only for the microphone under request code 3, which onRequestPermissionsResult matches.
 */
private void checkAndRequestPermission_voice_1(){
    if (Build.VERSION.SDK_INT >= 23) {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.RECORD_AUDIO);
        String[] permissionArray = new String[permissions.size()];
        permissions.toArray(permissionArray);
        requestPermissions(permissionArray, 3);
    }
}

/**
 * Asks for camera and microphone together under request code 4.
 */
private void checkAndRequestPermission_video_1(){
    if (Build.VERSION.SDK_INT >= 23) {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        String[] permissionArray = new String[permissions.size()];
        permissions.toArray(permissionArray);
        requestPermissions(permissionArray, 4);
    }
}

// Each broadcast is handled only by the activity that is currently in the foreground.
public class MyBroadcastReciver extends BroadcastReceiver {
    /**
     * Extras default to 0 or null when absent. Several branches read extras before the
     * current-activity check, but act only after it passes.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Shows the report dialog for the moment; moment_id is 0 when the extra is missing.
        if (action.equals("com.zalrevo.app.moment_report_tip")) {
            Activity activity = MyActivityManager.getInstance().getCurrentActivity();
            if (MyActivityManager.getInstance().getCurrentActivity() == ActivityBaseFullScreen.this) {
                final int moment_id=intent.getIntExtra("moment_id", 0);
                final Dialog_MomentReport.Builder dialog_momentreport = new Dialog_MomentReport.Builder(activity, moment_id);
                dialog_momentreport.setCannel(true);
                dialog_momentreport.create().show();
            }
        } else if (action.equals("com.zalrevo.app.report_moment")) {
            // Sends the report through Report, which shows the loading dialog and toasts on
            // success.
            if (MyActivityManager.getInstance().getCurrentActivity() == ActivityBaseFullScreen.this) {
                int moment_id = intent.getIntExtra("moment_id", 0);
                String reason = intent.getStringExtra("reason");
                Report(ApiClient.getApiService().ReportMomentRequest(token, moment_id, reason));
            }
        } else if (action.equals("com.zalrevo.app.report_comment")) {
            if (MyActivityManager.getInstance().getCurrentActivity() == ActivityBaseFullScreen.this) {
                int comment_id = intent.getIntExtra("comment_id", 0);
                String reason = intent.getStringExtra("reason");
                // Same flow as a moment report, but keyed by comment_id.
                Report(ApiClient.getApiService().ReportCommentRequest(token, comment_id, reason));
            }
        } else if (action.equals("com.zalrevo.app.moment_pingbi")) {
            // Hands off to IgnoreMoment, which broadcasts moment_pingbi_success when it succeeds.
            if (MyActivityManager.getInstance().getCurrentActivity() == ActivityBaseFullScreen.this) {
                int moment_id = intent.getIntExtra("moment_id", 0);
                IgnoreMoment(moment_id);
            }
        } else if (action.equals("com.zalrevo.app.moment_delete")) {
            // Only the positive button deletes; cancel just dismisses the dialog.
            Activity activity = MyActivityManager.getInstance().getCurrentActivity();
            if (MyActivityManager.getInstance().getCurrentActivity() == ActivityBaseFullScreen.this) {
                final int moment_id = intent.getIntExtra("moment_id", 0);
                final Dialog_Model.Builder dialog_model = new Dialog_Model.Builder(activity);
                dialog_model.setCannel(true);
                dialog_model.setTitle("Delete post?");
                dialog_model.setLeftTextBold(true);
                dialog_model.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog_model.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeleteMoment(moment_id);
                        dialog.dismiss();
                    }
                });
                dialog_model.create().show();
            }
        } else if (action.equals("com.zalrevo.app.moment_like")) {
            // is_liked is the current state. 0 sends a like and 1 sends an unlike; other values do
            // nothing. Example: a missing extra reads as 0, so a like request is sent.
            int moment_id = intent.getIntExtra("moment_id", 0);
            int is_liked = intent.getIntExtra("is_liked", 0);
            if (MyActivityManager.getInstance().getCurrentActivity() == ActivityBaseFullScreen.this) {
                if (is_liked == 0) {
                    MomentLike(moment_id);
                } else if (is_liked == 1) {
                    MomentUnLike(moment_id);
                }
            }
        } else if (action.equals("com.zalrevo.app.party_invite")) {

        } else if (action.equals("com.zalrevo.app.like_limit")) {
            // The upgrade button opens ActivityPayVIP with topindex 2, launched from the current
            // activity.
            final Activity activity = MyActivityManager.getInstance().getCurrentActivity();
            if (MyActivityManager.getInstance().getCurrentActivity() == ActivityBaseFullScreen.this) {
                Dialog_Model.Builder builder = new Dialog_Model.Builder(activity);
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
                        Intent intent = new Intent();
                        intent.setClass(mContext, ActivityPayVIP.class);
                        intent.putExtra("topindex", 2);
                        activity.startActivity(intent);
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        } else if (action.equals("com.zalrevo.app.userblock")) {
            // Not cancelable. OK clears stored user info via MarketUtils, opens the login/register
            // screen and finishes this activity.
            if (MyActivityManager.getInstance().getCurrentActivity() == ActivityBaseFullScreen.this) {
                Dialog_Model.Builder dialog_model = new Dialog_Model.Builder(mContext);
                dialog_model.setCannel(false);
                dialog_model.setTitle("Please login now");
                dialog_model.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MarketUtils.ClearUserInfo(sp);
                        Intent intent = new Intent(mContext, ActivityLogOrReg.class);
                        startActivity(intent);
                        finish();
                        dialog.dismiss();
                    }
                });
                dialog_model.create().show();
            }
        } else if (action.equals("com.zalrevo.app.user_kickout")) {
            // Same sign-out flow as userblock, but the dialog title is the message extra.
            String message = intent.getStringExtra("message");
            if (MyActivityManager.getInstance().getCurrentActivity() == ActivityBaseFullScreen.this) {
                Dialog_Model.Builder dialog_model = new Dialog_Model.Builder(mContext);
                dialog_model.setCannel(false);
                dialog_model.setTitle(message);
                dialog_model.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MarketUtils.ClearUserInfo(sp);
                        Intent intent = new Intent(mContext, ActivityLogOrReg.class);
                        startActivity(intent);
                        finish();
                        dialog.dismiss();
                    }
                });
                dialog_model.create().show();
            }
        } else if (action.equals("com.zalrevo.app.insufficient_balance")) {
            // Opens ActivityExchangeByCoins with type 1 when this is the current activity.
            if (MyActivityManager.getInstance().getCurrentActivity() == ActivityBaseFullScreen.this) {
                Intent intent_pay = new Intent();
                intent_pay.setClass(mContext, ActivityExchangeByCoins.class);
                intent_pay.putExtra("type", 1);
                startActivity(intent_pay);
            }
        }
        else if (action.equals("com.zalrevo.app.lucky_suggestion")) {
            // Runs only when the isInApp preference is true. The two inner branches differ only
            // when coins are 0: with isInMain true a Not Enough Coins dialog offers a purchase,
            // and otherwise ActivityPayCoins opens directly. Example: video type, 0 coins,
            // isInMain false opens the coin screen and leaves the suggestion dialog open.
            final Activity activity = MyActivityManager.getInstance().getCurrentActivity();
            final UserInfo model = (UserInfo) intent.getSerializableExtra("user");
            boolean isInApp = sp.getBoolean("isInApp", false);
            if (isInApp) {
                boolean isInMain=sp.getBoolean("isInMain", false);
                if(isInMain){
                    if (activity == ActivityBaseFullScreen.this) {
                        dialog_lucky_suggestion=new Dialog_Lucky_Suggestion.Builder(activity,model,sp);
                        dialog_lucky_suggestion.setCannel(false);
                        dialog_lucky_suggestion.setAcceptButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Text matches skip the coin check. The type is read from the
                                // builder's userInfo, while the match itself uses the model from
                                // the intent.
                                if(dialog_lucky_suggestion.userInfo.type.equals("text")){
                                    operateLuckyMatch(model);
                                    dialog_lucky_suggestion.DialogStop();
                                }
                                else{
                                    // Only checks that some coins remain; the cost of the call is
                                    // not compared here.
                                    int coins = sp.getInt("coins", 0);
                                    if (coins > 0) {
                                        operateLuckyMatch(model);
                                        dialog_lucky_suggestion.DialogStop();
                                    } else {
                                        // The suggestion dialog stays open behind this prompt, so
                                        // the user can accept again after buying.
                                        final Dialog_Model.Builder dialog_model = new Dialog_Model.Builder(mContext);
                                        dialog_model.setCannel(true);
                                        dialog_model.setTitle("Not Enough Coins");
                                        dialog_model.setMessage("It will cost your coins to call this host. Calls under 1 Min will be rounded up to 1 Min.");
                                        dialog_model.setRightTextBold(true);
                                        dialog_model.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog_model.setPositiveButton(mContext.getResources().getString(R.string.purchase), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent();
                                                intent.setClass(mContext, ActivityPayCoins.class);
                                                startActivity(intent);
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog_model.create().show();
                                    }
                                }
                            }
                        });
                        dialog_lucky_suggestion.create().show();
                    }
                }
                else{
                    if (activity == ActivityBaseFullScreen.this) {
                        dialog_lucky_suggestion=new Dialog_Lucky_Suggestion.Builder(activity,model,sp);
                        dialog_lucky_suggestion.setCannel(false);
                        dialog_lucky_suggestion.setAcceptButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(dialog_lucky_suggestion.userInfo.type.equals("text")){
                                    operateLuckyMatch(model);
                                    dialog_lucky_suggestion.DialogStop();
                                }
                                else{
                                    int coins = sp.getInt("coins", 0);
                                    if (coins > 0) {
                                        operateLuckyMatch(model);
                                        dialog_lucky_suggestion.DialogStop();
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, ActivityPayCoins.class);
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                        dialog_lucky_suggestion.create().show();
                    }
                }
            }
        } else if (action.equals("com.zalrevo.app.upgrade_required")) {
            // In the button listener, an error of exactly "UPGRADE_REQUIRED" opens the app's store
            // detail page. Any other value is parsed as a URI and opened with ACTION_VIEW.
            final String error = intent.getStringExtra("error");
            if (MyActivityManager.getInstance().getCurrentActivity() == ActivityBaseFullScreen.this) {
                Dialog_UpdateVersion.Builder builder = new Dialog_UpdateVersion.Builder(mContext);
                builder.setCannel(false);
                builder.setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (error.equals("UPGRADE_REQUIRED")) {
                            MarketUtils.launchAppDetail(mContext, "com.zalrevo.app");
                        } else {
                            Uri uri = Uri.parse(error);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            mContext.startActivity(intent);
                        }
                    }
                });
                builder.create().show();
            }
        } else if (action.equals("com.zalrevo.app.close_videoview")) {
            // Shows a non-cancelable notice with a single OK button that only dismisses.
            if (MyActivityManager.getInstance().getCurrentActivity() == ActivityBaseFullScreen.this) {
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
        } else if (action.equals("com.zalrevo.app.start_showreviewinapp")) {
            if (MyActivityManager.getInstance().getCurrentActivity() == ActivityBaseFullScreen.this) {
                // Gated by MarketUtils.CheckShowRatePopTime. The timestamp is stored as soon as
                // the gate passes, even when the count cap below blocks the dialog.
                if (MarketUtils.CheckShowRatePopTime(sp)) {
                    // Stored as text in the pattern yyyy/MM/dd HH:mm:ss, formatted with the
                    // default locale.
                    String dateString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
                    editor = sp.edit();
                    editor.putString("showratepoptime", dateString);
                    editor.apply();
                    // Capped at three showings: stored counts 0, 1 and 2 show the dialog and
                    // become 1, 2 and 3, and a count of 3 stops it.
                    int showtime = sp.getInt("show_system_rate_pop_count", 0);
                    if (showtime < 3) {
                        editor = sp.edit();
                        editor.putInt("show_system_rate_pop_count", ++showtime);
                        editor.apply();
                        Dialog_Rating_New.Builder builder=new Dialog_Rating_New.Builder(mContext);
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
        } else if (action.equals("com.zalrevo.app.check_pop_rating")) {
            if (MyActivityManager.getInstance().getCurrentActivity() == ActivityBaseFullScreen.this) {
                // Needs app_rating_can_grade equal to 1 and a count under 2, so the offer appears
                // at most twice. The count is raised before showing, so a cancel still uses up one
                // showing.
                int show_custom_rate_pop_time = sp.getInt("show_custom_rate_pop_time", 0);
                int couldshow = sp.getInt("app_rating_can_grade", 0);
                if (couldshow == 1 && show_custom_rate_pop_time < 2) {
                    editor = sp.edit();
                    editor.putInt("show_custom_rate_pop_time", ++show_custom_rate_pop_time);
                    editor.apply();
                    Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                    builder.setCannel(true);
                    builder.setTitle("Want to get free coins?");
                    builder.setMessage("With coins, you can video chat with other users, and you can use coins to buy gifts, etc.. Now apply for 20 free coins.");
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Apply triggers MallGradeAwardRequest, which refreshes user info and
                            // then shows the rating dialog.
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

/**
 * Shared path for moment and comment reports. It shows the loading dialog, enqueues the given
 * call, and stops the dialog on either outcome. Success toasts a message; failure then defers to
 * BaseCallback's own handling.
 */
private void Report(Call<Result<Void>> request) {
    if (dialog_loading != null) {
        dialog_loading.create().show();
    }
    request.enqueue(new BaseCallback<Void>() {

        @Override
        protected void onSuccess(Call<Result<Void>> call, Void model) {
            if (dialog_loading != null) {
                dialog_loading.DialogStop();
            }
            Toast.makeText(mContext, "Report successfully", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onFail(Call<Result<Void>> call, Throwable throwable, Response<Result<Void>> response) {
            if (dialog_loading != null) {
                dialog_loading.DialogStop();
            }
            super.onFail(call, throwable, response);
        }
    });
}

/**
 * On success, broadcasts moment_pingbi_success with the moment id so other screens can react;
 * failure uses BaseCallback's handling after the loading dialog stops.
 */
private void IgnoreMoment(final int moment_id) {
    if (dialog_loading != null) {
        dialog_loading.create().show();
    }
    ApiClient.getApiService().IgnoreMomentRequest(token, moment_id).enqueue(new BaseCallback<Void>() {

        @Override
        protected void onSuccess(Call<Result<Void>> call, Void model) {
            if (dialog_loading != null) {
                dialog_loading.DialogStop();
            }
            Intent myIntent=new Intent();
            myIntent.setAction("com.zalrevo.app.moment_pingbi_success");
            myIntent.putExtra("moment_id", moment_id);
            mContext.sendBroadcast(myIntent);
        }

        @Override
        protected void onFail(Call<Result<Void>> call, Throwable throwable, Response<Result<Void>> response) {
            if (dialog_loading != null) {
                dialog_loading.DialogStop();
            }
            super.onFail(call, throwable, response);
        }
    });
}

/**
 * Called only from the delete confirmation. On success, broadcasts moment_delete_success with the
 * id.
 */
private void DeleteMoment(final int moment_id) {
    if (dialog_loading != null) {
        dialog_loading.create().show();
    }
    ApiClient.getApiService().DeleteMomentRequest(token, moment_id).enqueue(new BaseCallback<Void>() {

        @Override
        protected void onSuccess(Call<Result<Void>> call, Void model) {
            if (dialog_loading != null) {
                dialog_loading.DialogStop();
            }
            Intent myIntent=new Intent();
            myIntent.setAction("com.zalrevo.app.moment_delete_success");
            myIntent.putExtra("moment_id", moment_id);
            mContext.sendBroadcast(myIntent);
        }

        @Override
        protected void onFail(Call<Result<Void>> call, Throwable throwable, Response<Result<Void>> response) {
            if (dialog_loading != null) {
                dialog_loading.DialogStop();
            }
            super.onFail(call, throwable, response);
        }
    });
}

/**
 * No loading dialog is shown. On success, broadcasts moment_like_success with is_liked 1, the new
 * state.
 */
private void MomentLike(final int moment_id) {
    ApiClient.getApiService().MomentLikeRequest(token, moment_id).enqueue(new BaseCallback<Void>() {

        @Override
        protected void onSuccess(Call<Result<Void>> call, Void model) {
            Intent myIntent=new Intent();
            myIntent.setAction("com.zalrevo.app.moment_like_success");
            myIntent.putExtra("moment_id", moment_id);
            myIntent.putExtra("is_liked", 1);
            mContext.sendBroadcast(myIntent);
        }

        @Override
        protected void onFail(Call<Result<Void>> call, Throwable throwable, Response<Result<Void>> response) {
            super.onFail(call, throwable, response);
        }
    });
}

/**
 * Uses the same success action as MomentLike; receivers tell the two apart by is_liked, which is 0
 * here.
 */
private void MomentUnLike(final int moment_id) {
    ApiClient.getApiService().MomentUnLikeRequest(token, moment_id).enqueue(new BaseCallback<Void>() {

        @Override
        protected void onSuccess(Call<Result<Void>> call, Void model) {
            Intent myIntent=new Intent();
            myIntent.setAction("com.zalrevo.app.moment_like_success");
            myIntent.putExtra("moment_id", moment_id);
            myIntent.putExtra("is_liked", 0);
            mContext.sendBroadcast(myIntent);
        }

        @Override
        protected void onFail(Call<Result<Void>> call, Throwable throwable, Response<Result<Void>> response) {
            super.onFail(call, throwable, response);
        }
    });
}

/**
 * Sends AppRateRequest with the token and 5. On success it toasts the server message when a model
 * is returned, asks for a user-info refresh by broadcast, then schedules the rating dialog. No
 * onFail override, so failures get BaseCallback's default handling.
 */
private void MallGradeAwardRequest() {
    ApiClient.getApiService().AppRateRequest(token,5).enqueue(new BaseCallback<DefaultModel>() {
        @Override
        protected void onSuccess(Call<Result<DefaultModel>> call, DefaultModel model) {
            if (model != null) {
                Toast.makeText(mContext, model.msg, Toast.LENGTH_SHORT).show();
            }
            Intent myIntent=new Intent();
            myIntent.setAction("com.zalrevo.app.refreshuserinfo_1");
            mContext.sendBroadcast(myIntent);
            // The Handler uses the looper of the thread that delivers onSuccess. After 2000 ms the
            // store rating dialog opens, unless the screen was closed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || isDestroyed()) return;
                    Dialog_Rating_New.Builder builder=new Dialog_Rating_New.Builder(mContext);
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
            },2000);
        }
    });
}

/**
 * Handles request codes 3 (microphone) and 4 (camera and microphone). An empty result array, as
 * when the request is interrupted, is ignored. A grant does nothing further here. The first denial
 * only records a flag; each later denial shows a dialog that can open this app's settings page.
 */
@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
    super.onRequestPermissionsResult(requestCode, permissions, results);
    if (requestCode==3){
        if (results != null && results.length > 0) {
            boolean allPermissionsGranted = true;
            // Stops at the first entry that is not granted; one denial is enough to count as
            // denied.
            for (int result : results) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
            if (allPermissionsGranted) {
                //有权限
            } else {
                // Example: the first microphone denial writes permission_reject_microphone = 1 and
                // shows nothing; the next denial finds 1 and shows the settings dialog.
                if (sp.getInt("permission_reject_microphone", 0) == 0) {
                    editor = sp.edit();
                    editor.putInt("permission_reject_microphone", 1);
                    editor.apply();
                } else {
                    Dialog_Model.Builder iosdialog=new Dialog_Model.Builder(mContext);
                    iosdialog.setCannel(true);
                    iosdialog.setTitle("Allow \"ZalreVo\" to access microphone on your device?");
                    iosdialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    iosdialog.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // Opens this app's details page in system settings, found by a package
                            // URI built from getPackageName.
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    iosdialog.create().show();
                }
            }
        }
    }
    else if (requestCode==4){
        if (results != null && results.length > 0) {
            boolean allPermissionsGranted = true;
            for (int result : results) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
            if (allPermissionsGranted) {
                //有权限
            } else {
                // The camera flag is tracked separately from the microphone flag and is set for
                // any denial under code 4, even when only the microphone was refused.
                if (sp.getInt("permission_reject_camera", 0) == 0) {
                    editor = sp.edit();
                    editor.putInt("permission_reject_camera", 1);
                    editor.apply();
                } else {
                    Dialog_Model.Builder iosdialog=new Dialog_Model.Builder(mContext);
                    iosdialog.setCannel(true);
                    iosdialog.setTitle("Allow \"ZalreVo\" to access camera and microphone on your device?");
                    iosdialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    iosdialog.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // Same settings shortcut as for request code 3.
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    iosdialog.create().show();
                }
            }
        }
    }
}

}
