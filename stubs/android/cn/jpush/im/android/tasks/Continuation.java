// Stand-in for the IM SDK's task continuation (Bolts-style).
package cn.jpush.im.android.tasks;

public interface Continuation<T, R> {
    R then(Task<T> task);
}
