// Stands in for TUIKit's TUILogin (com.tencent.qcloud.tuicore): login logs in to the in-memory IM
// stand-in (V2TIMManager) and calls back; init has nothing to set up.
package com.tencent.qcloud.tuicore;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;

public class TUILogin {

    /** Nothing to connect to: the arguments are accepted and ignored (the app passes null for the last two). */
    public static void init(Context context, int sdkAppId, Object config, Object listener) {
    }

    /** Any non-empty userId logs in; userSig is not checked. */
    public static void login(String userId, String userSig, V2TIMCallback callback) {
        V2TIMManager.getInstance().login(userId, userSig, callback);
    }
}
