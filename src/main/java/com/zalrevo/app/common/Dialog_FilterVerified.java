/*
 * Shows a full-width bottom sheet with a message from the caller and a single OK row. Builder
 * keeps the message and a positive listener. create inflates the layout, fills in the message and
 * sends the OK tap to that listener.
 */
package com.zalrevo.app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalrevo.app.R;

public class Dialog_FilterVerified extends Dialog {


	public Dialog_FilterVerified(Context context, int styleId) {
		super(context, styleId);
	}


	public static class Builder {

		private Context mContext;
		private String message;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private boolean isCannel = true;

		public Builder(Context context, String message) {
			this.mContext = context;
			this.message = message;
		}

		public void setCannel(boolean isCannel){
			this.isCannel = isCannel;
		}

		public Builder setPositiveButton(
				DialogInterface.OnClickListener listener) {
			// The click handler reads this field when the tap happens, so a listener set even
			// after create is the one that runs.
			this.positiveButtonClickListener = listener;
			return this;
		}
		public Dialog_FilterVerified create() {
			final Dialog_FilterVerified dialog = new Dialog_FilterVerified(mContext, R.style.dialog_bottom_full);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(isCannel);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.share_animation);
			View view = View.inflate(mContext, R.layout.dialog_filterverified,
					null);

			TextView tv_ok = (TextView)view.findViewById(R.id.tv_ok);

			tv_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// OK does not dismiss the sheet itself; the listener receives the dialog and
					// BUTTON_POSITIVE and must dismiss it if the sheet should close.
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});


			TextView tv_message = (TextView)view.findViewById(R.id.tv_message);

			tv_message.setText(message);

			window.setContentView(view);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			return dialog;
		}

	}
}
