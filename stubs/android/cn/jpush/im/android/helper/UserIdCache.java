// Stand-in for the IM SDK's cache of user ids to user name and app key.
package cn.jpush.im.android.helper;

import java.util.HashMap;
import java.util.Map;

public class UserIdCache {
    private static final Map<Long, String[]> users = new HashMap<Long, String[]>();

    public static void put(String userName, String appKey, long userId) {
        users.put(userId, new String[]{userName, appKey});
    }

    public static String getUserName(long userId) {
        String[] user = users.get(userId);
        return user == null ? null : user[0];
    }

    public static String getAppKey(long userId) {
        String[] user = users.get(userId);
        return user == null ? null : user[1];
    }
}
