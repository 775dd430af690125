// Stands in for the Tencent IM SDK's V2TIMConversationListener (com.tencent.imsdk.v2): told on the
// main thread whenever the logged-in user's conversations change (or the user changes).
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMConversationListener {
    /** The logged-in user's whole conversation list, newest first (empty when logged out). */
    public void onConversationChanged(List<V2TIMConversation> conversationList) {
    }
}
