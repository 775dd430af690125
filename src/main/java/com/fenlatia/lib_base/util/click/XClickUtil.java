/*
 * Keeps one timestamp per view id on the elapsed-realtime clock and compares each click against
 * it; the whole table is wiped when the current Application differs from the one that filled it.
 */
package com.fenlatia.lib_base.util.click;

import android.app.Application;
import android.os.SystemClock;
import android.util.SparseArray;

import com.fenlatia.lib_base.util.app.AppGlobals;

/**
 * 防止同一个 View 快速重复点击
 */
public class XClickUtil {

    /** 每个 view id 最近一次放行的时间 */
    private static final SparseArray<Long> sLastClickTimes = new SparseArray<>();
    private static Application sOwner;

    /**
     * @return true 表示距同一 view 上次放行的点击不足 interval 毫秒，本次点击应忽略
     */
    public static synchronized boolean isFastDoubleClick(int viewId, long interval) {
        // 记录只属于当前 Application（测试中每个用例都有新的 Application 和重置的时钟）
        Application app = AppGlobals.getApplication();
        if (sOwner != app) {
            sLastClickTimes.clear();
            sOwner = app;
        }
        long now = SystemClock.elapsedRealtime();
        Long last = sLastClickTimes.get(viewId);
        // The window counts from the last allowed click, e.g. interval 500 and allowed at 1000:
        // 1400 is blocked without updating, 1500 passes; a time earlier than the record also
        // passes.
        if (last != null && now >= last && now - last < interval) {
            return true;
        }
        sLastClickTimes.put(viewId, now);
        return false;
    }
}
