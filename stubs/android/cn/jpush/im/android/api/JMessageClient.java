// Stand-in for the IM SDK's client: a plain chat sign-in service on the device. Any non-empty
// user name signs in; the password is not checked.
package cn.jpush.im.android.api;

import android.text.TextUtils;

import cn.jiguang.api.f;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.entity.InternalUserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {
    public static final int ERROR_EMPTY_USER_NAME = 1;
    // The stand-in service has only the signed-in user, known by this id.
    private static final long MY_USER_ID = 1;
    private static InternalUserInfo myInfo;

    public static void login(String userName, String password, BasicCallback callback) {
        if (TextUtils.isEmpty(userName)) {
            callback.gotResult(ERROR_EMPTY_USER_NAME, "user name is empty");
            return;
        }
        InternalUserInfo user = new InternalUserInfo();
        user.setUserId(MY_USER_ID);
        user.setUserName(userName);
        user.setAppKey(f.a());
        myInfo = user;
        callback.gotResult(0, "Success");
    }

    /** The signed-in user, or null. */
    public static UserInfo getMyInfo() {
        return myInfo;
    }

    public static void logout() {
        myInfo = null;
    }
}
