/*
 * Builds an alert-style dialog from an inflated layout. The Builder collects a title, a message,
 * two button labels and their listeners; create() then inflates the layout, sizes the window
 * against the display width, and shows or hides each text view depending on whether its string is
 * empty. Button taps are forwarded to the stored listeners along with the dialog and a button
 * constant. Setters may be called in any order, but only before create(), which reads the fields
 * once.
 */
package com.tencent.liteav.trtccalling.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.liteav.trtccalling.R;

public class Dialog_Model extends Dialog {

	public Dialog_Model(Context context, int theme) {
		super(context, theme);
	}

	
	public static class Builder {
		private Context mContext;
		/**
		 * Passed to setCancelable in create(). It is true by default, so the dialog stays
		 * cancellable unless setCannel(false) is called before create().
		 */
		private boolean isCannel = true;
		private String message;
		private String title;
		private String ok,cancel;
		private DialogInterface.OnClickListener positiveButtonClickListener,negativeButtonClickListener;

		public void setCannel(boolean isCannel) {
			this.isCannel = isCannel;
		}

		public Builder(Context context) {

			this.mContext = context;
		}

		public Builder setTitle(String title) {

			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}


		public Builder setPositiveButton(String ok,
									 DialogInterface.OnClickListener onOkClickListener) {
			this.ok = ok;
			this.positiveButtonClickListener = onOkClickListener;
			return this;
		}
		public Builder setNegativeButton( String cancel,
										   DialogInterface.OnClickListener onCancelClickListener) {
			this.cancel = cancel;
			this.negativeButtonClickListener = onCancelClickListener;
			return this;
		}

		public Dialog_Model create() {
			final LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final Dialog_Model dialog = new Dialog_Model(mContext, R.style.MyDialog);
			dialog.setCancelable(isCannel);
			View layout = inflater.inflate(R.layout.dialog_model, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));


			// mContext must be an Activity here, because the cast fails for any other Context. The
			// width becomes the display width minus the value Utils.dp2px returns for 100.
			WindowManager wm = ((Activity)mContext).getWindowManager();
			Display d=wm.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = d.getWidth()- Utils.dp2px(mContext,100);

			TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
			TextView tv_message = (TextView) layout.findViewById(R.id.tv_message);
			View view_line =layout.findViewById(R.id.view_line);
			TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
			TextView tv_ok = (TextView) layout.findViewById(R.id.tv_ok);

			// TextUtils.isEmpty treats null and "" alike, so an unset title hides its view instead
			// of leaving a blank row; the message below follows the same rule.
			if (TextUtils.isEmpty(title)) {
				tv_title.setVisibility(View.GONE);
			} else {
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText(title);
			}

			if (TextUtils.isEmpty(message))
				tv_message.setVisibility(View.GONE);
			else {
				tv_message.setVisibility(View.VISIBLE);
				tv_message.setText(message);
			}

			tv_cancel.setText(cancel);
			// The handler does not dismiss the dialog. The listener receives the dialog and must
			// close it if that is wanted.
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);

				}
			});
			// An empty or unset cancel label hides the button together with the divider line. The
			// matching check for ok below does the same, so a missing label on either button
			// removes the line.
			if (TextUtils.isEmpty(cancel)) {
				view_line.setVisibility(View.GONE);
				tv_cancel.setVisibility(View.GONE);
			}

			tv_ok.setText(ok);
			tv_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}

			});

			if (TextUtils.isEmpty(ok)) {
				view_line.setVisibility(View.GONE);
				tv_ok.setVisibility(View.GONE);
			}

			dialog.setContentView(layout);
			return dialog;
		}
	}
}
