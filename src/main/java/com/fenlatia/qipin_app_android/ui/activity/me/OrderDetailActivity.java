/*
 * Shows the details of one order, identified by the "ordersn" intent extra, and offers the actions
 * that fit its status. getData fetches the order, keeps it in detailBean and hands it to setData,
 * which fills the address, invoice, goods list, price and date views and relabels the two bottom
 * buttons according to appStatus. onClick reads the same detailBean to choose between cancel and
 * pay, or between logistics and confirm receipt. Cancel and confirm post to the server, then
 * reload through getData and set result 555. Customer service goes imLogin → getIMNumber → chat
 * screen. A code-111 reply clears the login, opens LoginActivity and retries the step if the user
 * comes back logged in.
 */
package com.fenlatia.qipin_app_android.ui.activity.me;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.base.BaseActivity;
import com.fenlatia.lib_base.base.BaseDialog;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.OrderDetailModel;
import com.fenlatia.lib_base.ui.dialog.MessageDialog;
import com.fenlatia.lib_base.util.recycler.SpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.other.exception.TokenException;
import com.fenlatia.qipin_app_android.ui.activity.chat.TUIC2CChatActivity;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.fenlatia.qipin_app_android.ui.activity.me.adapter.RvOrderDetailAdapter;
import com.fenlatia.qipin_app_android.ui.activity.me.dialog.LogisticsDialogFragment;
import com.fenlatia.qipin_app_android.ui.activity.order.CashierActivity;
import com.fenlatia.qipin_app_android.ui.activity.web.WebActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.TUILogin;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends BaseUIActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.view)
    View view;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.re_layout)
    RelativeLayout reLayout;
    @BindView(R.id.tv_name)
    AppCompatTextView tvName;
    @BindView(R.id.tv_phone)
    AppCompatTextView tvPhone;
    @BindView(R.id.tv_country)
    AppCompatTextView tvCountry;
    @BindView(R.id.tv_road_name)
    AppCompatTextView tvRoadName;
    @BindView(R.id.tv_city)
    AppCompatTextView tvCity;
    @BindView(R.id.tv_address)
    AppCompatTextView tvAddress;
    @BindView(R.id.cl_address)
    ConstraintLayout clAddress;
    @BindView(R.id.tv_invoice)
    AppCompatTextView tvInvoice;
    @BindView(R.id.tv_to_select_invoice)
    AppCompatTextView tvToSelectInvoice;
    @BindView(R.id.cl_invoice)
    ConstraintLayout clInvoice;
    @BindView(R.id.tv_stock)
    TextView tvStock;
    @BindView(R.id.tv_to_select)
    AppCompatTextView tvToSelect;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.bt_one)
    TextView btOne;
    @BindView(R.id.ll_service)
    LinearLayout llService;
    @BindView(R.id.bt_two)
    TextView btTwo;
    @BindView(R.id.ll_buttom)
    LinearLayout llButtom;
    @BindView(R.id.tv_order_number)
    TextView tvOrderNumber;
    @BindView(R.id.tv_wuliu)
    TextView tvWuliu;
    @BindView(R.id.tv_buy_date)
    TextView tvBuyDate;
    @BindView(R.id.tv_pay_date)
    TextView tvPayDate;
    @BindView(R.id.tv_sh_date)
    TextView tvShDate;
    @BindView(R.id.ll_see)
    LinearLayout llSee;

    /**
     * Backing list handed to the adapter in initView; setData clears and refills this same
     * instance, so the adapter sees the new rows after notifyDataSetChanged.
     */
    private List<OrderDetailModel.GoodsListBean> mList = new ArrayList<>();
    private RvOrderDetailAdapter mAdapter;
    /**
     * Order serial read once in initData and reused by every request and action on this screen.
     */
    private String mOrderSn;
    /**
     * Last order loaded by getData; it stays null until the first successful response, so the
     * click handlers that need it check for null and do nothing until then.
     */
    private OrderDetailModel detailBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initView() {
        // Binds the immersive status bar to the placeholder view R.id.view and requests dark
        // status-bar text.
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .init();
        tvRight.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Only the fourth spacing argument is nonzero, converted from 10dp to pixels for the
        // current screen density.
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, PixUtils.dp2px(10)));
        // setData calls notifyDataSetChanged on this adapter, so it must exist before the first
        // response arrives.
        mAdapter = new RvOrderDetailAdapter(mList);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        //订单sn
        mOrderSn = getIntent().getStringExtra("ordersn");
        // The loading dialog opened here is closed by hideDialog in both the success and error
        // callbacks of getData.
        showDialog();
        getData();
    }

    /**
     * Loads the order by serial and session token; on code 0 with non-null data it stores the
     * model and renders it, and on any other code it shows the server message. It is also the
     * refresh path after cancel, confirm and re-login.
     */
    private void getData() {
        OkGo.<BaseResponse<OrderDetailModel>>get(Constants.GET_ORDER_DETAIL_INFO)
                .tag(this)
                .params("orderSn", mOrderSn)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<OrderDetailModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<OrderDetailModel>> response) {
                        hideDialog();
                        // A code-0 reply with null data changes nothing, so detailBean keeps its
                        // previous value.
                        if (response.body().code == 0) {
                            if (response.body().data != null) {
                                detailBean = response.body().data;
                                setData(response.body().data);
                            }
                        } else {
                            toast(response.body().message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<OrderDetailModel>> response) {
                        super.onError(response);
                        hideDialog();
                        // A token failure does not toast; it arms a one-time resume hook that
                        // later decides whether to reload or close the screen.
                        if (response.getException() instanceof TokenException) {
                            registerLifecycle(response);
                        } else {
                            toast("网络异常，请稍后再试试");
                        }

                    }
                });
    }

    /**
     * Registers lifecycle callbacks whose only active member is onActivityResumed; the other
     * callbacks are empty.
     */
    private void registerLifecycle(Response<BaseResponse<OrderDetailModel>> response) {
        Throwable exception = response.getException();
        if (exception instanceof TokenException) {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // This runs on the first resume after the token error only.
                    unregisterActivityLifecycleCallbacks(this);
                    // After the screen returns to the foreground, a logged-in user gets the order
                    // reloaded, while an anonymous user leaves the screen because the order cannot
                    // be fetched without a token.
                    if (UserManager.getInstance().isLogin()) {
                        getData();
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
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    /**
     * Only changes views and never restores them. A view hidden by an earlier call, such as btTwo
     * at status 300 or the bottom bar at 400, stays hidden on later refreshes, and the date rows
     * are only ever made visible. A status outside 100, 150, 200, 300 and 400 leaves the title and
     * buttons as they were.
     */
    private void setData(OrderDetailModel orderDetailModel) {
        // Statuses 100 and 150 share one branch that only sets the title. The buttons keep their
        // layout defaults, which onClick treats as cancel (btOne) and pay (btTwo).
        if (orderDetailModel.getAppStatus() == 100 || orderDetailModel.getAppStatus() == 150) {
            tvTitle.setText("待付款");
        } else if (orderDetailModel.getAppStatus() == 200) {
            tvTitle.setText("待收货");
            // Statuses 200 and 300 repurpose btOne as the logistics button with the outlined
            // yellow style. Status 200 keeps btTwo for confirming receipt.
            btOne.setBackgroundResource(R.drawable.bg_line_round_yellow_50r);
            btOne.setText("查看物流");
            btOne.setTextColor(Color.parseColor("#D1B05B"));
            btTwo.setText("确认收货");
        } else if (orderDetailModel.getAppStatus() == 300) {
            tvTitle.setText("已完成");
            btOne.setBackgroundResource(R.drawable.bg_line_round_yellow_50r);
            btOne.setText("查看物流");
            btOne.setTextColor(Color.parseColor("#D1B05B"));
            btTwo.setVisibility(View.GONE);
        } else if (orderDetailModel.getAppStatus() == 400) {
            tvTitle.setText("已取消");
            llButtom.setVisibility(View.GONE);
        }
        if (orderDetailModel.getAddressInfo() != null) {
            tvName.setText(orderDetailModel.getAddressInfo().getReceiverName());
            tvPhone.setText(orderDetailModel.getAddressInfo().getReceiverPhone());
            tvRoadName.setText(orderDetailModel.getAddressInfo().getReceiverDetailAddress());
            // Postcode and city name are joined with two spaces, e.g. "10115" and "Berlin" give
            // "10115  Berlin".
            tvCity.setText(orderDetailModel.getAddressInfo().getReceiverPostCode() + "  " + orderDetailModel.getAddressInfo().getCityName());
            tvCountry.setText(orderDetailModel.getAddressInfo().getCountryName());
        }

        if (orderDetailModel.getInvoiceInfo() != null) {
            // The invoice row shows the invoice's company name; with no invoice info the row keeps
            // its layout text.
            tvToSelectInvoice.setText(orderDetailModel.getInvoiceInfo().getCompanyName());
        }


        tvStock.setText("【" + orderDetailModel.getStoreName() + "】");
        // An empty or missing goods list leaves the previously shown items in place.
        if (orderDetailModel.getGoodsList() != null && orderDetailModel.getGoodsList().size() > 0) {
            mList.clear();
            mList.addAll(orderDetailModel.getGoodsList());
            mAdapter.notifyDataSetChanged();
        }


        // Total and freight are concatenated as returned by the getters, e.g. 25.5 and 4.0 give
        // "总计:€25.5(含运费€4.0)".
        tvPrice.setText("总计:€" + orderDetailModel.getTotalEuroPrice() + "(含运费€" + orderDetailModel.getFreightEuroPrice() + ")");
        tvOrderNumber.setText("订单编号：" + orderDetailModel.getOrderSn());
        tvWuliu.setText("配送方式：" + orderDetailModel.getSendType());
        tvBuyDate.setText("下单时间：" + orderDetailModel.getCreateTimeTxt());
        // Payment and receipt times appear only when the server sends non-empty text; otherwise
        // those rows keep their layout visibility.
        if (!TextUtils.isEmpty(orderDetailModel.getPaymentTimeTxt())) {
            tvPayDate.setText("支付时间：" + orderDetailModel.getPaymentTimeTxt());
            tvPayDate.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(orderDetailModel.getReceiveTimeTxt())) {
            tvShDate.setText("收货时间：" + orderDetailModel.getReceiveTimeTxt());
            tvShDate.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @OnClick({R.id.iv_back, R.id.bt_one, R.id.bt_two,R.id.ll_see,R.id.ll_service})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_one:
                if (detailBean == null) {
                    break;
                }
                // Any status other than 100 or 150 opens logistics, including 400, whose bottom
                // bar setData has already hidden.
                if (detailBean.getAppStatus() == 100 || detailBean.getAppStatus() == 150) {
                    //取消订单
                    showCancelDialog(mOrderSn);
                } else {//物流
                    showLogisDialog(mOrderSn);
                }
                break;
            case R.id.ll_service:
                //咨询客服
                imLogin();
                break;
            case R.id.ll_see:
                if (detailBean != null) {
                    // Only an invoiceNum of exactly 1 opens the invoice web page for this order;
                    // any other value shows the "not yet invoiced" toast.
                    if (detailBean.getInvoiceNum() == 1){
                        startActivity(WebActivity.class,"pages/payment/invoice?orderSn=" + mOrderSn);
                    }else {
                        toast("该订单还未开具发票");
                    }

                }
                break;
            case R.id.bt_two:
                if (detailBean == null) {
                    break;
                }
                // For unpaid statuses btTwo opens the cashier with the serial under the key
                // "orderSn"; for every other status it asks to confirm receipt.
                if (detailBean.getAppStatus() == 100 || detailBean.getAppStatus() == 150) {
                    //去支付
                    Intent intent = new Intent(getActivity(), CashierActivity.class);
                    intent.putExtra("orderSn", mOrderSn);
                    startActivity(intent);
                } else {
                    //确认收货
                    showSureOrderDialog(mOrderSn);
                }
                break;
            default:
        }
    }

    /**
     * Posts the serial and token as JSON. Code 0 reloads the order and sets result 555 for the
     * caller. Code 111 clears the stored token and user, opens LoginActivity and repeats the
     * cancel only if the user returns logged in. Any other code shows the server message.
     */
    private void toCancelOrder(String ordersn) {
        showDialog();
        JSONObject postData = new JSONObject();
        postData.put("orderSn", ordersn);
        postData.put("token", SpUtils.getCustomAppProfile("token"));
        OkGo.<String>post(Constants.POST_CANCEL_ORDER)
                .tag(this)
                .upJson(postData.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        hideDialog();
                        JSONObject resultJson = JSON.parseObject(response.body());
                        int code = resultJson.getIntValue("code");
                        if (code == 0) {
                            toast("取消成功！");
                            getData();
                            // setResult only records the value; it reaches the caller when this
                            // activity finishes.
                            setResult(555);
                        } else if (111 == resultJson.getIntValue("code")) {
                            SpUtils.clearCustomAppProfile("token");
                            UserManager.getInstance().clearUser();
                            toast(getResources().getString(R.string.please_login));
                            // The retry captures the same serial, so a successful re-login cancels
                            // the same order without asking again.
                            startActivityForResult(LoginActivity.class, new BaseActivity.OnActivityCallback() {
                                @Override
                                public void onActivityResult(int resultCode, Intent data) {
                                    if (UserManager.getInstance().isLogin()) {
                                        toCancelOrder(ordersn);
                                    }
                                }
                            });
                        } else {
                            toast(resultJson.getString("message"));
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
     * Same flow as toCancelOrder but against the confirm-receipt endpoint, with the same 0 / 111 /
     * other handling, the same reload and result 555, and a retry of this confirmation after
     * re-login.
     */
    private void toSureOrder(String ordersn) {
        showDialog();
        JSONObject postData = new JSONObject();
        postData.put("orderSn", ordersn);
        postData.put("token", SpUtils.getCustomAppProfile("token"));
        OkGo.<String>post(Constants.POST_SURE_ORDER)
                .tag(this)
                .upJson(postData.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        hideDialog();
                        JSONObject resultJson = JSON.parseObject(response.body());
                        int code = resultJson.getIntValue("code");
                        if (code == 0) {
                            toast("确认收货成功");
                            getData();
                            setResult(555);
                        } else if (111 == resultJson.getIntValue("code")) {
                            SpUtils.clearCustomAppProfile("token");
                            UserManager.getInstance().clearUser();
                            toast(getResources().getString(R.string.please_login));
                            startActivityForResult(LoginActivity.class, new BaseActivity.OnActivityCallback() {
                                @Override
                                public void onActivityResult(int resultCode, Intent data) {
                                    if (UserManager.getInstance().isLogin()) {
                                        toSureOrder(ordersn);
                                    }
                                }
                            });
                        } else {
                            toast(resultJson.getString("message"));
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
     * Shows the logistics sheet for this order as a dialog fragment tagged "buscode" instead of
     * showing it directly.
     */
    private void showLogisDialog(String orderSn) {
        //创建物流信息Dialog
        LogisticsDialogFragment dialogFragment = LogisticsDialogFragment.newInstance(orderSn);
        //显示物流信息Dialog
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialogFragment, "buscode");
        // commitAllowingStateLoss lets the add go through even after the activity state has been
        // saved, where a plain commit would throw IllegalStateException; a fragment added then may
        // not survive a state restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 确认订单
     */
    private void showSureOrderDialog(String ordersn) {
        // Confirmation prompt; only the confirm button sends the request, and cancel just closes
        // the dialog.
        new MessageDialog.Builder(this)
                .setMessage("确定收到货了吗？")
                .setConfirm(getResources().getString(R.string.sure))
                .setConfirmTextColor(Color.parseColor("#FE8900"))
                .setCancel(getResources().getString(R.string.cancel))
                .setCancelTextColor(Color.parseColor("#2C2319"))
                .setListener(new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        toSureOrder(ordersn);
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }
                }).show();
    }

    /**
     * 取消订单
     */
    private void showCancelDialog(String ordersn) {
        // Same prompt pattern as the receipt dialog, leading to toCancelOrder on confirm.
        new MessageDialog.Builder(this)
                .setMessage("是否取消订单？")
                .setConfirm(getResources().getString(R.string.sure))
                .setConfirmTextColor(Color.parseColor("#FE8900"))
                .setCancel(getResources().getString(R.string.cancel))
                .setCancelTextColor(Color.parseColor("#2C2319"))
                .setListener(new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        toCancelOrder(ordersn);
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }
                }).show();
    }

    /**
     * Dispatches on the current IM login status. When logged in it goes straight to getIMNumber.
     * When logged out it first fetches a userId/userSig pair from the server, logs into TUI with
     * them and continues to getIMNumber on success. Any other status, such as a login still in
     * progress, does nothing.
     */
    private void imLogin() {
        int status = V2TIMManager.getInstance().getLoginStatus();
        if (V2TIMManager.V2TIM_STATUS_LOGINED == status) {
            getIMNumber();
        } else if (V2TIMManager.V2TIM_STATUS_LOGOUT == status) {
            showDialog();
            String token = SpUtils.getCustomAppProfile("token");
            OkGo.<String>get(Constants.GET_T_IM_NUMBER)
                    .tag(this)
                    .params("token", token)
                    .execute(new JsonCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            hideDialog();
                            JSONObject jsonObject = JSON.parseObject(response.body());
                            if (jsonObject.getIntValue("code") == 0) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                String imNumber = dataObject.getString("userId");
                                String userSig = dataObject.getString("userSig");
                                // The dialog is already hidden at this point, and the empty
                                // onError means a failed IM login ends the flow without any
                                // message.
                                TUILogin.login(imNumber, userSig, new V2TIMCallback() {
                                    @Override
                                    public void onSuccess() {
                                        getIMNumber();
                                    }

                                    @Override
                                    public void onError(int code, String desc) {
                                    }
                                });
                            } else if (111 == jsonObject.getIntValue("code")) {
                                SpUtils.clearCustomAppProfile("token");
                                UserManager.getInstance().clearUser();
                                toast(getResources().getString(R.string.please_login));
                                // After re-login the flow restarts at imLogin, so the IM status is
                                // read again before fetching credentials.
                                startActivityForResult(LoginActivity.class, new BaseActivity.OnActivityCallback() {
                                    @Override
                                    public void onActivityResult(int resultCode, Intent data) {
                                        if (UserManager.getInstance().isLogin()) {
                                            imLogin();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            hideDialog();
                        }
                    });
        }
    }


    /**
     * 获取客服账号
     */
    private void getIMNumber() {
        showDialog();
        String token = SpUtils.getCustomAppProfile("token");
        OkGo.<String>get(Constants.GET_T_IM_SERVICE_ID)
                .tag(this)
                .params("token", token)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        hideDialog();
                        JSONObject object = JSON.parseObject(response.body());
                        // Codes other than 0 and 111 only hide the dialog, with no message.
                        if (object.getIntValue("code") == 0) {
                            JSONObject jsonObject = object.getJSONObject("data");
                            String adminAccount = jsonObject.getString("userId");

                            Bundle bundle = new Bundle();
                            // Chat type 1 is passed with the service account id, a fixed display
                            // name and no pinning.
                            bundle.putInt("chatType", 1);
                            bundle.putString("chatId", adminAccount);
                            bundle.putString("chatName", "星禾客服");
                            bundle.putBoolean("isTopChat", false);
                            Intent intent = new Intent(OrderDetailActivity.this, TUIC2CChatActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if (111 == object.getIntValue("code")) {
                            SpUtils.clearCustomAppProfile("token");
                            UserManager.getInstance().clearUser();
                            toast(getResources().getString(R.string.please_login));
                            startActivityForResult(LoginActivity.class, new BaseActivity.OnActivityCallback() {
                                @Override
                                public void onActivityResult(int resultCode, Intent data) {
                                    if (UserManager.getInstance().isLogin()) {
                                        // The retry goes back to imLogin rather than getIMNumber,
                                        // so an IM session dropped by the logout is restored
                                        // before the service id is requested again.
                                        imLogin();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        hideDialog();
                    }
                });
    }

}
