/*
 * Supplies one tab's title and the drawable resource ids used when the tab is selected and when it
 * is not.
 */
package com.fenlatia.lib_base.ui.tablayout.entity;

import androidx.annotation.DrawableRes;

public interface CustomTabEntity {

    String getTabTitle();

    @DrawableRes
    int getTabSelectedIcon();

    @DrawableRes
    int getTabUnselectedIcon();
}
