// Stand-in for the IM SDK's state check before an action: ready while a user is signed in.
package cn.jpush.im.android.helper;

import cn.jpush.im.android.api.JMessageClient;

public class StateChecker {
    public static boolean isReady(String action) {
        if (JMessageClient.getMyInfo() == null) {
            Logger.warn("StateChecker", "not signed in: " + action);
            return false;
        }
        return true;
    }
}
