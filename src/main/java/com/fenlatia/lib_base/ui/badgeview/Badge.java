/*
 * Declares a chainable number badge. Each setter returns the same Badge so calls can be strung
 * together, bindTarget attaches it to a view, and hide returns nothing, which ends a chain.
 */
package com.fenlatia.lib_base.ui.badgeview;

import android.view.View;

/**
 * A number badge drawn over a target view; hidden while the number is 0.
 */
public interface Badge {

    Badge setBadgeNumber(int number);

    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setBadgeBackgroundColor(int color);

    Badge setBadgeTextSize(float size, boolean isSpValue);

    void hide(boolean animate);

    Badge bindTarget(View target);
}
