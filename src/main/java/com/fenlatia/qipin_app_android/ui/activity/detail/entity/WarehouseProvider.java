/*
 * Binds the last goods detail item, which holds a strip of similar goods and a purchase panel.
 * Tapping a similar goods first requests its status from the server, and opens GoodsDetailActivity
 * only when the reply code is 0; otherwise it shows a toast. The purchase panel is rebuilt on
 * every bind as one of four purchase views chosen by the model's type. Each of them reports login
 * requests through onLogin, which is passed on to the listener set with setListener. Types 2, 3
 * and 4 also reset a class-level open flag through a static setter.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.entity;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.GoodsDetailModel;
import com.fenlatia.lib_base.net.model.GoodsSpecListModel;
import com.fenlatia.lib_base.util.recycler.SpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.detail.GoodsDetailActivity;
import com.fenlatia.qipin_app_android.ui.activity.detail.adapter.GoodsRecommendAdapter;
import com.fenlatia.qipin_app_android.ui.activity.detail.purchase.PurchaseFourView;
import com.fenlatia.qipin_app_android.ui.activity.detail.purchase.PurchaseOneView;
import com.fenlatia.qipin_app_android.ui.activity.detail.purchase.PurchaseThreeView;
import com.fenlatia.qipin_app_android.ui.activity.detail.purchase.PurchaseTwoView;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 仓库信息
 */
public class WarehouseProvider extends BaseItemProvider<GoodsDetailEntity> {

    /**
     * Receives onLogin from whichever purchase view is shown; while null, those requests are
     * dropped.
     */
    private onListener mListener;


