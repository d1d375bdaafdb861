/*
 * Builds a bottom-anchored, full-width sheet from dialog_settags whose only wired control is an ok
 * text view. Tapping ok calls the caller's positive listener with the dialog and BUTTON_POSITIVE;
 * the sheet neither dismisses itself nor reads anything from the layout, so the listener does the
 * rest.
 */
package com.zalrevo.app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalrevo.app.R;

public class Dialog_SetTags extends Dialog {

    public Dialog_SetTags(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context mContext;
        private boolean isCannel = true;
        /**
         * Must be set through setPositiveButton before ok is tapped, since the click handler calls
         * it without a null check.
         */
        private OnClickListener positiveButtonClickListener;

        public Builder(Context context) {
            this.mContext = context;

        }

        public void setCannel(boolean cancel) {
            isCannel = cancel;
        }

        /**
         * Returns the Builder so it can be chained straight into create.
         */
        public Builder setPositiveButton(OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Dialog_SetTags create() {

            final Dialog_SetTags dialog = new Dialog_SetTags(mContext, R.style.dialog_bottom_full);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(isCannel);

            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.share_animation);
            View layout = View.inflate(mContext, R.layout.dialog_settags, null);


            TextView tv_ok = (TextView) layout.findViewById(R.id.tv_ok);
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays open after this call unless the listener dismisses it.
                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });


            window.setContentView(layout);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            return dialog;
        }
    }
}
