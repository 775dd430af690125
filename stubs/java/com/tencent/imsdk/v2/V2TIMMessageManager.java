// Stands in for the Tencent IM SDK's V2TIMMessageManager (com.tencent.imsdk.v2): reads the
// in-memory one-to-one messages that V2TIMManager keeps for the logged-in user.
package com.tencent.imsdk.v2;

import java.util.List;

/**
 * Lacks the SDK's createTextMessage and sendMessage; sending goes only through V2TIMManager's C2C
 * methods.
 */
public class V2TIMMessageManager {

    V2TIMMessageManager() {
    }

    /**
     * Up to count messages with userID that are older than lastMsg (the newest ones when lastMsg
     * is null), oldest first.
     */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
                                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMManager.getInstance().history(userID, count, lastMsg, callback);
    }

    /** Sets the unread count of the conversation with userID to 0. */
    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        V2TIMManager.getInstance().markRead(userID, callback);
    }
}
