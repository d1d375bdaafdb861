/*
 * Builds a bottom-anchored, full-width sheet that lists five report reasons for one moment.
 * Tapping a reason sends a broadcast with action com.zalrevo.app.report_moment, carrying that
 * reason's text and the moment id, and then closes the sheet. Callers make a Builder with a
 * context and the id, optionally call setCannel, then call create and show the returned dialog
 * themselves. The broadcast is the only result the sheet produces, so any work done with the
 * report happens wherever that action is received.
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

public class Dialog_MomentReport extends Dialog {

    /**
     * The theme decides the window style; Builder.create passes dialog_bottom_full here.
     */
    public Dialog_MomentReport(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context mContext;
        /**
         * Read only inside create, so setCannel must be called before create to affect the dialog;
         * it defaults to true.
         */
        private boolean isCannel = true;
        /**
         * Copied unchanged into each reason broadcast under the "moment_id" extra.
         */
        private int moment_id;

        public Builder(Context context, int moment_id) {
            this.mContext = context;
            this.moment_id = moment_id;
        }

        public void setCannel(boolean cancel) {
            isCannel = cancel;
        }

        public Dialog_MomentReport create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Final so the five click listeners below can dismiss this same dialog after sending.
            final Dialog_MomentReport dialog = new Dialog_MomentReport(mContext, R.style.dialog_bottom_full);
            dialog.setCanceledOnTouchOutside(true);
            // Runs after setCanceledOnTouchOutside(true) because that call also turns cancelable
            // on in Android; with this order a false from setCannel still wins, and neither back
            // press nor an outside touch cancels.
            dialog.setCancelable(isCannel);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.share_animation);
            // Inflated with no parent and attached later through window.setContentView, so the
            // window's own sizing set below applies.
            View layout = View.inflate(mContext, R.layout.dialog_momentreport, null);

            LinearLayout layout_moment_1 = (LinearLayout) layout.findViewById(R.id.layout_moment_1);
            LinearLayout layout_moment_2 = (LinearLayout) layout.findViewById(R.id.layout_moment_2);
            LinearLayout layout_moment_3 = (LinearLayout) layout.findViewById(R.id.layout_moment_3);
            LinearLayout layout_moment_4 = (LinearLayout) layout.findViewById(R.id.layout_moment_4);
            LinearLayout layout_moment_5 = (LinearLayout) layout.findViewById(R.id.layout_moment_5);


            layout_moment_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reason goes out as the resolved string text in the current locale, not
                    // as an index, so receivers get display text; rows 2 to 5 repeat this with
                    // their own string.
                    Intent broadIntent = new Intent();
                    broadIntent.setAction("com.zalrevo.app.report_moment");
                    broadIntent.putExtra("reason",mContext.getResources().getString(R.string.report_moment_content_1));
                    broadIntent.putExtra("moment_id",moment_id);
                    mContext.sendBroadcast(broadIntent);

                    // Dismissing right after the send means one tap produces one broadcast and
                    // closes the sheet.
                    dialog.dismiss();
                }
            });

            layout_moment_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent broadIntent = new Intent();
                    broadIntent.setAction("com.zalrevo.app.report_moment");
                    broadIntent.putExtra("reason",mContext.getResources().getString(R.string.report_moment_content_2));
                    broadIntent.putExtra("moment_id",moment_id);
                    mContext.sendBroadcast(broadIntent);

                    dialog.dismiss();
                }
            });

            layout_moment_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent broadIntent = new Intent();
                    broadIntent.setAction("com.zalrevo.app.report_moment");
                    broadIntent.putExtra("reason",mContext.getResources().getString(R.string.report_moment_content_3));
                    broadIntent.putExtra("moment_id",moment_id);
                    mContext.sendBroadcast(broadIntent);

                    dialog.dismiss();
                }
            });

            layout_moment_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent broadIntent = new Intent();
                    broadIntent.setAction("com.zalrevo.app.report_moment");
                    broadIntent.putExtra("reason",mContext.getResources().getString(R.string.report_moment_content_4));
                    broadIntent.putExtra("moment_id",moment_id);
                    mContext.sendBroadcast(broadIntent);

                    dialog.dismiss();
                }
            });

            layout_moment_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent broadIntent = new Intent();
                    broadIntent.setAction("com.zalrevo.app.report_moment");
                    broadIntent.putExtra("reason",mContext.getResources().getString(R.string.report_moment_content_5));
                    broadIntent.putExtra("moment_id",moment_id);
                    mContext.sendBroadcast(broadIntent);

                    dialog.dismiss();
                }
            });

            window.setContentView(layout);
            // Set after the content so the sheet spans the full screen width while its height
            // follows the five rows.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            return dialog;
        }
    }
}
