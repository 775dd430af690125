/*
 * Binds goods items into cards sized for a two-column layout, each with a square image that has
 * rounded corners. Card width is fixed once per view holder in onItemViewHolderCreated. convert
 * fills the text, image, video marker and recommend marker for each item. The isVis flag from the
 * constructor decides whether the recommend marker can appear at all.
 */
package com.fenlatia.qipin_app_android.ui.fragment.home.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.GoodsDetailModel;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;
import com.fenlatia.qipin_app_android.ui.activity.detail.purchase.RoundedCornersTransform;

import java.util.List;

public class GuessLikeAdapter extends BaseQuickAdapter<GoodsDetailModel.SimilarListBean, BaseViewHolder> {

    /**
     * When false, iv_recommend stays hidden for every item, whatever getIsFavor returns.
     */
    private boolean mIsVis = false;

    public GuessLikeAdapter(List<GoodsDetailModel.SimilarListBean> data, boolean isVis) {
        super(R.layout.item_goods_layout, data);
        mIsVis = isVis;
    }

    @Override
    protected void onItemViewHolderCreated(BaseViewHolder holder, int viewType) {
        super.onItemViewHolderCreated(holder, viewType);
        ConstraintLayout rl = holder.getView(R.id.rl);
        ViewGroup.LayoutParams layoutParams = rl.getLayoutParams();
        // Half the screen width after 12 + 12 + 9 dp are taken off, in whole pixels: on a 1080 px
        // screen where dp2px(33) gives 99, the card is (1080 - 99) / 2 = 490 px.
        layoutParams.width = (PixUtils.getScreenWidth() - PixUtils.dp2px(12 + 12 + 9)) / 2;
        rl.setLayoutParams(layoutParams);
        AppCompatImageView ivLogo = holder.getView(R.id.iv_logo);
        ViewGroup.LayoutParams logoParams = ivLogo.getLayoutParams();
        // The image height copies the card width, so the image is square.
        logoParams.height = layoutParams.width;
        ivLogo.setLayoutParams(logoParams);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsDetailModel.SimilarListBean item) {
        helper.setText(R.id.tv_title, item.getGoodsName());
        helper.setText(R.id.tv_price, item.getEuroPriceTxt());
        helper.setText(R.id.tv_company, "/" + item.getGoodsUnit());
        RequestOptions options = new RequestOptions();
        RoundedCornersTransform transform = new RoundedCornersTransform(getContext(), PixUtils.dp2px(5));
        // Only the first two of the four corner flags are set, so just those corners get the 5 dp
        // rounding after the center crop.
        transform.setNeedCorner(true, true, false, false);
        options.placeholder(null);
        options.error(null);
        options.transform(new CenterCrop(), transform);
        AppCompatImageView ivLogo = helper.getView(R.id.iv_logo);
        GlideApp.with(getContext())
                .load(item.getMainImage())
                .apply(options)
                .into(ivLogo);
        // The video marker is removed from the layout when the item has no video value and shown
        // otherwise.
        if (TextUtils.isEmpty(item.getGoodsVideo())) {
            helper.setGone(R.id.iv_video, true);
        } else {
            helper.setVisible(R.id.iv_video, true);
        }

        if (mIsVis) {
            // Shown only when isVis is true and the favour value is exactly 1.
            helper.setVisible(R.id.iv_recommend, 1 == item.getIsFavor());
        } else {
            helper.setVisible(R.id.iv_recommend, false);
        }
    }
}
