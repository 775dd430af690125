/*
 * The helper instance lives only as a global-layout listener on the first child of the content
 * frame; each layout pass compares the window's visible bottom with the root height and sets that
 * child's height to match.
 */
package com.fenlatia.lib_base.util.screen;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 全屏/沉浸式下 adjustResize 不生效的解决办法：布局变化时把内容视图的高度设为可见区域的高度
 */
public class SoftHideKeyBoardUtil {

    private final View mChildOfContent;
    private int mVisibleBottomPrevious;

    public static void assistActivity(Activity activity) {
        new SoftHideKeyBoardUtil(activity);
    }

    private SoftHideKeyBoardUtil(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Skipping an unchanged bottom stops the layout requested below from triggering another
        // resize; the field starts at 0, so the first pass is always handled.
        if (r.bottom <= 0 || r.bottom == mVisibleBottomPrevious) return;
        mVisibleBottomPrevious = r.bottom;
        ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
        int rootHeight = mChildOfContent.getRootView().getHeight();
        // The keyboard counts as shown when over a quarter of the root is hidden, e.g. root 2000,
        // visible bottom 1200 and parent top 100 give a height of 1100.
        if (rootHeight - r.bottom > rootHeight / 4) {
            // 键盘弹出：内容视图的底边对齐可见区域的底边
            int[] location = new int[2];
            ((View) mChildOfContent.getParent()).getLocationOnScreen(location);
            params.height = r.bottom - location[1];
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mChildOfContent.requestLayout();
    }
}
