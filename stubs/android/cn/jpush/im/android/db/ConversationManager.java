// Stand-in for the IM SDK's conversation list: the conversations of this session, in memory.
package cn.jpush.im.android.db;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.conversation.ConversationImpl;

public class ConversationManager {
    private static final ConversationManager instance = new ConversationManager();
    private final Map<String, ConversationImpl> conversations = new HashMap<String, ConversationImpl>();

    public static ConversationManager getInstance() {
        return instance;
    }

    private static String key(ConversationType type, String targetId, String appKey) {
        return type + "/" + targetId + "/" + appKey;
    }

    public ConversationImpl getOrCreateConversation(ConversationType type, String targetId, String appKey,
            String targetName, long createTime) {
        String key = key(type, targetId, appKey);
        ConversationImpl conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new ConversationImpl(targetId, appKey, targetName);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    public void updateTitle(ConversationType type, String targetId, String appKey, String title) {
        ConversationImpl conversation = conversations.get(key(type, targetId, appKey));
        if (conversation != null) {
            conversation.setTitle(title);
        }
    }

    /** A single chat shows the user's summary (display name) as its title. */
    public void updateSummary(ConversationType type, String targetId, String appKey, String summary) {
        updateTitle(type, targetId, appKey, summary);
    }

    /** The stand-in keeps no chat rooms. */
    public void updateChatRoomInfo(String name, String appKey, ContentValues values) {
    }
}
