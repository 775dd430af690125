/*
 * Shows one prefecture's goods as a paged vertical list that only grows by pulling up to load
 * more. The id given to newInstance goes through the fragment arguments into initLazyView, which
 * wires the list, adapter and click handler. initLazyData then fetches page 1 through getData.
 * onLoadMore asks for the following pages with the same id, size and stored token. A page shorter
 * than ten items is taken as the last: loading more is switched off and mTvNoData is shown.
 */
package com.fenlatia.qipin_app_android.ui.fragment.home;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.fenlatia.qipin_app_android.ui.fragment.home.adapter.HotSpecialAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class HotSpecialFragment extends BaseLazyFragment<MainActivity> implements OnLoadMoreListener {

    @BindView(R.id.smart_refresh)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_no_data)
    AppCompatTextView mTvNoData;

    /**
     * HotSpecialAdapter holds this same list, so clearing or appending here changes what it draws
     * once it is notified.
     */
    private List<GoodsDetailModel.SimilarListBean> mList = new ArrayList<>();
    private HotSpecialAdapter mAdapter;

    //请求参数
    private int pageNo = 1;
    /**
     * Page size sent to the server; the literal 10 in both success callbacks must match it,
     * because a page shorter than that is how the end of the data is detected.
     */
    private int pageSize = 10;
    /**
     * Prefecture id read from the arguments; it stays 0 if none were set, since Bundle.getInt
     * falls back to 0.
     */
    private int id;

    public static HotSpecialFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt("prefecture_id", id);
        HotSpecialFragment fragment = new HotSpecialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guess_like_layout;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLazyView() {
        if (getArguments() != null) {
            id = getArguments().getInt("prefecture_id");
        }
        // Pull-down refresh is off, so getData runs only from initLazyData, and after that the
        // list changes only through load more.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, PixUtils.dp2px(9), PixUtils.dp2px(9)));
        mAdapter = new HotSpecialAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Clicks on the same view id within 1000 ms are dropped, so one tap cannot start
                // two status checks or open the detail page twice.
                if (!XClickUtil.isFastDoubleClick(view.getId(), 1000L)) {
                    // The bean is read at click time and captured by the callback, so the detail
                    // page opens for the tapped goods even if the list changes before the answer
                    // arrives.
                    GoodsDetailModel.SimilarListBean bean = mList.get(position);
                    OkGo.<BaseResponse>get(Constants.GET_CHECK_GOODS_STATUS)
                            .tag(this)
                            .params("token", SpUtils.getCustomAppProfile("token"))
                            .params("id", bean.getGoodsId())
                            .execute(new JsonCallback<BaseResponse>() {
                                @Override
                                public void onSuccess(Response<BaseResponse> response) {
                                    // Code 0 lets the detail page open; any other code only shows
                                    // a toast saying the goods are off the shelf.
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
    protected void initLazyData() {
        getData();
    }

    @Override
    protected void initView() {

    }

    private void getData() {
        // Resetting the page and clearing the list first means a later onLoadMore continues from
        // page 2; the adapter is notified only when the answer has items.
        pageNo = 1;
        mList.clear();
        OkGo.<BaseResponse<HomeGoodsModel>>get(Constants.GET_PREFECTURE_LIST_GOODS).tag(this)
                .params("id", id)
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
                            // After the clear, mList holds just this first page: 7 items ends
                            // paging and shows mTvNoData, while 10 keeps load more on for page 2.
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
     * Jumps to the first row without a smooth scroll; it is public so whoever holds this fragment
     * can call it.
     */
    public void toTop() {
        mRecyclerView.scrollToPosition(0);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Raised before the request so the next page is asked for.
        pageNo++;
        OkGo.<BaseResponse<HomeGoodsModel>>get(Constants.GET_PREFECTURE_LIST_GOODS).tag(this)
                .params("id", id)
                .params("pageNo", pageNo)
                .params("pageSize", pageSize)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<HomeGoodsModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<HomeGoodsModel>> response) {
                        List<GoodsDetailModel.SimilarListBean> data = response.body().data.getData();
                        if (data != null && data.size() > 0) {
                            // Closes the footer at once and, when the page has fewer than ten
                            // items, marks the data as ended.
                            mRefreshLayout.finishLoadMore(0, true, data.size() < 10);
                            mList.addAll(data);
                            // Inserts only the new rows: with 10 items held and 7 received, the
                            // range starts at position 10 and is 7 long.
                            mAdapter.notifyItemRangeInserted(mList.size() - data.size(), data.size());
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
                            // An empty page ends paging without touching the list, leaving pageNo
                            // one past the last filled page.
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
