/*
 * Builds a general confirmation dialog with an optional title, an optional message and up to two
 * buttons. The chained setters only record text, listeners and bold flags. create reads them once,
 * hides every part whose text is empty, and narrows the window to the display width less 100 dp.
 * The buttons do not dismiss the dialog; each listener receives the dialog and a button constant
 * and decides.
 */
package com.zalrevo.app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrevo.app.R;
import com.zalrevo.app.utils.MarketUtils;

public class Dialog_Model extends Dialog {


	public Dialog_Model(Context context, int styleId) {
		super(context, styleId);
	}


	public static class Builder{

		private Context mContext;
		private boolean isCannel = true;
		private String title;
		private String ok;
		private String cancel;
		private String message;
		private boolean isLeftBold = false;
		private boolean isRightBold = false;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.mContext = context;
		}

		/**
		 * Returns void, unlike the other setters, so it cannot sit in a chain; call it before
		 * create.
		 */
		public void setCannel(boolean isCannel){
			this.isCannel = isCannel;
		}

		public Builder setTitle(String title){
			this.title = title;
			return this;
		}
		public Builder setMessage(String message){
			this.message = message;
			return this;
		}
		public Builder setPositiveButton(String ok,DialogInterface.OnClickListener listener) {
			this.ok = ok;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String cancel,DialogInterface.OnClickListener listener) {
			this.cancel = cancel;
			this.negativeButtonClickListener = listener;
			return this;
		}
		public Builder setLeftTextBold(boolean isBold){
			this.isLeftBold = isBold;
			return this;
		}

		public Builder setRightTextBold(boolean isBold){
			this.isRightBold = isBold;
			return this;
		}


		public Dialog_Model create() {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final Dialog_Model dialog = new Dialog_Model(mContext,   R.style.MyDialog);
			dialog.setCancelable(isCannel);
			View layout = inflater.inflate(R.layout.dialog_model, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			Display display = ( (Activity)mContext).getWindowManager().getDefaultDisplay();
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			// For example, if dip2px gives 300 for 100 dp, a 1080-pixel display yields a
			// 780-pixel-wide dialog.
			p.width = display.getWidth() - MarketUtils.dip2px(mContext,100);

			TextView tv_title = (TextView)layout.findViewById(R.id.tv_title);
			TextView tv_message = (TextView)layout.findViewById(R.id.tv_message);
			View view_line = layout.findViewById(R.id.view_line);
			TextView tv_cancel = (TextView)layout.findViewById(R.id.tv_cancel);
			TextView tv_ok = (TextView)layout.findViewById(R.id.tv_ok);

			// Null and empty strings both count as missing, so the view is hidden instead of
			// showing a blank line.
			if(TextUtils.isEmpty(title)){
				tv_title.setVisibility(View.GONE);
			}else {
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText(title);
			}

			if(TextUtils.isEmpty(message)){
				tv_message.setVisibility(View.GONE);
			}else {
				tv_message.setVisibility(View.VISIBLE);
				tv_message.setText(message);
			}

			// Bold is applied only when requested; false leaves the layout's own style as it is.
			if(isLeftBold){
				MarketUtils.setTextBold(tv_cancel,true);
			}
			if(isRightBold){
				MarketUtils.setTextBold(tv_ok,true);
			}

			// Text and listener are set first and visibility is decided after, so a missing label
			// hides the button rather than leaving an empty tap target.
			tv_cancel.setText(cancel);
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			// Either empty label also hides the shared divider; with only ok set, for instance,
			// the dialog shows one ok button and no line.
			if(TextUtils.isEmpty(cancel)){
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
			if(TextUtils.isEmpty(ok)){
				view_line.setVisibility(View.GONE);
				tv_ok.setVisibility(View.GONE);
			}

			dialog.setContentView(layout);
			return dialog;
		}

	}
}
