/*
 * assistActivity attaches a global-layout listener to the first child of the activity's content
 * frame. On each layout, the listener compares the bottom of the visible window frame with the
 * last bottom it saw. When that changes, the child's height is set to the visible bottom if more
 * than a quarter of the root view is covered; otherwise it goes back to MATCH_PARENT.
 */
package com.fenlatia.qipin_app_android.ui.activity.web;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Keeps the page above the soft keyboard when adjustResize has no effect (full-screen/translucent
 * status bar): the content view is resized to the visible frame on every layout change.
 */
public class AndroidBug5497Workaround {

    private final View mChild;
    private final FrameLayout.LayoutParams mParams;
    private int mUsableHeightPrevious;

    public static void assistActivity(Activity activity) {
        // The listener's method reference keeps the instance alive, so the caller need not store
        // it; this must run after setContentView, because the constructor reads the content
        // frame's first child.
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChild = content.getChildAt(0);
        mParams = (FrameLayout.LayoutParams) mChild.getLayoutParams();
        mChild.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChild.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        // Comparing with the last value skips layouts that do not move the bottom, including the
        // one triggered by this method's own requestLayout.
        if (usableHeightNow != mUsableHeightPrevious) {
            int usableHeightSansKeyboard = mChild.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example: a root height of 2000 and a visible bottom of 1200 give a difference of
            // 800, which exceeds 500, so the child becomes 1200 tall; a difference of 100, such as
            // a system bar, restores MATCH_PARENT.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                mParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                mParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            mChild.requestLayout();
            mUsableHeightPrevious = usableHeightNow;
        }
    }
}
