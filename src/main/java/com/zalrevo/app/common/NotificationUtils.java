/*
 * Posts one notification under the id given to the constructor. It uses the channel API on Android
 * O and above and the compat builder below that. sendNotification is the entry point: on O and
 * above it first creates the high-importance channel, then builds with the channel id. Both paths
 * set title, text, small icon, tap PendingIntent, default sound and auto-cancel, and posting again
 * with the same id replaces the earlier notification.
 */
package com.zalrevo.app.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zalrevo.app.R;

public class NotificationUtils extends ContextWrapper {
    /**
     * Fetched from NOTIFICATION_SERVICE on first use through getManager and reused afterwards.
     */
    private NotificationManager manager;
    private String channel_name = "zalrevo_channel";
    private String channel_id = "zalrevo_channel_1";
    private String description = "zalrevo_first_channel";
    public int id;

    public NotificationUtils(Context context , int id) {
        super(context);
        this.id = id;
    }

    /**
     * Needs API 26 and is called only from the O-and-above branch. Creating a channel whose id
     * already exists does not fail, so this can run before every send.
     */
    public void createNotificationChannel(){
        NotificationChannel notificationChannel =  new NotificationChannel(channel_id,channel_name, NotificationManager.IMPORTANCE_HIGH);


        getManager().createNotificationChannel(notificationChannel);
    }

    private NotificationManager getManager(){
        if(manager == null){
            manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return manager;
    }

    /**
     * Builder bound to channel_id. That channel must exist before the notification is posted,
     * which sendNotification makes sure of.
     */
    public Notification.Builder getChannelNotification(String title , String content , PendingIntent pendingIntent){
        return  new Notification.Builder(getApplicationContext() , channel_id)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.ic_launcher_push)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true);

    }

    /**
     * Compat builder with no channel id, for versions below O where channels do not exist.
     */
    public NotificationCompat.Builder getNotification_25(String title , String content , PendingIntent pendingIntent){
        return new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.ic_launcher_push)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true);
    }

    public void sendNotification(String title , String content , PendingIntent pendingIntent){
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createNotificationChannel();
            Notification.Builder n = getChannelNotification(title , content , pendingIntent);
            Notification notification = n.build();
            getManager().notify(id, notification);
        }else{
            NotificationCompat.Builder builder = getNotification_25(title , content , pendingIntent);
            Notification notification = builder.build();
            getManager().notify(id, notification);
        }
    }
}
