/*
 * Shows a dialog listing four reasons for deleting the account. Picking a reason announces it
 * through a broadcast and then closes the dialog; cancel only closes it. The choice reaches the
 * rest of the app only through that broadcast, so whatever acts on the deletion has to listen for
 * it rather than read a return value.
 */
package com.zalrevo.app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrevo.app.R;
import com.zalrevo.app.utils.MarketUtils;

public class Dialog_DeleteAccount extends Dialog {

    public Dialog_DeleteAccount(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private Context mContext;
        /**
         * Only back-button cancelling is configurable here; create() does not call
         * setCanceledOnTouchOutside.
         */
        private boolean isCannel = true;

        public Builder(Context context) {
            this.mContext = context;
        }

        public void setCannel(boolean isCannel) {
            this.isCannel = isCannel;
        }

        public Dialog_DeleteAccount create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final Dialog_DeleteAccount dialog = new Dialog_DeleteAccount(mContext, R.style.MyDialog);
            dialog.setCancelable(isCannel);

            final View view = inflater.inflate(R.layout.dialog_deleteaccount, null);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Casts the context to Activity to reach its window manager, so the Builder must be
            // given an Activity; any other Context throws ClassCastException at this line.
            Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
            // The dialog width is the display width minus what MarketUtils.dip2px returns for 100,
            // which leaves space on either side of the dialog.
            dialog.getWindow().getAttributes().width = display.getWidth() - MarketUtils.dip2px(mContext, 100.0F);

            TextView tv_reason_1 = (TextView) view.findViewById(R.id.tv_reason_1);
            TextView tv_reason_2 = (TextView) view.findViewById(R.id.tv_reason_2);
            TextView tv_reason_3 = (TextView) view.findViewById(R.id.tv_reason_3);
            TextView tv_reason_4 = (TextView) view.findViewById(R.id.tv_reason_4);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

            // Each reason sends an int extra "reason" from 1 to 4 under the action
            // "com.zalrevo.app.delete_accoount". Receivers must register for exactly that action.
            // The broadcast is sent before the dialog closes.
            tv_reason_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("com.zalrevo.app.delete_accoount");
                    intent.putExtra("reason", 1);
                    mContext.sendBroadcast(intent);
                    dialog.dismiss();
                }
            });

            tv_reason_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("com.zalrevo.app.delete_accoount");
                    intent.putExtra("reason", 2);
                    mContext.sendBroadcast(intent);
                    dialog.dismiss();
                }
            });

            tv_reason_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("com.zalrevo.app.delete_accoount");
                    intent.putExtra("reason", 3);
                    mContext.sendBroadcast(intent);
                    dialog.dismiss();
                }
            });

            tv_reason_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("com.zalrevo.app.delete_accoount");
                    intent.putExtra("reason", 4);
                    mContext.sendBroadcast(intent);
                    dialog.dismiss();
                }
            });

            // Cancel sends no broadcast, so receivers hear only actual reason choices.
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setContentView(view);
            return dialog;
        }
    }

}
