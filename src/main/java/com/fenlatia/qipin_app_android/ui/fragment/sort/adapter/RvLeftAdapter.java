/*
 * Drives the left list of first-level categories, where the selected row can expand an embedded
 * list of its second-level items. Taps arrive through setClickPos: re-tapping the row held in
 * mOpenPos goes through the payload branch of convert and only toggles that row's sublist, while
 * any other row triggers a full rebind with mIsOpen set so that row expands. Full binds build a
 * fresh RvLeftInsideAdapter for the selected row, seeded with mInPos, and pass its taps to the
 * RvOnInsClickListener.
 */
package com.fenlatia.qipin_app_android.ui.fragment.sort.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.ui.fragment.sort.bean.LeftInfoBean;

import java.util.List;

public class RvLeftAdapter extends BaseQuickAdapter<LeftInfoBean, BaseViewHolder> {

    /**
     * Adapter position of the selected row; it starts at 0, so the first row is selected before
     * any tap.
     */
    private int mClickPos = 0;
    // 一级菜单是否要展开
    private boolean mIsOpen;
    // 二级按钮点击的位置
    private int mInPos = 0;

    // 打开列表的位置
    private int mOpenPos = -1;


    public RvLeftAdapter(@Nullable List<LeftInfoBean> data) {
        super(R.layout.item_sort_left, data);
    }

    /**
     * Payload binds come only from setClickPos re-tapping the open row. They flip the sublist
     * without rebuilding it, and a row with a null or empty second list stays collapsed.
     */
    @Override
    protected void convert(@NonNull BaseViewHolder holder, LeftInfoBean item, @NonNull List<?> payloads) {
        if (payloads.isEmpty()) {
            convert(holder, item);
        } else {
            RecyclerView rvList = holder.getView(R.id.rv_list);
            TextView tvTitle = holder.getView(R.id.tv_title);
            if (rvList.getVisibility() == View.VISIBLE) {
                // 已经打开的列表关闭，箭头向右
                rvList.setVisibility(View.GONE);
                setRightDrawable(1, tvTitle, holder.getAdapterPosition());
                mIsOpen = false;
            } else {
                if (item.getSecondList() != null && item.getSecondList().size() > 0) {
                    rvList.setVisibility(View.VISIBLE);
                    setRightDrawable(2, tvTitle, holder.getAdapterPosition());
                    mIsOpen = true;
                } else {
                    mIsOpen = false;
                    rvList.setVisibility(View.GONE);
                    setRightDrawable(1, tvTitle, holder.getAdapterPosition());
                }
            }
            // Keeps the row recorded so the next tap on it again takes this path.
            mOpenPos = mClickPos;
        }
    }

    /**
     * 注意：这里所有的要区分状态的view都需要设置一遍显示状态，否则会出现position不对的问题
     */
    @Override
    protected void convert(@NonNull BaseViewHolder holder, LeftInfoBean item) {
        holder.setText(R.id.tv_title, item.getCategory());
        RecyclerView rvList = holder.getView(R.id.rv_list);
        TextView tvTitle = holder.getView(R.id.tv_title);
        View vLabel = holder.getView(R.id.v_label);
        TextPaint tp = tvTitle.getPaint();
        // Each branch sets selection, label, bold and arrow, since recycled holders keep whatever
        // the previous row left.
        if (holder.getAdapterPosition() == mClickPos) {
            tvTitle.setSelected(true);
            vLabel.setVisibility(View.VISIBLE);
            tp.setFakeBoldText(true);
            if (mIsOpen) {
                if (item.getSecondList() != null && item.getSecondList().size() > 0) {
                    rvList.setVisibility(View.VISIBLE);
                    RvLeftInsideAdapter mAdapter = new RvLeftInsideAdapter(item.getSecondList(), mInPos);
                    rvList.setLayoutManager(new GridLayoutManager(getContext(), 1));
                    rvList.setAdapter(mAdapter);
                    mAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                            // Storing mInPos lets the next full bind reopen with this item
                            // highlighted. The listener is called without a check, so it must be
                            // set first.
                            mInPos = position;
                            mAdapter.setClickPos(position);
                            onInsClickListener.onClick(position, item.getSecondList().get(position));
                        }
                    });
                    // 箭头向下
                    setRightDrawable(2, tvTitle, holder.getAdapterPosition());
                } else {
                    rvList.setVisibility(View.GONE);
                    // 箭头向右
                    setRightDrawable(1, tvTitle, holder.getAdapterPosition());
                }
            } else if (holder.getAdapterPosition() == 0) {
                // 第一项不显示右侧图标
                setRightDrawable(0, tvTitle, holder.getAdapterPosition());
            }
        } else {
            tvTitle.setSelected(false);
            vLabel.setVisibility(View.INVISIBLE);
            tp.setFakeBoldText(false);
            setRightDrawable(0, tvTitle, holder.getAdapterPosition());
            rvList.setVisibility(View.GONE);
        }
        // Binding the selected row marks it open, which lets a repeated setClickPos with the same
        // position take the payload path.
        if (mClickPos == holder.getAdapterPosition() && mClickPos != mOpenPos) {
            mOpenPos = mClickPos;
        }
        // 最后一个item隐藏横线
        if (holder.getAdapterPosition() == getDefItemCount() - 1) {
            // getDefItemCount counts data items only: with five items, the row at position 4 loses
            // its divider.
            holder.getView(R.id.v_line).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.v_line).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置文本右侧的图标
     *
     * @param type     0：黑色向右箭头；1：黄色向右箭头；2：黄色向下箭头
     * @param viewPos  位置为0或1时不显示
     */
    private void setRightDrawable(int type, TextView textView, int viewPos) {
        // Rows 0 and 1 never get an icon, whatever type is passed.
        if (viewPos == 0 || viewPos == 1) {
            textView.setCompoundDrawables(null, null, null, null);
        } else {
            if (type == 0) {
                Drawable rightDrawable = getContext().getResources().getDrawable(R.mipmap.icon_arrow_right_black);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first.
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, rightDrawable, null);
            } else if (type == 1) {
                Drawable rightDrawable = getContext().getResources().getDrawable(R.mipmap.icon_arrow_right_yellow);
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, rightDrawable, null);
            } else {
                Drawable rightDrawable = getContext().getResources().getDrawable(R.drawable.icon_arrow_down_yellow);
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, rightDrawable, null);
            }
        }
    }


    /**
     * Example: with mOpenPos at 3, setClickPos(3) notifies row 3 alone and toggles its sublist.
     * setClickPos(5) rebinds every row; binding runs on the next layout pass, so mIsOpen is
     * already true, row 5 expands and becomes mOpenPos.
     */
    public void setClickPos(int pos) {
        mClickPos = pos;
        if (mOpenPos == pos) {
            notifyItemChanged(pos, true);
        } else {
            notifyDataSetChanged();
            mIsOpen = true;
        }
    }


    /**
     * Returns the row last bound or toggled as selected, or -1 before the selected row is first
     * bound.
     */
    public int getOpenPos() {
        return mOpenPos;
    }

    /**
     * Sets the second-level index the next full bind highlights; it does not refresh by itself.
     */
    public void setmInPos(int mInPos) {
        this.mInPos = mInPos;
    }

    public interface RvOnInsClickListener {
        void onClick(int pos, LeftInfoBean.Data item);
    }

    private RvOnInsClickListener onInsClickListener;

    public void setOnInsClickListener(RvOnInsClickListener onInsClickListener) {
        this.onInsClickListener = onInsClickListener;
    }
}
