/*
 * Builds a bottom-anchored, full-width sheet with five report reasons for one comment. Tapping a
 * row sends a broadcast with action com.zalrevo.app.report_comment, carrying the reason text and
 * the comment id, and then dismisses the sheet. The setup matches the moment report sheet except
 * for the layout, the action and the id extra, and it uses the same reason strings. Callers build
 * it with a context and id, optionally call setCannel, then call create and show the result.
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

public class Dialog_ReportComment extends Dialog {

    public Dialog_ReportComment(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context mContext;
        private boolean isCannel = true;
        /**
         * Sent with every reason under the "comment_id" extra; the sheet does not check its value.
         */
        private int comment_id;

        public Builder(Context context, int comment_id) {
            this.mContext = context;
            this.comment_id = comment_id;
        }

        public void setCannel(boolean cancel) {
            isCannel = cancel;
        }

        public Dialog_ReportComment create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog_ReportComment dialog = new Dialog_ReportComment(mContext, R.style.dialog_bottom_full);
            dialog.setCanceledOnTouchOutside(true);
            // Placed after setCanceledOnTouchOutside(true), which also turns cancelable on, so a
            // false from setCannel still blocks both back press and outside touch.
            dialog.setCancelable(isCannel);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.share_animation);
            View layout = View.inflate(mContext, R.layout.dialog_reportcomment, null);

            // The row ids carry "moment" in their names but are looked up in dialog_reportcomment,
            // so that layout must define all five ids.
            LinearLayout layout_moment_1 = (LinearLayout) layout.findViewById(R.id.layout_moment_1);
            LinearLayout layout_moment_2 = (LinearLayout) layout.findViewById(R.id.layout_moment_2);
            LinearLayout layout_moment_3 = (LinearLayout) layout.findViewById(R.id.layout_moment_3);
            LinearLayout layout_moment_4 = (LinearLayout) layout.findViewById(R.id.layout_moment_4);
            LinearLayout layout_moment_5 = (LinearLayout) layout.findViewById(R.id.layout_moment_5);


            layout_moment_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent broadIntent = new Intent();
                    broadIntent.setAction("com.zalrevo.app.report_comment");
                    // Reuses the moment reason strings, so receivers get the same text as a moment
                    // report and must tell the two apart by action and extra key.
                    broadIntent.putExtra("reason", mContext.getResources().getString(R.string.report_moment_content_1));
                    broadIntent.putExtra("comment_id", comment_id);
                    mContext.sendBroadcast(broadIntent);

                    // Dismissing after the send means one tap produces one report and closes the
                    // sheet.
                    dialog.dismiss();
                }
            });

            layout_moment_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent broadIntent = new Intent();
                    broadIntent.setAction("com.zalrevo.app.report_comment");
                    broadIntent.putExtra("reason", mContext.getResources().getString(R.string.report_moment_content_2));
                    broadIntent.putExtra("comment_id", comment_id);
                    mContext.sendBroadcast(broadIntent);

                    dialog.dismiss();
                }
            });

            layout_moment_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent broadIntent = new Intent();
                    broadIntent.setAction("com.zalrevo.app.report_comment");
                    broadIntent.putExtra("reason", mContext.getResources().getString(R.string.report_moment_content_3));
                    broadIntent.putExtra("comment_id", comment_id);
                    mContext.sendBroadcast(broadIntent);

                    dialog.dismiss();
                }
            });

            layout_moment_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent broadIntent = new Intent();
                    broadIntent.setAction("com.zalrevo.app.report_comment");
                    broadIntent.putExtra("reason", mContext.getResources().getString(R.string.report_moment_content_4));
                    broadIntent.putExtra("comment_id", comment_id);
                    mContext.sendBroadcast(broadIntent);

                    dialog.dismiss();
                }
            });

            layout_moment_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent broadIntent = new Intent();
                    broadIntent.setAction("com.zalrevo.app.report_comment");
                    broadIntent.putExtra("reason", mContext.getResources().getString(R.string.report_moment_content_5));
                    broadIntent.putExtra("comment_id", comment_id);
                    mContext.sendBroadcast(broadIntent);

                    dialog.dismiss();
                }
            });

            window.setContentView(layout);
            // Set after the content so the sheet fills the screen width and wraps its height to
            // the rows.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            return dialog;
        }
    }
}
