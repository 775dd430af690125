// Stands in for BannerViewPager 3.x (com.zhpan.bannerview): a FrameLayout holding a ViewPager2
// with a slider indicator at the bottom and an auto-advancing loop.
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPager<T> extends FrameLayout {

    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }

    private static final int INTERVAL = 3000;

    private final ViewPager2 mPager;
    private final Indicator mIndicator;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<ViewPager2.OnPageChangeCallback> mCallbacks = new ArrayList<>();
    private BaseBannerAdapter<T> mAdapter;
    private OnPageClickListener mClickListener;
    private int mScrollDuration;
    /**
     * The loop stays off until startLoop is called, whereas BannerViewPager turns auto-play on by
     * default.
     */
    private boolean mLooping;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            int count = getCount();
            // The pager here holds exactly count pages, so neither a swipe nor this step runs on
            // past the last page. BannerViewPager's looping adapter instead reports a very large
            // item count, so the last page scrolls smoothly on to the first.
            if (count > 1) {
                int current = mPager.getCurrentItem();
                // The last page wraps to the first without animation.
                mPager.setCurrentItem((current + 1) % count, current + 1 < count);
            }
            schedule();
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mPager = new ViewPager2(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new Indicator(context, density);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (10 * density);
        addView(mIndicator, lp);
        mPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                mIndicator.mCurrent = position;
                mIndicator.invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A finger on the pager pauses the loop until the page settles.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    mHandler.removeCallbacks(mNext);
                } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    schedule();
                }
            }
        });
    }

    public BannerViewPager<T> setIndicatorHeight(int height) {
        mIndicator.mHeight = height;
        mIndicator.requestLayout();
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderWidth(int width) {
        mIndicator.mWidth = width;
        mIndicator.requestLayout();
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderGap(int gap) {
        mIndicator.mGap = gap;
        mIndicator.requestLayout();
        return this;
    }

    /** Stored only: page changes use ViewPager2's own smooth scroll. */
    public BannerViewPager<T> setScrollDuration(int duration) {
        mScrollDuration = duration;
        return this;
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        mAdapter = adapter;
        adapter.mClickListener = mClickListener;
        return this;
    }

    public BannerViewPager<T> setOnPageClickListener(OnPageClickListener listener) {
        mClickListener = listener;
        if (mAdapter != null) {
            mAdapter.mClickListener = listener;
        }
        return this;
    }

    public BannerViewPager<T> registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        mCallbacks.add(callback);
        mPager.registerOnPageChangeCallback(callback);
        return this;
    }

    /** Attaches the adapter set by setAdapter to the pager. */
    public void create() {
        mPager.setAdapter(mAdapter);
        updateIndicator();
        schedule();
    }

    public void create(List<T> data) {
        create();
        refreshData(data);
    }

    /** Replaces the pages with a copy of data and goes back to the first page. */
    public void refreshData(List<T> data) {
        List<T> copy = data == null ? new ArrayList<T>() : new ArrayList<>(data);
        boolean wasEmpty = mAdapter.mData.isEmpty();
        mAdapter.mData.clear();
        mAdapter.mData.addAll(copy);
        mAdapter.notifyDataSetChanged();
        boolean stays = mPager.getCurrentItem() == 0;
        mPager.setCurrentItem(0, false);
        updateIndicator();
        // ViewPager2 reports page 0 again after it was empty or on another page; when new pages
        // replace old ones on page 0 it reports nothing, so the callbacks are told here.
        if (stays && !wasEmpty && !copy.isEmpty() && mPager.getAdapter() != null) {
            for (ViewPager2.OnPageChangeCallback callback : new ArrayList<>(mCallbacks)) {
                callback.onPageSelected(0);
            }
        }
        schedule();
    }

    public void startLoop() {
        mLooping = true;
        schedule();
    }

    public void stopLoop() {
        mLooping = false;
        mHandler.removeCallbacks(mNext);
    }

    private int getCount() {
        return mAdapter == null || mPager.getAdapter() == null ? 0 : mAdapter.getItemCount();
    }

    private void schedule() {
        mHandler.removeCallbacks(mNext);
        if (mLooping && getCount() > 1 && isAttachedToWindow()) {
            mHandler.postDelayed(mNext, INTERVAL);
        }
    }

    private void updateIndicator() {
        mIndicator.mCount = getCount();
        mIndicator.mCurrent = mPager.getCurrentItem();
        mIndicator.setVisibility(mIndicator.mCount > 1 ? VISIBLE : GONE);
        mIndicator.requestLayout();
        mIndicator.invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }

    /** A row of rounded sliders; the current page's slider is white, the others translucent. */
    private static class Indicator extends View {
        final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int mWidth, mHeight, mGap, mCount, mCurrent;

        Indicator(Context context, float density) {
            super(context);
            mWidth = (int) (8 * density);
            mHeight = (int) (3 * density);
            mGap = (int) (4 * density);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(Math.max(0, mCount * mWidth + (mCount - 1) * mGap), mHeight);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int i = 0; i < mCount; i++) {
                mPaint.setColor(i == mCurrent ? Color.WHITE : 0x80FFFFFF);
                float left = i * (mWidth + mGap);
                canvas.drawRoundRect(left, 0, left + mWidth, mHeight, mHeight / 2f, mHeight / 2f, mPaint);
            }
        }
    }
}
