/*
 * Builds a bottom sheet of actions for a comment: reply, report and cancel. Reply and report pass
 * the dialog to the caller's listeners, both with BUTTON_NEGATIVE, so a caller can tell them apart
 * only by which listener runs. Neither of them closes the dialog; cancel does.
 */
package com.zalrevo.app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevo.app.R;

/**
 * 评论更多弹出框
 */
public class Dialog_CommentMore extends Dialog {

    public Dialog_CommentMore(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private Context mContext;
        private DialogInterface.OnClickListener replyButtonClickListener;
        private DialogInterface.OnClickListener reportButtonClickListener;

        /**
         * Read only inside create(), so it must be set before the dialog is built.
         */
        private boolean isCannel = true;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setReplyButton(
                DialogInterface.OnClickListener replyButtonClickListener) {
            this.replyButtonClickListener = replyButtonClickListener;
            return this;
        }

        public Builder setReportButton(
                DialogInterface.OnClickListener reportButtonClickListener) {
            this.reportButtonClickListener = reportButtonClickListener;
            return this;
        }

        public void setCannel(boolean isCannel) {
            this.isCannel = isCannel;
        }

        /**
         * Both the reply and report listeners should be set before the dialog is shown, since a
         * tap calls them directly.
         */
        public Dialog_CommentMore create() {

            final Dialog_CommentMore dialog = new Dialog_CommentMore(mContext, R.style.dialog_bottom_full);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(isCannel);

            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.share_animation);

            View view = View.inflate(mContext, R.layout.dialog_commentmore, null);
            LinearLayout layout_reply = (LinearLayout) view.findViewById(R.id.layout_reply);
            LinearLayout layout_report = (LinearLayout) view.findViewById(R.id.layout_report);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

            layout_reply.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Passing the dialog lets the listener dismiss it after handling the reply.
                    replyButtonClickListener.onClick(dialog,
                            DialogInterface.BUTTON_NEGATIVE);
                }
            });

            layout_report.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    reportButtonClickListener.onClick(dialog,
                            DialogInterface.BUTTON_NEGATIVE);
                }
            });

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            window.setContentView(view);
            // Full width, with the height wrapping the inflated layout rather than using a fixed
            // share of the screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }
    }

}
