/*
 * Binds one spec line of an ordered goods item: spec text, units per box, unit price, quantity and
 * a center-cropped image with 3dp rounded corners.
 */
package com.fenlatia.qipin_app_android.ui.activity.me.adapter;

import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.OrderDetailModel;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;

import java.util.List;

public class RvOrderSmallAdapter extends BaseQuickAdapter<OrderDetailModel.GoodsListBean.SpecListBean, BaseViewHolder> {

    public RvOrderSmallAdapter(@Nullable List<OrderDetailModel.GoodsListBean.SpecListBean> data) {
        super(R.layout.item_confirm_order_small_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderDetailModel.GoodsListBean.SpecListBean item) {
        helper.setText(R.id.tv_title, item.getGoodsSpecValue());
        helper.setText(R.id.tv_box, item.getBoxAmount()+item.getGoodsUnit()+"/箱");
        // The line starts with a string, so the values are concatenated: a price of 3.5 with unit
        // kg reads "€3.5/kg".
        helper.setText(R.id.tv_price, "€"+item.getSpecPrice()+"/"+item.getGoodsUnit());
        // The quantity is prefixed with the multiplication sign, so an amount of 4 reads "×4".
        helper.setText(R.id.tv_number, "×"+item.getGoodsAmount());
        AppCompatImageView iv_img = helper.getView(R.id.iv_img);
        // The 3dp corner radius is converted to pixels for the current screen density and
        // truncated to an int. At density 2.0 that is 6px.
        GlideApp.with(getContext()).load(item.getFileUrl()).transform(new MultiTransformation(new CenterCrop(),new RoundedCorners((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3f, (getContext()).getResources().getDisplayMetrics())))).into(iv_img);
    }
}
