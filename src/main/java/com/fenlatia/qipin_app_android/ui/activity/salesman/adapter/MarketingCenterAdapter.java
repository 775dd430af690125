/*
 * Binds customer records to rows of item_marketing_center_layout, showing name, bind time, a round
 * avatar loaded by Glide and a new-order marker that depends on status.
 */
package com.fenlatia.qipin_app_android.ui.activity.salesman.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.MarketingCenterCustomerModel;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MarketingCenterAdapter extends BaseQuickAdapter<MarketingCenterCustomerModel.DataBean, BaseViewHolder> {

    public MarketingCenterAdapter(List<MarketingCenterCustomerModel.DataBean> data) {
        super(R.layout.item_marketing_center_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MarketingCenterCustomerModel.DataBean item) {

        helper.setText(R.id.tv_name, item.getMemberName());
        helper.setText(R.id.tv_time,item.getBindTime());

        // Status 1 hides the marker and any other value shows it. Both branches set visibility
        // because a recycled row keeps the previous item's state.
        if (1 == item.getStatus()) {
            helper.setGone(R.id.view_new_order, true);
        } else {
            helper.setVisible(R.id.view_new_order, true);
        }

        CircleImageView iv_photo = helper.getView(R.id.iv_photo);
        // The adapter's own context is used, and the image comes from the avatar value through the
        // app's generated Glide API.
        GlideApp.with(getContext())
                .load(item.getAvatar())
                .into(iv_photo);

    }


}
