/*
 * Builds a full-screen overlay dialog with an enable action, a background image and a content
 * card. create inflates the layout and stretches the window to the display width. A tap on
 * tv_enable goes to the positive listener and a tap on the background image goes to the negative
 * one. Tapping outside the card therefore reports BUTTON_NEGATIVE, and the caller decides what
 * happens next.
 */
package com.zalrevo.app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevo.app.R;

public class Dialog_FloatWindow extends Dialog {


	public Dialog_FloatWindow(Context context, int styleId) {
		super(context, styleId);
	}


	public static class Builder{

		private Context mContext;
		private boolean isCannel = true;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.mContext = context;
		}

		public void setCannel(boolean isCannel){
			this.isCannel = isCannel;
		}

		public Builder setPositiveButton(
				DialogInterface.OnClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(
				 DialogInterface.OnClickListener listener) {
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Dialog_FloatWindow create() {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final Dialog_FloatWindow dialog = new Dialog_FloatWindow(mContext,  R.style.MyDialog);
			// Back-key cancellation follows setCannel, which has to be called before create to
			// count.
			dialog.setCancelable(isCannel);
			View layout = inflater.inflate(R.layout.dialog_floatwindow, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			// The context is cast to Activity to reach its WindowManager, so the builder must be
			// given an Activity; any other Context throws ClassCastException here.
			Display display = ( (Activity)mContext).getWindowManager().getDefaultDisplay();
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			// Width is the raw display width in pixels, such as 1080 on a 1080-pixel-wide screen,
			// with no margin subtracted.
			p.width = display.getWidth();

			TextView tv_enable = (TextView)layout.findViewById(R.id.tv_enable);
			ImageView img_bg = ( ImageView)layout.findViewById(R.id.img_bg);
			LinearLayout layout_content =(LinearLayout)layout.findViewById(R.id.layout_content);

			// Neither action dismisses the dialog; both listeners receive the dialog and decide
			// whether to close it.
			tv_enable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});

			img_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});

			// swallow clicks on the content so they don't reach the background
			layout_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			dialog.setContentView(layout);
			return dialog;
		}

	}
}
