/*
 * Shows a loading dialog whose image runs the turnaround animation. The Builder keeps the dialog
 * it last created, so DialogStop can dismiss it later without the caller holding the reference.
 */
package com.zalrevo.app.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zalrevo.app.R;

public class Dialog_Loading extends Dialog {


	public Dialog_Loading(Context context, int styleId) {
		super(context, styleId);
	}


	public static class Builder {

		private Context mContext;
		private boolean isCannel = true;
		/**
		 * Overwritten by each create, so DialogStop only dismisses the most recent dialog; before
		 * any create it stays null and DialogStop does nothing.
		 */
		private Dialog_Loading dialog;

		public Builder(Context context) {
			this.mContext = context;
		}

		public void setCannel(boolean isCannel){
			this.isCannel = isCannel;
		}

		public Dialog_Loading create() {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new Dialog_Loading(mContext, R.style.MyDialog_1);
			dialog.setCancelable(isCannel);
			View layout = inflater.inflate(R.layout.dialog_loading, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			ImageView img_round = (ImageView)layout.findViewById(R.id.img_round);

			Animation rotaAnimation = AnimationUtils.loadAnimation(mContext,R.anim.turnaround);
			LinearInterpolator lin = new LinearInterpolator();
			// A linear interpolator keeps the rotation speed constant instead of easing in and out
			// on each cycle.
			rotaAnimation.setInterpolator(lin);
			img_round.startAnimation(rotaAnimation);

			dialog.setContentView(layout);
			return dialog;
		}

		public void DialogStop(){
			if(dialog != null){
				dialog.dismiss();
			}
		}

	}
}
