/*
 * Binds an email address to the account in two steps: send a verification code, then submit email,
 * code and password. Send Code calls AddEmailSendCode. On success it starts a one-minute
 * background countdown that reaches the UI only through handler messages 301 and 302. Continue
 * calls AddEmailRequest with the password passed through MarketUtils.encrypt. On success it stores
 * email_verified, broadcasts the bound address and closes the screen. The email, code and password
 * fields carry input between the click handler and the two requests, and onDestroy stops the
 * countdown so no label updates run after the activity is gone.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrevo.app.R;
import com.zalrevo.app.common.Dialog_Model;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.utils.MarketUtils;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityBindEmail extends ActivityBase implements View.OnClickListener {

    private EditText et_email;
    private EditText et_password;
    private ImageView img_can_see;
    private EditText et_code;
    private TextView tv_send_code;
    private TextView tv_continue;
    private TextView tv_tip;

    /**
     * Seconds left before Send Code may be tapped again. The countdown thread decrements it and
     * the handler reads it on the main thread to build the label; Daojishi resets it to 60.
     */
    private int backtime = 60;
    /**
     * Password visibility flag: 0 shows the password masked, 1 shows it as plain text, and only
     * these two values are ever assigned.
     */
    private int pwd_can_see = 0;
    private Thread countdownThread;

    /**
     * Null until the first Send Code or Continue tap copies the trimmed field text here.
     */
    private String email;
    private String code;
    private String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bindemail);

        SetContentLayout((LinearLayout) findViewById(R.id.layout));
        super.showTopLayout(true);

        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.top_back);
        super.SetNavTitle("Add Email");
        super.onCreate(savedInstanceState);

        initView();
        setView_tip();
    }

    private void initView() {
        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        img_can_see = (ImageView) findViewById(R.id.img_can_see);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_send_code = (TextView) findViewById(R.id.tv_send_code);
        tv_continue = (TextView) findViewById(R.id.tv_continue);

        tv_tip = (TextView) findViewById(R.id.tv_tip);

        //大小写字体方式
        et_password.setTypeface(Typeface.DEFAULT);
        //输入内容显示方式
        et_password.setTransformationMethod(new PasswordTransformationMethod());

        img_can_see.setOnClickListener(this);
        tv_send_code.setOnClickListener(this);
        tv_continue.setOnClickListener(this);
    }

    private void setView_tip() {
        String tip_1 = getResources().getString(R.string.send_code_tip_1);
        String tip_3 = getResources().getString(R.string.send_code_tip_2);
        String tip_all = tip_1 + " " + tip_3;

        // indexOf returns the first match, so the span covers the second string's first appearance
        // in the joined text. If tip_1 were "No code?" (8 chars), st would be 9 after the space
        // and ed would be 9 plus the length of tip_3.
        int st = tip_all.indexOf(tip_3);
        int ed = tip_all.indexOf(tip_3) + tip_3.length();

        SpannableString span = new SpannableString(tip_all);
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the clickable range.
        span.setSpan(new Clickable_SendCode(clickListener_3), st, ed, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置内容
        tv_tip.setText(span);
        //没有下面的设置点击事件会无效
        tv_tip.setMovementMethod(LinkMovementMethod.getInstance());
        tv_tip.setHighlightColor(getResources().getColor(R.color.touming));
    }

    private void setView_pwd_see() {
        if (pwd_can_see == 1) {//可视状态
            img_can_see.setImageResource(R.mipmap.can_see_on);
            et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Resets the cursor to the end of the password after the transformation method is
            // swapped.
            et_password.setSelection(et_password.getText().length());

        } else if (pwd_can_see == 0) {//不可视状态
            img_can_see.setImageResource(R.mipmap.can_see_off);
            et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            et_password.setSelection(et_password.getText().length());
        }
    }

    // 可以点击的Span
    class Clickable_SendCode extends ClickableSpan {
        /**
         * The listener the span forwards clicks to. The span itself only restyles the text.
         */
        private final View.OnClickListener mListener;

        public Clickable_SendCode(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super runs first so the underline and color set next override the default link
            // styling.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(R.color.textcolor_purple));
        }
    }

    // 功能接口
    private View.OnClickListener clickListener_3 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens an explanatory dialog built from send_code_tip_3. Its single button only
            // dismisses the dialog and sends no request.
            Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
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
     * Requests a code for the email already validated by onClick. On failure it only stops the
     * loading dialog and defers to BaseCallback.onFail, leaving Send Code tappable.
     */
    private void SendCode() {
        if (dialog_loading != null)
            dialog_loading.create().show();

        Call<Result<Void>> call = ApiClient.getApiService().AddEmailSendCode(email, 1);
        call.enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void data) {
                if (dialog_loading != null)
                    dialog_loading.DialogStop();

                Toast.makeText(mContext, getResources().getString(R.string.sendcode_tip), Toast.LENGTH_SHORT).show();
                // Blocks further Send Code taps until the handler receives 301 and makes the view
                // clickable again.
                tv_send_code.setClickable(false);
                Daojishi();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
                if (dialog_loading != null)
                    dialog_loading.DialogStop();
                super.onFail(call, t, response);
            }
        });
    }

    /**
     * Sends the email captured at the last Send Code tap (or read by Continue when no code was sent
     * in this instance), because et_email is not read again here.
     * Editing the address after sending a code does not change what is submitted.
     */
    private void AddEmailRequeat() {
        if (dialog_loading != null)
            dialog_loading.create().show();

        // Only the encrypted form is sent. The plain password stays in the field and in password.
        String EnPwd = MarketUtils.encrypt(password);

        Call<Result<Void>> call = ApiClient.getApiService().AddEmailRequest(email, code, EnPwd);
        call.enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void data) {
                if (dialog_loading != null)
                    dialog_loading.DialogStop();

                // sp and editor are inherited from ActivityBase. apply() commits the flag without
                // waiting for the write to finish.
                editor = sp.edit();
                editor.putInt("email_verified", 1);
                editor.apply();

                Toast.makeText(mContext, getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();

                Intent intent = new Intent();
                // Announces the newly bound address, with the email as an extra, before this
                // screen closes.
                intent.setAction("com.zalrevo.app.bind_email");
                intent.putExtra("email", email);
                sendBroadcast(intent);

                finish();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
                if (dialog_loading != null)
                    dialog_loading.DialogStop();
                super.onFail(call, t, response);
            }
        });
    }

    /**
     * Starts a thread that sleeps one second per tick and decrements backtime, sending 302 to
     * refresh the label or 301 on reaching zero. Starting from 60, the first tick shows "59s
     * Resend"; the sixtieth sends 301 and the loop ends.
     */
    private void Daojishi() {
        backtime = 60;
        countdownThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (backtime > 0) {
                    try {
                        Thread.sleep(1000);
                        backtime--;

                        if (backtime == 0) {
                            Message msg = new Message();
                            msg.what = 301;
                            handler.sendMessage(msg);
                        } else {// update view
                            Message msg = new Message();
                            msg.what = 302;
                            handler.sendMessage(msg);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt, as sent by onDestroy, lands here during sleep; the break
                        // ends the thread instead of letting it keep counting.
                        e.printStackTrace();
                        break;
                    }
                }
            }
        });
        countdownThread.start();
    }

    @Override
    protected void onDestroy() {
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        // Drops any 301 or 302 already queued, so handleMessage does not touch views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void TopLeftButtonClick() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and closes the screen, the same as the top-left
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Send Code reads et_email; Continue reads it only when no code was sent in this instance.
        // An empty or all-space address is refused before any request is made.
        if (v == tv_send_code) {//code
            email = et_email.getEditableText().toString().trim();
            if (TextUtils.isEmpty(email)) {
                Toast.makeText(mContext, getResources().getString(R.string.reg_email_empty_tip), Toast.LENGTH_SHORT).show();
            } else {
                SendCode();
            }

        } else if (v == tv_continue) {//continue
            if (TextUtils.isEmpty(email)) {
                email = et_email.getEditableText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(mContext, getResources().getString(R.string.reg_email_empty_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Code and password are trimmed before the empty check and before sending. A password
            // typed as "  abc " is submitted as "abc".
            code = et_code.getEditableText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(mContext, getResources().getString(R.string.sendcode_empty_tip), Toast.LENGTH_SHORT).show();
                return;
            }
            password = et_password.getEditableText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(mContext, getResources().getString(R.string.reg_password_empty_tip), Toast.LENGTH_SHORT).show();
                return;
            }

            AddEmailRequeat();

        } else if (v == img_can_see) {
            // Flips the flag between 0 and 1, then reapplies icon and masking to match.
            if (pwd_can_see == 1) {
                pwd_can_see = 0;
                setView_pwd_see();

            } else if (pwd_can_see == 0) {
                pwd_can_see = 1;
                setView_pwd_see();
            }
        }
    }

    //==============================================================================================

    private Handler handler = new Handler() {//刷新
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created the activity. Any what other than 301 or 302 is
            // ignored.
            switch (msg.what) {
                case 301://倒计时结束
                    // Undoes the setClickable(false) from SendCode's success path and restores the
                    // purple Send Code label.
                    tv_send_code.setClickable(true);
                    tv_send_code.setText(getResources().getString(R.string.send_code));
                    tv_send_code.setTextColor(mContext.getResources().getColor(R.color.textcolor_purple));
                    tv_send_code.setEnabled(true);
                    super.handleMessage(msg);
                    break;
                case 302://倒计时进行中
                    // Shows backtime as read when the message is handled, for example "42s
                    // Resend", in a grey color while the countdown runs.
                    tv_send_code.setText(backtime+"s Resend");
                    tv_send_code.setTextColor(mContext.getResources().getColor(R.color.black_45));
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
