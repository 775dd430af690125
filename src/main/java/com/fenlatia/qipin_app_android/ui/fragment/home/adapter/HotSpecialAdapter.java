/*
 * Binds goods items into the special-list row: name, price text, unit with a leading slash, an
 * optional label, a video marker and the main image loaded through Glide without extra options.
 */
package com.fenlatia.qipin_app_android.ui.fragment.home.adapter;

import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.GoodsDetailModel;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;

import java.util.List;

public class HotSpecialAdapter extends BaseQuickAdapter<GoodsDetailModel.SimilarListBean, BaseViewHolder> {

    public HotSpecialAdapter(List<GoodsDetailModel.SimilarListBean> data) {
        super(R.layout.item_special_layout, data);
    }

    @Override
    protected void onItemViewHolderCreated(BaseViewHolder holder, int viewType) {
        super.onItemViewHolderCreated(holder, viewType);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsDetailModel.SimilarListBean item) {
        helper.setText(R.id.tv_title, item.getGoodsName());
        helper.setText(R.id.tv_price, item.getEuroPriceTxt());
        // The unit is shown as "/" plus its value, so a unit of kg reads "/kg" beside the price.
        helper.setText(R.id.tv_company, "/" + item.getGoodsUnit());

        //商品盒子类别文本判空
        if (TextUtils.isEmpty(item.getGoodsLabel())) {
            // TextUtils.isEmpty also covers null, so a missing label removes tv_box_name from the
            // layout instead of showing blank text.
            helper.setGone(R.id.tv_box_name, true);
        } else {
            helper.setVisible(R.id.tv_box_name, true);
            helper.setText(R.id.tv_box_name, item.getGoodsLabel());
        }
        if (helper.getAdapterPosition() < 4) {
            helper.setVisible(R.id.iv_video, true);
        } else {
            helper.setVisible(R.id.iv_video, false);
        }
        // The marker ends up shown only for items with a non-empty video value; setGone removes it
        // from the layout otherwise.
        if (TextUtils.isEmpty(item.getGoodsVideo())) {
            helper.setGone(R.id.iv_video, true);
        } else {
            helper.setVisible(R.id.iv_video, true);
        }
        AppCompatImageView ivLogo = helper.getView(R.id.iv_logo);
        GlideApp.with(getContext())
                .load(item.getMainImage()).into(ivLogo);
    }
}