    @Override
    public void convert(BaseViewHolder helper, GoodsDetailEntity data) {

        List<GoodsDetailModel.SimilarListBean> similarList = data.getModel().getSimilarList();
        // With at least one similar goods, the heading and list are shown; otherwise both are set
        // gone.
        if(similarList != null && similarList.size() > 0){

            helper.setVisible(R.id.tv_recommend, true);
            helper.setVisible(R.id.recycler_view, true);

            RecyclerView recyclerView = helper.getView(R.id.recycler_view);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);

            recyclerView.setLayoutManager(layoutManager);

            // The count check keeps a rebind from stacking another 10dp spacing decoration on the
            // same RecyclerView.
            if (recyclerView.getItemDecorationCount() == 0) recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, PixUtils.dp2px(10), 0));

            // The adapter gets its own ArrayList copy, while the click handler reads positions
            // from the model's similarList; both hold the same order.
            ArrayList<GoodsDetailModel.SimilarListBean> list = new ArrayList<>();
            list.addAll(similarList);

            GoodsRecommendAdapter goodsRecommendAdapter = new GoodsRecommendAdapter(list);
            recyclerView.setAdapter(goodsRecommendAdapter);
            goodsRecommendAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {

                    // Only this bean's goods id is sent, together with the stored token.
                    GoodsDetailModel.SimilarListBean bean = similarList.get(position);


                    // 先检查商品是否已下架
                    OkGo.<BaseResponse>get(Constants.GET_CHECK_GOODS_STATUS)
                            .tag(this)
                            .params("token", SpUtils.getCustomAppProfile("token"))
                            .params("id", bean.getGoodsId())
                            .execute(new JsonCallback<BaseResponse>() {
                                @Override
                                public void onSuccess(Response<BaseResponse> response) {

                                    BaseResponse body = response.body();
                                    // Code 0 opens the tapped goods' detail screen; any other code
                                    // only shows the toast, and the current screen stays.
                                    if(body.code == 0){

                                        GoodsDetailActivity.start(WarehouseProvider.this.getContext(), similarList.get(position).getGoodsId());

                                    }
                                    else {

                                        ToastUtils.show("该商品已下架");

                                    }

                                }
                            });

                }
            });

        }
        else {

            // setGone removes both views from the layout, so they take no space when there is
            // nothing to recommend.
            helper.setGone(R.id.tv_recommend, true);
            helper.setGone(R.id.recycler_view, true);


        }

        LinearLayout llPurchase = helper.getView(R.id.ll_purchase);
        // Only types 1 to 4 build a panel; any other value leaves ll_purchase with whatever it
        // held before.
        int type = data.getModel().getType();
        
        if(1 == type){
            
            PurchaseOneView view = new PurchaseOneView(getContext());

            // Types 1 and 2 use only the first spec entry, so the list must hold at least one;
            // types 3 and 4 take the whole list.
            GoodsSpecListModel goodsSpecListModel = data.getModel().getList().get(0);
            view.setData(goodsSpecListModel.getKeyResponseList());
            view.setBoxName(goodsSpecListModel.getStoreType());
            view.setGoodsSn(goodsSpecListModel.getGoodsSn());
            view.setListener(new PurchaseOneView.OnListener() {
                @Override
                public void onLogin() {

                    if(mListener != null){
                        mListener.onLogin();
                    }

                }
            });

            ViewParent parent = view.getParent();
            if(parent != null){
                ((ViewGroup)parent).removeView(view);
            }
            // Clearing first keeps exactly one purchase view in the panel, even after the item has
            // been bound several times.
            llPurchase.removeAllViews();
            llPurchase.addView(view);
            
        }
        else if(2 == type){

            PurchaseTwoView view = new PurchaseTwoView(getContext());

            GoodsSpecListModel model = data.getModel().getList().get(0);
            view.setBoxName(model.getStoreType());
            view.setGoodsSn(model.getGoodsSn());
            view.setData(model.getKeyResponseList());

            // setIsOpen is called on the class, so it sets state of PurchaseTwoView as a whole
            // rather than of this one view.
            PurchaseTwoView.setIsOpen(false);
            view.setListener(new PurchaseTwoView.OnListener() {
                @Override
                public void onLogin() {

                    if(mListener != null){
                        mListener.onLogin();
                    }
                }
            });
            ViewParent parent = view.getParent();
            if(parent != null){
                ((ViewGroup)parent).removeView(view);
            }
            llPurchase.removeAllViews();
            llPurchase.addView(view);

        }
        else if(3 == type){

            PurchaseThreeView view = new PurchaseThreeView(getContext());
            // Type 3 receives the full spec list rather than its first entry.
            view.setData(data.getModel().getList());

            // As for type 2, the class-level open flag is reset before the new view is added.
            PurchaseThreeView.setIsOpen(false);
            view.setListener(new PurchaseThreeView.OnListener() {
                @Override
                public void onLogin() {

                    if(mListener != null){
                        mListener.onLogin();
                    }
                }
            });
            ViewParent parent = view.getParent();
            if(parent != null){
                ((ViewGroup)parent).removeView(view);
            }
            llPurchase.removeAllViews();
            llPurchase.addView(view);

        }
        else if(4 == type){

            PurchaseFourView view = new PurchaseFourView(getContext());

            PurchaseFourView.setIsOpen(false);
            view.setData(data.getModel().getList());
            // Same login forwarding as the other types: the view's onLogin reaches mListener when
            // one is set.
            view.setListener(new PurchaseFourView.OnListener() {
                @Override
                public void onLogin() {

                    if(mListener != null){
                        mListener.onLogin();
                    }
                }
            });

            ViewParent parent = view.getParent();
            if(parent != null){
                ((ViewGroup)parent).removeView(view);
            }
            llPurchase.removeAllViews();
            llPurchase.addView(view);

        }

    }

    /**
     * A listener set after binding still applies, since the callbacks read mListener only when
     * they fire.
     */
    public void setListener(onListener l) {
        this.mListener = l;
    }

    @Override
    public int getItemViewType() {
        return GoodsDetailEntity.WAREHOUSE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_goods_detail_four_layout;
    }

    public interface onListener {
        void onLogin();
    }
}
