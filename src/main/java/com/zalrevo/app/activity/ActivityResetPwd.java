/*
 * Runs a password reset screen where the user requests an emailed code, then submits the email,
 * that code and a new password to the server. A send-code tap validates the email and calls
 * SendCode; on success it disables the send button and starts a background countdown thread. The
 * thread posts a message to the handler each second, and the handler rewrites the send button from
 * the shared backtime field until it reaches zero and re-enables the button. The reset tap
 * validates all three inputs and calls ResetPassword, which closes the screen on success.
 * onDestroy interrupts the countdown and drops its pending messages.
 */
package com.zalrevo.app.activity;

import android.content.DialogInterface;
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

public class ActivityResetPwd extends ActivityBase implements View.OnClickListener {

    /**
     * Seconds left before another code can be requested. The countdown thread decrements it, and
     * the handler reads its current value when building the label.
     */
    private int backtime = 60;
	/**
	 * Holds only the most recently started countdown thread, which onDestroy interrupts.
	 */
	private Thread countdownThread;
	private EditText et_email;
	private EditText et_password;
	private ImageView img_can_see;
	private EditText et_code;
	private TextView tv_send_code;
	private TextView tv_reset_pwd;
	private TextView tv_tip;

	private String email;
	private String password;
	private String code;


    /**
     * 0 shows the password masked and 1 shows it in plain text; setView_pwd_see ignores any other
     * value.
     */
    private int pwd_can_see = 0;

