// Stand-in for the IM SDK's enum MessageStatus, with the constants its files use.
package cn.jpush.im.android.api.enums;

public enum MessageStatus {
    send_success, receive_success, receive_fail
}
