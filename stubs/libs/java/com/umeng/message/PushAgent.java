package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

// Stand-in for the Umeng push SDK: a small working replacement with only the members this app calls.

/**
 * Push is an outside service that is not rebuilt here. This agent gives the app a device token of
 * its own making (kept in preferences) and hands it the messages and clicks it is given through
 * {@link #deliver(UMessage)} and {@link #click(UMessage)}, as the service would.
 */
public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
    private int muteDurationSeconds;
    private long lastNotified = -1;
    private int notificationId;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    /** One agent per application (a test host starts a new application in the same process). */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) instance = new PushAgent(context);
        return instance;
    }

    /** There are no resources of the SDK's own to look up, so the name is not needed. */
    public void setResourcePackageName(String packageName) {
    }

    /** Answers at once with this install's token: 32 hex characters made on first use. */
    public void register(IUmengRegisterCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("push_agent", Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        callback.onSuccess(token);
    }

    /** Nothing to report: there is no server to count the start. */
    public void onAppStart() {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    /** Notifications within this many seconds of the previous one come without sound or vibration. */
    public void setMuteDurationSeconds(int seconds) {
        muteDurationSeconds = seconds;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /** A message arrives: a "custom" one goes to the handler, any other is shown as its notification. */
    public void deliver(UMessage msg) {
        if ("custom".equals(msg.display_type)) {
            messageHandler.dealWithCustomMessage(context, msg);
            return;
        }
        Notification notification = messageHandler.getNotification(context, msg);
        long now = SystemClock.elapsedRealtime();
        if (lastNotified >= 0 && now - lastNotified < muteDurationSeconds * 1000L) {
            notification.defaults = 0;
            notification.sound = null;
            notification.vibrate = null;
        }
        lastNotified = now;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(++notificationId, notification);
    }

    /** The user opens the notification of msg. */
    public void click(UMessage msg) {
        clickHandler.dealWithCustomAction(context, msg);
    }
}
