/*
 * Runs the sign-up screen, which registers an account either from an email and password or from a
 * Google Sign-In ID token. A tap on tv_continue checks both fields, stamps user_time_tz and calls
 * SignUpUser. A tap on layout_google sets provider and opens the Google intent, and its result in
 * onActivityResult fills uniq_id and access_token before OauthSignup runs. Both requests also send
 * the three appsflyer values read from sp in onCreate, and an islocal flag taken from
 * MarketUtils.isVpnUsed. On a non-null user the screen routes onward by name, photos and flags and
 * then finishes.
 */
package com.zalrevo.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.zalrevo.app.R;
import com.zalrevo.app.common.Dialog_Model;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.utils.MarketUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

public class ActivitySignUp  extends ActivityBase implements View.OnClickListener {

    private ImageView img_can_see;
    private EditText et_email,et_password,et_code;
    private TextView tv_send_code,tv_continue,tv_xieyi,tv_tip;
    private LinearLayout layout_google;

    /**
     * email and password hold the trimmed field values captured on the tv_continue tap;
     * user_time_tz is the device's local time as yyyy-MM-dd HH:mm:ss, set again just before each
     * request, with no zone offset in it.
     */
    private String email,password,user_time_tz;

    /**
     * Starts at 60 and is counted down by the worker thread in Daojishi; that thread and the
     * main-thread handler both read it.
     */
    private int backtime=60;
    /**
     * Only 0 and 1 occur: onClick flips the value and setView_pwd_see applies it to the field and
     * the icon.
     */
    private int pwd_can_see=0;//0是不可见，1是可见

    /**
     * provider is set to "google" before the sign-in intent starts and is kept across recreation
     * by onSaveInstanceState; access_token and uniq_id are filled from the account that comes
     * back.
     */
    private String provider,access_token,uniq_id;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that onActivityResult matches to pick out the Google sign-in result.
     */
    private static final int RC_SIGN_IN = 1001;

