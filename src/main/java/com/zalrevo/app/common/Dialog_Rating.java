/*
 * Shows a centered five-star rating dialog whose width is the screen width less 100 dp. Each star
 * tap stores the tapped count in star, repaints all five icons through setView_star, and sends a
 * broadcast with action com.zalrevo.app.rating and the count as the int extra "star". The dialog
 * stays open after a tap, so the user can change the rating and every tap sends another broadcast.
 * The Builder keeps the dialog it created so the close icon and DialogStop can dismiss it;
 * DialogStop has nothing to close until create has run.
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
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalrevo.app.R;
import com.zalrevo.app.utils.MarketUtils;

/**
 * 等级评定
 */
public class Dialog_Rating extends Dialog {

    public Dialog_Rating(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context mContext;
        /**
         * Set by create and read by the close listener and DialogStop; calling create again
         * replaces it, so DialogStop then closes only the newest dialog.
         */
        private Dialog_Model dialog;
        private boolean isCannel = true;

        //等级评定
        private int star = 0;
        /**
         * star holds the last tapped count and stays 0 until a tap; the five icons are fields so
         * setView_star can repaint them from any star's listener.
         */
        private ImageView img_star_1, img_star_2, img_star_3, img_star_4, img_star_5;

        public Builder(Context context) {
            this.mContext = context;
        }

        public void setCannel(boolean cancel) {
            isCannel = cancel;
        }


        /**
         * Returns a Dialog_Model with the MyDialog style rather than a Dialog_Rating; mContext
         * must be an Activity, because the width step casts it to reach the window manager.
         */
        public Dialog_Model create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new Dialog_Model(mContext, R.style.MyDialog);
            dialog.setCancelable(isCannel);
            View layout = inflater.inflate(R.layout.dialog_rating, null);


            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            dialog.addContentView(layout, params);

            //获取屏幕信息
            Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            // The width is written into the window attributes as pixels. Example: on a
            // 1080-pixel-wide screen where dip2px gives 300 for 100 dp, the dialog is 780 pixels
            // wide.
            dialog.getWindow().getAttributes().width = width - MarketUtils.dip2px(mContext, 100.0F);


            ImageView img_close = (ImageView) layout.findViewById(R.id.img_close);
            img_star_1 = (ImageView) layout.findViewById(R.id.img_star_1);
            img_star_2 = (ImageView) layout.findViewById(R.id.img_star_2);
            img_star_3 = (ImageView) layout.findViewById(R.id.img_star_3);
            img_star_4 = (ImageView) layout.findViewById(R.id.img_star_4);
            img_star_5 = (ImageView) layout.findViewById(R.id.img_star_5);

            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing here does not reset star, so a later repaint through the same
                    // Builder starts from the last rating.
                    dialog.dismiss();
                }
            });

            // The five star listeners differ only in the count they set, 1 to 5; the count is
            // stored before setView_star and the broadcast so both use the new value.
            img_star_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    star = 1;
                    setView_star();
                    Intent brocastIntent = new Intent();
                    brocastIntent.setAction("com.zalrevo.app.rating");
                    brocastIntent.putExtra("star", star);
                    // Sent on every tap, including a repeat tap on the same star, and the dialog
                    // is not dismissed here.
                    mContext.sendBroadcast(brocastIntent);
                }
            });
            img_star_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    star = 2;
                    setView_star();
                    Intent brocastIntent = new Intent();
                    brocastIntent.setAction("com.zalrevo.app.rating");
                    brocastIntent.putExtra("star", star);
                    mContext.sendBroadcast(brocastIntent);
                }
            });
            img_star_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    star = 3;
                    setView_star();
                    Intent brocastIntent = new Intent();
                    brocastIntent.setAction("com.zalrevo.app.rating");
                    brocastIntent.putExtra("star", star);
                    mContext.sendBroadcast(brocastIntent);
                }
            });
            img_star_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    star = 4;
                    setView_star();
                    Intent brocastIntent = new Intent();
                    brocastIntent.setAction("com.zalrevo.app.rating");
                    brocastIntent.putExtra("star", star);
                    mContext.sendBroadcast(brocastIntent);
                }
            });
            img_star_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    star = 5;
                    setView_star();
                    Intent brocastIntent = new Intent();
                    brocastIntent.setAction("com.zalrevo.app.rating");
                    brocastIntent.putExtra("star", star);
                    mContext.sendBroadcast(brocastIntent);
                }
            });


            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Dismisses the dialog from the most recent create call and does nothing when create has
         * not been called.
         */
        public void DialogStop() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        /**
         * Lights stars up to star and dims the rest. For star 3, stars 1 to 3 get rating_on and
         * stars 4 and 5 get rating_off. Values outside 0 to 5 match no branch and leave the icons
         * unchanged.
         */
        private void setView_star() {
            if (star == 0) {
                img_star_1.setImageResource(R.mipmap.rating_off);
                img_star_2.setImageResource(R.mipmap.rating_off);
                img_star_3.setImageResource(R.mipmap.rating_off);
                img_star_4.setImageResource(R.mipmap.rating_off);
                img_star_5.setImageResource(R.mipmap.rating_off);
            } else if (star == 1) {
                img_star_1.setImageResource(R.mipmap.rating_on);
                img_star_2.setImageResource(R.mipmap.rating_off);
                img_star_3.setImageResource(R.mipmap.rating_off);
                img_star_4.setImageResource(R.mipmap.rating_off);
                img_star_5.setImageResource(R.mipmap.rating_off);
            } else if (star == 2) {
                img_star_1.setImageResource(R.mipmap.rating_on);
                img_star_2.setImageResource(R.mipmap.rating_on);
                img_star_3.setImageResource(R.mipmap.rating_off);
                img_star_4.setImageResource(R.mipmap.rating_off);
                img_star_5.setImageResource(R.mipmap.rating_off);
            } else if (star == 3) {
                img_star_1.setImageResource(R.mipmap.rating_on);
                img_star_2.setImageResource(R.mipmap.rating_on);
                img_star_3.setImageResource(R.mipmap.rating_on);
                img_star_4.setImageResource(R.mipmap.rating_off);
                img_star_5.setImageResource(R.mipmap.rating_off);
            } else if (star == 4) {
                img_star_1.setImageResource(R.mipmap.rating_on);
                img_star_2.setImageResource(R.mipmap.rating_on);
                img_star_3.setImageResource(R.mipmap.rating_on);
                img_star_4.setImageResource(R.mipmap.rating_on);
                img_star_5.setImageResource(R.mipmap.rating_off);
            } else if (star == 5) {
                img_star_1.setImageResource(R.mipmap.rating_on);
                img_star_2.setImageResource(R.mipmap.rating_on);
                img_star_3.setImageResource(R.mipmap.rating_on);
                img_star_4.setImageResource(R.mipmap.rating_on);
                img_star_5.setImageResource(R.mipmap.rating_on);
            }
        }
    }
}
