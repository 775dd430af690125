/*
 * Both constructors end by installing an outline provider, so clipping is in place before the view
 * is first drawn. The outline is rebuilt from the view's current size each time it is requested,
 * so it follows resizes. Taps go to the player's own toggle first and are then passed on to the
 * registered callback.
 */
package com.fenlatia.lib_base.ui.video;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;

import cn.jzvd.JzvdStd;

/**
 * A JzvdStd with 3dp rounded corners that reports taps on its surface (the controls toggle)
 * to a ClickUi while it is not fullscreen.
 */
public class JzvdStdRound extends JzvdStd {

    private ClickUi mClickUi;

    public JzvdStdRound(Context context) {
        super(context);
        round();
    }

    public JzvdStdRound(Context context, AttributeSet attrs) {
        super(context, attrs);
        round();
    }

    private void round() {
        // 3dp converted with the screen density, e.g. 6px at density 2.0; computed once here and
        // captured by the provider.
        final float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without clipping to the outline, the rounded outline would shape only the shadow, not
        // the drawn video and controls.
        setClipToOutline(true);
    }

    public void setClickUi(ClickUi clickUi) {
        mClickUi = clickUi;
    }

    @Override
    public void onClickUiToggle() {
        super.onClickUiToggle();
        // The player's own handling has already run; the callback is skipped in fullscreen and
        // when none is set, so setClickUi(null) turns it off.
        if (mClickUi != null && screen != SCREEN_FULLSCREEN) {
            mClickUi.onClickUiToggle();
        }
    }

    public interface ClickUi {
        void onClickUiToggle();
    }
}
