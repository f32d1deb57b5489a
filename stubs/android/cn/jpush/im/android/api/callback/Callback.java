// Stand-in for the IM SDK's listener type; the SDK files keep such listeners by id.
package cn.jpush.im.android.api.callback;

public interface Callback {
}
