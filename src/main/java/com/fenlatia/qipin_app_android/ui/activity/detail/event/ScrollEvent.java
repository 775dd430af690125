/*
 * Carries one int size; the no-argument constructor leaves it at 0, which is how
 * PurchaseOneView.close posts it.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.event;

public class ScrollEvent {

    public int size;

    public ScrollEvent(int size) {
        this.size = size;
    }

    public ScrollEvent() {

    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
