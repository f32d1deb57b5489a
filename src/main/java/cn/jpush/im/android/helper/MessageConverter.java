/*
 * Turns raw received messages into MessageEntity objects and files them in their conversations.
 * parseMessage validates the JSON payload, fills defaults and transport values, parses the content
 * and sets direction, target and status. createMessage and convertMessage do this for one message
 * and add it to its conversation at once. parseMessageList does it for a batch, counts qualifying
 * received messages and hands them, sorted oldest first, to one conversation together with the
 * newest. Failures are logged and reported as ErrorEvent on the default EventBus.
 */
package cn.jpush.im.android.helper;

import android.text.TextUtils;

import cn.jpush.im.android.SessionState;
import cn.jpush.im.android.api.content.ContentParser;
import cn.jpush.im.android.api.content.FailedContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.ErrorEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageOptions;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.conversation.MessageEntity;
import cn.jpush.im.android.core.protocol.message.ReceivedMessage;
import cn.jpush.im.android.db.ConversationManager;
import cn.jpush.im.android.eventbus.EventBus;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class MessageConverter {
    /**
     * Orders messages by creation time ascending, and equal times compare as 0, so the stable
     * Collections.sort keeps their input order. Entries must be Message instances; MessageEntity
     * is one, since convertMessage returns a MessageEntity as a Message.
     */
    private static final class CreateTimeComparator implements Comparator {

        @Override
        public final int compare(Object first, Object second) {
            if (((Message) (first)).getCreateTime() > ((Message) (second)).getCreateTime())
                return 1;
            return ((Message) (first)).getCreateTime() < ((Message) (second)).getCreateTime() ? -1 : 0;
        }

        private CreateTimeComparator() {
        }

    }

    /**
     * Log and error text; slot 3 is the first argument of every Logger call in this class.
     */
    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] table = new String[21];
        int index = 0;
        String encoded = "";
        int state = -1;
        // Same in-place per-character transform as the table in CallbackCache, with a different
        // five-value key. State -1 writes slot 0 and each following state writes the next slot, up
        // to state 19, which writes slot 20 and publishes the table.
        outer: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int pass;
            if (length <= 1) {
                pass = 0;
            } else {
                pass = 1;
            }
            while (true) {
                if (pass == 0) {
                    int keyPos = pos;
                    char[] target = chars;
                    while (true) {
                        char current = target[pos];
                        int key;
                        // Key chosen by the character's position modulo 5.
                        switch (keyPos % 5) {
                            case 0:
                                key = 43;
                                break;
                            case 1:
                                key = 12;
                                break;
                            case 2:
                                key = 74;
                                break;
                            case 3:
                                key = 92;
                                break;
                            default:
                                key = 5;
                                break;
                        }
                        target[pos] = (char) (key ^ current);
                        pos = keyPos + 1;
                        if (length != 0) {
                            break;
                        }
                        target = chars;
                        keyPos = pos;
                        pos = length;
                    }
                    pass = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (state) {
                        case 0:
                            table[index] = value;
                            index = 2;
                            encoded = "";
                            state = 1;
                            continue outer;
                        case 1:
                            table[index] = value;
                            index = 3;
                            encoded = "";
                            state = 2;
                            continue outer;
                        case 2:
                            table[index] = value;
                            index = 4;
                            encoded = "";
                            state = 3;
                            continue outer;
                        case 3:
                            table[index] = value;
                            index = 5;
                            encoded = "";
                            state = 4;
                            continue outer;
                        case 4:
                            table[index] = value;
                            index = 6;
                            encoded = "";
                            state = 5;
                            continue outer;
                        case 5:
                            table[index] = value;
                            index = 7;
                            encoded = "";
                            state = 6;
                            continue outer;
                        case 6:
                            table[index] = value;
                            index = 8;
                            encoded = "";
                            state = 7;
                            continue outer;
                        case 7:
                            table[index] = value;
                            index = 9;
                            encoded = "";
                            state = 8;
                            continue outer;
                        case 8:
                            table[index] = value;
                            index = 10;
                            encoded = "";
                            state = 9;
                            continue outer;
                        case 9:
                            table[index] = value;
                            index = 11;
                            encoded = "";
                            state = 10;
                            continue outer;
                        case 10:
                            table[index] = value;
                            index = 12;
                            encoded = "";
                            state = 11;
                            continue outer;
                        case 11:
                            table[index] = value;
                            index = 13;
                            encoded = "";
                            state = 12;
                            continue outer;
                        case 12:
                            table[index] = value;
                            index = 14;
                            encoded = "";
                            state = 13;
                            continue outer;
                        case 13:
                            table[index] = value;
                            index = 15;
                            encoded = "";
                            state = 14;
                            continue outer;
                        case 14:
                            table[index] = value;
                            index = 16;
                            encoded = "";
                            state = 15;
                            continue outer;
                        case 15:
                            table[index] = value;
                            index = 17;
                            encoded = "";
                            state = 16;
                            continue outer;
                        case 16:
                            table[index] = value;
                            index = 18;
                            encoded = "";
                            state = 17;
                            continue outer;
                        case 17:
                            table[index] = value;
                            index = 19;
                            encoded = "";
                            state = 18;
                            continue outer;
                        case 18:
                            table[index] = value;
                            index = 20;
                            encoded = "";
                            state = 19;
                            continue outer;
                        case 19:
                            table[index] = value;
                            strings = table;
                            break outer;
                        default:
                            table[index] = value;
                            index = 1;
                            encoded = "";
                            state = 0;
                            continue outer;
                    }
                }
                pass = 0;
            }
        }
    }


    public MessageConverter() {
    }

    /**
     * Gets or creates the conversation from the entity's target type, id, app key and name,
     * passing its create time. The title is set to targetName for every target type, and a null
     * from the manager is returned as is.
     */
    private static ConversationImpl findConversation(MessageEntity messageentity) {
        String targetID = messageentity.getTargetID();
        String targetName = messageentity.getTargetName();
        String targetAppKey = messageentity.getTargetAppKey();
        ConversationType conversationtype = messageentity.getTargetType();
        ConversationImpl conversationimpl = ConversationManager.getInstance().getOrCreateConversation(conversationtype, targetID, targetAppKey, targetName, messageentity.getCreateTime());
        if (conversationimpl == null)
            conversationimpl = null;
        else
        if (conversationtype == ConversationType.single)
            conversationimpl.setTitle(targetName);
        else
            conversationimpl.setTitle(targetName);
        return conversationimpl;
    }

    /**
     * Returns the entity's own message id, with verbose logs of the entity and the id; null input
     * returns null without logging.
     */
    public static String getMessageId(MessageEntity messageentity) {
        if (messageentity != null) {
            Logger.verbose(strings[3], (new StringBuilder(strings[7])).append(messageentity.toString()).toString());
            String messageId = messageentity.getMessageId();
            Logger.verbose(strings[3], (new StringBuilder(strings[8])).append(messageId).toString());
            return messageId;
        } else {
            return null;
        }
    }

    /**
     * A message whose sender uid equals the current session uid counts as sent by this user, and
     * every other one as received. The transport's create time and message id are passed on so
     * they override the JSON. A null message is logged and reported with the same error event as
     * an empty payload.
     */
    public static Message createMessage(ReceivedMessage receivedmessage) {
        if (receivedmessage != null)
            return convertMessage(receivedmessage, receivedmessage.getFromUid() == SessionState.getUid() ? MessageDirect.send : MessageDirect.receive, receivedmessage.getCreateTime(), receivedmessage.getMsgId());
        Logger.error(strings[3], strings[6]);
        ErrorEvent errorevent = new ErrorEvent(871315, strings[2], null);
        EventBus.getDefault().post(errorevent);
        return null;
    }

    /**
     * Unlike parseMessageList, this adds the single entity to its conversation immediately and
     * returns the stored message.
     */
    private static Message convertMessage(ReceivedMessage receivedmessage, MessageDirect messagedirect, long createTime, long serverMessageId) {
        String json = receivedmessage.getBody().getPayload().asString();
        // A null or empty payload string is rejected before any parsing.
        if (TextUtils.isEmpty(json)) {
            Logger.error(strings[3], strings[6]);
            ErrorEvent errorevent = new ErrorEvent(871315, strings[2], null);
            EventBus.getDefault().post(errorevent);
            return null;
        }
        try {
            Logger.debug(strings[3], (new StringBuilder(strings[4])).append(json).toString());
            MessageOptions messageoptions = new MessageOptions();
            boolean silent = receivedmessage.getMsgFlags().isSilent();
            // Notification is on exactly when the silent flag is off.
            boolean notify = false;
            if (!silent)
                notify = true;
            messageoptions.setNotify(notify);
            messageoptions.setCustomFlag(receivedmessage.getBody().getNotification().getCustomFlag());
            messageoptions.setTitle(receivedmessage.getBody().getNotification().getTitle().asString());
            messageoptions.setText(receivedmessage.getBody().getNotification().getText().asString());
            messageoptions.setPrefix(receivedmessage.getBody().getNotification().getPrefix().asString());
            // postError is true, so validation failures inside parseMessage post their own error
            // event; a null result here is returned without another event.
            MessageEntity messageentity = parseMessage(json, messagedirect, createTime, serverMessageId, messageoptions, true);
            MessageEntity result;
            if (messageentity == null) {
                result = null;
            } else {
                ConversationImpl conversationimpl = findConversation(messageentity);
                if (conversationimpl == null) {
                    Logger.warn(strings[3], strings[1]);
                    result = null;
                } else {
                    // Custom content adds 0 to the conversation's unread count, and every other
                    // type adds 1.
                    int countUnread = messageentity.getContentType() != ContentType.custom ? 1 : 0;
                    // The returned message is the one addMessage gives back, which then receives
                    // the conversation's target info.
                    result = conversationimpl.addMessage(messageentity, countUnread);
                    result.setTargetInfo(conversationimpl.getTargetInfo());
                }
            }
            Logger.debug(strings[3], (new StringBuilder(strings[5])).append(result).toString());
            return result;
        } catch (Exception exception) {
            Logger.logException(strings[3], (new StringBuilder(strings[0])).append(exception.getMessage()).toString(), exception);
        }
        // Reached only when an exception was caught above, after it was logged with its message.
        ErrorEvent errorevent = new ErrorEvent(871315, strings[2], null);
        EventBus.getDefault().post(errorevent);
        return null;
    }

    /**
     * Returns null when the JSON maps to no entity, a required field is missing, or the version is
     * not 1. Only the two field failures post an ErrorEvent, and only when postError is true. On
     * success the entity carries the given create time, server id, options and direction, plus a
     * parsed content, a content type and a status.
     */
    public static MessageEntity parseMessage(String json, MessageDirect messagedirect, long createTime, long serverMessageId, MessageOptions messageoptions, boolean postError) {
        MessageEntity messageentity = JsonUtils.fromJson(json, MessageEntity.class);
        if (messageentity == null) {
            Logger.warn(strings[3], strings[19]);
            return null;
        }
        int version = messageentity.getVersion();
        String targetID = messageentity.getTargetID();
        String fromID = messageentity.getFromID();
        String msgType = messageentity.getMsgType();
        JsonElement jsonelement = messageentity.getContentJson();
        // Required fields are a positive version, non-empty target and sender ids, a msgType and a
        // content element. If any one is missing, control falls through to the combined error log
        // at the end.
        if (version > 0 && !TextUtils.isEmpty(targetID) && !TextUtils.isEmpty(fromID) && msgType != null && jsonelement != null) {
            // A version of 2, for example, passes the positive check above but is refused here
            // with its own error code.
            if (1 != messageentity.getVersion()) {
                String error = strings[20];
                Logger.error(strings[3], (new StringBuilder(strings[15])).append(error).append(strings[11]).append(messageentity.getVersion()).toString());
                if (postError) {
                    ErrorEvent errorevent = new ErrorEvent(871313, error, null);
                    EventBus.getDefault().post(errorevent);
                }
                return null;
            }
            ConversationType targetType = messageentity.getTargetType();
            String targetAppKey = messageentity.getTargetAppKey();
            String fromAppKey = messageentity.getFromAppKey();
            // A missing target type defaults to single chat, both in the entity and in the local
            // variable used below.
            if (targetType == null) {
                Logger.info(strings[3], strings[14]);
                messageentity.setTargetType(ConversationType.single);
                targetType = ConversationType.single;
            }
            // The value from f.a() fills an empty target app key only for single chats, but fills
            // an empty sender app key for every type.
            if (targetType == ConversationType.single && TextUtils.isEmpty(targetAppKey))
                messageentity.setTargetAppKey(cn.jiguang.api.f.a());
            if (TextUtils.isEmpty(fromAppKey)) {
                Logger.info(strings[3], strings[18]);
                messageentity.setFromAppKey(cn.jiguang.api.f.a());
            }
            // Values from the transport replace whatever the JSON carried.
            messageentity.setCreateTime(createTime);
            messageentity.setServerMessageId(Long.valueOf(serverMessageId));
            ContentType contenttype;
            try {
                // valueOf throws IllegalArgumentException for a name with no ContentType constant;
                // a null msgType can't reach here because the check above excludes it.
                contenttype = ContentType.valueOf(msgType);
            } catch (IllegalArgumentException iea) {
                Logger.warn(strings[3], strings[10]);
                contenttype = ContentType.unknown;
                // Unknown types keep the original JSON.
                messageentity.rawJson = json;
            }
            messageentity.setContentType(contenttype);
            // The original msgType string is kept even when the type fell back to unknown.
            messageentity.setMsgType(msgType);
            // Content is parsed from the content element using the resolved type.
            messageentity.setContent(ContentParser.parse(jsonelement, contenttype));
            messageentity.setDirect(messagedirect);
            messageentity.setMessageOptions(messageoptions);
            // Sent messages finish here with send_success and skip the target rewrite below,
            // keeping the target from the JSON.
            if (messagedirect == MessageDirect.send) {
                messageentity.setStatus(MessageStatus.send_success);
                return messageentity;
            }
            // An incoming single chat belongs to the conversation with its sender.
            if (targetType == ConversationType.single) {
                // Example: a single chat from user B to this user arrives with target = this user
                // and from = B. After these three lines the target is B, so findConversation files
                // it under B.
                messageentity.setTargetAppKey(messageentity.getFromAppKey());
                messageentity.setTargetID(messageentity.getFromID());
                messageentity.setTargetName(messageentity.getFromName());
            }
            // Content the parser returned as FailedContent marks the message receive_fail;
            // anything else is receive_success.
            if (messageentity.getContent() instanceof FailedContent)
                messageentity.setStatus(MessageStatus.receive_fail);
            else
                messageentity.setStatus(MessageStatus.receive_success);
            return messageentity;
        }
        // Logs every required field together, so the failing one can be seen.
        String error = strings[13];
        Logger.error(strings[3], (new StringBuilder(strings[15])).append(error).append(strings[11]).append(version).append(strings[9]).append(targetID).append(strings[12]).append(fromID).append(strings[16]).append(msgType).append(strings[17]).append(jsonelement).toString());
        if (postError) {
            ErrorEvent errorevent = new ErrorEvent(871314, error, null);
            EventBus.getDefault().post(errorevent);
        }
        return null;
    }

    /**
     * Parses a batch, skipping entries parseMessage rejects; returns null if none survive or no
     * conversation could be found. Every entity goes to the conversation of the first one for
     * which findConversation succeeds, and entities parsed before that get no target info. count
     * is the number of received, non-custom entities whose server id is in countedIds.
     */
    public static List<MessageEntity> parseMessageList(long syncId, List<ReceivedMessage> list, Collection<Long> countedIds, Collection<Long> otherIds) {
        MessageEntity latest = null;
        ArrayList arraylist = new ArrayList();
        ConversationImpl conversationimpl = null;
        long myUid = SessionState.getUid();
        int count = 0;
        ReceivedMessage receivedmessage;
        MessageEntity entity;
        for (Iterator<ReceivedMessage> iterator = list.iterator(); iterator.hasNext();)
        {
            receivedmessage = iterator.next();
            // Options are built as in convertMessage: notify is the inverse of the silent flag,
            // and the notification fields are copied.
            MessageOptions messageoptions = new MessageOptions();
            boolean silent = receivedmessage.getMsgFlags().isSilent();
            boolean notify = false;
            if (!silent)
                notify = true;
            messageoptions.setNotify(notify);
            messageoptions.setCustomFlag(receivedmessage.getBody().getNotification().getCustomFlag());
            messageoptions.setTitle(receivedmessage.getBody().getNotification().getTitle().asString());
            messageoptions.setText(receivedmessage.getBody().getNotification().getText().asString());
            messageoptions.setPrefix(receivedmessage.getBody().getNotification().getPrefix().asString());

            MessageDirect messagedirect;
            // A sender uid equal to this session's uid marks the message as sent.
            if (receivedmessage.getFromUid() == myUid)
                messagedirect = MessageDirect.send;
            else
                messagedirect = MessageDirect.receive;

            // postError is true, so each rejected entry posts its own error event while the loop
            // goes on to the next entry.
            entity = parseMessage(receivedmessage.getBody().getPayload().asString(), messagedirect, receivedmessage.getCreateTime(), receivedmessage.getMsgId(), messageoptions, true);

            if (entity != null) {
                // Example: with countedIds {10, 11}, a received text message with server id 11
                // increments count. A sent message, a custom one or one with id 12 does not.
                if (MessageDirect.receive == messagedirect && ContentType.custom != entity.getContentType() && countedIds.contains(entity.getServerMessageId()))
                    count++;
            } else {
                continue;
            }
            arraylist.add(entity);
            ConversationImpl current = conversationimpl;
            // The lookup repeats only until a conversation is found; after that every entity
            // reuses it.
            if (conversationimpl == null)
                current = findConversation(entity);
            conversationimpl = current;
            if (current != null)
                entity.setTargetInfo(current.getTargetInfo());
            // Keep the newest message seen so far.
            if (latest != null && entity.getCreateTime() <= latest.getCreateTime())
                continue;
            // Ties keep the earlier entity: with create times 5, 9, 9, 3, latest is the first
            // entity with 9.
            latest = entity;
        }
        // An empty list, or one where every entry was rejected, returns null.
        if (arraylist.isEmpty())
            return null;
        if (conversationimpl == null) {
            Logger.warn(strings[3], strings[1]);
            return null;
        } else {
            // Sorted oldest first, whatever the input order; latest is passed separately because
            // it was chosen before sorting.
            Collections.sort(arraylist, new CreateTimeComparator());
            // syncId, countedIds and otherIds are passed through unchanged for addMessages to use.
            return conversationimpl.addMessages(syncId, arraylist, countedIds, otherIds, latest, count);
        }
    }
}
