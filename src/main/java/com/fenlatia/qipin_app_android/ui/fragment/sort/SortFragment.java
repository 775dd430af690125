/*
 * Runs a two-pane category browser: a left list of categories, a horizontal row of sub-category
 * tabs, and a paged list of goods on the right, with a search bar and sort and filter popups above
 * it. initLazyData loads the left categories, puts two fixed entries in front of them, and then
 * fetches the first page of hot goods. Picking a left entry either fetches one of those fixed
 * lists directly or fetches sub-category tabs through getLabel, which then loads goods for the
 * first tab. The three goods requests share the page counter and the filter fields, and each ends
 * in toSetData, which picks list or empty view and leaves paging state to upDateUi. Refresh and
 * load-more repeat whichever source mSelectPos points at.
 */
package com.fenlatia.qipin_app_android.ui.fragment.sort;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.fenlatia.lib_base.base.BaseLazyFragment;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.GoodsDetailModel;
import com.fenlatia.lib_base.net.model.HomeGoodsModel;
import com.fenlatia.lib_base.util.keyboard.SoftKeyboardUtils;
import com.fenlatia.lib_base.util.recycler.GridSpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.MainActivity;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.detail.GoodsDetailActivity;
import com.fenlatia.qipin_app_android.ui.activity.search.SearchActivity;
import com.fenlatia.qipin_app_android.ui.fragment.sort.adapter.RvLeftAdapter;
import com.fenlatia.qipin_app_android.ui.fragment.sort.adapter.RvRightAdapter;
import com.fenlatia.qipin_app_android.ui.fragment.sort.adapter.RvRightTopTabAdapter;
import com.fenlatia.qipin_app_android.ui.fragment.sort.bean.LeftInfoBean;
import com.fenlatia.qipin_app_android.ui.fragment.sort.dialog.ScreenDilaog;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * All setup runs in initLazyView and initLazyData; initView and initData are left empty, so views
 * and adapters only exist after the lazy hooks have run.
 */
