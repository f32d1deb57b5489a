// Stand-in for the IM SDK's user model.
package cn.jpush.im.android.api.model;

import java.io.File;

public abstract class UserInfo {
    public enum Gender {
        unknown, male, female
    }

    protected String userName;
    protected String appKey;

    public String getUserName() {
        return userName;
    }

    public String getAppKey() {
        return appKey;
    }

    /** The stand-in chat service keeps no avatar pictures. */
    public File getAvatarFile() {
        return null;
    }
}
