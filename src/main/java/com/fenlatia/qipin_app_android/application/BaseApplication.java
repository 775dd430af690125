/*
 * Sets up app-wide defaults in two stages: a static block that fixes the refresh header and footer
 * when the class loads, before any layout can be inflated, and onCreate, which starts the HTTP
 * client and the toast library and then reports each activity's creation and destruction to the
 * stack manager.
 */
package com.fenlatia.qipin_app_android.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fenlatia.lib_base.ActivityStackManager;
import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.lzy.okgo.OkGo;

import wendu.dsbridge.DWebView;

/**
 * App entry: network, toasts and the activity stack are set up before any screen runs.
 * Bugly and the IM login are started by MainActivity.
 */
public class BaseApplication extends Application {

    /** The single app-wide WebView (created by MainActivity, reused by the goods detail page). */
    public static DWebView sWebView;

    static {
        // The refresh lists pull, refresh and load more through a header and footer; the layouts name none.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        OkGo.getInstance().init(this);
        ToastUtils.init(this);
        // Registered during onCreate, so every activity created afterwards is reported here.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Only creation and destruction are reported; the other callbacks are required by
                // the interface and stay empty.
                ActivityStackManager.getInstance().addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityStackManager.getInstance().removeActivity(activity);
            }
        });
    }
}
