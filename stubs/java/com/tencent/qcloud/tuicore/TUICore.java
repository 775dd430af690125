// Stands in for TUIKit's TUICore (com.tencent.qcloud.tuicore): opening a UI-kit screen by name.
// No UI-kit screens exist in this app (groups are not part of the IM stand-in), so the call is
// logged and nothing opens.
package com.tencent.qcloud.tuicore;

import android.os.Bundle;
import android.util.Log;

public class TUICore {

    public static void startActivity(String activityName, Bundle param) {
        Log.w("TUICore", "no activity registered as " + activityName);
    }
}
