/*
 * Shows recommended goods in a two-column grid and loads them one page at a time from the
 * recommend-goods endpoint, with pull-up loading only. initLazyView sets up the list, adapter,
 * spacing and click handling, and initLazyData then calls getData for the current page. getData
 * and onLoadMore share mList, pageNo and the refresh footer state. A page with fewer than 10 items
 * ends loading and shows the no-data text. Tapping an item first asks the server about that goods'
 * status and opens its detail screen only when the reply code is 0.
 */
package com.fenlatia.qipin_app_android.ui.fragment.home;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.fenlatia.lib_base.base.BaseLazyFragment;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.GoodsDetailModel;
import com.fenlatia.lib_base.net.model.HomeGoodsModel;
import com.fenlatia.lib_base.util.click.XClickUtil;
import com.fenlatia.lib_base.util.recycler.SpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.MainActivity;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.detail.GoodsDetailActivity;
import com.fenlatia.qipin_app_android.ui.fragment.home.adapter.GuessLikeAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnLoadMoreListener so that the fragment itself receives the pull-up events it
 * registers on mRefreshLayout in initLazyView.
 */
public class GuessLikeFragment extends BaseLazyFragment<MainActivity> implements OnLoadMoreListener {

    @BindView(R.id.smart_refresh)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.tv_no_data)
    AppCompatTextView mTvNoData;

    /**
     * Read from the "prefecture_id" argument in initLazyView; it stays 0 when the fragment has no
     * arguments.
     */
    private int id;

    private GuessLikeAdapter mAdapter;
    /**
     * The adapter gets this list, and click positions are looked up in it, so every change must be
     * followed by a matching notify call on mAdapter.
     */
    private List<GoodsDetailModel.SimilarListBean> mList = new ArrayList<>();

    /**
     * Pages start at 1. onLoadMore raises this before each request, and onError lowers it again
     * when that request fails.
     */
    private int pageNo = 1;
    /**
     * The "< 10" checks in both callbacks use the literal 10 rather than this field, so changing
     * the page size means changing them too.
     */
    private int pageSize = 10;

    /**
     * The id is stored under "prefecture_id", the same key that initLazyView reads back.
     */
    public static GuessLikeFragment newInstance(int id) {
        GuessLikeFragment fragment = new GuessLikeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("prefecture_id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guess_like_layout;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initLazyView() {
        if (getArguments() != null) {
            id = getArguments().getInt("prefecture_id");
        }
        // Pull-to-refresh is turned off, so onLoadMore is the only gesture that fetches more data.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, PixUtils.dp2px(10)));
        // A zero add duration lets appended pages appear at once instead of animating in.
        mRecyclerView.getItemAnimator().setAddDuration(0);
        mAdapter = new GuessLikeAdapter(mList, true);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // 禁止连续点击
                if (!XClickUtil.isFastDoubleClick(view.getId(), 1000)) {
                    // The bean is taken before the status request, so the callback opens the goods
                    // that was tapped.
                    GoodsDetailModel.SimilarListBean bean = mList.get(position);
                    OkGo.<BaseResponse>get(Constants.GET_CHECK_GOODS_STATUS).tag(this)
                            .params("token", SpUtils.getCustomAppProfile("token"))
                            .params("id", bean.getGoodsId())
                            .execute(new JsonCallback<BaseResponse>() {
                                @Override
                                public void onSuccess(Response<BaseResponse> response) {
                                    // A code of 0 means the goods can still be shown. Any other
                                    // code only shows a toast saying the goods is off the shelf.
                                    if (response.body().code == 0) {
                                        GoodsDetailActivity.start(getContext(), bean.getGoodsId());
                                    } else {
                                        toast("该商品已下架");
                                    }
                                }
                            });
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLazyData() {
        getData();
    }

    private void getData() {
        // The list is cleared before the request, so a successful reply replaces the items rather
        // than adding to them.
        mList.clear();
        OkGo.<BaseResponse<HomeGoodsModel>>get(Constants.GET_RECOMMEND_GOODS_LIST).tag(this)
                .params("pageNo", pageNo)
                .params("pageSize", pageSize)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<HomeGoodsModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<HomeGoodsModel>> response) {
                        List<GoodsDetailModel.SimilarListBean> data = response.body().data.getData();
                        if (data != null && data.size() > 0) {
                            mList.addAll(data);
                            mAdapter.notifyDataSetChanged();
                            // A first page with fewer than 10 items means there is nothing more to
                            // fetch. For example, 7 items close the footer, turn off load-more and
                            // show mTvNoData.
                            if (mList.size() < 10) {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                                mRefreshLayout.setEnableLoadMore(false);
                                mRefreshLayout.setNoMoreData(true);
                                mTvNoData.setVisibility(View.VISIBLE);
                            } else {
                                mRefreshLayout.setEnableLoadMore(true);
                                mRefreshLayout.setNoMoreData(false);
                                mTvNoData.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Jumps straight to the first item without a smooth scroll.
     */
    public void toTop() {
        mRecyclerView.scrollToPosition(0);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        pageNo++;
        OkGo.<BaseResponse<HomeGoodsModel>>get(Constants.GET_RECOMMEND_GOODS_LIST).tag(this)
                .params("pageNo",pageNo)
                .params("pageSize",pageSize)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<HomeGoodsModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<HomeGoodsModel>> response) {
                        List<GoodsDetailModel.SimilarListBean> data = response.body().data.getData();
                        if (data != null && data.size() > 0) {
                            // The third argument marks the end of the data when the page is short.
                            // For example, 6 items gives 6 < 10, which is true.
                            mRefreshLayout.finishLoadMore(0, true, data.size() < 10);
                            mList.addAll(data);
                            // The range starts at the old list size: with 10 items already shown
                            // and 6 added, it inserts positions 10 to 15.
                            mAdapter.notifyItemRangeInserted(mList.size() - data.size(), data.size());
                            // This repeats the end-of-data handling from getData, but it tests
                            // only the new page's size, not the whole list.
                            if (data.size() < 10) {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                                mRefreshLayout.setEnableLoadMore(false);
                                mRefreshLayout.setNoMoreData(true);
                                mTvNoData.setVisibility(View.VISIBLE);
                            } else {
                                mRefreshLayout.setEnableLoadMore(true);
                                mRefreshLayout.setNoMoreData(false);
                                mTvNoData.setVisibility(View.GONE);
                            }
                        } else {
                            // An empty page is treated as the end of the data. pageNo stays
                            // raised, so a later pull asks for the next number.
                            mRefreshLayout.finishLoadMore(0, true, true);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<HomeGoodsModel>> response) {
                        super.onError(response);
                        // The failed page is asked for again on the next pull.
                        pageNo--;
                        mRefreshLayout.finishLoadMore(false);
                    }
                });
    }
}
