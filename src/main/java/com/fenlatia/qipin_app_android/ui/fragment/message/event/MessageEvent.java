/*
 * An immutable type and count fixed at construction; nothing restricts type to known values or
 * count to non-negative numbers.
 */
package com.fenlatia.qipin_app_android.ui.fragment.message.event;

/**
 * Message badge event: type 1 is the IM unread count, type 2 the promoter messages.
 */
public class MessageEvent {
    private final int type;
    private final int count;

    public MessageEvent(int type, int count) {
        this.type = type;
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}
