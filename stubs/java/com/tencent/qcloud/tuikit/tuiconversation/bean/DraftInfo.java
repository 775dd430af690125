// Stands in for TUIConversation's DraftInfo (com.tencent.qcloud.tuikit.tuiconversation.bean): a
// conversation's unsent draft. The IM stand-in keeps no drafts, so none is ever made.
package com.tencent.qcloud.tuikit.tuiconversation.bean;

public class DraftInfo {
    private String draftText;
    private long draftTime;

    public String getDraftText() {
        return draftText;
    }

    public long getDraftTime() {
        return draftTime;
    }
}
