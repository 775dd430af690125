/*
 * Draws each similar-goods entry as a card with its name, price text, unit, a rounded image and
 * two badges. The video badge appears when the entry has a non-empty video value. The recommend
 * badge appears only when isFavor equals 1.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.adapter;

import android.text.TextUtils;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.GoodsDetailModel;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;

import java.util.List;

public class GoodsRecommendAdapter extends BaseQuickAdapter<GoodsDetailModel.SimilarListBean, BaseViewHolder> {
    public GoodsRecommendAdapter(List<GoodsDetailModel.SimilarListBean> data) {
        super(R.layout.item_goods_detail_recommend_layout, data);
    }

    //填充数据的地方
    @Override
    protected void convert(BaseViewHolder helper, GoodsDetailModel.SimilarListBean item) {
        //给对应的TextView设置内容
        helper.setText(R.id.tv_title, item.getGoodsName());
        helper.setText(R.id.tv_price, item.getEuroPriceTxt());
        // The unit follows a slash, so kg becomes "/kg", next to the already formatted price text.
        helper.setText(R.id.tv_company, "/" + item.getGoodsUnit());

        //使用Glide加载图片
        AppCompatImageView imageView = helper.getView(R.id.iv_logo);
        // Glide centre-crops the main image and rounds it with 5 dp corners, converted to pixels
        // for the screen density.
        GlideApp.with(getContext()).load(item.getMainImage()).transform(new MultiTransformation(new CenterCrop(), new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics())))).into(imageView);

        //视频和推荐
        if (TextUtils.isEmpty(item.getGoodsVideo())) {
            // Both badges get their visibility set on every bind, so a recycled card never keeps a
            // badge from its previous entry.
            helper.setGone(R.id.iv_video, true);
        } else {
            helper.setVisible(R.id.iv_video, true);
        }
        helper.setVisible(R.id.iv_recommend, 1 == item.getIsFavor());
    }
}
