/*
 * onCreate measures the screen width, registers the close receiver and then builds the carousel.
 * The carousel's size is derived from that width, so the measurement must come first. Each page
 * change rebuilds the dot row under the pager from the new position, and the receiver registered
 * in onCreate is removed in onDestroy.
 */
package com.zalrevo.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.core.content.ContextCompat;

import com.zalrevo.app.R;
import com.zalrevo.app.adapter.MyViewPagerAdapter;
import com.zalrevo.app.utils.MarketUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry screen with a three-image carousel and buttons leading to sign-up and login. It finishes
 * itself when a "com.zalrevo.app.closelogorreg" broadcast arrives, so any sender of that action can
 * close it.
 */
public class ActivityLogOrReg extends ActivityBase {

    private MyBroadcastReciver myReceiver;
    /**
     * Display width in pixels, read once in onCreate. setView_viewpager sizes the carousel from
     * it.
     */
    private int ScreenWidth;
    private RelativeLayout layout_pic;
    private TextView tv_ok, tv_login;
    private ViewPager viewpager;
    private LinearLayout layout_dian;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_logorreg);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layout);
        super.SetContentLayout(relativeLayout);
        super.showTopLayout(false);
        super.onCreate(savedInstanceState);

        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        ScreenWidth = point.x;

        myReceiver = new MyBroadcastReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalrevo.app.closelogorreg");
        // The receiver is registered as not exported, so broadcasts sent by other apps are not
        // delivered to it.
        ContextCompat.registerReceiver(this, myReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        initView();

        setView_viewpager();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not stay registered after
        // the activity is destroyed.
        unregisterReceiver(myReceiver);
    }

    private void initView() {
        layout_pic = (RelativeLayout) findViewById(R.id.layout_pic);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        layout_dian = (LinearLayout) findViewById(R.id.layout_dian);

        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up and login open on top of this screen without finishing it.
                Intent intent = new Intent(mContext, ActivitySignUp.class);
                startActivity(intent);
            }
        });

        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActivityLogin.class);
                startActivity(intent);
            }
        });
    }

    private void setView_viewpager() {
        // The carousel width is the screen width minus the 24 dp margin on each side, and the
        // height keeps a 0.642 ratio. For example, a 1080 px screen at density 3 gives w = 1080 -
        // 144 = 936 and, after truncation, h = 600.
        int w = ScreenWidth - MarketUtils.dip2px(mContext, 48);
        int h = (int) (w * 0.642);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        params.setMargins(MarketUtils.dip2px(mContext, 24), MarketUtils.dip2px(mContext, 60), MarketUtils.dip2px(mContext, 24), 0);
        layout_pic.setLayoutParams(params);

        // The pager and all three images share this one params object, so they all get the same w
        // by h size.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(w, h);
        viewpager.setLayoutParams(params1);
        final List<View> lists = new ArrayList<View>();
        ImageView view1 = new ImageView(mContext);
        view1.setLayoutParams(params1);
        view1.setImageResource(R.mipmap.logorreg_icon_1);
        view1.setScaleType(ImageView.ScaleType.FIT_XY);//设置图片充满整个ImageView
        lists.add(view1);

        ImageView view2 = new ImageView(mContext);
        view2.setLayoutParams(params1);
        view2.setImageResource(R.mipmap.logorreg_icon_2);
        view2.setScaleType(ImageView.ScaleType.FIT_XY);
        lists.add(view2);

        ImageView view3 = new ImageView(mContext);
        view3.setLayoutParams(params1);
        view3.setImageResource(R.mipmap.logorreg_icon_4);
        view3.setScaleType(ImageView.ScaleType.FIT_XY);
        lists.add(view3);

        MyViewPagerAdapter viewPagerAdapter = new MyViewPagerAdapter(lists);
        viewpager.setAdapter(viewPagerAdapter);

        // Draws the dots for page 0 once, since no page-change event fires for the initial page.
        setView_viewpager_dian(layout_dian, lists.size(), 0);

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setView_viewpager_dian(layout_dian, lists.size(), position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });
    }

    // Rebuilds the page indicator dots, highlighting the current page
    private void setView_viewpager_dian(LinearLayout viewLayout, int len, int position) {
        // Each call clears and redraws all len dots rather than toggling one; only the dot at
        // position gets the dian_on image.
        viewLayout.removeAllViewsInLayout();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, MarketUtils.dip2px(mContext, 10), 0);
        for (int i = 0; i < len; i++) {
            ImageView view = new ImageView(mContext);
            if (i == position) {
                view.setImageResource(R.mipmap.dian_on);
            } else {
                view.setImageResource(R.mipmap.dian_off);
            }
            // Only the dots before the last one get the 10 dp right margin. For example, 3 dots
            // have 2 gaps and no trailing space.
            if (i != len - 1) {
                view.setLayoutParams(params);
            }
            viewLayout.addView(view);
        }
    }

    public class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the close action finishes the screen; any other action reaching this receiver
            // is ignored.
            if (intent.getAction().equals("com.zalrevo.app.closelogorreg")) {
                finish();
            }
        }
    }
}
