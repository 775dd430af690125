/*
 * Binds one order-confirmation card per ConfirmOrderModel, choosing the warehouse label, delivery
 * estimate, item count, freight and subtotal by the model's store type. Each card holds a nested
 * list driven by ConfirmOrderBigAdapter, which nests ConfirmOrderSmallAdapter in turn, giving
 * three levels: store, goods, spec. The nested adapters and layout managers are recreated on every
 * bind, while the spacing decoration is attached only once per recycled view.
 */
package com.fenlatia.qipin_app_android.ui.activity.order.adapter;

import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.ConfirmOrderModel;
import com.fenlatia.lib_base.util.recycler.SpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.qipin_app_android.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Outer adapter over the store-level models; BaseQuickAdapter inflates item_confirm_order_layout
 * for each row and calls convert to fill it.
 */
public class ConfirmOrderAdapter extends BaseQuickAdapter<ConfirmOrderModel, BaseViewHolder> {

    public ConfirmOrderAdapter(List<ConfirmOrderModel> listBeanList) {
        super(R.layout.item_confirm_order_layout, listBeanList);
    }


    @Override
    protected void onItemViewHolderCreated(BaseViewHolder viewHolder, int viewType) {
        super.onItemViewHolderCreated(viewHolder, viewType);

    }

    @Override
    protected void convert(BaseViewHolder helper, ConfirmOrderModel model) {

        // Store types 0 and 1 run the same steps on their own getters; any other value sets no
        // views, so a recycled holder keeps whatever its previous bind left.
        if (model.getStoreType() == 0){
            helper.setText(R.id.tv_box_name,"国内仓");
            helper.setText(R.id.tv_time,"预计120日内送达");

            helper.setText(R.id.tv_total,"共"+model.getOneTotalSpecAmount()+"个");


            // Without a freight name, both freight views are hidden and the subtotal is the goods
            // total exactly as the model returns it, with no rounding.
            if (TextUtils.isEmpty(model.getOneFreightName())){
                helper.setVisible(R.id.tv_freight,false);
                helper.setVisible(R.id.tv_freight_price,false);
                helper.setText(R.id.tv_price,"小计: €"+model.getOneTotalGoodsPrice());
            }else {
                helper.setVisible(R.id.tv_freight,true);
                helper.setVisible(R.id.tv_freight_price,true);
                helper.setText(R.id.tv_freight,model.getOneFreightName());
                helper.setText(R.id.tv_freight_price,"€"+model.getOneFreightPrice());

                // With freight, the subtotal is goods plus freight rounded half-up to two places,
                // e.g. 12.345 plus 5 gives 17.345, shown as €17.35.
                BigDecimal goodsPrice = new BigDecimal(model.getOneTotalGoodsPrice());
                BigDecimal freightPrice = new BigDecimal(model.getOneFreightPrice());
                helper.setText(R.id.tv_price,"小计: €"+goodsPrice.add(freightPrice).setScale(2,RoundingMode.HALF_UP));
            }

            // Each bind gives the nested list a new vertical layout manager and a new adapter,
            // replacing what a recycled holder carried.
            RecyclerView recyclerView = helper.getView(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Holders are reused, so the count check keeps each rebind from stacking another 10 dp
            // bottom space on every child.
            if (recyclerView.getItemDecorationCount() == 0) recyclerView.addItemDecoration(new SpaceItemDecoration(0,0,0,PixUtils.dp2px(10)));
            ConfirmOrderBigAdapter mAdapter = new ConfirmOrderBigAdapter(model.getOneStoreGoodsList());
            recyclerView.setAdapter(mAdapter);

        }else if (1 == model.getStoreType()){
            helper.setText(R.id.tv_box_name,"Prato仓");
            helper.setText(R.id.tv_time,"预计7日内送达");

            helper.setText(R.id.tv_total,"共"+model.getTwoTotalSpecAmount()+"个");
            // Same freight choice as the type 0 branch, read from the second-store getters.
            if (TextUtils.isEmpty(model.getTwoFreightName())){
                helper.setVisible(R.id.tv_freight,false);
                helper.setVisible(R.id.tv_freight_price,false);
                helper.setText(R.id.tv_price,"小计: €"+model.getTwoTotalGoodsPrice());
            }else {
                helper.setVisible(R.id.tv_freight,true);
                helper.setVisible(R.id.tv_freight_price,true);
                helper.setText(R.id.tv_freight,model.getTwoFreightName());
                helper.setText(R.id.tv_freight_price,"€"+model.getTwoFreightPrice());

                BigDecimal goodsPrice = new BigDecimal(model.getTwoTotalGoodsPrice());
                BigDecimal freightPrice = new BigDecimal(model.getTwoFreightPrice());
                helper.setText(R.id.tv_price,"小计: €"+goodsPrice.add(freightPrice).setScale(2,RoundingMode.HALF_UP));

            }

            RecyclerView recyclerView = helper.getView(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            if (recyclerView.getItemDecorationCount() == 0) recyclerView.addItemDecoration(new SpaceItemDecoration(0,0,0,PixUtils.dp2px(10)));
            ConfirmOrderBigAdapter mAdapter = new ConfirmOrderBigAdapter(model.getOneStoreGoodsList());
            recyclerView.setAdapter(mAdapter);
        }




    }
}
