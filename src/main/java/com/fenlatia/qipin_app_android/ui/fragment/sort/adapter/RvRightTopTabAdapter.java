/*
 * Shows second-level categories as tabs with one selected at mClickPos, which starts at the first
 * tab.
 */
package com.fenlatia.qipin_app_android.ui.fragment.sort.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.ui.fragment.sort.bean.LeftInfoBean;

import java.util.List;

public class RvRightTopTabAdapter extends BaseQuickAdapter<LeftInfoBean.Data, BaseViewHolder> {

    private int mClickPos = 0;

    public RvRightTopTabAdapter(@Nullable List<LeftInfoBean.Data> data) {
        super(R.layout.item_right_top_tab, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, LeftInfoBean.Data item) {
        holder.setText(R.id.tv_label, item.getCategory());
        // Both states are set because a recycled holder may carry the previous tab's selection.
        if (mClickPos == holder.getAdapterPosition()) {
            holder.getView(R.id.tv_label).setSelected(true);
        } else {
            holder.getView(R.id.tv_label).setSelected(false);
        }
    }

    public void setmClickPos(int mClickPos) {
        // Rebinds every tab so the old selection is cleared as well as the new one drawn.
        this.mClickPos = mClickPos;
        notifyDataSetChanged();
    }
}
