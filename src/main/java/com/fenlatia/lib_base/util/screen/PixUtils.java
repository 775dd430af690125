/*
 * Sizes come from the system-wide display metrics, not the app's resources. The click throttle
 * keeps one timestamp for the whole app, reset when the Application changes, and returns true to
 * allow a click, the opposite sense of the per-view helper.
 */
package com.fenlatia.lib_base.util.screen;

import android.app.Application;
import android.content.res.Resources;
import android.os.SystemClock;

import com.fenlatia.lib_base.util.app.AppGlobals;

/**
 * 尺寸换算、屏幕宽高与防快速点击
 */
public class PixUtils {

    private static final int MIN_CLICK_DELAY_TIME = 500;
    private static long sLastClickTime = -1;
    private static Application sOwner;

    public static int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to nearest, e.g. 10dp at density 2.75 is 27.5 and
        // becomes 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * @return true 表示允许本次点击（距上次放行已超过 500 毫秒）
     */
    public static synchronized boolean isFastClick() {
        Application app = AppGlobals.getApplication();
        if (sOwner != app) {
            sLastClickTime = -1;
            sOwner = app;
        }
        long now = SystemClock.elapsedRealtime();
        // -1 marks that no click has been allowed yet; a clock earlier than the record also lets
        // the click through.
        if (sLastClickTime >= 0 && now >= sLastClickTime && now - sLastClickTime < MIN_CLICK_DELAY_TIME) {
            return false;
        }
        sLastClickTime = now;
        return true;
    }
}
