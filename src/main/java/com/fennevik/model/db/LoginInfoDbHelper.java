/*
 * Stores saved logins in a SQLite table named user inside xietong.db, with a default flag per row.
 * LoginActivity reads every row at startup and saves the entered credentials after a successful
 * login. saveLoginInfo first clears the default flags. It then either updates the rows for that
 * address, as decided by hasAddress, or inserts a new row, marking the written entry as the
 * default.
 */
package com.fennevik.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fennevik.model.beans.LoginInfoBean;

import java.util.ArrayList;
import java.util.List;

public class LoginInfoDbHelper extends SQLiteOpenHelper {

    public LoginInfoDbHelper(Context context) {
        // Schema version 1; onCreate runs only when the database file is first created.
        super(context, "xietong.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the indices getAllLoginInfos reads: 0 id, 1 username, 2
        // password, 3 address, 4 is_default.
        String sql = "create table user(id integer not null primary key autoincrement,username varchar(20) not null,password varchar(20) not null,address varchar(20) not null,is_default integer not null)";
        Log.e("TAG", "sql:" + sql);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<LoginInfoBean> getAllLoginInfos() {
        List<LoginInfoBean> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("select * from user", null);
        // No rows yields an empty list rather than null.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                LoginInfoBean loginInfoBean = new LoginInfoBean();
                loginInfoBean.setId(cursor.getInt(0));
                loginInfoBean.setUsername(cursor.getString(1));
                loginInfoBean.setPassword(cursor.getString(2));
                loginInfoBean.setAddress(cursor.getString(3));
                // is_default is stored as 1 or 0.
                loginInfoBean.setDefault(cursor.getInt(4) == 1);
                list.add(loginInfoBean);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    public boolean saveLoginInfo(LoginInfoBean infoBean) {
        if (infoBean == null) {
            return false;
        }
        // Existing default flags are cleared before the write; the result of clearing is only
        // logged.
        Log.e("TAG", "clearDefault:" + clearDefault());
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("username", infoBean.getUsername());
        values.put("password", infoBean.getPassword());
        // The saved entry is marked as the default whichever branch writes it.
        values.put("is_default", 1);
        if (hasAddress(infoBean.getAddress())) {
            // An existing address has username, password and flag rewritten in every row with that
            // address; update returns the affected row count.
            if (db.update("user", values, "address=?", new String[]{infoBean.getAddress()}) <= 0) {
                return false;
            }
            return true;
        }
        values.put("address", infoBean.getAddress());
        // insert returns -1 on failure, so any non-positive id counts as failure.
        if (db.insert("user", null, values) <= 0) {
            return false;
        }
        return true;
    }

    private boolean hasAddress(String address) {
        Cursor cursor = getReadableDatabase().rawQuery("select * from user where address = ?", new String[]{address});
        // Any matching row counts, so a count of 1 or more means the address is already stored.
        int count = cursor.getCount();
        cursor.close();
        if (count <= 0) {
            return false;
        }
        return true;
    }

    private boolean clearDefault() {
        // The update statement is issued through rawQuery, and the result reports whether the
        // cursor counted any rows.
        Cursor cursor = getReadableDatabase().rawQuery("update user set is_default=0 where is_default=1", new String[0]);
        int count = cursor.getCount();
        cursor.close();
        if (count <= 0) {
            return false;
        }
        return true;
    }
}
