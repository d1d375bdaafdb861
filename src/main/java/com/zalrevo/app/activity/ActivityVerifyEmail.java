/*
 * Verifies an email address with a code sent to it. Send Code posts the typed email; on success it
 * disables the button and starts a 60-second countdown thread whose messages the handler turns
 * into label updates. Continue posts the email with the typed code, and on success stores
 * email_verified = 1, broadcasts an update and closes. A clickable span in the tip line opens a
 * help dialog about missing codes.
 */
package com.zalrevo.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrevo.app.R;
import com.zalrevo.app.common.Dialog_Model;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityVerifyEmail extends ActivityBase implements View.OnClickListener {
    private EditText et_email, et_code;
    private TextView tv_send_code, tv_continue, tv_tip;
    /**
     * Seconds left before Send Code is usable again; decremented by the countdown thread and read
     * by the handler for the label.
     */
    private int backtime = 60;
    /**
     * Kept so onDestroy can interrupt a running countdown.
     */
    private Thread countdownThread;
    private String email, code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_verifyemail);
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.layout);
        this.SetContentLayout(layout);
        super.showTopLayout(true);
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.top_back);
        super.SetNavTitle("Verify Email");
        super.onCreate(savedInstanceState);
        this.initView();
        this.setView_tip();
    }

    private void initView() {
        this.et_email = (EditText) this.findViewById(R.id.et_email);
        this.et_code = (EditText) this.findViewById(R.id.et_code);
        this.tv_send_code = (TextView) this.findViewById(R.id.tv_send_code);
        this.tv_continue = (TextView) this.findViewById(R.id.tv_continue);
        this.tv_tip = (TextView) this.findViewById(R.id.tv_tip);

        this.tv_send_code.setOnClickListener(this);
        this.tv_continue.setOnClickListener(this);

        // Prefills the email from preferences, or an empty string when none is stored.
        this.et_email.setText(sp.getString("email", ""));
    }

    /**
     * Shows the help dialog; passed to Clickable_SendCode so tapping the linked text in the tip
     * triggers it.
     */
    private View.OnClickListener tipClickListener = new View.OnClickListener() {
        /**
         * Called when a view has been clicked.
         *
         * @param v The view that was clicked.
         */
        @Override
        public void onClick(View v) {
            Dialog_Model.Builder builder =
                    new Dialog_Model.Builder(mContext);
            builder.setCannel(true);
            builder.setTitle("Can't get code?");
            builder.setMessage(getResources().getString(R.string.send_code_tip_3));
            builder.setPositiveButton("OK, Got It", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    };

    private void setView_tip() {
        String s = getResources().getString(R.string.send_code_tip_1);
        String s2 = getResources().getString(R.string.send_code_tip_2);
        String s3 = s + " " + s2;
        // indexOf finds the first match, so if s2 also appears inside s the span lands there;
        // otherwise, with s of 10 chars and s2 of 4, the span covers 11 to 15, just past the
        // space.
        int index_start = s3.indexOf(s2);
        int index_end = s3.indexOf(s2) + s2.length();
        SpannableString spn = new SpannableString(s3);
        Clickable_SendCode clickableSpan = new Clickable_SendCode(this.tipClickListener);
        spn.setSpan(clickableSpan, index_start, index_end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_tip.setText(spn);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; the highlight color
        // replaces the default pressed highlight.
        tv_tip.setMovementMethod(LinkMovementMethod.getInstance());
        tv_tip.setHighlightColor(getResources().getColor(R.color.touming));
    }

    @Override
    public void TopLeftButtonClick() {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if (countdownThread != null) {
            // Interrupting makes Thread.sleep throw, and the countdown thread returns.
            countdownThread.interrupt();
        }
        // Dropping pending 301/302 messages keeps the handler from touching views after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and
     * handleMessage may update views. 301 restores Send Code; 302 shows the seconds left, e.g.
     * "59s Resend" after the first tick.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 301:  //倒计时结束
                    tv_send_code.setClickable(true);
                    tv_send_code.setText(getResources().getString(R.string.send_code));
                    tv_send_code.setTextColor(mContext.getResources().getColor(R.color.textcolor_purple));
                    tv_send_code.setEnabled(true);
                    break;
                case 302:
                    tv_send_code.setText(backtime + "s Resend");
                    tv_send_code.setTextColor(mContext.getResources().getColor(R.color.black_45));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        if (v == this.tv_send_code) {
            // email is read when Send Code is tapped. Continue verifies this captured value,
            // not the field's current text; it reads the field only if Send Code was never tapped.
            email = this.et_email.getEditableText().toString().trim();
            if (TextUtils.isEmpty(email)) {
                Toast.makeText(mContext, getResources().getString(R.string.reg_email_empty_tip), Toast.LENGTH_SHORT).show();
                return;
            }
            this.SendCode();
        } else if (v == this.tv_continue) {
            if (TextUtils.isEmpty(email)) {
                email = this.et_email.getEditableText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(mContext, getResources().getString(R.string.reg_email_empty_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // An empty code stops with a toast before any request is made.
            code = this.et_code.getEditableText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(mContext, getResources().getString(R.string.sendcode_empty_tip), Toast.LENGTH_SHORT).show();
                return;
            }
            this.VerifyEmailRequeat();
        }
    }

    /**
     * Forwards span taps to the given listener and draws its text purple without an underline.
     */
    class Clickable_SendCode extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable_SendCode(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {// 改变文字颜色
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(R.color.textcolor_purple));// 设置文字的颜色
        }
    }

    private void SendCode() {
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        // The email captured in onClick is sent along with the constant 1, passed unchanged.
        Call<Result<Void>> call = ApiClient.getApiService().VerifyEmailSendCode(email, 1);
        call.enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                Toast.makeText(mContext, getResources().getString(R.string.sendcode_tip), Toast.LENGTH_SHORT).show();
                // Send Code stays unclickable until the handler gets 301; on failure nothing
                // changes here, so it can be tapped again at once.
                tv_send_code.setClickable(false);
                Daojishi();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }

    private void VerifyEmailRequeat() {
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        Call<Result<Void>> call = ApiClient.getApiService().VerifyEmail(email, code);
        call.enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                // apply updates the in-memory preferences at once, so the value is already set
                // when the broadcast goes out.
                editor = sp.edit();
                editor.putInt("email_verified", 1);
                editor.apply();

                Toast.makeText(mContext, getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setAction("com.zalrevo.app.verify_email");
                sendBroadcast(intent);

                finish();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }

    private void Daojishi() {
        // restart the resend countdown
        backtime = 60;
        // Each tick sleeps one second, then decrements: starting at 60 gives 59 messages of 302
        // (59 down to 1), then one 301 at zero.
        countdownThread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (backtime > 0) {
                    try {
                        Thread.sleep(1000);
                        backtime--;
                        if (backtime == 0) {
                            Message message = new Message();
                            message.what = 301;
                            handler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 302;
                            handler.sendMessage(message);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop without sending 301, so the button stays in
                        // its countdown state.
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        countdownThread.start();
    }
}
