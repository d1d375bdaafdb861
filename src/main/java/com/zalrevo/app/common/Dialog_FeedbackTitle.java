/*
 * Builds a full-width bottom sheet that offers four feedback titles and a cancel row.
 * Builder.create makes the dialog, slides it in from the bottom, inflates the layout and wires
 * each row. Picking a title sends an app-wide broadcast that carries the title's position, then
 * closes the sheet. A screen that wants the choice must register a receiver for that action,
 * because no callback is passed in.
 */
package com.zalrevo.app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalrevo.app.R;

public class Dialog_FeedbackTitle extends Dialog {


	public Dialog_FeedbackTitle(Context context, int styleId) {
		super(context, styleId);
	}


	public static class Builder {

		private Context mContext;
		/**
		 * Read only inside create, so setCannel must be called before create to affect a dialog;
		 * later calls change nothing on a dialog already built.
		 */
		private boolean isCannel = true;

		public Builder(Context context) {
			this.mContext = context;
		}

		public void setCannel(boolean isCannel){
			this.isCannel = isCannel;
		}
		public Dialog_FeedbackTitle create() {
			final Dialog_FeedbackTitle dialog = new Dialog_FeedbackTitle(mContext, R.style.dialog_bottom_full);
			dialog.setCanceledOnTouchOutside(true);
			// This must come after setCanceledOnTouchOutside(true), which also turns cancelable
			// on; in this order a false isCannel still takes effect.
			dialog.setCancelable(isCannel);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.share_animation);
			View view = View.inflate(mContext, R.layout.dialog_feedbacktitle,
					null);

			TextView tv_title_1 = (TextView)view.findViewById(R.id.tv_title_1);
			TextView tv_title_2 = (TextView)view.findViewById(R.id.tv_title_2);
			TextView tv_title_3 = (TextView)view.findViewById(R.id.tv_title_3);
			TextView tv_title_4 = (TextView)view.findViewById(R.id.tv_title_4);
			TextView tv_cancel = (TextView)view.findViewById(R.id.tv_cancel);

			tv_title_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("com.zalrevo.app.feedback_title");
					// Rows pass index 1 to 4 in layout order, so tapping tv_title_3 broadcasts
					// index 3; the sheet is dismissed only after the broadcast is sent.
					intent.putExtra("index",1);
					mContext.sendBroadcast(intent);
					dialog.dismiss();
				}
			});

			tv_title_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("com.zalrevo.app.feedback_title");
					intent.putExtra("index",2);
					mContext.sendBroadcast(intent);
					dialog.dismiss();
				}
			});

			tv_title_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("com.zalrevo.app.feedback_title");
					intent.putExtra("index",3);
					mContext.sendBroadcast(intent);
					dialog.dismiss();
				}
			});

			tv_title_4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("com.zalrevo.app.feedback_title");
					intent.putExtra("index",4);
					mContext.sendBroadcast(intent);
					dialog.dismiss();
				}
			});

			// Cancel only dismisses and sends no broadcast, so receivers get no event when the
			// user backs out.
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			window.setContentView(view);
			// setLayout runs after setContentView so the sheet spans the screen width while its
			// height follows the inflated content.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			return dialog;
		}

	}
}
