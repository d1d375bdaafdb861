package com.zalrevo.app.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zalrevo.app.utils.MyActivityManager;
import com.zalrevo.app.websocket.WsManagerNew;

/**
 * mCount tracks started minus stopped activities and opens the socket on 0→1 and closes it on 1→0,
 * keeping the "isInApp" preference (the app in the foreground) in step.
 * The static counters are shared by all instances.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    private static int resumed;
    private static int paused;
    private static int started;
    private static int stopped;
    // Set the default value to 0.
    private int mCount = 0;
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }
    @Override
    public void onActivityDestroyed(Activity activity) {
    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }
    @Override
    public void onActivityStarted(Activity activity) {
// Increment Count when onActivityStarted called.
        mCount++;
// When Count is 1 then it's called from background to foreground.
        if (mCount == 1) {
            // The first start after every activity stopped means the app returned from the
            // background.
            WsManagerNew.getInstance().reconnect();
            activity.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("isInApp", true).apply();
        }
        ++started;
    }
    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
        MyActivityManager activityManager = MyActivityManager.getInstance();
        activityManager.setCurrentActivity(activity);
    }
    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
    }
    @Override
    public void onActivityStopped(Activity activity) {
// Decrement Count when onActivityStopped
        mCount--;
// When Count is 0, then app is in background.
        if (mCount == 0) {
            WsManagerNew.getInstance().disconnect();
            activity.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("isInApp", false).apply();
        }
        ++stopped;
    }
    /**
     * The app is visible while any activity is started but not stopped, and in the foreground
     * while one is resumed but not paused.
     */
    public static boolean isApplicationVisible() {
        return started > stopped;
    }
    public static boolean isApplicationInForeground() {
        return resumed > paused;
    }
}
