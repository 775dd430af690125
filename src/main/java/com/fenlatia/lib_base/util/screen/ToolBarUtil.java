/*
 * Both heights come from the platform's own dimen resources, looked up by name at runtime.
 */
package com.fenlatia.lib_base.util.screen;

import android.content.Context;
import android.content.res.Resources;

/**
 * 状态栏、导航栏高度（px），取系统 dimen
 */
public class ToolBarUtil {

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getNavBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    private static int getSystemDimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier gives 0 when the name doesn't exist, and the height is then reported as 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
