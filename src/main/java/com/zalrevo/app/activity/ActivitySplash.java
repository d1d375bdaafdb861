/*
 * Decides which screen the app opens. With an empty token or secret in sp, it waits
 * SPLASH_DELAY_MILLIS and goes to ActivityLogOrReg. Otherwise it fetches the user with the token
 * and routes by ban state, flags, name, photos and plus. The delayed moves go through mHandler as
 * GO_HOME and GO_LogOrReg, and each of them starts the next activity and finishes this one. A
 * failed fetch clears the stored user and takes the login route after the same delay.
 */
package com.zalrevo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.widget.LinearLayout;

import com.zalrevo.app.R;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.utils.MarketUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 启动页
 */

public class ActivitySplash extends ActivityBase {

    /**
     * Stays 0 when the launching intent carries no no_id; goHome forwards only a positive value.
     */
    private int no_id=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示程序的标题栏
        setContentView(R.layout.activity_splash);
        SetContentLayout((LinearLayout) findViewById(R.id.layout));
        super.showTopLayout(false);//引用父类的共通属性，是否显示导航容器
        super.onCreate(savedInstanceState);

        initParam();

        init();
    }

    /**
     * 获取从上一个页面传递过来的参数
     */
    private void initParam() {
        // 获取上一个页面传递过来的参数
         no_id = getIntent().getIntExtra("no_id",0);
    }

    private void init() {

        token=sp.getString("token","");
        secret=sp.getString("secret","");

        // The stored session is tried only when both token and secret are non-empty.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(secret)){
            mHandler.sendEmptyMessageDelayed(GO_LogOrReg, SPLASH_DELAY_MILLIS);
        }
        else{
            GetUserInfo();

        }

    }

    /**
     * One second, used both before the login route and before going home.
     */
    private static final long SPLASH_DELAY_MILLIS = 1000;

    private static final int GO_HOME = 1000;
    private static final int GO_LogOrReg = 1001;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_HOME:
                    goHome();
                    break;
                case GO_LogOrReg:
                    goLogOrReg();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void goHome() {
        Intent intent = new Intent(this, ActivityMain.class);
        // Copies every extra of the launching intent onto the ActivityMain intent.
        intent.putExtras(getIntent());
        if(no_id > 0){
            intent.putExtra("no_id",no_id);
        }
        startActivity(intent);
        finish();// 关闭掉当前界面
    }


    private void goLogOrReg() {
        startActivity(new Intent(this, ActivityLogOrReg.class));
        finish();
    }

    private void GetUserInfo() {
        Call<Result<UserInfo>> response = ApiClient.getApiService().GetUserInfo(token);
        response.enqueue(new BaseCallback<UserInfo>() {
            @Override
            protected void onSuccess(Call<Result<UserInfo>> call, UserInfo info) {
                // A banned account goes to ActivityDisabled before SaveUserInfo is called.
                if (info.is_banned==1){//是否被封禁检验
                    Intent intent =new Intent();
                    intent.setClass(mContext, ActivityDisabled.class);
                    intent.putExtra("nickname",info.name);
                    startActivity(intent);
                    finish();
                }
                else{
                    MarketUtils.SaveUserInfo(sp,info);
                    // A need_confirm of 1 sends the user to ActivityConfirmEmail before any name
                    // or photo check.
                    if (info.flags.need_confirm==1){
                        Intent intent =new Intent(mContext, ActivityConfirmEmail.class);
                        startActivity(intent);
                    }
                    else{
                        if (TextUtils.isEmpty(info.name)){
                            Intent intent = new Intent(mContext, ActivityMoreInfo.class);
                            startActivity(intent);
                        }
                        else{
                            if (info.photos!=null && info.photos.size()!=0 && info.flags.is_agreed!=0){
                                if (info.flags!=null && info.flags.is_agreed==0){
                                    Intent intent =new Intent(mContext, ActivityAddPhoto_New.class);
                                    startActivity(intent);
                                }
                                else{
                                    if (info.plus!=null && info.plus.is_vpn==1){
                                        Intent intent =new Intent();
                                        intent.setClass(mContext, ActivityVPN.class);
                                        intent.putExtra("nickname",info.name);
                                        startActivity(intent);
                                        finish();
                                    }
                                    else{
                                        // This is the only branch that reaches goHome, after the
                                        // one-second delay.
                                        mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
                                    }

                                }
                            }
                            else{
                                Intent intent = new Intent(mContext, ActivityAddPhoto_New.class);
                                startActivity(intent);
                            }
                        }
                    }

                }

            }

            @Override
            protected void onFail(Call<Result<UserInfo>> call, Throwable error,Response<Result<UserInfo>> response) {
                // Any failure clears the stored user through MarketUtils.ClearUserInfo and then
                // queues the login route.
                MarketUtils.ClearUserInfo(sp);
                mHandler.sendEmptyMessageDelayed(GO_LogOrReg, SPLASH_DELAY_MILLIS);
            }

        });
    }


}
