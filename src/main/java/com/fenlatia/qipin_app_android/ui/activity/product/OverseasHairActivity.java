/*
 * Shows a paged list of goods from GET_HAIWAI_GOODS inside a SmartRefreshLayout. initView binds
 * the adapter to mList and sets the refresh and load-more listeners; each listener changes mPage
 * and then calls getData, and initData makes the first request behind a wait dialog. getData sends
 * mPage, PAGE_SIZE and the stored token. On success it replaces mList for page 1 or appends to it;
 * on error it steps mPage back. A tapped row is checked against GET_CHECK_GOODS_STATUS first and
 * opens GoodsDetailActivity only when that check answers code 0.
 */
package com.fenlatia.qipin_app_android.ui.activity.product;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.GoodsDetailModel;
import com.fenlatia.lib_base.net.model.HomeGoodsModel;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.detail.GoodsDetailActivity;
import com.fenlatia.qipin_app_android.ui.activity.product.adapter.RvOverAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;

/**
 * 海外代发: the overseas goods (GET_HAIWAI_GOODS), 10 per page; pull up for the next page,
 * pull down to reload. A tap checks the goods is still on sale, then opens it.
 */
public class OverseasHairActivity extends BaseUIActivity {

    /**
     * Also marks the last page: a reply with fewer rows than this turns load-more off.
     */
    private static final int PAGE_SIZE = 10;

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.smart_refresh)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_no_data)
    TextView mTvNoData;

    /**
     * The adapter is built over this same list, so rows are changed here and then announced with
     * notifyDataSetChanged instead of being handed to the adapter again.
     */
    private final List<GoodsDetailModel.SimilarListBean> mList = new ArrayList<>();
    private RvOverAdapter mAdapter;
    /**
     * The 1-based page most recently requested; the listeners change it before getData reads it,
     * and onError undoes a load-more increment.
     */
    private int mPage = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_overseas_hair;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).statusBarView(R.id.view).statusBarDarkFont(true, 0.2f).init();
        mTvTitle.setText(R.string.overseas_hair_title);
        mAdapter = new RvOverAdapter(mList);
        // position indexes mList directly, which holds because the adapter was constructed over
        // this same list.
        mAdapter.setOnItemClickListener((adapter, view, position) -> openGoods(mList.get(position).getGoodsId()));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Reset before the request so that onSuccess sees page 1 and clears the old rows.
                mPage = 1;
                getData();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented before the request is sent; if the request fails, onError decrements
                // it, e.g. a failed page 3 leaves mPage at 2, so the next pull asks for page 3
                // again.
                mPage++;
                getData();
            }
        });
        setOnClickListener(R.id.iv_back);
    }

    @Override
    protected void initData() {
        showDialog();
        getData();
    }

    private void getData() {
        // Tagged with this activity, since OkGo cancels requests by tag.
        OkGo.<BaseResponse<HomeGoodsModel>>get(Constants.GET_HAIWAI_GOODS).tag(this)
                .params("pageNo", mPage)
                .params("pageSize", PAGE_SIZE)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<HomeGoodsModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<HomeGoodsModel>> response) {
                        hideDialog();
                        // Both finish calls run on every reply, because nothing records whether a
                        // pull-down or a pull-up started this request.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                        // A non-zero code shows the server's message and leaves the list and the
                        // no-more-data state as they were.
                        if (response.body().code != 0) {
                            toast(response.body().message);
                            return;
                        }
                        // A reply with no data wrapper is treated the same as an empty page.
                        List<GoodsDetailModel.SimilarListBean> data = response.body().data == null
                                ? null : response.body().data.getData();
                        // Clearing only once a reply has arrived keeps the old rows on screen
                        // while a reload is in flight.
                        if (mPage == 1) {
                            mList.clear();
                        }
                        if (data != null) {
                            mList.addAll(data);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Example with PAGE_SIZE 10: a reply of 7 rows, or of none, marks the end;
                        // exactly 10 rows leave load-more on, even if the next page turns out
                        // empty.
                        mRefreshLayout.setNoMoreData(data == null || data.size() < PAGE_SIZE);
                        // Tests the whole list rather than this page, so an empty load-more page
                        // does not bring up the no-data text.
                        mTvNoData.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(Response<BaseResponse<HomeGoodsModel>> response) {
                        super.onError(response);
                        hideDialog();
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                        // Page 1 is never decremented, so mPage stays at 1 or above.
                        if (mPage > 1) {
                            mPage--;
                        }
                        toast(getString(R.string.net_error_please_reload));
                    }
                });
    }

    /**
     * The callback captures goodsId and looks only at code 0; any other code shows the
     * removed-goods toast and opens nothing.
     */
    private void openGoods(int goodsId) {
        OkGo.<BaseResponse>get(Constants.GET_CHECK_GOODS_STATUS).tag(this)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .params("id", goodsId)
                .execute(new JsonCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(Response<BaseResponse> response) {
                        if (response.body().code == 0) {
                            GoodsDetailActivity.start(getActivity(), goodsId);
                        } else {
                            toast(getString(R.string.this_goods_is_removed));
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // initView registers only iv_back with this listener, so it is the only id handled here.
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }
}
