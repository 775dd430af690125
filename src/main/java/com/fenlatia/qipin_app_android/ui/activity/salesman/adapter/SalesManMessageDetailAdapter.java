/*
 * Binds each order message to a row of item_sales_man_message_detail_layout, showing the customer
 * name with a placed-order suffix, the order number, the goods count with a euro amount, the
 * creation time and an unread marker.
 */
package com.fenlatia.qipin_app_android.ui.activity.salesman.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.SalesManMessageDetailModel;
import com.fenlatia.qipin_app_android.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class SalesManMessageDetailAdapter extends BaseQuickAdapter<SalesManMessageDetailModel.DataBean, BaseViewHolder> {


    public SalesManMessageDetailAdapter(List<SalesManMessageDetailModel.DataBean> data) {
        super(R.layout.item_sales_man_message_detail_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SalesManMessageDetailModel.DataBean item) {

        helper.setText(R.id.tv_name, item.getCustomName()+"已下单");

        helper.setText(R.id.tv_order_sn,item.getOrderSn());

        // The amount is rounded to two decimals with half-up rounding for display, so 12.5 shows
        // as 12.50.
        BigDecimal b = new BigDecimal(item.getTotalEuroPrice());
        helper.setText(R.id.tv_price, "共" + item.getGoodAmount() + "件商品"+",金额€" + b.setScale(2, RoundingMode.HALF_UP));

        helper.setText(R.id.tv_time,item.getCreateTime());

        // isRead 1 hides the marker. The activity sets it to 1 on tap and redraws the row, so the
        // marker disappears right away. Both branches run so that recycled rows don't keep the old
        // state.
        if (1 == item.getIsRead()) {
            helper.setGone(R.id.view_new_order, true);
        } else {
            helper.setVisible(R.id.view_new_order, true);
        }
    }
}
