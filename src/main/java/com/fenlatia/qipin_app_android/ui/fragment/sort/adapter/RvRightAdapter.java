/*
 * Binds goods items into the right-hand list: name, price text, unit, and an image loaded with
 * Glide. A video marker is shown only for items that have a video.
 */
package com.fenlatia.qipin_app_android.ui.fragment.sort.adapter;

import android.text.TextUtils;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.GoodsDetailModel;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;

import java.util.List;

public class RvRightAdapter extends BaseQuickAdapter<GoodsDetailModel.SimilarListBean, BaseViewHolder> {
    public RvRightAdapter(@Nullable List<GoodsDetailModel.SimilarListBean> data) {
        super(R.layout.item_sort_right, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, GoodsDetailModel.SimilarListBean item) {
        holder.setText(R.id.tv_title, item.getGoodsName());
        holder.setText(R.id.tv_price, item.getEuroPriceTxt());
        // The unit is prefixed with a slash, so a unit of kg reads /kg.
        holder.setText(R.id.tv_company, "/" + item.getGoodsUnit());
        // TextUtils.isEmpty covers null as well as empty. Both branches set visibility because
        // holders are recycled.
        if (TextUtils.isEmpty(item.getGoodsVideo())) {
            holder.setGone(R.id.iv_video, true);
        } else {
            holder.setVisible(R.id.iv_video, true);
        }
        RequestOptions options = new RequestOptions().placeholder(R.drawable.imgs_error).error(R.drawable.imgs_error);
        AppCompatImageView view = holder.getView(R.id.iv_img);
        // Center-crop runs before the rounding, so the corners are cut on the cropped image. The 5
        // dp radius is converted to pixels, for example 15 px at a density of 3. The error
        // drawable also serves as the placeholder.
        GlideApp.with(getContext()).load(item.getMainImage()).apply(options).transform(new MultiTransformation(new CenterCrop(), new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics())))).into(view);
    }
}
