/*
 * Binds one spec row inside a cart goods row: name, box size with the unit copied in by
 * ShopCartBigAdapter, price in euros rounded half-up to two places, stock and quantity. Row state
 * comes from the spec status and restock flag. Removed specs get a removed overlay with all
 * controls off. Approved specs open select, minus and plus by comparing the quantity with one box
 * and with the stock, and an empty stock counts as unlimited. Edit mode then re-enables select,
 * and the select image shows the selection only while the icon is enabled. Taps are handled by the
 * outer adapter.
 */
package com.fenlatia.qipin_app_android.ui.fragment.stock.adapter;

import android.text.TextUtils;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.StockListModel;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;

import java.math.BigDecimal;
import java.util.List;

public class ShopCartSmallAdapter extends BaseQuickAdapter<StockListModel.GoodsListBean.GoodsSpecListBean, BaseViewHolder> {


    public ShopCartSmallAdapter(List<StockListModel.GoodsListBean.GoodsSpecListBean> data) {
        super(R.layout.item_shop_cart_small_layout, data);
    }


    @Override
    protected void convert(BaseViewHolder holder, StockListModel.GoodsListBean.GoodsSpecListBean item) {
        holder.setText(R.id.tv_title, item.getGoodsSpecValue());
        holder.setText(R.id.tv_box, item.getBoxAmount() + item.getGoodsUnit() + "/箱");
        // For example, a price of 3.456 prints as €3.46.
        holder.setText(R.id.tv_price, "€" + new BigDecimal(item.getGoodsEuroPrice()).setScale(2, BigDecimal.ROUND_HALF_UP));
        holder.setText(R.id.tv_unit, "/" + item.getGoodsUnit());
        //库存为空时视为无限库存
        String stockAmount = item.getStockAmount();
        // An empty stock prints a bare label, but the label is hidden just below.
        holder.setText(R.id.tv_stock, "库存: " + stockAmount);



        holder.setText(R.id.tv_number, item.getGoodAmount() + "");
        // Kept so the enabled state can be read back after all the branches below have set it.
        AppCompatImageView ivSelect = holder.getView(R.id.iv_select);
        if (TextUtils.isEmpty(stockAmount)) {  //库存为无限库存
            holder.setGone(R.id.tv_stock, true);
        } else {   //库存有限
            holder.setVisible(R.id.tv_stock, true);
        }
        if (1 == item.getSpecStatus()) {   //规格已下架
            holder.setVisible(R.id.iv_img_bg, true);
            holder.setImageResource(R.id.iv_img_bg, R.drawable.bg_removed);
            holder.setImageResource(R.id.iv_select, R.drawable.icon_goods_unable);
            holder.setEnabled(R.id.iv_select, false);
            //加减号都不能点
            holder.setEnabled(R.id.iv_item_minus, false);
            holder.setImageResource(R.id.iv_item_minus, R.drawable.icon_minus_enable);
            holder.setEnabled(R.id.iv_item_plus, false);
            holder.setImageResource(R.id.iv_item_plus, R.drawable.icon_plus_enable);
        } else if (2 == item.getSpecStatus()) {   //根据是否需补货判断状态
            // This branch parses the stock string without an emptiness check, so it relies on a
            // numeric stock.
            if (item.getIsEnough() == 0) {  // 0：需补货  1：不需补货
                holder.setVisible(R.id.iv_img_bg, true);
                //待补齐图标
                if (item.isEdit()) {
                    holder.setGone(R.id.tv_not_enough, true);
                } else {
                    // Example: amount 12 with stock 10 shows the shortfall label, while 12 with 12
                    // hides it.
                    if (item.getGoodAmount() <= Integer.parseInt(stockAmount)) {
                        holder.setGone(R.id.tv_not_enough, true);
                    } else {
                        holder.setVisible(R.id.tv_not_enough, true);
                    }
                }
                holder.setImageResource(R.id.iv_img_bg, R.drawable.bg_to_be_replenished);
                // Within stock the spec is selectable and the overlay shown just above is hidden
                // again. Over stock the icon stays disabled and the overlay stays visible.
                if (item.getGoodAmount() <= Integer.parseInt(stockAmount)) {   //能购买,可选择
                    holder.setEnabled(R.id.iv_select, true);
                    holder.setImageResource(R.id.iv_select, R.drawable.icon_goods_unselect);
                    holder.setGone(R.id.iv_img_bg, true);
                } else {
                    holder.setEnabled(R.id.iv_select, false);
                    holder.setVisible(R.id.iv_img_bg, true);
                    holder.setImageResource(R.id.iv_select, R.drawable.icon_goods_unable);
                }
                // Both steppers are turned off first, and the checks below may then turn them back
                // on.
                holder.setEnabled(R.id.iv_item_minus, false);
                holder.setImageResource(R.id.iv_item_minus, R.drawable.icon_minus_enable);
                holder.setEnabled(R.id.iv_item_plus, false);
                holder.setImageResource(R.id.iv_item_plus, R.drawable.icon_plus_enable);
                // Minus stays off when the amount is exactly one box, for example 6 with a box of
                // 6.
                if (item.getGoodAmount() == item.getBoxAmount()) {
                    holder.setEnabled(R.id.iv_item_minus, false);
                    holder.setImageResource(R.id.iv_item_minus, R.drawable.icon_minus_enable);
                } else {
                    holder.setEnabled(R.id.iv_item_minus, true);
                    holder.setImageResource(R.id.iv_item_minus, R.drawable.icon_minus);
                }
                // Here plus needs amount plus one box to fit within stock. For example, box 6,
                // amount 12 and stock 18 give 18 <= 18, so plus is enabled.
                if (item.getGoodAmount() + item.getBoxAmount() <= Integer.parseInt(stockAmount)) {
                    holder.setEnabled(R.id.iv_item_plus, true);
                    holder.setImageResource(R.id.iv_item_plus, R.drawable.icon_plus);
                } else {
                    holder.setEnabled(R.id.iv_item_plus, false);
                    holder.setImageResource(R.id.iv_item_plus, R.drawable.icon_plus_enable);
                }
            } else if (1 == item.getIsEnough()) {   //不需补货
                holder.setGone(R.id.iv_img_bg, true);
                holder.setGone(R.id.tv_not_enough, true);
                holder.setImageResource(R.id.iv_select, R.drawable.icon_goods_unselect);
                holder.setEnabled(R.id.iv_select, true);
                if (item.getGoodAmount() == item.getBoxAmount()) {
                    holder.setEnabled(R.id.iv_item_minus, false);
                    holder.setImageResource(R.id.iv_item_minus, R.drawable.icon_minus_enable);
                } else {
                    holder.setEnabled(R.id.iv_item_minus, true);
                    holder.setImageResource(R.id.iv_item_minus, R.drawable.icon_minus);
                }
                // With unlimited stock, plus is enabled. Otherwise one more box must fit within
                // stock, e.g. 12 + 6 <= 18 enables plus.
                if (!TextUtils.isEmpty(stockAmount)) {
                    // The first test also fails when the amount already equals the stock, for
                    // example 18 of 18.
                    if (item.getGoodAmount() < Integer.parseInt(stockAmount) && item.getGoodAmount() + item.getBoxAmount() <= Integer.parseInt(stockAmount)) {
                        holder.setEnabled(R.id.iv_item_plus, true);
                        holder.setImageResource(R.id.iv_item_plus, R.drawable.icon_plus);
                    } else {
                        holder.setEnabled(R.id.iv_item_plus, false);
                        holder.setImageResource(R.id.iv_item_plus, R.drawable.icon_plus_enable);
                    }
                } else {
                    holder.setEnabled(R.id.iv_item_plus, true);
                    holder.setImageResource(R.id.iv_item_plus, R.drawable.icon_plus);
                }
            }
        }
        // Edit mode overrides every branch above, so any spec, even a removed one, can be
        // selected.
        if (item.isEdit()) {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_goods_unselect);
            holder.setEnabled(R.id.iv_select, true);
        }
        // A disabled icon keeps its unable image; only an enabled icon shows selected or
        // unselected.
        if (ivSelect.isEnabled()) {
            if (item.isSelect()) {
                holder.setImageResource(R.id.iv_select, R.drawable.icon_goods_select);
            } else {
                holder.setImageResource(R.id.iv_select, R.drawable.icon_goods_unselect);
            }
        }
        AppCompatImageView ivImg = holder.getView(R.id.iv_img);
        // Loads the picture center-cropped, with 3 dp corners converted to pixels for this
        // screen's density.
        GlideApp.with(getContext())
                .load(item.getFileUrl())
                .transform(new MultiTransformation(
                new CenterCrop(),
                    new RoundedCorners((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, getContext().getResources().getDisplayMetrics()))))
                .into(ivImg);


    }
}
