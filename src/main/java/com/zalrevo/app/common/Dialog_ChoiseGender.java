/*
 * Shows a bottom, full-width dialog with three gender options and a cancel option. Each option
 * sends the broadcast action com.zalrevo.app.choisegender with a fixed gender code and the
 * caller's type, then closes. The code is 1 for the male view, 2 for female and 3 for couple.
 * Cancel only closes the dialog, so receivers get nothing when the user backs out. The three
 * option views are kept in Builder fields that create() fills.
 */
package com.zalrevo.app.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalrevo.app.R;

@SuppressLint("InflateParams")
public class Dialog_ChoiseGender extends Dialog{

	public Dialog_ChoiseGender(Context context, int theme) {
		super(context, theme);
	}
	
	
	public static class Builder {
		
		private Context mContext;
		private boolean isCannel = true;
		private int gender;
		/**
		 * Sent back as the "type" extra so the receiver can tell which request produced the
		 * choice.
		 */
		private int type;
		
		public Builder(Context context, int gender, int type) {
			this.mContext = context;
			this.gender = gender;
			this.type = type;
		}

		/**
		 * 对话框是否可取消
		 * @param isCannel
		 */
		public void setCannel(boolean isCannel) {
			this.isCannel = isCannel;
		}
		
		public Dialog_ChoiseGender create() {
			
			
			final Dialog_ChoiseGender dialog = new Dialog_ChoiseGender(mContext, R.style.dialog_bottom_full);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(isCannel);
			Window window = dialog.getWindow();
		    window.setGravity(Gravity.BOTTOM);
		    window.setWindowAnimations(R.style.share_animation);
			
			View layout = View.inflate(mContext, R.layout.dialog_choisegender, null);
			
			// Stored in Builder fields rather than locals, so each create() call overwrites them
			// with the latest dialog's views.
			tv_gender_male = (TextView) layout.findViewById(R.id.tv_gender_male);
			tv_gender_female = (TextView) layout.findViewById(R.id.tv_gender_female);
			tv_gender_couple = (TextView) layout.findViewById(R.id.tv_gender_couple);
			TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
			
			tv_gender_male.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
	        		intent.setAction("com.zalrevo.app.choisegender");
	        		// Codes are fixed per view and do not depend on the gender passed to the
	        		// Builder.
	        		intent.putExtra("gender", 1);
	        		intent.putExtra("type", type);
	        		mContext.sendBroadcast(intent);
					dialog.dismiss();
				}
			});
			
			tv_gender_female.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
	        		intent.setAction("com.zalrevo.app.choisegender");
	        		intent.putExtra("gender", 2);
	        		intent.putExtra("type", type);
	        		mContext.sendBroadcast(intent);
					dialog.dismiss();
				}
			});
			
			tv_gender_couple.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
	        		intent.setAction("com.zalrevo.app.choisegender");
	        		intent.putExtra("gender", 3);
	        		intent.putExtra("type", type);
	        		mContext.sendBroadcast(intent);
					dialog.dismiss();
				}
			});
			
			// Closes without a broadcast, as does tapping outside or going back, so receivers only
			// hear about an actual choice.
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			window.setContentView(layout);
	        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        
	        return dialog;
		}
		
		/**
		 * Set only inside create(), so these are null until it has been called.
		 */
		private TextView tv_gender_male;
		private TextView tv_gender_female;
		private TextView tv_gender_couple;
		
	}

}
