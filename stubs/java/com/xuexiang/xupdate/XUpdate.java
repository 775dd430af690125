// Stands in for com.xuexiang.xupdate.XUpdate (2.x API): holds the application and starts update checks.
package com.xuexiang.xupdate;

import android.app.Application;
import android.content.Context;

public final class XUpdate {

    private static final XUpdate INSTANCE = new XUpdate();
    private Application application;

    public static XUpdate get() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public static UpdateManager.Builder newBuild(Context context) {
        return new UpdateManager.Builder(context);
    }
}