    @Override
	public void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_resetpwd);
		SetContentLayout((LinearLayout) findViewById(R.id.layout));
		super.showTopLayout(true);
		super.SetIsShowLeftButton(true);
		super.SetLeftButtonBG(R.mipmap.top_back);
		super.SetNavTitle("Reset Password");
		super.onCreate(savedInstanceState);

		// The views must be bound before the two setup calls below use them; pwd_can_see starts at
		// 0, so the password opens masked.
		initView();
		setView_pwd_see();
		setView_tip();
	}

	private void initView() {

		et_email = (EditText) findViewById(R.id.et_email);
		et_password = (EditText) findViewById(R.id.et_password);
		img_can_see = (ImageView) findViewById(R.id.img_can_see);

		et_code = (EditText) findViewById(R.id.et_code);
		tv_send_code = (TextView) findViewById(R.id.tv_send_code);
		tv_reset_pwd = (TextView) findViewById(R.id.tv_reset_pwd);
		tv_tip = (TextView) findViewById(R.id.tv_tip);

		et_password.setTypeface(Typeface.DEFAULT);
		et_password.setTransformationMethod(new PasswordTransformationMethod());

		img_can_see.setOnClickListener(this);
		tv_send_code.setOnClickListener(this);
		tv_reset_pwd.setOnClickListener(this);
	}

	private void setView_tip() {

		String str_tip = getResources().getString(R.string.send_code_tip_1);
		String str_tip_can_send_code = getResources().getString(
				R.string.send_code_tip_2);
		String str_tip_whole = str_tip + " " + str_tip_can_send_code;

		// The clickable range covers the second string where it first appears in the joined text.
		// For example, with "ab" and "cd" the whole text is "ab cd", so start is 3 and end is 5.
		int start = str_tip_whole.indexOf(str_tip_can_send_code);
		int end = str_tip_whole.indexOf(str_tip_can_send_code)
				+ str_tip_can_send_code.length();

		SpannableString spannable = new SpannableString(str_tip_whole);
		spannable.setSpan(new Clickable_SendCode(cantGetCodeListener), start,
				end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv_tip.setText(spannable);
		// A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
		tv_tip.setMovementMethod(LinkMovementMethod.getInstance());
		tv_tip.setHighlightColor(getResources().getColor(R.color.touming));
	}

	private void setView_pwd_see() {

		if (pwd_can_see == 1) {
			img_can_see.setImageResource(R.mipmap.can_see_on);
			et_password.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			// After swapping the transformation method, this puts the cursor back at the end of
			// the typed text.
			et_password.setSelection(et_password.getText().length());
		} else if (pwd_can_see == 0) {
			img_can_see.setImageResource(R.mipmap.can_see_off);
			et_password
					.setTransformationMethod(PasswordTransformationMethod.getInstance());
			et_password.setSelection(et_password.getText().length());
		}
	}

	@Override
	public void TopLeftButtonClick() {

		this.finish();
	}

	@Override
	public void onDestroy() {

		if (countdownThread != null) {
			countdownThread.interrupt();
		}
		// Clears messages the countdown has already posted, so none of them updates views after
		// the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key closes the screen directly and is consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {

		if (view == tv_send_code) {

			// The email is stored here and reused by ResetPassword, so a reset uses the address
			// from the last send-code tap; Reset reads the field only when no code was sent in
			// this instance.
			email = et_email.getEditableText().toString().trim();
			if (TextUtils.isEmpty(email)) {
                Toast.makeText(mContext, getResources().getString(R.string.reg_email_empty_tip), Toast.LENGTH_SHORT).show();
				return;
			}

			SendCode();

		} else if (view == tv_reset_pwd) {

			// When no code was sent in this instance, the email is read from the field at reset
			// time.
			if (TextUtils.isEmpty(email)) {
				email = et_email.getEditableText().toString().trim();
				if (TextUtils.isEmpty(email)) {
	                Toast.makeText(mContext, getResources().getString(R.string.reg_email_empty_tip), Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// Checks run in the order email, code, password; the first empty value shows its toast
			// and stops the reset.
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

			ResetPassword();

		} else if (view == img_can_see) {

			// Flips between 0 and 1 and then redraws the icon and masking.
			if (pwd_can_see == 1) {

				pwd_can_see = 0;
				setView_pwd_see();

			} else if (pwd_can_see == 0) {

				pwd_can_see = 1;
				setView_pwd_see();

			}
		}
	}

	/**
	 * Span that forwards taps to the given listener. It is drawn in the purple text color with no
	 * underline.
	 */
	class Clickable_SendCode extends ClickableSpan {

		private final View.OnClickListener mListener;

		public Clickable_SendCode(View.OnClickListener mListener) {

			this.mListener = mListener;
		}

		@Override
		public void onClick(View widget) {

			mListener.onClick(widget);
		}

		@Override
		public void updateDrawState(TextPaint ds) {

			super.updateDrawState(ds);
			ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(R.color.textcolor_purple));
		}
	}

	/**
	 * Shows a cancelable dialog with help text for users who did not receive a code; its single
	 * button only dismisses it.
	 */
	private View.OnClickListener cantGetCodeListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
			builder.setCannel(true);
			builder.setTitle("Can't get code?");
			builder.setMessage(getResources().getString(R.string.send_code_tip_3));
			builder.setPositiveButton(
                    "OK, Got It",  new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	};

    private void SendCode() {

        if (dialog_loading != null) {

            dialog_loading.create().show();
        }

        // On failure the loading dialog is stopped and handling is handed to BaseCallback.onFail;
        // the button stays enabled so the user can retry.
        ApiClient.getApiService().ResetPwdSendCode(email, 1).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void data) {

                if (dialog_loading != null) {

                    dialog_loading.DialogStop();
                }

                Toast.makeText(mContext, getResources().getString(R.string.sendcode_tip), Toast.LENGTH_SHORT).show();

                // Blocks further send taps until the handler's 301 case makes the button clickable
                // again.
                tv_send_code.setClickable(false);

                Daojishi();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {

                if (dialog_loading != null) {

                    dialog_loading.DialogStop();
                }

                super.onFail(call,t,response);
            }
        });
    }

    private void ResetPassword() {

        if (dialog_loading != null) {

            dialog_loading.create().show();
        }

        // The password is passed through MarketUtils.encrypt before it is sent with the stored
        // email and code.
        ApiClient.getApiService().ResetPwd(email,code,MarketUtils.encrypt(password)).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void data) {

                if (dialog_loading != null) {

                    dialog_loading.DialogStop();
                }

                Toast.makeText(mContext, getResources().getString(R.string.resetpwd_success), Toast.LENGTH_SHORT).show();

                // After a successful reset the screen closes, and onDestroy then stops any running
                // countdown.
                finish();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {

                if (dialog_loading != null) {

                    dialog_loading.DialogStop();
                }

                super.onFail(call,t,response);
            }
        });
    }

	/**
	 * The no-argument Handler binds to the thread that creates the activity. Messages posted by
	 * the countdown thread are therefore handled there, which is where the views are updated.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 302:
					// The label shows backtime as read when this message is handled. For example,
					// after the first second it reads "59s Resend".
					tv_send_code.setText(backtime + "s Resend");
                    tv_send_code.setTextColor(mContext.getResources().getColor(R.color.black_45));
					super.handleMessage(msg);
					break;
				case 301:
					//倒计时结束
					tv_send_code.setClickable(true);
					tv_send_code.setText(getResources().getString(R.string.send_code));
                    tv_send_code.setTextColor(mContext.getResources().getColor(R.color.textcolor_purple));
					tv_send_code.setEnabled(true);
					super.handleMessage(msg);
				default:
					break;
			}
		}
	};

	/**
	 * Resets backtime and starts a new thread each time a code is sent. The reference to the new
	 * thread replaces the old one in countdownThread.
	 */
	private void Daojishi() {

		// restart the countdown for every sent code
		backtime = 60;

		countdownThread = new Thread(new Runnable() {
			@Override
			public void run() {

				// The loop ends when backtime reaches zero or when the thread is interrupted. An
				// interrupt is logged and ends the loop.
				while (backtime > 0) {

					try {
						Thread.sleep(1000);
						backtime--;
						// Starting from 60, the thread posts 302 for the values 59 down to 1, then
						// posts 301 once backtime hits 0, and the loop exits.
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
						e.printStackTrace();
						return;
					}
				}
			}
		});
		countdownThread.start();
	}
}
