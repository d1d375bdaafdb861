/*
 * Handles a tap on a notification. It reads the no_id extra (0 when absent) and checks whether any
 * running task has a com.zalrevo.app activity. If one does it opens ActivityMain, otherwise
 * ActivitySplash, passing no_id along either way. FLAG_ACTIVITY_NEW_TASK is needed because the
 * activity is started from a receiver's context rather than from an activity.
 */
package com.zalrevo.app.common;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.activity.ActivityMain;
import com.zalrevo.app.activity.ActivitySplash;

import java.util.List;

public class NotificationClickReceiver extends BroadcastReceiver {
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    @Override
    public void onReceive(Context context, Intent intent) {
        sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);

        int no_id = intent.getIntExtra("no_id", 0);

        boolean  isAppRunning = false;
        // The service lookup uses the application's global context rather than the context handed
        // to onReceive.
        ActivityManager activityManager = (ActivityManager) ZalreVoApplication.getGlobalContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most 100 tasks. A task counts when its top or base activity belongs to
        // com.zalrevo.app.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals("com.zalrevo.app") || info.baseActivity.getPackageName().equals("com.zalrevo.app")) {
                isAppRunning = true;
                break;
            }
        }
        if (isAppRunning) {
            // App 进程还在
            Intent intent1 = new Intent(context, ActivityMain.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Both start paths carry the same no_id, so the opened activity sees the same value
            // whichever branch runs.
            intent1.putExtra("no_id", no_id);
            context.startActivity(intent1);
        }else{
            // App 进程被杀死
            Intent intent2 = new Intent(context, ActivitySplash.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.putExtra("no_id", no_id);
            context.startActivity(intent2);
        }

    }
}
