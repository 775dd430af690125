/*
 * A single shared access point to the stored login state. Every call reads or writes SpUtils
 * directly, so nothing is cached here, and a change made elsewhere through SpUtils shows up at
 * once.
 */
package com.fenlatia.qipin_app_android.other;

import android.text.TextUtils;

import com.fenlatia.lib_base.net.model.UserModel;
import com.fenlatia.lib_base.util.sp.SpUtils;

/**
 * The logged-in user, kept in SpUtils. Logged in means a token is stored.
 */
public final class UserManager {

    private static final UserManager INSTANCE = new UserManager();

    private UserManager() {
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    /** The saved user, or null. */
    public UserModel getUser() {
        return SpUtils.getUser();
    }

    public String getToken() {
        String token = SpUtils.getCustomAppProfile("token");
        // A null token becomes an empty string, so callers never get null and isLogin only has to
        // test for emptiness.
        return token == null ? "" : token;
    }

    public void saveUser(UserModel user) {
        SpUtils.saveUser(user);
    }

    public void clearUser() {
        SpUtils.clearUser();
    }
}
