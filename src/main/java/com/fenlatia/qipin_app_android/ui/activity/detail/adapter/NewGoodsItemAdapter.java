/*
 * Binds one row per spec for a purchase list, showing the name, box size, price rounded to two
 * decimals, stock and the chosen quantity. The chosen quantity decides which control is visible:
 * the single add icon when it is zero, or the minus/number/plus group otherwise. The stock figure
 * decides whether plus and add are enabled, and the quantity alone decides the minus state. Each
 * row's image is loaded with Glide, centre-cropped and then passed through a rounded-corner
 * transform.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.adapter;

import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.GoodsSpecListModel;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;
import com.fenlatia.qipin_app_android.ui.activity.detail.purchase.RoundedCornersTransform;

import java.math.BigDecimal;
import java.util.List;

public class NewGoodsItemAdapter extends BaseQuickAdapter<GoodsSpecListModel.KeyResponseListBean, BaseViewHolder> {
    /**
     * Row-count override read by getDefItemCount; 0 means the base class's own count is used.
     */
    private int count = 0;
    public NewGoodsItemAdapter(List<GoodsSpecListModel.KeyResponseListBean> data) {
        super(R.layout.new_item_add_to_purchase_layout, data);
    }
    public void setItemCount(int count){
        this.count=count;
    }
    public int getItemCount() {
        return super.getItemCount();
    }
    @Override
    protected int getDefItemCount() {
        // A non-zero value from setItemCount is returned in place of the base count, e.g. after
        // setItemCount(3) this reports 3 whatever the data size.
        if (count == 0) {
            return super.getDefItemCount();
        } else {
            return count;
        }
    }
    @Override
    protected void convert(BaseViewHolder helper, GoodsSpecListModel.KeyResponseListBean item) {
        helper.setText(R.id.tv_name, item.getSpecValue());
        helper.setText(R.id.tv_box, item.getBoxAmount() + item.getGoodsUnit() + "/箱");
        // The euro price is rounded half-up to two places, so a price of 3.456 is shown as
        // "€3.46/" followed by the unit.
        helper.setText(R.id.tv_price, "€" + new BigDecimal(item.getEuroPrice()).setScale(2, BigDecimal.ROUND_HALF_UP)+"/"+item.getGoodsUnit());
        helper.setText(R.id.tv_stock, "库存"+item.getStockAmount()+item.getGoodsUnit());
        int goodsAmount = item.getGoodsAmount();
        helper.setText(R.id.tv_number, "" + goodsAmount);
        // Exactly one of the two controls shows: quantity 0 hides the ll_add group and shows the
        // single add icon, and any other quantity does the reverse.
        if (goodsAmount == 0) {
            helper.setGone(R.id.ll_add, true);
            helper.setVisible(R.id.iv_item_add, true);
        } else {
            helper.setGone(R.id.iv_item_add, true);
            helper.setVisible(R.id.ll_add, true);
        }
        //处理加号按钮的显示，控制库存显示
        String stockAmount = item.getStockAmount();
        // Without a stock figure there is no upper limit: plus and add stay enabled and the stock
        // label is hidden.
        if (TextUtils.isEmpty(stockAmount)) {
            helper.setEnabled(R.id.iv_item_plus, true);
            helper.setImageResource(R.id.iv_item_plus, R.drawable.icon_plus);
            helper.setEnabled(R.id.iv_item_add, true);
            helper.setImageResource(R.id.iv_item_add, R.drawable.icon_plus);
            helper.setGone(R.id.tv_stock, true);
        } else {
            helper.setVisible(R.id.tv_stock, true);
            // stockAmount must hold a base-10 integer at this point, since Integer.parseInt throws
            // NumberFormatException for any other text.
            int stockNumber = Integer.parseInt(stockAmount);
            //判断已选数量是否达到库存，来显示按钮状态
            if (goodsAmount < stockNumber) {
                // Plus and add stay enabled only while one more whole box still fits. With stock
                // 15 and a box of 6, quantity 8 allows it (14 ≤ 15), but quantity 10 does not (16
                // > 15).
                if (goodsAmount + item.getBoxAmount() > stockNumber) {//如果添加一箱的商品库存大于总库存
                    helper.setEnabled(R.id.iv_item_plus, false);
                    helper.setImageResource(R.id.iv_item_plus, R.drawable.icon_plus_enable);
                    helper.setEnabled(R.id.iv_item_add, false);
                    helper.setImageResource(R.id.iv_item_add, R.drawable.icon_plus_enable);
                } else {
                    helper.setEnabled(R.id.iv_item_plus, true);
                    helper.setImageResource(R.id.iv_item_plus, R.drawable.icon_plus);
                    helper.setEnabled(R.id.iv_item_add, true);
                    helper.setImageResource(R.id.iv_item_add, R.drawable.icon_plus);
                }
            } else {
                // The quantity is already at or above stock, so both plus and add are disabled and
                // show the disabled icon.
                helper.setEnabled(R.id.iv_item_plus, false);
                helper.setImageResource(R.id.iv_item_plus, R.drawable.icon_plus_enable);
                helper.setEnabled(R.id.iv_item_add, false);
                helper.setImageResource(R.id.iv_item_add, R.drawable.icon_plus_enable);
            }

        }

        //处理减号按钮的显示
        AppCompatTextView textView = helper.getView(R.id.tv_number);
        // The number is read back from the text written at the top of convert, so it equals
        // goodsAmount; zero disables minus.
        int number = Integer.parseInt(textView.getText().toString());

        if (number == 0) {
            helper.setEnabled(R.id.iv_item_minus, false);
            helper.setImageResource(R.id.iv_item_minus, R.drawable.icon_minus_enable);
        } else {
            helper.setEnabled(R.id.iv_item_minus, true);
            helper.setImageResource(R.id.iv_item_minus, R.drawable.icon_minus);
        }


        RoundedCornersTransform transform = new RoundedCornersTransform(getContext(), 2);
        transform.setNeedCorner(true, false, true, false);

        // Null placeholder and error drawables mean nothing is drawn while loading or after a
        // failed load. CenterCrop runs before the corner transform, so the corners are cut on the
        // cropped bitmap.
        RequestOptions options = new RequestOptions();
        options.placeholder(null);
        options.error(null);
        options.transform(new CenterCrop(), transform);
        AppCompatImageView imageView = helper.getView(R.id.iv_image);
        GlideApp.with(getContext())
                .load(item.getFileUrl())
                .apply(options)
                .into(imageView);

    }
}
