/*
 * Lists one row per second-level category inside an expanded first-level row and highlights the
 * item at mInClick. The owner seeds mInClick through the constructor and moves it through
 * setClickPos.
 */
package com.fenlatia.qipin_app_android.ui.fragment.sort.adapter;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.ui.fragment.sort.bean.LeftInfoBean;

import java.util.List;

public class RvLeftInsideAdapter extends BaseQuickAdapter<LeftInfoBean.Data, BaseViewHolder> {

    private int mInClick = 0;

    public RvLeftInsideAdapter(@Nullable List<LeftInfoBean.Data> data, int pos) {
        super(R.layout.item_sort_left_inside, data);
        this.mInClick = pos;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, LeftInfoBean.Data item) {
        holder.setText(R.id.tv_title, item.getCategory());
        // Both branches set the state because recycled holders keep the last row's selection.
        if (mInClick == holder.getAdapterPosition()) {
            holder.getView(R.id.tv_title).setSelected(true);
        } else {
            holder.getView(R.id.tv_title).setSelected(false);
        }
        holder.getView(R.id.tv_title).setBackgroundColor(Color.parseColor("#f8f8f8"));
    }


    public void setClickPos(int pos) {
        mInClick = pos;
        // A full rebind clears the old highlight as well as drawing the new one.
        notifyDataSetChanged();
    }
}
