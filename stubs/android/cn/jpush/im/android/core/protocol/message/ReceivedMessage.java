// Stand-in for the IM SDK's received protocol message, as the message converter reads it.
package cn.jpush.im.android.core.protocol.message;

public interface ReceivedMessage {
    long getFromUid();

    long getCreateTime();

    long getMsgId();

    Body getBody();

    Flags getMsgFlags();

    interface Body {
        Text getPayload();

        Notification getNotification();
    }

    interface Notification {
        int getCustomFlag();

        Text getTitle();

        Text getText();

        Text getPrefix();
    }

    interface Flags {
        boolean isSilent();
    }

    interface Text {
        String asString();
    }
}
