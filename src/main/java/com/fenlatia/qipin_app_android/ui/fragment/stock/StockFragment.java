/*
 * Runs the shopping cart screen. It loads the cart as stores, each holding goods, each holding
 * spec rows, into mList, which StockAdapter shows. Selection and edit flags live on those model
 * objects at all three levels. Every change to selection or quantity calls calcCartGoodsPrice,
 * which rebuilds the shared json field and asks the server for the total. The delete and checkout
 * buttons then send that same json, so the price call must run after each selection change. When
 * the cart is empty, a ViewStub with paged recommended goods replaces the list. The cart reloads
 * on lazy init, pull-to-refresh, AddToCartEvent, after a delete and after an order screen returns.
 */
package com.fenlatia.qipin_app_android.ui.fragment.stock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.fenlatia.lib_base.base.BaseActivity;
import com.fenlatia.lib_base.base.BaseDialog;
import com.fenlatia.lib_base.base.BaseLazyFragment;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.CalcCartGoodsPriceResultModel;
import com.fenlatia.lib_base.net.model.CheckGoodsStockModel;
import com.fenlatia.lib_base.net.model.GoodsDetailModel;
import com.fenlatia.lib_base.net.model.HomeGoodsModel;
import com.fenlatia.lib_base.net.model.StockListModel;
import com.fenlatia.lib_base.ui.dialog.MessageDialog;
import com.fenlatia.lib_base.util.click.XClickUtil;
import com.fenlatia.lib_base.util.recycler.SpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.MainActivity;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.other.exception.TokenException;
import com.fenlatia.qipin_app_android.ui.activity.detail.GoodsDetailActivity;
import com.fenlatia.qipin_app_android.ui.activity.detail.event.AddToCartEvent;
import com.fenlatia.qipin_app_android.ui.activity.detail.event.GetStockNumEvent;
import com.fenlatia.qipin_app_android.ui.activity.order.ConfirmOrderActivity;
import com.fenlatia.qipin_app_android.ui.fragment.home.adapter.GuessLikeAdapter;
import com.fenlatia.qipin_app_android.ui.fragment.stock.adapter.StockAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * <p>
 * description：购物车页面
 * <p>
 */
