/*
 * Runs a shopping-cart screen whose rows are store groups, each holding goods that hold specs,
 * with a select flag on all three levels. The cart list is loaded into mList, and a shared
 * RecyclerView adapter draws it. Each change to the selection calls calcCartGoodsPrice, which
 * rebuilds the shared json request body and asks the server for totals and minimum-order hints.
 * delete, settlement and checkMinAmount then send that same json, so they act on the selection as
 * of the last price calculation. An edit mode turns the bottom button into delete, and an empty
 * cart shows an inflated empty view with a paged, two-column list of recommended goods.
 */
package com.fenlatia.qipin_app_android.ui.activity.stock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.fenlatia.lib_base.base.BaseUIActivity;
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
import com.fenlatia.qipin_app_android.ui.activity.detail.event.GetStockNumEvent;
import com.fenlatia.qipin_app_android.ui.activity.order.ConfirmOrderActivity;
import com.fenlatia.qipin_app_android.ui.fragment.home.adapter.GuessLikeAdapter;
import com.fenlatia.qipin_app_android.ui.fragment.stock.adapter.StockAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements OnRefreshListener so that pull-to-refresh on mRefreshLayout reloads the cart through
 * onRefresh. Row, goods and spec flags are changed in place on the models in mList and then shown
 * through notifyDataSetChanged.
 */
public class StockActivity extends BaseUIActivity implements OnRefreshListener {

