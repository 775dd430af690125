/*
 * Binds each category row of a product list: a title, a nested single-column list of that
 * category's goods, and decoration that depends on the row's position. Each bind builds a fresh
 * RvNewProductInsideAdapter for the row's goods and attaches a click listener to it. A tap first
 * sends a GET request with the stored token and the goods id to check the goods' status. Only when
 * the response code is 0 does it open GoodsDetailActivity with that id; any other code shows a
 * toast.
 */
package com.fenlatia.qipin_app_android.ui.activity.product.adapter;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.detail.GoodsDetailActivity;
import com.fenlatia.qipin_app_android.ui.activity.product.model.NewProductBean;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.List;

public class RvNewProductAdapter extends BaseQuickAdapter<NewProductBean, BaseViewHolder> {
    public RvNewProductAdapter(@Nullable List<NewProductBean> data) {
        super(R.layout.item_new_product_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewProductBean item) {
        helper.setText(R.id.tv_title, item.getCategory());
        RecyclerView rvList = helper.getView(R.id.rv_list);
        // A null goods list and an empty one are treated alike: the nested list is hidden. Both
        // branches set visibility because rows are recycled and could otherwise keep the previous
        // row's state.
        if (item.getGoodsList() == null || item.getGoodsList().size() <= 0) {
            rvList.setVisibility(View.GONE);
        } else {
            rvList.setVisibility(View.VISIBLE);
            // A new adapter and layout manager are created on every bind, so the listener always
            // works on the goods of the item bound now. A span count of 1 gives a single column.
            RvNewProductInsideAdapter adapter = new RvNewProductInsideAdapter(item.getGoodsList());
            rvList.setLayoutManager(new GridLayoutManager(getContext(), 1));
            rvList.setAdapter(adapter);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // 先确认商品仍在售，再进入详情
                    OkGo.<BaseResponse>get(Constants.GET_CHECK_GOODS_STATUS).tag(this)
                            .params("token", SpUtils.getCustomAppProfile("token"))
                            .params("id", item.getGoodsList().get(position).getGoodsId())
                            .execute(new JsonCallback<BaseResponse>() {
                                @Override
                                public void onSuccess(Response<BaseResponse> response) {
                                    // The position comes from the nested adapter, so it indexes
                                    // this category's goods list. The id sent in the check is the
                                    // same id passed to the detail screen.
                                    if (response.body().code == 0) {
                                        GoodsDetailActivity.start(getContext(), item.getGoodsList().get(position).getGoodsId());
                                    } else {
                                        ToastUtils.show("该商品已下架");
                                    }
                                }
                            });
                }
            });
        }
        // Only the first row shows the background image, and only the last data row shows the more
        // view. A list with a single row shows both.
        if (helper.getAdapterPosition() == 0) {
            helper.getView(R.id.iv_bg).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.iv_bg).setVisibility(View.GONE);
        }
        if (helper.getAdapterPosition() == getDefItemCount() - 1) {
            helper.getView(R.id.tv_more).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.tv_more).setVisibility(View.GONE);
        }
    }
}
