package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.umeng.message.entity.UMessage;

// Stand-in for the Umeng push SDK: a small working replacement with only the members this app calls.

/** Receives arriving messages (see PushAgent.deliver). */
public class UmengMessageHandler {
    static final String CHANNEL_ID = "push";

    /** A "custom" message: nothing is shown unless the app does something with it. */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /** The notification shown for a message: its title and text under the app's icon. */
    public Notification getNotification(Context context, UMessage msg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "推送", NotificationManager.IMPORTANCE_DEFAULT));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
    }
}
