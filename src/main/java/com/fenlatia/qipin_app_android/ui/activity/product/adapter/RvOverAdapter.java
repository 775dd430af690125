/*
 * Binds one goods card: the name, the price text, the unit prefixed with "/", and a main image
 * that Glide center-crops and rounds to 5 dp. A video marker appears only when a video string is
 * present, and a label only when one is given. The binding matches RvNewProductInsideAdapter
 * except that it uses its own layout and draws no divider.
 */
package com.fenlatia.qipin_app_android.ui.activity.product.adapter;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.GoodsDetailModel;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;

import java.util.List;

public class RvOverAdapter extends BaseQuickAdapter<GoodsDetailModel.SimilarListBean, BaseViewHolder> {
    public RvOverAdapter(@Nullable List<GoodsDetailModel.SimilarListBean> data) {
        super(R.layout.item_over_hair, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsDetailModel.SimilarListBean item) {
        helper.setText(R.id.tv_title, item.getGoodsName());
        helper.setText(R.id.tv_price, item.getEuroPriceTxt());
        helper.setText(R.id.tv_unit,  "/" + item.getGoodsUnit());

        ImageView ivBg = helper.getView(R.id.iv_bg);
        // CenterCrop runs before RoundedCorners, so the corners are cut from the cropped image.
        // The 5 dp radius becomes pixels by screen density, for example 15 px at density 3.0.
        GlideApp.with(getContext()).load(item.getMainImage()).
                transform(new MultiTransformation<>(new CenterCrop(),new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics())))).
                into(ivBg);
        // Both branches set the marker's state because recycled holders keep the previous item's
        // visibility.
        if (TextUtils.isEmpty(item.getGoodsVideo())) {
            helper.setGone(R.id.iv_video, true);
        } else {
            helper.setVisible(R.id.iv_video, true);
        }
        if (TextUtils.isEmpty(item.getGoodsLabel())) {
            helper.getView(R.id.tv_label).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.tv_label).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_label, item.getGoodsLabel());
        }
    }
}
