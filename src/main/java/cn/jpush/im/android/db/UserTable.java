/*
 * Keeps a local table of users in step with InternalUserInfo objects and reads rows back into
 * them. Writes build a column map in toContentValues and then run either synchronously
 * (saveOrUpdate) or as chained Tasks (saveUser, insertUser, updateUser, updateById). After a write
 * succeeds, notifyUserSaved or notifyUserChanged passes the written values on to
 * ConversationManager and UserIdCache. Reads check StateChecker.isReady, query through DbOps, and
 * finish in small cursor readers that close the cursor on each path. Table, column and SQL text
 * all come from the strings array, which class initialization fills before any method runs.
 */
package cn.jpush.im.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.jiguang.api.f;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.entity.InternalUserInfo;
import cn.jpush.im.android.helper.Logger;
import cn.jpush.im.android.helper.StateChecker;
import cn.jpush.im.android.helper.StringUtils;
import cn.jpush.im.android.helper.UserIdCache;
import cn.jpush.im.android.tasks.Continuation;
import cn.jpush.im.android.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户表，保存用户信息
 */
public final class UserTable {
    /**
     * Every table name, column key, SQL fragment and log argument below is picked by index from
     * this array, so reordering entries changes which column each index stands for.
     */
    private static final String[] strings = decode(new String[]{
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "",
    });

