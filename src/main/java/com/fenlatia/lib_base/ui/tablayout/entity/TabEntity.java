/*
 * Holds one tab's title and its two icon resource ids, fixed at construction, and hands them back
 * unchanged through the tab interface.
 */
package com.fenlatia.lib_base.ui.tablayout.entity;

public class TabEntity implements CustomTabEntity {

    private final String mTitle;
    private final int mSelectedIcon;
    private final int mUnselectedIcon;

    /**
     * Stores the arguments as given, with no checks: a null title or a zero icon id is returned as
     * is.
     */
    public TabEntity(String title, int selectedIcon, int unselectedIcon) {
        mTitle = title;
        mSelectedIcon = selectedIcon;
        mUnselectedIcon = unselectedIcon;
    }

    @Override
    public String getTabTitle() {
        return mTitle;
    }

    @Override
    public int getTabSelectedIcon() {
        return mSelectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return mUnselectedIcon;
    }
}
