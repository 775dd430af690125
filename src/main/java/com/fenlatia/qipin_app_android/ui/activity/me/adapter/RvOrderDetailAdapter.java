/*
 * Lists the goods of one order, each row showing the goods name over a vertical nested list of its
 * specs drawn by RvOrderSmallAdapter. Tapping any spec sends a goods-status request carrying the
 * stored token and the row's goods id. The goods detail screen opens only when the response code
 * is 0; otherwise a toast reports that the goods are no longer on sale.
 */
package com.fenlatia.qipin_app_android.ui.activity.me.adapter;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.OrderDetailModel;
import com.fenlatia.lib_base.util.recycler.SpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.detail.GoodsDetailActivity;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.List;

public class RvOrderDetailAdapter extends BaseQuickAdapter<OrderDetailModel.GoodsListBean, BaseViewHolder> {

    public RvOrderDetailAdapter(@Nullable List<OrderDetailModel.GoodsListBean> data) {
        super(R.layout.item_order_detail, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderDetailModel.GoodsListBean item) {
        helper.setText(R.id.tv_title, item.getGoodsName());
        RecyclerView rv_list = helper.getView(R.id.rv_list);
        // Each bind installs a fresh layout manager, while the spacing decoration survives
        // recycling and so is guarded by the count check.
        rv_list.setLayoutManager(new LinearLayoutManager(getContext()));
        // recycled rows keep their decoration, add it only once
        if (rv_list.getItemDecorationCount() == 0) {
            rv_list.addItemDecoration(new SpaceItemDecoration(0,0,0,PixUtils.dp2px(10)));
        }
        // A new spec adapter and click listener are created per bind, so the listener always
        // captures the current row's item.
        RvOrderSmallAdapter smallAdapter = new RvOrderSmallAdapter(item.getSpecList());
        rv_list.setAdapter(smallAdapter);
        smallAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?,?> adapter, View view, int position) {
                // The request uses item.getGoodsId() rather than the tapped position, so every
                // spec in one row checks and opens the same goods.
                OkGo.<BaseResponse>get(Constants.GET_CHECK_GOODS_STATUS)
                        .tag(this)
                        .params("token",  SpUtils.getCustomAppProfile("token"))
                        .params("id",item.getGoodsId())
                        .execute(new JsonCallback<BaseResponse>(){
                    @Override
                    public void onSuccess(Response<BaseResponse> response) {
                        // Only the success callback is overridden here. Any code other than 0
                        // shows the toast instead of opening the detail screen.
                        if(response.body().code==0){
                            GoodsDetailActivity.start(getContext(),item.getGoodsId());
                        }else{
                            ToastUtils.show("该商品已下架");
                        }
                    }
                });

            }
        });
    }
}
