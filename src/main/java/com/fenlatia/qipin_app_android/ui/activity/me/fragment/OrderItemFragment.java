/*
 * Lists the user's orders for one status tab, ten per page, and runs the per-order actions.
 * getListData maps the tab index to an appStatus filter and requests the current page.
 * Pull-to-refresh resets page to 1, and load-more advances it. upDateUi works out whether more
 * pages remain, and setAdapter either replaces mList or appends to it. Item clicks are routed by
 * button type and appStatus to the detail page, the cashier, the cancel or confirm-receipt
 * dialogs, or the logistics dialog. Cancel and confirm post JSON, refresh this tab, and call
 * MyOrderActivity.setUpdata for other tabs; a server code 111 clears the login and repeats the
 * action after the user logs in again.
 */
package com.fenlatia.qipin_app_android.ui.activity.me.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.base.BaseActivity;
import com.fenlatia.lib_base.base.BaseDialog;
import com.fenlatia.lib_base.base.BaseLazyFragment;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.OrderListModel;
import com.fenlatia.lib_base.net.model.OrderListModel.DataBean;
import com.fenlatia.lib_base.ui.dialog.MessageDialog;
import com.fenlatia.lib_base.util.recycler.GridSpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.other.exception.TokenException;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.fenlatia.qipin_app_android.ui.activity.me.MyOrderActivity;
import com.fenlatia.qipin_app_android.ui.activity.me.OrderDetailActivity;
import com.fenlatia.qipin_app_android.ui.activity.me.adapter.RvMyOrderAdapter;
import com.fenlatia.qipin_app_android.ui.activity.me.dialog.LogisticsDialogFragment;
import com.fenlatia.qipin_app_android.ui.activity.order.CashierActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表页
 */
public class OrderItemFragment extends BaseLazyFragment<MyOrderActivity> {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    private RvMyOrderAdapter mAdapter;
    /**
     * Tab index from the arguments: 0 sends an empty appStatus, 1, 2 and 3 send "100", "200" and
     * "300", and any other value sends "400".
     */
    private int mtype;
    /**
     * Shared with the adapter; setAdapter clears it only when page is 1 and otherwise appends to
     * it.
     */
    private List<DataBean> mList = new ArrayList<>();
    /**
     * 1-based page number sent as pageNo; load-more advances it before the request, and the
     * failure paths step it back for later pages.
     */
    private int page = 1;
    /**
     * Null until setSceenData is called; it is sent as the storeType parameter on every list
     * request.
     */
    private String mstoreType;

    public static OrderItemFragment newInstance(int type) {
        OrderItemFragment fragment = new OrderItemFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mtype = getArguments().getInt("type");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }


