/*
 * Searches goods by keyword and shows the results in a two-column grid, ten at a time. When a
 * search comes back empty, it hides that grid and shows a grid of recommended goods instead. Both
 * grids share one pull-up loader and one pageNo counter. Every new search resets the page through
 * toSearch before calling getSearchData; this happens on the keyboard search key, the search
 * button, the default-sort tab, a price choice or a warehouse choice. The price order (mPriceSort)
 * and warehouse filter (mStoreType) stay in fields and are sent with every search request. Tapping
 * an item checks the goods status on the server before the detail screen opens.
 */
package com.fenlatia.qipin_app_android.ui.activity.search;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.GoodsDetailModel;
import com.fenlatia.lib_base.net.model.HomeGoodsModel;
import com.fenlatia.lib_base.util.keyboard.SoftKeyboardUtils;
import com.fenlatia.lib_base.util.recycler.SpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.detail.GoodsDetailActivity;
import com.fenlatia.qipin_app_android.ui.fragment.home.adapter.GuessLikeAdapter;
import com.fenlatia.qipin_app_android.ui.fragment.sort.dialog.ScreenDilaog;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索
 */
public class SearchActivity extends BaseUIActivity {

    @BindView(R.id.ed_search)
    EditText edSearch;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.ll_search)
    LinearLayout llSearch;
    @BindView(R.id.tv_zc)
    TextView tvZc;
    @BindView(R.id.ll_price)
    LinearLayout llPrice;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_screen)
    TextView tvScreen;
    @BindView(R.id.ll_screen_tv)
    LinearLayout llScreenTv;
    /**
     * Sort and filter bar. It is hidden together with rvList when a search returns nothing, and it
     * is the anchor that both popups open below.
     */
    @BindView(R.id.ll_screen)
    LinearLayout llScreen;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.sw_layout)
    SmartRefreshLayout swLayout;
    @BindView(R.id.view)
    View view;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    /**
     * Recommendation grid, filled by getLikeData once a search is empty.
     */
    @BindView(R.id.rv_tuijian)
    RecyclerView rvTuijian;
    /**
     * Dimming mask, visible only while a sort or warehouse popup is open.
     */
    @BindView(R.id.v_bg)
    View vBg;
    /**
     * Empty-result view, shown in place of the bar and the results grid.
     */
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;

    /**
     * A new dialog is built on each tap of the price or warehouse bar, so this only holds the most
     * recent one.
     */
    private ScreenDilaog screenDilaog;
    /**
     * Empty or unset means the default sort (tvZc selected). "0" and "1" are also parsed into the
     * row index handed to the price dialog.
     */
    private String mPriceSort;//0低到高 1 高到底
    private GuessLikeAdapter mAdapter;
    /**
     * Backs mAdapter: page 1 replaces the contents and later pages append.
     */
    private List<GoodsDetailModel.SimilarListBean> mList = new ArrayList<>();
    private GuessLikeAdapter mLikeAdapter;
    private List<GoodsDetailModel.SimilarListBean> mLikeList = new ArrayList<>();

    /**
     * Empty or unset for all warehouses, otherwise "0" or "1". The warehouse dialog row is this
     * value plus 1, because "全部" takes row 0.
     */
    private String mStoreType;
    /**
     * Row order here must match the index arithmetic in onClick: row 0 is all, row 1 is "0" and
     * row 2 is "1".
     */
    private List<String> screenList = new ArrayList<>();
    private List<String> priceList = new ArrayList<>();
    /**
     * Set on the first warehouse choice and never cleared, so the warehouse arrow stays yellow
     * even after "全部" is picked.
     */
    private boolean isScreen;

    /**
     * 1-based page for whichever list is currently being paged; a failed request steps it back.
     */
    private int pageNo = 1;
    /**
     * Only used to prefill the search box; requests read edSearch directly.
     */
    private String searchStr;//搜索词

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView() {
        // Uses the view with id "view" as the status-bar spacer and switches to dark status-bar
        // icons.
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .init();
        // A keyword passed in by the caller is placed in the box, so the next getSearchData sends
        // it as queryKey.
        searchStr = getIntent().getStringExtra("searchTv");
        if (!TextUtils.isEmpty(searchStr)) {
            edSearch.setText(searchStr);
        }
        // Marks the default sort as active, since mPriceSort starts unset.
        tvZc.setSelected(true);
        rvList.setLayoutManager(new GridLayoutManager(this, 2));
        rvList.addItemDecoration(new SpaceItemDecoration(0, PixUtils.dp2px(5), 0, PixUtils.dp2px(5)));
        mAdapter = new GuessLikeAdapter(mList, false);
        rvList.setAdapter(mAdapter);
        // Before opening the detail screen, the goods id is checked with GET_CHECK_GOODS_STATUS.
        // Code 0 opens GoodsDetailActivity; any other code shows a delisted toast.
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                OkGo.<BaseResponse>get(Constants.GET_CHECK_GOODS_STATUS)
                        .tag(this)
                        .params("token", SpUtils.getCustomAppProfile("token"))
                        .params("id", mList.get(position).getGoodsId())
                        .execute(new JsonCallback<BaseResponse>() {
                            @Override
                            public void onSuccess(Response<BaseResponse> response) {
                                if (response.body().code == 0) {
                                    GoodsDetailActivity.start(SearchActivity.this, mList.get(position).getGoodsId());
                                } else {
                                    toast("该商品已下架");
                                }
                            }
                        });

            }
        });

        rvTuijian.setLayoutManager(new GridLayoutManager(this, 2));
        rvTuijian.addItemDecoration(new SpaceItemDecoration(0, PixUtils.dp2px(5), PixUtils.dp2px(9), PixUtils.dp2px(5)));
        mLikeAdapter = new GuessLikeAdapter(mLikeList, false);
        rvTuijian.setAdapter(mLikeAdapter);
        // Same status check as the results grid, but the id is read from mLikeList.
        mLikeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                OkGo.<BaseResponse>get(Constants.GET_CHECK_GOODS_STATUS)
                        .tag(this)
                        .params("token", SpUtils.getCustomAppProfile("token"))
                        .params("id", mLikeList.get(position).getGoodsId())
                        .execute(new JsonCallback<BaseResponse>() {
                            @Override
                            public void onSuccess(Response<BaseResponse> response) {
                                if (response.body().code == 0) {
                                    GoodsDetailActivity.start(SearchActivity.this, mLikeList.get(position).getGoodsId());
                                } else {
                                    toast("该商品已下架");
                                }
                            }
                        });

            }
        });

        // Pull-down refresh is off; only pull-up paging is used.
        swLayout.setEnableRefresh(false);
        swLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page is bumped before the request (a failed request steps it
                        // back), and the list that is visible picks the request. rvList is hidden
                        // only when a search came back empty, so pulling up then pages the
                        // recommendations instead of the search results.
                        pageNo++;
                        if (rvList.getVisibility() == View.VISIBLE) {
                            getSearchData();
                        } else {
                            getLikeData();
                        }

                    }
                }, 100);
            }
        });

        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is consumed. Other actions return false, so
                // their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SoftKeyboardUtils.hideSoftKeyboard(getActivity());
                    toSearch();
                    getSearchData();
                    return true;
                }
                return false;
            }
        });
    }


    @Override
    protected void initData() {
        screenList.add("全部");
        screenList.add("国内仓");
        screenList.add("Prato仓");

        // Row 0 corresponds to mPriceSort "0" and row 1 to "1". The click handler also compares
        // these exact strings.
        priceList.add("价格由底到高");
        priceList.add("价格由高到底");
        getHotWord();
        getSearchData();
    }

    /**
     * Parses the raw body with fastjson. Only a code of 0 changes the hint, to the server word or
     * to a fixed prompt when that word is empty. Any other code leaves the existing hint.
     */
    private void getHotWord() {
        OkGo.<String>get(Constants.GET_HOME_HOT_WORD)
                .tag(this)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        if (jsonObject.getIntValue("code") == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String word = data.getString("word");
                            if (!TextUtils.isEmpty(word)) {
                                edSearch.setHint(word);
                            } else {
                                edSearch.setHint("请输入商品关键字");
                            }
                        }
                    }
                });
    }

    private void getSearchData() {
        // pageSize 10 must match the divisor of 10 used in upDateUi. thirdCategoryId is always
        // sent empty, so the search is not limited to a category.
        OkGo.<BaseResponse<HomeGoodsModel>>get(Constants.GET_QUERY_GOODS_LIST)
                .tag(this)
                .params("pageNo", pageNo)
                .params("pageSize", 10)
                .params("priceSort", mPriceSort)
                .params("queryKey", edSearch.getText().toString())
                .params("storeType", mStoreType)
                .params("thirdCategoryId", "")
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<HomeGoodsModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<HomeGoodsModel>> response) {
                        // Both finish calls run because the request may come from either the
                        // initial load or a pull-up.
                        swLayout.finishRefresh();
                        swLayout.finishLoadMore();
                        if (response.body().code == 0) {
                            // A non-empty page fills the results. A null or empty page switches to
                            // the empty view and restarts recommendations at page 1. Once rvList
                            // is GONE, later pull-ups page the recommendations.
                            if (response.body().data != null && response.body().data.getData().size() > 0) {
                                upDateUi(response.body().data);
                                llScreen.setVisibility(View.VISIBLE);
                                rvList.setVisibility(View.VISIBLE);
                                llEmpty.setVisibility(View.GONE);
                            } else {
                                llScreen.setVisibility(View.GONE);
                                rvList.setVisibility(View.GONE);
                                llEmpty.setVisibility(View.VISIBLE);
                                //获取推荐数据
                                pageNo = 1;
                                getLikeData();
                            }

                        } else {
                            // Example: a pull-up raises pageNo from 2 to 3, the server rejects it
                            // and pageNo drops back to 2, so the next pull-up asks for page 3
                            // again.
                            pageNo--;
                            toast(response.body().message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<HomeGoodsModel>> response) {
                        super.onError(response);
                        // The network failure path rolls back the page the same way and also stops
                        // the loader animations.
                        pageNo--;
                        swLayout.finishRefresh();
                        swLayout.finishLoadMore();
                        toast("网络异常，请稍后再试试");
                    }
                });
    }

    private void upDateUi(HomeGoodsModel goodsModels) {
        // Page count is the ceiling of total / 10, matching the pageSize of 10 sent with the
        // request. For total 25, fullPages = 2 and remainder = 5, giving 3 pages: pageNo 2 keeps
        // load-more on, while pageNo 3 marks no more data. For total 20, fullPages = 2 and
        // remainder = 0, so pageNo 2 is already the last page.
        int fullPages = goodsModels.getTotal() / 10;
        int remainder = goodsModels.getTotal() % 10;
        if (remainder == 0) {
            if (fullPages > pageNo) {
                // Re-arms pull-up after an earlier search had reached its last page.
                swLayout.setNoMoreData(false);//恢复上拉状态
                swLayout.setEnableLoadMore(true);
            } else {
                // Stops the loader and shows the no-more-data footer for the current list.
                swLayout.finishLoadMoreWithNoMoreData();
                swLayout.setNoMoreData(true);
            }
        } else {
            if (fullPages + 1 > pageNo) {
                swLayout.setNoMoreData(false);//恢复上拉状态
                swLayout.setEnableLoadMore(true);
            } else {
                swLayout.finishLoadMoreWithNoMoreData();
                swLayout.setNoMoreData(true);
            }
        }

        //刷新数据
        setAdapter(goodsModels.getData());
    }


    /**
     * pageNo 1 means a fresh search, sort or filter, so the old results are dropped. Higher pages
     * append. The whole grid is then rebound.
     */
    private void setAdapter(List<GoodsDetailModel.SimilarListBean> rows) {
        if (pageNo == 1) {
            mList.clear();
        }
        mList.addAll(rows);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sends only the page, size and token; the keyword, sort and warehouse filter play no part in
     * recommendations.
     */
    private void getLikeData() {
        OkGo.<BaseResponse<HomeGoodsModel>>get(Constants.GET_RECOMMEND_GOODS_LIST)
                .tag(this)
                .params("pageNo", pageNo)
                .params("pageSize", 10)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<HomeGoodsModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<HomeGoodsModel>> response) {
                        swLayout.finishRefresh();
                        swLayout.finishLoadMore();
                        if (response.body().code == 0) {
                            // A null or empty recommendation page changes neither the list nor the
                            // footer state.
                            if (response.body().data != null && response.body().data.getData().size() > 0) {
                                upDateLikeUi(response.body().data);
                            }
                        } else {
                            pageNo--;
                            toast(response.body().message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<HomeGoodsModel>> response) {
                        super.onError(response);
                        pageNo--;
                        swLayout.finishRefresh();
                        swLayout.finishLoadMore();
                        toast("网络异常，请稍后再试试");
                    }
                });
    }

    /**
     * Uses the same ceiling-of-total-over-10 page count as upDateUi to drive the shared footer,
     * then fills mLikeList.
     */
    private void upDateLikeUi(HomeGoodsModel goodsModels) {
        int fullPages = goodsModels.getTotal() / 10;
        int remainder = goodsModels.getTotal() % 10;
        if (remainder == 0) {
            if (fullPages > pageNo) {
                swLayout.setNoMoreData(false);//恢复上拉状态
                swLayout.setEnableLoadMore(true);
            } else {
                swLayout.finishLoadMoreWithNoMoreData();
                swLayout.setNoMoreData(true);
            }
        } else {
            if (fullPages + 1 > pageNo) {
                swLayout.setNoMoreData(false);//恢复上拉状态
                swLayout.setEnableLoadMore(true);
            } else {
                swLayout.finishLoadMoreWithNoMoreData();
                swLayout.setNoMoreData(true);
            }
        }

        //刷新数据
        setLikeAdapter(goodsModels.getData());
    }


    private void setLikeAdapter(List<GoodsDetailModel.SimilarListBean> rows) {
        // Same rule as setAdapter: page 1 replaces mLikeList, and later pages append.
        if (pageNo == 1) {
            mLikeList.clear();
        }
        mLikeList.addAll(rows);
        mLikeAdapter.notifyDataSetChanged();
    }

    /**
     * Handles clicks on the back icon, default-sort tab, price bar, warehouse bar and search
     * button.
     */
    @OnClick({R.id.iv_back, R.id.tv_zc, R.id.ll_price, R.id.ll_screen_tv, R.id.tv_search})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Clears the price order back to the default, turns the price arrow black and down,
            // and reruns the search from page 1.
            case R.id.tv_zc:
                SoftKeyboardUtils.hideSoftKeyboard(getActivity());
                mPriceSort = "";
                tvZc.setSelected(true);
                tvPrice.setSelected(false);
                setRightDrawable(tvPrice, getResources().getDrawable(R.drawable.icon_arrow_down_black));
                toSearch();
                getSearchData();
                break;
            case R.id.ll_price:
                SoftKeyboardUtils.hideSoftKeyboard(getActivity());
                // sortType is -1 while no price order is set. Otherwise it is the stored "0" or
                // "1" as an int, matching the row order of priceList.
                int sortType = -1;
                if (TextUtils.isEmpty(mPriceSort)) {
                    // An up arrow shows that the popup is open. It is black with no price order
                    // and yellow when one is active.
                    setRightDrawable(tvPrice, getResources().getDrawable(R.drawable.icon_arrow_up_black));
                } else {
                    sortType = Integer.parseInt(mPriceSort);
                    setRightDrawable(tvPrice, getResources().getDrawable(R.drawable.icon_arrow_up_yellow));
                }
                screenDilaog = new ScreenDilaog(getActivity(), priceList, sortType);
                screenDilaog.setonPopClickListener(new ScreenDilaog.onPopClickListener() {
                    @Override
                    public void onClick(String value) {
                        tvZc.setSelected(false);
                        tvPrice.setSelected(true);
                        // Either choice sets mPriceSort, turns the arrow yellow and down, and
                        // reruns the search from page 1. A value matching neither string changes
                        // only the tab selection.
                        if (value.equals("价格由底到高")) {
                            mPriceSort = "0";
                            if (TextUtils.isEmpty(mPriceSort) || mPriceSort.equals("0")) {
                                setRightDrawable(tvPrice, getResources().getDrawable(R.drawable.icon_arrow_down_yellow));
                            }
                            toSearch();
                            getSearchData();
                        } else if (value.equals("价格由高到底")) {
                            mPriceSort = "1";
                            if (TextUtils.isEmpty(mPriceSort) || mPriceSort.equals("1")) {
                                setRightDrawable(tvPrice, getResources().getDrawable(R.drawable.icon_arrow_down_yellow));
                            }

                            toSearch();
                            getSearchData();
                        }
                    }
                });
                // Places the popup right under the bar. With the bar at screen y 300 and height
                // 120, the popup's top is at y 420, and x is the bar's left edge.
                int[] loc = new int[2];
                if (llScreen != null) {
                    llScreen.getLocationOnScreen(loc);
                }
                int priceY = llScreen.getHeight() + loc[1];

                screenDilaog.showAtLocation(llScreen, Gravity.NO_GRAVITY, loc[0], priceY);
                // The mask fades in with the popup and is hidden by the dismiss listener below.
                vBg.setVisibility(View.VISIBLE);
                vBg.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dd_mask_in));
                screenDilaog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        vBg.setVisibility(View.GONE);
                        vBg.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dd_mask_out));
                        // With no price order chosen, the arrow goes back to black and down.
                        // Otherwise it keeps the yellow arrow set by the choice.
                        if (TextUtils.isEmpty(mPriceSort)) {
                            setRightDrawable(tvPrice, getResources().getDrawable(R.drawable.icon_arrow_down_black));
                        }
                    }
                });


                break;
            case R.id.ll_screen_tv:
                SoftKeyboardUtils.hideSoftKeyboard(getActivity());
                // Dialog row: empty mStoreType gives 0 ("全部"), "0" gives 1 and "1" gives 2.
                int type = -1;
                if (TextUtils.isEmpty(mStoreType)) {
                    // The up arrow is yellow if any warehouse choice was ever made, including
                    // "全部".
                    if (isScreen) {
                        setRightDrawable(tvScreen, getResources().getDrawable(R.drawable.icon_arrow_up_yellow));
                    } else {
                        setRightDrawable(tvScreen, getResources().getDrawable(R.drawable.icon_arrow_up_black));
                    }
                    type = 0;
                } else {
                    type = Integer.parseInt(mStoreType) + 1;
                    setRightDrawable(tvScreen, getResources().getDrawable(R.drawable.icon_arrow_up_yellow));

                }
                screenDilaog = new ScreenDilaog(getActivity(), screenList, type);
                screenDilaog.setonPopClickListener(new MyScreenDialogClickListener());
                // Same placement as the price popup: left edge of the bar, just below its bottom.
                int[] location = new int[2];
                if (llScreen != null) {
                    llScreen.getLocationOnScreen(location);
                }
                int storeY = llScreen.getHeight() + location[1];

                screenDilaog.showAtLocation(llScreen, Gravity.NO_GRAVITY, location[0], storeY);
                vBg.setVisibility(View.VISIBLE);
                vBg.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dd_mask_in));
                screenDilaog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        vBg.setVisibility(View.GONE);
                        vBg.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dd_mask_out));
                        // The arrow returns to black and down only if no warehouse choice was ever
                        // made.
                        if (TextUtils.isEmpty(mStoreType) && !isScreen) {
                            setRightDrawable(tvScreen, getResources().getDrawable(R.drawable.icon_arrow_down_black));
                        }
                    }
                });
                break;
            case R.id.tv_search:
                // Runs the search with the current box text, starting from page 1.
                SoftKeyboardUtils.hideSoftKeyboard(getActivity());
                toSearch();
                getSearchData();
                break;
        }

    }

    /**
     * Every search path calls this before getSearchData. Resetting pageNo to 1 makes setAdapter
     * replace the list rather than append to it.
     */
    private void toSearch() {
        edSearch.clearFocus();
        SoftKeyboardUtils.hideSoftKeyboard(getActivity());
        pageNo = 1;
    }

    /**
     * setCompoundDrawables does not size the drawable, so bounds are set to its minimum size
     * first. Any left, top or bottom drawable on the view is replaced with null.
     */
    private void setRightDrawable(TextView textView, Drawable drawable) {
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }


    /**
     * Maps the chosen warehouse text to mStoreType, updates the label and arrow, marks isScreen
     * and reruns the search from page 1.
     */
    private class MyScreenDialogClickListener implements ScreenDilaog.onPopClickListener {
        @Override
        public void onClick(String value) {
            setRightDrawable(tvScreen, getResources().getDrawable(R.drawable.icon_arrow_down_yellow));
            isScreen = true;
            if ("全部".equals(value)) {
                mStoreType = "";
                tvScreen.setText("全部");
            } else if ("国内仓".equals(value)) {
                mStoreType = "0";
                tvScreen.setText("国内仓");
            } else {
                mStoreType = "1";
                tvScreen.setText("Prato仓");
            }

            tvScreen.setSelected(true);
            toSearch();
            getSearchData();
        }
    }
}
