/*
 * Shows a centered two-button prompt, the screen width less 100 dp, and passes each button tap to
 * a listener the caller supplies. The Builder stores the positive and negative listeners, and
 * create wires the ok and cancel text views to them, passing the dialog along with BUTTON_POSITIVE
 * or BUTTON_NEGATIVE. Neither button closes the dialog by itself, so the listeners decide whether
 * to dismiss it.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalrevo.app.R;
import com.zalrevo.app.utils.MarketUtils;

/**
 * 邀请评价
 */
public class Dialog_Rating_New extends Dialog {

    public Dialog_Rating_New(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context mContext;
        private boolean isCannel = true;


        /**
         * Both must be set before the user taps, since the click handlers call them without a null
         * check.
         */
        private OnClickListener positiveButtonClickListener, negativeButtonClickListener;

        public Builder(Context context) {
            this.mContext = context;
        }

        public void setCannel(boolean cancel) {
            isCannel = cancel;
        }

        //确定
        public Builder setPositiveButton(OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        //取消
        public Builder setNegativeButton(OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }


        /**
         * isCannel is read only here, so setCannel must come first; mContext must be an Activity,
         * because the width step casts it.
         */
        public Dialog_Rating_New create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog_Rating_New dialog = new Dialog_Rating_New(mContext, R.style.MyDialog);
            dialog.setCancelable(isCannel);

            View layout = inflater.inflate(R.layout.dialog_rating_new, null);


            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            dialog.addContentView(layout, params);

            //获取屏幕信息
            Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            // The same width rule as the rating dialog: with a 1080-pixel screen and 300 pixels
            // for 100 dp, the window is 780 pixels wide.
            dialog.getWindow().getAttributes().width = width - MarketUtils.dip2px(mContext, 100.0F);


            TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
            TextView tv_ok = (TextView) layout.findViewById(R.id.tv_ok);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog itself is handed over, so the listener can dismiss it or leave it
                    // open.
                    negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });


            dialog.setContentView(layout);
            return dialog;
        }
    }
}
