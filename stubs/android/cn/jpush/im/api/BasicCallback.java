// Stand-in for the IM SDK's result callback.
package cn.jpush.im.api;

public abstract class BasicCallback {
    /** responseCode 0 means success. */
    public abstract void gotResult(int responseCode, String responseMessage);
}
