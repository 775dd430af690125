/*
 * A bottom-sheet dialog for picking per-spec quantities of one product across warehouse groups and
 * submitting them to the cart. Outer tabs switch between groups (one per GoodsSpecListModel), each
 * group page has inner segment tabs over its key list, and each inner page is a list of values
 * with plus and minus buttons. A tap bubbles up through three adapter listeners as group, tab and
 * value indexes to the Builder. The Builder changes the value's chosen amount, rebuilds the shared
 * request JSON and asks the server for the price. Confirming checks the warehouse minimums, then
 * server stock, and only then hands the JSON to OnListener.onAddToCart.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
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
import com.fenlatia.lib_base.base.BaseDialog;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.CheckGoodsStockModel;
import com.fenlatia.lib_base.net.model.GoodsSpecListModel;
import com.fenlatia.lib_base.ui.tablayout.CommonTabLayout;
import com.fenlatia.lib_base.ui.tablayout.SegmentTabLayout;
import com.fenlatia.lib_base.ui.tablayout.entity.CustomTabEntity;
import com.fenlatia.lib_base.ui.tablayout.entity.TabEntity;
import com.fenlatia.lib_base.ui.tablayout.listener.OnTabSelectListener;
import com.fenlatia.lib_base.util.recycler.SpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.lib_base.util.toast.Toasty;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public final class AddToPurchaseFourDialog {

    /**
     * Builds and drives the dialog. setData must be called before showing, because it is what
     * attaches the adapter to the outer pager and fills the tabs.
     */
    public static final class Builder
            extends BaseDialog.Builder<Builder>
            implements BaseDialog.OnShowListener, BaseDialog.OnDismissListener {
        /**
         * Receives the final cart JSON and dismissal; every use is null-checked, so it may stay
         * unset.
         */
        private OnListener mListener;

        /**
         * Warehouse groups in tab order; the adapter listener indexes into it by group, key tab
         * and value position, and the chosen amount lives in each value's stock field.
         */
        private List<GoodsSpecListModel> mList = new ArrayList<>();
        private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

        private CommonTabLayout mTabLayout;
        private ViewPager2 mViewPager;

        private AppCompatTextView mTvTotalNumber, mTvPrice, mTvSure;
        private final TabPagerAdapter mAdapter;

        /**
         * Request body shared by the price query, the minimum check and the stock check. It holds
         * dataList and specPriceList, which point to the same array, and the goodsSn of the group
         * last tapped.
         */
        private JSONObject json = new JSONObject();
        private JSONArray array = new JSONArray();
        /**
         * Every spec touched so far, one entry per storeType and goodsSpecId pair. An entry stays
         * in the list after its amount drops back to 0.
         */
        private List<JSONObject> specList = new ArrayList<>();

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_add_to_purchase_four_layout);
            setGravity(Gravity.BOTTOM);
            // The sheet takes four fifths of the screen height; on a 2000 px screen that is 1600
            // px.
            setHeight(PixUtils.getScreenHeight() * 4 / 5);

            mTabLayout = ((CommonTabLayout) findViewById(R.id.tabLayout));
            mViewPager = ((ViewPager2) findViewById(R.id.view_pager));

            mTvTotalNumber = (AppCompatTextView) findViewById(R.id.tv_total_number);
            mTvPrice = (AppCompatTextView) findViewById(R.id.tv_price);
            mTvSure = (AppCompatTextView) findViewById(R.id.tv_sure);

            // Swiping is turned off, so only the outer tabs change the warehouse page and the tab
            // styling below stays in step with it.
            mViewPager.setUserInputEnabled(false);
            mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
                @Override
                public void onTabSelect(int position) {
                    mViewPager.setCurrentItem(position);

                    // Position 0 and position 1 each get their own background and show their
                    // second title while hiding the other tab's. Any other position only moves the
                    // pager.
                    if (position == 0) {
                        mTabLayout.setBackgroundResource(R.drawable.bg_warehouse_left);
                        mTabLayout.showTitle2(0);
                        mTabLayout.hideTitle2(1);
                    } else if (1 == position) {
                        mTabLayout.setBackgroundResource(R.drawable.bg_warehouse_right);
                        mTabLayout.showTitle2(1);
                        mTabLayout.hideTitle2(0);
                    }
                }

                @Override
                public void onTabReselect(int position) {

                }
            });

            mAdapter = new TabPagerAdapter(context);
            mAdapter.setOnAddListener(new TabPagerAdapter.OnTabAddListener() {
                @Override
                public void onMinus(int group, int tab, int position) {
                    // The stock field holds the chosen amount, which is also shown in the row's
                    // number text, not the warehouse stock.
                    int stock = mList.get(group).getKeyResponseList().get(tab).getValueResponseList().get(position).getStock();
                    GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean entity = mList.get(group).getKeyResponseList().get(tab).getValueResponseList().get(position);
                    // An amount already at 0 is left alone and no price request is sent.
                    if (stock == 0) return;

                    // Amounts move in whole boxes. With boxAmount 6, an amount of 12 becomes 6.
                    stock = stock - entity.getBoxAmount();

                    mList.get(group).getKeyResponseList().get(tab).getValueResponseList().get(position).setStock(stock);
                    JSONObject object = new JSONObject();
                    object.put("goodsAmount", mList.get(group).getKeyResponseList().get(tab).getValueResponseList().get(position).getStock());
                    object.put("goodsSn", mList.get(group).getGoodsSn());
                    object.put("goodsSpecId", entity.getGoodsSpecId());
                    object.put("storeType", mList.get(group).getStoreType());
                    object.put("token", SpUtils.getCustomAppProfile("token"));

                    // If an entry with the same storeType and goodsSpecId exists, its goodsAmount
                    // is overwritten in place. Otherwise the new object is appended, so the list
                    // never holds the same pair twice.
                    boolean isAdd = true;
                    for (int i = 0; i < specList.size(); i++) {
                        if (specList.get(i).getIntValue("storeType") == mList.get(group).getStoreType() && entity.getGoodsSpecId().equals(specList.get(i).getString("goodsSpecId"))) {
                            isAdd = false;
                            specList.get(i).put("goodsAmount", mList.get(group).getKeyResponseList().get(tab).getValueResponseList().get(position).getStock());
                        }
                    }

                    if (isAdd)
                        specList.add(object);


                    // specList is written to a string and parsed again, so array is a fresh copy
                    // that later edits to specList entries do not reach until the next rebuild.
                    array = JSONArray.parseArray(specList.toString());
                    json.put("dataList", array);
                    json.put("goodsSn", mList.get(group).getGoodsSn());
                    json.put("specPriceList", array);

                    calcSpecPrice(json);
                }

                @Override
                public void onAdd(int group, int tab, int position) {
                    GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean entity = mList.get(group).getKeyResponseList().get(tab).getValueResponseList().get(position);

                    // Adding also moves by one box; with boxAmount 6, 0 goes to 6 and then to 12.
                    int stock = entity.getStock() + entity.getBoxAmount();

                    // Amounts above 99999 are refused, and nothing changes or is sent.
                    if (stock > 99999) return;
                    mList.get(group).getKeyResponseList().get(tab).getValueResponseList().get(position).setStock(stock);

                    JSONObject object = new JSONObject();
                    object.put("goodsAmount", mList.get(group).getKeyResponseList().get(tab).getValueResponseList().get(position).getStock());
                    object.put("goodsSn", mList.get(group).getGoodsSn());
                    object.put("goodsSpecId", entity.getGoodsSpecId());
                    object.put("storeType", mList.get(group).getStoreType());
                    object.put("token", SpUtils.getCustomAppProfile("token"));

                    // The merge works as in onMinus: the first add of a spec appends an entry with
                    // goodsAmount 6, and the second add overwrites it to 12.
                    boolean isAdd = true;
                    for (int i = 0; i < specList.size(); i++) {
                        if (specList.get(i).getIntValue("storeType") == mList.get(group).getStoreType() && entity.getGoodsSpecId().equals(specList.get(i).getString("goodsSpecId"))) {
                            isAdd = false;
                            specList.get(i).put("goodsAmount", mList.get(group).getKeyResponseList().get(tab).getValueResponseList().get(position).getStock());
                        }
                    }

                    if (isAdd)
                        specList.add(object);


                    // Both keys get the same rebuilt array, because the price endpoint and the
                    // later checks each read one of them.
                    array = JSONArray.parseArray(specList.toString());
                    json.put("dataList", array);
                    json.put("goodsSn", mList.get(group).getGoodsSn());
                    json.put("specPriceList", array);

                    calcSpecPrice(json);
                }
            });
            addOnShowListener(this);
            addOnDismissListener(this);
            // Routes taps on the confirm button to onClick.
            setOnClickListener(R.id.tv_sure);
        }

        /**
         * Posts the current selection to the price endpoint, tagged with this builder. Only a body
         * with code 0 updates the total line, the euro price and the confirm button.
         */
        private void calcSpecPrice(JSONObject json) {
            OkGo.<String>post(Constants.POST_QUERY_SPEC_PRICE)
                    .tag(this)
                    .upJson(json.toString())
                    .execute(new JsonCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            JSONObject object = JSON.parseObject(response.body());
                            if (object.getIntValue("code") == 0) {
                                JSONObject data = object.getJSONObject("data");
                                int totalAmount = data.getIntValue("goodsAmount");
                                String totalPrice = data.getString("totalGoodsPrice");

                                // The unit comes from the first group, so the total counts all
                                // warehouses under one unit.
                                mTvTotalNumber.setText("共"+ totalAmount + mList.get(0).getGoodsUnit() + ":  ");
                                mTvPrice.setText("€" + totalPrice);

                                // Confirm is enabled only while the server total is above zero.
                                if (totalAmount == 0) {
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
                // The button is disabled before the checks begin so repeat taps cannot start a
                // second round. Each path that stops short of onAddToCart turns it back on.
                mTvSure.setEnabled(false);
                checkMinAmount(json);
            }
        }

        /**
         * Sums the chosen amounts per warehouse: storeType 0 counts as domestic and any other
         * value as Prato. For example, entries of 6 and 4 at type 0 and 12 at type 1 give domestic
         * 10 and prato 12. Each group is then checked against its own minimum.
         */
        private void checkMinAmount(JSONObject json) {

            JSONArray specPriceList = json.getJSONArray("specPriceList");
            int domestic = 0;
            int prato = 0;
            for (int i = 0; i < specPriceList.size(); i++) {
                JSONObject item = specPriceList.getJSONObject(i);

                if (item.getIntValue("storeType") == 0) {
                    domestic += item.getIntValue("goodsAmount");
                } else {
                    prato += item.getIntValue("goodsAmount");
                }
            }

            boolean isError = false;
            for (GoodsSpecListModel model : mList) {
                // The toast position is set to center on every pass so the minimum-order toasts
                // below appear mid-screen.
                Toasty.Config.getInstance().setGravity(Gravity.CENTER).apply();

                // A warehouse with nothing chosen is skipped, so its minimum applies only once it
                // is used. For example, a minimum of 10 against 6 chosen shows the toast. isError
                // true means at least one minimum failed, and submission stops.
                if (model.getStoreType() == 0) {
                    if (domestic == 0) continue;
                    int minOrderAmount = model.getMinOrderAmount();
                    if (domestic < minOrderAmount) {
                        isError = true;
                        String msg = "国内仓最低起订量: " + minOrderAmount + model.getGoodsUnit();
                        Toasty.custom(getContext(), msg,null,Toast.LENGTH_SHORT,false).show();
                    }
                } else {
                    if (prato == 0) continue;
                    int minOrderAmount = model.getMinOrderAmount();
                    if (prato < minOrderAmount) {
                        isError = true;
                        String msg = "Prato仓最低起订量: " + minOrderAmount + model.getGoodsUnit();
                        Toasty.custom(getContext(), msg,null,Toast.LENGTH_SHORT,false).show();
                    }
                }
            }

            // Only when no group failed does the request go on to the server stock check.
            // Otherwise each failing group has already shown its own toast.
            if (isError == false) {
                //商品库存验证
                checkGoodsStock();
            } else {
                mTvSure.setEnabled(true);
            }
        }

        /**
         * Sends the token, goodsSn and selected specs to the stock endpoint. A non-empty reply
         * lists short specs; a null or empty reply means everything is in stock.
         */
        private void checkGoodsStock() {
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
                            // Each short spec is matched to every value with the same goodsSpecId
                            // and storeType. The value takes the returned stock amount, and its
                            // group's tab is set to the matching key index. When several keys
                            // match in one group, the last one decides the tab.
                            if (list != null && list.size() > 0) {
                                for (CheckGoodsStockModel model : list) {

                                    for (int i = 0; i < mList.size(); i++) {
                                        GoodsSpecListModel group = mList.get(i);

                                        for (int j = 0; j < group.getKeyResponseList().size(); j++) {

                                            for (int k = 0; k < group.getKeyResponseList().get(j).getValueResponseList().size(); k++) {
                                                GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean value = group.getKeyResponseList().get(j).getValueResponseList().get(k);

                                                if (model.getGoodsSpecId().equals(value.getGoodsSpecId()) && group.getStoreType() == model.getStoreType()) {
                                                    mList.get(i).getKeyResponseList().get(j).getValueResponseList().get(k).setStockAmount(model.getStockAmount());
                                                    mList.get(i).setTab(j);
                                                }
                                            }
                                        }
                                    }

                                }

                                mTvSure.setEnabled(true);
                                ToastUtils.show("有库存不足商品");
                                // Re-setting the data rebinds the pages, so each group reopens on
                                // the tab recorded above and its rows show stock labels and
                                // limits.
                                mAdapter.setData(mList);
                            } else {
                                // The confirm button stays disabled on this path; the listener
                                // receives the dialog and the same json used for pricing.
                                if (mListener != null)
                                    mListener.onAddToCart(getDialog(), json);
                            }
                        }

                        @Override
                        public void onError(Response<BaseResponse<List<CheckGoodsStockModel>>> response) {
                            super.onError(response);
                            // A failed stock request re-enables confirm so the user can retry.
                            mTvSure.setEnabled(true);
                        }
                    });
        }


        /**
         * 设置数据
         */
        public Builder setData(List<GoodsSpecListModel> data) {
            // Reads the unit from the first group, so an empty list throws here. The total line
            // starts at zero before any price request is made.
            mTvTotalNumber.setText("共0" + data.get(0).getGoodsUnit() + ":  ");

            List<String> amountText = new ArrayList<>();
            for (GoodsSpecListModel model : data) {
                // A tab is titled for the domestic warehouse only when storeType is 0; any other
                // value gets the Prato title. The minimum-order text goes on the tab's second
                // line.
                mTabEntities.add(new TabEntity(model.getStoreType() == 0 ? "国内仓" : "Prato仓", R.mipmap.ic_launcher, R.mipmap.ic_launcher));
                amountText.add("起订量: " + model.getMinOrderAmount() + model.getGoodsUnit());
            }

            mTabLayout.setTabData(mTabEntities, amountText);

            mList.addAll(data);
            mAdapter.setData(mList);

            mViewPager.setAdapter(mAdapter);
            return this;
        }

        /**
         * 设置监听
         */
        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onShow(BaseDialog dialog) {

        }

        @Override
        public void onDismiss(BaseDialog dialog) {
            // Runs on each dismissal the base dialog reports and forwards it as onCancel.
            if (mListener != null) {
                mListener.onCancel(dialog);
            }
        }
    }

    /**
     * One pager page per warehouse group. Each page holds its own inner tab strip and pager for
     * that group's keys.
     */
    private static final class TabPagerAdapter extends AppAdapter<GoodsSpecListModel> {
        private OnTabAddListener mListener;

        private TabPagerAdapter(@NonNull Context context) {
            super(context);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so match-parent params are set by hand; ViewPager2
            // requires its pages to fill it.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_add_to_purchase_four_layout, null);
            view.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new ViewHolder(view);
        }

        private void setOnAddListener(OnTabAddListener listener) {
            mListener = listener;
        }

        /**
         * Carries group, key tab and value position up to the Builder.
         */
        private interface OnTabAddListener {
            void onMinus(int group, int tab, int position);
            void onAdd(int group, int tab, int position);
        }

        private final class ViewHolder extends AppAdapter<GoodsSpecListModel>.ViewHolder {

            private ViewPager2 viewPager;
            private SegmentTabLayout tabLayout;

            private SPUTabAdapter mAdapter;

            private ViewHolder(@NonNull View itemView) {
                super(itemView);
                tabLayout = ((SegmentTabLayout) findViewById(R.id.tabLayout));
                viewPager = ((ViewPager2) findViewById(R.id.view_pager));
                tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
                    @Override
                    public void onTabSelect(int position) {
                        // Only a jump to a neighboring page is animated; farther jumps switch
                        // directly.
                        if (1 == Math.abs(viewPager.getCurrentItem() - position)) {
                            viewPager.setCurrentItem(position, true);
                        } else {
                            viewPager.setCurrentItem(position, false);
                        }
                    }

                    @Override
                    public void onTabReselect(int position) {

                    }
                });

                // Keeps the segment tabs in step when the inner pager changes page from code or
                // from a swipe.
                viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);

                        tabLayout.setCurrentTab(position);
                    }
                });
                // Each page holder owns one inner adapter and reuses it for every group bound to
                // it.
                mAdapter = new SPUTabAdapter(getContext());
            }

            @Override
            public void onBindView(int position) {
                GoodsSpecListModel model = getItem(position);

                List<String> titleList = new ArrayList<>();
                for (GoodsSpecListModel.KeyResponseListBean bean : model.getKeyResponseList())
                    titleList.add(bean.getSpecValue());

                // Inner tab titles are the spec values of the group's keys, in list order.
                String[] mTitles = titleList.toArray(new String[titleList.size()]);

                mAdapter.setData(model.getKeyResponseList());

                viewPager.setAdapter(mAdapter);
                tabLayout.setViewPager(viewPager, mTitles);

                // Restores the key tab saved on the model, which is the one the stock check
                // marked, without animation.
                tabLayout.setCurrentTab(model.getTab(), false);
                viewPager.setCurrentItem(model.getTab(), false);

                // The listener is replaced on each bind and captures this page's position as the
                // group index that goes ahead of the key and value indexes.
                mAdapter.setOnAddListener(new SPUTabAdapter.OnAddListener() {
                    @Override
                    public void onMinus(int tab, int valuePosition) {
                        if (mListener != null) {
                            mListener.onMinus(position, tab, valuePosition);
                        }
                    }

                    @Override
                    public void onAdd(int tab, int valuePosition) {
                        if (mListener != null) {
                            mListener.onAdd(position, tab, valuePosition);
                        }
                    }
                });
            }
        }
    }

    /**
     * One inner page per key of a group, each a list of that key's values.
     */
    private static final class SPUTabAdapter extends AppAdapter<GoodsSpecListModel.KeyResponseListBean> {

        private OnAddListener mListener;
        private SPUTabAdapter(@NonNull Context context) {
            super(context);
        }

        @NonNull
        @Override
        public SPUTabAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder();
        }

        private void setOnAddListener(OnAddListener listener) {
            mListener = listener;
        }

        /**
         * Adds the key tab index to the value position before passing the tap on.
         */
        private interface OnAddListener {
            void onMinus(int tab, int position);
            void onAdd(int tab, int position);
        }

        private final class ViewHolder
                extends AppAdapter<GoodsSpecListModel.KeyResponseListBean>.ViewHolder {

            private final SKUAdapter mAdapter;

            private ViewHolder() {
                // The page view is a RecyclerView built in code instead of inflated, so its layout
                // params and spacing are set up here.
                super(new RecyclerView(getContext()));

                RecyclerView recyclerView = (RecyclerView) getItemView();
                recyclerView.setNestedScrollingEnabled(true);
                // Match-parent size is needed because this view is a ViewPager2 page.
                recyclerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Adds a 9 dp spacing decoration between the value rows.
                recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0,0, PixUtils.dp2px(9)));

                mAdapter = new SKUAdapter(getContext());
                recyclerView.setAdapter(mAdapter);
            }

            @Override
            public void onBindView(int position) {
                GoodsSpecListModel.KeyResponseListBean bean = getItem(position);
                mAdapter.setData(bean.getValueResponseList());

                // Rebound on each bind so the captured position is the key tab shown on this page.
                mAdapter.setOnAddListener(new SKUAdapter.OnAddListener() {
                    @Override
                    public void onMinus(int valuePosition) {
                        if (mListener != null) {
                            mListener.onMinus(position, valuePosition);
                        }
                    }

                    @Override
                    public void onAdd(int valuePosition) {
                        if (mListener != null) {
                            mListener.onAdd(position, valuePosition);
                        }
                    }
                });
            }
        }
    }

    /**
     * Rows for a key's values, each with an image, box size, euro price, amount and plus and minus
     * buttons.
     */
    private static final class SKUAdapter
            extends AppAdapter<GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean> {

        private OnAddListener mListener;

        private SKUAdapter(@NonNull Context context) {
            super(context);
        }

        @NonNull
        @Override
        public SKUAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_add_to_purchase_layout, null);
            // Each row is fixed at 101 dp high and spans the full width.
            view.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PixUtils.dp2px(101)));
            return new ViewHolder(view);
        }

        private void setOnAddListener(OnAddListener listener) {
            mListener = listener;
        }

        /**
         * Passes only the row position; the outer holders add the key and group indexes.
         */
        private interface OnAddListener {
            void onMinus(int position);
            void onAdd(int position);
        }

        private final class ViewHolder
                extends AppAdapter<GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean>.ViewHolder {

            private AppCompatTextView tvTitle;
            private AppCompatImageView iv_item_minus, iv_item_plus;
            private AppCompatTextView tv_number;

            private AppCompatTextView tv_box, tv_price, tv_not_enough;

            private AppCompatTextView tv_stock;

            private AppCompatImageView ivImg;

            private ViewHolder(@NonNull View itemView) {
                super(itemView);

                tvTitle = (AppCompatTextView) findViewById(R.id.tv_title);
                iv_item_minus = (AppCompatImageView) findViewById(R.id.iv_item_minus);
                iv_item_plus = (AppCompatImageView) findViewById(R.id.iv_item_plus);
                tv_number = (AppCompatTextView) findViewById(R.id.tv_number);
                tv_box = (AppCompatTextView) findViewById(R.id.tv_box);
                tv_price = (AppCompatTextView) findViewById(R.id.tv_price);
                tv_not_enough = (AppCompatTextView) findViewById(R.id.tv_not_enough);
                tv_stock = (AppCompatTextView) findViewById(R.id.tv_stock);
                ivImg = (AppCompatImageView) findViewById(R.id.iv_img);
            }

            @Override
            public void onBindView(int position) {
                GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean entity = getItem(position);

                tvTitle.setText(entity.getSpecValue());
                // Box text reads as the box amount, unit and a per-box suffix, and price text as
                // euros per unit.
                tv_box.setText(entity.getBoxAmount() + entity.getGoodsUnit() + "/箱");
                tv_price.setText("€" + entity.getEuroPrice() + "/" + entity.getGoodsUnit());
                tv_number.setText(entity.getStock() + "");

                // An empty stockAmount means no stock check has reported this value, so the stock
                // labels are hidden and plus is allowed.
                String stockAmount = entity.getStockAmount();
                if (TextUtils.isEmpty(stockAmount)) {
                    tv_not_enough.setVisibility(View.GONE);
                    tv_stock.setVisibility(View.GONE);
                    iv_item_plus.setEnabled(true);
                    iv_item_plus.setImageResource(R.drawable.icon_plus);
                } else {
                    tv_stock.setVisibility(View.VISIBLE);
                    tv_stock.setText("库存: " + entity.getStockAmount());

                    int stock = Integer.parseInt(stockAmount);

                    // Plus is allowed only if one more box still fits in stock. With stock 20 and
                    // box 6, an amount of 12 goes to 18 and stays enabled; 18 would go to 24, so
                    // plus is disabled. An amount at or above stock also disables it.
                    if (entity.getStock() < stock) {
                        if (entity.getStock() + entity.getBoxAmount() > stock) {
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

                    // The shortage label shows when stock cannot cover one box or the amount
                    // already chosen. Stock 4 with box 6 shows it even at amount 0.
                    if ( (stock >= entity.getBoxAmount() && stock >= entity.getStock())) {
                        tv_not_enough.setVisibility(View.GONE);
                    } else {
                        tv_not_enough.setVisibility(View.VISIBLE);
                    }
                }

                // Reads back the amount text set above, so minus is disabled exactly when the
                // chosen amount shows 0.
                if (Integer.parseInt(tv_number.getText().toString()) == 0) {
                    iv_item_minus.setEnabled(false);
                    iv_item_minus.setImageResource(R.drawable.icon_minus_enable);
                } else {
                    iv_item_minus.setEnabled(true);
                    iv_item_minus.setImageResource(R.drawable.icon_minus);
                }

                // The image is center-cropped and then given 3 dp corners, converted to pixels for
                // the current display.
                GlideApp.with(getContext()).load(entity.getFileUrl())
                        .transform(new MultiTransformation(new CenterCrop(),
                                new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getContext().getResources().getDisplayMetrics()))))
                        .into(ivImg);

                iv_item_minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onMinus(position);
                        }
                        // The listener runs first and changes the value synchronously; rebinding
                        // every row then redraws the amount and button states from the entity
                        // values.
                        notifyDataSetChanged();
                    }
                });

                iv_item_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onAdd(position);
                        }

                        // Rebinds after the add so the new amount and the stock limits on plus
                        // show at once.
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Callbacks from the dialog to its host. onAddToCart gets the json holding dataList,
     * specPriceList and goodsSn once the minimum and stock checks pass.
     */
    public interface OnListener {
        /**
         * 加入购物车
         */
        void onAddToCart(BaseDialog dialog, JSONObject json);

        /**
         * 弹窗关闭
         */
        void onCancel(BaseDialog dialog);
    }
}
