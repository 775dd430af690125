/*
 * Draws one purchasable spec per row with its box size, price, chosen quantity and image, and
 * enables or greys out the plus and minus buttons according to stock. When the spec carries a
 * stock amount, the plus button stays active only while one more box still fits within it. A
 * shortage note appears when the stock is below one box or below the chosen quantity. With no
 * stock amount, both notes are hidden and plus stays active. Minus is disabled whenever the chosen
 * quantity is zero.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.adapter;

import android.text.TextUtils;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.GoodsSpecListModel;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;

import java.util.List;

public class GoodsItemAdapter extends BaseQuickAdapter<GoodsSpecListModel.KeyResponseListBean, BaseViewHolder> {
    public GoodsItemAdapter(List<GoodsSpecListModel.KeyResponseListBean> data) {
        super(R.layout.item_add_to_purchase_layout, data);
    }

    //填充数据的地方
    @Override
    protected void convert(BaseViewHolder helper, GoodsSpecListModel.KeyResponseListBean item) {
        //给对应的TextView设置内容
        helper.setText(R.id.tv_title, item.getSpecValue());
        // Box amount and unit are joined directly: 12 and kg give "12kg/箱".
        helper.setText(R.id.tv_box, item.getBoxAmount() + item.getGoodsUnit() + "/箱");
        helper.setText(R.id.tv_price, "€" + item.getEuroPrice() + "/" + item.getGoodsUnit());
        helper.setText(R.id.tv_number, item.getStock() + "");

        String stockAmount = item.getStockAmount();
        if (TextUtils.isEmpty(stockAmount)) {
            helper.setGone(R.id.tv_not_enough, true);
            helper.setGone(R.id.tv_stock, true);
            helper.setEnabled(R.id.iv_item_plus, true);
            helper.setImageResource(R.id.iv_item_plus, R.drawable.icon_plus);
        } else {
            helper.setVisible(R.id.tv_stock, true);
            helper.setText(R.id.tv_stock, "库存: " + item.getStockAmount());
            // stockAmount must be an integer string here; any other text makes Integer.parseInt
            // throw NumberFormatException.
            int stockCount = Integer.parseInt(stockAmount);
            // 加号对应显示
            if (item.getStock() < stockCount) {
                // Plus is enabled only if one more box stays within stock. With a stock amount of
                // 10 and boxes of 4, a quantity of 4 allows it (8 ≤ 10) and 8 does not (12 > 10).
                // A quantity of 10 or more falls to the else branch and is disabled.
                if ((item.getStock() + item.getBoxAmount()) > stockCount) {
                    helper.setEnabled(R.id.iv_item_plus, false);
                    helper.setImageResource(R.id.iv_item_plus, R.drawable.icon_plus_enable);
                } else {
                    helper.setEnabled(R.id.iv_item_plus, true);
                    helper.setImageResource(R.id.iv_item_plus, R.drawable.icon_plus);
                }
            } else {
                helper.setEnabled(R.id.iv_item_plus, false);
                helper.setImageResource(R.id.iv_item_plus, R.drawable.icon_plus_enable);
            }

            // 库存不足提示
            if (stockCount < item.getBoxAmount() || stockCount < item.getStock()) {
                helper.setVisible(R.id.tv_not_enough, true);
            } else {
                helper.setGone(R.id.tv_not_enough, true);
            }
        }

        AppCompatTextView tv_number = helper.getView(R.id.tv_number);
        // The quantity is read back from the text just set from getStock(), so minus is disabled
        // exactly when that quantity is 0.
        int num = Integer.parseInt(tv_number.getText().toString());

        if (num == 0) {
            helper.setEnabled(R.id.iv_item_minus, false);
            helper.setImageResource(R.id.iv_item_minus, R.drawable.icon_minus_enable);
        } else {
            helper.setEnabled(R.id.iv_item_minus, true);
            helper.setImageResource(R.id.iv_item_minus, R.drawable.icon_minus);
        }

        //使用Glide加载图片
        AppCompatImageView imageView = helper.getView(R.id.iv_img);

        // The image is centre-cropped and given 3 dp rounded corners, converted to pixels for the
        // screen density.
        GlideApp.with(getContext())
                .load(item.getFileUrl())
                .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getContext().getResources().getDisplayMetrics()))))
                .into(imageView);
    }


}
