// Stand-in for the IM SDK's enum MessageDirect, with the constants its files use.
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
    send, receive
}
