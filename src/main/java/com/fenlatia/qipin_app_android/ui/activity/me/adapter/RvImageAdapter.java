/*
 * Shows a list of image URL strings, loading each one into the row's ImageView through Glide,
 * center-cropped and then given rounded corners.
 */
package com.fenlatia.qipin_app_android.ui.activity.me.adapter;

import android.util.TypedValue;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;

import java.util.List;

public class RvImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public RvImageAdapter(@Nullable List<String> data) {
        super(R.layout.item_order_img,data);
    }

    @Override
    protected void convert(BaseViewHolder holder, String data) {
        ImageView imageView = holder.getView(R.id.iv_img);
        // The corner radius is 5 dp converted to pixels with the screen density, so a density-3
        // screen gets 15 px; center crop runs first, so the corners round the cropped image.
        GlideApp.with(getContext()).load(data)
                .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners((int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics()))))
                .into(imageView);
    }

}
