/*
 * Shows a bottom sheet, four fifths of the screen high, where the user picks box quantities of a
 * product's specs across warehouse tabs and then submits them. setData fills a ViewPager2 whose
 * pages each wrap an inner RecyclerView of spec rows. Plus and minus taps on a row travel up
 * through two adapter listeners and reach the builder with a page index and a row index. The
 * builder keeps the chosen quantity in each bean's stock field, mirrors it into specList and the
 * shared json body, and posts that body for pricing after every tap. The confirm button checks
 * per-warehouse minimum order totals locally, then asks the server for stock shortages, and passes
 * json to OnListener.onAddToCart only when none come back.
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
import com.fenlatia.lib_base.net.model.GoodsSpecListModel.KeyResponseListBean;
import com.fenlatia.lib_base.ui.tablayout.CommonTabLayout;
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

/**
 * Holds the builder, the two nested adapters and the listener interface; it has no members of its
 * own.
 */
public final class AddToPurchaseThreeDialog {

    /**
     * Builds and drives the dialog, and listens to its own show and dismiss events so the page
     * callback is registered only while the dialog is visible.
     */
    public static final class Builder extends BaseDialog.Builder<Builder>
            implements BaseDialog.OnShowListener,BaseDialog.OnDismissListener {
        /**
         * One entry per ViewPager2 page; each entry's storeType selects its warehouse, and its
         * KeyResponseListBean items are changed in place as quantities and server stock figures
         * arrive.
         */
        private List<GoodsSpecListModel> mList = new ArrayList<>();

        private final RecyclerViewAdapter mAdapter;

        private CommonTabLayout mTabLayout;
        private ViewPager2 mViewPager;
        private AppCompatTextView  mTvTotalNumber;
        private AppCompatTextView mTvPrice;

        private AppCompatTextView mTvSure;

        private OnListener mListener;
        private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

        /**
         * Request body shared by the price query, the minimum order check and the stock check;
         * after the first tap, dataList and specPriceList point to the same array.
         */
        private JSONObject json = new JSONObject();
        private JSONArray array = new JSONArray();
        /**
         * One JSONObject per distinct goodsSpecId and storeType pair that has been tapped, holding
         * its current goodsAmount; an entry stays after its amount drops back to zero, so zero is
         * sent rather than the entry being removed.
         */
        private List<JSONObject> specList = new ArrayList<>();
        /**
         * Read each time a spec entry or json is built, so setGoodsSn must run before the first
         * quantity tap.
         */
        private String goodsSn;

        public Builder(Context context){
            super(context);

            setContentView(R.layout.dialog_add_to_purchase_three_layout);
            setGravity(Gravity.BOTTOM);
            // Integer arithmetic: a 2400 px screen gives 2400 * 4 / 5 = 1920 px.
            setHeight(PixUtils.getScreenHeight() * 4 /5);

            mTabLayout = findViewById(R.id.tabLayout);
            mViewPager = findViewById(R.id.view_pager);

            mTvTotalNumber = findViewById(R.id.tv_total_number);
            mTvPrice = findViewById(R.id.tv_price);

            mTvSure = findViewById(R.id.tv_sure);

            // Keeps the tab strip's background and secondary titles in step with the selected tab;
            // only positions 0 and 1 restyle it, and any other position just moves the page.
            mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
                @Override
                public void onTabSelect(int position) {
                    mViewPager.setCurrentItem(position);
                    if(position == 0){
                        mTabLayout.setBackgroundResource(R.drawable.bg_warehouse_left);
                        mTabLayout.showTitle2(0);
                        mTabLayout.hideTitle2(1);
                    } else if(1 == position){
                        mTabLayout.setBackgroundResource(R.drawable.bg_warehouse_right);
                        mTabLayout.showTitle2(1);
                        mTabLayout.hideTitle2(0);
                    }
                }

                @Override
                public void onTabReselect(int position) {

                }
            });
            mAdapter = new RecyclerViewAdapter(context);
            // Both callbacks get the page index (pos) into mList and the row index (position) into
            // that page's KeyResponseListBean list.
            mAdapter.setOnAddListener(new RecyclerViewAdapter.OnAddListener() {
                @Override
                public void onMinus(int pos, int position) {
                    // The bean's stock field holds the chosen quantity, not the warehouse stock;
                    // at zero the tap is ignored.
                    KeyResponseListBean bean = mList.get(pos).getKeyResponseList().get(position);

                    int stock = bean.getStock();
                    if(stock == 0){
                        return;
                    }
                    // Quantities move one box at a time, e.g. 24 with boxAmount 12 becomes 12.
                    stock = stock - bean.getBoxAmount();
                    mList.get(pos).getKeyResponseList().get(position).setStock(stock);
                    // Rebinds every page so numbers and the enabled state of plus and minus are
                    // worked out again.
                    mAdapter.notifyDataSetChanged();

                    // Only added to specList when no entry for this spec and warehouse exists yet.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("goodsAmount", mList.get(pos).getKeyResponseList().get(position).getStock());
                    jsonObject.put("goodsSn", goodsSn);
                    jsonObject.put("goodsSpecId",bean.getGoodsSpecId());
                    jsonObject.put("storeType",mList.get(pos).getStoreType());
                    jsonObject.put("token",SpUtils.getCustomAppProfile("token"));

                    // Matching uses goodsSpecId and storeType together, so the same spec in two
                    // warehouses keeps two entries; a match gets its goodsAmount overwritten in
                    // place.
                    boolean isAdd = true;
                    for(int i = 0; i < specList.size(); i++){
                        if(specList.get(i).getString("goodsSpecId").equals(bean.getGoodsSpecId()) && specList.get(i).getIntValue("storeType") == mList.get(pos).getStoreType()){
                            specList.get(i).put("goodsAmount", mList.get(pos).getKeyResponseList().get(position).getStock());
                            isAdd = false;
                        }
                    }

                    if(isAdd){
                        specList.add(jsonObject);
                    }

                    // Re-serialising specList builds a fresh array, which replaces the previous
                    // one under both dataList and specPriceList.
                    array = JSONArray.parseArray(specList.toString());
                    json.put("dataList",array);
                    json.put("goodsSn",goodsSn);
                    json.put("specPriceList",array);

                    // Each tap sends its own request, and the totals labels follow whichever
                    // response arrives.
                    calcSpecPrice(json);
                }

                @Override
                public void onAdd(int pos, int position) {
                    KeyResponseListBean bean = mList.get(pos).getKeyResponseList().get(position);
                    int stock = bean.getStock();

                    // Example of the cap: quantity 99990 with boxAmount 12 would become 100002,
                    // which is above 99999, so the tap changes nothing and sends no request.
                    stock = stock + bean.getBoxAmount();
                    if(stock > 99999){
                        return;
                    }
                    mList.get(pos).getKeyResponseList().get(position).setStock(stock);
                    mAdapter.notifyDataSetChanged();

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("goodsAmount", mList.get(pos).getKeyResponseList().get(position).getStock());
                    jsonObject.put("goodsSn", goodsSn);
                    jsonObject.put("goodsSpecId",bean.getGoodsSpecId());
                    jsonObject.put("storeType",mList.get(pos).getStoreType());
                    jsonObject.put("token",SpUtils.getCustomAppProfile("token"));

                    boolean isAdd = true;
                    for(int i = 0; i < specList.size(); i++){
                        if(specList.get(i).getString("goodsSpecId").equals(bean.getGoodsSpecId()) && specList.get(i).getIntValue("storeType") == mList.get(pos).getStoreType()){
                            isAdd=false;
                            specList.get(i).put("goodsAmount", mList.get(pos).getKeyResponseList().get(position).getStock());
                        }
                    }

                    if(isAdd){
                        specList.add(jsonObject);
                    }

                    array = JSONArray.parseArray(specList.toString());
                    json.put("dataList",array);
                    json.put("goodsSn",goodsSn);
                    json.put("specPriceList",array);

                    calcSpecPrice(json);
                }
            });

