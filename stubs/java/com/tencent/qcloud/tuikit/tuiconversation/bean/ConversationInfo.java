// Stands in for TUIConversation's ConversationInfo (com.tencent.qcloud.tuikit.tuiconversation.bean):
// one row of the conversation list, made from a conversation of the in-memory IM stand-in. The
// stand-in has one-to-one chats only: no groups, pinning, avatars or drafts.
package com.tencent.qcloud.tuikit.tuiconversation.bean;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMMessage;

public class ConversationInfo {
    private final String id;
    private final String title;
    private final int unRead;
    private final V2TIMMessage lastMessage;

    public ConversationInfo(V2TIMConversation conversation) {
        id = conversation.getUserID();
        title = conversation.getShowName();
        unRead = conversation.getUnreadCount();
        lastMessage = conversation.getLastMessage();
    }

    /** The other party's user id. */
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isGroup() {
        return false;
    }

    public String getGroupType() {
        return null;
    }

    public String getIconPath() {
        return null;
    }

    public boolean isTop() {
        return false;
    }

    public DraftInfo getDraft() {
        return null;
    }

    public int getUnRead() {
        return unRead;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }
}
