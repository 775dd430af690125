/*
 * A plain payload for the badge event. The no-argument constructor gives count 0 and flag false,
 * which is the request to fetch again.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.event;

/**
 * Purchase-list badge event. flag true carries the count; flag false asks MainActivity to fetch it again.
 */
public class GetStockNumEvent {
    private int count;
    private boolean flag;

    public GetStockNumEvent() {
    }

    public GetStockNumEvent(int count, boolean flag) {
        this.count = count;
        this.flag = flag;
    }

    public int getCount() {
        return count;
    }

    public boolean isFlag() {
        return flag;
    }
}
