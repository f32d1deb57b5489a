// Stand-in for the IM SDK's conversation: its title, messages and unread count, in memory.
package cn.jpush.im.android.conversation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.entity.InternalUserInfo;

public class ConversationImpl {
    private final InternalUserInfo targetInfo = new InternalUserInfo();
    private final List<MessageEntity> messages = new ArrayList<MessageEntity>();
    private String title;
    private int unreadCount;

    public ConversationImpl(String targetId, String appKey, String title) {
        targetInfo.setUserName(targetId);
        targetInfo.setAppKey(appKey);
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public UserInfo getTargetInfo() {
        return targetInfo;
    }

    public MessageEntity addMessage(MessageEntity message, int unreadDelta) {
        messages.add(message);
        unreadCount += unreadDelta;
        return message;
    }

    public List<MessageEntity> addMessages(long syncId, List<MessageEntity> list, Collection<Long> countedIds,
            Collection<Long> otherIds, MessageEntity latest, int unreadDelta) {
        messages.addAll(list);
        unreadCount += unreadDelta;
        return list;
    }
}
