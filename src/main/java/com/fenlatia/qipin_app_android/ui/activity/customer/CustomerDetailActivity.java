/*
 * Shows one invited customer's profile and a paged list of that customer's orders, keyed by the
 * phone number passed in the "url" intent extra. initData starts the chain: getCustomerData posts
 * the member number with the stored token, fills the header views, resets page to 1 and calls
 * getOrderList for the first page of 10 rows. Later pages come from onLoadMore, which shares page,
 * mList and the adapter with getOrderList. Tapping an order opens CustomerOrderDetailActivity with
 * its order number. If the profile request fails with a TokenException, a one-shot lifecycle
 * callback runs initData again once the user is logged in.
 */
package com.fenlatia.qipin_app_android.ui.activity.customer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.CustomerDetailModel;
import com.fenlatia.lib_base.net.model.OrderListModel;
import com.fenlatia.lib_base.util.recycler.GridSpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.other.exception.TokenException;
import com.fenlatia.qipin_app_android.ui.activity.customer.adapter.CustomerDetailAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请客户的详细信息
 */
public class CustomerDetailActivity extends BaseUIActivity implements OnLoadMoreListener {

    @BindView(R.id.iv_photo)
    CircleImageView mIvPhoto;
    @BindView(R.id.tv_name)
    AppCompatTextView mTvName;
    @BindView(R.id.tv_phone)
    AppCompatTextView mTvPhone;
    @BindView(R.id.tv_create_time)
    AppCompatTextView mTvCreateTime;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_bind_time)
    AppCompatTextView mTvBindTime;
    @BindView(R.id.smart_refresh)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.tv_no_data)
    AppCompatTextView mTvNoData;
    @BindView(R.id.tv_empty)
    AppCompatTextView mTvEmpty;

    /**
     * Rows shown by mAdapter. Both order requests only append to this list, and the adapter is
     * built on this same instance, so it must be changed in place and never reassigned.
     */
    private List<OrderListModel.DataBean> mList = new ArrayList<>();
    private CustomerDetailAdapter mAdapter;
    private CustomerDetailModel mModel;
    /**
     * Member number sent with every order-list request. It is set once in initData and is not
     * changed by paging.
     */
    private String customerPhone = "";
    /**
     * 1-based number of the last page requested. It is reset to 1 before the first page and raised
     * by onLoadMore.
     */
    private int page = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_detail_layout;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).statusBarView(R.id.view).statusBarDarkFont(true, 0.2f).init();
        // Pull-to-refresh is turned off, so the refresh layout is used only to load further pages
        // at the bottom.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setOnLoadMoreListener(this);

        final int spacing = PixUtils.dp2px(10);
        // Adds 10dp, converted to pixels, as the spacing values of GridSpaceItemDecoration between
        // order rows.
        mRecyclerView.addItemDecoration(new GridSpaceItemDecoration(1, 0, spacing, 0, spacing));
        // A one-span GridLayoutManager lays the orders out as a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        mAdapter = new CustomerDetailAdapter(getActivity(), mList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new CustomerDetailAdapter.RvOnItemClickListener() {

            @Override
            public void onCilck(int position, OrderListModel.DataBean data, int index) {
                // Opens the order's detail screen, passing its order number.
                startActivity(CustomerOrderDetailActivity.class, data.getOrderSn());
            }

        });

        // Routes taps on the back arrow to onClick, which finishes the screen.
        setOnClickListener(R.id.iv_back);
    }

    @Override
    protected void initData() {
        customerPhone = getIntent().getStringExtra("url");
        // If there is no phone number, nothing is requested and the views keep their layout
        // defaults.
        if (!TextUtils.isEmpty(customerPhone)) {
            getCustomerData(customerPhone);
        }
    }

    /**
     * 获取客户信息和订单详细信息
     *
     * @param phone 客户的手机号
     */
    private void getCustomerData(String phone) {
        // The progress dialog opened here is closed in both onSuccess and onError of this request.
        // The order-list requests that follow run without a dialog.
        showDialog();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("memberNo", phone);
        // The token is read from stored preferences on each call, so a retry after re-login sends
        // the newly saved token.
        jsonObject.put("token", SpUtils.getCustomAppProfile("token"));

        OkGo.<BaseResponse<CustomerDetailModel>>post(Constants.POST_PROMOTER_CUSTOMER_DETAIL)
                .tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<BaseResponse<CustomerDetailModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<CustomerDetailModel>> response) {
                        hideDialog();
                        // A null data object leaves the header as it was and skips the order
                        // request entirely.
                        mModel = response.body().data;
                        if (mModel != null) {
                            mTvName.setText(mModel.getMemberName());
                            mTvPhone.setText(mModel.getMemberNo());
                            mTvCreateTime.setText("注册时间: " + mModel.getCreateTime());
                            mTvBindTime.setText("绑定时间: " + mModel.getBindTime());
                            GlideApp.with(CustomerDetailActivity.this)
                                    .load(mModel.getAvatar())
                                    .into(mIvPhoto);
                            // Resetting page here keeps the first order request at pageNo 1, even
                            // if earlier load-more calls had raised it.
                            page = 1;
                            getOrderList();
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<CustomerDetailModel>> response) {
                        super.onError(response);
                        hideDialog();
                        registerLifecycle(response);
                    }
                });
    }

    /**
     * Requests the first page of orders (pageNo from page, 10 rows) and sets the load-more state
     * from the result. It overrides no onError, so a failure changes nothing on screen.
     */
    private void getOrderList() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("memberNo", customerPhone);
        jsonObject.put("token", SpUtils.getCustomAppProfile("token"));
        jsonObject.put("pageNo", page);
        jsonObject.put("pageSize", 10);

        OkGo.<BaseResponse<OrderListModel>>post(Constants.POST_CUSTOMER_ORDER_LIST)
                .tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<BaseResponse<OrderListModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<OrderListModel>> response) {
                        OrderListModel model = response.body().data;
                        if (model != null) {
                            List<OrderListModel.DataBean> list = model.getData();
                            // A null or empty first page hides the list and shows mTvEmpty
                            // instead.
                            if (list != null && list.size() > 0) {
                                mList.addAll(list);
                                mAdapter.notifyDataSetChanged();
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mTvEmpty.setVisibility(View.GONE);

                                // A first page shorter than 10 rows means every order fits on it.
                                // For example, 7 rows turns load-more off and shows mTvNoData.
                                // Exactly 10 rows leaves load-more on, and the next load decides
                                // from the total.
                                if (list.size() < 10) {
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
                                mRecyclerView.setVisibility(View.GONE);
                                mTvEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * 登录过期的回调
     */
    private void registerLifecycle(Response<BaseResponse<CustomerDetailModel>> response) {
        // Only a token failure sets up a retry. Any other error just closes the dialog.
        if (response.getException() instanceof TokenException) {
            // On the next resume, if the user is logged in again, initData runs the whole load
            // again. The callback removes itself first, so it reloads once.
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {

                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    unregisterActivityLifecycleCallbacks(this);
                    // If the user is still not logged in at this resume, the callback is already
                    // removed and no later reload happens.
                    if (UserManager.getInstance().isLogin()) {
                        initData();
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

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled. Other view ids do nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // page is raised before the request so that pageNo names the next page. Both failure paths
        // below lower it back.
        page++;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("memberNo", customerPhone);
        jsonObject.put("token", SpUtils.getCustomAppProfile("token"));
        jsonObject.put("pageNo", page);
        jsonObject.put("pageSize", 10);

        OkGo.<BaseResponse<OrderListModel>>post(Constants.POST_CUSTOMER_ORDER_LIST)
                .tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<BaseResponse<OrderListModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<OrderListModel>> response) {
                        OrderListModel model = response.body().data;
                        if (model != null) {
                            List<OrderListModel.DataBean> list = model.getData();
                            if (list != null && list.size() > 0) {
                                mList.addAll(list);
                                mAdapter.notifyDataSetChanged();

                                // Whether more pages remain is worked out from the server's total
                                // count, with the page count being total/10 rounded up. For
                                // example, a total of 25 gives size 2 and yuShu 5, so 3 pages:
                                // after page 2, 3 > 2 keeps load-more on; after page 3 it stops. A
                                // total of 20 gives size 2 and yuShu 0, so loading stops after
                                // page 2.
                                final int size = model.getTotal() / 10;
                                final int yuShu = model.getTotal() % 10;
                                if (yuShu == 0 && size > page) {
                                    refreshLayout.setNoMoreData(false);
                                    mRefreshLayout.finishLoadMore();
                                    mRefreshLayout.setEnableLoadMore(true);
                                    mTvNoData.setVisibility(View.GONE);
                                } else if (yuShu != 0 && (size + 1) > page) {
                                    refreshLayout.setNoMoreData(false);
                                    mRefreshLayout.finishLoadMore();
                                    mRefreshLayout.setEnableLoadMore(true);
                                    mTvNoData.setVisibility(View.GONE);
                                } else {
                                    // Last page reached: show the no-more-data footer and turn
                                    // load-more off.
                                    mTvNoData.setVisibility(View.VISIBLE);
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    mRefreshLayout.setEnableLoadMore(false);
                                    refreshLayout.setNoMoreData(true);
                                }
                            } else {
                                // An empty page ends the load with no delay, marked successful and
                                // with no more data. page stays raised in this case.
                                mRefreshLayout.finishLoadMore(0,true,true);
                            }

                        } else {
                            // No data object: the page is asked for again on the next load-more.
                            page--;
                            mRefreshLayout.finishLoadMore(false);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<OrderListModel>> response) {
                        super.onError(response);
                        // A failed page is asked for again on the next load-more.
                        page--;
                        mRefreshLayout.finishLoadMore(false);
                    }
                });
    }

}
