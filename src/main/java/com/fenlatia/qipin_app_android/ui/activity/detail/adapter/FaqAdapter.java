/*
 * Binds each FAQ entry of a goods detail to one row, prefixing its issue with "Q: " and its reply
 * with "A: ".
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.GoodsDetailModel;
import com.fenlatia.qipin_app_android.R;

import java.util.List;

public class FaqAdapter extends BaseQuickAdapter<GoodsDetailModel.FaqParamListBean, BaseViewHolder> {

    public FaqAdapter(List<GoodsDetailModel.FaqParamListBean> data) {
        super(R.layout.item_goods_detail_faq_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, GoodsDetailModel.FaqParamListBean item) {
        // A null issue or reply shows as the word "null" after the prefix, because string
        // concatenation turns null into that text.
        holder.setText(R.id.tv_question, "Q: " + item.getIssue());
        holder.setText(R.id.tv_answer, "A: " + item.getReply());
    }
}
