/*
 * Binds the top goods item: price, unit, title and a horizontal strip of media. A non-empty video
 * URL goes first in the strip, followed by each image URL from the semicolon-separated image
 * string. Customizable goods get a rounded text badge drawn with the title. Tapping an image opens
 * ImageActivity with only the image URLs, so the tapped position is shifted when a video entry
 * comes before them.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.entity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.GoodsDetailModel;
import com.fenlatia.lib_base.util.recycler.SpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.textstyle.TextStyleUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.ui.activity.detail.adapter.PhotoAdapter;
import com.fenlatia.qipin_app_android.ui.activity.photo.ImageActivity;

import java.util.ArrayList;

/**
 * 产品
 */
public class GoodsProvider extends BaseItemProvider<GoodsDetailEntity> {

    private onListener mListener;


    @Override
    public void convert(BaseViewHolder helper, GoodsDetailEntity data) {




        GoodsDetailModel model = data.getModel();

        AppCompatTextView tvTitle = helper.getView(R.id.tv_title);
        helper.setText(R.id.tv_price, model.getEuroPriceTxt());
        // The unit is shown after a slash, so a unit of kg displays as /kg.
        helper.setText(R.id.tv_company, "/" + model.getGoodsUnit());

        // Only 0 gives a plain title; any other value adds the badge.
        if(model.getIsCustomize() == 0){
            tvTitle.setText(model.getGoodsName());
        } else {
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

            // Badge size follows the screen: at 1080 by 2340 pixels, height is 52 and percentage
            // is 43, so the badge is 129 wide with a font size of 36.
            int height = screenHeight / 45;
            int percentage = screenWidth / 25;

            Drawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .width(3 * percentage)
                    .height(height)
                    .textColor(Color.parseColor("#ffffff"))
                    .fontSize((int) (height * 0.7))
                    .endConfig()
                    .buildRoundRect("可定制", Color.parseColor("#2C2319"), 5);
            // Bounds come from the drawable's minimum size, which follows the width and height
            // configured above.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            TextStyleUtils.setTextStyle(model.getGoodsName(), drawable, tvTitle);
        }

        RecyclerView photoRecycler = helper.getView(R.id.photo_recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        photoRecycler.setLayoutManager(layoutManager);
        // Rebinding reuses the RecyclerView, so the count check keeps the 7dp spacing decoration
        // from being added again on each bind.
        if (photoRecycler.getItemDecorationCount() == 0) photoRecycler.addItemDecoration(new SpaceItemDecoration(0, 0, PixUtils.dp2px(7), 0));

        ArrayList<PhotoItemEntity> photoList = new ArrayList<>();

        // 类型1为视频，类型2为图片
        String goodsVideo = data.getModel().getGoodsVideo();
        if(!TextUtils.isEmpty(goodsVideo)){
            photoList.add(new PhotoItemEntity(1, goodsVideo));
        }

        String goodsImgs = data.getModel().getGoodsImgs();
        // imageList holds only the image URLs, in the same order as in the strip, for
        // ImageActivity.
        ArrayList<String> imageList = new ArrayList<>();
        if (!TextUtils.isEmpty(goodsImgs)) {
            // String.split drops trailing empty parts, so a;b; gives two entries, while a;;b gives
            // three with an empty middle one.
            String[] imgs = goodsImgs.split(";");
            for (int i = 0; i < imgs.length; i++) {
                photoList.add(new PhotoItemEntity(2, imgs[i]));

                imageList.add(imgs[i]);
            }
        }

        PhotoAdapter adapter = new PhotoAdapter(photoList);
        photoRecycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                PhotoItemEntity entity = photoList.get(position);
                // Example: with a video, photoList is video, img0, img1 and imageList has two
                // entries; tapping position 2 finds unequal sizes and opens index 1, which is
                // img1. Without a video the sizes match and the position is used as is. Taps on
                // the video do nothing here.
                if(1 == entity.type){
                }

                else if(2 == entity.type){

                    // 有视频时图片下标要减去视频项
                    ImageActivity.start(getContext(), imageList, imageList.size() == photoList.size() ? position : position - 1);

                }
            }
        });
    }

    public void setListener(onListener l) {
        this.mListener = l;
    }

    @Override
    public int getItemViewType() {
        return GoodsDetailEntity.GOODS;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_goods_detail_one_layout;
    }

    public interface onListener {
        void onLogin();
    }
}
