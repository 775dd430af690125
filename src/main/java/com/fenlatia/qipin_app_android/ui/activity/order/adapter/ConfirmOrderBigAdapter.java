/*
 * Binds one goods row inside a store card: it shows the goods name and fills a nested list of that
 * goods' specs through ConfirmOrderSmallAdapter. ConfirmOrderAdapter creates a new instance of
 * this adapter on each bind, over one store's goods list, so an instance lasts only until that
 * card is bound again.
 */
package com.fenlatia.qipin_app_android.ui.activity.order.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.ConfirmOrderModel;
import com.fenlatia.lib_base.util.recycler.SpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.qipin_app_android.R;

import java.util.List;

/**
 * Middle level of the three nested adapters; its items are StoreGoodsListBean entries inflated
 * from item_confirm_order_big_layout.
 */
public class ConfirmOrderBigAdapter extends BaseQuickAdapter<ConfirmOrderModel.StoreGoodsListBean, BaseViewHolder> {

    public ConfirmOrderBigAdapter(List<ConfirmOrderModel.StoreGoodsListBean> listBeanList) {
        super(R.layout.item_confirm_order_big_layout, listBeanList);
    }


    @Override
    protected void onItemViewHolderCreated(BaseViewHolder viewHolder, int viewType) {
        super.onItemViewHolderCreated(viewHolder, viewType);

    }

    @Override
    protected void convert(BaseViewHolder helper, ConfirmOrderModel.StoreGoodsListBean bean) {
        // Only the name is set on this row; prices and quantities appear in the nested spec rows.
        helper.setText(R.id.tv_name,bean.getGoodsName());

        // The inner list is rebuilt on each bind with a new layout manager and an adapter over
        // this bean's spec list; its 10 dp spacing decoration is added on the first bind only.
        RecyclerView recyclerView = helper.getView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (recyclerView.getItemDecorationCount() == 0) recyclerView.addItemDecoration(new SpaceItemDecoration(0,0,0,PixUtils.dp2px(10)));
        ConfirmOrderSmallAdapter mAdapter = new ConfirmOrderSmallAdapter(bean.getStoreSpecList());
        recyclerView.setAdapter(mAdapter);


    }
}
