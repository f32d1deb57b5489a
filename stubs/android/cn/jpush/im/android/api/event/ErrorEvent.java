// Stand-in for the IM SDK's error event.
package cn.jpush.im.android.api.event;

public class ErrorEvent {
    private final int code;
    private final String desc;
    private final Object extra;

    public ErrorEvent(int code, String desc, Object extra) {
        this.code = code;
        this.desc = desc;
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "ErrorEvent{code=" + code + ", desc=" + desc + ", extra=" + extra + "}";
    }
}
