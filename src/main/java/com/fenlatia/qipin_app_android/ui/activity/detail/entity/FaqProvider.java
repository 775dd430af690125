/*
 * Fills the FAQ item with a vertical list of the model's FAQ entries, or leaves the item as it is
 * when that list is null or empty.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.entity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.GoodsDetailModel;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.ui.activity.detail.adapter.FaqAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速询问
 */
public class FaqProvider extends BaseItemProvider<GoodsDetailEntity> {
    @Override
    public void convert(BaseViewHolder helper, GoodsDetailEntity data) {

        List<GoodsDetailModel.FaqParamListBean> faqList = data.getModel().getFaqParamList();
        if(faqList != null && faqList.size() > 0){

            RecyclerView recyclerView = helper.getView(R.id.recycler_view);

            // A new layout manager and adapter are created on every bind, replacing whatever the
            // recycled holder had.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);

            // FaqAdapter gets its own ArrayList copy rather than the model's list.
            ArrayList<GoodsDetailModel.FaqParamListBean> list = new ArrayList<>();
            list.addAll(faqList);

            FaqAdapter adapter = new FaqAdapter(list);
            recyclerView.setAdapter(adapter);

        }

    }

    @Override
    public int getItemViewType() {
        // Must equal GoodsDetailEntity.FAQ so the multi-type adapter routes FAQ items to this
        // provider.
        return GoodsDetailEntity.FAQ;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_goods_detail_three_layout;
    }
}
