/*
 * Turns tab entities into titles for the shared tab row and adds no pager link, so taps reach the
 * screen only through the OnTabSelectListener.
 */
package com.fenlatia.lib_base.ui.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.fenlatia.lib_base.ui.tablayout.entity.CustomTabEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Equal-width text tabs that report taps; the screen moves its pages itself.
 */
public class CommonTabLayout extends BaseTabLayout {

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One tab per entity; subTitles (may be null) gives each tab its second line. */
    public void setTabData(ArrayList<CustomTabEntity> tabEntities, List<String> subTitles) {
        List<String> titles = new ArrayList<>();
        for (CustomTabEntity entity : tabEntities) {
            // Only the title of each entity is used; subTitles is passed on as it is, and setTabs
            // copes with null or a shorter list.
            titles.add(entity.getTabTitle());
        }
        setTabs(titles, subTitles);
    }
}
