/*
 * Lists text options with one marked as chosen. The row at mClickPos, set at construction and
 * later through setmClickPos, gets the selected state and one color resource; every other row gets
 * the other color.
 */
package com.fenlatia.qipin_app_android.ui.fragment.sort.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.qipin_app_android.R;

import java.util.List;

public class RvScreenAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private int mClickPos;

    public RvScreenAdapter(@Nullable List<String> data, int pos) {
        super(R.layout.item_dialog_screen, data);
        mClickPos = pos;
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, String item) {
        holder.setText(R.id.tv_title, item);
        // Selection and color are set in both branches so recycled rows never keep an old
        // highlight.
        if (mClickPos == holder.getAdapterPosition()) {
            holder.getView(R.id.tv_title).setSelected(true);
            holder.setTextColor(R.id.tv_title,getContext().getResources().getColor(R.color.orange_FE8900));
        } else {
            holder.getView(R.id.tv_title).setSelected(false);
            holder.setTextColor(R.id.tv_title,getContext().getResources().getColor(R.color.black_333));
        }
    }

    public void setmClickPos(int mClickPos) {
        this.mClickPos = mClickPos;
        // Rebinds all rows rather than one item, so the previously chosen row is refreshed too.
        notifyDataSetChanged();
    }
}
