// Stands in for the Tencent IM SDK's V2TIMConversation (com.tencent.imsdk.v2): a snapshot of one
// one-to-one conversation of the logged-in user.
package com.tencent.imsdk.v2;

/**
 * One-to-one only; lacks the SDK's getConversationID, getType, getGroupID and getFaceUrl.
 */
public class V2TIMConversation {
    final String userID;
    String showName;
    int unreadCount;
    V2TIMMessage lastMessage;

    V2TIMConversation(String userID) {
        this.userID = userID;
        this.showName = userID;
    }

    V2TIMConversation copy() {
        V2TIMConversation c = new V2TIMConversation(userID);
        c.showName = showName;
        c.unreadCount = unreadCount;
        c.lastMessage = lastMessage;
        return c;
    }

    public String getUserID() {
        return userID;
    }

    public String getShowName() {
        return showName;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }
}
