/*
 * Saves a batch of users to the local user table as one database action. run logs before and
 * after, and between the two logs it hands each list entry to UserTable.saveOrUpdate with the same
 * four flags. It does not check the per-user boolean results, and the Task it returns is null.
 */
package cn.jpush.im.android.db;

import cn.jpush.im.android.entity.InternalUserInfo;
import cn.jpush.im.android.helper.Logger;
import cn.jpush.im.android.tasks.Task;

import java.util.List;

final class UserSyncTask implements DbOps.DbAction {

    private static final String[] strings = decode(new String[]{
        "",
        "",
        "",
    });

    /**
     * 解码字符串常量：每个字符按位置与密钥异或
     */
    private static String[] decode(String[] encoded) {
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
     * The key repeats every five positions, so position 7 takes 7 % 5 = 2 and gets 53, and
     * positions 4 and 9 reach the default branch and get 123.
     */
    private static int keyAt(int index) {
        switch (index % 5) {
            case 0:
                return 49;
            case 1:
                return 114;
            case 2:
                return 53;
            case 3:
                return 31;
            default:
                return 123;
        }
    }

    /**
     * The list is raw and the four flags are fixed at construction, so every user in one run is
     * written with the same column choices.
     */
    final List users;
    final boolean notify;
    final boolean withType;
    final boolean withFlag;
    final boolean withProperty;

    UserSyncTask(List users, boolean notify, boolean withType, boolean withFlag, boolean withProperty) {
        this.users = users;
        this.notify = notify;
        this.withType = withType;
        this.withFlag = withFlag;
        this.withProperty = withProperty;
    }

    @Override
    public Task<Void> run() {
        Logger.debug(strings[0], strings[2]);
        // Each element is cast to InternalUserInfo as it is reached, so a foreign element throws
        // partway through and the users before it stay saved.
        for (final InternalUserInfo user : (List<InternalUserInfo>)users) {
            UserTable.saveOrUpdate(user, notify, withType, withFlag, withProperty);
        }
        Logger.debug(strings[0], strings[1]);
        return null;
    }
}
