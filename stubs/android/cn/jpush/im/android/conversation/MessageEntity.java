// Stand-in for the IM SDK's stored chat message. The fields that are not transient are read
// from the message JSON.
package cn.jpush.im.android.conversation;

import com.google.gson.JsonElement;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageOptions;

public class MessageEntity extends Message {
    private int version;
    private String messageId;
    private String targetID;
    private String targetName;
    private String targetAppKey;
    private ConversationType targetType;
    private String fromID;
    private String fromName;
    private String fromAppKey;
    private String msgType;
    private JsonElement contentJson;
    private transient Long serverMessageId;
    private transient ContentType contentType;
    private transient MessageContent content;
    private transient MessageDirect direct;
    private transient MessageOptions messageOptions;
    private transient MessageStatus status;
    private transient UserInfo targetInfo;
    /** The message JSON, kept when its type is unknown. */
    public transient String rawJson;

    public int getVersion() {
        return version;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTargetID() {
        return targetID;
    }

    public void setTargetID(String targetID) {
        this.targetID = targetID;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetAppKey() {
        return targetAppKey;
    }

    public void setTargetAppKey(String targetAppKey) {
        this.targetAppKey = targetAppKey;
    }

    public ConversationType getTargetType() {
        return targetType;
    }

    public void setTargetType(ConversationType targetType) {
        this.targetType = targetType;
    }

    public String getFromID() {
        return fromID;
    }

    public String getFromName() {
        return fromName;
    }

    public String getFromAppKey() {
        return fromAppKey;
    }

    public void setFromAppKey(String fromAppKey) {
        this.fromAppKey = fromAppKey;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public JsonElement getContentJson() {
        return contentJson;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public Long getServerMessageId() {
        return serverMessageId;
    }

    public void setServerMessageId(Long serverMessageId) {
        this.serverMessageId = serverMessageId;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public void setDirect(MessageDirect direct) {
        this.direct = direct;
    }

    public void setMessageOptions(MessageOptions messageOptions) {
        this.messageOptions = messageOptions;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public void setTargetInfo(UserInfo targetInfo) {
        this.targetInfo = targetInfo;
    }
}
