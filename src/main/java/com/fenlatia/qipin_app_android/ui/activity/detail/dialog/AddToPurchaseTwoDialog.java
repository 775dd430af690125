/*
 * Shows a bottom dialog for picking per-spec quantities of one goods item before adding it to
 * purchase. A tab strip and a ViewPager2 show one page per spec group, and each page lists its
 * spec values with minus and plus buttons that step by the box amount. Each step changes the
 * bean's stock field, which serves as the chosen count, upserts an entry in specList, rebuilds the
 * shared json body and posts it for a price total. Confirming checks the minimum order, then
 * stock; shortages are marked on rows, otherwise the listener receives json. setTabData must run
 * before any row can be tapped.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.fenlatia.lib_base.base.AppAdapter;
import com.fenlatia.lib_base.base.BaseAdapter;
import com.fenlatia.lib_base.base.BaseDialog;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.CheckGoodsStockModel;
import com.fenlatia.lib_base.net.model.GoodsSpecListModel;
import com.fenlatia.lib_base.ui.tablayout.SegmentTabLayout;
import com.fenlatia.lib_base.ui.tablayout.listener.OnTabSelectListener;
import com.fenlatia.lib_base.util.recycler.SpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 加入采购
 */
public final class AddToPurchaseTwoDialog {

    /**
     * Keeps the view references and the request state; the add and minus handlers fill the shared
     * json, and the confirm path reads it.
     */
    public static final class Builder
            extends BaseDialog.Builder<Builder>
            implements BaseDialog.OnShowListener, BaseDialog.OnDismissListener {
        
        /**
         * Outer pager adapter with one page per spec group in mList.
         */
        private final RecyclerViewAdapter mAdapter;

        private SegmentTabLayout mTabLayout;

        private ViewPager2 mViewPager;
        /**
         * Keeps the tab strip in step when the user swipes pages; it is registered in onShow and
         * unregistered in onDismiss.
         */
        private ViewPager2.OnPageChangeCallback mCallback;

        private AppCompatTextView mTvBoxName;
        private AppCompatTextView mTvMinNumber;
        private AppCompatTextView mTvTotalNumber, mTvPrice;
        private AppCompatTextView mTvSure;
        
        /**
         * Spec groups shown by the pages; rows read from these beans directly, and the handlers
         * write the chosen count into each bean's stock field.
         */
        private List<GoodsSpecListModel.KeyResponseListBean> mList = new ArrayList<>();

        /**
         * Request body shared by the price query and the confirm path; after any step, dataList
         * and specPriceList both refer to the same array.
         */
        private JSONObject json = new JSONObject();
        private JSONArray array = new JSONArray();
        /**
         * One entry per spec value touched so far, keyed by goodsSpecId; its amount is overwritten
         * in place, and entries stay even when the amount returns to zero.
         */
        private List<JSONObject> specList = new ArrayList<>();


        /**
         * 0 selects the domestic warehouse label and any other value the Prato one; it is also
         * sent in each spec entry.
         */
        private int storeType;
        private String unit;
        private int minNumber;
        private String goodsSn;
        
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_add_to_purchase_two_layout);
            setGravity(Gravity.BOTTOM);
            // Height is four fifths of the screen, e.g. a 2000 px screen gives 1600 px.
            setHeight(PixUtils.getScreenHeight() * 4 / 5);

            mTabLayout = findViewById(R.id.tabLayout);
            mViewPager = findViewById(R.id.view_pager);
            mTvBoxName = findViewById(R.id.tv_box_name);
            mTvMinNumber = findViewById(R.id.tv_min_number);
            mTvTotalNumber = findViewById(R.id.tv_total_number);
            mTvPrice = findViewById(R.id.tv_price);
            mTvSure = findViewById(R.id.tv_sure);

            mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
                @Override
                public void onTabSelect(int position) {
                    // Only a tab next to the current page animates; a farther jump, e.g. from 0 to
                    // 2, switches without scrolling through page 1.
                    if (1 == Math.abs(mViewPager.getCurrentItem() - position)) {
                        mViewPager.setCurrentItem(position, true);
                    } else {
                        mViewPager.setCurrentItem(position, false);
                    }
                    
                }

