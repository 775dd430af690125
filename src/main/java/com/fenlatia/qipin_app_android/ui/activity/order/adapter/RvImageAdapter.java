/*
 * Shows a grid of image slots from a list of URL strings, sizing each square cell to a third of
 * the screen width after a 58 dp allowance. An empty string shows an add placeholder with the iv_x
 * view hidden; any other string loads through Glide as a center-cropped, rounded image with iv_x
 * shown.
 */
package com.fenlatia.qipin_app_android.ui.activity.order.adapter;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;

import java.util.List;

public class RvImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


    public RvImageAdapter(List<String> listBeanList) {
        super(R.layout.item_image_list, listBeanList);
    }


    @Override
    protected void convert(BaseViewHolder helper, String str) {

        ImageView imageView = helper.getView(R.id.iv_img);

        // Integer division truncates: a 1080 px screen at density 3 gives (1080 − 174) / 3 = 302
        // px per cell.
        int width = (PixUtils.getScreenWidth() - PixUtils.dp2px(58)) / 3;

        FrameLayout frameLayout = helper.getView(R.id.fl_layout);
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        params.width = width;
        params.height = width;
        frameLayout.setLayoutParams(params);

        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        // The image is 10 dp smaller than its cell; in the same example, 302 − 30 = 272 px.
        imageParams.width = width - PixUtils.dp2px(10);
        imageParams.height = width - PixUtils.dp2px(10);
        imageView.setLayoutParams(imageParams);

        // Sizes are set before this branch, so the placeholder and a loaded image fill the same
        // box.
        if (TextUtils.isEmpty(str)){
            imageView.setImageResource(R.mipmap.icon_img_add);
            helper.getView(R.id.iv_x).setVisibility(View.GONE);
        }else {
            helper.getView(R.id.iv_x).setVisibility(View.VISIBLE);
            GlideApp.with(getContext()).load(str)
                    .transform(new MultiTransformation<>(new CenterCrop(),new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, getContext().getResources().getDisplayMetrics()))))
                    .into(imageView);

        }

    }
}
