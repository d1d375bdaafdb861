package com.zalrevo.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zalrevo.app.common.MyLifecycleHandler;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.ApiClient_100;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.websocket.WsManagerNew;

import retrofit2.Call;

/**
 * The application: holds the process-wide state the screens share and starts the plumbing every
 * screen needs (both Retrofit clients, the activity lifecycle tracker and the websocket).
 */
public class ZalreVoApplication extends Application {

    private static ZalreVoApplication instance;

    /**
     * True only between the server's "connected" message and the socket closing (WsManagerNew).
     */
    public boolean ws_is_connext = false;

    /**
     * Id of the paid call started last (ActivityChat, PackageInit).
     */
    public int call_id;

    /**
     * Lucky suggestions shown in this process; WsManagerNew compares it with lucky_max_show_count.
     */
    private int lucky_show_count = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // ApiClient reads R.string.api_url through getGlobalContext() when the class loads, so
        // instance must be set first.
        ApiClient.init();
        ApiClient_100.init();
        // MyLifecycleHandler keeps MyActivityManager's current activity and opens/closes the
        // websocket as the app comes to the foreground or goes to the background.
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
        // reconnect() does nothing until init() has run once.
        WsManagerNew.getInstance().init();
        // Dialog_ReportUser's choice, from whichever screen opened it: the report goes to the server and its answer is shown.
        ContextCompat.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String token = getSharedPreferences("setting", MODE_PRIVATE).getString("token", "");
                ApiClient.getApiService().ReportUserRequest(token, intent.getIntExtra("user_id", 0), intent.getStringExtra("reason")).enqueue(new BaseCallback<Void>() {
                    @Override
                    protected void onSuccess(Call<Result<Void>> call, Void data) {
                        Toast.makeText(context, "Report successfully", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, new IntentFilter("com.zalrevo.app.report_user"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static Context getGlobalContext() {
        return instance;
    }

    public static ZalreVoApplication getInstance() {
        return instance;
    }

    public int getLucky_show_count() {
        return lucky_show_count;
    }

    public void setLucky_show_count(int lucky_show_count) {
        this.lucky_show_count = lucky_show_count;
    }

    /**
     * The call on screen (VideoChatActivity, VoiceCallActivity), the picture the Kotlin chat hands
     * to PreViewImageActivity, and how many camera captures are open (Extend.kt's takePhoto).
     */
    private String curVideoChatId, preViewBase64Image;
    private int cameraCount;

    public String getCurVideoChatId() {
        return curVideoChatId;
    }

    public void setCurVideoChatId(String curVideoChatId) {
        this.curVideoChatId = curVideoChatId;
    }

    public String getPreViewBase64Image() {
        return preViewBase64Image;
    }

    public void setPreViewBase64Image(String preViewBase64Image) {
        this.preViewBase64Image = preViewBase64Image;
    }

    public void addCount() {
        cameraCount++;
    }

    public void reduceCount() {
        cameraCount--;
    }
}
