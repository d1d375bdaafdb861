/*
 * Shows a login screen that signs a user in either with email and password or with a Google
 * account, then sends them to the next screen based on the returned profile. Tapping sign-in
 * checks both fields, takes a seconds nonce, hashes the password with that nonce and calls
 * UserLogin. Tapping the Google row starts the sign-in intent, and its result in onActivityResult
 * passes the ID token and account id to OauthSignup. Both network callbacks use the same routing
 * order: banned users go to a disabled screen, and others have their info saved through
 * MarketUtils, then move on to the first pending step among email confirmation, profile info,
 * photos, agreement, the VPN screen or the main screen. The request values are instance fields
 * that the click or result handlers fill just before the request methods read them.
 */
package com.zalrevo.app.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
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
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.utils.MD5;
import com.zalrevo.app.utils.MarketUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Handles its own clicks for the forgot-password icon, the sign-in text and the Google row;
 * onClick tells them apart by comparing the clicked view with the stored fields.
 */
public class ActivityLogin extends ActivityBase implements View.OnClickListener {
    private EditText et_email, et_password;
    private ImageView img_forget_pwd;
    private TextView tv_sign_in, tv_xieyi;
    private LinearLayout layout_google;

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that links startActivityForResult in signIn to the branch in onActivityResult;
     * any other request code is ignored there.
     */
    private static final int RC_SIGN_IN = 1001;

    /**
     * Request values shared between handlers. email and pass hold the trimmed input, and pass is
     * replaced by the nonce-bound hash before UserLogin reads it. pass1 keeps the trimmed password
     * as typed, for saving to preferences. provider, access_token, uniq_id and user_time_tz are
     * filled before OauthSignup runs.
     */
    private String email, pass, pass1, provider, access_token, uniq_id, user_time_tz;
    private String appsflyer_campaign, appsflyer_mediasource, appsflyer_deeplinkvalue;
    /**
     * Seconds since the epoch at the moment sign-in is tapped; it is mixed into the password hash
     * and also sent alongside it, so both must come from this same value.
     */
    private long nonce;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Must run before setContentView, because a window feature can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        SetContentLayout((RelativeLayout) findViewById(R.id.layout));