    @Override
    protected void initView() {

        int px = PixUtils.dp2px(10);
        // Ten dp of spacing, computed once in pixels, applied to the single-column grid set on the
        // next line.
        recyclerView.addItemDecoration(new GridSpaceItemDecoration(1, 0, px, 0, px));
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        mAdapter = new RvMyOrderAdapter(getActivity(), mList);
        mAdapter.setOnItemClickListener(new MyOnItemClickListener());
        recyclerView.setAdapter(mAdapter);

        // Keeps the footer attached right below the last item once the no-more-data state is set
        // by upDateUi.
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The page reset and request run 100 ms later on the layout's handler, not inside
                // the listener call itself.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        getListData();
                    }
                }, 100);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Advanced before the request; onSuccess with a non-zero code and onError
                        // step it back for pages above 1.
                        page++;
                        getListData();
                    }
                }, 100);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLazyView() {

    }

    @Override
    protected void initLazyData() {
        // Only the first lazy load and the post-login reload show the wait dialog; refresh and
        // load-more rely on the refresh header and footer.
        showDialog();
        getListData();
    }

    private class MyOnItemClickListener implements RvMyOrderAdapter.RvOnItemClickListener {

        /**
         * type 0 is a tap on the item and opens the detail page. Types 1 and 2 are the two
         * buttons, and their action depends on appStatus: 100/150 cancel or pay, 200 logistics or
         * confirm receipt, 300 logistics on button 2 only.
         */
        @Override
        public void onCilck(int position, DataBean listBean, int type) {

            switch (type) {
                case 0:
                    // The detail page opens only when PixUtils.isFastClick() returns true;
                    // otherwise the tap is ignored.
                    if (PixUtils.isFastClick()) {
                        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                        intent.putExtra("ordersn", mList.get(position).getOrderSn());
                        // Request code 555 is matched in onActivityResult, where a result code of
                        // 555 makes the activity refresh all tabs.
                        startActivityForResult(intent, 555);
                    }
                    break;
                case 1:
                    // For appStatus 300, and for any status not listed, button 1 does nothing.
                    if ((listBean.getAppStatus() == 100) || (listBean.getAppStatus() == 150)) {
                        //1：取消订单  弹窗
                        showCancelDialog(listBean.getOrderSn());
                    } else if (listBean.getAppStatus() == 200) {
                        showLogisDialog(listBean.getOrderSn());
                    }
                    break;
                case 2:
                    if ((listBean.getAppStatus() == 100) || (listBean.getAppStatus() == 150)) {
                        if (PixUtils.isFastClick()) {
                            // The cashier receives the number under "orderSn", while the detail
                            // page and the logistics dialog read "ordersn".
                            Intent intent = new Intent(getActivity(), CashierActivity.class);
                            intent.putExtra("orderSn", listBean.getOrderSn());
                            startActivity(intent);
                        }

                    } else if (listBean.getAppStatus() == 200) {
                        showSureOrderDialog(listBean.getOrderSn());
                    } else if (listBean.getAppStatus() == 300) {
                        showLogisDialog(listBean.getOrderSn());

                    }
                    break;
            }


        }
    }


    private void showSureOrderDialog(String orderSn) {

        // Only the confirm button calls toSureOrder; the cancel button just closes the dialog with
        // no request.
        new MessageDialog.Builder(getContext())
                .setMessage("确定收到货了吗？")
                .setConfirm(getResources().getString(R.string.sure))
                .setConfirmTextColor(Color.parseColor("#FE8900"))
                .setCancel(getResources().getString(R.string.cancel))
                .setCancelTextColor(Color.parseColor("#2C2319"))
                .setListener(new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {

                        toSureOrder(orderSn);
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }
                })
                .show();

    }

    private void showCancelDialog(String orderSn) {
        new MessageDialog.Builder(getContext())
                .setMessage("是否取消订单？")
                .setConfirm(getResources().getString(R.string.sure))
                .setConfirmTextColor(Color.parseColor("#FE8900"))
                .setCancel(getResources().getString(R.string.cancel))
                .setCancelTextColor(Color.parseColor("#2C2319"))
                .setListener(new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        toCancelOrder(orderSn);
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }
                })
                .show();
    }

    private void getListData() {
        // Tab 0 sends an empty appStatus; the cases below cover tabs 1 to 3, and everything else
        // falls to "400".
        String statics = "";
        switch (mtype) {
            case 0:
                statics = "";
                break;
            case 1:
                statics = "100";
                break;
            case 2:
                statics = "200";
                break;
            case 3:
                statics = "300";
                break;
            default:
                statics = "400";
                break;
        }
        // Tagged with this fragment; pageSize 10 must stay in step with the divisor 10 used in
        // upDateUi to count pages.
        OkGo.<BaseResponse<OrderListModel>>get(Constants.GET_MY_ORDERPAGE)
                .tag(this)
                .params("appStatus", statics)
                .params("pageNo", page)
                .params("pageSize", 10)
                .params("storeType", mstoreType)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<OrderListModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<OrderListModel>> response) {
                        hideDialog();
                        // The same callback serves both pull-to-refresh and load-more, so both
                        // finish calls are made whichever one started the request.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (response.body().code == 0) {
                            // An empty result on any page, including a later one, hides the list
                            // and shows tvEmpty.
                            if (response.body().data != null && response.body().data.getData().size() > 0) {
                                upDateUi(response.body().data);
                                tvEmpty.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                            } else {
                                tvEmpty.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            // A failed later page is asked for again on the next load-more.
                            if (page > 1) {
                                page--;
                            }
                            // Shows the server's own message text for any non-zero code.
                            toast(response.body().message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<OrderListModel>> response) {
                        super.onError(response);
                        hideDialog();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // A failed later page is asked for again on the next load-more. After a
                        // TokenException the retry below asks for the same page itself.
                        if (page > 1 && !(response.getException() instanceof TokenException)) {
                            page--;
                        }
                        // Only a TokenException schedules a retry.
                        registerLifecycle(response);

                    }
                });
    }

    /**
     * On a TokenException, registers a callback on the host activity. On its next resume it
     * removes itself, then reloads if the user is logged in, and otherwise calls finish().
     */
    private void registerLifecycle(Response<BaseResponse<OrderListModel>> response) {
        // Any other exception only gets the finish and page handling done in onError; nothing is
        // retried.
        if (response.getException() instanceof TokenException) {
            // Registered on the host activity itself, so only that activity's lifecycle events
            // reach this callback.
            getAttachActivity().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Unregistering first makes the callback fire on one resume only, so later
                    // resumes do not reload again.
                    activity.unregisterActivityLifecycleCallbacks(this);
                    if (UserManager.getInstance().isLogin()) {
                        // Reloads with the wait dialog and the current page value, which onError
                        // left unchanged for a TokenException.
                        initLazyData();
                    } else {
                        finish();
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

    private void upDateUi(OrderListModel model) {

        // Together with remainder this computes the page count as ceil(total / 10). Example: total
        // 25 gives num 2 and remainder 5, so there are 3 pages and page 3 is the last. Total 20
        // gives num 2 and remainder 0, so page 2 is the last.
        int num = model.getTotal() / 10;
        int remainder = model.getTotal() % 10;
        // Worked case with total 20: on page 1, 2 > 1 keeps load-more enabled; on page 2, 2 > 2
        // fails and the else branch marks the end.
        if (remainder == 0 && (num > page)) {
            // setNoMoreData(false) clears an end state left by an earlier load, for example after
            // a refresh back to page 1.
            refreshLayout.setNoMoreData(false);
        } else if (remainder != 0 && (num + 1 > page)) {
            refreshLayout.setNoMoreData(false);
        } else {
            // Ends the running load-more animation in the no-more-data state and marks the end of
            // the list.
            refreshLayout.finishLoadMoreWithNoMoreData();
            refreshLayout.setNoMoreData(true);
        }
        // The footer state is settled before the rows change, and the rows are then replaced or
        // appended according to page.
        setAdapter(model.getData());
    }


    private void setAdapter(List<DataBean> data) {
        // Page 1 replaces the contents; this covers pull-to-refresh, toUpData and setSceenData
        // through autoRefresh. Later pages append.
        if (page == 1) {
            mList.clear();
        }
        mList.addAll(data);

        mAdapter.notifyDataSetChanged();
    }


    /**
     * Reloads from page 1 without the wait dialog or the refresh header animation.
     */
    public void toUpData() {
        page = 1;
        getListData();
    }

    /**
     * Stores the new store-type filter, then autoRefresh runs the refresh listener, which resets
     * page to 1 and reloads with the filter.
     */
    public void setSceenData(String storeType) {
        mstoreType = storeType;
        refreshLayout.autoRefresh();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 555; any other result from the detail
        // page is ignored.
        if (requestCode == 555 && resultCode == 555) {
            MyOrderActivity activity = (MyOrderActivity) getActivity();
            if (activity != null) {
                activity.setUpAllFragment();
            }

        }
    }


    /**
     * Posts orderSn and token as a JSON body and parses the raw string response with fastjson
     * rather than a typed model.
     */
    private void toCancelOrder(String ordersn) {
        showDialog();
        JSONObject js = new JSONObject();
        js.put("orderSn", ordersn);
        js.put("token", SpUtils.getCustomAppProfile("token"));

        OkGo.<String>post(Constants.POST_CANCEL_ORDER).tag(this)
                .upJson(js.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        hideDialog();
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        if (jsonObject.getIntValue("code") == 0) {
                            //成功 刷新列表
                            refreshLayout.autoRefresh();
                            MyOrderActivity activity = (MyOrderActivity) getActivity();
                            // Once detached, the other-tab refreshes and the success toast are
                            // skipped; this tab's refresh has already started.
                            if (activity == null) {
                                return;
                            }
                            //0代表全部  1代表待付款 2待发货 3待收货 4已完成
                            if (mtype == 0) {
                                // Worked case: cancelling from tab 0 refreshes tab 1, while
                                // cancelling from tab 1 refreshes tab 0; tab 4 is refreshed in
                                // both cases.
                                activity.setUpdata(1);
                            } else {
                                activity.setUpdata(0);
                            }
                            activity.setUpdata(4);


                            toast("取消订单成功");

                        } else if (111 == jsonObject.getIntValue("code")) {
                            // Code 111 clears the stored token and user, then opens LoginActivity;
                            // the same order is cancelled again only if the user is logged in on
                            // return.
                            SpUtils.clearCustomAppProfile("token");
                            UserManager.getInstance().clearUser();
                            toast(getResources().getString(R.string.please_login));
                            startActivityForResult(LoginActivity.class, new BaseActivity.OnActivityCallback() {
                                @Override
                                public void onActivityResult(int resultCode, @Nullable Intent data) {
                                    if (UserManager.getInstance().isLogin()) {
                                        toCancelOrder(ordersn);
                                    }
                                }
                            });

                        } else {
                            toast(jsonObject.getString("message"));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        hideDialog();
                        toast("网络异常，请稍后再试试.");
                    }
                });
    }

    /**
     * Mirrors toCancelOrder, but hits the confirm-receipt endpoint and refreshes different tabs.
     */
    private void toSureOrder(String ordersn) {
        showDialog();
        JSONObject js = new JSONObject();
        js.put("orderSn", ordersn);
        js.put("token", SpUtils.getCustomAppProfile("token"));

        OkGo.<String>post(Constants.POST_SURE_ORDER).tag(this)
                .upJson(js.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        hideDialog();
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        if (jsonObject.getIntValue("code") == 0) {
                            refreshLayout.autoRefresh();
                            MyOrderActivity activity = (MyOrderActivity) getActivity();
                            if (activity == null) {
                                return;
                            }
                            //0代表全部  1代表待付款 2待发货 3待收货 4已完成
                            if (mtype == 0) {
                                // Worked case: confirming from tab 0 refreshes tab 2, while
                                // confirming from any other tab refreshes tab 0; tab 3 is
                                // refreshed in both cases.
                                activity.setUpdata(2);
                            } else {
                                activity.setUpdata(0);
                            }
                            activity.setUpdata(3);

                            toast("确认收货成功");
                        } else if (111 == jsonObject.getIntValue("code")) {
                            // Same code-111 handling as toCancelOrder: the login is cleared, and
                            // the receipt confirmation is retried after a successful login.
                            SpUtils.clearCustomAppProfile("token");
                            UserManager.getInstance().clearUser();
                            toast(getResources().getString(R.string.please_login));
                            startActivityForResult(LoginActivity.class, new BaseActivity.OnActivityCallback() {
                                @Override
                                public void onActivityResult(int resultCode, @Nullable Intent data) {
                                    if (UserManager.getInstance().isLogin()) {
                                        toSureOrder(ordersn);
                                    }
                                }
                            });

                        } else {
                            toast(jsonObject.getString("message"));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        hideDialog();
                        toast("网络异常，请稍后再试试.");
                    }
                });

    }

    //物流信息
    private void showLogisDialog(String orderSn) {
        // The child fragment manager ties the logistics dialog to this fragment's lifecycle.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();

        Fragment fragment = LogisticsDialogFragment.newInstance(orderSn);
        // Added with the tag "buscode" and no container view.
        beginTransaction.add(fragment, "buscode");
        // commitAllowingStateLoss still commits after the state has been saved, where commit()
        // would throw.
        beginTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mAdapter is null if the fragment is destroyed before initView ran.
        if (mAdapter != null) {
            mAdapter.cancelAllTimers();
        }
    }
}
