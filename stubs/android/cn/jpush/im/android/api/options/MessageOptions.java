// Stand-in for the IM SDK's per-message notification options.
package cn.jpush.im.android.api.options;

public class MessageOptions {
    private boolean notify;
    private int customFlag;
    private String title;
    private String text;
    private String prefix;

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public void setCustomFlag(int customFlag) {
        this.customFlag = customFlag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
