/*
 * Builds a bottom dialog for choosing per-spec quantities of one goods item before adding it to
 * the cart. Each plus or minus tap changes a row's quantity by one box and records it in a
 * per-spec JSON list. The list is then posted to the spec-price endpoint, whose reply fills the
 * total count and price and enables or disables confirm. Confirm first checks the summed quantity
 * against the minimum order locally, then posts a stock check. Shortages refresh the rows, and a
 * clean result hands the request JSON to OnListener.onAddToCart. setGoodsSn, setBoxName and
 * setMinNumber supply values the request and checks read later, so they belong before the user
 * interacts.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.fenlatia.lib_base.base.BaseDialog;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.CheckGoodsStockModel;
import com.fenlatia.lib_base.net.model.GoodsSpecListModel;
import com.fenlatia.lib_base.util.recycler.SpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.detail.adapter.GoodsItemAdapter;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public final class AddToPurchaseOneDialog {

    public static final class Builder
            extends BaseDialog.Builder<Builder>
            implements BaseDialog.OnShowListener, BaseDialog.OnDismissListener{
        private AppCompatTextView mTvBoxName, mTvMinNumber,mTvTotalNumber, mTvPrice, mTvSure;
        private RecyclerView mRecyclerView;
        private GoodsItemAdapter mAdapter;
        private OnListener mListener;
        private int minNumber;
        private String unit;
        private int storeType;
        /**
         * Request body shared by the price call and confirm: goodsSn plus dataList and
         * specPriceList, which both point to the same array rebuilt on every tap.
         */
        private JSONObject json = new JSONObject();
        private JSONArray array=new JSONArray();
        /**
         * One entry per spec the user has touched, keyed by goodsSpecId and holding its current
         * goodsAmount, goodsSn, storeType and token.
         */
        private List<JSONObject> specList = new ArrayList<>();
        private String goodsSn;
        /**
         * Backing list handed to the adapter at construction; rows are changed in place here and
         * redrawn with notifyDataSetChanged.
         */
        private List<GoodsSpecListModel.KeyResponseListBean> mList = new ArrayList<>();

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_add_to_purchase_one_layout);
            setGravity(Gravity.BOTTOM);
            // Multiplying before dividing keeps the height non-zero, e.g. a 2000px screen gives
            // 1600px, whereas 4/5 alone would be integer 0.
            setHeight(PixUtils.getScreenHeight() * 4/5);
            mTvBoxName = findViewById(R.id.tv_box_name);
            mTvMinNumber = findViewById(R.id.tv_min_number);
            mTvTotalNumber=findViewById(R.id.tv_total_number);
            mTvPrice = findViewById(R.id.tv_price);
            mTvSure = findViewById(R.id.tv_sure);
            mRecyclerView = findViewById(R.id.recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            mRecyclerView.addItemDecoration(new SpaceItemDecoration(0,0,0, PixUtils.dp2px(10)));
             mAdapter = new GoodsItemAdapter(mList);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.addChildClickViewIds(R.id.iv_item_minus, R.id.iv_item_plus);
            mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    // position indexes mList directly, because mList is the list the adapter
                    // renders.
                    GoodsSpecListModel.KeyResponseListBean bean = mList.get(position);

                    if (view.getId() == R.id.iv_item_minus) {
                        // The selected quantity is kept in the bean's stock field. At 0 the tap is
                        // ignored; otherwise one box is removed, e.g. 12 with a box of 6 becomes
                        // 6.
                        int stockNumber = bean.getStock();
                        if (stockNumber == 0) {
                            return;
                        }
                        int boxAmount=bean.getBoxAmount();
                        int count=stockNumber-boxAmount;
                        mList.get(position).setStock(count);

                        mAdapter.notifyDataSetChanged();
                        JSONObject obj = new JSONObject();
                        obj.put("goodsAmount", mList.get(position).getStock());
                        obj.put("goodsSn", goodsSn);
                        obj.put("goodsSpecId", bean.getGoodsSpecId());
                        obj.put("storeType", storeType);
                        obj.put("token", SpUtils.getCustomAppProfile("token"));
                        boolean isAdd = true;
                        for (int i = 0; i < specList.size(); i++) {
                            // Every entry with the same goodsSpecId has its amount updated; the
                            // new object is appended only when none matched, so each spec appears
                            // once.
                            if (bean.getGoodsSpecId().equals(specList.get(i).getString("goodsSpecId"))) {                                    //已包含该规格则直接更新数量
                                specList.get(i).put("goodsAmount", mList.get(position).getStock());
                                isAdd = false;
                            }
                        }
                        if (isAdd) {
                            specList.add(obj);
                        }
                        // The array is rebuilt by serializing specList and parsing it back, then
                        // stored under both dataList and specPriceList.
                        array = JSONArray.parseArray(specList.toString());
                        json.put("dataList", array);
                        json.put("goodsSn", goodsSn);

                        json.put("specPriceList", array);
                        calcSpecPrice(json);

                    } else if (view.getId() == R.id.iv_item_plus) {
                        // Plus adds one box and ignores the tap if the result would pass 99999,
                        // e.g. 99996 plus a box of 6 gives 100002, which is rejected.
                        int stockNumber = bean.getStock()+bean.getBoxAmount();
                        if (stockNumber > 99999) {
                            return;
                        }
                        mList.get(position).setStock(stockNumber);
                        mAdapter.notifyDataSetChanged();
                        JSONObject obj = new JSONObject();
                        obj.put("goodsAmount", mList.get(position).getStock());
                        obj.put("goodsSn", goodsSn);
                        obj.put("goodsSpecId", bean.getGoodsSpecId());
                        obj.put("storeType", storeType);
                        obj.put("token", SpUtils.getCustomAppProfile("token"));
                        boolean isAdd = true;
                        for (int i = 0; i < specList.size(); i++) {
                            if (bean.getGoodsSpecId().equals(specList.get(i).getString("goodsSpecId"))) {                                    //已包含该规格则直接更新数量
                                specList.get(i).put("goodsAmount", mList.get(position).getStock());
                                isAdd = false;
                            }
                        }
                        if (isAdd) {
                            specList.add(obj);
                        }
                        array = JSONArray.parseArray(specList.toString());
                        json.put("dataList", array);
                        json.put("goodsSn", goodsSn);

                        json.put("specPriceList", array);
                        calcSpecPrice(json);

                    }
                }
            });
            addOnShowListener(this);
            addOnDismissListener(this);
            setOnClickListener(R.id.tv_sure);

        }


        /**
         * Posts the current request to the price endpoint, tagged with this Builder. Only a reply
         * with code 0 updates the labels; any other code leaves them unchanged. The total label
         * takes its unit from the first row, so mList must not be empty.
         */
        private void calcSpecPrice(JSONObject json) {

            OkGo.<String>post(Constants.POST_QUERY_SPEC_PRICE).tag(this).upJson(json.toString())
                    .execute(new JsonCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            JSONObject bean = JSON.parseObject(response.body());
                            if (bean.getIntValue("code") == 0) {
                                JSONObject data = bean.getJSONObject("data");
                                int goodsAmount = data.getIntValue("goodsAmount");
                                String totalGoodsPrice = data.getString("totalGoodsPrice");

                                mTvTotalNumber.setText("共"+goodsAmount+mList.get(0).getGoodsUnit()+":  ");
                                mTvPrice.setText("€"+totalGoodsPrice);
                                // Confirm is enabled only when the server total is non-zero.
                                if (goodsAmount==0){
                                    mTvSure.setEnabled(false);
                                }else {
                                    mTvSure.setEnabled(true);
                                }
                            }

                        }
                    });


        }

        /**
         * Handles the click registered for tv_sure. Confirm is disabled at once so repeat taps are
         * ignored until a later result re-enables it.
         */
        @Override
        public void onClick(View v) {
            if (v == mTvSure) {
                mTvSure.setEnabled(false);
                checkMinAmount(json);
            }
        }

        /**
         * Sums goodsAmount across specPriceList, e.g. specs of 6 and 12 give 18. With a minimum of
         * 20 a toast names the warehouse and the minimum, and confirm is re-enabled; otherwise the
         * stock check runs.
         */
        private void checkMinAmount(JSONObject json) {
            JSONArray specPriceList = json.getJSONArray("specPriceList");
            int number=0;
            for (int i = 0; i < specPriceList.size(); i++) {
               int goodsCount= specPriceList.getJSONObject(i).getIntValue("goodsAmount");
               number+=goodsCount;
            }

            if (number < minNumber) {
                mTvSure.setEnabled(true);
                // storeType 0 is labelled 国内仓, and any other value Prato仓, matching setBoxName.
                ToastUtils.show((storeType == 0 ? "国内仓" : "Prato仓") + "最低起订量: " + minNumber + unit);
            } else {
                checkGoodsStock();

            }
        }

        /**
         * Builds a separate request from the token, the shared goodsSn and the current spec list;
         * this.json still refers to the field.
         */
        private void checkGoodsStock() {
            JSONObject json=new JSONObject();
            json.put("token", SpUtils.getCustomAppProfile("token"));
            json.put("goodsSn",this.json.getString("goodsSn"));
            json.put("dataList",this.json.getJSONArray("specPriceList"));
             OkGo.<BaseResponse<List<CheckGoodsStockModel>>>post(Constants.POST_CHECK_GOODS_STOCK).tag(this)
                     .upJson(json.toString())
                     .execute(new JsonCallback<BaseResponse<List<CheckGoodsStockModel>>>() {
                         @Override
                         public void onSuccess(Response<BaseResponse<List<CheckGoodsStockModel>>> response) {
                             List<CheckGoodsStockModel> data = response.body().data;
                             // A non-empty reply lists the short specs. Each returned stockAmount
                             // is copied onto every row with the same goodsSpecId, confirm is
                             // re-enabled and the rows are redrawn.
                             if (data != null && data.size() > 0) {
                                 //有库存不足的弹出提示，并刷新列表最新数据
                                 for (CheckGoodsStockModel bean : data) {
                                     for (int i = 0; i < mList.size(); i++) {
                                         if (mList.get(i).getGoodsSpecId().equals(bean.getGoodsSpecId())) {
                                             mList.get(i).setStockAmount(bean.getStockAmount());
                                         }
                                     }
                                 }
                                 mTvSure.setEnabled(true);
                                 ToastUtils.show("有库存不足商品");
                                 mAdapter.notifyDataSetChanged();
                             } else {
                                 //库存足够，可添加购物车
                                 if (mListener != null) {
                                     // A null or empty reply means every spec has enough stock, so
                                     // the shared request JSON is passed on. Confirm is left
                                     // disabled in this branch.
                                     mListener.onAddToCart(getDialog(), Builder.this.json);
                                 }

                             }

                         }

                         // Network or parse failures re-enable confirm so the user can try again.
                         @Override
                         public void onError(Response<BaseResponse<List<CheckGoodsStockModel>>> response) {
                             super.onError(response);
                             mTvSure.setEnabled(true);
                         }
                     });
        }

        /**
         * storeType is copied into each spec entry built on tap and picks the warehouse label used
         * here and in the minimum-order toast.
         */
        public Builder setBoxName(int storeType) {
            this.storeType = storeType;
            mTvBoxName.setText(storeType == 0 ? "国内仓" : "Prato仓");
            return this;
        }

        /**
         * Sets the minimum checked on confirm and resets the total label to zero in the given
         * unit.
         */
        public Builder setMinNumber(int number, String unit) {
            this.minNumber = number;
            this.unit = unit;
            mTvMinNumber.setText("起订量: " + number + unit);
            mTvTotalNumber.setText("共0"+unit+":  ");
            return this;
        }
        public Builder setGoodsSn(String goodsSn) {
            this.goodsSn=goodsSn;
            return this;
        }

        /**
         * Appends to the current rows rather than replacing them, so calling it twice duplicates
         * specs.
         */
        public Builder setData(List<GoodsSpecListModel.KeyResponseListBean> list) {
            mList.addAll(list);
            mAdapter.notifyDataSetChanged();

            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onShow(BaseDialog dialog) {
        }

        /**
         * onCancel fires on any dismissal when a listener is set.
         */
        @Override
        public void onDismiss(BaseDialog dialog) {
            if (mListener != null) {
                mListener.onCancel(dialog);
            }
        }

        /**
         * Sets the same labels as a successful price reply, but without the trailing colon and
         * without touching confirm. mList must hold at least one row for the unit lookup.
         */
        public void updateTotalPrice(int totalNumber,String totalPrice) {
            mTvTotalNumber.setText("共"+totalNumber+mList.get(0).getGoodsUnit());
            mTvPrice.setText("€"+totalPrice);
        }
    }

    /**
     * Callbacks for the dialog's outcome: onAddToCart receives the dialog and the shared request
     * JSON, and onCancel receives the dismissed dialog.
     */
    public interface OnListener {
        void onAddToCart(BaseDialog baseDialog,JSONObject json);
        void onCancel(BaseDialog baseDialog);

    }

}
