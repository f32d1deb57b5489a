// Stand-in for the IM SDK's enum ConversationType, with the constants its files use.
package cn.jpush.im.android.api.enums;

public enum ConversationType {
    single
}
