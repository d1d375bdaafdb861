/*
 * Shows a bottom-anchored, full-width dialog with one button for changing location. The builder's
 * day count picks the button's style, text and action. When day is positive the button is gray,
 * shows the wait and only closes the dialog. Otherwise it is purple and sends the broadcast action
 * com.zalrevo.app.change_location before closing. Any receiver registered for that action carries
 * out the change, and the dialog never learns the result.
 */
package com.zalrevo.app.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalrevo.app.R;

@SuppressLint("InflateParams")
public class Dialog_ChangeLocation extends Dialog{

	public Dialog_ChangeLocation(Context context, int theme) {
		super(context, theme);
	}
	
	
	public static class Builder {
		
		private Context mContext;
		private boolean isCannel = true;
		/**
		 * Number of days still to wait; any value of 0 or less unlocks the change.
		 */
		private int day;
		
		public Builder(Context context, int day) {
			this.mContext = context;
			this.day = day;
		}

		/**
		 * 对话框是否可取消
		 * @param isCannel
		 */
		public void setCannel(boolean isCannel) {
			this.isCannel = isCannel;
		}
		
		public Dialog_ChangeLocation create() {
			
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final Dialog_ChangeLocation dialog = new Dialog_ChangeLocation(mContext, R.style.dialog_bottom_full);
			// Tapping outside dismisses only while the dialog is cancelable, since
			// setCancelable(false) also blocks outside touches.
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(isCannel);
			Window window = dialog.getWindow();
		    // Anchors the window to the bottom edge and applies the slide animation style before
		    // any content is set.
		    window.setGravity(Gravity.BOTTOM);
		    window.setWindowAnimations(R.style.share_animation);
			
			View layout = View.inflate(mContext, R.layout.dialog_change_location, null);
			
			TextView tv_ok = (TextView) layout.findViewById(R.id.tv_ok);
			
			// With day 3 the text reads "Change Location (3 days later)" and a tap only closes the
			// dialog, with no broadcast.
			if (day > 0) {
				tv_ok.setBackgroundResource(R.drawable.bg_yuanjiao_gray_1);
				tv_ok.setText("Change Location (" + day + " days later)");
				tv_ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}else {
				// Reached for 0 and for negative counts alike.
				tv_ok.setBackgroundResource(R.drawable.bg_yuanjiao_purple);
				tv_ok.setText("Change Location");
				tv_ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
		        		intent.setAction("com.zalrevo.app.change_location");
		        		mContext.sendBroadcast(intent);
						dialog.dismiss();
					}
				});
			}
			window.setContentView(layout);
	        // Must follow setContentView so the content fills the screen width while keeping its
	        // own height.
	        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        
	        return dialog;
		}
		
	}

}
