/*
 * Binds the shared tab row to a classic ViewPager. A page change restyles the tabs through select,
 * and a tap or setCurrentTab moves the pager when it shows another page. setTabSpaceEqual and
 * setTabWidth change the width rule and apply it again to the tabs already built.
 */
package com.fenlatia.lib_base.ui.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Text tabs (title and optional second line) tied to a ViewPager: the current tab follows the
 * page, and a tapped or set tab moves the pager. Tabs share the width equally, or have a fixed
 * width and scroll sideways.
 */
public class SlidingTabLayout extends BaseTabLayout {

    private ViewPager mViewPager;
    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager, String[] titles) {
        // Copies the array into a list and gives no second lines.
        setViewPager(viewPager, new ArrayList<>(Arrays.asList(titles)), null);
    }

    public void setViewPager(ViewPager viewPager, ArrayList<String> titles, ArrayList<String> titles2) {
        if (mViewPager != null) {
            // Detaches from the old pager, so it no longer moves these tabs.
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(mPageListener);
        setTabs(titles, titles2);
    }

    public void setTabSpaceEqual(boolean tabSpaceEqual) {
        mTabSpaceEqual = tabSpaceEqual;
        relayoutTabs();
    }

    /** Tab width in dp, used while the tabs do not share the width equally. */
    public void setTabWidth(float tabWidthDp) {
        // For example, 80dp at density 3 is stored as 240px. The value only matters after
        // setTabSpaceEqual(false), since equal spacing is the default.
        mTabWidth = px(TypedValue.COMPLEX_UNIT_DIP, tabWidthDp);
        relayoutTabs();
    }

    @Override
    public void setCurrentTab(int position) {
        super.setCurrentTab(position);
        // Reuses the tap hook so that a set tab also moves the pager; unlike a tap, this runs even
        // when the tab was already current.
        onTabTapped(position);
    }

    @Override
    void onTabTapped(int position) {
        // Skips setCurrentItem when the pager already shows this page.
        if (mViewPager != null && mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position);
        }
    }
}
