/*
 * Stores app messages in one SQLite table in message.db and reads them back as Message objects.
 * Inserts and deletes run on the caller's thread. getAllMessage also queries on the caller's
 * thread but hands its list over through the main looper, so a worker-thread caller gets the
 * result on the UI thread.
 */
package com.telvivo.anxincircle.android.db.dbhelp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.telvivo.anxincircle.android.db.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The local message table.
 */
public class SqliteManager extends SQLiteOpenHelper {

    public interface OnMessageListListener {
        void callBack(List<Message> messageList);
    }

    private static final String TABLE = "message";

    public SqliteManager(Context context) {
        // Version 1 with an empty onUpgrade, so raising the version would leave the old table as
        // it is.
        super(context, "message.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT means deleted ids are never reused; create_time is stored as an integer
        // and used for sorting.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,"
                + " title TEXT, content TEXT, create_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertMessage(int type, String title, String content, long createTime) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("title", title);
        values.put("content", content);
        values.put("create_time", createTime);
        // insert reports a failure by returning -1 rather than by throwing.
        getWritableDatabase().insert(TABLE, null, values);
    }

    public void deleteMessage(int id) {
        // An id with no row deletes nothing and does not fail.
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Newest first; the listener, if any, is called on the main thread.
     */
    public void getAllMessage(final OnMessageListListener listener) {
        final List<Message> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "type", "title", "content", "create_time"},
                null, null, null, null, "create_time DESC, id DESC");
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection above: 0 id, 1 type, 2 title, 3 content, 4
                // create_time.
                list.add(new Message(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
                        cursor.getString(3), cursor.getLong(4)));
            }
        } finally {
            cursor.close();
        }
        // With a null listener the query still runs and its result is dropped.
        if (listener == null) return;
        // The list is complete before it is posted and is not changed afterwards.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.callBack(list);
            }
        });
    }
}
