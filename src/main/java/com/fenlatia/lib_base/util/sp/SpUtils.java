/*
 * Every call fetches the preferences file from the current Application afresh, so stored data
 * follows whichever Application is in use. Writes use apply(), which updates memory at once and
 * saves to disk in the background. The user is kept as a single JSON string through Gson.
 */
package com.fenlatia.lib_base.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlatia.lib_base.net.model.UserModel;
import com.fenlatia.lib_base.util.app.AppGlobals;
import com.google.gson.Gson;

/**
 * SharedPreferences 存储：自定义配置（token、language 等）、App 标志位和登录用户
 */
public class SpUtils {

    private static final String SP_NAME = "app_profile";
    private static final String KEY_USER = "user_model";

    private static SharedPreferences sp() {
        return AppGlobals.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** 未保存时返回 "" */
    public static String getCustomAppProfile(String key) {
        return sp().getString(key, "");
    }

    public static void addCustomAppProfile(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void clearCustomAppProfile(String key) {
        sp().edit().remove(key).apply();
    }

    /** 未保存时返回 true（如 isFirstApp） */
    public static boolean getAppFlag(String key) {
        // The default of true means a flag reads as set until it is first written.
        return sp().getBoolean(key, true);
    }

    public static void setAppFlag(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    /** 保存的用户，未登录时为 null */
    public static UserModel getUser() {
        String json = sp().getString(KEY_USER, null);
        // An absent key means no user; saving null stores the text "null", which also reads back
        // as null.
        return json == null ? null : new Gson().fromJson(json, UserModel.class);
    }

    public static void saveUser(UserModel user) {
        sp().edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public static void clearUser() {
        sp().edit().remove(KEY_USER).apply();
    }
}