public class SortFragment extends BaseLazyFragment<MainActivity> {
    @BindView(R.id.rv_left)
    RecyclerView rvLeft;
    @BindView(R.id.rv_tab)
    RecyclerView rvTab;
    @BindView(R.id.rv_right)
    RecyclerView rvRight;
    @BindView(R.id.et_search)
    EditText edSearch;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    /**
     * Wraps the goods list; its refresh and load-more listeners repeat the current request, and
     * every goods callback closes both states on success and on error.
     */
    @BindView(R.id.sw_layout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    /**
     * llFly holds the browser content and llEmpty the failure view with tvReload; only getLeftData
     * switches between them.
     */
    @BindView(R.id.ll_fly)
    LinearLayout llFly;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.tv_reload)
    TextView tvReload;
    @BindView(R.id.tv_zh)
    TextView tvZh;
    @BindView(R.id.tv_screen)
    TextView tvScreen;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.ll_zh)
    LinearLayout llZh;
    @BindView(R.id.ll_screen)
    LinearLayout llScreen;
    @BindView(R.id.ll_price)
    LinearLayout llPrice;
    /**
     * Sort and filter bar; hidden for the two fixed left entries because their requests send no
     * sort or store parameters, and shown again by getLabel.
     */
    @BindView(R.id.ll_top)
    LinearLayout lltop;
    @BindView(R.id.ll_search)
    LinearLayout llSearch;
    /**
     * Dimming mask shown while a sort or filter popup is open and hidden again in the popup's
     * dismiss listener.
     */
    @BindView(R.id.v_bg)
    View vBg;

    private RvLeftAdapter leftAdapter;
    /**
     * getLeftData fills index 0 and 1 with locally built entries before the server categories, so
     * positions 0 and 1 are treated as special in the left click handler and in the refresh and
     * load-more listeners.
     */
    private List<LeftInfoBean> mLeftList = new ArrayList<>();
    /**
     * Sub-category tabs for the chosen category, replaced by each successful non-empty getLabel
     * response.
     */
    private List<LeftInfoBean.Data> tabList = new ArrayList<>();

    private RvRightTopTabAdapter tabAdapter;
    /**
     * Shared by all three goods requests; page 1 makes setAdapter replace the list, any higher
     * page makes it append. Every new selection, sort or filter sets it back to 1 before
     * requesting.
     */
    private int page = 1;


    private RvRightAdapter rightAdapter;
    private List<GoodsDetailModel.SimilarListBean> mRightList = new ArrayList<>();


    /**
     * Empty means no store filter; MyScreenDialogClickListener sets "0" or "1", and the filter
     * popup turns that into a list index by adding 1, because index 0 of screenList is the "all"
     * entry.
     */
    private String mStoreType;//仓库类型 0，国内 1，prato
    /**
     * Empty means default order; the price popup uses "0" or "1" directly as the index into
     * priceList.
     */
    private String mPriceSort;//价格排序 0,升序 1,降序

    /**
     * Rebuilt each time a popup opens; the filter popup and the price popup share this one field.
     */
    private ScreenDilaog screenDilaog;
    /**
     * Entry order is relied on: index 0 is the "all" choice and indexes 1 and 2 match mStoreType
     * "0" and "1".
     */
    private List<String> screenList = new ArrayList<>();
    private List<String> priceList = new ArrayList<>();
    /**
     * Hot word from getHotWord, shown as the search hint and used as the search text when the box
     * is empty.
     */
    private String mWord;
    /**
     * Becomes true on the first filter choice, including the "all" choice, and keeps the filter
     * arrow yellow afterwards even when mStoreType is empty; nothing in this class sets it back to
     * false.
     */
    private boolean isScreen;
    /**
     * 0 means hot goods, 1 the fixed warehouse list, anything higher a server category whose goods
     * come from the chosen tab.
     */
    private int mSelectPos = 0;//选中左边
    /**
     * Category id sent by getRightData for refresh, load-more, sorting and filtering; it is set by
     * a tab click or by the first tab of a getLabel response.
     */
    private int mthirdCategoryId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sort_layout;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLazyView() {
        // Pads the status bar area with the view whose id is R.id.view and switches the status bar
        // to dark icons.
        ImmersionBar.with(this).statusBarView(R.id.view).statusBarDarkFont(true, 0.2f).init();
        rvLeft.setLayoutManager(new LinearLayoutManager(getContext()));
        leftAdapter = new RvLeftAdapter(mLeftList);
        leftAdapter.setOnInsClickListener(new MyLeftAdapterInsClickListener());

        rvLeft.setAdapter(leftAdapter);
        leftAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The position and page are stored before any request, so the refresh and
                // load-more listeners and the paging in setAdapter use the new selection.
                mSelectPos = position;
                page = 1;
                // The two fixed entries load straight into the right list without tabs, so the tab
                // row and the sort bar are hidden for them.
                if (position == 0 || position == 1) {
                    lltop.setVisibility(View.GONE);
                    rvTab.setVisibility(View.GONE);
                    if (position == 0) {
                        /**
                         * 获取热门数据
                         */
                        getHotData();
                    } else {
                        getRightOverHair();
                    }

                } else {
                    if (leftAdapter.getOpenPos() == position) {
                        /**
                         * 点击了已展开的item，不处理
                         */

                    } else {
                        // A category with second-level entries loads the tabs of its first entry
                        // and marks that inner entry as chosen; a category without any only moves
                        // the highlight, and the right side keeps showing the previous results.
                        if (mLeftList.get(position).getSecondList() != null && mLeftList.get(position).getSecondList().size() > 0) {
                            getLabel(mLeftList.get(position).getSecondList().get(0).getCategoryId());
                            leftAdapter.setmInPos(0);
                        }
                    }
                }
                // Runs after every branch so the left highlight follows the tap even when no
                // request was made.
                leftAdapter.setClickPos(position);
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        rvTab.setLayoutManager(manager);
        tabAdapter = new RvRightTopTabAdapter(tabList);
        tabAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Highlight, page and category are updated before getRightData, so the request and
                // a later load-more both use this tab.
                tabAdapter.setmClickPos(position);
                page = 1;
                mthirdCategoryId = tabList.get(position).getCategoryId();
                getRightData(mthirdCategoryId);
                //顶部二级分类滑动
                if (tabList.size() > 2) {
                    // Tabs that are not among the first two or the last two are centred; with six
                    // tabs, positions 2 and 3 are centred, 0 and 1 scroll to the start and 4 and 5
                    // scroll to the end. With two tabs or fewer the row is not scrolled.
                    if (position > 1 && position < tabList.size() - 2) {
                        toMoveToCenter(view);
                    } else {
                        if (position >= 0 && position < 2) {
                            rvTab.smoothScrollToPosition(0);
                        } else {
                            rvTab.smoothScrollToPosition(tabList.size() - 1);
                        }
                    }
                }
            }
        });
        rvTab.setAdapter(tabAdapter);

        int spacing = PixUtils.dp2px(10);
        // A one-column grid with 10dp spacing, so goods appear as a single vertical list.
        rvRight.addItemDecoration(new GridSpaceItemDecoration(1, 0, spacing, 0, spacing));
        rvRight.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        rightAdapter = new RvRightAdapter(mRightList);
        rvRight.setAdapter(rightAdapter);
        rightAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseAdapter, View view, int position) {
                // The goods status is checked before opening the detail page: code 0 opens the
                // detail screen, any other code only shows a toast that the item is no longer on
                // sale. The id comes from the same list position that was tapped.
                OkGo.<BaseResponse>get(Constants.GET_CHECK_GOODS_STATUS)
                        .tag(this)
                        .params("token", SpUtils.getCustomAppProfile("token"))
                        .params("id", mRightList.get(position).getGoodsId())
                        .execute(new JsonCallback<BaseResponse>() {
                            @Override
                            public void onSuccess(Response<BaseResponse> response) {
                                if (response.body().code == 0) {
                                    GoodsDetailActivity.start(getActivity(), mRightList.get(position).getGoodsId());
                                } else {
                                    toast("该商品已下架");
                                }
                            }
                        });

            }
        });
        /*刷新监听*/
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Waits 100 ms before reloading; page goes back to 1 so setAdapter clears the old
                // results before adding the new ones.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        if (mSelectPos == 0) {
                            getHotData();
                        } else if (mSelectPos == 1) {
                            getRightOverHair();
                        } else {
                            getRightData(mthirdCategoryId);
                        }
                    }
                }, 100);
            }
        });
        /*加载监听*/
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Moves to the next page and asks the same source as the current
                        // selection; setAdapter then appends because page is above 1.
                        page += 1;
                        if (mSelectPos == 0) {
                            getHotData();
                        } else if (mSelectPos == 1) {
                            getRightOverHair();
                        } else {
                            getRightData(mthirdCategoryId);
                        }
                    }
                }, 100);
            }
        });


        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search text falls back from the typed keyword to the hot word and then to an
                // empty string, so tapping search always opens the search screen.
                SoftKeyboardUtils.hideSoftKeyboard(getActivity());
                String keyword = edSearch.getText().toString();
                if (!TextUtils.isEmpty(keyword)) {
                    search(keyword);
                } else {
                    if (!TextUtils.isEmpty(mWord)) {
                        search(mWord);
                    } else {
                        search("");
                    }
                }


            }
        });

    }

    /**
     * 将指定view移动到屏幕中间
     */
    private void toMoveToCenter(View view) {
        // The tapped tab's screen x position and width are used to find how far the row must
        // scroll for that tab to be centred.
        int[] location = new int[2];
        view.getLocationOnScreen(location);//获取在当前屏幕的绝对位置
        int leftMargin = location[0];
        int width = view.getWidth();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int mScreenWidth = outMetrics.widthPixels;
        // The code treats 90dp as the width to the left of the tab row and centres the tab in the
        // space to its right. For example, on a 1080px screen where 90dp is 270px, startMargin is
        // (1080 - 270) / 2 = 405; a tab at x 900 that is 200 wide scrolls by 900 - 270 - 405 + 100
        // = 325, which moves its centre from 1000 to 675, the middle of that space.
        int startMargin = (mScreenWidth - PixUtils.dp2px(90)) / 2;
        int scrollValue = leftMargin - PixUtils.dp2px(90) - startMargin + width / 2;
        rvTab.smoothScrollBy(scrollValue, 0);
    }

    private void search(String text) {
        // Passes the text to SearchActivity under the "searchTv" key and then clears the box, so
        // the next tap falls back to the hot word again.
        Intent intent = new Intent(getContext(), SearchActivity.class);
        intent.putExtra("searchTv", text);
        startActivity(intent);
        edSearch.setText("");

    }


    @Override
    protected void initLazyData() {
        // Category loading and hot word loading run side by side; the first page of hot goods is
        // only requested once the categories have arrived.
        getLeftData();
        getHotWord();
        lltop.setVisibility(View.GONE);
        rvTab.setVisibility(View.GONE);
        // The order of these entries must match the index maths in onClick and in
        // MyScreenDialogClickListener.
        screenList.add("全部");
        screenList.add("国内仓");
        screenList.add("Prato仓");
        priceList.add("价格由底到高");
        priceList.add("价格由高到底");
    }

    private void getHotWord() {
        OkGo.<String>get(Constants.GET_HOME_HOT_WORD)
                .tag(this)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The reply is read as a raw string and parsed by hand; only code 0
                        // updates mWord and the hint, and an empty word gets a generic prompt
                        // instead.
                        JSONObject json = JSON.parseObject(response.body());
                        if (json.getIntValue("code") == 0) {
                            JSONObject jsonObject = json.getJSONObject("data");
                            mWord = jsonObject.getString("word");
                            if (!TextUtils.isEmpty(mWord))
                                edSearch.setHint(mWord);
                            else
                                edSearch.setHint("请输入商品关键字");
                        }
                    }
                });
    }

    private void getLeftData() {
        OkGo.<BaseResponse<List<LeftInfoBean>>>get(Constants.GET_CATEGORY_LEFT_LIST)
                .tag(this)
                .execute(new JsonCallback<BaseResponse<List<LeftInfoBean>>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<List<LeftInfoBean>>> response) {
                        if (response.body().code == 0) {
                            llEmpty.setVisibility(View.GONE);
                            llFly.setVisibility(View.VISIBLE);
                            // The list is rebuilt from scratch, so pressing reload never
                            // duplicates entries; the two local entries always come first and the
                            // server categories follow only when the data is non-empty.
                            mLeftList.clear();
                            LeftInfoBean hotBean = new LeftInfoBean();
                            hotBean.setCategory("热门推荐");
                            LeftInfoBean primoBean = new LeftInfoBean();
                            primoBean.setCategory("Prato仓");
                            mLeftList.add(hotBean);
                            mLeftList.add(primoBean);
                            if (response.body().data != null && response.body().data.size() > 0) {
                                mLeftList.addAll(response.body().data);
                            }
                            leftAdapter.notifyDataSetChanged();
                            // Position 0 is the hot entry, so its first page is loaded right away
                            // to fill the right side.
                            getHotData();
                        } else {
                            // On a non-zero code or a network error the whole browser is swapped
                            // for the empty view; its reload button runs getLeftData again.
                            toast(response.body().message);
                            llEmpty.setVisibility(View.VISIBLE);
                            llFly.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<List<LeftInfoBean>>> response) {
                        super.onError(response);
                        toast("网络异常，请稍后再试试");
                        llEmpty.setVisibility(View.VISIBLE);
                        llFly.setVisibility(View.GONE);

                    }
                });
    }

    /**
     * 获取左侧右侧分类的标签
     */
    private void getLabel(int id) {
        OkGo.<BaseResponse<List<LeftInfoBean.Data>>>get(Constants.GET_GOODS_CATEGORY_LABEL)
                .params("categoryId", id)
                .tag(this)
                .execute(new JsonCallback<BaseResponse<List<LeftInfoBean.Data>>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<List<LeftInfoBean.Data>>> response) {
                        // The tab row and sort bar are shown as soon as a reply arrives, before
                        // its code is checked.
                        lltop.setVisibility(View.VISIBLE);
                        rvTab.setVisibility(View.VISIBLE);
                        if (response.body().code == 0) {
                            if (response.body().data != null && response.body().data.size() > 0) {
                                // New tabs reset the store filter, the price order and their
                                // labels and arrows to the defaults, so every newly opened
                                // category starts unfiltered with the combined sort selected.
                                mStoreType = "";
                                tvScreen.setSelected(false);
                                tvScreen.setText("筛选");
                                mPriceSort = "";
                                tvZh.setSelected(true);
                                tvPrice.setSelected(false);
                                setRightDrawable(tvPrice, getResources().getDrawable(R.drawable.icon_arrow_down_black));
                                rvTab.setVisibility(View.VISIBLE);
                                tabList.clear();
                                tabList.addAll(response.body().data);
                                tabAdapter.setmClickPos(0);
                                tabAdapter.notifyDataSetChanged();
                                // The first tab's id is stored so that later refresh, load-more,
                                // sort and filter calls use it.
                                mthirdCategoryId = response.body().data.get(0).getCategoryId();
                                //默认第一项的数据
                                getRightData(response.body().data.get(0).getCategoryId());
                            } else {
                                // With no tabs, the tab row and goods list are hidden and the
                                // empty text is shown; mthirdCategoryId keeps its earlier value.
                                rvTab.setVisibility(View.GONE);
                                rvRight.setVisibility(View.GONE);
                                tvEmpty.setVisibility(View.VISIBLE);

                            }
                        } else {
                            toast(response.body().message);
                        }

                    }

                    @Override
                    public void onError(Response<BaseResponse<List<LeftInfoBean.Data>>> response) {
                        super.onError(response);
                        toast("网络异常，请稍后再试试");
                    }
                });
    }


    /**
     * 热门接口
     */
    private void getHotData() {
        // Hot goods for the fixed first entry, ten per page; that page size must stay in step with
        // the divisor in upDateUi.
        OkGo.<BaseResponse<HomeGoodsModel>>get(Constants.GET_POPULAR_GOODS)
                .tag(this)
                .params("pageNo", page)
                .params("pageSize", 10)
                .params("prefectureType", 7)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<HomeGoodsModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<HomeGoodsModel>> response) {
                        // Both refresh and load-more are closed whatever started the request,
                        // since one callback serves both.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (response.body().code == 0) {
                            toSetData(response.body().data);
                        } else {
                            toast(response.body().message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<HomeGoodsModel>> response) {
                        super.onError(response);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
    }

    /**
     * 海外接口
     */
    private void getRightOverHair() {
        // Goods for the fixed second entry, ten per page, with no sort, filter or category
        // parameters.
        OkGo.<BaseResponse<HomeGoodsModel>>get(Constants.GET_HAIWAI_GOODS)
                .tag(this)
                .params("pageNo", page)
                .params("pageSize", 10)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<HomeGoodsModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<HomeGoodsModel>> response) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (response.body().code == 0) {
                            toSetData(response.body().data);
                        } else {
                            toast(response.body().message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<HomeGoodsModel>> response) {
                        super.onError(response);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        toast("网络异常，请稍后再试试");
                    }
                });
    }


    /**
     * 获取右侧详细数据
     */
    private void getRightData(int id) {
        // Goods for one sub-category; priceSort and storeType go out as empty strings when no sort
        // or filter is chosen, and queryKey is always empty.
        OkGo.<BaseResponse<HomeGoodsModel>>get(Constants.GET_QUERY_GOODS_LIST)
                .tag(this)
                .params("pageNo", page)
                .params("pageSize", 10)
                .params("priceSort", mPriceSort)
                .params("queryKey", "")
                .params("storeType", mStoreType)
                .params("thirdCategoryId", id)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<HomeGoodsModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<HomeGoodsModel>> response) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (response.body().code == 0) {
                            toSetData(response.body().data);
                        } else {
                            toast(response.body().message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<HomeGoodsModel>> response) {
                        super.onError(response);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        toast("网络异常，请稍后再试试");
                    }
                });
    }


    private void toSetData(HomeGoodsModel data) {
        // A null model or an empty page hides the list and shows the empty text; only a non-empty
        // page goes on to upDateUi.
        if (data != null && data.getData().size() > 0) {
            upDateUi(data);
            rvRight.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        } else {
            rvRight.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void upDateUi(HomeGoodsModel data) {
        // Works out the page count from the total with page size 10, matching the pageSize sent in
        // every request. For example, total 25 gives fullPages = 2, remainder = 5, so three pages,
        // and more can load while page is below 3. Total 20 gives fullPages = 2, remainder = 0, so
        // two pages. Total 0 never gets here, because toSetData only calls this with a non-empty list.
        int fullPages = data.getTotal() / 10;
        int remainder = data.getTotal() % 10;
        if (remainder == 0 && fullPages > page) {
            refreshLayout.setNoMoreData(false);
        } else if (remainder != 0 && fullPages + 1 > page) {
            refreshLayout.setNoMoreData(false);
        } else {
            // Closing load-more with the no-more-data flag stops further load-more calls until a
            // later response with more pages clears it.
            refreshLayout.finishLoadMoreWithNoMoreData();
            refreshLayout.setNoMoreData(true);
        }
        setAdapter(data.getData());
    }

    private void setAdapter(List<GoodsDetailModel.SimilarListBean> list) {
        // Page 1 replaces the current results and any later page appends to them; the adapter is
        // refreshed in full in both cases.
        if (page == 1) {
            mRightList.clear();
        }
        mRightList.addAll(list);
        rightAdapter.notifyDataSetChanged();
    }


    @OnClick({R.id.ll_zh, R.id.ll_screen, R.id.ll_price, R.id.tv_reload})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_zh:
                // Combined sort clears only the price order; a store filter already chosen stays
                // in effect for the new request.
                mPriceSort = "";
                tvZh.setSelected(true);
                tvPrice.setSelected(false);
                setRightDrawable(tvPrice, getResources().getDrawable(R.drawable.icon_arrow_down_black));
                page = 1;
                getRightData(mthirdCategoryId);
                break;
            case R.id.ll_screen://设置筛选
                SoftKeyboardUtils.hideSoftKeyboard(getActivity());
                // The preselected row in the filter popup: 0 when no store is set, otherwise
                // mStoreType plus 1, so "0" gives 1 and "1" gives 2, matching screenList.
                int storePos;
                if (TextUtils.isEmpty(mStoreType)) {
                    if (isScreen) {
                        setRightDrawable(tvScreen, getResources().getDrawable(R.drawable.icon_arrow_up_yellow));
                    } else {
                        setRightDrawable(tvScreen, getResources().getDrawable(R.drawable.icon_arrow_up_black));
                    }

                    storePos = 0;

                } else {
                    storePos = Integer.parseInt(mStoreType) + 1;
                    setRightDrawable(tvScreen, getResources().getDrawable(R.drawable.icon_arrow_up_yellow));
                }
                screenDilaog = new ScreenDilaog(getActivity(), screenList, storePos);
                screenDilaog.setonPopClickListener(new MyScreenDialogClickListener());
                int[] storeLocation = new int[2];
                // Both popups are placed under the view with id linear_top found in the host
                // activity, left-aligned with it.
                View storeAnchor = getActivity().findViewById(R.id.linear_top);
                if (storeAnchor != null) {
                    storeAnchor.getLocationOnScreen(storeLocation);
                }
                int storeTop = storeLocation[1];
                // storeAnchor is read here without a null check, so linear_top must exist in the host
                // activity's layout.
                int storeHeight = storeAnchor.getHeight();
                int storeLeft = storeLocation[0];
                screenDilaog.showAtLocation(storeAnchor, Gravity.NO_GRAVITY, storeLeft, storeTop + storeHeight);

                // The mask fades in with the popup; the dismiss listener below fades it out.
                vBg.setVisibility(View.VISIBLE);
                vBg.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dd_mask_in));
                screenDilaog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        vBg.setVisibility(View.GONE);
                        vBg.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dd_mask_out));
                        // The black down arrow comes back only when no store is chosen and no
                        // filter choice was ever made; otherwise the yellow arrow stays.
                        if (TextUtils.isEmpty(mStoreType) && !isScreen) {
                            setRightDrawable(tvScreen, getResources().getDrawable(R.drawable.icon_arrow_down_black));
                        }
                    }
                });

                break;
            case R.id.ll_price:
                int pos;
                // With no order chosen the popup gets -1 and the arrow turns black and up; with an
                // order chosen it gets 0 or 1, matching priceList, and the arrow turns yellow and
                // up.
                if (TextUtils.isEmpty(mPriceSort)) {
                    setRightDrawable(tvPrice, getResources().getDrawable(R.drawable.icon_arrow_up_black));
                    pos = -1;
                } else {
                    pos = Integer.parseInt(mPriceSort);
                    setRightDrawable(tvPrice, getResources().getDrawable(R.drawable.icon_arrow_up_yellow));
                }
                screenDilaog = new ScreenDilaog(getActivity(), priceList, pos);
                screenDilaog.setonPopClickListener(new ScreenDilaog.onPopClickListener() {
                    @Override
                    public void onClick(String str) {
                        tvZh.setSelected(false);
                        tvPrice.setSelected(true);
                        // These strings must equal the priceList entries exactly; any other text
                        // changes only the selected states and sends no request.
                        if (str.equals("价格由底到高")) {
                            mPriceSort = "0";
                            if (TextUtils.isEmpty(mPriceSort) || mPriceSort.equals("0")) {
                                setRightDrawable(tvPrice, getResources().getDrawable(R.drawable.icon_arrow_down_yellow));
                            }
                            page = 1;
                            getRightData(mthirdCategoryId);
                        } else if (str.equals("价格由高到底")) {
                            mPriceSort = "1";
                            if (TextUtils.isEmpty(mPriceSort) || mPriceSort.equals("1")) {
                                setRightDrawable(tvPrice, getResources().getDrawable(R.drawable.icon_arrow_down_yellow));
                            }
                            page = 1;
                            getRightData(mthirdCategoryId);
                        }
                    }
                });

                int[] location = new int[2];
                View priceAnchor = getActivity().findViewById(R.id.linear_top);
                if (priceAnchor != null) {
                    priceAnchor.getLocationOnScreen(location);
                }
                int top = location[1];
                int height = priceAnchor.getHeight();
                int left = location[0];
                screenDilaog.showAtLocation(priceAnchor, Gravity.NO_GRAVITY, left, top + height);
                vBg.setVisibility(View.VISIBLE);
                vBg.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dd_mask_in));
                screenDilaog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        vBg.setVisibility(View.GONE);
                        vBg.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dd_mask_out));
                        // The black down arrow is restored only when no order has been chosen; a
                        // chosen order keeps its yellow arrow.
                        if (TextUtils.isEmpty(mPriceSort)) {
                            setRightDrawable(tvPrice, getResources().getDrawable(R.drawable.icon_arrow_down_black));
                        }
                    }
                });

                break;
            case R.id.tv_reload:
                // Reloads the categories from the first page; a successful reply also reloads hot
                // goods.
                page = 1;
                getLeftData();
                break;
        }
    }

    private void setRightDrawable(TextView view, Drawable drawable) {
        // setCompoundDrawables draws nothing unless bounds are already set, so the drawable is
        // sized to its minimum width and height first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(null, null, drawable, null);
    }


    /**
     * Handles a choice in the store filter popup, updating the label and store type and then
     * reloading the current tab from page 1.
     */
    private class MyScreenDialogClickListener implements ScreenDilaog.onPopClickListener {
        @Override
        public void onClick(String str) {
            setRightDrawable(tvScreen, getResources().getDrawable(R.drawable.icon_arrow_down_yellow));
            isScreen = true;
            if ("全部".equals(str)) {
                mStoreType = "";
                tvScreen.setText("全部");
            } else if ("国内仓".equals(str)) {
                mStoreType = "0";
                tvScreen.setText("国内仓");
            } else {
                // Any text other than the first two entries is treated as the second store, so the
                // third screenList entry maps to "1".
                mStoreType = "1";
                tvScreen.setText("Prato仓");
            }
            tvScreen.setSelected(true);
            page = 1;
            getRightData(mthirdCategoryId);
        }
    }

    /**
     * Handles a tap on an inner second-level entry of the left list, loading that entry's tabs
     * from page 1; mSelectPos is left as the last outer item click set it.
     */
    private class MyLeftAdapterInsClickListener implements RvLeftAdapter.RvOnInsClickListener {
        @Override
        public void onClick(int pos, LeftInfoBean.Data bean) {
            page = 1;
            getLabel(bean.getCategoryId());
        }
    }
}