public class StockFragment extends BaseLazyFragment<MainActivity> implements OnRefreshListener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.smart_refresh)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.fl_main)
    FrameLayout mFrameLayout;
    /**
     * Renders mList. mList is changed in place, and the adapter is notified after each change.
     */
    private StockAdapter mAdapter;
    /**
     * Stores currently in the cart. Each reload clears and refills it, and the select, edit and
     * unable flags are kept on these model objects.
     */
    private ArrayList<StockListModel> mList = new ArrayList<>();
    @BindView(R.id.tv_hint_one)
    AppCompatTextView mTvHintOne;
    @BindView(R.id.tv_hint_two)
    AppCompatTextView mTvHintTwo;
    @BindView(R.id.tv_edit)
    AppCompatTextView mTvEdit;
    @BindView(R.id.iv_all_select)
    AppCompatImageView mIvAllSelect;
    @BindView(R.id.tv_total_price)
    AppCompatTextView mTvTotalPrice;
    @BindView(R.id.tv_total)
    AppCompatTextView mTvTotal;
    @BindView(R.id.tv_settlement)
    AppCompatTextView mTvSettlement;
    @BindView(R.id.empty_view)
    ViewStub mEmptyView;
    @BindView(R.id.ll_hint)
    LinearLayoutCompat llHint;
    @BindView(R.id.scroll_view)
    NestedScrollView mScrollView;
    /**
     * True while the cart is in delete mode. It changes which specs can be selected, what
     * calcCartGoodsPrice sends and what the bottom button does.
     */
    private boolean isEdit;
    /**
     * Set by the stub's inflate listener, because a ViewStub can be inflated only once and
     * setNoData may run many times.
     */
    private boolean isInflated = false;
    /**
     * Mirrors the all-select icon. The store checkbox handler, the adapter observer and the
     * all-select click all overwrite it.
     */
    private boolean isAllSelect;
    private List<GoodsDetailModel.SimilarListBean> mGuessList = new ArrayList<>();
    /**
     * Number of stores ticked through their store checkbox, compared against mList.size(). The
     * deselect-all branch of updateList also increments it.
     */
    private int count = 0;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_layout;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLazyView() {
        // Makes R.id.view act as the status bar spacer and uses dark status bar icons, with 0.2f
        // as the fallback darkening.
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .init();
        // The minimum-amount hint stays hidden until a price reply reports a shortfall.
        llHint.setVisibility(View.GONE);
        mRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0,PixUtils.dp2px(10),0,0));
        // The adapter is created only here, so setEdit, updateList and every reload depend on
        // initLazyView having run first.
        mAdapter = new StockAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
        initListener();

        // Registers for onAddToCart. onDestroy removes the registration.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initListener() {
        // The base fragment routes clicks on these three ids to onClick below.
        setOnClickListener(R.id.ll_all_select,R.id.tv_edit,R.id.tv_settlement);

        mAdapter.addChildClickViewIds(R.id.iv_select);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (R.id.iv_select == view.getId()) {
                    // Tapping a ticked store unticks it. Otherwise the else branch ticks it.
                    if (mList.get(position).isSelect()) {
                        count--;
                        mList.get(position).setSelect(false);
                        List<StockListModel.GoodsListBean> list = mList.get(position).getGoodsList();
                        for (int j = 0; j < list.size(); j++) {
                            StockListModel.GoodsListBean goodsListBean = list.get(j);
                            // Only goods in edit mode or with status 2 are changed. Other goods
                            // keep their flags.
                            if (goodsListBean.isEdit() || 2 == goodsListBean.getStatus()) {
                                mList.get(position).getGoodsList().get(j).setSelect(false);
                                List<StockListModel.GoodsListBean.GoodsSpecListBean> specList = list.get(j).getGoodsSpecList();
                                for (int k = 0; k < specList.size(); k++) {
                                    StockListModel.GoodsListBean.GoodsSpecListBean goodsSpecListBean = mList.get(position).getGoodsList().get(j).getGoodsSpecList().get(k);
                                    // A spec is left alone when it is not in edit mode, is flagged
                                    // short (isEnough 0 or specStatus 1) and its quantity exceeds
                                    // a non-empty stock. For example, goodAmount 5 with
                                    // stockAmount "3" and isEnough 0 is skipped.
                                    if (!goodsSpecListBean.isEdit() && (0 == goodsSpecListBean.getIsEnough() || 1 == goodsSpecListBean.getSpecStatus()) && !TextUtils.isEmpty(goodsSpecListBean.getStockAmount()) && goodsSpecListBean.getGoodAmount() > Integer.parseInt(goodsSpecListBean.getStockAmount())) {
                                        continue;
                                    }
                                    mList.get(position).getGoodsList().get(j).getGoodsSpecList().get(k).setSelect(false);
                                }
                            }
                        }

                    } else {
                        count++;
                        mList.get(position).setSelect(true);
                        List<StockListModel.GoodsListBean> list = mList.get(position).getGoodsList();
                        for (int j = 0; j < list.size(); j++) {
                            StockListModel.GoodsListBean goodsListBean = list.get(j);
                            if (goodsListBean.isEdit() || 2 == goodsListBean.getStatus()) {
                                mList.get(position).getGoodsList().get(j).setSelect(true);
                                List<StockListModel.GoodsListBean.GoodsSpecListBean> specList = list.get(j).getGoodsSpecList();
                                // m counts specs that cannot be ticked. If that is all of them,
                                // the good itself is unticked again. For example, a good with 2
                                // specs that are both over stock gets m = 2 and stays unticked.
                                int m = 0;
                                for (int k = 0; k < specList.size(); k++) {
                                    StockListModel.GoodsListBean.GoodsSpecListBean goodsSpecListBean = mList.get(position).getGoodsList().get(j).getGoodsSpecList().get(k);
                                    if (!goodsSpecListBean.isEdit() && (0 == goodsSpecListBean.getIsEnough() || 1 == goodsSpecListBean.getSpecStatus()) && !TextUtils.isEmpty(goodsSpecListBean.getStockAmount()) && goodsSpecListBean.getGoodAmount() > Integer.parseInt(goodsSpecListBean.getStockAmount())) {
                                        m++;
                                    } else {
                                        mList.get(position).getGoodsList().get(j).getGoodsSpecList().get(k).setSelect(true);
                                    }
                                }
                                if (m == specList.size()) {
                                    mList.get(position).getGoodsList().get(j).setSelect(false);
                                }
                            }
                        }
                    }
                    // For example, with 3 stores, ticking the third gives count 3 == 3, so the
                    // all-select icon turns on.
                    isAllSelect = count == mList.size() ? true : false;
                    mIvAllSelect.setImageResource(isAllSelect ? R.drawable.icon_goods_select : R.drawable.icon_goods_unselect);
                    // notifyDataSetChanged runs the observer registered below synchronously, and
                    // it recomputes isAllSelect from the store flags. The price call then rebuilds
                    // json from the new selection.
                    mAdapter.notifyDataSetChanged();
                    calcCartGoodsPrice();
                }
            }
        });

        // Runs on every notifyDataSetChanged, including those from setEdit, updateList and the
        // reloads, and keeps the all-select icon in line with the store flags.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                int count = 0;
                int unableCount = 0;
                for (StockListModel stockListModel : mList) {
                    if (stockListModel.isSelect()) {
                        count++;
                    }
                    if (stockListModel.isUnable()) {
                        unableCount++;
                    }
                }
                // In edit mode, unavailable stores can also be selected for deletion, so they are
                // not subtracted.
                if (isEdit) {
                    unableCount = 0;
                }

                // For example, 4 stores with 1 unavailable and 3 ticked gives 3 == 4 - 1, so
                // all-select is on.
                isAllSelect = count == mList.size() - unableCount ? true : false;
                // Also taken when mList is empty, since 0 == 0.
                if (unableCount == mList.size()) {
                    mIvAllSelect.setImageResource(R.drawable.icon_goods_unable);
                    mIvAllSelect.setEnabled(true);
                } else {
                    mIvAllSelect.setImageResource(isAllSelect ? R.drawable.icon_goods_select : R.drawable.icon_goods_unselect);
                }
            }
        });

        // The adapter calls back when a spec quantity is edited or when a price refresh is needed
        // without an edit.
        mAdapter.setonEditGoodsNumberListener(new StockAdapter.onEditGoodsNumberListener() {
            @Override
            public void onEditGoodsNumber(StockListModel.GoodsListBean.GoodsSpecListBean goodsSpecListBean) {
                // Both requests start without waiting on each other. The price call uses the
                // goodAmount already stored on the spec, not the server's answer.
                editPurchaseCartInfo(goodsSpecListBean);
                calcCartGoodsPrice();
            }

            @Override
            public void onCalcGoodsPrice() {
                calcCartGoodsPrice();
            }
        });

        mEmptyView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub viewStub, View view) {
                // Fires the first time mEmptyView.inflate() runs in setNoData.
                isInflated = true;
            }
        });
    }

    /**
     * 编辑购物车详情信息
     */
    private void editPurchaseCartInfo(StockListModel.GoodsListBean.GoodsSpecListBean goodsSpecListBean) {
        // Sends the spec's cart row id, its new quantity and the saved login token.
        JSONObject paramsJSONObject = new JSONObject();
        paramsJSONObject.put("cartId", goodsSpecListBean.getCartId());
        paramsJSONObject.put("goodAmount", goodsSpecListBean.getGoodAmount());
        paramsJSONObject.put("token", SpUtils.getCustomAppProfile("token"));

        OkGo.<String>post(Constants.POST_EDIT_PURCHASE_CART_INFO)
                .tag(this)
                .upJson(paramsJSONObject.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);

                    }
                });
    }

    // 计算商品购买总价
    private void calcCartGoodsPrice() {
        // json is a field, cleared on each call so it always holds the latest selection. onClick,
        // delete and settlement read it afterwards.
        json.clear();
        json.put("token", SpUtils.getCustomAppProfile("token"));
        JSONArray jsonArray = new JSONArray();
        for (StockListModel stockListModel : mList) {
            List<StockListModel.GoodsListBean> glist = stockListModel.getGoodsList();
            for (StockListModel.GoodsListBean goodsListBean : glist) {
                List<StockListModel.GoodsListBean.GoodsSpecListBean> slist = goodsListBean.getGoodsSpecList();
                for (StockListModel.GoodsListBean.GoodsSpecListBean sb : slist) {
                    // In edit mode every ticked spec is sent, including out-of-stock ones, so they
                    // can be deleted.
                    if (isEdit) {
                        if (sb.isSelect()) {
                            addGoods(jsonArray, stockListModel, goodsListBean, sb);
                        }
                    } else {
                        // For checkout, specs with specStatus 1 are left out, as are those over a
                        // known stock. For example, quantity 4 with stock "4" is sent and quantity
                        // 5 is not. An empty stockAmount is treated as no limit.
                        if (sb.isSelect() && 1 != sb.getSpecStatus()) {
                            String stockAmount = sb.getStockAmount();
                            if (!TextUtils.isEmpty(stockAmount)) {
                                if ((sb.getGoodAmount() <= Integer.parseInt(stockAmount))) {
                                    addGoods(jsonArray, stockListModel, goodsListBean, sb);
                                }
                            } else {
                                addGoods(jsonArray, stockListModel, goodsListBean, sb);
                            }
                        }
                    }

                }
            }
        }
        json.put("dataList", jsonArray);

        // The callback closes over jsonArray, so the edit-mode branch at the end can tell whether
        // anything was selected.
        OkGo.<BaseResponse<CalcCartGoodsPriceResultModel>>post(Constants.POST_CALC_CART_GOODS_PRICE)
                .tag(this)
                .upJson(json.toString())
                .execute(new JsonCallback<BaseResponse<CalcCartGoodsPriceResultModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<CalcCartGoodsPriceResultModel>> response) {
                        CalcCartGoodsPriceResultModel data = response.body().data;
                        if (data != null) {
                            // Rounds the total half-up to two decimals for display. For example, a
                            // total of 7 shows as €7.00.
                            BigDecimal b = new BigDecimal(data.getTotalEuroPrice());
                            BigDecimal bigDecimal = b.setScale(2, BigDecimal.ROUND_HALF_UP);
                            mTvTotalPrice.setText("€" + bigDecimal);

                            // A non-empty oneNeedPrice means the domestic warehouse order is below
                            // its minimum, so checkout is disabled and the shortfall shown.
                            if (!TextUtils.isEmpty(data.getOneNeedPrice())) {
                                llHint.setVisibility(View.VISIBLE);
                                mTvHintOne.setVisibility(View.VISIBLE);
                                SpannableString ss = new SpannableString("国内仓还差 €" + data.getOneNeedPrice() + " 就能起送，请多选一些");
                                // Characters 0 to 5 are the prefix and space, so the span starts
                                // at the euro sign. For example, "12.50" colours indices 6 to 12,
                                // which is "€12.50".
                                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_ff0000)), 6, 7 + data.getOneNeedPrice().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                mTvHintOne.setText(ss);
                                mTvSettlement.setEnabled(false);
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRefreshLayout.getLayoutParams();
                                // Lifts the list above the 51dp bottom bar plus the hint bar so
                                // the last rows are not covered.
                                layoutParams.bottomMargin = PixUtils.dp2px(51) + llHint.getMeasuredHeight();
                                mRefreshLayout.setLayoutParams(layoutParams);
                            } else {
                                mTvHintOne.setVisibility(View.GONE);
                            }

                            if (!TextUtils.isEmpty(data.getTwoNeedPrice())) {
                                llHint.setVisibility(View.VISIBLE);
                                mTvHintTwo.setVisibility(View.VISIBLE);
                                SpannableString ss = new SpannableString("Prato仓还差 €" + data.getTwoNeedPrice() + " 就能起送，请多选一些");
                                // The same idea for the second warehouse: its prefix is nine
                                // characters, so for "8.00" indices 9 to 14 are coloured, which is
                                // "€8.00".
                                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_ff0000)), 9, 10 + data.getTwoNeedPrice().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                mTvHintTwo.setText(ss);
                                mTvSettlement.setEnabled(false);
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRefreshLayout.getLayoutParams();
                                layoutParams.bottomMargin = PixUtils.dp2px(51) + llHint.getMeasuredHeight();
                                mRefreshLayout.setLayoutParams(layoutParams);
                            } else {
                                mTvHintTwo.setVisibility(View.GONE);
                            }

                            // With no shortfall on either warehouse, the hint goes away and
                            // checkout is allowed only when the total is non-zero.
                            if (TextUtils.isEmpty(data.getOneNeedPrice()) && TextUtils.isEmpty(data.getTwoNeedPrice())) {
                                llHint.setVisibility(View.GONE);
                                mTvSettlement.setEnabled(0 != data.getTotalEuroPrice());
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRefreshLayout.getLayoutParams();
                                layoutParams.bottomMargin = PixUtils.dp2px(51);
                                mRefreshLayout.setLayoutParams(layoutParams);
                            }
                        } else {
                            // A reply without data resets the bar to a zero total with checkout
                            // disabled.
                            mTvTotalPrice.setText("€0.00");
                            llHint.setVisibility(View.GONE);
                            mTvSettlement.setEnabled(false);
                        }

                        // Edit mode overrides all of the above: the bottom button deletes, so it
                        // depends only on whether any spec was selected.
                        if (isEdit) {
                            llHint.setVisibility(View.GONE);
                            mTvSettlement.setEnabled(jsonArray.size() != 0);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<CalcCartGoodsPriceResultModel>> response) {
                        super.onError(response);
                    }
                });

    }

    /**
     * 拼装商品信息
     */
    private void addGoods(JSONArray jsonArray, StockListModel stockListModel, StockListModel.GoodsListBean goodsListBean, StockListModel.GoodsListBean.GoodsSpecListBean sb) {
        // The cart id and quantity are each written under two keys, and every item also carries
        // the token, so one item list can serve the price, stock-check, delete and order requests.
        JSONObject paramsObject = new JSONObject();
        paramsObject.put("cartId", sb.getCartId());  // 购物车id
        paramsObject.put("id", sb.getCartId());
        paramsObject.put("goodAmount", sb.getGoodAmount());  // 商品购买数量
        paramsObject.put("goodsAmount", sb.getGoodAmount());
        paramsObject.put("storeType", stockListModel.getStoreType());  // 商品仓库类型
        paramsObject.put("goodsSn", goodsListBean.getGoodsSn());
        paramsObject.put("goodsSpecId", sb.getGoodsSpecId());  // 商品规格id
        paramsObject.put("token", SpUtils.getCustomAppProfile("token"));
        jsonArray.add(paramsObject);
    }

    @Override
    protected void initLazyData() {
        // The loading dialog is hidden in both callbacks of getStockData.
        showDialog();
        getStockData();
    }

    private void getStockData() {
        // mList and its rows are emptied before the request starts, so the list stays empty until
        // the response arrives or when it fails.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        OkGo.<BaseResponse<List<StockListModel>>>get(Constants.GET_STOCK_LIST)
                .tag(this)
                .params("token",SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<List<StockListModel>>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<List<StockListModel>>> response) {
                        hideDialog();
                        List<StockListModel> data = response.body().data;
                        if (data != null && data.size() > 0) {
                            mList.addAll(data);
                            // setIvAllSelect runs before the notify, so the observer sees the
                            // unavailable flags. setEdit then clears every tick under the current
                            // mode.
                            setIvAllSelect(mList);
                            mAdapter.notifyDataSetChanged();
                            setEdit();
                            mFrameLayout.setVisibility(View.VISIBLE);
                            mEmptyView.setVisibility(View.GONE);
                            mTvEdit.setVisibility(View.VISIBLE);
                        } else {
                            mTvEdit.setVisibility(View.GONE);
                            setNoData();
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<List<StockListModel>>> response) {
                        super.onError(response);
                        hideDialog();
                        registerLifecycle(response);
                    }
                });

        // Posted as soon as the request is started, not when it completes.
        EventBus.getDefault().post(new GetStockNumEvent());
    }

    /**
     * Marks a store unavailable when none of its goods can be bought. A good counts when its
     * status is not 2, or when each of its specs has specStatus 1 or exceeds its stock. For
     * example, a store with one good of status 1 and one good whose only spec has specStatus 1
     * gets count 2 == 2. When every store is marked, the all-select icon is shown unavailable and
     * disabled.
     */
    private void setIvAllSelect(ArrayList<StockListModel> list) {
        int unableStoreCount = 0;
        for (int i = 0; i < list.size(); i++) {
            StockListModel stockListModel = list.get(i);
            int count = 0;
            for (int j = 0; j < stockListModel.getGoodsList().size(); j++) {
                StockListModel.GoodsListBean goodsListBean = stockListModel.getGoodsList().get(j);
                if (2 == goodsListBean.getStatus()) {
                    int n = 0;
                    for (int k = 0; k < goodsListBean.getGoodsSpecList().size(); k++) {
                        StockListModel.GoodsListBean.GoodsSpecListBean goodsSpecListBean = goodsListBean.getGoodsSpecList().get(k);
                        if (1 == goodsSpecListBean.getSpecStatus()) {
                            n++;
                        } else {
                            String stockAmount = goodsSpecListBean.getStockAmount();
                            if (!TextUtils.isEmpty(stockAmount)) {
                                // For example, quantity 6 against stock "5" counts the spec as
                                // unavailable. An empty stock never does.
                                if (goodsSpecListBean.getGoodAmount() > Integer.parseInt(stockAmount)) {
                                    n++;
                                }
                            }
                        }
                    }
                    if (n == goodsListBean.getGoodsSpecList().size()) {
                        count++;
                    }
                } else {
                    count++;
                }
            }

            if (count == stockListModel.getGoodsList().size()) {
                unableStoreCount++;
                mList.get(i).setUnable(true);
            }
        }
        // An empty list also passes, since 0 == 0.
        if (unableStoreCount == list.size()) {
            mIvAllSelect.setImageResource(R.drawable.icon_goods_unable);
            mIvAllSelect.setEnabled(false);
        }
    }

    private void registerLifecycle(Response<BaseResponse<List<StockListModel>>> response) {
        // Only a TokenException registers a callback. The next resume of the attached activity
        // removes it and reruns initLazyData if the user is logged in.
        if (response.getException() instanceof TokenException) {
            // The callback is registered on the attached activity and removes itself on that
            // activity's next resume.
            getAttachActivity().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    activity.unregisterActivityLifecycleCallbacks(this);
                    if (UserManager.getInstance().isLogin()) {
                        initLazyData();
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    private View mInflate;
    private AppCompatTextView mTvNoData;
    private SmartRefreshLayout guessLikeRefreshLayout;

    /**
     * Switches to the empty-cart layout and refreshes the recommended goods shown in it.
     */
    private void setNoData() {
        mFrameLayout.setVisibility(View.GONE);
        if (!isInflated)
            mInflate = mEmptyView.inflate();

        // The reply arrives asynchronously, after this method has looked up
        // guessLikeRefreshLayout, mTvNoData and mGuessLikeAdapter, which its callback uses.
        getRecommendData();

        AppCompatImageView ivImg = mInflate.findViewById(R.id.iv_img);
        ivImg.setImageResource(R.drawable.empty_no_stock);
        AppCompatTextView tvHint = mInflate.findViewById(R.id.tv_hint);
        tvHint.setText("您还没有商品哦~");
        AppCompatTextView tvReloading = mInflate.findViewById(R.id.tv_reloading);
        tvReloading.setText("去选好货");
        LinearLayoutCompat llRecommend = mInflate.findViewById(R.id.ll_recommend);
        llRecommend.setVisibility(View.VISIBLE);
        mTvNoData = mInflate.findViewById(R.id.tv_no_data);
        guessLikeRefreshLayout = (SmartRefreshLayout) mInflate.findViewById(R.id.smart_refresh);
        guessLikeRefreshLayout.setEnableRefresh(false);
        guessLikeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // pageNo is raised before the request, so after the first page the first load-more
                // asks for page 2.
                pageNo++;
                OkGo.<BaseResponse<HomeGoodsModel>>get(Constants.GET_RECOMMEND_GOODS_LIST)
                        .tag(this)
                        .params("pageNo",pageNo)
                        .params("pageSize",pageSize)
                        .params("token",SpUtils.getCustomAppProfile("token"))
                        .execute(new JsonCallback<BaseResponse<HomeGoodsModel>>() {
                            @Override
                            public void onSuccess(Response<BaseResponse<HomeGoodsModel>> response) {
                                HomeGoodsModel homeGoodsModel = response.body().data;
                                if (homeGoodsModel != null) {
                                    List<GoodsDetailModel.SimilarListBean> data = homeGoodsModel.getData();
                                    if(data!=null&&data.size()>0){
                                        // The third argument marks no more data when the page is
                                        // short. For example, with pageSize 10, a page of 4 items
                                        // ends paging and shows tv_no_data.
                                        guessLikeRefreshLayout.finishLoadMore(0, true, data.size() < pageSize);
                                        mGuessList.addAll(data);
                                        mGuessLikeAdapter.notifyDataSetChanged();
                                        if(data.size()<pageSize){
                                            guessLikeRefreshLayout.finishLoadMoreWithNoMoreData();
                                            guessLikeRefreshLayout.setEnableLoadMore(false);
                                            guessLikeRefreshLayout.setNoMoreData(true);
                                            mTvNoData.setVisibility(View.VISIBLE);
                                        }else{
                                            guessLikeRefreshLayout.setEnableLoadMore(true);
                                            guessLikeRefreshLayout.setNoMoreData(false);
                                            mTvNoData.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // An empty page ends the load-more as having no more data.
                                        guessLikeRefreshLayout.finishLoadMore(0, true, true);
                                    }
                                } else {
                                    guessLikeRefreshLayout.finishLoadMore(0, true, true);
                                }

                            }

                            @Override
                            public void onError(Response<BaseResponse<HomeGoodsModel>> response) {
                                super.onError(response);
                                // The failed page is asked for again on the next load-more.
                                pageNo--;
                                guessLikeRefreshLayout.finishLoadMore(false);
                            }
                        });

            }
        });
        llRecommend.setVisibility(View.VISIBLE);
        RecyclerView recyclerView = mInflate.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The empty view is set up again each time the cart empties; the spacing is added once.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, PixUtils.dp2px(9), PixUtils.dp2px(9)));
        // A new adapter is created each time over the same mGuessList, so pages loaded earlier
        // stay visible until getRecommendData replaces them.
        mGuessLikeAdapter = new GuessLikeAdapter(mGuessList, true);
        recyclerView.setAdapter(mGuessLikeAdapter);
        mGuessLikeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // A second click on the same view id within 1000 ms is ignored.
                if (XClickUtil.isFastDoubleClick(view.getId(), 1000))
                    return;
                int goodsId = mGuessList.get(position).getGoodsId();

                // The goods status is checked first. Code 0 opens the detail screen, and any other
                // code shows a toast that the item is off the shelf.
                OkGo.<BaseResponse>get(Constants.GET_CHECK_GOODS_STATUS)
                        .tag(this)
                        .params("token", SpUtils.getCustomAppProfile("token"))
                        .params("id", goodsId)
                        .execute(new JsonCallback<BaseResponse>() {
                            @Override
                            public void onSuccess(Response<BaseResponse> response) {
                                int code = response.body().code;
                                if (0 == code) {
                                    GoodsDetailActivity.start(getContext(), goodsId);
                                } else {
                                    toast("该商品已下架");
                                }
                            }
                        });
            }
        });

        tvReloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty-cart button opens MainActivity, passing 0.
                MainActivity.start(getContext(), 0);
            }
        });
        // After inflation, setVisibility on the stub applies to the inflated layout.
        mEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Current recommendation page and page size. The size also decides when a short page ends
     * paging.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private GuessLikeAdapter mGuessLikeAdapter;

    private void getRecommendData() {
        // pageNo is reset here, and the first page replaces what mGuessList held. This first request
        // sends no pageNo or pageSize, unlike load-more.
        pageNo = 1;
        OkGo.<BaseResponse<HomeGoodsModel>>get(Constants.GET_RECOMMEND_GOODS_LIST)
                .tag(this)
                .params("token",SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<HomeGoodsModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<HomeGoodsModel>> response) {
                        HomeGoodsModel homeGoodsModel = response.body().data;
                        if (homeGoodsModel != null) {
                            List<GoodsDetailModel.SimilarListBean> data = homeGoodsModel.getData();
                            if (data != null && data.size() > 0) {
                                // Only a non-empty first page replaces the list. An empty or null
                                // reply leaves the previous recommendations in place.
                                mGuessList.clear();
                                mGuessList.addAll(data);
                                mGuessLikeAdapter.notifyDataSetChanged();
                                // For example, a first page of 7 items with pageSize 10 ends
                                // paging at once.
                                if (data.size() < pageSize) {
                                    guessLikeRefreshLayout.finishLoadMoreWithNoMoreData();
                                    guessLikeRefreshLayout.setEnableLoadMore(false);
                                    guessLikeRefreshLayout.setNoMoreData(true);
                                    mTvNoData.setVisibility(View.VISIBLE);
                                } else {
                                    guessLikeRefreshLayout.setEnableLoadMore(true);
                                    guessLikeRefreshLayout.setNoMoreData(false);
                                    mTvNoData.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Item list built by calcCartGoodsPrice, under the key "dataList", and reused as the body for
     * delete and settlement.
     */
    private JSONObject json = new JSONObject();
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_all_select:
                // Flips the state, then updateList applies it to every row and recalculates the
                // price.
                isAllSelect = !isAllSelect;
                mIvAllSelect.setImageResource(isAllSelect ? R.drawable.icon_goods_select : R.drawable.icon_goods_unselect);
                updateList();
                break;

            case R.id.tv_edit:  // 编辑
                isEdit = !isEdit;
                mTvEdit.setText(isEdit ? "完成" : "编辑");
                mTvTotal.setVisibility(isEdit ? View.GONE : View.VISIBLE);
                mTvTotalPrice.setVisibility(isEdit ? View.GONE : View.VISIBLE);
                mTvSettlement.setText(isEdit ? "删除" : "结算");
                // The button stays disabled until the next price reply or selection decides again.
                mTvSettlement.setEnabled(false);
                setEdit();
                if (!isEdit) {
                    mTvTotalPrice.setText("€0.00");
                    // Leaving edit mode restores the unavailable-store state that edit mode
                    // ignored.
                    setIvAllSelect(mList);
                } else {
                    llHint.setVisibility(View.GONE);
                    // In edit mode every store can be selected, so the icon is reset to enabled
                    // and unticked.
                    mIvAllSelect.setImageResource(R.drawable.icon_goods_unselect);
                    mIvAllSelect.setEnabled(true);
                }
                break;

            case R.id.tv_settlement:  // 删除 / 结算
                if (isEdit) {
                    // The delete dialog opens only when the last price call found selected specs.
                    // After a delete clears json, this check fails until something is selected
                    // again.
                    if (json != null) {
                        JSONArray jsonArray = json.getJSONArray("dataList");
                        if (jsonArray != null && jsonArray.size() > 0) {
                            showDeleteDialog();
                        }
                    }
                } else {
                    settlement();
                }
                break;
        }
    }

    private void delete() {
        // Sends the same json the last price call built, so the deleted rows are exactly those it
        // selected.
        showDialog();

        OkGo.<String>post(Constants.POST_DELETE_PURCHASE_CART_INFO)
                .tag(this)
                .upJson(json.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        hideDialog();
                        toast("删除成功");
                        mTvSettlement.setEnabled(false);
                        // Clearing json stops a repeated delete from resending the old ids before
                        // the reload and a new price call rebuild it.
                        json.clear();
                        getStockData();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        hideDialog();
                    }
                });
    }

    private void settlement() {

        // Posts the checkout json. A non-empty reply lists specs that failed the stock check, and
        // an empty one lets the order proceed.
        OkGo.<BaseResponse<List<CheckGoodsStockModel>>>post(Constants.POST_CHECK_GOODS_STOCK)
                .tag(this)
                .upJson(json.toString())
                .execute(new JsonCallback<BaseResponse<List<CheckGoodsStockModel>>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<List<CheckGoodsStockModel>>> response) {
                        List<CheckGoodsStockModel> data = response.body().data;
                        if (data != null && data.size() > 0) {
                            for (CheckGoodsStockModel checkGoodsStockModel : data) {
                                // 遍历商品数据跟服务器提交过来的数据做对比，改变商品数据
                                for (int i = 0; i < mList.size(); i++) {
                                    StockListModel stockListModel = mList.get(i);
                                    // Rows are matched by store type and then by goodsSpecId.
                                    if (checkGoodsStockModel.getStoreType() == stockListModel.getStoreType()) {
                                        for (int j = 0; j < stockListModel.getGoodsList().size(); j++) {
                                            int m = 0;
                                            for (int k = 0; k < stockListModel.getGoodsList().get(j).getGoodsSpecList().size(); k++) {
                                                StockListModel.GoodsListBean.GoodsSpecListBean spec = stockListModel.getGoodsList().get(j).getGoodsSpecList().get(k);
                                                if (checkGoodsStockModel.getGoodsSpecId().equals(spec.getGoodsSpecId())) {
                                                    // A reply specStatus of 0 is stored as 2 and
                                                    // anything else as 1. The new stock is copied in,
                                                    // and the spec is flagged short and unticked.
                                                    mList.get(i).getGoodsList().get(j).getGoodsSpecList().get(k).setSpecStatus(0 == checkGoodsStockModel.getSpecStatus() ? 2 : 1);
                                                    mList.get(i).getGoodsList().get(j).getGoodsSpecList().get(k).setStockAmount(checkGoodsStockModel.getStockAmount());
                                                    mList.get(i).getGoodsList().get(j).getGoodsSpecList().get(k).setIsEnough(0);
                                                    mList.get(i).getGoodsList().get(j).getGoodsSpecList().get(k).setSelect(false);
                                                    m++;
                                                }
                                            }
                                            // m counts matched specs in this good. If it equals
                                            // the spec count, the good is unticked too. For
                                            // example, a good with one spec that matches is
                                            // unticked, while a good with two specs and one match
                                            // stays ticked.
                                            if (m == stockListModel.getGoodsList().get(j).getGoodsSpecList().size()) {
                                                mList.get(i).getGoodsList().get(j).setSelect(false);
                                            }
                                        }
                                    }
                                }
                            }
                            toast("库存不足，请重新提交订单");
                            // Recalculating rebuilds json without the unticked specs before the
                            // rows are redrawn.
                            calcCartGoodsPrice();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // 校验购买最低金额
                            checkMinAmount(json);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<List<CheckGoodsStockModel>>> response) {
                        super.onError(response);

                    }
                });
    }

    /**
     * Sends only the cart ids to the order screen. For example, dataList items with cartId 11 and
     * 12 become idList ["11","12"], together with the token.
     */
    private void checkMinAmount(JSONObject json) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", SpUtils.getCustomAppProfile("token"));
        JSONArray jsonArray = new JSONArray();
        JSONArray dataList = json.getJSONArray("dataList");
        for (int i = 0; i < dataList.size(); i++) {
            jsonArray.add(dataList.getJSONObject(i).getString("cartId"));
        }
        jsonObject.put("idList", jsonArray);
        Intent intent = new Intent(getContext(), ConfirmOrderActivity.class);
        intent.putExtra("data", jsonObject.toString());
        startActivityForResult(intent, new BaseActivity.OnActivityCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // A result code of 321 resets the bar and reloads the cart. Any other code leaves
                // the cart as it was.
                if (321 == resultCode) {
                    mTvSettlement.setEnabled(false);
                    mTvTotalPrice.setText("€0.00");
                    getStockData();
                }
            }
        });
    }

    /**
     * Copies the current isEdit onto every store, good and spec, and clears every tick at all
     * three levels.
     */
    private void setEdit() {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).setEdit(isEdit);
            mList.get(i).setSelect(false);
            List<StockListModel.GoodsListBean> list = mList.get(i).getGoodsList();
            for (int j = 0; j < list.size(); j++) {
                mList.get(i).getGoodsList().get(j).setEdit(isEdit);
                mList.get(i).getGoodsList().get(j).setSelect(false);
                List<StockListModel.GoodsListBean.GoodsSpecListBean> specList = list.get(j).getGoodsSpecList();
                for (int k = 0; k < specList.size(); k++) {
                    mList.get(i).getGoodsList().get(j).getGoodsSpecList().get(k).setEdit(isEdit);
                    mList.get(i).getGoodsList().get(j).getGoodsSpecList().get(k).setSelect(false);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Applies isAllSelect to every row. In select-all mode, goods that are neither in edit mode
     * nor status 2 stay unticked.
     */
    private void updateList() {
        if (isAllSelect) {
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setSelect(true);
                List<StockListModel.GoodsListBean> list = mList.get(i).getGoodsList();
                for (int j = 0; j < list.size(); j++) {
                    StockListModel.GoodsListBean goodsListBean = list.get(j);
                    if (goodsListBean.isEdit() || 2 == goodsListBean.getStatus()) {
                        mList.get(i).getGoodsList().get(j).setSelect(true);
                        List<StockListModel.GoodsListBean.GoodsSpecListBean> specList = list.get(j).getGoodsSpecList();
                        int unableSpecCount = 0;
                        for (int k = 0; k < specList.size(); k++) {
                            StockListModel.GoodsListBean.GoodsSpecListBean goodsSpecListBean = mList.get(i).getGoodsList().get(j).getGoodsSpecList().get(k);
                            // Specs in edit mode are always ticked. Otherwise, specStatus 1 or a
                            // quantity over a known stock leaves them unticked.
                            if (!goodsSpecListBean.isEdit()) {
                                if (1 == goodsSpecListBean.getSpecStatus()) {
                                    unableSpecCount++;
                                    continue;
                                }
                                String stockAmount = goodsSpecListBean.getStockAmount();
                                if (!TextUtils.isEmpty(stockAmount)) {
                                    if (goodsSpecListBean.getGoodAmount() > Integer.parseInt(stockAmount)) {
                                        unableSpecCount++;
                                        continue;
                                    }
                                }
                            }
                            mList.get(i).getGoodsList().get(j).getGoodsSpecList().get(k).setSelect(true);
                        }
                        // A good whose specs were all skipped is unticked.
                        if (unableSpecCount == specList.size()) {
                            mList.get(i).getGoodsList().get(j).setSelect(false);
                        }
                    }
                }
                // n counts unticked goods. When none of a store's goods could be ticked, the store
                // is unticked and marked unavailable.
                int n = 0;
                for (StockListModel.GoodsListBean goodsListBean : mList.get(i).getGoodsList()) {
                    if (!goodsListBean.isSelect()) {
                        n++;
                    }
                }
                if (n == mList.get(i).getGoodsList().size()) {
                    mList.get(i).setSelect(false);
                    mList.get(i).setUnable(true);
                }
            }
        } else {
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setSelect(false);
                List<StockListModel.GoodsListBean> list = mList.get(i).getGoodsList();
                for (int j = 0; j < list.size(); j++) {
                    StockListModel.GoodsListBean goodsListBean = list.get(j);
                    if (goodsListBean.isEdit() || 2 == goodsListBean.getStatus()) {
                        mList.get(i).getGoodsList().get(j).setSelect(false);
                        List<StockListModel.GoodsListBean.GoodsSpecListBean> specList = list.get(j).getGoodsSpecList();
                        for (int k = 0; k < specList.size(); k++) {
                            StockListModel.GoodsListBean.GoodsSpecListBean goodsSpecListBean = mList.get(i).getGoodsList().get(j).getGoodsSpecList().get(k);
                            // Uses the same skip condition as the store checkbox. Specs it leaves
                            // alone raise the count field.
                            if (!goodsSpecListBean.isEdit() && (0 == goodsSpecListBean.getIsEnough() || 1 == goodsSpecListBean.getSpecStatus()) && !TextUtils.isEmpty(goodsSpecListBean.getStockAmount()) && goodsSpecListBean.getGoodAmount() > Integer.parseInt(goodsSpecListBean.getStockAmount())) {
                                count++;
                            } else {
                                mList.get(i).getGoodsList().get(j).getGoodsSpecList().get(k).setSelect(false);
                            }

                        }
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        // Rebuilds json and the total from the new selection.
        calcCartGoodsPrice();
    }

    /**
     * The confirm button runs delete(). Cancelling does nothing.
     */
    private void showDeleteDialog() {
        new MessageDialog.Builder(getContext())
                .setMessage("确定删除选中商品吗？")
                .setConfirm(getResources().getString(R.string.sure))
                .setConfirmTextColor(Color.parseColor("#FE8900"))
                .setCancel(getResources().getString(R.string.cancel))
                .setCancelTextColor(Color.parseColor("#2C2319"))
                .setListener(new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        delete();
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }
                }).show();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The list and its rows are cleared before the reload. On an empty or null reply or a
        // failure it stays empty, and this path never switches to the empty view.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        OkGo.<BaseResponse<List<StockListModel>>>get(Constants.GET_STOCK_LIST)
                .tag(this)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<List<StockListModel>>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<List<StockListModel>>> response) {
                        List<StockListModel> data = response.body().data;
                        if (data != null && data.size() > 0) {
                            mList.addAll(data);
                            mAdapter.notifyDataSetChanged();
                        }
                        // Runs even when nothing came back, and then the empty list marks the
                        // all-select icon unavailable.
                        setIvAllSelect(mList);
                        // A refresh always returns to checkout mode with nothing selected and a
                        // zero total.
                        isEdit = false;
                        mTvEdit.setText("编辑");
                        mTvTotal.setVisibility(isEdit ? View.GONE : View.VISIBLE);
                        mTvTotalPrice.setVisibility(isEdit ? View.GONE : View.VISIBLE);
                        mTvSettlement.setText(isEdit ? "删除" : "结算");
                        setEdit();
                        mTvTotalPrice.setText("€0.00");
                        llHint.setVisibility(View.GONE);
                        mTvSettlement.setEnabled(false);
                        mRefreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Response<BaseResponse<List<StockListModel>>> response) {
                        super.onError(response);
                        mRefreshLayout.finishRefresh();
                    }
                });
    }

    @Subscribe
    public void onAddToCart(AddToCartEvent event) {
        // Reloads like getStockData, but shows no dialog, skips setEdit and posts no
        // GetStockNumEvent. The subscription uses EventBus's default thread mode.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        OkGo.<BaseResponse<List<StockListModel>>>get(Constants.GET_STOCK_LIST)
                .tag(this)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<List<StockListModel>>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<List<StockListModel>>> response) {
                        List<StockListModel> data = response.body().data;
                        if (data != null && data.size() > 0) {
                            mList.addAll(data);
                            setIvAllSelect(mList);
                            mAdapter.notifyDataSetChanged();
                            mFrameLayout.setVisibility(View.VISIBLE);
                            mEmptyView.setVisibility(View.GONE);
                            mTvEdit.setVisibility(View.VISIBLE);
                        } else {
                            mTvEdit.setVisibility(View.GONE);
                            setNoData();
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<List<StockListModel>>> response) {
                        super.onError(response);
                        // A token failure waits for the next activity resume, as with the lazy
                        // load.
                        registerLifecycle(response);
                    }
                });
    }

}
