/*
 * Shows the cashier screen for one order and tracks its payment steps. initData takes a
 * CashierInfoBean parsed from the JSON in the "url" extra, or, when that extra is empty or absent,
 * requests one by the "orderSn" extra and the saved token. setData then fills the screen from
 * infoBean, and the click handlers read the same field to open the invoice page or the voucher
 * upload screen. A token error waits for the next resume to reload or close, and a 555 result from
 * the upload screen reloads. Leaving by the back key or the back icon sets result 333.
 */
package com.fenlatia.qipin_app_android.ui.activity.order;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.other.exception.TokenException;
import com.fenlatia.qipin_app_android.ui.activity.order.model.CashierInfoBean;
import com.fenlatia.qipin_app_android.ui.activity.web.WebActivity;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

public class CashierActivity extends BaseUIActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.view)
    View view;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_order_number_1)
    TextView tvOrderNubmer1;
    @BindView(R.id.tv_order_number_2)
    TextView tvOrderNubmer2;
    @BindView(R.id.re_layout)
    RelativeLayout reLayout;
    @BindView(R.id.tv_pz)
    TextView tvPz;
    @BindView(R.id.v_line1)
    View vLine1;
    @BindView(R.id.iv_2)
    ImageView iv2;
    @BindView(R.id.bt_pz)
    TextView btPz;
    @BindView(R.id.tv_pay_piao)
    TextView tvPayPiao;
    @BindView(R.id.v_line2)
    View vLine2;
    @BindView(R.id.v_c_1)
    View vC1;
    @BindView(R.id.v_c_2)
    View vC2;
    @BindView(R.id.v_c_3)
    View vC3;
    @BindView(R.id.iv_3)
    ImageView iv3;
    @BindView(R.id.bt_pay)
    TextView btPay;
    @BindView(R.id.tv_success)
    TextView tvSuccess;
    @BindView(R.id.iv_4)
    ImageView iv4;
    @BindView(R.id.v_line3)
    View vLine3;
    @BindView(R.id.tv_pay_method)
    AppCompatTextView mTvPayMethod;
    @BindView(R.id.tv_xs_tr)
    TextView tvXstr;
    @BindView(R.id.tv_xs_piao)
    TextView tvXsPiao;
    @BindView(R.id.tv_time)
    TextView tvTime;
    /**
     * Kept so that a reload in setData and onDestroy can cancel it; it stays null when no future
     * auto-close time was given.
     */
    private CountDownTimer countDownTimer;
    /**
     * Order number from the "orderSn" extra; it is the key for every reload and the query of the
     * invoice page, and it may be null if the extra is missing.
     */
    private String mOrderSn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cashier;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .init();

        tvTitle.setText("收银台");
        tvRight.setVisibility(View.GONE);
    }

    /**
     * Null until the intent JSON is parsed or a request succeeds; the click handlers test it for
     * null before use, while setData expects it to be set.
     */
    private CashierInfoBean infoBean;

    @Override
    protected void initData() {
        // The "url" extra holds JSON for a CashierInfoBean; an empty or missing extra leaves
        // infoBean null.
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            infoBean = new Gson().fromJson(url, CashierInfoBean.class);
        }

        mOrderSn = getIntent().getStringExtra("orderSn");

        // With parsed data nothing is requested; otherwise a loading dialog covers the request,
        // which runs even when mOrderSn is null.
        if (infoBean != null) {
            setData();
        } else {
            showDialog();
            getData(mOrderSn);
        }
    }

    private void getData(String orderid) {
        // Requests the cashier data by order number and the stored token, tagged with this
        // activity. Both callbacks hide the loading dialog; only code 0 replaces infoBean and
        // redraws, and any other code shows the server's message.
        OkGo.<BaseResponse<CashierInfoBean>>get(Constants.GET_ORDER_COUNTINFO).tag(this)
                .params("orderSn", orderid)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<CashierInfoBean>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<CashierInfoBean>> response) {
                        hideDialog();
                        if (response.body().code == 0) {
                            infoBean = response.body().data;
                            setData();
                        } else {
                            toast(response.body().message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<CashierInfoBean>> response) {
                        super.onError(response);
                        hideDialog();
                        // A token error defers a retry until the user returns to this screen; any
                        // other failure only shows a generic network message and leaves the screen
                        // as it is.
                        if (response.getException() instanceof TokenException) {
                            registerLifecycle(response, orderid);
                        } else {
                            toast("网络异常，请稍后再试试");
                        }
                    }
                });
    }

    // After a token error, reload once the user is logged in again, otherwise close.
    private void registerLifecycle(final Response<BaseResponse<CashierInfoBean>> response, String orderid) {
        // The type test repeats the caller's, so a callback is added only for a token error; each
        // such error adds one callback, and it removes itself on its first resume.
        if (response.getException() instanceof TokenException)
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // The first resume after the token error removes this callback and checks the
                    // login state once: the order is reloaded after a successful login and the
                    // cashier closes otherwise.
                    unregisterActivityLifecycleCallbacks(this);
                    if (UserManager.getInstance().isLogin()) {
                        getData(orderid);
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

    private void setData() {
        // The price and pay method are appended as returned, so a null value shows as the text
        // null.
        tvPrice.setText("待付款金额€" + infoBean.getTotalEuroPrice());
        mTvPayMethod.setText("支付方式: " + infoBean.getTransName());
        // An empty order number hides its line; nothing here makes a line visible again, so a line
        // hidden once stays hidden after a reload.
        if (!TextUtils.isEmpty(infoBean.getOneStoreOrderSn())) {
            tvOrderNubmer1.setText("订单号:" + infoBean.getOneStoreOrderSn());
        } else {
            tvOrderNubmer1.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(infoBean.getTwoStoreOrderSn())) {
            tvOrderNubmer2.setText("订单号:" + infoBean.getTwoStoreOrderSn());
        } else {
            tvOrderNubmer2.setVisibility(View.GONE);
        }

        // Invoice URLs mark the first step done: its dot turns yellow, its connectors orange, its
        // text dark and the upload button selected, and the bt_pz click needs the same URLs.
        if (!TextUtils.isEmpty(infoBean.getInvoiceUrls())) {
            tvXsPiao.setSelected(true);
            tvXstr.setText("财务开具形式发票");
            iv2.setImageResource(R.mipmap.icon_dot_yellow);
            vC1.setBackgroundColor(Color.parseColor("#FE8900"));
            vLine1.setBackgroundColor(Color.parseColor("#FE8900"));
            tvPz.setTextColor(Color.parseColor("#2C2319"));
            btPz.setSelected(true);

        }

        // Voucher URLs mark the second step done in the same colors and set the progress text.
        if (!TextUtils.isEmpty(infoBean.getVoucherUrls())) {
            iv3.setImageResource(R.mipmap.icon_dot_yellow);
            tvPayPiao.setText("财务加急开具付款发票中...");
            vC2.setBackgroundColor(Color.parseColor("#FE8900"));
            vLine2.setBackgroundColor(Color.parseColor("#FE8900"));
            tvPayPiao.setTextColor(Color.parseColor("#2C2319"));
        }

        // Payment URLs mark the last step; this block runs after the voucher one, so when both are
        // present tvPayPiao ends with this text.
        if (!TextUtils.isEmpty(infoBean.getPaymentUrls())) {
            tvPayPiao.setText("财务开具付款发票");
            btPay.setSelected(true);
            vC3.setBackgroundColor(Color.parseColor("#FE8900"));
            iv4.setImageResource(R.mipmap.icon_dot_yellow);
            tvSuccess.setTextColor(Color.parseColor("#2C2319"));
        }

        // The close time is read as epoch milliseconds; Long.parseLong throws on text that is not
        // a number, and a time already past starts no timer and leaves tvTime unchanged.
        if (!TextUtils.isEmpty(infoBean.getAutoCloseTime())) {
            long countDown = Long.parseLong(infoBean.getAutoCloseTime()) - System.currentTimeMillis();
            if (countDown > 0) {
                // A reload replaces the running countdown, so onDestroy can stop the one that ticks.
                if (countDownTimer != null) countDownTimer.cancel();
                // Ticks once a second, though the shown text changes only once a minute.
                countDownTimer = new CountDownTimer(countDown, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Splits the remaining time into whole days, hours, minutes and seconds;
                        // for example 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second and
                        // shows 1天01小时01分, with days unpadded and hours and minutes padded to two
                        // digits.
                        long day = millisUntilFinished / (24 * 60 * 60 * 1000);
                        long hour = (millisUntilFinished - day * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
                        long min = ((millisUntilFinished - day * (24 * 60 * 60 * 1000)) - hour * (60 * 60 * 1000)) / (60 * 1000);
                        long s = (((millisUntilFinished - day * (24 * 60 * 60 * 1000)) - hour * (60 * 60 * 1000)) - min * (60 * 1000)) / 1000;
                        String strHour = "";
                        if (hour < 10) {
                            strHour = "0" + hour;
                        } else {
                            strHour = hour + "";
                        }

                        String strMin = "";
                        if (min < 10) {
                            strMin = "0" + min;
                        } else {
                            strMin = min + "";
                        }

                        tvTime.setText(day + "天" + strHour + "小时" + strMin + "分");
                    }

                    @Override
                    public void onFinish() {
                        // At the end the text shows zeros without the two-digit padding used while
                        // ticking.
                        tvTime.setText("0天0小时0分");
                    }
                }.start();

            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets result 333 for the caller and finishes here without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(333);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.iv_back, R.id.bt_pz, R.id.bt_pay, R.id.tv_xs_piao})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Same result code as the back key.
                setResult(333);
                finish();
                break;
            case R.id.bt_pay:
                // The payment page opens only once payment URLs exist; it gets a relative page
                // path carrying mOrderSn.
                if (infoBean != null && !TextUtils.isEmpty(infoBean.getPaymentUrls())) {
                    startActivity(WebActivity.class,
                            "pages/payment/invoice?orderSn=" + mOrderSn);
                }
                break;
            case R.id.bt_pz: {
                // The upload screen opens only once invoice URLs exist; it gets the getTransUrl
                // and getTransId values and the first store's order number, or the second store's
                // when the first is empty.
                if (infoBean != null && !TextUtils.isEmpty(infoBean.getInvoiceUrls())) {
                    Intent intent = new Intent(this, CashierUpImgActivity.class);
                    String oneStoreOrderSn = "";
                    if (!TextUtils.isEmpty(infoBean.getOneStoreOrderSn())) {
                        oneStoreOrderSn = infoBean.getOneStoreOrderSn();
                    } else {
                        oneStoreOrderSn = infoBean.getTwoStoreOrderSn();
                    }
                    intent.putExtra("transUrl", infoBean.getTransUrl());
                    intent.putExtra("ordersn", oneStoreOrderSn);
                    intent.putExtra("transid", infoBean.getTransId());
                    // Existing voucher URLs go along under imageurls; without them the extra is
                    // absent.
                    if (!TextUtils.isEmpty(infoBean.getVoucherUrls())) {
                        intent.putExtra("imageurls", infoBean.getVoucherUrls());
                    }
                    // Request code 555 pairs with the check in onActivityResult.
                    startActivityForResult(intent, 555);

                }

            }
            break;
            case R.id.tv_xs_piao: {
                if (infoBean == null) {
                    return;
                }
                // Opens the same invoice page as bt_pay, but here invoice URLs are enough.
                if (!TextUtils.isEmpty(infoBean.getInvoiceUrls())) {
                    startActivity(WebActivity.class,
                            "pages/payment/invoice?orderSn=" + mOrderSn);
                }
            }
            break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that no tick writes to the views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the upload screen answers with result code 555 as well as the request
        // code.
        if (requestCode == 555 && resultCode == 555) {
            // Both ways in (a new order, an unpaid order) pass an order number; the reload asks by
            // it for the transaction's current state.
            if (!TextUtils.isEmpty(mOrderSn)) {
                getData(mOrderSn);
            }
        }
    }
}
