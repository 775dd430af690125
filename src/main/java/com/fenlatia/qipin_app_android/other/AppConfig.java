/*
 * Every getter reads its system property on each call, so changing a property takes effect at the
 * next call rather than being fixed at startup.
 */
package com.fenlatia.qipin_app_android.other;

import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

/**
 * Build-time settings. The hosts come from system properties so that tests and the start script
 * can point the app at the stub server; the default is this machine's loopback.
 */
public final class AppConfig {

    private AppConfig() {
    }

    /** API base, without trailing slash. */
    public static String getHostUrl() {
        return System.getProperty("qipin.host", "http://127.0.0.1:8787");
    }

    /** H5 base, ending with "/". */
    public static String getH5HostUrl() {
        // The default is built from the current API base, so setting only the API host moves both.
        return System.getProperty("qipin.h5", getHostUrl() + "/h5/");
    }

    /** Bugly app id; empty unless set. */
    public static String getBuglyId() {
        return System.getProperty("qipin.bugly", "");
    }

    public static boolean isDebug() {
        // Any value other than "true", ignoring case, gives false; unset means debug.
        return Boolean.parseBoolean(System.getProperty("qipin.debug", "true"));
    }

    /** Mini-program version shared to WeChat: the preview build while debugging, else the release. */
    public static int getMiniprogramType() {
        return isDebug() ? WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW : WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
    }
}
