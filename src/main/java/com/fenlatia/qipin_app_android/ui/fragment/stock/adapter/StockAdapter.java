/*
 * Binds each store group into a row with a warehouse label, a minimum-order line and a store
 * checkbox, and nests a ShopCartBigAdapter that lists the same goods list the row reads. convert
 * counts the selected goods and the goods left out of the "all selected" check, then sets the
 * checkbox icon, its enabled state and the model's unable flag. Tapping a good's checkbox toggles
 * the good and its specs, recounts, stores the result in the model's select flag, rebinds every
 * row and asks mListener to recalculate the price. Tapping a good's right area checks its status
 * with the server before opening its detail screen.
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

public class StockAdapter extends BaseQuickAdapter<StockListModel,BaseViewHolder> {

    /**
     * Receives spec edits and price-recalculation requests from every row. It may be null, and
     * each call site checks it before use.
     */
    public onEditGoodsNumberListener mListener;

    public StockAdapter(List<StockListModel> data) {
        // Every store row inflates item_stock_layout, and the list is handed to the base adapter
        // as its backing data.
        super(R.layout.item_stock_layout, data);
    }

    @Override
    protected void onItemViewHolderCreated(BaseViewHolder viewHolder, int viewType) {
        // Adds no setup of its own and only delegates to the base class.
        super.onItemViewHolderCreated(viewHolder, viewType);
    }


    @Override
    protected void convert(BaseViewHolder holder, StockListModel model) {
        // Only store types 0 and 1 set these texts. For any other value, a recycled view keeps the
        // label and delivery text from its previous bind.
        if (model.getStoreType() == 0 ){
            holder.setText(R.id.tv_box_name,"国内仓");
            holder.setText(R.id.tv_time,"预计120日内送达");
        }else if (1 == model.getStoreType()){
            holder.setText(R.id.tv_box_name,"Prato仓");
            holder.setText(R.id.tv_time,"预计7日内送达");
        }

        // The fee is joined as it stands, so a minimum fee of 50 shows "€50 起订".
        holder.setText(R.id.tv_number,"€"+model.getMinStartFee()+" 起订");

        // This icon comes from the store's own select flag and may be replaced by the all-selected
        // logic below.
        if (model.isSelect()){
            holder.setImageResource(R.id.iv_select,R.drawable.icon_goods_select);
        }else {
            holder.setImageResource(R.id.iv_select,R.drawable.icon_goods_unselect);
        }
        // num counts the selected goods. unableGoodsCount counts goods left out of the "all
        // selected" check: any good whose status is not 2, and any status-2 good whose every spec
        // passes the check below. A good with an empty spec list is also left out, because 0
        // equals the list size.
        int num = 0;
        int unableGoodsCount = 0;
        for (StockListModel.GoodsListBean entity : model.getGoodsList()) {
            if (entity.isSelect()){
                num++;
            }

            if (2 == entity.getStatus()){

                int unableSpecCount = 0;
                // A spec counts toward unableSpecCount unless its spec status is 2, its stock amount
                // is non-empty, and its good amount does not exceed that stock. A status-2 spec
                // with an empty stock amount is skipped.
                for (StockListModel.GoodsListBean.GoodsSpecListBean specBean : entity.getGoodsSpecList()) {
                    if (2 == specBean.getSpecStatus()){
                        String useNumber = specBean.getStockAmount();
                        if (TextUtils.isEmpty(useNumber)){
                            continue;
                        }
                        // A stock amount that is not a number makes parseInt throw, which aborts
                        // this bind.
                        int number = Integer.parseInt(useNumber);
                        // With stock "5", a good amount of 3 passes and the spec is skipped, while
                        // a good amount of 6 falls through and counts.
                        if (specBean.getGoodAmount() <= number){
                           continue;
                        }

                    }
                    ++unableSpecCount;
                }

                // With 3 specs of which 2 are counted, the good is not left out, so it must be
                // selected for the store to count as all selected.
                if (unableSpecCount != entity.getGoodsSpecList().size()){
                    continue;
                }
            }
            ++unableGoodsCount;
        }
        // In edit mode every good takes part in the check, so any store whose goods are all
        // selected passes.
        if (model.isEdit()){
            unableGoodsCount = 0;
        }

        // The store checkbox is set here only when every good outside the excluded count is
        // selected. For example, with 5 goods, 2 excluded and 3 selected, 3 == 5 - 2 holds.
        // Otherwise the icon chosen from isSelect above stays and the checkbox is enabled.
        if (num == model.getGoodsList().size() - unableGoodsCount){

            if (model.isEdit()){

                holder.setImageResource(R.id.iv_select,R.drawable.icon_goods_select);
                holder.setEnabled(R.id.iv_select,true);
            }else {
                if (model.isSelect()) {
                    // Reaching here with every good left out means num is 0. The store then shows
                    // the unable icon, is disabled and is flagged unable. Both outcomes of
                    // isSelect set the same views and flag.
                    if (model.getGoodsList().size() == unableGoodsCount) {
                        holder.setImageResource(R.id.iv_select, R.drawable.icon_goods_unable);
                        holder.setEnabled(R.id.iv_select,false);
                        model.setUnable(true);
                    }
                    else {
                        holder.setImageResource(R.id.iv_select, R.drawable.icon_goods_select);
                        holder.setEnabled(R.id.iv_select,true);
                        model.setUnable(false);
                    }
                }else {
                    if (model.getGoodsList().size() == unableGoodsCount) {
                        holder.setImageResource(R.id.iv_select, R.drawable.icon_goods_unable);
                        holder.setEnabled(R.id.iv_select,false);
                        model.setUnable(true);
                    }else {
                        holder.setImageResource(R.id.iv_select, R.drawable.icon_goods_select);
                        holder.setEnabled(R.id.iv_select,true);
                        model.setUnable(false);
                    }
                }
            }

        } else {
            // The checkbox stays tappable and keeps the icon chosen from isSelect.
            holder.setEnabled(R.id.iv_select,true);
        }

        //商品展示
        RecyclerView recyclerView = holder.getView(R.id.recycler_view);
        // A new layout manager and nested adapter are made on each bind. The nested adapter holds
        // the model's own goods list, so its toggles change the same beans counted here.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        List<StockListModel.GoodsListBean> data = model.getGoodsList();
        ShopCartBigAdapter adapter = new ShopCartBigAdapter(data);
        recyclerView.setAdapter(adapter);
        // Only taps on these two child views reach the listener below.
        adapter.addChildClickViewIds(R.id.iv_select,R.id.cl_right);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                if (R.id.iv_select == view.getId()){
                    // Deselecting a good clears every spec except a non-edit spec that has spec
                    // status 1 or isEnough 0 and a non-empty stock amount below its good amount.
                    // Such a spec keeps its current select flag.
                    if (model.getGoodsList().get(position).isSelect()) {
                        model.getGoodsList().get(position).setSelect(false);
                        for (int j = 0; j < model.getGoodsList().get(position).getGoodsSpecList().size(); j++) {
                            StockListModel.GoodsListBean.GoodsSpecListBean spec = model.getGoodsList().get(position).getGoodsSpecList().get(j);
                            if (!spec.isEdit()){
                                if (1 == spec.getSpecStatus() || spec.getIsEnough() == 0){
                                    if (TextUtils.isEmpty(spec.getStockAmount())
                                            || spec.getGoodAmount() <= Integer.parseInt(spec.getStockAmount())){
                                        model.getGoodsList().get(position).getGoodsSpecList().get(j).setSelect(false);
                                    }
                                }else {
                                    model.getGoodsList().get(position).getGoodsSpecList().get(j).setSelect(false);
                                }
                            }else {
                                model.getGoodsList().get(position).getGoodsSpecList().get(j).setSelect(false);
                            }

                        }
                    } else {
                        // Selecting a good marks every spec except a non-edit spec with a
                        // non-empty stock amount below its good amount. For example, good amount 4
                        // and stock "2" leaves that spec unchanged.
                        model.getGoodsList().get(position).setSelect(true);
                        for (int j = 0; j < model.getGoodsList().get(position).getGoodsSpecList().size(); j++) {
                            StockListModel.GoodsListBean.GoodsSpecListBean spec = model.getGoodsList().get(position).getGoodsSpecList().get(j);
                            if (!spec.isEdit()){
                                String useNumber = spec.getStockAmount();
                                if (!TextUtils.isEmpty(useNumber)){
                                    if (spec.getGoodAmount() > Integer.parseInt(useNumber)) {
                                        continue;

                                    }
                                }
                                model.getGoodsList().get(position).getGoodsSpecList().get(j).setSelect(true);
                            }else {
                                model.getGoodsList().get(position).getGoodsSpecList().get(j).setSelect(true);
                            }

                        }
                    }

                    int number = 0;
                    int unableGoodsCount = 0;
                    for (StockListModel.GoodsListBean entity : model.getGoodsList()) {
                        if (entity.isSelect()){
                            number++;
                        }

                        // This recount uses the observer's rule below, as bind does. A status-2 good
                        // is left out only if every spec has spec status 1, or a non-empty stock
                        // amount below its good amount.
                        if (2 == entity.getStatus()){
                            int unableSpecCount = 0;
                            for (StockListModel.GoodsListBean.GoodsSpecListBean specBean : entity.getGoodsSpecList()){
                                if (1 == specBean.getSpecStatus()){
                                    ++unableSpecCount;
                                }else {
                                    String useNumber = specBean.getStockAmount();
                                    if (!TextUtils.isEmpty(useNumber)){
                                        int maxNum = Integer.parseInt(useNumber);
                                        if (specBean.getGoodAmount() > maxNum){
                                            ++unableSpecCount;
                                        }
                                    }
                                }

                            }


                            if (unableSpecCount != entity.getGoodsSpecList().size()){
                                continue;
                            }
                        }
                        ++unableGoodsCount;
                    }

                    if (model.isEdit()){
                        unableGoodsCount = 0;
                    }

                    // For example, with 4 goods, 1 left out and 3 selected, 3 == 4 - 1 marks the
                    // store selected.
                    model.setSelect(number == model.getGoodsList().size() - unableGoodsCount);
                    // This rebinds every store row, so convert redraws each checkbox from the
                    // updated flags.
                    notifyDataSetChanged();
                    if (mListener != null){
                        // Runs after the rows are refreshed, so the listener sees the new
                        // selection.
                        mListener.onCalcGoodsPrice();
                    }
                }
                else if (R.id.cl_right == view.getId()){
                    StockListModel.GoodsListBean goodsListBean = model.getGoodsList().get(position);
                    // A good whose status is not 2 shows the removed toast without any request.
                    if (2 != goodsListBean.getStatus()){
                        ToastUtils.show(getContext().getResources().getString(R.string.this_goods_is_removed));
                        return;
                    }
                    // Repeated taps on the same view id within 1000 ms are ignored, so at most one
                    // status request starts.
                    if (XClickUtil.isFastDoubleClick(view.getId(), 1000)) {
                        return;
                    }
                    // The server is asked with the stored token and the goods id. A response code
                    // of 0 opens the detail screen; any other code shows the removed toast.
                    OkGo.<BaseResponse>get(Constants.GET_CHECK_GOODS_STATUS)
                            .tag(this)
                            .params("token", SpUtils.getCustomAppProfile("token"))
                            .params("id", goodsListBean.getGoodsId())
                            .execute(new JsonCallback<BaseResponse>() {
                                @Override
                                public void onSuccess(Response<BaseResponse> response) {
                                    if (response.body().code == 0){
                                        GoodsDetailActivity.start(getContext(),goodsListBean.getGoodsId());
                                    }else {
                                        ToastUtils.show(getContext().getResources().getString(R.string.this_goods_is_removed));
                                    }
                                }
                            });
                }
            }
        });
        // This observer reacts only to whole-set changes of the nested adapter. It recomputes the
        // store checkbox with the click recount's rule: a spec counts if its spec status is 1, or if
        // it has a non-empty stock amount below its good amount.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                int unableGoodsCount = 0;
                int nSelect = 0;
                for (StockListModel.GoodsListBean entity : model.getGoodsList()) {

                    if (entity.isSelect()){
                        nSelect++;
                    }
                    if (2 == entity.getStatus()){
                        int unableSpecCount = 0;
                        for (StockListModel.GoodsListBean.GoodsSpecListBean specBean : entity.getGoodsSpecList()){

                            if (1 == specBean.getSpecStatus()){
                                ++unableSpecCount;
                            }else {
                                String useNumber = specBean.getStockAmount();
                                if (TextUtils.isEmpty(useNumber)){
                                    continue;
                                }
                                int number = Integer.parseInt(useNumber);
                                if (specBean.getGoodAmount() <= number){
                                    continue;
                                }
                                ++unableSpecCount;
                            }
                        }

                        if (unableSpecCount != entity.getGoodsSpecList().size()){
                            continue;
                        }
                    }

                    ++unableGoodsCount;
                }

                if (model.isEdit()){
                    unableGoodsCount = 0;
                }

                // When every good is left out, the store is deselected but its unable flag is not
                // changed here. Otherwise the unable flag is cleared and select is set only when
                // all remaining goods are selected.
                if (unableGoodsCount == model.getGoodsList().size()){
                    holder.setImageResource(R.id.iv_select,R.drawable.icon_goods_unable);
                    model.setSelect(false);
                }else {
                    model.setUnable(false);
                    model.setSelect(nSelect == model.getGoodsList().size() - unableGoodsCount);
                    holder.setImageResource(R.id.iv_select,
                            model.isSelect() ? R.drawable.icon_goods_select :R.drawable.icon_goods_unselect);
                }




                // Rebinding the outer list runs convert again, which applies its own rule and may
                // replace the icon set just above.
                notifyDataSetChanged();
            }
        });

        // Spec edits and price requests from the nested adapter pass straight through to
        // mListener, or are dropped when it is null.
        adapter.setonEditGoodsNumberListener(new ShopCartBigAdapter.onEditGoodsNumberListener() {
            @Override
            public void onEditGoodsNumber(StockListModel.GoodsListBean.GoodsSpecListBean bean) {
                if (mListener != null){
                    mListener.onEditGoodsNumber(bean);
                }
            }

            @Override
            public void onCalcGoodsPrice() {
                if (mListener != null){
                    mListener.onCalcGoodsPrice();
                }
            }
        });
    }


    /**
     * Implemented by the screen that owns this adapter. onEditGoodsNumber receives the spec whose
     * amount should change. onCalcGoodsPrice is called after selection changes and when the nested
     * adapter asks for a price update.
     */
    public interface onEditGoodsNumberListener{
        void onEditGoodsNumber(StockListModel.GoodsListBean.GoodsSpecListBean bean);
        void onCalcGoodsPrice();
    }

    /**
     * Replaces any earlier listener. Passing null stops all forwarding.
     */
    public void setonEditGoodsNumberListener(onEditGoodsNumberListener listener) {
        this.mListener = listener;
    }
}