    /**
     * Read once from sp in onCreate with an empty-string default, then passed unchanged with both
     * sign-up requests.
     */
    private String appsflyer_campaign,appsflyer_mediasource,appsflyer_deeplinkvalue;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before setContentView adds content, so this call has
        // to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示程序的标题栏
        setContentView(R.layout.activity_signup);
        SetContentLayout((RelativeLayout) findViewById(R.id.layout));
        super.showTopLayout(true);//引用父类的共通属性，是否显示导航容器
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.top_back);
        super.SetNavTitle("Sign Up");

        super.onCreate(savedInstanceState);
        // Only provider is restored; access_token and uniq_id are filled again by the next sign-in
        // result.
        if (savedInstanceState != null) {
            provider = savedInstanceState.getString("provider");
        }

        initView();
        setView_xieyi();
        setView_tip();


        // Requesting an ID token with the client ID in google_sign_key is what lets
        // account.getIdToken() return a value in onActivityResult; requestEmail adds the email
        // scope.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_sign_key))
                 .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);


        appsflyer_campaign=sp.getString("appsflyer_campaign","");
        appsflyer_mediasource=sp.getString("appsflyer_mediasource","");
        appsflyer_deeplinkvalue=sp.getString("appsflyer_deeplinkvalue","");

    }

    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("provider", provider);
    }

    private void initView(){
        et_email=(EditText)findViewById(R.id.et_email);
        et_password=(EditText)findViewById(R.id.et_password);
        img_can_see=(ImageView)findViewById(R.id.img_can_see);
        et_code=(EditText)findViewById(R.id.et_code);
        tv_send_code=(TextView)findViewById(R.id.tv_send_code);
        tv_continue=(TextView)findViewById(R.id.tv_continue);
        layout_google=(LinearLayout)findViewById(R.id.layout_google);
        tv_xieyi=(TextView)findViewById(R.id.tv_xieyi);
        tv_tip=(TextView)findViewById(R.id.tv_tip);

        // The field starts masked, which matches the initial pwd_can_see of 0.
        et_password.setTypeface(Typeface.DEFAULT);
        et_password.setTransformationMethod(new PasswordTransformationMethod());

        img_can_see.setOnClickListener(this);
        tv_send_code.setOnClickListener(this);
        tv_continue.setOnClickListener(this);
        layout_google.setOnClickListener(this);
    }

    private void setView_xieyi(){

        // Builds "strA\nstrB and strC" and turns the two names into links. indexOf takes the first
        // match, so for a strA with no copy of strB, aIndex is strA.length()+1 and bIndex is
        // aIndex plus strB's length; if strA did contain strB or strC, the span would land inside
        // strA instead.
        String strA=getResources().getString(R.string.reg_xieyi);
        String strB=getResources().getString(R.string.terms_of_sevice);
        String strC=getResources().getString(R.string.privacy_policy);
        String textAllC =strA +"\n"+ strB +" and "+ strC;

        int aIndex=textAllC.indexOf(strB);
        int bIndex=textAllC.indexOf(strB) + strB.length();

        int cIndex=textAllC.indexOf(strC);
        int dIndex=textAllC.indexOf(strC) + strC.length();

        SpannableString spanStr = new SpannableString(textAllC);
        spanStr.setSpan(new Clickable(openTermsListener),aIndex,bIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new Clickable(openPrivacyListener),cIndex,dIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_xieyi.setText(spanStr);
        // LinkMovementMethod sends taps on the text to the ClickableSpans; without it the spans
        // are drawn but do nothing when tapped.
        tv_xieyi.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setView_tip(){

        String str1=getResources().getString(R.string.send_code_tip_1);
        String str2=getResources().getString(R.string.send_code_tip_2);

        String textAllC =str1 +" "+ str2;

        // Only the send_code_tip_2 part becomes clickable, and a tap on it opens the
        // can't-get-code dialog.
        int index= textAllC.indexOf(str2);
        int endIndex= textAllC.indexOf(str2) + str2.length();

        SpannableString spanStr = new SpannableString(textAllC);
        spanStr.setSpan(new Clickable_SendCode(cannotGetCodeListener),index,endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_tip.setText(spanStr);
        tv_tip.setMovementMethod(LinkMovementMethod.getInstance());
        // The touming color replaces the default highlight shown while the span is pressed.
        tv_tip.setHighlightColor(getResources().getColor(R.color.touming));
    }

    /**
     * Opens ActivityDefaultWeb and passes the terms title and URL from resources as the "title"
     * and "url" extras; openPrivacyListener below does the same with the privacy strings.
     */
    private View.OnClickListener openTermsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent =new Intent();
            intent.setClass(mContext, ActivityDefaultWeb.class);
            intent.putExtra("title",getResources().getString(R.string.terms_of_sevice));
            intent.putExtra("url",getResources().getString(R.string.terms_url));
            startActivity(intent);
        }
    };

    private View.OnClickListener openPrivacyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent =new Intent();
            intent.setClass(mContext, ActivityDefaultWeb.class);
            intent.putExtra("title",getResources().getString(R.string.privacy_policy));
            intent.putExtra("url",getResources().getString(R.string.privacy_url));
            startActivity(intent);
        }
    };

    //点击可点击文字的class
    class Clickable extends ClickableSpan {
        /**
         * Listener that receives the span's taps; the View passed on is the TextView that holds
         * the text.
         */
        private final View.OnClickListener mListener;
        public Clickable(View.OnClickListener listener){
            mListener = listener;
        }
        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        //更改文字颜色文字样式
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true); //下划线
            // Underlined black_45 text, where Clickable_SendCode below draws purple text with no
            // underline; apart from this the two span classes behave the same.
            ds.setColor(getResources().getColor(R.color.black_45));
        }
    }

    class Clickable_SendCode extends ClickableSpan {
        private final View.OnClickListener mListener;
        public Clickable_SendCode(View.OnClickListener listener){
            mListener = listener;
        }
        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        //更改文字颜色文字样式
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false); //下划线
            ds.setColor(getResources().getColor(R.color.textcolor_purple));
        }
    }

    /**
     * Shows a Dialog_Model whose message is send_code_tip_3; its single button only dismisses the
     * dialog.
     */
    private View.OnClickListener cannotGetCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Dialog_Model.Builder builder=new Dialog_Model.Builder(mContext);
            builder.setCannel(true);
            builder.setTitle("Can't get code?");
            builder.setMessage(getResources().getString(R.string.send_code_tip_3));
            builder.setPositiveButton("OK, Got It", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    };


    /**
     * A value of 1 shows plain text with the can_see_on icon, and 0 masks the text with
     * can_see_off. After changing the transformation, each branch puts the cursor after the last
     * character so that typing continues at the end.
     */
    private void setView_pwd_see(){
        if (pwd_can_see==1){//可见
            img_can_see.setImageResource(R.mipmap.can_see_on);
            et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            et_password.setSelection(et_password.getText().length());
        }
        else if(pwd_can_see==0){
            img_can_see.setImageResource(R.mipmap.can_see_off);
            et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            et_password.setSelection(et_password.getText().length());
        }
    }

    /**
     * Sends the email, MarketUtils.encrypt of the password, the appsflyer values, user_time_tz and
     * islocal. The loading dialog is shown first and stopped in both callbacks. If the success
     * callback gets a null userInfo, nothing is saved or routed and the screen stays open.
     */
    private void SignUpUser() {

        if (dialog_loading!=null){
            dialog_loading.create().show();
        }

        // islocal is 1 when MarketUtils.isVpnUsed reports true and 0 otherwise.
        int islocal=0;
        if (MarketUtils.isVpnUsed()){
            islocal=1;
        }
        else{
            islocal=0;
        }

        Call<Result<UserInfo>> response = ApiClient.getApiService().SignUpUser(email, MarketUtils.encrypt(password),appsflyer_campaign,appsflyer_mediasource,appsflyer_deeplinkvalue,user_time_tz,islocal);

        response.enqueue(new BaseCallback<UserInfo>() {
            @Override
            protected void onSuccess(Call<Result<UserInfo>> call, UserInfo userInfo) {
                if (dialog_loading!=null){
                    dialog_loading.DialogStop();
                }
                // Routing after the save: an empty name goes to ActivityMoreInfo. A name with at
                // least one photo goes to ActivityVPN when plus.is_vpn is 1, and to ActivityMain
                // otherwise. A name with null or empty photos goes to ActivityAddPhoto_New. For
                // example, a name with 2 photos and a null plus opens ActivityMain.
                if (userInfo!=null){
                    MarketUtils.SaveUserInfo_Login(sp,userInfo);
                    if (TextUtils.isEmpty(userInfo.name)){
                        Intent intent = new Intent(mContext, ActivityMoreInfo.class);
                        startActivity(intent);
                    }
                    else{
                        if (userInfo.photos!=null && userInfo.photos.size()!=0){
                            if (userInfo.plus!=null && userInfo.plus.is_vpn==1){
                                Intent intent =new Intent();
                                intent.setClass(mContext, ActivityVPN.class);
                                intent.putExtra("nickname",userInfo.name);
                                startActivity(intent);
                            }
                            else{
                                Intent intent = new Intent(mContext, ActivityMain.class);
                                startActivity(intent);
                            }
                        }
                        else{
                            Intent intent = new Intent(mContext, ActivityAddPhoto_New.class);
                            startActivity(intent);
                        }

                    }
                    // finish runs after whichever screen was started, so going back from that
                    // screen does not return here.
                    finish();
                }
            }

            @Override
            protected void onFail(Call<Result<UserInfo>> call, Throwable error,Response<Result<UserInfo>> response) {
                if (dialog_loading!=null){
                    dialog_loading.DialogStop();
                }
                // Stops the dialog first, then leaves the failure handling to BaseCallback.
                super.onFail(call, error,response);
            }
        });

    }

    /**
     * Uses the same request shape as SignUpUser, but sends provider, the Google ID token and the
     * account id in place of the email and password. The response routing adds a ban check and an
     * is_agreed check.
     */
    private void OauthSignup() {
        if (dialog_loading!=null){
            dialog_loading.create().show();
        }

        int islocal=0;
        if (MarketUtils.isVpnUsed()){
            islocal=1;
        }
        else{
            islocal=0;
        }

        Call<Result<UserInfo>> response = ApiClient.getApiService().OauthSignupRequest(provider, access_token,uniq_id,appsflyer_campaign,appsflyer_mediasource,appsflyer_deeplinkvalue,user_time_tz,islocal);

        response.enqueue(new BaseCallback<UserInfo>() {
            @Override
            protected void onSuccess(Call<Result<UserInfo>> call, UserInfo userInfo) {
                if (dialog_loading!=null){
                    dialog_loading.DialogStop();
                }
                if (userInfo!=null){
                    // A banned user (is_banned 1) goes to ActivityDisabled, and SaveUserInfo_Login
                    // is not called for that account.
                    if (userInfo.is_banned==1){
                        Intent intent =new Intent();//是否被封禁检验
                        intent.setClass(mContext, ActivityDisabled.class);
                        intent.putExtra("nickname",userInfo.name);
                        startActivity(intent);
                        finish();
                    }
                    else{
                        MarketUtils.SaveUserInfo_Login(sp,userInfo);
                        if (TextUtils.isEmpty(userInfo.name)){
                            Intent intent =new Intent();
                            intent.setClass(mContext, ActivityMoreInfo.class);
                            startActivity(intent);
                            finish();
                        }
                        else{
                            if (userInfo.photos!=null && userInfo.photos.size()!=0){
                                // A user who has photos but whose flags.is_agreed is 0 is sent to
                                // ActivityAddPhoto_New; a null flags skips this check and falls
                                // through to the VPN or Main choice.
                                if (userInfo.flags!=null && userInfo.flags.is_agreed==0){
                                    Intent intent =new Intent();
                                    intent.setClass(mContext, ActivityAddPhoto_New.class);
                                    startActivity(intent);
                                    finish();
                                }
                                else{
                                    if (userInfo.plus!=null && userInfo.plus.is_vpn==1){
                                        Intent intent =new Intent();
                                        intent.setClass(mContext, ActivityVPN.class);
                                        intent.putExtra("nickname",userInfo.name);
                                        startActivity(intent);
                                        finish();
                                    }
                                    else{
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, ActivityMain.class);
                                        startActivity(intent);
                                        finish();
                                    }

                                }
                            }
                            else{
                                Intent intent = new Intent();
                                intent.setClass(mContext, ActivityAddPhoto_New.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }
            }

            @Override
            protected void onFail(Call<Result<UserInfo>> call, Throwable error,Response<Result<UserInfo>> response) {
                if (dialog_loading!=null){
                    dialog_loading.DialogStop();
                }
                super.onFail(call, error,response);
            }
        });
    }

    /**
     * Starts a background thread that sleeps one second per step and decrements backtime. It posts
     * 302 while time remains and 301 when backtime reaches 0. Starting from 60, that is 59
     * messages of 302 followed by a single 301, all applied by handler on the main thread.
     */
    private void Daojishi(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (backtime>0){
                    try {
                        Thread.sleep(1000);
                        --backtime;
                        if (backtime==0){
                            Message message_dingshi=new Message();
                            message_dingshi.what=301;
                            handler.sendMessage(message_dingshi);

                        }
                        else{
                            Message message_dingshi=new Message();
                            message_dingshi.what=302;
                            handler.sendMessage(message_dingshi);
                        }
                    } catch (InterruptedException e) {
                        // After an interrupt the loop keeps going without decrementing, so the
                        // thread still runs on until backtime reaches zero.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, which
     * is the main thread, so the view updates below run where views may be touched. A 302 message
     * shows text such as "42s Resend".
     */
    private Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 301:
                    // Restores the send_code label and the purple color, and makes the view
                    // clickable and enabled again.
                    tv_send_code.setClickable(true);
                    tv_send_code.setText(getResources().getString(R.string.send_code));
                    tv_send_code.setTextColor(mContext.getResources().getColor(R.color.textcolor_purple));
                    tv_send_code.setEnabled(true);
                    break;
                case 302:
                    tv_send_code.setText(backtime+"s"+" Resend");
                    tv_send_code.setTextColor(mContext.getResources().getColor(R.color.black_45));
                    break;
            }
            super.handleMessage(msg);
        }
    };



    /**
     * Opens the Google account picker; the result returns to onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onClick(View v) {
        if (v==img_can_see){
            if (pwd_can_see==1){//可见
                pwd_can_see=0;
                setView_pwd_see();
            }
            else if(pwd_can_see==0){
                pwd_can_see=1;
                setView_pwd_see();
            }
        }
        else if (v==tv_continue){
            // Both fields are trimmed, so a password made only of spaces counts as empty, and
            // leading or trailing spaces are dropped before encryption.
            email=et_email.getEditableText().toString().trim();
            if (TextUtils.isEmpty(email)){
                Toast.makeText(mContext,getResources().getString(R.string.reg_email_empty_tip),Toast.LENGTH_SHORT).show();
                return;
            }
            password=et_password.getEditableText().toString().trim();
            if (TextUtils.isEmpty(password)){
                Toast.makeText(mContext,getResources().getString(R.string.reg_password_empty_tip),Toast.LENGTH_SHORT).show();
                return;
            }

            // Stamped on each tap, so the value reflects the moment this request is sent.
            user_time_tz= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            SignUpUser();
        }
        else if (v==layout_google){
            // provider has to be set before signIn so that it is in place, and saved with the
            // state, when the result returns.
            provider="google";
            signIn();
        }
    }

    @Override
    public void TopLeftButtonClick() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen and consumes the event, just like the top-left button
        // does.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult throws ApiException when sign-in fails or is cancelled; in that case
                // only a warning is logged and no request is sent.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                uniq_id=account.getId();
                access_token=account.getIdToken();//用来后台去验证google是否真实登陆的密钥，验证后会返回用户信息
                // The request is sent only when both the account id and the ID token are
                // non-empty; otherwise nothing happens and the screen stays as it was.
                if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(uniq_id)){
                    user_time_tz= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    OauthSignup();
                }
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                Log.w("google_sign", "Google sign in failed", e);
            }
        }
    }

}
