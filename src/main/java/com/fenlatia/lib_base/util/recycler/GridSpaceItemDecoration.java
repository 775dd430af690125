/*
 * Derives each item's left, right and top offsets from its adapter position alone, with the column
 * taken as position modulo the span count, so every item is treated as one span wide.
 */
package com.fenlatia.lib_base.util.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格间距（px）：edge 为左右外边距，top 为第一行上方的间距，spacing 为列间距，
 * verticalSpacing 为行间距。例如 (3, 0, 0, 5dp, 10dp) 是三列、列间 5dp、行间 10dp；
 * (1, 0, 10dp, 0, 10dp) 是单列、每行上方 10dp。
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpanCount;
    private final int mEdge;
    private final int mTop;
    private final int mSpacing;
    private final int mVerticalSpacing;

    public GridSpaceItemDecoration(int spanCount, int edge, int top, int spacing, int verticalSpacing) {
        mSpanCount = spanCount;
        mEdge = edge;
        mTop = top;
        mSpacing = spacing;
        mVerticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items being removed or not yet bound have no position and keep the zero offsets they
        // arrive with.
        if (position == RecyclerView.NO_POSITION) return;
        int column = position % mSpanCount;
        // 每列分得相同的水平留白，保证各列宽度一致
        int share = (2 * mEdge + (mSpanCount - 1) * mSpacing) / mSpanCount;
        outRect.left = mEdge + column * (mSpacing - share);
        outRect.right = share - outRect.left;
        // The first row gets the top margin; every later row gets the row spacing above it.
        outRect.top = position < mSpanCount ? mTop : mVerticalSpacing;
    }
}
