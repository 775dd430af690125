/*
 * Binds one spec row of a goods item: spec value, box size, unit price, ordered quantity and a
 * rounded-corner thumbnail loaded with Glide. It is the innermost of the three nested adapters and
 * is created on each bind by ConfirmOrderBigAdapter over one goods' spec list.
 */
package com.fenlatia.qipin_app_android.ui.activity.order.adapter;

import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.ConfirmOrderModel;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;

import java.math.BigDecimal;
import java.util.List;

public class ConfirmOrderSmallAdapter extends BaseQuickAdapter<ConfirmOrderModel.StoreGoodsListBean.StoreSpecListBean, BaseViewHolder> {

    public ConfirmOrderSmallAdapter(List<ConfirmOrderModel.StoreGoodsListBean.StoreSpecListBean> listBeanList) {
        super(R.layout.item_confirm_order_small_layout, listBeanList);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConfirmOrderModel.StoreGoodsListBean.StoreSpecListBean bean) {
        helper.setText(R.id.tv_title,bean.getGoodsSpecValue());
        // Box amount and unit are joined with no separator, e.g. 12 and "pcs" give "12pcs/箱".
        helper.setText(R.id.tv_box,bean.getBoxAmount()+bean.getGoodsUnit()+"/箱");
        // The unit price is rounded half-up to two places, so 3.456 shows as "€3.46/" followed by
        // the unit.
        helper.setText(R.id.tv_price,"€"+new BigDecimal(bean.getSpecPrice()).setScale(2,BigDecimal.ROUND_HALF_UP)+"/"+bean.getGoodsUnit());
        helper.setText(R.id.tv_number,"×"+bean.getGoodsAmount());

        AppCompatImageView imageView = helper.getView(R.id.iv_img);
        // Center crop runs before the 3 dp corner rounding so the corners apply to the cropped
        // bounds; at density 2.75 the radius is 8.25, truncated to 8 px.
        GlideApp.with(getContext()).load(bean.getFileUrl())
                .transform(new MultiTransformation<>(new CenterCrop(),new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, getContext().getResources().getDisplayMetrics()))))
                .into(imageView);
    }
}
