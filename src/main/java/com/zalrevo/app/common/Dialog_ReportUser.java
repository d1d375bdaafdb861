/*
 * Builds a bottom-anchored, full-width sheet with six report reasons for one user. Tapping a row
 * sends a broadcast with action com.zalrevo.app.report_user, carrying the localized reason text
 * and the user id, and then dismisses the sheet. There are two create entry points: the overload
 * with a source string passes straight through to the no-argument one, so every caller gets the
 * same sheet. setCannel must be called before create, and showing the returned dialog is left to
 * the caller.
 */
package com.zalrevo.app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.zalrevo.app.R;

public class Dialog_ReportUser extends Dialog {

    public Dialog_ReportUser(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context mContext;
        private boolean isCannel = true;
        /**
         * Sent unchanged with every reason under the "user_id" extra.
         */
        private int user_id;

        public Builder(Context context, int user_id) {
            this.mContext = context;
            this.user_id = user_id;
        }

        public void setCannel(boolean cancel) {
            isCannel = cancel;
        }

        /** The Kotlin screens name what is reported from (USER, LIVE or VIDEO); the report is the same. */
        public Dialog_ReportUser create(String source) {
            // The source string goes into neither the layout nor the broadcast.
            return create();
        }

        public Dialog_ReportUser create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog_ReportUser dialog = new Dialog_ReportUser(mContext, R.style.dialog_bottom_full);
            dialog.setCanceledOnTouchOutside(true);
            // After setCanceledOnTouchOutside(true), which also turns cancelable on, so a false
            // from setCannel still blocks both back press and outside touch.
            dialog.setCancelable(isCannel);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.share_animation);
            View layout = View.inflate(mContext, R.layout.dialog_reportuser, null);

            // dialog_reportuser must define all six row ids, because each is used without a null
            // check.
            LinearLayout layout_report_1 = (LinearLayout) layout.findViewById(R.id.layout_report_1);
            LinearLayout layout_report_2 = (LinearLayout) layout.findViewById(R.id.layout_report_2);
            LinearLayout layout_report_3 = (LinearLayout) layout.findViewById(R.id.layout_report_3);
            LinearLayout layout_report_4 = (LinearLayout) layout.findViewById(R.id.layout_report_4);
            LinearLayout layout_report_5 = (LinearLayout) layout.findViewById(R.id.layout_report_5);
            LinearLayout layout_report_6 = (LinearLayout) layout.findViewById(R.id.layout_report_6);


            layout_report_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent broadIntent = new Intent();
                    broadIntent.setAction("com.zalrevo.app.report_user");
                    // The reason goes out as text resolved in the current locale; rows 2 to 6
                    // differ only in their string, report_user_content_2 to _6.
                    broadIntent.putExtra("reason", mContext.getResources().getString(R.string.report_user_content_1));
                    broadIntent.putExtra("user_id", user_id);
                    mContext.sendBroadcast(broadIntent);

                    // One tap sends one broadcast and then closes the sheet, so a second reason
                    // cannot be sent from the same dialog.
                    dialog.dismiss();
                }
            });

            layout_report_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent broadIntent = new Intent();
                    broadIntent.setAction("com.zalrevo.app.report_user");
                    broadIntent.putExtra("reason", mContext.getResources().getString(R.string.report_user_content_2));
                    broadIntent.putExtra("user_id", user_id);
                    mContext.sendBroadcast(broadIntent);

                    dialog.dismiss();
                }
            });

            layout_report_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent broadIntent = new Intent();
                    broadIntent.setAction("com.zalrevo.app.report_user");
                    broadIntent.putExtra("reason", mContext.getResources().getString(R.string.report_user_content_3));
                    broadIntent.putExtra("user_id", user_id);
                    mContext.sendBroadcast(broadIntent);

                    dialog.dismiss();
                }
            });

            layout_report_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent broadIntent = new Intent();
                    broadIntent.setAction("com.zalrevo.app.report_user");
                    broadIntent.putExtra("reason", mContext.getResources().getString(R.string.report_user_content_4));
                    broadIntent.putExtra("user_id", user_id);
                    mContext.sendBroadcast(broadIntent);

                    dialog.dismiss();
                }
            });

            layout_report_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent broadIntent = new Intent();
                    broadIntent.setAction("com.zalrevo.app.report_user");
                    broadIntent.putExtra("reason", mContext.getResources().getString(R.string.report_user_content_5));
                    broadIntent.putExtra("user_id", user_id);
                    mContext.sendBroadcast(broadIntent);

                    dialog.dismiss();
                }
            });

            layout_report_6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent broadIntent = new Intent();
                    broadIntent.setAction("com.zalrevo.app.report_user");
                    broadIntent.putExtra("reason", mContext.getResources().getString(R.string.report_user_content_6));
                    broadIntent.putExtra("user_id", user_id);
                    mContext.sendBroadcast(broadIntent);

                    dialog.dismiss();
                }
            });


            window.setContentView(layout);
            // Applied after the content so the sheet spans the full width while its height follows
            // the six rows.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            return dialog;
        }
    }
}
