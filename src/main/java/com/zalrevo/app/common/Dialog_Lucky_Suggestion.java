/*
 * Shows a chat invitation card for one user and closes it by itself when a 20-second countdown
 * runs out. create fills the card from UserInfo, sizes the window and starts a background thread
 * that ticks once per second. The thread posts messages to a Handler, which updates the countdown
 * text or stops the dialog. DialogStop is the shared exit for the ignore button, the timeout and
 * callers, and it ends the thread by zeroing backtime and interrupting it.
 */
package com.zalrevo.app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevo.app.R;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.utils.CircleTransform;
import com.zalrevo.app.utils.MarketUtils;
import com.squareup.picasso.Picasso;

public class Dialog_Lucky_Suggestion extends Dialog {


	public Dialog_Lucky_Suggestion(Context context, int styleId) {
		super(context, styleId);
	}


	public static class Builder{

		private Context mContext;
		private boolean isCannel = true;
		private DialogInterface.OnClickListener acceptButtonClickListener;
		public UserInfo userInfo;
		private SharedPreferences sp;
		private Dialog_Lucky_Suggestion dialog;
		/**
		 * Seconds left; the countdown thread and DialogStop write it, and the Handler reads it to
		 * build the label.
		 */
		private int backtime = 20;
		private TextView tv_content;
		private Thread thread;

		public Builder(Context context,UserInfo userInfo,SharedPreferences sp) {
			this.mContext = context;
			this.userInfo = userInfo;
			this.sp = sp;
		}

		public void setCannel(boolean isCannel){
			this.isCannel = isCannel;
		}

		public Builder setAcceptButton(
				 DialogInterface.OnClickListener listener) {
			this.acceptButtonClickListener = listener;
			return this;
		}

		public Dialog_Lucky_Suggestion create() {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			dialog = new Dialog_Lucky_Suggestion(mContext,   R.style.MyDialog_1);
			dialog.setCancelable(isCannel);
			View layout = inflater.inflate(R.layout.dialog_lucky_suggestion, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			Display display = ( (Activity)mContext).getWindowManager().getDefaultDisplay();
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			// If dip2px returns 96 for 32 dp, a 1080-pixel display gives width 984 and height
			// (int)(984 * 1.18) = 1161, so the card is slightly taller than wide.
			p.width = display.getWidth() - MarketUtils.dip2px(mContext,32);
			p.height = (int)(p.width * 1.18);

			ImageView img_head = (ImageView)layout.findViewById(R.id.img_head);
			TextView tv_name_age = (TextView)layout.findViewById(R.id.tv_name_age);
			ImageView img_verify = (ImageView)layout.findViewById(R.id.img_verify);
			ImageView img_vip = (ImageView)layout.findViewById(R.id.img_vip);
			ImageView img_type = (ImageView)layout.findViewById(R.id.img_type);
			tv_content = (TextView)layout.findViewById(R.id.tv_content);
			TextView tv_ignore = (TextView)layout.findViewById(R.id.tv_ignore);
			TextView tv_chat = (TextView)layout.findViewById(R.id.tv_chat);

			if(!TextUtils.isEmpty(userInfo.photo_url)){
				Picasso.with(mContext).load(userInfo.photo_url).placeholder(R.mipmap.head_default_1).transform(new CircleTransform()).into(img_head);
			}

			// Gender 1 appends the age from birth_male, 2 the age from birth_female, and 3 both
			// joined by a slash, such as "Ann, 28/26"; any other value leaves just the name and a
			// trailing comma.
			String name_age = userInfo.name + ", ";
			if(userInfo.gender == 1){
				name_age += MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_male);
			}else if(userInfo.gender == 2){
				name_age += MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_female);
			}else if(userInfo.gender == 3){
				name_age += MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_male) + "/" + MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_female);
			}
			tv_name_age.setText(name_age);
			if(userInfo.verified == 1){
				img_verify.setVisibility(View.VISIBLE);
			}else{
				img_verify.setVisibility(View.GONE);
			}

			if(userInfo.is_vip == 1){
				img_vip.setVisibility(View.VISIBLE);
			}else {
				img_vip.setVisibility(View.GONE);
			}

			// type must be non-null; a value other than text, voice or video leaves the icon and
			// label as the layout defines them, and later ticks never change the label either.
			if(userInfo.type.equals("text")){
				img_type.setImageResource(R.mipmap.lucky_suggestion_text);
				tv_content.setText("Text chat invitation, " + backtime + "s...");
			}else if(userInfo.type.equals("voice")){
				img_type.setImageResource(R.mipmap.lucky_suggestion_voice);
				tv_content.setText("Voice chat invitation, " + backtime + "s...");
			}else if(userInfo.type.equals("video")){
				img_type.setImageResource(R.mipmap.lucky_suggestion_video);
				tv_content.setText("Video chat invitation, " + backtime + "s...");
			}

			tv_chat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Accept reports BUTTON_NEGATIVE and does not stop the countdown, so unless
					// the listener calls DialogStop the thread keeps running and dismisses the
					// dialog when it reaches zero.
					acceptButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});

			tv_ignore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogStop();
				}
			});

			Daojishi();

			dialog.setContentView(layout);
			return dialog;
		}

		public void DialogStop(){
			// Zeroing backtime before the interrupt matters: the interrupt wakes the sleeping
			// thread into its catch block, and the while test then sees zero and exits; without it
			// the loop would simply sleep again.
			backtime = 0;
			if(thread != null){
				thread.interrupt();
				thread = null;
			}
			if(dialog != null){
				dialog.dismiss();
			}
		}

		// 301: countdown finished, 302: one second elapsed
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The Handler is made with the no-argument constructor while the Builder is
				// constructed, so it is bound to that thread's Looper; messages from the countdown
				// thread are handled there, which lets them update tv_content.
				switch (msg.what){
					case 301:
						// When 301 arrives the countdown thread has already left its loop, so the
						// interrupt here only drops the reference before the dialog is dismissed.
						if(thread != null){
							thread.interrupt();
							thread = null;
						}
						DialogStop();
						break;
					case 302:
						if(userInfo.type.equals("text")){
							tv_content.setText("Text chat invitation, " + backtime + "s...");
						}else if(userInfo.type.equals("voice")){
							tv_content.setText("Voice chat invitation, " + backtime + "s...");
						}else if(userInfo.type.equals("video")){
							tv_content.setText("Video chat invitation, " + backtime + "s...");
						}
						break;
				}
				super.handleMessage(msg);
			}
		};

		private void Daojishi(){
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (backtime > 0){
						try {
							Thread.sleep(1000);
							// The decrement comes after the sleep, so the first message shows 19
							// and message 301 is sent after about 20 seconds; each tick sends
							// exactly one message.
							backtime--;
							if(backtime == 0){
								Message message = new Message();
								message.what = 301;
								handler.sendMessage(message);
							}else {
								Message message = new Message();
								message.what = 302;
								handler.sendMessage(message);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}

				}
			});
			thread.start();
		}

	}
}
