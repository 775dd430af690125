/*
 * Runs the checkout screen: it posts the JSON purchase request passed in by start, splits the
 * returned order into one list entry per store for ConfirmOrderAdapter, and then chains the
 * follow-up requests. A successful order-detail response triggers getDefaultAddress, whose success
 * starts getDefaultInvoice and, when an address exists, getFreightData and then getFreightPrice,
 * which fills in the per-store fares and the grand total. The fields mList, addressModel,
 * invoiceModel and freightPriceModel are shared by these callbacks and by the address and invoice
 * pickers opened through WebActivity. A pay tap runs checkGoodsStock, then addOrder, which opens
 * CashierActivity and relays its result to the caller.
 */
package com.fenlatia.qipin_app_android.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.base.BaseActivity;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.AddressModel;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.CheckGoodsStockModel;
import com.fenlatia.lib_base.net.model.ConfirmOrderModel;
import com.fenlatia.lib_base.net.model.FreightPriceModel;
import com.fenlatia.lib_base.net.model.InvoiceModel;
import com.fenlatia.lib_base.util.click.XClickUtil;
import com.fenlatia.lib_base.util.recycler.SpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.order.adapter.ConfirmOrderAdapter;
import com.fenlatia.qipin_app_android.ui.activity.web.WebActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单
 */
public class ConfirmOrderActivity extends BaseUIActivity {

