/*
 * Binds one cart row per goods item, each holding a nested list of its specs drawn by
 * ShopCartSmallAdapter. Binding works out the row's select icon from three things: the goods
 * status, edit mode, and whether every counted spec is selected. It also shows a shortfall label
 * when the selected approved quantity is under the minimum order. Taps inside the nested list
 * change the shared goods and spec objects in place, by toggling selection or stepping quantity
 * one box at a time. The whole outer list is then rebound and onEditGoodsNumberListener is told. A
 * tap on the right area first checks the goods status over the network before opening the detail
 * screen.
 */
package com.fenlatia.qipin_app_android.ui.fragment.stock.adapter;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.StockListModel;
import com.fenlatia.lib_base.util.click.XClickUtil;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.detail.GoodsDetailActivity;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.List;

public class ShopCartBigAdapter extends BaseQuickAdapter<StockListModel.GoodsListBean, BaseViewHolder> {


    public ShopCartBigAdapter(List<StockListModel.GoodsListBean> data) {
        super(R.layout.item_shop_cart_big_layout, data);
    }


    @Override
    protected void onItemViewHolderCreated(BaseViewHolder viewHolder, int viewType) {
        super.onItemViewHolderCreated(viewHolder, viewType);

    }

    @Override
    protected void convert(BaseViewHolder holder, StockListModel.GoodsListBean item) {
        holder.setText(R.id.tv_title, item.getGoodsName());
        // This first choice of image and enabled state is only provisional. Edit mode re-enables
        // the icon and the select flag replaces the image, so the all-selected check further down
        // decides the final state.
        if (2 == item.getStatus()) {   //商品状态 2已审核
            holder.setImageResource(R.id.iv_select, R.drawable.icon_goods_unselect);
            holder.setEnabled(R.id.iv_select, true);
        } else {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_goods_unable);
            holder.setEnabled(R.id.iv_select, false);
        }
        if (item.isEdit()) {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_goods_unselect);
            holder.setEnabled(R.id.iv_select, true);
        }
        // This overrides the image chosen above whatever the status is. Only the enabled state set
        // above carries into the all-selected check.
        if (item.isSelect()) {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_goods_select);
        } else {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_goods_unselect);
        }
        //判断选中数量是否满足最小起订量
        int goodsCount = 0;
        // Sums only specs that are both selected and approved (status 2). For example, selected
        // specs with amounts 6 (status 2) and 12 (status 1) give 6.
        for (StockListModel.GoodsListBean.GoodsSpecListBean goodsSpecListBean : item.getGoodsSpecList()) {
            if (goodsSpecListBean.isSelect()) {
                if (2 == goodsSpecListBean.getSpecStatus()) {      //规格状态 2已审核
                    goodsCount += goodsSpecListBean.getGoodAmount();
                }
            }
        }
        // When nothing is counted, the shortfall label is hidden.
        if (goodsCount > 0) {
            // With a minimum of 10 and a count of 6 the label shows, unless the row is in edit
            // mode.
            if (goodsCount < item.getMinOrderAmount()) {   //至少下xx件
                if (!item.isEdit()) {
                    holder.setVisible(R.id.tv_not_enough, true);
                } else {
                    holder.setGone(R.id.tv_not_enough, true);
                }
            } else {   //满足
                holder.setGone(R.id.tv_not_enough, true);
            }
        } else {
            holder.setGone(R.id.tv_not_enough, true);
        }
        int enableNum = 0;   //已选中的规格数量
        int differentNum = 0;  //已下架或库存不足的规格,不参与全选判断
        // A spec is left out of the all-selected target when it is removed (status 1) or its
        // amount exceeds a non-empty stock. An empty stock counts as unlimited. Selected specs are
        // counted whether or not they are left out.
        for (StockListModel.GoodsListBean.GoodsSpecListBean goodsSpecListBean : item.getGoodsSpecList()) {
            if (goodsSpecListBean.isSelect()) {
                enableNum++;
            }
            if (1 == goodsSpecListBean.getSpecStatus()) {
                differentNum++;
            } else {
                String stockAmount = goodsSpecListBean.getStockAmount();
                if (TextUtils.isEmpty(stockAmount)) {
                } else {
                    //需要补货的话
                    if (goodsSpecListBean.getGoodAmount() <= Integer.parseInt(stockAmount)) {
                    } else {
                        differentNum++;
                    }
                }
            }
        }
        //编辑状态下所有规格都参与全选判断
        if (item.isEdit()) {
            differentNum = 0;
        }
        // Example: 4 specs with 1 removed give a target of 3, and 3 selected specs make the row
        // count as all-selected. Only this case changes the icon again; otherwise the earlier
        // choice stands.
        if (enableNum == item.getGoodsSpecList().size() - differentNum) {
            if  (item.isEdit()) {
                holder.setImageResource(R.id.iv_select, R.drawable.icon_goods_select);
                holder.setEnabled(R.id.iv_select, true);
            } else {
                // For an approved row that meets the count but whose own select flag is false, the
                // icon is shown as unable and disabled.
                if (2 == item.getStatus()) {
                    if (item.isSelect()) {
                        holder.setImageResource(R.id.iv_select, R.drawable.icon_goods_select);
                        holder.setEnabled(R.id.iv_select, true);
                    } else {
                        holder.setImageResource(R.id.iv_select, R.drawable.icon_goods_unable);
                        holder.setEnabled(R.id.iv_select, false);
                    }
                } else {
                    holder.setImageResource(R.id.iv_select, R.drawable.icon_goods_unable);
                    holder.setEnabled(R.id.iv_select, false);
                }
            }
        }

        // A new layout manager and inner adapter are built on every bind over the item's own spec
        // list. Inner taps therefore edit the same objects the outer row reads.
        RecyclerView goodsSmallRv = holder.getView(R.id.recycler_view);
        goodsSmallRv.setLayoutManager(new LinearLayoutManager(getContext()));
        List<StockListModel.GoodsListBean.GoodsSpecListBean> goodsSpecList = item.getGoodsSpecList();
        // Copies the goods unit onto each spec so the inner rows can print it.
        for (int idx = 0; idx < goodsSpecList.size(); idx++) {
            goodsSpecList.get(idx).setGoodsUnit(item.getGoodsUnit());
        }
        ShopCartSmallAdapter smallAdapter = new ShopCartSmallAdapter(goodsSpecList);
        goodsSmallRv.setAdapter(smallAdapter);
        // Only these four child views raise the child-click callback below.
        smallAdapter.addChildClickViewIds(R.id.iv_select, R.id.iv_item_minus, R.id.iv_item_plus, R.id.cl_right);
        smallAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (R.id.iv_select == view.getId()) {
                    StockListModel.GoodsListBean.GoodsSpecListBean goodsSpecListBean = item.getGoodsSpecList().get(position);
                    // In edit mode the stock checks are skipped and the spec always toggles.
                    // Otherwise the tap is ignored only for a spec that needs restock (isEnough 0)
                    // or is removed, and whose amount exceeds a non-empty stock.
                    if (goodsSpecListBean.isEdit()) {

                    } else {
                        //待补齐或已下架不允许点击
                        if (goodsSpecListBean.getIsEnough() == 0 || 1 == goodsSpecListBean.getSpecStatus()) {
                            String stockAmount = goodsSpecListBean.getStockAmount();
                            //需要补货的话
                            if (TextUtils.isEmpty(stockAmount)) {
                            } else {
                                if (goodsSpecListBean.getGoodAmount() > Integer.parseInt(stockAmount)) {
                                    return;
                                }
                            }
                        }
                    }
                    if (item.getGoodsSpecList().get(position).isSelect()) {
                        item.getGoodsSpecList().get(position).setSelect(false);
                    } else {
                        item.getGoodsSpecList().get(position).setSelect(true);
                    }
                    // Recounts with the same rule used in binding, now that one spec's selection
                    // has flipped.
                    int enableNum = 0; //已选中的规格数量
                    int differentNum = 0;  //已下架或库存不足的规格,不参与全选判断
                    for (StockListModel.GoodsListBean.GoodsSpecListBean specBean : item.getGoodsSpecList()) {
                        if (specBean.isSelect()) {
                            enableNum++;
                        }
                        if (1 == specBean.getSpecStatus()) {
                            differentNum++;
                        } else {
                            String stockAmount = specBean.getStockAmount();
                            if (TextUtils.isEmpty(stockAmount)) {
                            } else {
                                //需要补货的话
                                if (specBean.getGoodAmount() <= Integer.parseInt(stockAmount)) {
                                } else {
                                    differentNum++;
                                }
                            }
                        }
                    }
                    // Binding checks the goods item's edit flag, but here the tapped spec's edit
                    // flag clears the exclusions.
                    if (goodsSpecListBean.isEdit()) {
                        differentNum = 0;
                    }
                    // Keeps the goods select flag in step with its specs, so the next bind draws
                    // the row icon from it.
                    if (enableNum == item.getGoodsSpecList().size() - differentNum) {
                        item.setSelect(true);
                    } else {
                        item.setSelect(false);
                    }
                    // Rebinding the outer list rebuilds every inner adapter and redraws the
                    // changed spec. onCalcGoodsPrice is called only after that.
                    notifyDataSetChanged();
                    if(null != mListener){
                        mListener.onCalcGoodsPrice();
                    }
                } else if (R.id.iv_item_minus == view.getId()) {
                    StockListModel.GoodsListBean.GoodsSpecListBean goodsSpecListBean = goodsSpecList.get(position);
                    // Subtracts one box, so amount 12 with a box of 6 becomes 6. The inner row
                    // turns minus off when the amount equals one box, which keeps further taps
                    // from going lower.
                    goodsSpecList.get(position).setGoodAmount(goodsSpecListBean.getGoodAmount() - goodsSpecListBean.getBoxAmount());
                    notifyDataSetChanged();
                    if(null != mListener){
                        mListener.onEditGoodsNumber(goodsSpecList.get(position));
                    }
                } else if (R.id.iv_item_plus == view.getId()) {
                    StockListModel.GoodsListBean.GoodsSpecListBean goodsSpecListBean = goodsSpecList.get(position);
                    // Adds one box. Past 99999 it is refused with a toast, and above a non-empty
                    // stock it is refused silently. Example: box 6, amount 12 and stock 15 give 18
                    // > 15, so nothing changes.
                    int orderDiyCount = goodsSpecListBean.getBoxAmount() + goodsSpecListBean.getGoodAmount();
                    if (orderDiyCount > 99999) {
                        ToastUtils.show("超过最大值");
                        return;
                    }
                    String stockAmount = goodsSpecListBean.getStockAmount();
                    if (!TextUtils.isEmpty(stockAmount)) {
                        if (orderDiyCount > Integer.parseInt(stockAmount)) {
                            return;
                        }
                    }
                    goodsSpecList.get(position).setGoodAmount(orderDiyCount);
                    notifyDataSetChanged();
                    if(null != mListener){
                        mListener.onEditGoodsNumber(goodsSpecList.get(position));
                    }
                } else if (R.id.cl_right == view.getId()) {
                    // Goods that are not approved show the removed message without sending a
                    // request.
                    if (2 != item.getStatus()) {
                        ToastUtils.show(getContext().getResources().getString(R.string.this_goods_is_removed));
                        return;
                    }
                    // Ignores repeat taps on this view that come within 1000 ms.
                    if (XClickUtil.isFastDoubleClick(view.getId(), 1000L)) return;
                    //查询商品审核状态
                    OkGo.<BaseResponse>get(Constants.GET_CHECK_GOODS_STATUS)
                            .tag(this)
                            .params("token", SpUtils.getCustomAppProfile("token"))
                            .params("id", item.getGoodsId())    //商品id
                            .execute(new JsonCallback<BaseResponse>() {
                                @Override
                                public void onSuccess(Response<BaseResponse> response) {
                                    // A code of 0 opens the detail screen for this goods id; any
                                    // other code shows the removed message.
                                    if (0 == response.body().code) {
                                        GoodsDetailActivity.start(getContext(), item.getGoodsId());
                                    } else {  //商品状态
                                        ToastUtils.show(getContext().getResources().getString(R.string.this_goods_is_removed));
                                    }
                                }

                            });
                }
            }
        });

    }

    /**
     * Callbacks from the inner list: the changed spec after each quantity step, and a notice after
     * each selection toggle.
     */
    interface onEditGoodsNumberListener{
        void onEditGoodsNumber(StockListModel.GoodsListBean.GoodsSpecListBean bean);

        void onCalcGoodsPrice();
    }

    /**
     * Optional, because every call site checks it for null first.
     */
    public onEditGoodsNumberListener mListener;

    public void setonEditGoodsNumberListener(onEditGoodsNumberListener listener){
        this.mListener = listener;
    }
}
