// Stand-in for the IM SDK's chat message model.
package cn.jpush.im.android.api.model;

public abstract class Message {
    protected long createTime;

    public long getCreateTime() {
        return createTime;
    }
}
