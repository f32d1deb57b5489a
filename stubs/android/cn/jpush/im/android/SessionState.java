// Stand-in for the IM SDK's session state: the id of the signed-in user, 0 when signed out.
package cn.jpush.im.android;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.entity.InternalUserInfo;

public class SessionState {
    public static long getUid() {
        InternalUserInfo me = (InternalUserInfo) JMessageClient.getMyInfo();
        return me == null ? 0 : me.getUserId();
    }
}
