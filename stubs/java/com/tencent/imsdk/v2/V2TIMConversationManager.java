// Stands in for the Tencent IM SDK's V2TIMConversationManager (com.tencent.imsdk.v2): reads the
// in-memory conversations that V2TIMManager keeps for the logged-in user.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMConversationManager {

    V2TIMConversationManager() {
    }

    /** Sum of the unread counts of the logged-in user's conversations. */
    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        V2TIMManager.getInstance().totalUnread(callback);
    }

    /** The logged-in user's conversations, newest first. */
    public void getConversationList(V2TIMValueCallback<List<V2TIMConversation>> callback) {
        V2TIMManager.getInstance().conversations(callback);
    }

    public void addConversationListener(V2TIMConversationListener listener) {
        V2TIMManager.getInstance().listeners.add(listener);
    }
}
