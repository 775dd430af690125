/*
 * Binds one goods entry inside a category row. It shows the name, the price text and the unit
 * prefixed with "/". Glide loads the main image, center-crops it and rounds it to 5 dp corners. A
 * video marker appears only when the goods has a video, a label only when one is present, and a
 * divider line on every entry except the last.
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

public class RvNewProductInsideAdapter extends BaseQuickAdapter<GoodsDetailModel.SimilarListBean, BaseViewHolder> {
    public RvNewProductInsideAdapter(@Nullable List<GoodsDetailModel.SimilarListBean> data) {
        super(R.layout.item_new_product_inside, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsDetailModel.SimilarListBean item) {
        helper.setText(R.id.tv_title, item.getGoodsName());
        helper.setText(R.id.tv_price, item.getEuroPriceTxt());
        helper.setText(R.id.tv_unit, "/" + item.getGoodsUnit());

        ImageView ivBg = helper.getView(R.id.iv_bg);
        // The 5 dp radius is converted to pixels using the screen density, so at density 2.0 it
        // becomes 10 px. The int cast drops any fraction.
        GlideApp.with(getContext()).load(item.getMainImage()).
                transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics())))).
                into(ivBg);
        // TextUtils.isEmpty is true for null as well as "", so both hide the marker. setGone
        // removes it from the layout, while setVisible shows it again on recycled holders.
        if (TextUtils.isEmpty(item.getGoodsVideo())) {
            helper.setGone(R.id.iv_video, true);
        } else {
            helper.setVisible(R.id.iv_video, true);
        }
        // Label text is set only when a label exists. Otherwise the view is removed so it takes no
        // space.
        if (TextUtils.isEmpty(item.getGoodsLabel())) {
            helper.getView(R.id.tv_label).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.tv_label).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_label, item.getGoodsLabel());
        }
        // The divider separates entries, so the entry whose position equals the data count minus 1
        // gets none. With a single entry, no divider is shown.
        if (helper.getAdapterPosition() == getDefItemCount() - 1) {
            helper.getView(R.id.v_line).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.v_line).setVisibility(View.VISIBLE);
        }
    }
}
