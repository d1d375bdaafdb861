/*
 * Builds an update prompt dialog whose width is the display width less 120dp. Its OK button
 * forwards the click to a DialogInterface.OnClickListener supplied by the caller. Callers set that
 * listener with setPositiveButton, may call setCannel, and then call create. create returns the
 * dialog without showing it.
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
import android.widget.TextView;

import com.zalrevo.app.R;
import com.zalrevo.app.utils.MarketUtils;

public class Dialog_UpdateVersion extends Dialog {

    public Dialog_UpdateVersion(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context mContext;
        private OnClickListener positiveButtonClickListener;
        /**
         * True by default. Calling setCannel(false) before create stops back presses and outside
         * touches from cancelling the dialog.
         */
        private boolean isCannel = true;

        public Builder(Context context) {
            this.mContext = context;
        }
        public void setCannel(boolean isCannel) {
            this.isCannel = isCannel;
        }


        /**
         * Must be set before the OK button is tapped, because the click handler calls this
         * listener directly. Returns the builder so calls can be chained.
         */
        public Builder setPositiveButton(OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Applies isCannel and the MyDialog style, then adds the inflated layout with wrap_content
         * size. It then overrides the window width and wires the OK button before returning.
         */
        public Dialog_UpdateVersion create() {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog_UpdateVersion dialog = new Dialog_UpdateVersion(mContext, R.style.MyDialog);
            dialog.setCancelable(isCannel);
            View layout = inflater.inflate(R.layout.dialog_updateversion, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // 拿到Dialog的Window修改Window的属性
            Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
            // mContext is cast to Activity, so the builder needs an Activity context. For example,
            // a 1080px display with dip2px giving 360px for 120dp leaves a 720px wide dialog.
            dialog.getWindow().getAttributes().width = display.getWidth() - MarketUtils.dip2px(mContext, 120);


            ((TextView) layout.findViewById(R.id.tv_ok)).setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog does not dismiss itself; the listener gets the dialog with
                    // BUTTON_POSITIVE and must close it.
                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });

            // Runs last, after the click listener is attached, and sets the same layout as the
            // dialog content.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
