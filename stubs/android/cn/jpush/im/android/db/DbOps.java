// Stand-in for the IM SDK's database access: runs the statements on an in-memory SQLite database
// of its own, in place, so the ...Async forms return finished tasks.
package cn.jpush.im.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.im.android.tasks.Task;

class DbOps {
    private static final SQLiteDatabase db = SQLiteDatabase.create(null);

    interface DbAction {
        Task<Void> run();
    }

    static Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, null);
    }

    static Cursor rawQuery(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    static Task<Cursor> rawQueryAsync(String sql, String[] args) {
        return Task.forResult(rawQuery(sql, args));
    }

    static boolean update(String table, ContentValues values, String where, String[] args) {
        return db.update(table, values, where, args) > 0;
    }

    static Task<Boolean> updateAsync(String table, ContentValues values, String where, String[] args) {
        return Task.forResult(update(table, values, where, args));
    }

    static long insert(String table, ContentValues values) {
        return db.insert(table, null, values);
    }

    static Task<Long> insertAsync(String table, ContentValues values) {
        return Task.forResult(insert(table, values));
    }
}