        super.showTopLayout(true);
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.top_back);
        super.SetNavTitle("Login");

        // The title bar calls on the base class come before super.onCreate here.
        // savedInstanceState is read only afterwards, restoring provider if the activity was
        // recreated while the Google sign-in screen was in front.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            provider = savedInstanceState.getString("provider");
        }

        initView();
        setView_xieyi();

        // Prefills the form from the values written after a successful password login; both values
        // must be non-empty, or neither field is touched.
        String e_mail = sp.getString("login_email", "");
        String pwd = sp.getString("login_pwd", "");

        if (!TextUtils.isEmpty(e_mail) && !TextUtils.isEmpty(pwd)) {
            et_email.setText(e_mail);
            et_password.setText(pwd);
        }

        // Asks Google Sign-In for an ID token for the client id in google_sign_key, plus the
        // email; that token is what onActivityResult later sends as access_token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_sign_key))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);


        // These three stored values are read once here and passed unchanged to OauthSignup;
        // missing keys become empty strings.
        appsflyer_campaign = sp.getString("appsflyer_campaign", "");
        appsflyer_mediasource = sp.getString("appsflyer_mediasource", "");
        appsflyer_deeplinkvalue = sp.getString("appsflyer_deeplinkvalue", "");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps provider across recreation, so it is still set when the sign-in result comes back.
        outState.putString("provider", provider);
    }

    private void initView() {
        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        img_forget_pwd = (ImageView) findViewById(R.id.img_forget_pwd);
        tv_sign_in = (TextView) findViewById(R.id.tv_sign_in);
        layout_google = (LinearLayout) findViewById(R.id.layout_google);
        tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);

        et_password.setTypeface(Typeface.DEFAULT);
        et_password.setTransformationMethod(new PasswordTransformationMethod());

        // Only these three views get this listener; tv_xieyi reacts through its spans instead.
        img_forget_pwd.setOnClickListener(this);
        tv_sign_in.setOnClickListener(this);
        layout_google.setOnClickListener(this);

    }

    /**
     * Span that forwards taps on its range to the given listener and draws that range underlined
     * in the black_45 colour, so the agreement titles look and act like links.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener mListener) {
            this.mListener = mListener;
        }

        /**
         * 重写父类点击事件
         */
        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }

        /**
         * 重写父类updateDrawState方法  我们可以给TextView设置字体颜色,背景颜色等等...
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);

            ds.setUnderlineText(true);
            ds.setColor(getResources().getColor(R.color.black_45));
        }
    }

    /**
     * Opens the terms page in ActivityDefaultWeb, passing the title and URL from string resources
     * as the title and url extras.
     */
    private View.OnClickListener clickListener_1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, ActivityDefaultWeb.class);
            intent.putExtra("title", getResources().getString(R.string.terms_of_sevice));
            intent.putExtra("url", getResources().getString(R.string.terms_url));
            startActivity(intent);
        }
    };

    /**
     * Opens the privacy page the same way, with the privacy_policy title and privacy_url address.
     */
    private View.OnClickListener clickListener_2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, ActivityDefaultWeb.class);
            intent.putExtra("title", getResources().getString(R.string.privacy_policy));
            intent.putExtra("url", getResources().getString(R.string.privacy_url));
            startActivity(intent);
        }
    };

    /**
     * Builds the agreement text as reg_xieyi, a line break, then the terms and privacy titles
     * joined by " and ", and makes each title clickable.
     */
    private void setView_xieyi() {
        String xieyi = getResources().getString(R.string.reg_xieyi);
        String tos = getResources().getString(R.string.terms_of_sevice);
        String pp = getResources().getString(R.string.privacy_policy);

        String and = " and ";

        String login_user_xieyi = xieyi + "\n" + tos + and + pp;

        // indexOf returns the first match, so if reg_xieyi itself contains either title, the span
        // lands there. For example, with a 26-character reg_xieyi and a 5-character terms title,
        // the terms span covers 27 to 32, and after the 5-character " and " the privacy span
        // starts at 37.
        int index_tos_s = login_user_xieyi.indexOf(tos);
        int index_tos_e = login_user_xieyi.indexOf(tos) + tos.length();
        int index_pp_s = login_user_xieyi.indexOf(pp);
        int index_pp_e = login_user_xieyi.indexOf(pp) + pp.length();

        SpannableString style = new SpannableString(login_user_xieyi);
        Clickable xy1 = new Clickable(clickListener_1);
        Clickable xy2 = new Clickable(clickListener_2);
        // Exclusive on both ends, so text inserted at a span edge would not join the link.
        style.setSpan(xy1, index_tos_s, index_tos_e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(xy2, index_pp_s, index_pp_e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_xieyi.setText(style);
        // Without LinkMovementMethod, the TextView does not pass taps to ClickableSpan objects.
        tv_xieyi.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Sends the email, the hashed pass and the nonce as a string to LoginUser, and handles the
     * reply in the callback; the loading dialog is shown first and stopped in both onSuccess and
     * onFail.
     */
    private void UserLogin() {
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }

        ApiClient.getApiService().LoginUser(email, pass, String.valueOf(nonce)).enqueue(new BaseCallback<UserInfo>() {
            @Override
            protected void onSuccess(Call<Result<UserInfo>> call, UserInfo data) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }

                // A banned account (is_banned == 1) skips saving user info and credentials and
                // goes straight to the disabled screen with its name.
                if (data.is_banned == 1) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ActivityDisabled.class);
                    intent.putExtra("nickname", data.name);
                    startActivity(intent);
                    finish();
                } else {
                    // User info is saved before routing, so the screens opened below can read it
                    // from preferences.
                    MarketUtils.SaveUserInfo_Login(sp, data);

                    // Stores the email with pass1, the trimmed password as typed rather than the
                    // hash in pass, so onCreate can prefill the form next time; commit writes
                    // synchronously.
                    if(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pass)) {
                        editor = sp.edit();
                        editor.putString("login_email", email);
                        editor.putString("login_pwd", pass1);
                        editor.commit();
                    }

                    // Only the first matching step is opened, in this order: email confirmation,
                    // missing name, no photos, agreement not given (the same photo screen), VPN
                    // flag, otherwise the main screen. A null flags or plus object just skips its
                    // checks.
                    if (data.flags != null && data.flags.need_confirm == 1) {

                        Intent intent = new Intent(mContext, ActivityConfirmEmail.class);
                        startActivity(intent);

                    } else if (TextUtils.isEmpty(data.name)) {
                        Intent intent = new Intent(mContext, ActivityMoreInfo.class);
                        startActivity(intent);

                    } else if (data.photos == null || data.photos.size() == 0) {
                        Intent intent_0 = new Intent(mContext, ActivityAddPhoto_New.class);
                        startActivity(intent_0);
                    } else if (data.flags != null && data.flags.is_agreed == 0) {
                        Intent intent = new Intent(mContext, ActivityAddPhoto_New.class);
                        startActivity(intent);
                    } else if (data.plus != null && data.plus.is_vpn == 1) {

                        Intent intent = new Intent();
                        intent.setClass(mContext, ActivityVPN.class);
                        intent.putExtra("nickname", data.name);
                        startActivity(intent);

                    } else {

                        Intent intent = new Intent(mContext, ActivityMain.class);
                        startActivity(intent);

                    }

                    // After any non-banned outcome, this sends a broadcast with the closelogorreg
                    // action before the screen finishes.
                    Intent logOrRegIntent = new Intent();
                    logOrRegIntent.setAction("com.zalrevo.app.closelogorreg");
                    sendBroadcast(logOrRegIntent);

                    finish();
                }

            }

            @Override
            protected void onFail(Call<Result<UserInfo>> call, Throwable error, Response<Result<UserInfo>> response) {
                // Base failure handling runs first, then the dialog is stopped.
                super.onFail(call, error, response);
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
            }
        });
    }

    /**
     * Sends the Google credentials, the three stored campaign values, the local time string and a
     * 0/1 VPN flag to OauthSignupRequest. It routes the reply like UserLogin, but does not save
     * credentials or send the closelogorreg broadcast, and each branch calls finish itself.
     */
    private void OauthSignup() {

        if (dialog_loading != null) {
            dialog_loading.create().show();
        }

        boolean vpnStatus = MarketUtils.isVpnUsed();
        // active is 1 when MarketUtils.isVpnUsed reports true, else 0.
        int active = vpnStatus ? 1 : 0;

        ApiClient.getApiService().OauthSignupRequest(provider, access_token, uniq_id,
                appsflyer_campaign, appsflyer_mediasource, appsflyer_deeplinkvalue, user_time_tz, active).enqueue(new BaseCallback<UserInfo>() {

            @Override
            protected void onSuccess(Call<Result<UserInfo>> call, UserInfo data) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                // A null payload leaves the user on this screen with only the dialog stopped.
                if (data != null) {
                    if (data.is_banned == 1) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ActivityDisabled.class);
                        intent.putExtra("nickname", data.name);
                        startActivity(intent);
                        finish();
                    } else {
                        MarketUtils.SaveUserInfo_Login(sp, data);

                        // Same step order as the password path, from confirmation down to the main
                        // screen.
                        if (data.flags != null && data.flags.need_confirm == 1) {
                            Intent intent = new Intent(mContext, ActivityConfirmEmail.class);
                            startActivity(intent);
                            finish();
                        } else if (TextUtils.isEmpty(data.name)) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, ActivityMoreInfo.class);
                            startActivity(intent);
                            finish();
                        } else if (data.photos == null || data.photos.size() == 0) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, ActivityAddPhoto_New.class);
                            startActivity(intent);
                            finish();
                        } else if (data.flags != null && data.flags.is_agreed == 0) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, ActivityAddPhoto_New.class);
                            startActivity(intent);
                            finish();
                        } else if (data.plus != null && data.plus.is_vpn == 1) {

                            Intent intent = new Intent();
                            intent.setClass(mContext, ActivityVPN.class);
                            intent.putExtra("nickname", data.name);
                            startActivity(intent);
                            finish();

                        } else {
                            Intent intent = new Intent();
                            intent.setClass(mContext, ActivityMain.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }

            @Override
            protected void onFail(Call<Result<UserInfo>> call, Throwable error, Response<Result<UserInfo>> response) {
                // Here the dialog is stopped before base failure handling, the reverse of the
                // order in UserLogin.
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                super.onFail(call, error, response);
            }
        });
    }

    /**
     * Launches the Google account picker; the result comes back in onActivityResult under
     * RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void TopLeftButtonClick() {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen and returns true, so the event goes no further; other keys go
        // to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in initView.
        if (v == img_forget_pwd) {
            Intent intent = new Intent(mContext, ActivityResetPwd.class);
            startActivity(intent);
        } else if (v == tv_sign_in) {
            // The email is checked before the password is read, so an empty email shows only the
            // email tip and returns.
            email = et_email.getEditableText().toString().trim();
            if (TextUtils.isEmpty(email)) {
                Toast.makeText(mContext, getResources().getString(R.string.reg_email_empty_tip), Toast.LENGTH_SHORT).show();
                return;
            }

            pass = et_password.getEditableText().toString().trim();
            // pass1 copies the trimmed password before pass is overwritten by the hash below.
            pass1 = pass;
            if (TextUtils.isEmpty(pass)) {
                Toast.makeText(this, getResources().getString(R.string.reg_password_empty_tip), Toast.LENGTH_SHORT).show();
                return;
            }

            // Example: a clock reading of 1700000000123 ms gives nonce 1700000000, because integer
            // division drops the milliseconds.
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            long nonce1 = c.getTimeInMillis() / 1000;
            nonce = nonce1;

            // pass becomes getMD5(getMD5(encryptToSHA(password)) + nonce as decimal text), so the
            // value sent changes with each second of the nonce.
            try {
                String sh1_value = MD5.encryptToSHA(pass);
                sh1_value = MD5.getMD5(sh1_value);
                String md5_value = sh1_value + String.valueOf(nonce1);
                md5_value = MD5.getMD5(md5_value);
                pass = md5_value;
            } catch (Exception e) {

            }

            UserLogin();


        } else if (v == layout_google) {
            // provider is set before the picker opens, and onSaveInstanceState keeps it if the
            // activity is recreated meanwhile.
            provider = "google";
            signIn();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled; then only a
                // warning is logged and no request is sent.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                uniq_id = account.getId();
                access_token = account.getIdToken();
                // OauthSignup runs only when both the account id and the ID token are non-empty;
                // otherwise nothing further happens.
                if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(uniq_id)) {
                    // Local date and time in the pattern yyyy-MM-dd HH:mm:ss, with no zone field,
                    // stamped now and sent as user_time_tz.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    user_time_tz = sdf.format(new Date());
                    OauthSignup();
                }
            } catch (ApiException e) {
                Log.w("google_sign", "Google sign in failed", e);
            }
        }
    }
}
