// Stand-in for the IM SDK's enum ContentType, with the constants its files use.
package cn.jpush.im.android.api.enums;

public enum ContentType {
    custom, unknown
}
