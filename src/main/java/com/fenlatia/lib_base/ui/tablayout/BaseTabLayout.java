/*
 * Holds one horizontal LinearLayout strip inside the scroll view. setTabs fills the strip with one
 * vertical tab per title, each holding a title TextView at child index 0 and a title2 TextView at
 * index 1. select is the single place that restyles the tabs and scrolls the current one toward
 * the middle. onTabClick calls select on a tap and then notifies the listener and the onTabTapped
 * hook, while subclasses call select directly when their pager moves. mCurrentTab is the only
 * selection state, and the width rules reach each tab through tabParams.
 */
package com.fenlatia.lib_base.ui.tablayout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlatia.lib_base.ui.tablayout.listener.OnTabSelectListener;

import java.util.List;

/**
 * A row of text tabs, each with a title and an optional second line (title2). The current tab is
 * drawn in the brand colour; tapping another tab makes it current and reports it. The row scrolls
 * sideways when the tabs are wider than the view.
 */
abstract class BaseTabLayout extends HorizontalScrollView {

    private static final int SELECTED_COLOR = 0xFFFE8900;
    private static final int UNSELECTED_COLOR = 0xFFA79E94;

    private final LinearLayout mStrip;
    private OnTabSelectListener mListener;
    /**
     * Index into the strip; setTabs clamps it to the tab range, while select stores whatever it is
     * given.
     */
    private int mCurrentTab;
    /** Equal-width tabs filling the view, else tabs of mTabWidth px (or their own width if 0). */
    boolean mTabSpaceEqual = true;
    int mTabWidth;

    BaseTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the strip to the view's width when the tabs are narrower, so
        // equal-weight tabs share the full width.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mStrip = new LinearLayout(context);
        // The strip wraps its content, so it can grow wider than the view and scroll.
        addView(mStrip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Rebuilds the tabs; titles2 may be null or shorter than titles. */
    void setTabs(List<String> titles, List<String> titles2) {
        mStrip.removeAllViews();
        // The 10dp side padding of each tab is converted once for the whole loop.
        int padding = px(TypedValue.COMPLEX_UNIT_DIP, 10);
        for (int i = 0; i < titles.size(); i++) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.addView(newText(titles.get(i), 14));
            // A null or shorter titles2 gives this tab no second line instead of raising an index
            // error.
            String title2 = titles2 != null && i < titles2.size() ? titles2.get(i) : null;
            // A title2 view is always added, even when empty, so every tab has two children and
            // title2() can read index 1.
            TextView title2View = newText(title2, 11);
            title2View.setVisibility(title2 == null || title2.isEmpty() ? GONE : VISIBLE);
            tab.addView(title2View);
            final int position = i;
            tab.setOnClickListener(v -> onTabClick(position));
            mStrip.addView(tab, tabParams());
        }
        // Keeps the old selection when it still fits and clamps it otherwise. For example, with
        // tab 4 current and 3 new titles, min(4, 2) gives 2; with no titles, min gives -1 and max
        // lifts it to 0.
        mCurrentTab = Math.max(0, Math.min(mCurrentTab, titles.size() - 1));
        // select restyles and scrolls but never calls the listener, so rebuilding the tabs is not
        // reported as a tap.
        select(mCurrentTab);
    }

    private TextView newText(String text, int sp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setSingleLine();
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    private LinearLayout.LayoutParams tabParams() {
        // A zero width with weight 1 splits the strip's width evenly among the tabs.
        if (mTabSpaceEqual) {
            return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        }
        return new LinearLayout.LayoutParams(mTabWidth > 0 ? mTabWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Applies mTabSpaceEqual and mTabWidth to the tabs there are. */
    void relayoutTabs() {
        for (int i = 0; i < mStrip.getChildCount(); i++) {
            // Needed after mTabSpaceEqual or mTabWidth changes, because setTabs applies the width
            // rule only to the tabs it creates.
            mStrip.getChildAt(i).setLayoutParams(tabParams());
        }
    }

    private void onTabClick(int position) {
        // A tap on the current tab only reports a reselect: no restyle and no onTabTapped.
        if (position == mCurrentTab) {
            if (mListener != null) {
                mListener.onTabReselect(position);
            }
            return;
        }
        // Order is restyle, then listener, then the subclass hook. A pager moved in the hook fires
        // its own page callback after the listener has run, and that callback calls select again
        // with the same index.
        select(position);
        if (mListener != null) {
            mListener.onTabSelect(position);
        }
        onTabTapped(position);
    }

    /** Called after a tap made another tab current. */
    void onTabTapped(int position) {
    }

    /** Makes the tab current and restyles the row, without telling anyone. */
    void select(int position) {
        // Stored before the loop even when out of range; in that case no tab is coloured as
        // current.
        mCurrentTab = position;
        for (int i = 0; i < mStrip.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) mStrip.getChildAt(i);
            for (int j = 0; j < tab.getChildCount(); j++) {
                TextView text = (TextView) tab.getChildAt(j);
                text.setTextColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
                // Only the first line (j == 0) of the current tab turns bold; its second line is
                // recoloured but keeps the normal weight.
                text.setTypeface(null, i == position && j == 0 ? Typeface.BOLD : Typeface.NORMAL);
            }
        }
        View tab = mStrip.getChildAt(position);
        if (tab != null) {
            // Posted so that widths are known after layout; the offset centres the tab. For
            // example, a 100px tab at left 300 in a 400px view scrolls to 300 - (400 - 100) / 2 =
            // 150. The scroll view clamps targets below 0 or past the end.
            post(() -> smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0));
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public void setCurrentTab(int position) {
        // Goes through select only, so the listener hears nothing; subclasses override this to
        // move their pager.
        select(position);
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public int getTabCount() {
        return mStrip.getChildCount();
    }

    /** Shows the second line of the tab, if it has text. */
    public void showTitle2(int position) {
        TextView title2 = title2(position);
        if (title2 != null) {
            // An empty second line stays GONE, so it never leaves a blank gap under the title.
            title2.setVisibility(title2.getText().length() > 0 ? VISIBLE : GONE);
        }
    }

    public void hideTitle2(int position) {
        TextView title2 = title2(position);
        if (title2 != null) {
            title2.setVisibility(GONE);
        }
    }

    private TextView title2(int position) {
        ViewGroup tab = (ViewGroup) mStrip.getChildAt(position);
        // Index 1 is the title2 view added in setTabs; getChildAt gives null for a position
        // outside the strip, and that null is passed on.
        return tab == null ? null : (TextView) tab.getChildAt(1);
    }

    int px(int unit, float value) {
        // Rounded to whole px, because the result is used for padding and layout widths.
        return Math.round(TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics()));
    }
}
