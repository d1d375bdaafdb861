/*
 * Builds a full-width dialog pinned to the bottom of the screen that shows a travel tip. Its one
 * button sends an app-wide broadcast with the goto_travellocation action and then closes the
 * dialog. Callers make a Builder, may call setCannel, then call create. create returns the dialog
 * without showing it.
 */
package com.zalrevo.app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrevo.app.R;

public class Dialog_Travel_Tip extends Dialog {

    public Dialog_Travel_Tip(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context mContext;
        /**
         * Defaults to true, so the dialog can be cancelled unless setCannel(false) is called
         * before create.
         */
        private boolean isCannel = true;



        public Builder(Context context) {
            this.mContext = context;
        }
        public void setCannel(boolean isCannel) {
            this.isCannel = isCannel;
        }



        public Dialog_Travel_Tip create() {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog_Travel_Tip dialog = new Dialog_Travel_Tip(mContext, R.style.dialog_bottom_full);
            dialog.setCanceledOnTouchOutside(true);
            // This runs after the outside-touch setting, so a false isCannel is the last word on
            // whether the dialog can be cancelled.
            dialog.setCancelable(isCannel);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.share_animation);
            // Inflated with no parent. It becomes the window's content only after the OK listener
            // is attached.
            View layout = View.inflate(mContext, R.layout.dialog_travel_tip, null);
            TextView tv_ok = ((TextView) layout.findViewById(R.id.tv_ok));

            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // sendBroadcast reaches any receiver registered for this action string. The
                    // dialog itself only closes after sending.
                    intent.setAction("com.zalrevo.app.goto_travellocation");
                    mContext.sendBroadcast(intent);
                    dialog.dismiss();
                }
            });

            window.setContentView(layout);
            // The attributes are read only to hold the two constants. setLayout then applies full
            // screen width and a height wrapped to the content.
            WindowManager.LayoutParams parems = (WindowManager.LayoutParams) window.getAttributes();
            parems.width = WindowManager.LayoutParams.MATCH_PARENT;
            parems.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setLayout(parems.width, parems.height);
            return dialog;
        }
    }
}
