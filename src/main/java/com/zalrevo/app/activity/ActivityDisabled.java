/*
 * Shows a blocking screen with the nickname from the launching intent and a single logout control,
 * and swallows the back key so that this control is the way out. Logging out shows the inherited
 * loading dialog and waits one second on a main-thread Handler. It then stops the dialog, opens
 * the login-or-register screen with clear-top and single-top flags, and finishes this activity.
 */
package com.zalrevo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrevo.app.R;

public class ActivityDisabled extends ActivityBase implements View.OnClickListener {

    //变量
    private String nickname;
    //控件
    private LinearLayout layout_logout;
    private TextView tv_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView adds content, or Android
        // rejects the request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_disabled);
        SetContentLayout((RelativeLayout) findViewById(R.id.layout));
        super.showTopLayout(false);
        super.onCreate(savedInstanceState);

        //获取参数、实例化控件
        initParam();
        initView();

        // initParam must run first; if the intent has no nickname extra, null is passed and the
        // text view shows empty text.
        tv_name.setText(nickname);
    }

    //获取参数
    private void initParam(){
        nickname = getIntent().getStringExtra("nickname");
    }

    //实例化控件
    private void initView(){
        layout_logout = (LinearLayout) findViewById(R.id.layout_logout);
        tv_name = (TextView) findViewById(R.id.tv_name);

        layout_logout.setOnClickListener(this);
    }

    //退出登录
    private void UserLogOut(){
        //菊花
        if (dialog_loading!=null){
            dialog_loading.create().show();
        }

        // The Handler binds to the main thread's looper, so the delayed Runnable can touch the
        // dialog and start activities; the 1000 ms delay keeps the spinner visible for one second.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog_loading!=null){
                    dialog_loading.DialogStop();
                }

                //跳转至登录
                Intent intent = new Intent();
                intent.setClass(mContext, ActivityLogOrReg.class);
                // If the login screen is already in the task, clear-top removes everything above
                // it and single-top hands it the intent instead of creating a second instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        },1000);
    }

    //物理返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the user cannot return to a screen behind this
        // one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //屏蔽返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //点击事件
    @Override
    public void onClick(View v) {
        if (v == layout_logout){//退出登录
            UserLogOut();
        }
    }
}
