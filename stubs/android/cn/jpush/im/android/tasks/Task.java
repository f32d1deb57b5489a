// Stand-in for the IM SDK's task (Bolts-style): the stand-in's work is done in place, so every
// task is already finished and continuations run at once.
package cn.jpush.im.android.tasks;

public class Task<T> {
    private final T result;

    private Task(T result) {
        this.result = result;
    }

    public static <T> Task<T> forResult(T value) {
        return new Task<T>(value);
    }

    public T getResult() {
        return result;
    }

    public <R> Task<R> continueWith(Continuation<T, R> continuation) {
        return forResult(continuation.then(this));
    }

    public <R> Task<R> continueWithTask(Continuation<T, Task<R>> continuation) {
        return continuation.then(this);
    }
}