                @Override
                public void onTabReselect(int position) {
                    
                }
            });

            mAdapter = new RecyclerViewAdapter(context);
            mAdapter.setOnAddListener(new RecyclerViewAdapter.OnAddListener() {
                @Override
                public void onMinus(int pos, int position) {
                    // pos is the spec group (page) index and position is the row within that
                    // group.
                    GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean bean =
                            mList.get(pos).getValueResponseList().get(position);
                    int stock = bean.getStock();
                    // A count of zero has nothing to subtract, so no request is sent either.
                    if (stock == 0) {
                        return;
                    }
                    // Steps down by one box, e.g. 24 with a box amount of 12 becomes 12.
                    stock -= bean.getBoxAmount();
                    mList.get(pos).getValueResponseList().get(position).setStock(stock);
                    // Rebinds every page so the minus and plus states are worked out again from
                    // the new count.
                    mAdapter.notifyDataSetChanged();

                    // This entry is used only when specList has no entry for this goodsSpecId yet.
                    JSONObject object = new JSONObject();
                    object.put("goodsAmount", mList.get(pos).getValueResponseList().get(position).getStock());
                    object.put("goodsSn", goodsSn);
                    object.put("goodsSpecId", bean.getGoodsSpecId());
                    object.put("storeType", storeType);
                    object.put("token", SpUtils.getCustomAppProfile("token"));


                    // Upsert: a matching entry takes the new amount and clears flag; otherwise the
                    // new object is appended below.
                    boolean flag = true;
                    for (int i = 0; i < specList.size(); i++) {
                        String specId = specList.get(i).getString("goodsSpecId");
                        if (bean.getGoodsSpecId().equals(specId)) {
                            specList.get(i).put("goodsAmount",
                                    mList.get(pos).getValueResponseList().get(position).getStock());
                            flag = false;
                        }
                    }
                    if (flag) {
                        specList.add(object);
                    }

                    // Parses the list's string form back into a fresh array, so the array holds
                    // copies of the specList entries, not the same objects.
                    array = JSONArray.parseArray(specList.toString());

                    json.put("dataList", array);

                    json.put("goodsSn", goodsSn);
                    json.put("specPriceList", array);
                    
                    // Every step sends one price request, and its response rewrites the total and
                    // price labels.
                    calcSpecPrice(json);
                }

                @Override
                public void onAdd(int pos, int position) {
                    GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean bean =
                            mList.get(pos).getValueResponseList().get(position);
                    int stock = bean.getStock();
                    // The count may not pass 99999; e.g. 99990 plus a box of 12 gives 100002, so
                    // the tap is ignored and nothing is sent.
                    stock += bean.getBoxAmount();
                    if (stock > 99999) {
                        return;
                    }
                    // No stock limit is checked here; the row binding disables the plus button
                    // once stockAmount is known.
                    mList.get(pos).getValueResponseList().get(position).setStock(stock);
                    mAdapter.notifyDataSetChanged();

                    JSONObject object = new JSONObject();
                    object.put("goodsAmount", mList.get(pos).getValueResponseList().get(position).getStock());
                    object.put("goodsSn", goodsSn);
                    object.put("goodsSpecId", bean.getGoodsSpecId());
                    object.put("storeType", storeType);
                    object.put("token", SpUtils.getCustomAppProfile("token"));

                    boolean flag = true;
                    for (int i = 0; i < specList.size(); i++) {
                        String specId = specList.get(i).getString("goodsSpecId");
                        if (bean.getGoodsSpecId().equals(specId)) {
                            specList.get(i).put("goodsAmount",
                                    mList.get(pos).getValueResponseList().get(position).getStock());
                            flag = false;
                        }
                    }
                    if (flag) {
                        specList.add(object);
                    }

                    array = JSONArray.parseArray(specList.toString());

                    json.put("dataList", array);

                    json.put("goodsSn", goodsSn);
                    json.put("specPriceList", array);
                    
                    calcSpecPrice(json);
                }
            });

            mCallback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    mTabLayout.setCurrentTab(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    
                }
            };

            addOnShowListener(this);
            addOnDismissListener(this);
            setOnClickListener(R.id.tv_sure);
        }

        private void calcSpecPrice(JSONObject json) {
            // The request is tagged with this builder, so it can be grouped with the stock check
            // by that tag.
            OkGo.<String>post(Constants.POST_QUERY_SPEC_PRICE)
                    .tag(this)
                    .upJson(json.toString())
                    .execute(new JsonCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            JSONObject jsonObject = JSON.parseObject(response.body());
                            // Only code 0 updates the labels; any other code leaves the previous
                            // total shown.
                            if (jsonObject.getIntValue("code") == 0) {
                                jsonObject = jsonObject.getJSONObject("data");
                                int goodsAmount = jsonObject.getIntValue("goodsAmount");
                                String totalAmount = jsonObject.getString("totalGoodsPrice");
                                // The unit shown is read from the first row of the first spec
                                // group.
                                mTvTotalNumber.setText("共" + goodsAmount + mList.get(0).getValueResponseList().get(0).getGoodsUnit() + ":  ");
                                mTvPrice.setText("€" + totalAmount);
                                // Confirm is enabled only when the server total is above zero.
                                if (goodsAmount == 0) {
                                    mTvSure.setEnabled(false);
                                } else {
                                    mTvSure.setEnabled(true);
                                }
                            }
                        }
                    });
        }

        @Override
        public void onClick(View view) {
            if (view == mTvSure) {
                // Disabled at once so a second tap can't start another check while this one runs;
                // the minimum-order, shortage and error paths enable it again.
                mTvSure.setEnabled(false);
                checkMinAmount(json);
            }
        }

        private void checkMinAmount(JSONObject json) {
            // Adds the amounts of all spec entries, e.g. 12 + 24 = 36; against a minNumber of 50
            // this shows the minimum-order toast instead of checking stock.
            int sum = 0;
            JSONArray array = json.getJSONArray("specPriceList");
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                int goodsAmount = object.getIntValue("goodsAmount");
                sum += goodsAmount;
            }
            if (sum < minNumber) {
                mTvSure.setEnabled(true);
                String box = storeType == 0 ? "国内仓" : "Prato仓";
                String tip = box + "最低起订量 " + minNumber + unit;
                ToastUtils.show(tip);
            } else {
                checkGoodsStock();
            }
        }

        /**
         * 检查库存
         */
        private void checkGoodsStock() {
            // The stock check body carries the token, goodsSn and the current spec entries as
            // dataList.
            JSONObject object = new JSONObject();
            object.put("token", SpUtils.getCustomAppProfile("token"));
            object.put("goodsSn", json.getString("goodsSn"));
            object.put("dataList", json.getJSONArray("specPriceList"));
            OkGo.<BaseResponse<List<CheckGoodsStockModel>>>post(Constants.POST_CHECK_GOODS_STOCK)
                    .tag(this)
                    .upJson(object.toString())
                    .execute(new JsonCallback<BaseResponse<List<CheckGoodsStockModel>>>() {
                        @Override
                        public void onSuccess(Response<BaseResponse<List<CheckGoodsStockModel>>> response) {
                            List<CheckGoodsStockModel> list = response.body().data;
                            // A non-empty list means some specs are short: each returned spec's
                            // stockAmount is copied onto its matching row, and tabPosition ends as
                            // the group of the last match found.
                            if (list != null && list.size() > 0) {
                                int tabPosition = 0;
                                for (CheckGoodsStockModel model : list) {
                                    for (int i = 0; i < mList.size(); i++) {
                                        GoodsSpecListModel.KeyResponseListBean bean = mList.get(i);
                                        for (int j = 0; j < bean.getValueResponseList().size(); j++) {
                                            GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean data = bean.getValueResponseList().get(j);
                                            if (model.getGoodsSpecId().equals(data.getGoodsSpecId())) {
                                                mList.get(i).getValueResponseList().get(j)
                                                        .setStockAmount(model.getStockAmount());
                                                tabPosition = i;
                                            }
                                        }
                                    }
                                }
                                mTvSure.setEnabled(true);
                                ToastUtils.show("有库存不足商品");
                                // Rebinding the rows shows the stock labels and the "not enough"
                                // marks and limits the plus buttons.
                                mAdapter.setData(mList);
                                mTabLayout.setCurrentTab(tabPosition, false);
                                mViewPager.setCurrentItem(tabPosition, false);
                            } else {
                                // A null or empty list means every spec has stock, so the shared
                                // json goes to the listener; the dialog is not dismissed here.
                                if (mListener != null) {
                                    mListener.onAddToCart(getDialog(), json);
                                }
                            }
                        }

                        @Override
                        public void onError(Response<BaseResponse<List<CheckGoodsStockModel>>> response) {
                            // A failed request makes confirm usable again so the user can retry.
                            super.onError(response);
                            mTvSure.setEnabled(true);
                        }
                    });
        }

        /**
         * Sets the storeType sent in each spec entry and shows the matching warehouse label.
         */
        @SuppressWarnings("all")
        public Builder setBoxName(int storeType) {
            this.storeType = storeType;
            mTvBoxName.setText(storeType == 0 ? "国内仓" : "Prato仓");
            return this;
        }
        
        @SuppressWarnings("all")
        public Builder setMinNumber(int minNumber, String unit) {
            this.minNumber = minNumber;
            this.unit = unit;
            mTvTotalNumber.setText("共0" + unit + ":  ");
            mTvMinNumber.setText("起订量: " + minNumber + unit);
            return this;
        }

        @SuppressWarnings("all")
        public Builder setGoodsSn(String sn) {
            goodsSn = sn;
            return this;
        }

        @SuppressWarnings("all")
        public Builder setTabData(List<GoodsSpecListModel.KeyResponseListBean> list) {
            List<String> titles = new ArrayList<>();
            for (GoodsSpecListModel.KeyResponseListBean bean : list) {
                titles.add(bean.getSpecValue());
            }
            String[] strings = titles.toArray(new String[titles.size()]);

            mList.addAll(list);
            mAdapter.setData(mList);
            mViewPager.setAdapter(mAdapter);

            // 关联 ViewPager
            mTabLayout.setViewPager(mViewPager, strings);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onShow(BaseDialog dialog) {
            // Starts syncing tabs to page swipes while the dialog is shown.
            mViewPager.registerOnPageChangeCallback(mCallback);
        }

        @Override
        public void onDismiss(BaseDialog dialog) {
            // Runs on any dismissal, so onCancel also fires after a dialog closed following
            // onAddToCart.
            mViewPager.unregisterOnPageChangeCallback(mCallback);
            // 回调取消监听
            if (mListener != null) {
                mListener.onCancel(dialog);
            }
        }
    }

    /**
     * Each item is a spec group drawn as a page that holds its own nested list of spec values.
     */
    private static final class RecyclerViewAdapter extends AppAdapter<GoodsSpecListModel.KeyResponseListBean> {
        private OnAddListener mListener;

        private RecyclerViewAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder();
        }

        private void setOnAddListener(OnAddListener listener) {
            mListener = listener;
        }

        /**
         * Carries the group index as well as the row index up to the builder.
         */
        private interface OnAddListener {
            void onMinus(int pos, int position);
            void onAdd(int pos, int position);
        }

        /**
         * Its item view is a RecyclerView built in code and filled with MATCH_PARENT in both
         * directions.
         */
        private final class ViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

            private final AddressAdapter mAdapter;

            @SuppressLint("Recycle")
            ViewHolder() {
                super(new RecyclerView(RecyclerViewAdapter.this.getContext()));

                RecyclerView recyclerView = ((RecyclerView) getItemView());
                recyclerView.setNestedScrollingEnabled(true);
                recyclerView.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
                // Adds 9 dp of space below each row.
                recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, PixUtils.dp2px(9)));
                
                mAdapter = new AddressAdapter(getContext());
                recyclerView.setAdapter(mAdapter);
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onBindView(int pos) {
                // Each bind gives the inner adapter this group's rows and a listener that captures
                // pos, so row taps reach the builder with both indices.
                GoodsSpecListModel.KeyResponseListBean keyResponseListBean = getItem(pos);
                mAdapter.setData(keyResponseListBean.getValueResponseList());
                mAdapter.setOnAddListener(new AddressAdapter.OnAddListener() {
                    @Override
                    public void onMinus(int position) {
                        if (mListener != null) {
                            mListener.onMinus(pos, position);
                        }
                    }

                    @Override
                    public void onAdd(int position) {
                        if (mListener != null) {
                            mListener.onAdd(pos, position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Inner adapter with one row per spec value, showing price, box size, count and, after a stock
     * check, the stock.
     */
    private static final class AddressAdapter extends AppAdapter<GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean> {
        private OnAddListener mListener;

        private AddressAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with no parent, then given full width and a fixed 101 dp height.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_add_to_purchase_layout, null);
            view.setLayoutParams(new ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    PixUtils.dp2px(101)
            ));
            return new ViewHolder(view);
        }

        private void setOnAddListener(OnAddListener listener) {
            mListener = listener;
        }

        private interface OnAddListener {
            void onMinus(int position);
            void onAdd(int position);
        }

        private final class ViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {
            AppCompatTextView tvTitle;
            AppCompatTextView tv_number, tv_box, tv_price, tv_not_enough, tv_stock;
            AppCompatImageView ivImg;
            AppCompatImageView iv_item_minus, iv_item_plus;

            private ViewHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tv_title);
                iv_item_minus = itemView.findViewById(R.id.iv_item_minus);
                iv_item_plus = itemView.findViewById(R.id.iv_item_plus);
                tv_number = itemView.findViewById(R.id.tv_number);
                tv_box = itemView.findViewById(R.id.tv_box);
                tv_price = itemView.findViewById(R.id.tv_price);
                tv_not_enough = itemView.findViewById(R.id.tv_not_enough);
                tv_stock = itemView.findViewById(R.id.tv_stock);
                ivImg = itemView.findViewById(R.id.iv_img);

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onBindView(int position) {
                GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean bean = getItem(position);
                tvTitle.setText(bean.getSpecValue());
                // E.g. a box amount of 12 gives "12" + unit + "/箱".
                tv_box.setText(bean.getBoxAmount() + bean.getGoodsUnit() + "/箱");
                tv_price.setText("€" + bean.getEuroPrice() + "/" + bean.getGoodsUnit());
                tv_number.setText("" + bean.getStock());

                // stockAmount stays empty until a stock check reports this spec; until then plus
                // is always enabled.
                String stockAmount = bean.getStockAmount();
                if (TextUtils.isEmpty(stockAmount)) {
                    tv_not_enough.setVisibility(View.GONE);
                    tv_stock.setVisibility(View.GONE);
                    iv_item_plus.setEnabled(true);
                    iv_item_plus.setImageResource(R.drawable.icon_plus);
                } else {
                    tv_stock.setVisibility(View.VISIBLE);
                    tv_stock.setText("库存: " + bean.getStockAmount());
                    // The stock arrives as a string and is parsed here for the comparisons below.
                    int goodsAmount = Integer.parseInt(stockAmount);
                    // Plus stays enabled only if one more box fits: stock 30, box 12, count 24
                    // gives 36 > 30, so it is disabled; count 12 gives 24, so it stays enabled.
                    if (bean.getStock() < goodsAmount) {
                        if (bean.getStock() + bean.getBoxAmount() > goodsAmount) {
                            iv_item_plus.setEnabled(false);
                            iv_item_plus.setImageResource(R.drawable.icon_plus_enable);
                        } else {
                            iv_item_plus.setEnabled(true);
                            iv_item_plus.setImageResource(R.drawable.icon_plus);
                        }
                    } else {
                        iv_item_plus.setEnabled(false);
                        iv_item_plus.setImageResource(R.drawable.icon_plus_enable);
                    }
                    // Marks the row when stock is below one box or below the chosen count, e.g.
                    // stock 30 with a count of 36.
                    if (goodsAmount < bean.getBoxAmount() || goodsAmount < bean.getStock()) {
                        tv_not_enough.setVisibility(View.VISIBLE);
                    } else {
                        tv_not_enough.setVisibility(View.GONE);
                    }
                }
                
                // Reads the count back from the label just set; zero disables minus.
                if (Integer.parseInt(tv_number.getText().toString()) == 0) {
                    iv_item_minus.setEnabled(false);
                    iv_item_minus.setImageResource(R.drawable.icon_minus_enable);
                } else {
                    iv_item_minus.setEnabled(true);
                    iv_item_minus.setImageResource(R.drawable.icon_minus);
                }

                // Loads the image center-cropped with 3 dp rounded corners.
                GlideApp.with(getContext()).load(bean.getFileUrl())
                        .transform(new MultiTransformation<>(new CenterCrop(),
                                new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                                getContext().getResources().getDisplayMetrics()))))
                        .into(ivImg);

                // Listeners are set again on each bind with the current position captured.
                iv_item_minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onMinus(position);
                        }
                    }
                });
                iv_item_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onAdd(position);
                        }
                    }
                });
            }
        }
    }

    /**
     * onAddToCart receives the dialog and the shared json body; onCancel is called on every
     * dismissal.
     */
    public interface OnListener {

        /**
         * 选择完成
         */
        void onAddToCart(BaseDialog dialog, JSONObject object);

        /**
         * 取消选择
         */
        void onCancel(BaseDialog dialog);
    }
}
