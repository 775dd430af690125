/*
 * Shows a mixed media list in which each entity's item type picks the layout. Type 1 binds a
 * rounded video player that goes fullscreen on tap, and type 2 binds an image with rounded
 * corners. Both load the entity's URL with Glide.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.adapter;

import android.util.TypedValue;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.ui.video.JzvdStdRound;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;
import com.fenlatia.qipin_app_android.ui.activity.detail.entity.PhotoItemEntity;

import java.util.List;

import cn.jzvd.Jzvd;

public class PhotoAdapter extends BaseMultiItemQuickAdapter<PhotoItemEntity, BaseViewHolder> {
    public PhotoAdapter(List<PhotoItemEntity> data) {
        super(data);
        // convert's switch uses these same two type numbers; any other type reaches the empty
        // default case and its row is left unbound.
        addItemType(1, R.layout.item_video_layout);
        addItemType(2, R.layout.item_image_layout);
    }

    @Override
    protected void onItemViewHolderCreated(@NonNull BaseViewHolder viewHolder, int viewType) {
        super.onItemViewHolderCreated(viewHolder, viewType);
    }

    @Override
    protected void convert(BaseViewHolder helper, PhotoItemEntity fileEntity) {

        switch (helper.getItemViewType()) {
            case 1:
                JzvdStdRound videoView = helper.getView(R.id.video_view);

                // The player is set up with an empty title in normal, non-fullscreen mode.
                videoView.setUp(fileEntity.getUrl(), "", Jzvd.SCREEN_NORMAL);
                // Glide loads the video URL itself into the poster view, so a frame of the video
                // serves as its cover image.
                GlideApp.with(getContext())
                        .load(fileEntity.getUrl())
                        .into(videoView.posterImageView);

                // The toggle callback is replaced, so a tap on the player UI goes straight to
                // fullscreen.
                videoView.setClickUi(new JzvdStdRound.ClickUi() {
                    @Override
                    public void onClickUiToggle() {
                        videoView.gotoFullscreen();
                    }
                });
                break;
            case 2:
                ImageView imageView = helper.getView(R.id.image);
                // 3dp is converted to pixels for the current screen, e.g. 6px at density 2.0.
                // CenterCrop runs first, so the rounding applies to the cropped image.
                GlideApp.with(getContext())
                        .load(fileEntity.getUrl())
                        .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getContext().getResources().getDisplayMetrics()))))
                        .into(imageView);
                break;
            default:
        }
    }


}
