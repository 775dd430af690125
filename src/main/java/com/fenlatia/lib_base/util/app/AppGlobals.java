/*
 * Static helpers over the platform: the current Application found by reflection, and the app
 * label, version name and code, OS release and package presence read from the package manager. The
 * package lookups share one helper that turns a missing package into null, and each caller maps
 * that null to its own fallback.
 */
package com.fenlatia.lib_base.util.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 全局 Application 与应用信息
 */
public class AppGlobals {

    /**
     * 当前进程的 Application，通过 ActivityThread.currentApplication() 反射取得，无需初始化。
     * 不做缓存：测试中每个用例都有新的 Application。
     */
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            // Any reflection failure becomes this unchecked exception; a null result from the call
            // itself is returned as null.
            throw new IllegalStateException("no current application", e);
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        // A missing package or a missing version name both give an empty string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        // 0 when the package can't be found; the deprecated int field is read, hence the
        // suppression.
        return info == null ? 0 : info.versionCode;
    }

    /** 系统版本，如 "14" */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
