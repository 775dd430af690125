/*
 * Shows the user's collected goods: name, price, unit, image, an optional video icon and label,
 * with a gray overlay on any item whose goods status is not 2. A checkmark view, iv_gou, appears
 * only while mIsVis is true, and its selected state follows each item's click field. setUpGou
 * sends a payload for one position, which routes to the payload overload of convert. That overload
 * flips the item's click flag and the checkmark without rebinding the rest of the row.
 */
package com.fenlatia.qipin_app_android.ui.activity.me.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;
import com.fenlatia.qipin_app_android.ui.activity.me.model.CollectBean;

import java.util.List;

public class RvMyCollectAdapter extends BaseQuickAdapter<CollectBean.DataBean, BaseViewHolder> {
    /**
     * Whether the iv_gou checkmarks are shown; it stays false until setmIsVis changes it.
     */
    private boolean mIsVis=false;
    public RvMyCollectAdapter(@Nullable List<CollectBean.DataBean> data) {
        super(R.layout.item_my_collect, data);
    }
    @Override
    protected void convert(BaseViewHolder helper, CollectBean.DataBean item, List<?> payloads) {

        // An empty payload list means a full rebind. Any payload, such as the one setUpGou sends,
        // toggles the selection: click 0 becomes 1 with the view selected, and any other value
        // becomes 0 with the view deselected.
        if(payloads.isEmpty()){
            convert(helper,item);
        }else{
            if(item.click==0){
                item.click=1;
                helper.getView(R.id.iv_gou).setSelected(true);
            }else{
                item.click=0;
                helper.getView(R.id.iv_gou).setSelected(false);
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void convert(BaseViewHolder holder, CollectBean.DataBean data) {
        holder.setText(R.id.tv_title, data.getGoodsName());
        holder.setText(R.id.tv_price, data.getEuroPriceTxt());
        holder.setText(R.id.tv_unit, "/"+data.getGoodsUnit());
        GlideApp.with(getContext()).load(data.getMainImage())
                .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners((int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics()))))
                .into((ImageView) holder.getView(R.id.iv_bg));
        if(TextUtils.isEmpty(data.getGoodsVideo())){
            holder.setGone(R.id.iv_video,true);
        }else{
            holder.setVisible(R.id.iv_video,true);
        }

        if(TextUtils.isEmpty(data.getGoodsLabel())){
            holder.getView(R.id.tv_label).setVisibility(View.GONE);
        }else{
            holder.getView(R.id.tv_label).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_label,data.getGoodsLabel());
        }

        // Status 2 shows the price and normal colors. Every other status shows the gray overlay
        // and hides the price block with INVISIBLE, so the layout keeps its space, and it switches
        // the title and label to gray styling.
        if (data.getGoodsStatus() != 2){
            holder.getView(R.id.bg_gray).setVisibility(View.VISIBLE);
            holder.getView(R.id.ll_price).setVisibility(View.INVISIBLE);
            ((TextView)holder.getView(R.id.tv_title)).setTextColor(Color.parseColor("#A79E94"));
            ((TextView)holder.getView(R.id.tv_label)).setTextColor(Color.parseColor("#A79E94"));
            ((TextView)holder.getView(R.id.tv_label)).setBackgroundResource(R.drawable.bg_round_gray_2r);
        }else{
            holder.getView(R.id.bg_gray).setVisibility(View.GONE);
            holder.getView(R.id.ll_price).setVisibility(View.VISIBLE);
            ((TextView)holder.getView(R.id.tv_title)).setTextColor(Color.parseColor("#2C2319"));
            ((TextView)holder.getView(R.id.tv_label)).setTextColor(Color.parseColor("#FF7D00"));
            ((TextView)holder.getView(R.id.tv_label)).setBackgroundResource(R.drawable.bg_round_red_2r);
        }

        // Visibility and selection are both set on every bind, so recycled rows follow the current
        // mode and the current item's state.
        if(mIsVis){
            holder.getView(R.id.iv_gou).setVisibility(View.VISIBLE);
        }else{
            holder.getView(R.id.iv_gou).setVisibility(View.GONE);
        }
        if(data.click==0){
            holder.getView(R.id.iv_gou).setSelected(false);
        }else{
            holder.getView(R.id.iv_gou).setSelected(true);
        }
    }


    /**
     * A mode change rebinds all rows, since the checkmark visibility of every row depends on it.
     */
    public void setmIsVis(boolean isVis){
        this.mIsVis=isVis;
        notifyDataSetChanged();
    }
    /**
     * The payload only has to be non-null so that the payload list is non-empty; calling this
     * twice on one position restores the first state.
     */
    public void setUpGou(int position){
        notifyItemChanged(position,true);
    }
}
