// Stands in for the Tencent IM SDK's V2TIMMessage (com.tencent.imsdk.v2): one one-to-one message
// (text or custom) held in memory by V2TIMManager.
package com.tencent.imsdk.v2;

/**
 * Lacks the SDK's getMsgID, getSender and getTimestamp; seq only orders messages here.
 */
public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;

    final long seq;
    private final String userID;
    private final boolean self;
    private final V2TIMTextElem textElem;
    private final V2TIMCustomElem customElem;

    V2TIMMessage(long seq, String userID, boolean self, String text, byte[] data) {
        this.seq = seq;
        this.userID = userID;
        this.self = self;
        this.textElem = text == null ? null : new V2TIMTextElem(text);
        this.customElem = text == null ? new V2TIMCustomElem(data) : null;
    }

    /** The other party of the one-to-one chat, for sent and received messages alike. */
    public String getUserID() {
        return userID;
    }

    public boolean isSelf() {
        return self;
    }

    public int getElemType() {
        return textElem != null ? V2TIM_ELEM_TYPE_TEXT : V2TIM_ELEM_TYPE_CUSTOM;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }
}
