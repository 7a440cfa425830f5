/*
 * Keeps the one Application object in a static field so code without a Context can reach it,
 * starts push at process start, and sets the isAlerted flag that AlarmScreenLockActivity reads
 * whenever the alarm starts or stops.
 */
package com.telvivo.anxincircle.android;

import android.app.Application;

import com.telvivo.anxincircle.android.activity.AlarmScreenLockActivity;
import com.telvivo.anxincircle.android.push.PushManager;
import com.telvivo.anxincircle.android.utils.AlermUtil;

public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else in the app runs, so getInstance and beginAlert see this object
        // from here on; before onCreate it is null.
        instance = this;
        // 推送初始化，须在任何推送回调之前
        PushManager.getInstance().initPush(this);
    }

    /**
     * 报警开始：标记报警页面已弹出，声音加震动
     */
    public static void beginAlert() {
        AlarmScreenLockActivity.isAlerted = true;
        // instance is the Application stored in onCreate, so callers need no Context of their own.
        AlermUtil.getInstance().startAlert(instance, 7);
    }

    /**
     * 报警结束
     */
    public static void endAlert() {
        AlarmScreenLockActivity.isAlerted = false;
        AlermUtil.getInstance().endAlert();
    }
}