            addOnShowListener(this);
            addOnDismissListener(this);

            setOnClickListener(R.id.tv_sure);
        }

        /**
         * Syncs the tabs when the user swipes pages; registered in onShow and removed in
         * onDismiss.
         */
        private ViewPager2.OnPageChangeCallback mCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Repeats the tab listener's styling, so tapping a tab and swiping to a page leave
                // the strip in the same state.
                mTabLayout.setCurrentTab(position);
                if (mViewPager.getCurrentItem() == 0) {
                    mTabLayout.setBackgroundResource(R.drawable.bg_warehouse_left);
                    mTabLayout.showTitle2(0);
                    mTabLayout.hideTitle2(1);
                } else if (1 == mViewPager.getCurrentItem()) {
                    mTabLayout.setBackgroundResource(R.drawable.bg_warehouse_right);
                    mTabLayout.showTitle2(1);
                    mTabLayout.hideTitle2(0);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        /**
         * Posts json to the price endpoint; on code 0 it shows the total amount in the unit of the
         * first page's goods, plus the euro total. Any other code leaves the labels unchanged.
         */
        private void calcSpecPrice(JSONObject json){
            OkGo.<String>post(Constants.POST_QUERY_SPEC_PRICE).tag(this)
                    .upJson(json.toString())
                    .execute(new JsonCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            JSONObject responseObj = JSON.parseObject(response.body());
                            if(responseObj.getIntValue("code") == 0){
                                JSONObject data = responseObj.getJSONObject("data");
                                int goodsAmount = data.getIntValue("goodsAmount");
                                String price = data.getString("totalGoodsPrice");

                                mTvTotalNumber.setText("共" + goodsAmount+mList.get(0).getGoodsUnit() + ":  ");
                                mTvPrice.setText("€" + price);
                                // Confirm is enabled only while the priced total is above zero.
                                if(goodsAmount == 0){
                                    mTvSure.setEnabled(false);
                                } else {
                                    mTvSure.setEnabled(true);
                                }
                            }
                        }
                    });
        }

        @Override
        public void onClick(View v) {
            if(mTvSure == v){
				// Disabled at once so repeated taps can't start parallel checks; a minimum order
				// failure, a stock shortage or a stock request error turn it back on.
				mTvSure.setEnabled(false);
                checkMinAmount(json);
			}
        }

        /** 检查是否符合最小起订量 */
        private void checkMinAmount(JSONObject json) {
            // specPriceList exists in json only after the first quantity tap.
            JSONArray array = json.getJSONArray("specPriceList");

            // Totals per warehouse: storeType 0 adds to domestic, and any other storeType adds to
            // prato.
            int domestic = 0;
            int prato = 0;
            for(int i = 0; i < array.size(); i++){
                JSONObject item = array.getJSONObject(i);
                if(item.getIntValue("storeType") == 0){
                    domestic = domestic + item.getIntValue("goodsAmount");
                } else {
                    prato = prato + item.getIntValue("goodsAmount");
                }
            }

            boolean isError = false;
            // Each page compares its own minOrderAmount with its warehouse's total, and a
            // warehouse whose total is zero is skipped, so an untouched warehouse needs no
            // minimum. Example: minOrderAmount 24 with a domestic total of 12 shows a toast and
            // sets isError; a domestic total of 0 is skipped.
            for(int i = 0; i < mList.size(); i++){
                // Sets Toasty's gravity to centre for the toasts below; the setting is applied
                // again on every pass of the loop.
                Toasty.Config.getInstance().setGravity(Gravity.CENTER).apply();

                if(mList.get(i).getStoreType() == 0){
                    if(domestic == 0){
                        continue;
                    }
                    int minOrderAmount = mList.get(i).getMinOrderAmount();
                    if(domestic < minOrderAmount){
                        String msg = "国内仓最低起订量: " + minOrderAmount + mList.get(i).getGoodsUnit();
                        isError = true;
                        Toasty.custom(getContext(),msg,null,Toast.LENGTH_SHORT,false).show();
                    }

                } else{
                    if(prato == 0){
                        continue;
                    }
                    int minOrderAmount = mList.get(i).getMinOrderAmount();
                    if(prato < minOrderAmount){
                        String msg = "Prato仓最低起订量: " + minOrderAmount + mList.get(i).getGoodsUnit();
                        isError = true;
                        Toasty.custom(getContext(),msg,null,Toast.LENGTH_SHORT,false).show();
                    }
                }

            }
            // The server stock check runs only when every warehouse with a non-zero total meets
            // its minimum; otherwise the user may tap confirm again.
            if(!isError){
                checkGoodsStock();
            } else {
                mTvSure.setEnabled(true);
            }


        }
        /**
         * Sends the token, goodsSn and the current spec list as dataList; a non-empty data list in
         * the reply names specs that are short of stock.
         */
        private void checkGoodsStock(){
            JSONObject object = new JSONObject();
            object.put("token",SpUtils.getCustomAppProfile("token"));
            object.put("goodsSn",json.getString("goodsSn"));
            object.put("dataList",json.getJSONArray("specPriceList"));

            OkGo.<BaseResponse<List<CheckGoodsStockModel>>>post(Constants.POST_CHECK_GOODS_STOCK).tag(this)
                    .upJson(object.toString())
                    .execute(new JsonCallback<BaseResponse<List<CheckGoodsStockModel>>>() {
                        @Override
                        public void onSuccess(Response<BaseResponse<List<CheckGoodsStockModel>>> response) {
                            List<CheckGoodsStockModel> goodsStockModels = response.body().data;
                            if(goodsStockModels != null &&  goodsStockModels.size() > 0){
                                // For each shortage, writes its stockAmount onto every bean with
                                // the same goodsSpecId and storeType, so that row shows the stock
                                // and limits its plus button.
                                for(CheckGoodsStockModel item:goodsStockModels){
                                    for(int i = 0; i < mList.size(); i++){
                                        GoodsSpecListModel info = mList.get(i);
                                        for(int j = 0; j < info.getKeyResponseList().size(); j++){
                                            KeyResponseListBean bean = info.getKeyResponseList().get(j);
                                            if(item.getGoodsSpecId().equals(bean.getGoodsSpecId()) && info.getStoreType() == item.getStoreType()){
                                                mList.get(i).getKeyResponseList().get(j).setStockAmount(item.getStockAmount());
                                            }
                                        }
                                    }
                                }
                                // The first shortage's storeType is used directly as the tab and
                                // page index, which relies on the pages being ordered by
                                // storeType.
                                mTabLayout.setCurrentTab(goodsStockModels.get(0).getStoreType());
                                mViewPager.setCurrentItem(goodsStockModels.get(0).getStoreType());

                                mTvSure.setEnabled(true);
                                ToastUtils.show("有库存不足商品");
                                // Rebinds the pages so rows show the new stock labels and
                                // not-enough flags.
                                mAdapter.setData(mList);
                            } else{
                                // A null or empty list means no shortage: json goes to the
                                // listener, and the confirm button is left disabled here.
                                if(mListener != null){
                                    mListener.onAddToCart(getDialog(),json);
                                }
                            }
                        }

                        @Override
                        public void onError(Response<BaseResponse<List<CheckGoodsStockModel>>> response) {
                            super.onError(response);
                            mTvSure.setEnabled(true);
                        }
                    });
        }

        /**
         * Appends one tab per name, using the launcher icon for both states, and passes mUnitList
         * alongside; entries build up in mTabEntities, so call this once.
         */
        public Builder setTabData(List<String> mTabList, List<String> mUnitList) {
            for(String name:mTabList){
                mTabEntities.add(new TabEntity(name,R.mipmap.ic_launcher,R.mipmap.ic_launcher));
            }
            mTabLayout.setTabData(mTabEntities,mUnitList);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onShow(BaseDialog dialog) {
            mViewPager.registerOnPageChangeCallback(mCallback);
        }

        @Override
        public void onDismiss(BaseDialog dialog) {
            mViewPager.unregisterOnPageChangeCallback(mCallback);
            // onCancel runs on every dismissal once a listener is set, whatever caused it.
            if (mListener != null) {
                mListener.onCancel(dialog);
            }
        }

        public Builder setGoodsSn(String goodsSn) {
            this.goodsSn = goodsSn;
            return this;
        }

        /**
         * list must be non-empty because its first item gives the unit label. Items are appended
         * to mList, so a second call adds duplicate pages, and pages only appear once the adapter
         * is attached here.
         */
        public Builder setData(List<GoodsSpecListModel> list) {
            mTvTotalNumber.setText("共0"+list.get(0).getGoodsUnit()+":  ");

            this.mList.addAll(list);
            mAdapter.setData(mList);
            mViewPager.setAdapter(mAdapter);
            return this;
        }
    }

    /**
     * Supplies one ViewPager2 page per GoodsSpecListModel, each a list of that warehouse's spec
     * rows.
     */
    private static final class RecyclerViewAdapter extends AppAdapter<GoodsSpecListModel> {
        private OnAddListener mListener;

        private RecyclerViewAdapter(@NonNull Context context) {
            super(context);
        }

        @NonNull
        @Override
        public RecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder();
        }

        private void setOnAddListener(OnAddListener listener) {
            mListener = listener;
        }

        private interface OnAddListener {
            void onMinus(int pos, int position);
            void onAdd(int pos, int position);
        }

        private final class ViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {
            private final AddressAdapter mAdapter;

            ViewHolder() {
                // Each page's root is a RecyclerView built in code; ViewPager2 requires its pages
                // to be match_parent in both directions, hence the layout params below.
                super(new RecyclerView(RecyclerViewAdapter.this.getContext()));
                RecyclerView recyclerView = (RecyclerView) getItemView();
                recyclerView.setNestedScrollingEnabled(true);
                recyclerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Adds 9 dp of spacing between rows through SpaceItemDecoration.
                recyclerView.addItemDecoration(new SpaceItemDecoration(0,0,0, PixUtils.dp2px(9)));
                mAdapter = new AddressAdapter(getContext());
                recyclerView.setAdapter(mAdapter);
            }

            @Override
            public void onBindView(int pos) {

                GoodsSpecListModel goodsSpecListModel = getItem(pos);

                mAdapter.setData(goodsSpecListModel.getKeyResponseList());
                mAdapter.setOnAddListener(new AddressAdapter.OnAddListener() {
                    @Override
                    public void onMinus(int position) {
                        if(mListener != null){
                            mListener.onMinus(pos,position);
                        }
                    }

                    @Override
                    public void onAdd(int position) {
                        if(mListener != null){
                            mListener.onAdd(pos,position);
                        }
                    }
                });


            }
        }
    }

    /**
     * Lists the spec rows of one page, with quantity controls and any stock figure reported by the
     * server.
     */
    private static final class AddressAdapter extends AppAdapter<KeyResponseListBean> {
        private OnAddListener mListener;

        private AddressAdapter(Context context) {
            super(context);
        }

        @Override
        public AddressAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so full width and a fixed 101 dp height are set by hand.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_add_to_purchase_layout, null);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PixUtils.dp2px(101));
            view.setLayoutParams(params);
            return new AddressAdapter.ViewHolder(view);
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

             AppCompatImageView iv_item_minus;

             AppCompatImageView iv_item_plus;

             AppCompatTextView tv_number;

             AppCompatTextView tv_box;

             AppCompatTextView tv_price;

             AppCompatTextView tv_not_enough;

             AppCompatTextView tv_stock;

             AppCompatImageView ivImg;


            private ViewHolder(View view) {
                super(view);
                tvTitle = view.findViewById(R.id.tv_title);
                iv_item_minus = view.findViewById(R.id.iv_item_minus);
                iv_item_plus = view.findViewById(R.id.iv_item_plus);
                tv_number = view.findViewById(R.id.tv_number);
                tv_box = view.findViewById(R.id.tv_box);
                tv_price = view.findViewById(R.id.tv_price);
                tv_not_enough = view.findViewById(R.id.tv_not_enough);
                tv_stock = view.findViewById(R.id.tv_stock);
                ivImg = view.findViewById(R.id.iv_img);
            }

            @Override
            public void onBindView(int position) {
                KeyResponseListBean bean = getItem(position);

                tvTitle.setText(bean.getSpecValue());
                tv_box.setText(bean.getBoxAmount() +bean.getGoodsUnit()+ "/箱");
                tv_price.setText("€"+bean.getEuroPrice()+"/"+bean.getGoodsUnit());

                // Shows the chosen quantity held in the bean's stock field.
                tv_number.setText(bean.getStock()+"");
                String stockAmount = bean.getStockAmount();
                // With no stockAmount the row hides both stock labels and leaves plus enabled.
                if(TextUtils.isEmpty(stockAmount)){
                    tv_not_enough.setVisibility(View.GONE);
                    tv_stock.setVisibility(View.GONE);
                    iv_item_plus.setEnabled(true);
                    iv_item_plus.setImageResource(R.drawable.icon_plus);
                } else {
                    tv_stock.setVisibility(View.VISIBLE);
                    tv_stock.setText("库存: "+bean.getStockAmount());

                    // Plus stays enabled only if one more box still fits the reported stock.
                    // Example with stock 30 and boxAmount 12: quantity 12 goes to 24, which fits,
                    // so plus is enabled; quantity 24 would go to 36, so plus is disabled; a
                    // quantity of 30 or more also disables it.
                    int stock =Integer.parseInt(stockAmount);
                    if(bean.getStock() < stock){
                        if(bean.getStock()+bean.getBoxAmount() > stock){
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

                    // Flags the row when the stock can't cover even one box or is below the chosen
                    // quantity; e.g. stock 10 with boxAmount 12 shows the flag even at quantity 0.
                    if(stock < bean.getBoxAmount() || stock < bean.getStock()){
                        tv_not_enough.setVisibility(View.VISIBLE);
                    } else {
                        tv_not_enough.setVisibility(View.GONE);
                    }
                }

                // Reads back the quantity just written, so minus is disabled exactly at 0.
                if(Integer.parseInt(tv_number.getText().toString()) == 0){
                    iv_item_minus.setEnabled(false);
                    iv_item_minus.setImageResource(R.drawable.icon_minus_enable);
                } else {
                    iv_item_minus.setEnabled(true);
                    iv_item_minus.setImageResource(R.drawable.icon_minus);
                }

                // Centre-crops the image and rounds its corners by 3 dp converted to pixels for
                // this screen.
                GlideApp.with(getContext()).load(bean.getFileUrl())
                        .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners((int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 3, getContext().getResources().getDisplayMetrics()))))
                        .into(ivImg);

                // Both click listeners capture the row position at bind time; notifyDataSetChanged
                // in the builder rebinds the rows and refreshes them.
                iv_item_minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mListener != null){
                            mListener.onMinus(position);
                        }
                    }
                });

                iv_item_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mListener != null){
                            mListener.onAdd(position);
                        }
                    }
                });

            }

        }
    }


    /**
     * Callbacks to the dialog's owner for confirming the selection and for dismissal.
     */
    public interface OnListener {

        /**
         * 添加购物车
         *
         * @param dialog            对话框
         */
        void onAddToCart(BaseDialog dialog, JSONObject json);

        /**
         * 对话框关闭时回调
         *
         * @param dialog            对话框
         */
        void onCancel(BaseDialog dialog);
    }
}
