/*
 * Stores and looks up chat users, each a username and app key pair, in the SQLite table chat_user.
 * getUser returns the first matching row or null; save inserts the pair as a new row. Both open a
 * fresh DbHelper on MyApplication.context, so the application must have been created first.
 */
package com.fennevik.model.jchat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fennevik.model.MyApplication;

/**
 * A chat user (name and app key) that has signed in on this device, stored in a local database.
 */
public class ChatUserManager {

    private final String username;
    private final String appKey;

    public ChatUserManager(String username, String appKey) {
        this.username = username;
        this.appKey = appKey;
    }

    /**
     * Values are bound to the ? placeholders, so names with quotes need no escaping; the cursor is
     * closed before returning.
     */
    public static ChatUserManager getUser(String username, String appKey) {
        Cursor cursor = new DbHelper(MyApplication.context).getReadableDatabase().rawQuery(
                "select username, app_key from chat_user where username = ? and app_key = ?",
                new String[]{username, appKey});
        ChatUserManager user = null;
        if (cursor.moveToFirst()) {
            user = new ChatUserManager(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return user;
    }

    public void save() {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("app_key", appKey);
        // Plain insert with no uniqueness on username, so saving the same pair twice adds a second
        // row; getUser still returns only the first.
        new DbHelper(MyApplication.context).getWritableDatabase().insert("chat_user", null, values);
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, "chat_user.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when chat_user.db is first created; while the version stays 1, edits here
            // do not reach an existing database.
            db.execSQL("create table chat_user(id integer not null primary key autoincrement,username text not null,app_key text)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
