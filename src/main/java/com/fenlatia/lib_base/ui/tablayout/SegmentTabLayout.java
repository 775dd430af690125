/*
 * Binds the shared tab row to a ViewPager2 in both directions. The page callback calls select,
 * which restyles without reporting, so swipes on the pager never reach the tab listener. A tap or
 * setCurrentTab moves the pager, and the getCurrentItem checks skip calls that would not change
 * the page.
 */
package com.fenlatia.lib_base.ui.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager2.widget.ViewPager2;

import java.util.Arrays;

/**
 * Equal-width text tabs tied to a ViewPager2: the current tab follows the page, and a tapped or
 * set tab moves the pager.
 */
public class SegmentTabLayout extends BaseTabLayout {

    private ViewPager2 mViewPager;
    private final ViewPager2.OnPageChangeCallback mPageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager2 viewPager, String[] titles) {
        // Unregisters from the old pager, so a replaced pager no longer drives these tabs.
        if (mViewPager != null) {
            mViewPager.unregisterOnPageChangeCallback(mPageCallback);
        }
        mViewPager = viewPager;
        viewPager.registerOnPageChangeCallback(mPageCallback);
        // Gives no second lines. The tabs are rebuilt with the old selection clamped, but the
        // pager's current page is not read, so tab and page can differ until the next page change.
        setTabs(Arrays.asList(titles), null);
    }

    @Override
    public void setCurrentTab(int position) {
        // A plain setCurrentTab scrolls the pager smoothly.
        setCurrentTab(position, true);
    }

    public void setCurrentTab(int position, boolean smoothScroll) {
        super.setCurrentTab(position);
        // Moves the pager only when it shows another page, so a call made for the page already
        // shown changes nothing there.
        if (mViewPager != null && mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position, smoothScroll);
        }
    }

    @Override
    void onTabTapped(int position) {
        if (mViewPager != null && mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position);
        }
    }
}
