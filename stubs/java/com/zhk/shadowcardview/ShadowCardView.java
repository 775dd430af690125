// Stands in for ShadowCardView (com.zhk.shadowcardview): a plain FrameLayout; the layouts only
// inflate it and the code only shows or hides it.
package com.zhk.shadowcardview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowCardView extends FrameLayout {

    public ShadowCardView(Context context) {
        super(context);
    }

    public ShadowCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
