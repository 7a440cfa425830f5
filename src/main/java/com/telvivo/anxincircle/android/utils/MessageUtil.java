/*
 * Keeps one app-wide instance over a SqliteManager: each alert turns a device name into a typed,
 * timestamped message row and then raises the unread flag, which is both stored in preferences and
 * broadcast through DispatchEventBusUtils. Reading and deleting go straight to the database;
 * nothing here lowers the flag except an explicit setHasMsg(false).
 */
package com.telvivo.anxincircle.android.utils;

import com.telvivo.anxincircle.android.Keys;
import com.telvivo.anxincircle.android.MyApplication;
import com.telvivo.anxincircle.android.db.dbhelp.SqliteManager;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;

/**
 * Hardware messages (type 1 battery, 2 safe distance) kept in SQLite, and the "unread local
 * message" flag kept in preferences.
 */
public class MessageUtil {

    /**
     * volatile, so a thread that sees the instance through the double-checked lock also sees its
     * constructed fields.
     */
    private static volatile MessageUtil instance;
    private final SqliteManager mSqliteManager;

    public static MessageUtil getInstance() {
        if (instance == null) {
            synchronized (MessageUtil.class) {
                if (instance == null) {
                    instance = new MessageUtil();
                }
            }
        }
        return instance;
    }

    private MessageUtil() {
        // Needs the application object to exist before the first getInstance call.
        mSqliteManager = new SqliteManager(MyApplication.getInstance());
    }

    public void alertBattery(String name, int percent) {
        // For name "A" and 20 the content is "A电量还剩20%，请尽快充电".
        addMessage(1, "电量提醒", name + "电量还剩" + percent + "%，请尽快充电");
    }

    public void alertSecurityDistance(String name) {
        addMessage(2, "安全距离提醒", name + "已超出安全距离");
    }

    private void addMessage(int type, String title, String content) {
        mSqliteManager.insertMessage(type, title, content, System.currentTimeMillis());
        setHasMsg(true);
    }

    public void getAllMessage(SqliteManager.OnMessageListListener listener) {
        // Results arrive through the listener, not as a return value.
        mSqliteManager.getAllMessage(listener);
    }

    public void deleteMessage(int id) {
        // Removes the row only; the unread flag keeps its value.
        mSqliteManager.deleteMessage(id);
    }

    /**
     * Stores the flag and tells the navigation pages to redraw the message badge.
     */
    public void setHasMsg(boolean hasMsg) {
        PreferencesUtils.putBoolean(MyApplication.getInstance(), Keys.KEY_CHECK_MESSAGE_LOCATION, hasMsg);
        DispatchEventBusUtils.sendMsg_message_new_status(hasMsg);
    }

    public boolean checkMsgLocation() {
        // False until something stores the flag.
        return PreferencesUtils.getBoolean(MyApplication.getInstance(), Keys.KEY_CHECK_MESSAGE_LOCATION, false);
    }
}