    /**
     * 解码字符串常量：每个字符按位置与密钥异或
     */
    private static String[] decode(String[] encoded) {
        // Rewrites the array in place and returns that same array. The char at position j is XORed
        // with keyAt(j), so position 7 uses key 16 because 7 % 5 = 2. Interning makes equal
        // results share one instance.
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (keyAt(j) ^ chars[j]);
            }
            encoded[i] = new String(chars).intern();
        }
        return encoded;
    }

    /**
     * The key has a period of five: positions 0, 5 and 10 get 125, position 6 gets 84, and
     * position 9 falls to the default branch and gets 120.
     */
    private static int keyAt(int index) {
        switch (index % 5) {
            case 0:
                return 125;
            case 1:
                return 84;
            case 2:
                return 16;
            case 3:
                return 97;
            default:
                return 120;
        }
    }

    /**
     * 读取第一行中指定列的整数值
     */
    private static int readInt(final Cursor cursor, String field) {
        // Reads only the first row. It returns 0 for a null cursor, an empty cursor, or a first
        // move that fails, and it closes a non-null cursor in every branch.
        int v = 0;
        if (cursor != null && cursor.getCount() > 0)
            try {
                if (cursor.moveToNext())
                    v = cursor.getInt(cursor.getColumnIndex(field));
            } finally {
                cursor.close();
            }
        else if (cursor != null) cursor.close();
        return v;
    }

    /**
     * 获取某个字段的数据
     */
    private static int queryIntField(String where, String[] args, String field) {
        // Callers pass a bare column constant as where, and strings[34] is appended to it before
        // the one-element args are bound. When no row is found, readInt turns that into 0.
        return readInt(DbOps.query(strings[2], new String[] {field},
                where + strings[34], args, null, null), field);
    }

    /**
     * Queries the caller's SQLiteDatabase directly and matches on the username column alone, not
     * the app key. If several app keys share a name, it returns whichever row's id the query
     * yields first. A result of 0 means either not ready or not found.
     */
    protected static long findIdByUsername(SQLiteDatabase db, String username) {
        long id = 0;
        if (StateChecker.isReady(strings[41])) {
            final Cursor c = db.query(strings[2], new String[] {strings[21]},
                    StringUtils.buildWhereClause(new String[] {strings[10]}), new String[] {username}, null, null, null);
            // A null or empty result skips the read and leaves id at 0, but a non-null cursor is
            // still closed.
            if (c == null || c.getCount() <= 0) {
                if (c != null) {
                    c.close();
                }
            } else try {
                if (c.moveToNext())
                    id = c.getLong(c.getColumnIndex(strings[21]));
            } finally {
                c.close();
            }
        }
        return id;
    }

    /**
     * 插入的数据和更新的数据相同的部分
     */
    private static ContentValues toContentValues(final InternalUserInfo userInfo, boolean writeType,
            boolean writeFlag, boolean writeProperty) {
        /** ContentValues:用来存储一组键值对，可以被用于插入新行使用 */
        final ContentValues values = new ContentValues();
        // Every call writes these twelve base columns, the user id among them. Updates that match
        // by name and app key therefore also overwrite the stored id with userInfo's id.
        values.put(strings[21], userInfo.getUserId());
        values.put(strings[10], userInfo.getUserName());
        values.put(strings[26], userInfo.getDisplayName());
        values.put(strings[24], userInfo.getBirthday());
        values.put(strings[27], userInfo.getGenderString());
        values.put(strings[18], userInfo.getRegion());
        values.put(strings[23], userInfo.getSignature());
        values.put(strings[16], userInfo.getAddress());
        values.put(strings[9], userInfo.getAppKey());
        values.put(strings[28], userInfo.getLevel());
        values.put(strings[19], userInfo.getRemark());
        values.put(strings[17], userInfo.getStatus());
        // Type, flag and the property group are optional, so a partial update leaves those columns
        // as they were. Enabled is stored as 1 or 0, and readUser maps only 1 back to true.
        if (writeType) {
            values.put(strings[25], userInfo.getType());
        }
        if (writeFlag) {
            values.put(strings[15], userInfo.getFlag());
        }
        if (writeProperty) {
            values.put(strings[29], userInfo.isEnabled() ? 1 : 0);
            values.put(strings[20], userInfo.getExtra());
            values.put(strings[22], userInfo.getNickname());
        }
        return values;
    }

    /**
     * 更新用户数据
     */
    static Task<Boolean> updateById(final ContentValues values,
            final long target) {
        // When not ready, it returns an already-finished false Task, so callers can chain it the
        // same way as a real update.
        if (!StateChecker.isReady(strings[12])) {
            return Task.forResult(false);
        }
        // The row is matched by the id column. After a successful update, the name and app key
        // used for notification come from UserIdCache, not from the row.
        return DbOps.updateAsync(strings[2], values,
            StringUtils.buildWhereClause(new String[] {strings[21]}), new String[] {String.valueOf(target)})
            .continueWith(new Continuation<Boolean, Boolean>() {
                @Override
                public Boolean then(Task<Boolean> task) {
                    final boolean updateSuccess = task.getResult();
                    if (updateSuccess) {
                        final String toName = UserIdCache.getUserName(target);
                        final String toAppKey = UserIdCache.getAppKey(target);
                        // values holds only the columns this caller chose to write, so chat room
                        // info and the summary logic see just those changes.
                        ConversationManager.getInstance().updateChatRoomInfo(toName, toAppKey, values);
                        notifyUserChanged(target, toName, toAppKey, values);
                    }
                    return updateSuccess;
                }
            });
    }

    /**
     * 保存用户。如果存在更新数据，不存在插入数据
     */
    public static Task<Boolean> saveUser(
            final InternalUserInfo userInfo) {
        // A null user gives a finished false Task and touches no storage.
        if (userInfo == null) {
            Logger.error(strings[0], strings[13]);
            return Task.forResult(false);
        }

        // Gender is normalized before any write so the stored row and the notified object agree.
        normalizeGender(userInfo);
        String toName = userInfo.getUserName();
        String toAppKey = userInfo.getAppKey();
        Task<Boolean> task;
        // When the state check fails, the existence check is skipped and the chain below treats
        // the user as absent, so insertUser is attempted.
        if (!StateChecker.isReady(strings[6])) {
            task = Task.forResult(false);
        } else {
            // Counts rows that match both name and app key. isCountPositive then turns the cursor
            // into true or false.
            final String sql = strings[14]
                    + StringUtils.buildWhereClause(new String[]{strings[10], strings[9]});
            task = DbOps.rawQueryAsync(sql, new String[]{toName, toAppKey})
                .continueWith(new Continuation<Cursor, Boolean>() {
                    @Override
                    public Boolean then(Task<Cursor> cursorTask) {
                        return isCountPositive(cursorTask.getResult());
                    }
                });
        }
        return task.continueWithTask(new Continuation<Boolean, Task<Boolean>>() {
            @Override
            public Task<Boolean> then(Task<Boolean> task) {
                // An existing row is updated with base columns only and with notification on. A
                // missing row is inserted with every column through insertUser.
                if (task.getResult()) {
                    return updateUser(userInfo, true, false, false, false);
                } else {
                    return insertUser(userInfo)
                        .continueWith(new Continuation<Long, Boolean>() {
                            @Override
                            public Boolean then(Task<Long> task) {
                                // Any row id of 0 or below maps to false.
                                return task.getResult() > 0;
                            }
                        });
                }
            }
        });
    }

    /**
     * Returns null if nothing matches the id.
     */
    protected static InternalUserInfo loadById(long id) {
        final String where = StringUtils.buildWhereClause(new String[]{ strings[21]});
        final String[] args = new String[] { String.valueOf(id) };
        return loadWhere(where, args);
    }

    /**
     * Matches on both name and app key, so the same name under another app key is not returned.
     */
    protected static InternalUserInfo loadByUsernameAndAppKey(String username, String appKey) {
        String where = StringUtils.buildWhereClause(new String[]{ strings[10], strings[9] });
        String[] args = new String[] { username, appKey };
        return loadWhere(where, args);
    }
    /**
     * 指定查询条件查询联系人
     */
    private static InternalUserInfo loadWhere(String where, String[] args) {
        // Null when not ready or when no row matches. If several rows match, readLastUser keeps
        // the last one the cursor yields.
        InternalUserInfo user = null;
        if (StateChecker.isReady(strings[6])) {
            user = readLastUser(DbOps.query(strings[2],
                    null, where, args, null, null));
        }
        return user;
    }

    /**
     * Returns null for a null or empty list, and loadUsersByIds treats that as nothing to query.
     * Otherwise it returns strings[5] followed by each id in list order.
     */
    private static String buildIdInClause(List<Long> ids) {
        String idListStr = null;
        if (ids != null && ids.size() > 0) {
            final StringBuilder condition = new StringBuilder();
            condition.append(strings[5]);
            final int size = ids.size();
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    condition.append(ids.get(i)).append("");
                } else {
                    condition.append(ids.get(i)).append("");
                }
            }
            idListStr = condition.toString();
        }
        return idListStr;
    }

    /**
     * Returns null rather than an empty list when the state check fails. When there are no rows,
     * readUsers gives an empty list.
     */
    public static List<UserInfo> getAllUsers() {
        if (StateChecker.isReady(strings[4])) {
            // Passes strings[3] as the condition with no arguments, so the result does not depend
            // on any caller input.
            return readUsers(DbOps.query(strings[2],
                    null, strings[3], null, null, null));
        }
        return null;
    }


    /**
     * Keeps only rows whose id is still in ids and removes one occurrence as each row matches. A
     * repeated row for an id listed once is therefore added only once. Output follows cursor
     * order, not the order of ids.
     */
    private static List<InternalUserInfo> collectUsers(Cursor cursor,
            List<InternalUserInfo> userList, List<Long> ids) {
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    final InternalUserInfo userInfo = readUser(cursor);
                    if (ids.remove(userInfo.getUserId())) {
                        userList.add(userInfo);
                    }
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return userList;
    }
    /**
     * 加载用户
     */
    protected static List<InternalUserInfo> loadUsersByIds(
            List<Long> ids, int limit) {
        // The returned list is never null. Every exit returns userList, either empty or filled by
        // collectUsers.
        final List<InternalUserInfo> userList = new ArrayList<InternalUserInfo>();
        if (StateChecker.isReady(strings[31])) {
            // collectUsers consumes this copy, so the caller's ids list is not changed.
            final List<Long> orderedIds = new ArrayList<Long>();
            orderedIds.addAll(ids);
            final String condition = buildIdInClause(ids);
            String sql = null;
            if (TextUtils.isEmpty(condition)) {
                Logger.debug(strings[0], strings[33]);
            } else {
                sql = strings[32] + condition;
                // A limit of -1 means no limit. Any other value, 0 included, appends strings[30]
                // and the number.
                if (-1 != limit) {
                    sql += strings[30] + limit;
                }
            }
            return sql == null ? userList : collectUsers(
                    DbOps.rawQuery(sql, null), userList, orderedIds);
        }
        return userList;
    }

    /**
     * Synchronous form of saveUser, used by UserSyncTask. The update branch writes only the
     * columns the flags allow and notifies only if postNotify is set. The insert branch writes
     * every column and notifies on success whatever postNotify says.
     */
    public static boolean saveOrUpdate(
            final InternalUserInfo userInfo,
            final boolean postNotify,
            boolean writeType,
            boolean writeFlag,
            boolean writeProperty) {
        boolean result = false;
        if (userInfo == null) {
            Logger.error(strings[0], strings[11]);
        } else {
            normalizeGender(userInfo);
            // userExists returns false when not ready, so that case takes the insert branch.
            if (userExists(userInfo.getUserName(), userInfo.getAppKey())) {
                if (StateChecker.isReady(strings[12])) {
                    if (userInfo != null) {
                        final ContentValues values = toContentValues(userInfo,
                                writeType, writeFlag, writeProperty);
                        // result is DbOps.update's own boolean, and the matching uses name plus
                        // app key, as in userExists.
                        result = DbOps.update(strings[2], values,
                                StringUtils.buildWhereClause(new String[]{strings[10], strings[9]}),
                                new String[]{userInfo.getUserName(), userInfo.getAppKey()});
                        if (result && postNotify) {
                            notifyUserSaved(userInfo, values);
                        }
                    }
                }
            } else {
                // The three flags are ignored here, because a new row gets all columns.
                final ContentValues values = toContentValues(userInfo, true, true, true);
                final long id = DbOps.insert(strings[2], values);
                if (id > 0) {
                    notifyUserSaved(userInfo, values);
                }
                if (id > 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 插入数据
     */
    protected static Task<Long> insertUser(
            final InternalUserInfo userInfo) {
        // No state check runs here. Every column is written, and the original task is passed
        // through so callers see the raw row id.
        final ContentValues values = toContentValues(userInfo,
                true, true, true);
        return DbOps.insertAsync(strings[2], values)
            .continueWithTask(new Continuation<Long, Task<Long>>() {
                @Override
                public Task<Long> then(Task<Long> task) {
                    final long id = task.getResult();
                    // Listeners are notified only for a positive row id, and the id task is
                    // returned unchanged.
                    if (id > 0) {
                        notifyUserSaved(userInfo, values);
                    }
                    return task;
                }
            });
    }

    /**
     * 更新用户数据
     */
    protected static Task<Boolean> updateUser(
            final InternalUserInfo userInfo,
            final boolean postNotify,
            boolean writeType,
            boolean writeFlag,
            boolean writeProperty) {
        // A failed state check or a null user gives a finished false Task before any values are
        // built.
        if (!StateChecker.isReady(strings[12])
                || userInfo == null) {
            return Task.forResult(false);
        }
        final ContentValues values = toContentValues(userInfo,
                writeType, writeFlag, writeProperty);
        // Matches by name and app key. postNotify is captured so the continuation can skip
        // notification even when the update succeeds.
        return DbOps.updateAsync(strings[2], values,
                StringUtils.buildWhereClause(new String[]{strings[10], strings[9]}),
                new String[]{userInfo.getUserName(), userInfo.getAppKey()})
            .continueWith(new Continuation<Boolean, Boolean>() {
                @Override
                public Boolean then(Task<Boolean> task) {
                    final boolean updateSuccess = task.getResult();
                    if (updateSuccess && postNotify) {
                        notifyUserSaved(userInfo, values);
                    }
                    return updateSuccess;
                }
            });
    }

    /**
     * Maps the row the cursor is currently on and never moves the cursor, so the caller positions
     * it. Each column read here must be present in the query's result.
     */
    private static InternalUserInfo readUser(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        final InternalUserInfo user = new InternalUserInfo();
        user.setUserId(cursor.getLong(cursor.getColumnIndex(strings[21])));
        user.setUserName(cursor.getString(cursor.getColumnIndex(strings[10])));
        user.setDisplayName(cursor.getString(cursor.getColumnIndex(strings[26])));
        user.setExtra(cursor.getString(cursor.getColumnIndex(strings[20])));
        user.setNickname(cursor.getString(cursor.getColumnIndex(strings[22])));
        user.setBirthday(cursor.getString(cursor.getColumnIndex(strings[24])));
        user.setRegion(cursor.getString(cursor.getColumnIndex(strings[18])));
        user.setSignature(cursor.getString(cursor.getColumnIndex(strings[23])));
        user.setRemark(cursor.getString(cursor.getColumnIndex(strings[19])));
        user.setLevel(cursor.getInt(cursor.getColumnIndex(strings[28])));
        user.setType(cursor.getInt(cursor.getColumnIndex(strings[25])));
        user.setFlag(cursor.getInt(cursor.getColumnIndex(strings[15])));
        final String gender = cursor.getString(cursor.getColumnIndex(strings[27]));
        int enabled = cursor.getInt(cursor.getColumnIndex(strings[29]));
        // Only a stored 1 counts as enabled, and any other integer reads as false.
        user.setEnabled(enabled==1?true:false);
        user.setGenderString(gender);
        // The raw gender string is set first because normalizeGender derives the enum from it.
        normalizeGender(user);
        user.setAddress(cursor.getString(cursor.getColumnIndex(strings[16])));
        user.setStatus(cursor.getInt(cursor.getColumnIndex(strings[17])));
        final String appKey = cursor.getString(cursor.getColumnIndex(strings[9]));
        // A null or empty stored app key is replaced by f.a() in the returned object. If the state
        // check passes and the username is non-null, an asynchronous update also writes that value
        // to every row with that username. The returned user does not wait for that write.
        if (TextUtils.isEmpty(appKey)) {
            // 缺少 appKey 时使用默认值，并回写到数据库
            user.setAppKey(f.a());
            final String userName = user.getUserName();
            if (!StateChecker.isReady(strings[42])) {
                Task.forResult(false);
            } else {
                if (userName == null) {
                    Logger.warn(strings[0], strings[43]);
                    Task.forResult(false);
                } else {
                    final ContentValues values = new ContentValues();
                    values.put(strings[9], f.a());
                    DbOps.updateAsync(strings[2],
                        values, StringUtils.buildWhereClause(new String[]{strings[10]}),
                        new String[]{userName});
                }
            }
        } else {
            user.setAppKey(appKey);
        }
        return user;
    }
    /**
     * 获取表中存储的string类型数据
     */
    private static String readString(Cursor cursor, String colName) {
        // Defaults to the empty string when there is no row, while a row holding NULL yields null
        // from getString.
        String value = "";
        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToNext()) {
                    value = cursor.getString(cursor.getColumnIndex(colName));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return value;
    }

    /**
     * Follows the same pattern as queryIntField: the where is a bare column constant with
     * strings[34] appended, and only the first row's value is read.
     */
    private static String queryStringField(String where, String[] args, String col) {
        return readString(DbOps.query(strings[2], new String[]{col},
                where + strings[34], args, null, null), col);
    }

    /**
     * Chooses a conversation summary from the just-written values, in priority order. A non-empty
     * new extra wins. If there is none, a non-empty display name (strings[26]) is used only when
     * the stored extra is empty. If the extra was written as empty, the stored display name is
     * used. For example, values holding display name "A" and no extra, with an empty stored extra,
     * give summary "A".
     */
    private static void notifyUserChanged(long userId, String toName,
                                          String toAppKey, final ContentValues values) {
        boolean summaryFound = false;
        String title = values.getAsString(strings[26]);
        String newExtra = values.getAsString(strings[20]);
        String summary = null;
        if (!TextUtils.isEmpty(newExtra)) {
            Logger.debug(strings[0], strings[38]);
            summaryFound = true;
            summary = newExtra;
        } else if (!TextUtils.isEmpty(title)) {
            // Every caller runs this after its write has succeeded, so the stored extra read here
            // already reflects that write.
            String oldExtra = queryStringField(strings[21],
                    new String[]{String.valueOf(userId)}, strings[20]);
            if (TextUtils.isEmpty(oldExtra)) {
                summaryFound = true;
                summary = title;
                Logger.debug(strings[0], strings[36]);
            } else {
                title = null;
                summary = null;
            }
        } else if (newExtra != null) {
            summary = queryStringField(strings[21],
                    new String[]{String.valueOf(userId)}, strings[26]);
            if (!TextUtils.isEmpty(summary)) {
                Logger.debug(strings[0], strings[37]);
                summaryFound = true;
            }
        }
        if (summaryFound) {
            Logger.debug(strings[0], strings[39] + summary);
            // Applies only to the single-chat conversation keyed by name and app key, and runs
            // only when one of the branches set summaryFound.
            ConversationManager.getInstance().updateSummary(
                    ConversationType.single, toName, toAppKey, summary);
        }
    }

    /**
     * Besides the summary, it uses the avatar file's path, when there is one, as the single
     * conversation's title. It also refreshes chat room info and records the name and app key to
     * id mapping.
     */
    private static void notifyUserSaved(InternalUserInfo user,
            final ContentValues values) {
        String toName = user.getUserName();
        String toAppKey = user.getAppKey();
        long userId = user.getUserId();
        notifyUserChanged(userId, toName, toAppKey, values);
        if (user.getAvatarFile() != null) {
            Logger.debug(strings[0], strings[1]
                    + user.getAvatarFile());
            ConversationManager.getInstance().updateTitle(
                    ConversationType.single, toName, toAppKey,
                    user.getAvatarFile().getAbsolutePath());
        }
        ConversationManager.getInstance().updateChatRoomInfo(toName, toAppKey, values);
        // updateById reads this mapping back through UserIdCache to find the name and app key for
        // an id.
        UserIdCache.put(toName, toAppKey, userId);
    }

    /**
     * 用户是否存在
     */
    protected static boolean userExists(String toName, String appKey) {
        // Returns false when not ready, and the caller cannot tell this apart from "no such user".
        if (!StateChecker.isReady(strings[6])) {
            return false;
        }
        final String sql = strings[14]
                + StringUtils.buildWhereClause(new String[]{strings[10], strings[9]});
        final String[] args = new String[]{toName, appKey};
        return isCountPositive(DbOps.rawQuery(sql, args));
    }

    /**
     * Null when not ready. Otherwise it returns a two-element array of username and app key, which
     * holds two nulls when no row matches.
     */
    protected static String[] loadNameAndAppKey(long id) {
        if (StateChecker.isReady(strings[40]) ) {
            return readUsernameAndAppKey(DbOps.query(
                    strings[2],
                    new String[]{strings[10], strings[9]},
                    StringUtils.buildWhereClause(new String[]{strings[21]}),
                    new String[]{String.valueOf(id)},
                    null, null));
        }
        return null;
    }

    /**
     * A missing row gives type 0 through readInt.
     */
    protected static int getTypeById(long id) {
        return queryIntField(strings[21],
                new String[]{String.valueOf(id)}, strings[25]);
    }

    /**
     * Returns 0 both when not ready and when no row matches name and app key.
     */
    protected static long findIdByNames(String toName, String appKey) {
        if (!StateChecker.isReady(strings[35])) {
            return 0;
        }
        return readFirstId(DbOps.query(strings[2],
                new String[]{strings[21]}, StringUtils.buildWhereClause(new String[]{strings[10], strings[9]}), new String[]{toName, appKey}, null, null));
    }

    /**
     * Reads every row and keeps only the last, so with duplicate matches the final row wins.
     */
    private static InternalUserInfo readLastUser(Cursor cursor) {
        InternalUserInfo user = null;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    user = readUser(cursor);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return user;
    }

    /**
     * Sets the enum from the stored gender string, and the first matching branch wins. The string
     * must be non-null, because equals is called on it, and a string that matches no branch leaves
     * the gender unchanged.
     */
    private static void normalizeGender(InternalUserInfo user) {
        String sex = user.getGenderString();
        if (sex.equals("")) {
            user.setGender(UserInfo.Gender.unknown);
        } else if (sex.equals("")) {
            user.setGender(UserInfo.Gender.male);
        } else if (sex.equals("")) {
            user.setGender(UserInfo.Gender.female);
        }
    }

    /**
     * A missing row gives flag 0.
     */
    protected static int getFlagById(long id) {
        return queryIntField(strings[21], new String[]{String.valueOf(id)}, strings[15]);
    }

    /**
     * Reads the count column (strings[7]) from the last row and logs it. A null or empty cursor
     * counts as 0 and so gives false.
     */
    private static boolean isCountPositive(Cursor cursor) {
        int count = 0;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    count = cursor.getInt(cursor.getColumnIndex(strings[7]));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        Logger.debug(strings[0], strings[8]+count);
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the stored 1 or 0 for enabled, or 0 when no row matches.
     */
    protected static int getEnabledById(long id) {
        return queryIntField(strings[21], new String[]{String.valueOf(id)}, strings[29]);
    }

    /**
     * Always returns a two-element array. Only the first row fills it, with the username in slot 0
     * and the app key in slot 1.
     */
    private static String[] readUsernameAndAppKey(Cursor cursor) {
        final String[] usernameAndAppKey = new String[2];
        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToNext()) {
                    usernameAndAppKey[0] = cursor.getString(cursor
                            .getColumnIndex(strings[10]));
                    usernameAndAppKey[1] = cursor.getString(cursor
                            .getColumnIndex(strings[9]));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return usernameAndAppKey;
    }

    /**
     * The break means only the first row's id is read. A null or empty cursor gives 0.
     */
    private static long readFirstId(Cursor cursor) {
        long id = 0;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    id = cursor.getLong(cursor.getColumnIndex(strings[21]));
                    break;
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    /**
     * Returns the empty string when there is no row, and null when the row's extra is NULL.
     */
    protected static String getExtraById(long id) {
        return queryStringField(strings[21],
                new String[] { String.valueOf(id) }, strings[20]);
    }

    /**
     * Reads the column that toContentValues fills from getNickname, with the same empty or null
     * results as getExtraById.
     */
    protected static String getNicknameById(long id) {
        return queryStringField(strings[21],
                new String[] { String.valueOf(id) }, strings[22]);
    }

    /**
     * Returns an empty list, never null, for a null or empty cursor. Every row passes through
     * readUser, so a row with an empty app key also starts that row's write-back.
     */
    private static List<UserInfo> readUsers(Cursor cursor) {
        final List<UserInfo> userList = new ArrayList<UserInfo>();
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    userList.add(readUser(cursor));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return userList;
    }

}
