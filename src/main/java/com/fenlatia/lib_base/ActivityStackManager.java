/*
 * Keeps one process-wide list of live activities. Lifecycle callbacks feed add and remove, and
 * finishAllActivities closes every listed activity and then empties the list.
 */
package com.fenlatia.lib_base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 存活 Activity 的栈，由 Application 的生命周期回调维护
 */
public class ActivityStackManager {

    private static final ActivityStackManager INSTANCE = new ActivityStackManager();

    private final List<Activity> mActivities = new ArrayList<>();

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    /** onActivityCreated 时调用 */
    public void addActivity(Activity activity) {
        // The contains check keeps an activity from being listed twice if a created callback
        // repeats.
        if (!mActivities.contains(activity)) mActivities.add(activity);
    }

    /** onActivityDestroyed 时调用 */
    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * 关闭所有 Activity（退出 App）
     */
    public void finishAllActivities() {
        // The loop walks a copy, so removeActivity calls made while activities finish cannot
        // change the list mid-loop.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!activity.isFinishing()) activity.finish();
        }
        mActivities.clear();
    }
}
