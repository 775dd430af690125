/*
 * Shows the details of one customer order, whose order number arrives in the "url" intent extra.
 * initData calls getOrderData, which posts the order number with the stored token. On success it
 * fills the status, store name, number, time and price text, and replaces the goods rows in mList,
 * which RvOrderDetailAdapter displays. On a TokenException, a one-shot lifecycle callback runs
 * initData again once the user is logged in. Other errors only close the progress dialog.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.CustomerOrderDetailModel;
import com.fenlatia.lib_base.net.model.OrderDetailModel;
import com.fenlatia.lib_base.util.recycler.SpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.other.exception.TokenException;
import com.fenlatia.qipin_app_android.ui.activity.me.adapter.RvOrderDetailAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 推广商，查看客户的订单详情
 */
public class CustomerOrderDetailActivity extends BaseUIActivity {

    @BindView(R.id.tv_order_status)
    AppCompatTextView mTvOrderStatus;
    @BindView(R.id.tv_order_type)
    AppCompatTextView mTvOrderType;
    @BindView(R.id.tv_number)
    AppCompatTextView mTvNumber;
    @BindView(R.id.tv_create_time)
    AppCompatTextView mTvCreateTime;
    @BindView(R.id.tv_total_price)
    AppCompatTextView mTvTotalPrice;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Goods rows for the adapter. The same instance is handed to RvOrderDetailAdapter, so it is
     * only cleared and refilled, never reassigned.
     */
    private List<OrderDetailModel.GoodsListBean> mList = new ArrayList<>();
    private RvOrderDetailAdapter mAdapter;
    private CustomerOrderDetailModel mModel;
    /**
     * Set from the intent in initData. An empty value means no request is made.
     */
    private String orderSn = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_order_detail_layout;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .init();

        // Goods rows are stacked in one vertical list.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds 10dp, converted to pixels, as the one non-zero spacing value for each goods row.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, PixUtils.dp2px(10)));
        mAdapter = new RvOrderDetailAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);

        // Routes taps on the back arrow to onClick, which finishes the screen.
        setOnClickListener(R.id.iv_back);
    }

    @Override
    protected void initData() {
        orderSn = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(orderSn)) {
            getOrderData();
        }
    }

    private void getOrderData() {
        // The dialog is closed in both onSuccess and onError below.
        showDialog();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", SpUtils.getCustomAppProfile("token"));
        // The token is read from stored preferences on each call, so a retry after re-login sends
        // the newly saved token.
        jsonObject.put("orderSn", orderSn);

        OkGo.<BaseResponse<CustomerOrderDetailModel>>post(Constants.POST_PROMOTER_ORDER_DETAIL)
                .tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<BaseResponse<CustomerOrderDetailModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<CustomerOrderDetailModel>> response) {
                        hideDialog();
                        // A null data object leaves every view and the goods list as they were.
                        mModel = response.body().data;
                        if (mModel != null) {
                            mTvOrderType.setText(mModel.getStoreName());
                            mTvNumber.setText(mModel.getOrderSn());
                            mTvCreateTime.setText(mModel.getCreateTimeTxt());
                            // Both amounts are joined as returned, after a euro sign, with the
                            // freight in brackets. No rounding or number formatting is applied
                            // here.
                            mTvTotalPrice.setText("€" + mModel.getTotalEuroPrice() + "(含运费€" + mModel.getFreightEuroPrice() + ")");

                            final int appStatus = mModel.getAppStatus();
                            // Codes 100 and 150 share one label. Any code other than 100, 150,
                            // 200, 300 or 400 leaves the status text unchanged.
                            if (100 == appStatus || 150 == appStatus) {
                                mTvOrderStatus.setText("待付款");
                            } else if (200 == appStatus) {
                                mTvOrderStatus.setText("待收货");
                            } else if (300 == appStatus) {
                                mTvOrderStatus.setText("已完成");
                            } else if (400 == appStatus) {
                                mTvOrderStatus.setText("已取消");
                            }

                            List<OrderDetailModel.GoodsListBean> list = mModel.getGoodsList();
                            // A null or empty goods list leaves the list as it was. Otherwise the
                            // rows are replaced, so a reload after re-login shows each row once.
                            if (list != null && list.size() > 0) {
                                mList.clear();
                                mList.addAll(list);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<CustomerOrderDetailModel>> response) {
                        super.onError(response);
                        hideDialog();
                        registerLifecycle(response);
                    }
                });
    }

    /**
     * 登录过期的回调
     */
    private void registerLifecycle(Response<BaseResponse<CustomerOrderDetailModel>> response) {
        // Only a token failure sets up a retry. Any other error just closes the dialog.
        if (response.getException() instanceof TokenException) {
            // On the next resume, if the user is logged in again, initData requests the order
            // detail again. The callback removes itself first, so it reloads once.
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

}
