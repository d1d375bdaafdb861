/*
 * Shows a full-width bottom action sheet for one moment, with different actions depending on who
 * posted it. The constructor reads the stored user id from the "setting" preferences, and create
 * compares it with the moment's author to choose which rows to show. Each action sends a broadcast
 * carrying moment_id and closes the sheet, so the hosting screen needs a receiver for each action
 * to act on the choice.
 */
package com.zalrevo.app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevo.app.R;

public class Dialog_MomentMore extends Dialog {


	public Dialog_MomentMore(Context context, int styleId) {
		super(context, styleId);
	}


	public static class Builder {

		private Context mContext;
		private boolean isCannel = true;
		private SharedPreferences sp;
		private int user_id;
		private int moment_id;

		public Builder(Context context, int user_id,int moment_id) {
			this.mContext = context;
			this.user_id = user_id;
			this.moment_id = moment_id;
			// Prefs are opened once here; create reads user_id with 0 as the default, so if
			// nothing is stored, a moment whose user_id is 0 counts as the user's own.
			sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		}

		public void setCannel(boolean isCannel){
			this.isCannel = isCannel;
		}

		public Dialog_MomentMore create() {
			final Dialog_MomentMore dialog = new Dialog_MomentMore(mContext, R.style.dialog_bottom_full);
			dialog.setCanceledOnTouchOutside(true);
			// Called after setCanceledOnTouchOutside, which turns cancelable on, so a false
			// isCannel still takes effect.
			dialog.setCancelable(isCannel);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.share_animation);
			View view = View.inflate(mContext, R.layout.dialog_momentmore,
					null);

			LinearLayout layout_unlike = (LinearLayout)view.findViewById(R.id.layout_unlike);
			LinearLayout layout_report = (LinearLayout)view.findViewById(R.id.layout_report);
			LinearLayout layout_del = (LinearLayout)view.findViewById(R.id.layout_del);
			TextView tv_cancel = (TextView)view.findViewById(R.id.tv_cancel);

			// own moments can only be deleted; others can be hidden or reported
			if(user_id == sp.getInt("user_id", 0)){
				layout_unlike.setVisibility(View.GONE);
				layout_report.setVisibility(View.GONE);
				layout_del.setVisibility(View.VISIBLE);
			}else {
				layout_unlike.setVisibility(View.VISIBLE);
				layout_report.setVisibility(View.VISIBLE);
				layout_del.setVisibility(View.GONE);
			}

			layout_unlike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("com.zalrevo.app.moment_pingbi");
					// Every action sends the same moment_id extra and differs only in its action
					// string, so receivers tell the choices apart by action.
					intent.putExtra("moment_id",moment_id);
					mContext.sendBroadcast(intent);
					dialog.dismiss();
				}
			});

			layout_report.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("com.zalrevo.app.moment_report_tip");
					intent.putExtra("moment_id",moment_id);
					mContext.sendBroadcast(intent);
					dialog.dismiss();
				}
			});

			layout_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("com.zalrevo.app.moment_delete");
					intent.putExtra("moment_id",moment_id);
					mContext.sendBroadcast(intent);
					dialog.dismiss();
				}
			});
			// Cancel only closes the sheet and sends nothing.
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			window.setContentView(view);
			// Applied after the content is set, so the sheet fills the screen width and wraps its
			// height.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			return dialog;
		}

	}
}