    @BindView(R.id.fl_main)
    FrameLayout mFrameLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.smart_refresh)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.empty_view)
    ViewStub mEmptyView;
    @BindView(R.id.tv_edit)
    AppCompatTextView mTvEdit;
    @BindView(R.id.tv_total)
    AppCompatTextView mTvTotal;
    @BindView(R.id.tv_total_price)
    AppCompatTextView mTvTotalPrice;
    @BindView(R.id.tv_settlement)
    AppCompatTextView mTvSettlement;
    @BindView(R.id.iv_all_select)
    AppCompatImageView mIvAllSelect;
    @BindView(R.id.iv_back)
    AppCompatImageView mIvBack;
    @BindView(R.id.ll_hint)
    LinearLayoutCompat llHint;
    @BindView(R.id.tv_hint_one)
    AppCompatTextView mTvHintOne;
    @BindView(R.id.tv_hint_two)
    AppCompatTextView mTvHintTwo;
    //外层滑动View
    @BindView(R.id.scroll_view)
    NestedScrollView mScrollView;

    private StockAdapter mAdapter;
    /**
     * Holds the store-group rows that StockAdapter shows. It is the same list object the adapter
     * was built with, so it is cleared and refilled in place and never reassigned.
     */
    private ArrayList<StockListModel> mList = new ArrayList<>();
    /**
     * isEdit switches between buying and deleting. isAllSelect drives the all-select icon, and the
     * adapter observer recomputes it after each notifyDataSetChanged.
     */
    private boolean isEdit, isAllSelect;
    private View mInflate;
    private GuessLikeAdapter mGuessLikeAdapter;
    /**
     * Set by the ViewStub inflate listener. A ViewStub can inflate only once, so setNoData checks
     * this flag and reuses mInflate after the first time.
     */
    private boolean isInflated = false;
    private SmartRefreshLayout guessLikeRefreshLayout;
    /**
     * Backs the recommended-goods adapter. The first-page request replaces its contents, and each
     * load-more appends to it.
     */
    private List<GoodsDetailModel.SimilarListBean> mGuessList = new ArrayList<>();
    private AppCompatTextView mTvNoData;

    /**
     * count tracks store rows selected through the row checkbox and is compared to mList.size().
     * pageNo is the recommend page last asked for, and pageSize is both the size sent on load-more
     * and the threshold for "no more data".
     */
    private int count = 0, pageNo = 1, pageSize = 10;
    /**
     * Request body built by calcCartGoodsPrice: a token plus a dataList of selected spec entries.
     * It is read again by the settlement button, delete and checkMinAmount.
     */
    private JSONObject json = new JSONObject();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stock_layout;
    }

    @Override
    protected void initView() {
        // Binds the status-bar placeholder view with dark status-bar icons.
        ImmersionBar.with(this).statusBarView(R.id.view).statusBarDarkFont(true, 0.2f).init();
        llHint.setVisibility(View.GONE);
        // Pull-down on the cart list goes to onRefresh, which reloads without the loading dialog.
        mRefreshLayout.setOnRefreshListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds 10dp of space to each row; the first argument is 0.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, PixUtils.dp2px(10), 0, 0));
        // The adapter shares mList, so every later change to mList needs a notify call before it
        // shows.
        mAdapter = new StockAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
        initListener();
    }

    @Override
    protected void initData() {

        // The dialog is hidden in both callbacks of getStockData, not here.
        showDialog();
        getStockData();
    }

    private void initListener() {
        // The base class routes clicks on these four ids to onClick below.
        setOnClickListener(R.id.ll_all_select, R.id.tv_edit, R.id.tv_settlement, R.id.iv_back);
        // Only the row checkbox is a child-click target. Quantity edits come through the separate
        // onEditGoodsNumberListener.
        mAdapter.addChildClickViewIds(R.id.iv_select);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Toggles one store row. Only goods in edit mode or with status 2 are changed.
                // Other goods keep their current select flag.
                if (R.id.iv_select == view.getId()) {
                    if (mList.get(position).isSelect()) {
                        //判断是否选中，如果选中再次点击则未选， 已选中个数-1
                        count--;
                        mList.get(position).setSelect(false);
                        List<StockListModel.GoodsListBean> goodsList = mList.get(position).getGoodsList();
                        for (int i = 0; i < goodsList.size(); i++) {
                            if (goodsList.get(i).isEdit() || 2 == goodsList.get(i).getStatus()) {
                                mList.get(position).getGoodsList().get(i).setSelect(false);

                                List<StockListModel.GoodsListBean.GoodsSpecListBean> goodsSpecList = goodsList.get(i).getGoodsSpecList();

                                for (int j = 0; j < goodsSpecList.size(); j++) {
                                    StockListModel.GoodsListBean.GoodsSpecListBean goodsSpecListBean = mList.get(position).getGoodsList().get(i).getGoodsSpecList().get(j);
                                    if (!goodsSpecListBean.isEdit()) {
                                        if (0 == goodsSpecListBean.getIsEnough() || 1 == goodsSpecListBean.getSpecStatus()) {
                                            String stockAmount = goodsSpecListBean.getStockAmount();
                                            if (!TextUtils.isEmpty(stockAmount)) {
                                                // stockAmount is a string and is parsed as an int
                                                // for this comparison, so a non-numeric value throws
                                                // NumberFormatException.
                                                if (goodsSpecListBean.getGoodAmount() > Integer.parseInt(stockAmount)) {
                                                    continue;
                                                }
                                            }
                                        }
                                    }
                                    mList.get(position).getGoodsList().get(i).getGoodsSpecList().get(j).setSelect(false);
                                }
                            }
                        }
                    } else {
                        // Selecting marks the row and its eligible goods, and selects each spec
                        // except ones that fail the same stock rule as above.
                        count++;
                        mList.get(position).setSelect(true);
                        List<StockListModel.GoodsListBean> goodsList = mList.get(position).getGoodsList();
                        for (int k = 0; k < goodsList.size(); k++) {
                            if (goodsList.get(k).isEdit() || 2 == goodsList.get(k).getStatus()) {
                                mList.get(position).getGoodsList().get(k).setSelect(true);
                                List<StockListModel.GoodsListBean.GoodsSpecListBean> goodsSpecList = goodsList.get(k).getGoodsSpecList();
                                // num counts the specs left unselected under this goods. If it
                                // equals the spec count, the goods itself is unselected again. For
                                // example, two specs both over stock give num 2 == size 2.
                                int num = 0;
                                for (int j = 0; j < goodsSpecList.size(); j++) {
                                    StockListModel.GoodsListBean.GoodsSpecListBean goodsSpecListBean = mList.get(position).getGoodsList().get(k).getGoodsSpecList().get(j);
                                    if (!goodsSpecListBean.isEdit() && (0 == goodsSpecListBean.getIsEnough() || 1 == goodsSpecListBean.getSpecStatus())) {
                                        String stockAmount = goodsSpecListBean.getStockAmount();
                                        if (!TextUtils.isEmpty(stockAmount)) {
                                            if (goodsSpecListBean.getGoodAmount() > Integer.parseInt(stockAmount)) {
                                                num += 1;
                                                continue;
                                            }
                                        }
                                    }
                                    mList.get(position).getGoodsList().get(k).getGoodsSpecList().get(j).setSelect(true);
                                }
                                if (num == goodsSpecList.size()) {
                                    mList.get(position).getGoodsList().get(k).setSelect(false);
                                }
                            }
                        }
                    }
                    // This is set from count, but notifyDataSetChanged on the next line runs the
                    // observer below at once, and that observer overwrites isAllSelect and the
                    // icon from the rows' own select flags.
                    isAllSelect = count == mList.size();
                    mIvAllSelect.setImageResource(isAllSelect ? R.drawable.icon_goods_select : R.drawable.icon_goods_unselect);
                    mAdapter.notifyDataSetChanged();
                    // Recalculates the total and rebuilds json, so delete and settlement see the
                    // new selection.
                    calcCartGoodsPrice();
                }
            }
        });
        //监听数据改变
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                // selectCount is the number of selected rows. unableCount is the number of rows
                // that setIvAllSelect or updateList marked unable.
                int selectCount = 0, unableCount = 0;
                for (StockListModel model : mList) {
                    if (model.isSelect()) {
                        //记录选中的商户数量
                        selectCount++;
                    }
                    if (model.isUnable()) {
                        //记录不可用的商户数量
                        unableCount++;
                    }
                }
                // In edit mode unable rows can still be selected for deletion, so they are counted
                // in the total that "all selected" is measured against.
                if (isEdit) {
                    unableCount = 0;
                }
                //这里选中的商户数量和商户总数的关系，判断是否全选
                isAllSelect = selectCount == (mList.size() - unableCount);
                // When every row is unable, including an empty mList where 0 == 0, this shows the
                // unable icon but leaves the view enabled. It then returns before the select or
                // unselect icon is set.
                if (unableCount == mList.size()) {
                    mIvAllSelect.setImageResource(R.drawable.icon_goods_unable);
                    mIvAllSelect.setEnabled(true);
                    return;
                }
                mIvAllSelect.setImageResource(isAllSelect ? R.drawable.icon_goods_select : R.drawable.icon_goods_unselect);
            }
        });
        //监听商品价格 修改
        mAdapter.setonEditGoodsNumberListener(new StockAdapter.onEditGoodsNumberListener() {
            @Override
            public void onEditGoodsNumber(StockListModel.GoodsListBean.GoodsSpecListBean specBean) {
                // Sends the new quantity for this spec's cartId, then recalculates the totals. The
                // two requests run independently.
                editPurchaseCartInfo(specBean);
                calcCartGoodsPrice();
            }

            @Override
            public void onCalcGoodsPrice() {
                // Called by the adapter when only the total needs recalculating, with no quantity
                // sent to the server.
                calcCartGoodsPrice();
            }
        });
        mEmptyView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                // Fires during the first inflate() call, so later setNoData calls skip inflating
                // and reuse mInflate.
                isInflated = true;
            }
        });
    }

    /**
     * This acts only on TokenException. It then registers a callback that, on the next resume,
     * removes itself and reloads the data if the user is logged in, or otherwise closes this screen.
     */
    private void registerLifecycle(Response<BaseResponse<List<StockListModel>>> response) {
        if (response.getException() instanceof TokenException) {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    // Unregisters before acting, so this reload or finish happens on one resume
                    // only.
                    unregisterActivityLifecycleCallbacks(this);
                    if (UserManager.getInstance().isLogin()) {
                        // initData shows the loading dialog again and refetches the cart with the
                        // token stored after login.
                        initData();
                    } else {
                        finish();
                    }
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                }
            });
        }
    }

    /**
     * Shows the empty state. It hides the cart frame, makes sure the stub is inflated, starts the
     * first recommend request and wires the recommend list, the load-more listener and the "go
     * shopping" button.
     */
    private void setNoData() {
        mFrameLayout.setVisibility(View.GONE);
        if (!isInflated) {
            // mInflate is assigned only on the first inflate. Later calls use the view kept from
            // that call.
            mInflate = mEmptyView.inflate();
        }

        //推荐数据
        getRecommendData();

        AppCompatImageView icon = mInflate.findViewById(R.id.iv_img);
        AppCompatTextView title = mInflate.findViewById(R.id.tv_hint);
        icon.setImageResource(R.drawable.empty_no_stock);
        title.setText("您还没有商品哦~");
        AppCompatTextView reLoad = mInflate.findViewById(R.id.tv_reloading);
        reLoad.setText("去选好货");
        LinearLayoutCompat linearLayoutCompat = mInflate.findViewById(R.id.ll_recommend);
        linearLayoutCompat.setVisibility(View.VISIBLE);
        mTvNoData = mInflate.findViewById(R.id.tv_no_data);
        guessLikeRefreshLayout = mInflate.findViewById(R.id.smart_refresh);
        // The recommend list only pages forward. Pull-down refresh is turned off on this inner
        // layout.
        guessLikeRefreshLayout.setEnableRefresh(false);
        //加载更多
        //监听加载更多
        guessLikeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // pageNo is raised before the request, so the request asks for the next page. For
                // example, after the first page pageNo goes 1 to 2, and onError sets it back to 1.
                pageNo++;
                OkGo.<BaseResponse<HomeGoodsModel>>get(Constants.GET_RECOMMEND_GOODS_LIST).tag(this)
                        .params("pageNo", pageNo)
                        .params("pageSize", pageSize)
                        .params("token", SpUtils.getCustomAppProfile("token"))
                        .execute(new JsonCallback<BaseResponse<HomeGoodsModel>>() {
                            @Override
                            public void onSuccess(com.lzy.okgo.model.Response<BaseResponse<HomeGoodsModel>> response) {
                                HomeGoodsModel model = response.body().data;
                                if (null != model) {
                                    List<GoodsDetailModel.SimilarListBean> list = model.getData();
                                    if (null != list && list.size() > 0) {
                                        // This finishes loading with no-more-data when the page
                                        // holds fewer than pageSize items.
                                        guessLikeRefreshLayout.finishLoadMore(0, true, list.size() < pageSize);
                                        mGuessList.addAll(list);
                                        mGuessLikeAdapter.notifyDataSetChanged();
                                        // For example, with pageSize 10, a page of 7 items ends
                                        // paging, turns load-more off and shows the no-more-data
                                        // text. A page of 10 keeps load-more on.
                                        if (list.size() < pageSize) {
                                            //显示空白布局
                                            guessLikeRefreshLayout.finishLoadMoreWithNoMoreData();
                                            guessLikeRefreshLayout.setEnableLoadMore(false);
                                            guessLikeRefreshLayout.setNoMoreData(true);
                                            mTvNoData.setVisibility(View.VISIBLE);
                                        } else {
                                            guessLikeRefreshLayout.setEnableLoadMore(true);
                                            guessLikeRefreshLayout.setNoMoreData(false);
                                            mTvNoData.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // An empty page ends loading as having no more data.
                                        guessLikeRefreshLayout.finishLoadMore(0, true, true);
                                    }
                                } else {
                                    // A missing data object is treated like an empty page and ends
                                    // loading with no more data.
                                    guessLikeRefreshLayout.finishLoadMore(0, true, true);
                                }
                            }

                            @Override
                            public void onError(Response<BaseResponse<HomeGoodsModel>> response) {
                                super.onError(response);
                                // The failed page is asked for again on the next load-more.
                                pageNo--;
                                // Finishes this load-more as failed, so the footer can be pulled
                                // again.
                                guessLikeRefreshLayout.finishLoadMore(false);
                            }
                        });
            }
        });
        linearLayoutCompat.setVisibility(View.VISIBLE);
        RecyclerView recyclerView = mInflate.findViewById(R.id.recycler_view);
        // Recommended goods are shown two per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The empty view is set up again each time the cart empties; the spacing is added once.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, PixUtils.dp2px(9), PixUtils.dp2px(9)));
        }
        // A new adapter is built on each call but over the same mGuessList, so items already
        // loaded stay in it.
        mGuessLikeAdapter = new GuessLikeAdapter(mGuessList, true);
        recyclerView.setAdapter(mGuessLikeAdapter);
        mGuessLikeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Taps on the same view id within 1000 ms are ignored, so a double tap does not
                // send two status checks.
                if (XClickUtil.isFastDoubleClick(view.getId(), 1000)) {
                    return;
                }
                // The id is read before the request, so the detail screen opens for the item that
                // was tapped even if mGuessList changes while waiting.
                final int goodsId = mGuessList.get(position).getGoodsId();
                OkGo.<BaseResponse>get(Constants.GET_CHECK_GOODS_STATUS).tag(this)
                        .params("token", SpUtils.getCustomAppProfile("token"))
                        .params("id", goodsId)
                        .execute(new JsonCallback<BaseResponse>() {
                            @Override
                            public void onSuccess(com.lzy.okgo.model.Response<BaseResponse> response) {
                                //如果返回失败就是下架了
                                if (response.body().code == 0) {
                                    GoodsDetailActivity.start(StockActivity.this, goodsId);
                                } else {
                                    toast("该商品已下架");
                                }
                            }
                        });
            }
        });
        reLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.start(StockActivity.this, 0);
            }
        });
        // Makes the stub visible again in case getStockData hid it after an earlier non-empty
        // load.
        mEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * mList and its rows are emptied before the request, so the list stays empty while loading and
     * after a failure.
     */
    private void getStockData() {
        mList.clear();
        mAdapter.notifyDataSetChanged();
        OkGo.<BaseResponse<List<StockListModel>>>get(Constants.GET_STOCK_LIST).tag(this)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<List<StockListModel>>>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<BaseResponse<List<StockListModel>>> response) {
                        // The loading dialog from initData is closed on success here and on error
                        // below.
                        hideDialog();
                        List<StockListModel> models = response.body().data;
                        if (null != models && models.size() > 0) {
                            mList.addAll(models);
                            //设置全选/全不选
                            setIvAllSelect(mList);
                            mAdapter.notifyDataSetChanged();
                            // Clears all select flags and applies the current isEdit to every
                            // level, so a reload starts with nothing selected.
                            setEdit();
                            mFrameLayout.setVisibility(View.VISIBLE);
                            mEmptyView.setVisibility(View.GONE);
                            mTvEdit.setVisibility(View.VISIBLE);
                        } else {
                            mTvEdit.setVisibility(View.GONE);
                            // An empty or null list hides the edit button and switches to the
                            // empty view with recommendations.
                            setNoData();
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<List<StockListModel>>> response) {
                        super.onError(response);
                        hideDialog();
                        // Only a TokenException leads to any follow-up. Other errors leave the
                        // cart empty.
                        registerLifecycle(response);
                    }
                });

    }

    /**
     * Marks rows that can't be bought. A spec is unable when specStatus is 1, or when its
     * goodAmount is above a non-empty stockAmount. Goods are unable when their status is not 2 or
     * when all their specs are unable. A row is unable when all its goods are.
     */
    private void setIvAllSelect(ArrayList<StockListModel> mList) {
        int unableNum = 0;
        for (int i = 0; i < mList.size(); i++) {
            StockListModel model = mList.get(i);
            // goodsUnAble counts the unable goods in this row and is reset for each row.
            int goodsUnAble = 0;
            for (int k = 0; k < model.getGoodsList().size(); k++) {
                StockListModel.GoodsListBean goodsListBean = model.getGoodsList().get(k);
                if (2 == goodsListBean.getStatus()) {
                    int specUnAble = 0;
                    for (int j = 0; j < goodsListBean.getGoodsSpecList().size(); j++) {
                        StockListModel.GoodsListBean.GoodsSpecListBean goodsSpecListBean = goodsListBean.getGoodsSpecList().get(j);
                        if (1 == goodsSpecListBean.getSpecStatus()) {
                            specUnAble += 1;
                        } else {
                            String stockAmount = goodsSpecListBean.getStockAmount();
                            if (!TextUtils.isEmpty(stockAmount)) {
                                if (goodsSpecListBean.getGoodAmount() > Integer.parseInt(stockAmount)) {
                                    specUnAble += 1;
                                }
                            }
                        }
                    }
                    // For example, a goods with status 2 and specs of specStatus 1 and 1 gives
                    // specUnAble 2 == size 2, so the goods counts as unable.
                    if (specUnAble == goodsListBean.getGoodsSpecList().size()) {
                        goodsUnAble += 1;
                    }
                } else {
                    goodsUnAble += 1;
                }
            }
            if (goodsUnAble == model.getGoodsList().size()) {
                unableNum++;
                // This only ever sets unable to true. A row marked unable earlier keeps the flag
                // here even if its goods become buyable.
                mList.get(i).setUnable(true);
            }
        }

        // When not every row is unable, the icon is left to the adapter observer. An empty mList
        // also matches, because 0 == 0, and disables the icon.
        if (unableNum == mList.size()) {
            //全不可用
            mIvAllSelect.setImageResource(R.drawable.icon_goods_unable);
            mIvAllSelect.setEnabled(false);
        }
    }

    /**
     * This resets pageNo for load-more. The first page is requested without pageNo or pageSize, so
     * its size is whatever the server defaults to. It replaces what mGuessList held.
     */
    private void getRecommendData() {
        pageNo = 1;
        OkGo.<BaseResponse<HomeGoodsModel>>get(Constants.GET_RECOMMEND_GOODS_LIST).tag(this)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<HomeGoodsModel>>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<BaseResponse<HomeGoodsModel>> response) {
                        HomeGoodsModel model = response.body().data;
                        if (null != model) {
                            List<GoodsDetailModel.SimilarListBean> list = model.getData();
                            // A null or empty first page leaves mGuessList and the load-more state
                            // unchanged.
                            if (null != list && list.size() > 0) {
                                mGuessList.clear();
                                mGuessList.addAll(list);
                                mGuessLikeAdapter.notifyDataSetChanged();

                                // The first page was fetched without a size, but it is still
                                // measured against pageSize. For example, 10 items turn load-more
                                // on and 9 end paging.
                                if (list.size() < pageSize) {
                                    //显示空白布局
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_edit:
                //编辑
                isEdit = !isEdit;
                mTvEdit.setText(isEdit ? "完成" : "编辑");
                mTvTotal.setVisibility(isEdit ? View.GONE : View.VISIBLE);
                mTvTotalPrice.setVisibility(isEdit ? View.GONE : View.VISIBLE);
                mTvSettlement.setText(isEdit ? "删除" : "结算");
                mTvSettlement.setEnabled(false);
                setEdit();
                if (!isEdit) {
                    // Leaving edit mode resets the shown total and marks unable rows again,
                    // because they can't be selected outside edit mode.
                    mTvTotalPrice.setText("€0.00");
                    setIvAllSelect(mList);
                } else {
                    // In edit mode the minimum-order hints are hidden and all-select is enabled,
                    // since any row may be picked for deletion.
                    llHint.setVisibility(View.GONE);
                    mIvAllSelect.setImageResource(R.drawable.icon_goods_unselect);
                    mIvAllSelect.setEnabled(true);
                }
                break;
            case R.id.ll_all_select:
                //全选/全不选
                isAllSelect = !isAllSelect;
                mIvAllSelect.setImageResource(isAllSelect ? R.drawable.icon_goods_select : R.drawable.icon_goods_unselect);
                updateList();
                break;
            case R.id.tv_settlement:
                if (isEdit) {
                    // Delete is offered only when the last price calculation put at least one spec
                    // into dataList. That calculation runs after each selection change.
                    if (null != json) {
                        JSONArray array = json.getJSONArray("dataList");
                        if (null != array && array.size() > 0) {
                            //删除
                            showDeleteDialog();
                        }
                    }
                } else {
                    // Outside edit mode the button starts checkout with the entries from the last
                    // calculation.
                    settlement();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void delete() {
        showDialog();
        OkGo.<String>post(Constants.POST_DELETE_PURCHASE_CART_INFO).tag(this)
                .upJson(json.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        hideDialog();
                        toast(getResources().getString(R.string.delete_success));
                        mTvSettlement.setEnabled(false);
                        // json is cleared so no deleted entries stay in it. getStockData then
                        // reloads the list from the server.
                        json.clear();
                        getStockData();
                        // Posts GetStockNumEvent on the default EventBus after the cart has
                        // changed.
                        EventBus.getDefault().post(new GetStockNumEvent());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        hideDialog();
                    }
                });
    }

    private void settlement() {
        //先验证是否存在库存问题，如果有，选中不可用
        OkGo.<BaseResponse<List<CheckGoodsStockModel>>>post(Constants.POST_CHECK_GOODS_STOCK).tag(this)
                .upJson(json.toString())
                .execute(new JsonCallback<BaseResponse<List<CheckGoodsStockModel>>>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<BaseResponse<List<CheckGoodsStockModel>>> response) {
                        List<CheckGoodsStockModel> list = response.body().data;
                        if (null != list && list.size() > 0) {
                            for (CheckGoodsStockModel model : list) {
                                for (int i = 0; i < mList.size(); i++) {
                                    // Reported items are matched to local rows by storeType first,
                                    // then to specs by goodsSpecId.
                                    if (model.getStoreType() == mList.get(i).getStoreType()) {
                                        for (int k = 0; k < mList.get(i).getGoodsList().size(); k++) {
                                            int num = 0;
                                            for (int j = 0; j < mList.get(i).getGoodsList().get(k).getGoodsSpecList().size(); j++) {
                                                StockListModel.GoodsListBean.GoodsSpecListBean goodsSpecListBean = mList.get(i).getGoodsList().get(k).getGoodsSpecList().get(j);
                                                // Matching is by storeType first, then by
                                                // goodsSpecId. num counts the matches within one
                                                // goods.
                                                if (model.getGoodsSpecId().equals(goodsSpecListBean.getGoodsSpecId())) {
                                                    //规格
                                                    mList.get(i).getGoodsList().get(k).getGoodsSpecList().get(j).setSpecStatus(model.getSpecStatus() == 0 ? 2 : 1);
                                                    //库存
                                                    mList.get(i).getGoodsList().get(k).getGoodsSpecList().get(j).setStockAmount(model.getStockAmount());
                                                    //是否足够
                                                    mList.get(i).getGoodsList().get(k).getGoodsSpecList().get(j).setIsEnough(0);
                                                    //是否选中
                                                    mList.get(i).getGoodsList().get(k).getGoodsSpecList().get(j).setSelect(false);
                                                    num++;
                                                }
                                            }
                                            // For example, if both specs of a goods are reported,
                                            // num 2 == size 2 and the goods is unselected. If only
                                            // one is reported, the goods stays selected.
                                            if (num == mList.get(i).getGoodsList().get(k).getGoodsSpecList().size()) {
                                                mList.get(i).getGoodsList().get(k).setSelect(false);
                                            }
                                        }
                                    }
                                }
                            }

                            toast("库存不足，请重新提交订单");
                            // Recalculates the total without the specs just unselected, so json
                            // and the bottom button match the new selection.
                            calcCartGoodsPrice();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // No shortages, so checkout moves on to the order screen using the
                            // same selected entries.
                            checkMinAmount(json);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<List<CheckGoodsStockModel>>> response) {
                        super.onError(response);
                    }
                });

    }

    private void checkMinAmount(JSONObject json) {
        // Builds the order-screen payload: the token and an idList of the cartId of each dataList
        // entry, in the same order.
        JSONObject jb = new JSONObject();
        jb.put("token", SpUtils.getCustomAppProfile("token"));
        JSONArray array = new JSONArray();
        JSONArray dataList = json.getJSONArray("dataList");
        for (int i = 0; i < dataList.size(); i++) {
            JSONObject jsonObject = dataList.getJSONObject(i);
            String cartId = jsonObject.getString("cartId");
            array.add(cartId);
        }
        jb.put("idList", array);

        Intent intent = new Intent(StockActivity.this, ConfirmOrderActivity.class);
        // Passed as a JSON string in the "data" extra, not as a parcel.
        intent.putExtra("data", jb.toString());
        startActivityForResult(intent, new BaseActivity.OnActivityCallback() {
            @Override
            public void onActivityResult(int resultCode, @Nullable Intent data) {
                // Only result code 321 from ConfirmOrderActivity resets the total, reloads the
                // cart and posts GetStockNumEvent. Any other result leaves the screen as it is.
                if (321 == resultCode) {
                    mTvSettlement.setEnabled(false);
                    mTvTotalPrice.setText("€0.00");
                    getStockData();
                    EventBus.getDefault().post(new GetStockNumEvent());
                }
            }
        });
    }

    /**
     * Copies isEdit to every row, goods and spec, and clears all their select flags. The adapter
     * uses the per-item edit flags, and the selection rules read the spec-level ones.
     */
    private void setEdit() {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).setEdit(isEdit);
            mList.get(i).setSelect(false);
            List<StockListModel.GoodsListBean> goodsList = mList.get(i).getGoodsList();
            for (int k = 0; k < goodsList.size(); k++) {
                mList.get(i).getGoodsList().get(k).setEdit(isEdit);
                mList.get(i).getGoodsList().get(k).setSelect(false);
                List<StockListModel.GoodsListBean.GoodsSpecListBean> goodsSpecList = goodsList.get(k).getGoodsSpecList();
                for (int j = 0; j < goodsSpecList.size(); j++) {
                    mList.get(i).getGoodsList().get(k).getGoodsSpecList().get(j).setEdit(isEdit);
                    mList.get(i).getGoodsList().get(k).getGoodsSpecList().get(j).setSelect(false);
                }
            }
        }
        // This notify runs the adapter observer, which sets the all-select icon from the
        // now-cleared flags.
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Applies the all-select toggle to every row, using the same goods rule as the row checkbox:
     * edit mode or status 2.
     */
    private void updateList() {
        if (isAllSelect) {
            //全选
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setSelect(true);
                List<StockListModel.GoodsListBean> goodsList = mList.get(i).getGoodsList();
                for (int k = 0; k < goodsList.size(); k++) {
                    if (goodsList.get(k).isEdit() || 2 == goodsList.get(k).getStatus()) {
                        mList.get(i).getGoodsList().get(k).setSelect(true);
                        List<StockListModel.GoodsListBean.GoodsSpecListBean> goodsSpecList = goodsList.get(k).getGoodsSpecList();
                        int num = 0;
                        for (int j = 0; j < goodsSpecList.size(); j++) {
                            StockListModel.GoodsListBean.GoodsSpecListBean goodsSpecListBean = mList.get(i).getGoodsList().get(k).getGoodsSpecList().get(j);
                            // Outside edit mode a spec is left unselected when specStatus is 1, or
                            // when goodAmount is above a non-empty stockAmount. Unlike the row
                            // toggle, isEnough is not checked here.
                            if (!goodsSpecListBean.isEdit()) {
                                if (1 == goodsSpecListBean.getSpecStatus()) {
                                    num += 1;
                                    continue;
                                }
                                String stockAmount = goodsSpecListBean.getStockAmount();
                                if (!TextUtils.isEmpty(stockAmount)) {
                                    if (goodsSpecListBean.getGoodAmount() > Integer.parseInt(stockAmount)) {
                                        num += 1;
                                        continue;
                                    }
                                }
                            }
                            mList.get(i).getGoodsList().get(k).getGoodsSpecList().get(j).setSelect(true);
                        }
                        if (num == goodsSpecList.size()) {
                            mList.get(i).getGoodsList().get(k).setSelect(false);
                        }
                    }
                }
                // unCount counts goods under this row that end up unselected. This includes goods
                // whose status is not 2, which this branch does not touch.
                int unCount = 0;
                for (StockListModel.GoodsListBean goodsListBean : mList.get(i).getGoodsList()) {
                    if (!goodsListBean.isSelect()) {
                        unCount++;
                    }
                }
                // A row with no selected goods is unselected and marked unable. For example, a row
                // whose only goods has status 1 becomes unable here.
                if (unCount == mList.get(i).getGoodsList().size()) {
                    mList.get(i).setSelect(false);
                    mList.get(i).setUnable(true);
                }
            }
        } else {
            //全不选
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setSelect(false);
                List<StockListModel.GoodsListBean> goodsList = mList.get(i).getGoodsList();
                for (int k = 0; k < goodsList.size(); k++) {
                    if (goodsList.get(k).isEdit() || 2 == goodsList.get(k).getStatus()) {
                        mList.get(i).getGoodsList().get(k).setSelect(false);
                        List<StockListModel.GoodsListBean.GoodsSpecListBean> goodsSpecList = goodsList.get(k).getGoodsSpecList();
                        for (int j = 0; j < goodsSpecList.size(); j++) {
                            StockListModel.GoodsListBean.GoodsSpecListBean goodsSpecListBean = mList.get(i).getGoodsList().get(k).getGoodsSpecList().get(j);
                            // While unselecting, specs that are over stock and have isEnough 0 or
                            // specStatus 1 are skipped. They keep their current flag and add to
                            // count.
                            if (!goodsSpecListBean.isEdit() && ((0 == goodsSpecListBean.getIsEnough()) || 1 == goodsSpecListBean.getSpecStatus())) {
                                String stockAmount = goodsSpecListBean.getStockAmount();
                                if (!TextUtils.isEmpty(stockAmount)) {
                                    if (goodsSpecListBean.getGoodAmount() > Integer.parseInt(stockAmount)) {
                                        count++;
                                        continue;
                                    }
                                }
                            }
                            mList.get(i).getGoodsList().get(k).getGoodsSpecList().get(j).setSelect(false);
                        }
                    }
                }
            }
        }

        mAdapter.notifyDataSetChanged();
        // Rebuilds json from the new flags and refreshes the total and the bottom button.
        calcCartGoodsPrice();
    }

    private void showDeleteDialog() {
        new MessageDialog.Builder(this)
                .setMessage("确定删除选中商品吗？")
                // 确定按钮文本
                .setConfirm(getResources().getString(R.string.sure))
                .setConfirmTextColor(Color.parseColor("#FE8900"))
                .setCancel(getResources().getString(R.string.cancel))
                .setCancelTextColor(Color.parseColor("#2C2319"))
                .setListener(new MessageDialog.OnListener() {

                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        // Confirm sends the delete with the current json. Cancel only closes the
                        // dialog.
                        delete();
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }


                })
                .show();
    }

    private void editPurchaseCartInfo(StockListModel.GoodsListBean.GoodsSpecListBean specBean) {
        // Sends only this spec's cartId, its new goodAmount and the token. The total is refreshed
        // separately by the listener that calls this.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cartId", specBean.getCartId());
        jsonObject.put("goodAmount", specBean.getGoodAmount());
        jsonObject.put("token", SpUtils.getCustomAppProfile("token"));
        OkGo.<String>post(Constants.POST_EDIT_PURCHASE_CART_INFO).tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        JSONObject jsonObj = JSON.parseObject(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    private void calcCartGoodsPrice() {
        // json is cleared and rebuilt from scratch, so it holds exactly the specs chosen by this
        // pass.
        json.clear();
        json.put("token", SpUtils.getCustomAppProfile("token"));
        JSONArray array = new JSONArray();
        for (StockListModel stockListModel : mList) {
            for (StockListModel.GoodsListBean goodsListBean : stockListModel.getGoodsList()) {
                for (StockListModel.GoodsListBean.GoodsSpecListBean goodsSpecListBean : goodsListBean.getGoodsSpecList()) {
                    // In edit mode every selected spec is sent, including out-of-stock ones, so
                    // they can be deleted.
                    if (isEdit) {
                        if (goodsSpecListBean.isSelect()) {
                            addGoods(array, stockListModel, goodsListBean, goodsSpecListBean);
                        }
                    } else {
                        if (goodsSpecListBean.isSelect()) {
                            // Outside edit mode a selected spec is sent only if specStatus is not
                            // 1 and goodAmount is at most stockAmount, or stockAmount is empty.
                            // For example, goodAmount 3 with stockAmount "3" is sent, and with "2"
                            // it is not.
                            if (goodsSpecListBean.getSpecStatus() == 1) {
                                continue;
                            }
                            String stockAmount = goodsSpecListBean.getStockAmount();
                            if (!TextUtils.isEmpty(stockAmount)) {
                                if (goodsSpecListBean.getGoodAmount() <= Integer.parseInt(stockAmount)) {
                                    addGoods(array, stockListModel, goodsListBean, goodsSpecListBean);
                                }
                            } else {
                                addGoods(array, stockListModel, goodsListBean, goodsSpecListBean);
                            }
                        }
                    }
                }
            }
        }

        json.put("dataList", array);
        OkGo.<BaseResponse<CalcCartGoodsPriceResultModel>>post(Constants.POST_CALC_CART_GOODS_PRICE).tag(this)
                .upJson(json.toString())
                .execute(new JsonCallback<BaseResponse<CalcCartGoodsPriceResultModel>>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<BaseResponse<CalcCartGoodsPriceResultModel>> response) {
                        CalcCartGoodsPriceResultModel model = response.body().data;
                        if (null != model) {
                            // Rounds the returned total half-up to 2 decimals for display. For
                            // example, a total of 7.1 shows as €7.10.
                            BigDecimal data = new BigDecimal(model.getTotalEuroPrice()).setScale(2, BigDecimal.ROUND_HALF_UP);
                            mTvTotalPrice.setText("€" + data);
                            // A non-empty oneNeedPrice means the first warehouse group is below
                            // its minimum. The hint shows the amount missing and disables
                            // settlement.
                            if (!TextUtils.isEmpty(model.getOneNeedPrice())) {
                                llHint.setVisibility(View.VISIBLE);
                                mTvHintOne.setVisibility(View.VISIBLE);
                                SpannableString spannableString = new SpannableString("国内仓还差 €" + model.getOneNeedPrice() + " 就能起送，请多选一些");
                                ForegroundColorSpan foregroundColorSpan =
                                        new ForegroundColorSpan(getResources().getColor(R.color.red_ff0000));
                                // The prefix is 6 characters and the € sign is at index 6, so the
                                // span covers € plus the amount. For example, "12.5" colours
                                // indices 6 to 10, with the end at 11.
                                spannableString.setSpan(foregroundColorSpan, 6, 7 + model.getOneNeedPrice().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                mTvHintOne.setText(spannableString);
                                mTvSettlement.setEnabled(false);
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRefreshLayout.getLayoutParams();
                                // Raises the list's bottom margin from 51dp by the hint bar's
                                // height, so the hint does not cover the last rows.
                                layoutParams.bottomMargin = PixUtils.dp2px(51) + llHint.getMeasuredHeight();
                                mRefreshLayout.setLayoutParams(layoutParams);

                            } else {
                                mTvHintOne.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(model.getTwoNeedPrice())) {
                                llHint.setVisibility(View.VISIBLE);
                                mTvHintTwo.setVisibility(View.VISIBLE);
                                SpannableString spannableString = new SpannableString("Prato仓还差 €" + model.getTwoNeedPrice() + " 就能起送，请多选一些");
                                ForegroundColorSpan foregroundColorSpan =
                                        new ForegroundColorSpan(getResources().getColor(R.color.red_ff0000));
                                // Here the prefix is 9 characters, so the € sign is at index 9. An
                                // amount of "8" colours indices 9 to 10, with the end at 11.
                                spannableString.setSpan(foregroundColorSpan, 9, 10 + model.getTwoNeedPrice().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                mTvHintTwo.setText(spannableString);
                                mTvSettlement.setEnabled(false);
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRefreshLayout.getLayoutParams();
                                layoutParams.bottomMargin = PixUtils.dp2px(51) + llHint.getMeasuredHeight();
                                mRefreshLayout.setLayoutParams(layoutParams);
                            } else {
                                mTvHintTwo.setVisibility(View.GONE);
                            }
                            // With neither hint present, the hint bar is hidden, the margin goes
                            // back to 51dp and settlement is enabled only for a non-zero total.
                            // For example, 0.0 keeps it disabled.
                            if (TextUtils.isEmpty(model.getOneNeedPrice()) && TextUtils.isEmpty(model.getTwoNeedPrice())) {
                                llHint.setVisibility(View.GONE);
                                mTvSettlement.setEnabled(0.0 != model.getTotalEuroPrice());
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRefreshLayout.getLayoutParams();
                                layoutParams.bottomMargin = PixUtils.dp2px(51);
                                mRefreshLayout.setLayoutParams(layoutParams);
                            }
                        } else {
                            // A reply without data resets the total and disables settlement.
                            mTvTotalPrice.setText("€0.00");
                            llHint.setVisibility(View.GONE);
                            mTvSettlement.setEnabled(false);
                        }
                        // Edit mode overrides the price result: the hints are hidden, and delete
                        // is enabled whenever anything was put into the array.
                        if (isEdit) {
                            llHint.setVisibility(View.GONE);
                            mTvSettlement.setEnabled(!(array.size() == 0));
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<CalcCartGoodsPriceResultModel>> response) {
                        // On failure the shown total and the button state stay as they were.
                        super.onError(response);
                    }
                });
    }

    /**
     * Adds one selected spec to the array. The same cartId is written under both "cartId" and
     * "id", and the quantity under both "goodAmount" and "goodsAmount". checkMinAmount reads
     * "cartId".
     */
    private void addGoods(JSONArray array, StockListModel stockListModel, StockListModel.GoodsListBean goodsListBean, StockListModel.GoodsListBean.GoodsSpecListBean goodsSpecListBean) {
        JSONObject jo = new JSONObject();
        jo.put("cartId", goodsSpecListBean.getCartId());
        jo.put("id", goodsSpecListBean.getCartId());
        jo.put("goodAmount", goodsSpecListBean.getGoodAmount());
        jo.put("goodsAmount", goodsSpecListBean.getGoodAmount());
        // storeType comes from the row and goodsSn from the goods, so the entry carries all three
        // levels.
        jo.put("storeType", stockListModel.getStoreType());
        jo.put("goodsSn", goodsListBean.getGoodsSn());
        jo.put("goodsSpecId", goodsSpecListBean.getGoodsSpecId());
        jo.put("token", SpUtils.getCustomAppProfile("token"));
        array.add(jo);
    }

    /**
     * This reloads like getStockData but without the loading dialog or the empty view. It always
     * leaves edit mode, zeroes the total and finishes the refresh on both success and error. An
     * empty response or a failure leaves the list empty.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        mList.clear();
        mAdapter.notifyDataSetChanged();
        OkGo.<BaseResponse<List<StockListModel>>>get(Constants.GET_STOCK_LIST).tag(this)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<List<StockListModel>>>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<BaseResponse<List<StockListModel>>> response) {
                        List<StockListModel> models = response.body().data;
                        if (null != models && models.size() > 0) {
                            mList.addAll(models);
                            mAdapter.notifyDataSetChanged();
                        }
                        // Runs even for an empty reply. On an empty mList it disables the
                        // all-select icon, because 0 unable rows == 0 rows.
                        setIvAllSelect(mList);
                        isEdit = false;
                        mTvEdit.setText("编辑");
                        mTvTotal.setVisibility(isEdit ? View.GONE : View.VISIBLE);
                        mTvTotalPrice.setVisibility(isEdit ? View.GONE : View.VISIBLE);
                        mTvSettlement.setText(isEdit ? "删除" : "结算");
                        // Applies isEdit false to every level and clears all selections. The
                        // bottom bar is then reset to a zero total with settlement disabled.
                        setEdit();
                        mTvTotalPrice.setText("€0.00");
                        llHint.setVisibility(View.GONE);
                        mTvSettlement.setEnabled(false);
                        mRefreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Response<BaseResponse<List<StockListModel>>> response) {
                        super.onError(response);
                        // The refresh indicator is stopped, and the list stays empty after the
                        // clear above.
                        mRefreshLayout.finishRefresh();
                    }
                });
    }
}
