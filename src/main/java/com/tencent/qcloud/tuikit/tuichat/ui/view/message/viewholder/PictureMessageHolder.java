/*
 * Shows a picture message as a rounded, size-limited thumbnail, or as an expired notice once the
 * message is old enough. Each bind first measures the message's age in whole hours with dateDiff,
 * then clears the bubble background and resets padding. It then either switches to the expired
 * layout, or sizes the image to fit a 540-pixel box, loads it with Picasso and opens the full-size
 * viewer on tap. dateDiff is a general interval helper, and this holder calls only its hour
 * branch.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.PictureMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.component.ShowBigImageActivity;
import com.tencent.qcloud.tuikit.tuichat.util.PicassoRoundTransform;

import java.util.Calendar;
import java.util.Date;

public class PictureMessageHolder extends MessageContentHolder {
    /**
     * Longest side of the thumbnail in pixels; the shorter side is scaled down from it to keep the
     * aspect ratio.
     */
    private static final int DEFAULT_MAX_SIZE = 540;
    private ImageView img_pic;
    private LinearLayout layout_expired;

    public PictureMessageHolder(View itemView) {
        super(itemView);
        img_pic = itemView.findViewById(R.id.img_pic);
        layout_expired = itemView.findViewById(R.id.layout_expired);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_picture;
    }

    private void resetParentLayout(){
        // Each view must sit exactly two levels below a FrameLayout, or the cast throws. The
        // padding values are raw pixels, not dp.
        FrameLayout parentLayout = (FrameLayout) img_pic.getParent().getParent();
        parentLayout.setPadding(17, 0, 13,0);

        FrameLayout parentLayout2 = (FrameLayout) layout_expired.getParent().getParent();
        parentLayout2.setPadding(17, 0, 13,0);
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, final int position) {
        if (!(msg instanceof PictureMessageBean)) {
            return;
        }

        long msgTime = msg.getMessageTime(); // 消息发送时间
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        Calendar msgTimeCal = Calendar.getInstance();
        // The message time is in seconds since the epoch, while Date expects milliseconds.
        msgTimeCal.setTime(new Date(msgTime*1000));
        // Counts whole hours, truncated: 24h59m gives 24 and still shows the image, so only 25
        // hours or more counts as expired.
        long hour = dateDiff("hh", msgTimeCal, cal);
        final PictureMessageBean pictureMessageBean = (PictureMessageBean) msg;

        // Runs before the expiry check, so the expired notice and the image get the same bubble
        // styling.
        msgContentFrame.setBackground(null);
        resetParentLayout();
        // 消息超过24H无法显示
        if (hour > 24) {
            img_pic.setVisibility(View.GONE);
            layout_expired.setVisibility(View.VISIBLE);
            return;
        }

        // Both visibilities are set again because a reused holder may still show the expired state
        // from an earlier message.
        img_pic.setVisibility(View.VISIBLE);
        layout_expired.setVisibility(View.GONE);

        int realWidth = DEFAULT_MAX_SIZE;
        int realHeight = DEFAULT_MAX_SIZE;

        // Example: 1080x720 keeps width 540 and gets height 720*540/1080 = 360. 600x1200 keeps
        // height 540 and gets width 600*540/1200 = 270. A square picture takes the else branch and
        // stays 540x540, as does a picture with a dimension of zero or less.
        if (pictureMessageBean.getPictureWidth() > 0 && pictureMessageBean.getPictureHeight() > 0) {
            if (pictureMessageBean.getPictureWidth() > pictureMessageBean.getPictureHeight()) {
                realHeight = pictureMessageBean.getPictureHeight() * DEFAULT_MAX_SIZE / pictureMessageBean.getPictureWidth();
            } else {
                realWidth = pictureMessageBean.getPictureWidth() * DEFAULT_MAX_SIZE / pictureMessageBean.getPictureHeight();
            }
        }

        // This replaces the view's layout params outright, so the image's parent must be a
        // RelativeLayout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realWidth, realHeight);
        img_pic.setLayoutParams(lp);

        if (!TextUtils.isEmpty(pictureMessageBean.getPictureUrl())) {
            Picasso.with(TUILogin.getAppContext()).load(pictureMessageBean.getPictureUrl())
                    .placeholder(R.drawable.bg_picture_default)
                    .transform(new PicassoRoundTransform(TUILogin.getAppContext()))
                    .into(img_pic);
        } else {
            // Cancels a load that may still be pending from an earlier bind, so it cannot
            // overwrite the placeholder.
            Picasso.with(TUILogin.getAppContext()).cancelRequest(img_pic);
            img_pic.setImageResource(R.drawable.bg_picture_default);
        }

        // The listener captures this bind's bean, so every rebind replaces it with one for the
        // current message.
        img_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TUIChatService.getAppContext(), ShowBigImageActivity.class);
                // Needed because the activity is started from the application context, not from an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("path", pictureMessageBean.getPictureUrl());
                TUIChatService.getAppContext().startActivity(intent);
            }
        });
    }


    /**
     * 获取两个日期之间的间隔
     * @param datepart INTERVAL类型
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    public long dateDiff(String datepart, Calendar startTime, Calendar endTime){
        // The year and month parts count calendar boundaries crossed. They then step one toward
        // zero when the end day falls before the start day, so only complete periods count.
        if (datepart.equals("yy")) {
            int startY = startTime.get(Calendar.YEAR);
            int endY = endTime.get(Calendar.YEAR);
            int startM = startTime.get(Calendar.MONTH) + 1;
            int endM = endTime.get(Calendar.MONTH) + 1;
            int startD = startTime.get(Calendar.DAY_OF_MONTH);
            int endD = endTime.get(Calendar.DAY_OF_MONTH);
            long y = endY - startY;
            // Example: from 2020-05-10 to 2023-03-01, y is first 3; end month 3 is before 5, so
            // the result is 2.
            if ((endM < startM || (endM == startM && endD < startD)) && y > 0) {
                y--;
            } else if ((endM > startM || (endM == startM && endD > startD)) && y < 0) {
                y++;
            }
            return y;
        } else if (datepart.equals("mm")) {
            int startY = startTime.get(Calendar.YEAR);
            int endY = endTime.get(Calendar.YEAR);
            int startM = startTime.get(Calendar.MONTH) + 1;
            int endM = endTime.get(Calendar.MONTH) + 1;
            int startD = startTime.get(Calendar.DAY_OF_MONTH);
            int endD = endTime.get(Calendar.DAY_OF_MONTH);
            // Example: from 2023-01-31 to 2023-03-15, m is first 2; day 15 is before day 31, so
            // the result is 1.
            long m =  (long) (endY - startY) * 12 + (endM - startM);
            if ((endD - startD < 0) && (m > 0)) {
                m--; 
            } else if ((endD - startD > 0) && (m < 0)) {
                m++;
            }
            return m;
        } else {
            Date d1 = startTime.getTime();
            Date d2 = endTime.getTime();
            // The remaining parts divide this millisecond difference, so results truncate toward
            // zero: 90 minutes in "hh" gives 1.
            long diff = d2.getTime() - d1.getTime();
            // 0 marks an unknown INTERVAL类型, which yields 0
            long div = 0;
            if (datepart.equals("mi")) {
                div = 1000 * 60;
            } else if (datepart.equals("hh") ) {
                div = 1000 * 60 * 60;
            } else if (datepart.equals("dd") ) {
                div = 1000 * 60 * 60 * 24;
            } else if (datepart.equals("ss") ) {
                div = 1000;
            }

            // Guards the division, which would throw ArithmeticException when div is 0.
            return div == 0 ? 0 : diff / div;
        }
    }
}
