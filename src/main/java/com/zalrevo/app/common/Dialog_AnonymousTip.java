/*
 * Builds a centered dialog that asks whether a comment or reply is posted anonymously. The Builder
 * holds the cancelable flag, the confirm listener and the public is_check flag. The caller sets
 * these before calling create(), which inflates the layout, sizes the window and wires the
 * listeners. The check image toggles is_check and its icon, and the confirm button calls the
 * caller's listener. That listener reads the choice from the Builder's is_check.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevo.app.R;
import com.zalrevo.app.utils.MarketUtils;

/**
 * 发表评论或者回复的时候提示是否是匿名评论
 */
public class Dialog_AnonymousTip extends Dialog {

    public Dialog_AnonymousTip(Context context, int theme) {
		super(context, theme);
	}
    
    public static class Builder {
    	
    	private DialogInterface.OnClickListener positiveButtonClickListener;

        private Context mContext;
        
        private boolean isCannel = true;
        
        /**
         * Lives on the Builder, not the dialog, and create() does not reset it, so two dialogs
         * built from one Builder share and keep the same choice.
         */
        public boolean is_check = false;
        
        public Builder(Context context) {
			this.mContext = context;
		}
        
        /**
         * 设置是否可取消
         * @param isCannel
         */
        public void setCannel(boolean isCannel) {
        	this.isCannel = isCannel;
        }
        
        
        /**
         * Returns the Builder so calls can be chained before create().
         */
        public Builder setPositiveButton( DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }
        
        
        @SuppressWarnings("deprecation")
		public Dialog_AnonymousTip create() {
        	
        	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	
        	// Flags and listeners are read while this runs, so setCannel and setPositiveButton
        	// must come first; later calls do not affect this dialog.
        	final Dialog_AnonymousTip dialog = new Dialog_AnonymousTip(mContext, R.style.MyDialog);
        	dialog.setCancelable(isCannel);
			View layout = inflater.inflate(R.layout.dialog_anonymoustip, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			/*
			 * dialog 宽度为屏幕宽度减去 100dp
			 */
			Display d = ((Activity) mContext).getWindowManager().getDefaultDisplay();
			dialog.getWindow().getAttributes().width = (int) (d.getWidth() - MarketUtils.dip2px(mContext, 100)); 
			
			final ImageView img_check = ((ImageView) layout.findViewById(R.id.img_check));
			TextView tv_ok = ((TextView) layout.findViewById(R.id.tv_ok));
			
			img_check.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// Flips the flag and swaps the icon together, so the image shown matches
					// is_check.
					if (is_check) {
						is_check = false;
						img_check.setImageResource(R.mipmap.ic_check_off);
					}else {
						is_check = true;
						img_check.setImageResource(R.mipmap.ic_check_on);
					}
					
				}
			});
			
			// 确定按钮
			tv_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// The checkbox choice reaches callers only through is_check.
					// setPositiveButton must be called before the tap, since the listener is used
					// without a null check.
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					
				}
			});

            // The same inflated layout is set as content again after the listeners are attached,
            // and the dialog's own cancel and dismiss settings are left to the caller.
            dialog.setContentView(layout);
            return dialog;
        }
    	
    }
}
