/*
 * Shows a salesman's customer-order messages as a paged list, fetched by POST with the stored
 * token, page number and page size. initData loads the current page through getMessageList, which
 * appends to the shared mList and either shows the list or inflates the empty-state stub.
 * onLoadMore advances page, appends the next page to the same list and uses the reported total to
 * decide whether load-more stays enabled. Tapping an item marks it read, opens the order detail
 * screen and posts a ReadEvent if it was unread. After a TokenException from either request, a
 * one-shot lifecycle callback reloads once the user is logged in.
 */
package com.fenlatia.qipin_app_android.ui.activity.salesman;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.SalesManMessageDetailModel;
import com.fenlatia.lib_base.util.recycler.SpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.other.exception.TokenException;
import com.fenlatia.qipin_app_android.ui.activity.customer.CustomerOrderDetailActivity;
import com.fenlatia.qipin_app_android.ui.activity.salesman.adapter.SalesManMessageDetailAdapter;
import com.fenlatia.qipin_app_android.ui.activity.salesman.event.ReadEvent;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements OnLoadMoreListener so the refresh layout calls onLoadMore when the user pulls up at
 * the end of the list.
 */
public class SalesManMessageDetailActivity extends BaseUIActivity implements OnLoadMoreListener {

    @BindView(R.id.smart_refresh)
    SmartRefreshLayout mRefreshLayout;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.empty_view)
    ViewStub mEmptyView;

    /**
     * Backing list handed straight to the adapter, so changes here show up after a notify call.
     * Items are only ever appended or edited in place, never removed.
     */
    private List<SalesManMessageDetailModel.DataBean> mList = new ArrayList<>();

    private SalesManMessageDetailAdapter mAdapter;

    @BindView(R.id.tv_no_data)
    AppCompatTextView mTvNoData;

    /**
     * View produced by inflating the empty stub; it is set on first inflation and reused for every
     * later empty result.
     */
    private View mInflate;

    /**
     * Set by the stub's inflate listener. It stops a second inflate() call, which a ViewStub does
     * not allow once it has replaced itself in the layout.
     */
    private boolean isInflated = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_salesman_message_detail_layout;
    }

    @Override
    protected void initView() {

        ImmersionBar.with(this).
                statusBarView(R.id.view).
                statusBarDarkFont(true, 0.2f).
                init();

        // Pull-to-refresh is off, so the only gesture that requests data is load-more at the
        // bottom.
        mRefreshLayout.setEnableRefresh(false);

        mRefreshLayout.setOnLoadMoreListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        SpaceItemDecoration decoration = new SpaceItemDecoration(0, PixUtils.dp2px(10), 0, 0);
        mRecyclerView.addItemDecoration(decoration);

        // The adapter wraps mList itself, so both request callbacks only need to append and
        // notify.
        mAdapter = new SalesManMessageDetailAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The item is marked read locally and redrawn before the detail screen opens, so
                // the new-order marker is already hidden on return. ReadEvent then tells other
                // subscribers, only when the item was unread.
                boolean unread = 1 != mList.get(position).getIsRead();
                mList.get(position).setIsRead(1);
                mAdapter.notifyItemChanged(position);
                // The order number is passed to the detail screen through the base class
                // startActivity helper.
                startActivity(CustomerOrderDetailActivity.class, mList.get(position).getOrderSn());

                if (unread) {
                    EventBus.getDefault().post(new ReadEvent());
                }
            }
        });

        // Records the inflation so getMessageList reuses mInflate and does not inflate the stub
        // again.
        mEmptyView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                isInflated = true;
            }
        });

        // Routes back-button taps to onClick.
        setOnClickListener(R.id.iv_back);

    }

    @Override
    protected void initData() {

        // Also serves as the reload entry point after a token failure, once the user is logged in.
        getMessageList();

    }

    /**
     * 1-based page number sent as pageNo. It is advanced only by onLoadMore, and stepped back when
     * that load fails.
     */
    private int page = 1;

    /**
     * Items per page. getMessageList also treats fewer items than this as the last page.
     */
    private int pageSize = 10;

    /**
     * Requests the page held in page, which is 1 on first load, and shows the loading dialog until
     * the response arrives.
     */
    private void getMessageList() {

        showDialog();

        JSONObject obj = new JSONObject();
        // The token is read at request time, so a reload after logging in sends the newly stored
        // token.
        obj.put("token", SpUtils.getCustomAppProfile("token"));
        obj.put("pageNo",page);
        obj.put("pageSize",pageSize);
        // The request is tagged with this activity, which OkGo can use to cancel it by tag.
        OkGo.<BaseResponse<SalesManMessageDetailModel>>post(Constants.POST_PROMOTER_MESSAGE)
                .tag(this)
                .upJson(obj.toString())
                .execute(new JsonCallback<BaseResponse<SalesManMessageDetailModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<SalesManMessageDetailModel>> response) {

                        hideDialog();

                        SalesManMessageDetailModel salesManMessageDetailModel = response.body().data;

                        List<SalesManMessageDetailModel.DataBean> dataBeans = salesManMessageDetailModel.getData();
                        if (dataBeans != null && dataBeans.size() > 0) {
                            mList.addAll(dataBeans);
                            mAdapter.notifyDataSetChanged();

                            mRecyclerView.setVisibility(View.VISIBLE);
                            mEmptyView.setVisibility(View.GONE);

                            // Counts every item held, not just this page. For example, 7 items
                            // with pageSize 10 ends paging and shows the no-more text, while 10
                            // items keeps load-more enabled.
                            if (mList.size() < pageSize) {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                                mRefreshLayout.setEnableLoadMore(false);
                                mRefreshLayout.setNoMoreData(true);
                                mTvNoData.setVisibility(View.VISIBLE);
                            }else {
                                mRefreshLayout.setEnableLoadMore(true);
                                mRefreshLayout.setNoMoreData(false);
                                mTvNoData.setVisibility(View.GONE);
                            }

                        } else {

                            // Only the first empty result inflates the stub; later ones restyle
                            // the same inflated view.
                            if (!isInflated) {
                                mInflate = mEmptyView.inflate();
                            }
                            ((AppCompatImageView) mInflate.findViewById(R.id.iv_img)).setImageResource(R.drawable.empty_no_message);
                            ((AppCompatTextView) mInflate.findViewById(R.id.tv_hint)).setText("您还没有客户订单信息哦~");

                            // The reload button in the empty layout is hidden for this state.
                            mInflate.findViewById(R.id.tv_reloading).setVisibility(View.GONE);

                            mRecyclerView.setVisibility(View.GONE);
                            mEmptyView.setVisibility(View.VISIBLE);

                        }

                    }

                    @Override
                    public void onError(Response<BaseResponse<SalesManMessageDetailModel>> response) {
                        super.onError(response);

                        hideDialog();
                        // Only a TokenException leads to a deferred reload; other errors just
                        // close the dialog.
                        registerLifecycle(response);

                    }

                });

    }

    /**
     * Does nothing unless the failure is a TokenException. In that case the callback runs on the
     * next resume, removes itself and reloads only if the user is logged in by then.
     */
    private void registerLifecycle(Response<BaseResponse<SalesManMessageDetailModel>> response) {

        if (response.getException() instanceof TokenException) {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                // Runs on the next resume only, and reloads data only if the user is logged in by then.
                @Override
                public void onActivityResumed(Activity activity) {
                    unregisterActivityLifecycleCallbacks(this);
                    if (UserManager.getInstance().isLogin()) {
                        initData();
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }
            });
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_back:
                finish();
                break;


        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {

        // Advanced before the request so that pageNo names the page being fetched; onError steps
        // it back.
        page++;

        JSONObject obj = new JSONObject();
        obj.put("token", SpUtils.getCustomAppProfile("token"));
        obj.put("pageNo",page);
        obj.put("pageSize",pageSize);
        OkGo.<BaseResponse<SalesManMessageDetailModel>>post(Constants.POST_PROMOTER_MESSAGE)
                .tag(this)
                .upJson(obj.toString())
                .execute(new JsonCallback<BaseResponse<SalesManMessageDetailModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<SalesManMessageDetailModel>> response) {

                        // No dialog is shown for load-more, so this call only matters if one is
                        // still open.
                        hideDialog();
                        SalesManMessageDetailModel salesManMessageDetailModel = response.body().data;

                        List<SalesManMessageDetailModel.DataBean> dataBeans = salesManMessageDetailModel.getData();

                        if (dataBeans != null && dataBeans.size() > 0) {

                            mList.addAll(dataBeans);
                            mAdapter.notifyDataSetChanged();

                            // Whole pages and leftover items in total. For example, total 25 with
                            // pageSize 10 gives fullPages 2 and remainder 5, so there are 3 pages.
                            // Total 20 gives fullPages 2 and remainder 0, so there are 2 pages.
                            int fullPages = salesManMessageDetailModel.getTotal() / pageSize;
                            int remainder = salesManMessageDetailModel.getTotal() % pageSize;
                            // More pages remain while page is below the page count: fullPages when
                            // the division is exact, otherwise fullPages + 1.
                            if (remainder == 0 && fullPages > page) {
                                refreshLayout.setNoMoreData(false);
                                mRefreshLayout.finishLoadMore();
                                mRefreshLayout.setEnableLoadMore(true);
                                mTvNoData.setVisibility(View.GONE);
                            } else if (remainder != 0 && (fullPages + 1) > page) {
                                refreshLayout.setNoMoreData(false);
                                mRefreshLayout.finishLoadMore();
                                mRefreshLayout.setEnableLoadMore(true);
                                mTvNoData.setVisibility(View.GONE);
                            } else {
                                mTvNoData.setVisibility(View.VISIBLE);
                                refreshLayout.finishLoadMoreWithNoMoreData();
                                mRefreshLayout.setEnableLoadMore(false);
                                refreshLayout.setNoMoreData(true);
                            }
                        } else {

                            // An empty page ends loading at once as a success with no more data;
                            // page keeps its advanced value.
                            mRefreshLayout.finishLoadMore(0, true, true);

                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<SalesManMessageDetailModel>> response) {
                        super.onError(response);

                        hideDialog();
                        // The failed page is asked for again on the next pull; after a
                        // TokenException the reload once logged in asks for it instead.
                        if (!(response.getException() instanceof TokenException)) {
                            page--;
                        }
                        // Ends the footer's loading state as failed, so the user can pull again.
                        mRefreshLayout.finishLoadMore(false);
                        registerLifecycle(response);

                    }
                });

    }
}