    /**
     * Extra key for the JSON request text that initData reads back and sends as the order-detail
     * body.
     */
    public static final String DATA = "data";
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_total_price)
    AppCompatTextView mTvTotalPrice;
    /**
     * One entry per store returned by the order-detail call (storeType 0 and/or 1). The adapter
     * holds this same list instance, so entries added or changed here show after
     * notifyDataSetChanged. The freight, stock and order request bodies are also built from it.
     */
    private List<ConfirmOrderModel> mList = new ArrayList<>();
    private ConfirmOrderAdapter mAdapter;
    @BindView(R.id.tv_to_select)
    AppCompatTextView mTvToSelect;
    @BindView(R.id.tv_address)
    AppCompatTextView mTvAddress;

    /**
     * The data string must be JSON object text, because initData parses it with JSON.parseObject
     * before posting it.
     */
    public static void start(Context context, String data) {
        Intent starter = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(DATA,data);
        starter.setClass(context,ConfirmOrderActivity.class);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_confirm_order_layout;
    }

    @BindView(R.id.tv_to_select_invoice)
    AppCompatTextView mTvToSelectInvoice;
    @BindView(R.id.tv_name)
    AppCompatTextView mTvName;
    @BindView(R.id.tv_phone)
    AppCompatTextView mTvPhone;
    @BindView(R.id.tv_road_name)
    AppCompatTextView mTvRoadName;
    @BindView(R.id.tv_city)
    AppCompatTextView mTvCity;
    @BindView(R.id.tv_country)
    AppCompatTextView mTvCountry;
    @BindView(R.id.tv_invoice)
    AppCompatTextView mTvInvoice;
    @BindView(R.id.tv_to_pay)
    AppCompatTextView mTvToPay;

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .init();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Spaces the store cards apart with a 10 dp value passed as the decoration's last
        // argument.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0,0,0,PixUtils.dp2px(10)));
        mAdapter = new ConfirmOrderAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
        // Clicks on these four views are handled in onClick.
        setOnClickListener(R.id.iv_back,R.id.cl_invoice,R.id.cl_address,R.id.tv_to_pay);
    }

    @Override
    protected void initData() {
        String stringExtra = getIntent().getStringExtra(DATA);
        // The extra is parsed and serialized again, so the order-detail request body is that JSON
        // object's text.
        JSONObject jsonObject = JSON.parseObject(stringExtra);
        // The dialog is hidden in both onSuccess and onError, so it cannot stay open after the
        // request ends.
        showDialog();
        OkGo.<BaseResponse<ConfirmOrderModel>>post(Constants.POST_PURCHASE_ORDER_DETAIL)
                .tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<BaseResponse<ConfirmOrderModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<ConfirmOrderModel>> response) {
                        hideDialog();
                        ConfirmOrderModel data = response.body().data;
                        // With no data the list stays empty and the address, invoice and freight
                        // chain never starts.
                        if (data != null){
                            // The response holds both stores in one object with One and Two
                            // prefixed fields. Each store whose flag is 1 becomes its own entry,
                            // so both flags set gives two entries, storeType 0 then 1.
                            if (data.getIsOneStore() == 1){
                                ConfirmOrderModel newData = new ConfirmOrderModel();
                                newData.setStoreType(0);
                                newData.setOneStoreGoodsList(data.getOneStoreGoodsList());
                                newData.setOneTotalGoodsPrice(data.getOneTotalGoodsPrice());
                                newData.setOneTotalSpecAmount(data.getOneTotalSpecAmount());
                                newData.setGoodsTotalPrice(data.getGoodsTotalPrice());
                                mList.add(newData);
                            }
                            if (data.getIsTwoStore() == 1){
                                ConfirmOrderModel newData = new ConfirmOrderModel();
                                newData.setStoreType(1);
                                // The second store's goods also go into the OneStoreGoodsList
                                // slot. This lets the freight, stock and order loops read
                                // getOneStoreGoodsList() from every entry, whatever its store.
                                newData.setOneStoreGoodsList(data.getTwoStoreGoodsList());
                                newData.setTwoTotalGoodsPrice(data.getTwoTotalGoodsPrice());
                                newData.setTwoTotalSpecAmount(data.getTwoTotalSpecAmount());
                                // Every entry carries the overall goods total, and getFreightPrice
                                // reads it back from entry 0.
                                newData.setGoodsTotalPrice(data.getGoodsTotalPrice());
                                mList.add(newData);
                            }

                            // This first total is goods only. It is replaced once the freight
                            // response arrives.
                            mTvTotalPrice.setText("€"+data.getGoodsTotalPrice());
                            mAdapter.notifyDataSetChanged();
                            // The address request starts only after mList is filled, because the
                            // freight body built from the address is made from mList's goods.
                            getDefaultAddress();
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<ConfirmOrderModel>> response) {
                        super.onError(response);
                        hideDialog();
                    }
                });
    }

    private InvoiceModel invoiceModel;
    /**
     * Whichever of this response and the address response arrives second sees both models set and
     * enables pay. With no error override, a failed request leaves invoiceModel null, and both
     * setEnabled(true) calls then stay skipped.
     */
    private void getDefaultInvoice(){
        OkGo.<BaseResponse<InvoiceModel>>get(Constants.GET_DEFAULT_INVOICE)
                .tag(this).params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<InvoiceModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<InvoiceModel>> response) {
                        invoiceModel = response.body().data;
                        if (invoiceModel != null){
                            String companyName = invoiceModel.getCompanyName();
                            mTvToSelectInvoice.setText(companyName);
                            if (addressModel!=null){
                                mTvToPay.setEnabled(true);
                            }
                        }
                    }
                });
    }

    private AddressModel addressModel;
    private void getDefaultAddress(){
        OkGo.<BaseResponse<AddressModel>>get(Constants.GET_DEFAULT_ADDRESS)
                .tag(this).params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<AddressModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<AddressModel>> response) {
                        // The invoice request is sent before addressModel is assigned below. Its
                        // callback runs later, so the check in getDefaultInvoice sees the address
                        // stored here.
                        getDefaultInvoice();
                        addressModel = response.body().data;
                        if (addressModel != null){
                            setAddressVisible(true);
                            // Freight depends on the address's city. With no address there is no
                            // freight, and onClick ignores pay taps.
                            getFreightData(addressModel.getCityId());
                        }else {
                            // Passing false shows the placeholder and select prompt and hides the
                            // five receiver views.
                            setAddressVisible(false);
                        }
                    }
                });
    }

    /**
     * Flattens every spec of every goods item in every store entry into specRequestList, one
     * object per spec tagged with its store. For example, store 0 with one goods item of two specs
     * plus store 1 with one single-spec item gives three objects.
     */
    private void getFreightData(int cityId){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cityId",cityId);
        jsonObject.put("token",SpUtils.getCustomAppProfile("token"));
        JSONArray jsonArray = new JSONArray();
        for (ConfirmOrderModel order:mList){
            List<ConfirmOrderModel.StoreGoodsListBean> oneStoreGoodsList = order.getOneStoreGoodsList();
            for (ConfirmOrderModel.StoreGoodsListBean bean:oneStoreGoodsList){
                List<ConfirmOrderModel.StoreGoodsListBean.StoreSpecListBean> storeSpecList = bean.getStoreSpecList();
                for (ConfirmOrderModel.StoreGoodsListBean.StoreSpecListBean storeSpec:storeSpecList){
                    JSONObject object = new JSONObject();
                    object.put("goodsAmount",storeSpec.getGoodsAmount());
                    object.put("goodsSn",bean.getGoodsSn());
                    object.put("goodsSpecId",storeSpec.getGoodsSpecId());
                    object.put("storeType",order.getStoreType());
                    jsonArray.add(object);
                }
            }
        }
        jsonObject.put("specRequestList",jsonArray);

        // Called for the default address and again for each address picked later, so fares and
        // total follow the current city.
        getFreightPrice(jsonObject);
    }

    private FreightPriceModel freightPriceModel;
    /**
     * A single response covers both stores. The store 0 entry gets getFreightEuroPrice, the store
     * 1 entry gets getTwoFarePrice, and both get the same fare name.
     */
    private void getFreightPrice(JSONObject jsonObject){
        OkGo.<BaseResponse<FreightPriceModel>>post(Constants.POST_QUERY_FREIGHT_PRICE)
                .tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<BaseResponse<FreightPriceModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<FreightPriceModel>> response) {
                        freightPriceModel = response.body().data;
                        if (freightPriceModel != null){
                            for (int i = 0; i < mList.size(); i++) {

                                ConfirmOrderModel order = mList.get(i);
                                if (order.getStoreType() == 0){
                                    mList.get(i).setOneFreightName(freightPriceModel.getFareName());
                                    mList.get(i).setOneFreightPrice(freightPriceModel.getFreightEuroPrice());
                                }else if (1 == order.getStoreType()){
                                    mList.get(i).setTwoFreightName(freightPriceModel.getFareName());
                                    mList.get(i).setTwoFreightPrice(freightPriceModel.getTwoFarePrice());
                                }

                            }

                            // The total is the goods total plus each fare that is not empty. For
                            // example, goods "20.5", fare "4.9" and second fare "3" give 28.4,
                            // shown as "€28.40" after scaling to 2 places with HALF_UP.
                            BigDecimal totalPrice = new BigDecimal(mList.get(0).getGoodsTotalPrice());
                            if (!TextUtils.isEmpty(freightPriceModel.getFreightEuroPrice())){
                                totalPrice = totalPrice.add(new BigDecimal(freightPriceModel.getFreightEuroPrice()));
                            }
                            if (!TextUtils.isEmpty(freightPriceModel.getTwoFarePrice())){
                                totalPrice = totalPrice.add(new BigDecimal(freightPriceModel.getTwoFarePrice()));
                            }

                            mTvTotalPrice.setText("€"+totalPrice.setScale(2, RoundingMode.HALF_UP));
                            // Redraws the cards so the fare names and prices set above appear.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Passing true hides the address placeholder and select prompt and shows the receiver name,
     * phone, street, city and country views. The texts are filled only when addressModel is set.
     */
    private void setAddressVisible(boolean visible) {
        mTvAddress.setVisibility(visible?View.GONE:View.VISIBLE);
        mTvToSelect.setVisibility(visible?View.GONE:View.VISIBLE);
        mTvName.setVisibility(visible?View.VISIBLE:View.GONE);
        mTvPhone.setVisibility(visible?View.VISIBLE:View.GONE);
        mTvRoadName.setVisibility(visible?View.VISIBLE:View.GONE);
        mTvCity.setVisibility(visible?View.VISIBLE:View.GONE);
        mTvCountry.setVisibility(visible?View.VISIBLE:View.GONE);
        if (addressModel == null){
            return;
        }
        mTvName.setText(addressModel.getReceiverName());
        mTvPhone.setText(addressModel.getReceiverPhone());
        mTvRoadName.setText(addressModel.getReceiverDetailAddress());
        // Postcode and city name are joined by two spaces on one line.
        mTvCity.setText(addressModel.getReceiverPostCode()+"  "+addressModel.getCityName());
        mTvCountry.setText(addressModel.getCountryName());

        // The address-side half of the enabling rule: pay is enabled here only if the invoice has
        // already loaded.
        if (invoiceModel!=null){
            mTvToPay.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.cl_address:
                Intent addressIntent = new Intent(this,WebActivity.class);
                // The web page is opened with changeFlag=1. Its result intent is expected to carry
                // an AddressModel as JSON in the "data" extra.
                addressIntent.putExtra("url","pages/address/index?changeFlag=1");
                startActivityForResult(addressIntent, new BaseActivity.OnActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, @Nullable Intent data) {
                        // A result without an intent keeps the current address, fares and total.
                        if (data != null){
                            String stringExtra = data.getStringExtra("data");
                            addressModel = JSON.parseObject(stringExtra, AddressModel.class);
                            setAddressVisible(true);
                            // The picked address replaces the current one, and its city's freight
                            // is queried again.
                            getFreightData(addressModel.getCityId());
                        }
                    }
                });
                break;
            case R.id.cl_invoice:
                Intent invoiceIntent = new Intent(this,WebActivity.class);
                invoiceIntent.putExtra("url","pages/invoice/index?changeFlag=1");
                startActivityForResult(invoiceIntent, new BaseActivity.OnActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, @Nullable Intent data) {
                        if (data != null){
                            String stringExtra = data.getStringExtra("data");
                            // A picked invoice changes only the invoice label and the pay state.
                            // Freight is not queried again.
                            invoiceModel = JSON.parseObject(stringExtra, InvoiceModel.class);
                            if (invoiceModel != null){
                                String companyName = invoiceModel.getCompanyName();
                                mTvToSelectInvoice.setText(companyName);
                                if (addressModel!=null){
                                    mTvToPay.setEnabled(true);
                                }
                            }
                        }
                    }
                });
                break;
            case R.id.tv_to_pay:
                // Taps before the freight has arrived are ignored (the order needs its fare), and
                // so are taps within 3000 ms of the last accepted tap, so one press cannot start
                // two stock checks and orders.
                if (freightPriceModel == null || XClickUtil.isFastDoubleClick(R.id.tv_to_pay,3000l)){
                    return;
                }
                checkGoodsStock();
                break;
        }
    }

    /**
     * Sends the same per-spec items as the freight request, under "dataList", with the token added
     * to each item as well. A non-empty returned list means some item is short of stock, so the
     * screen shows a toast and closes with result 321. An empty or null list goes on to addOrder.
     */
    private void checkGoodsStock(){
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        jsonObject.put("token",SpUtils.getCustomAppProfile("token"));
        for (ConfirmOrderModel order:mList){
            List<ConfirmOrderModel.StoreGoodsListBean> oneStoreGoodsList = order.getOneStoreGoodsList();
            for (ConfirmOrderModel.StoreGoodsListBean bean:oneStoreGoodsList){
                List<ConfirmOrderModel.StoreGoodsListBean.StoreSpecListBean> storeSpecList = bean.getStoreSpecList();
                for (ConfirmOrderModel.StoreGoodsListBean.StoreSpecListBean storeSpec:storeSpecList){
                    JSONObject object = new JSONObject();
                    object.put("goodsAmount",storeSpec.getGoodsAmount());
                    object.put("goodsSn",bean.getGoodsSn());
                    object.put("goodsSpecId",storeSpec.getGoodsSpecId());
                    object.put("storeType",order.getStoreType());
                    object.put("token",SpUtils.getCustomAppProfile("token"));
                    jsonArray.add(object);
                }
            }
        }
        jsonObject.put("dataList",jsonArray);
        // This dialog is hidden in both callbacks. addOrder shows its own.
        showDialog();
        OkGo.<BaseResponse<List<CheckGoodsStockModel>>>post(Constants.POST_CHECK_GOODS_STOCK)
                .tag(this).upJson(jsonObject.toString()).execute(new JsonCallback<BaseResponse<List<CheckGoodsStockModel>>>() {
            @Override
            public void onSuccess(Response<BaseResponse<List<CheckGoodsStockModel>>> response) {
                hideDialog();
                List<CheckGoodsStockModel> data = response.body().data;
                if (data != null && data.size() > 0){
                    toast("库存不足");
                    // The same result code is set when the cashier returns 333, so the caller gets
                    // 321 both when stock is short and after the cashier step.
                    setResult(321);
                    finish();
                }else {
                    addOrder();
                }

            }

            @Override
            public void onError(Response<BaseResponse<List<CheckGoodsStockModel>>> response) {
                super.onError(response);
                hideDialog();
            }
        });
    }

    /**
     * Reads the address, fare and invoice ids from the shared fields. The pay-tap guard ensures
     * freightPriceModel is set, and a freight result exists only once an address has been set.
     */
    private void addOrder(){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", SpUtils.getCustomAppProfile("token"));
        jsonObject.put("addressSn",addressModel.getAddressSn());
        jsonObject.put("fareId",freightPriceModel.getFareId());
        jsonObject.put("invoiceId",invoiceModel.getInvoiceId());
        JSONArray jsonArray = new JSONArray();
        for (ConfirmOrderModel order:mList){
            List<ConfirmOrderModel.StoreGoodsListBean> oneStoreGoodsList = order.getOneStoreGoodsList();
            for (ConfirmOrderModel.StoreGoodsListBean bean:oneStoreGoodsList){
                List<ConfirmOrderModel.StoreGoodsListBean.StoreSpecListBean> storeSpecList = bean.getStoreSpecList();
                for (ConfirmOrderModel.StoreGoodsListBean.StoreSpecListBean storeSpec:storeSpecList){
                    JSONObject object = new JSONObject();
                    // Unlike the stock and freight bodies, each order item also carries its
                    // cartId.
                    object.put("cartId",storeSpec.getCartId());
                    object.put("goodsAmount",storeSpec.getGoodsAmount());
                    object.put("goodsSn",bean.getGoodsSn());
                    object.put("goodsSpecId",storeSpec.getGoodsSpecId());
                    object.put("storeType",order.getStoreType());
                    jsonArray.add(object);
                }
            }
        }
        jsonObject.put("orderAddGoodsList",jsonArray);
        showDialog();
        // The body is requested as a String so its code and data fields can be read as raw JSON
        // below.
        OkGo.<String>post(Constants.POST_ADD_NEW_ORDER)
                .tag(this).upJson(jsonObject.toString()).execute(new JsonCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                hideDialog();
                // The response is taken as a raw string. Code 0 is treated as success, and only
                // then is the "data" object passed to the cashier screen as the "url" extra, with
                // the first store's order number (else the second's) as "orderSn".
                JSONObject cashierData = JSON.parseObject(response.body());
                if (cashierData.getIntValue("code") == 0){
                    JSONObject data = cashierData.getJSONObject("data");
                    Intent intent = new Intent(ConfirmOrderActivity.this,CashierActivity.class);
                    intent.putExtra("url",data.toString());
                    // For example, an empty oneStoreOrderSn makes twoStoreOrderSn the orderSn.
                    intent.putExtra("orderSn", TextUtils.isEmpty(data.getString("oneStoreOrderSn")) ? data.getString("twoStoreOrderSn") : data.getString("oneStoreOrderSn"));
                    startActivityForResult(intent, new BaseActivity.OnActivityCallback() {
                        @Override
                        public void onActivityResult(int resultCode, @Nullable Intent data) {
                            // Only result 333 from the cashier closes this screen, passing 321
                            // back. Any other result leaves the user on the confirmation screen.
                            if (333 == resultCode){
                                setResult(321);
                                finish();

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
