/*
 * A purchase panel that shows one tab and one pager page per warehouse group of a goods item, each
 * page listing that group's spec rows with a quantity stepper. setData fills the tabs and pages, a
 * tab tap moves the pager, and the outer pager adapter gives each page an inner adapter that draws
 * the rows. A plus or minus tap changes the row's count by one box at once, then updateStock posts
 * that change and takes it back if the server refuses or the request fails. The static isOpen flag
 * decides whether lists of more than three specs are expanded. It is shared by every instance and
 * both adapters, and the pager height is recomputed from it when a page is selected or the toggle
 * row is tapped.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.purchase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.fenlatia.lib_base.base.AppAdapter;
import com.fenlatia.lib_base.base.BaseAdapter;
import com.fenlatia.lib_base.net.model.GoodsSpecListModel;
import com.fenlatia.lib_base.ui.tablayout.CommonTabLayout;
import com.fenlatia.lib_base.ui.tablayout.entity.CustomTabEntity;
import com.fenlatia.lib_base.ui.tablayout.entity.TabEntity;
import com.fenlatia.lib_base.ui.tablayout.listener.OnTabSelectListener;
import com.fenlatia.lib_base.util.recycler.SpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.detail.event.AddToCartEvent;
import com.fenlatia.qipin_app_android.ui.activity.detail.event.GetStockNumEvent;
import com.fenlatia.qipin_app_android.ui.activity.detail.event.ScrollEvent;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.zhk.shadowcardview.ShadowCardView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The tab layout, pager and handlers are wired in init from every constructor; nothing is shown
 * until setData supplies the groups.
 */
public class PurchaseThreeView extends ConstraintLayout implements View.OnClickListener{
    /**
     * Static, so one expanded or collapsed state is shared by every instance of this view and by
     * all of its pages. True means lists of more than three specs are shown expanded. The toggle
     * row flips it, and setIsOpen lets outside code reset it.
     */
    public static boolean isOpen = false;
    /**
     * This view's own pager. The nested page adapter gets it through its constructor, so each view
     * resizes only its own pager.
     */
    private ViewPager2 mViewPager;
    /**
     * Outer pager adapter, one page per group in mList. updateStock calls notifyDataSetChanged on
     * it after a rollback so the pages rebind with the restored counts.
     */
    private RecyclerViewAdapter mAdapter;

    /**
     * Groups now shown: index i is both tab i and page i, and the add and minus handlers edit its
     * beans in place.
     */
    private List<GoodsSpecListModel> mList = new ArrayList<>();
    private CommonTabLayout mTabLayout;

    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private OnListener mListener;
    /**
     * Taken from the first group in setData and sent with every stock change.
     */
    private String goodsSn;

    public static void setIsOpen(boolean isOpen) {
        PurchaseThreeView.isOpen = isOpen;
    }

    public PurchaseThreeView(Context activity) {
        super(activity);
        init(activity);
    }

    public PurchaseThreeView(Context activity, AttributeSet attrs) {
        super(activity, attrs);
        init(activity);
    }

    public PurchaseThreeView(Context activity, AttributeSet attrs, int defStyleAttr) {
        super(activity, attrs, defStyleAttr);
        init(activity);
    }

    @SuppressLint("SetTextI18n")
    private void init(Context activity){
        // Inflates into this layout itself, so the findViewById calls below search the inflated
        // children.
        inflate(activity, R.layout.purchase_three_view, this);

        mTabLayout = findViewById(R.id.tabLayout);
        mViewPager = findViewById(R.id.view_pager);
        // Swiping is turned off, so pages change only through the tab listener below or
        // setCurrentItem.
        mViewPager.setUserInputEnabled(false);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Resizes the pager to the selected page, because groups have different numbers of
                // spec rows. Example: 2 specs give 190 dp. 5 specs give 525 dp (5 × 95 + 50) when
                // isOpen is set and a fixed 380 dp when it is not.
                List<GoodsSpecListModel.KeyResponseListBean> keyResponseList = mList.get(position).getKeyResponseList();
                ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
                if (keyResponseList.size() > 3) {
                    if (isOpen) {
                        layoutParams.height = PixUtils.dp2px(keyResponseList.size() * 95 + 50);
                    } else {
                        layoutParams.height = PixUtils.dp2px(380);
                    }
                }else {
                    layoutParams.height = PixUtils.dp2px(keyResponseList.size() * 95);
                }
                mViewPager.setLayoutParams(layoutParams);
            }
        });

        // The pager is passed in so the toggle row inside each page can resize it.
        mAdapter = new RecyclerViewAdapter(activity, mViewPager);

        mAdapter.setOnAddListener(new RecyclerViewAdapter.OnAddListener() {
            @Override
            public void onMinus(int groupPosition, int itemPosition) {
                // Lowers the count by one box before the request, so the row updates at once; only
                // a count of 0 stops here, and then nothing is posted. Example: 12 with a box of 6
                // becomes 6, and the request carries -6.
                GoodsSpecListModel.KeyResponseListBean bean = mList.get(groupPosition).getKeyResponseList().get(itemPosition);
                int goodsAmount = bean.getGoodsAmount();
                if (goodsAmount == 0) {
                    return;
                }
                int boxAmount = bean.getBoxAmount();
                mList.get(groupPosition).getKeyResponseList().get(itemPosition).setGoodsAmount(goodsAmount - boxAmount);

                JSONObject object = new JSONObject();
                // Sent as a signed change, not a total; updateStock subtracts this same value when
                // it rolls back.
                object.put("goodsAmount", -boxAmount);
                object.put("goodsSn", goodsSn);
                object.put("goodsSpecId", bean.getGoodsSpecId());
                object.put("storeType", mList.get(groupPosition).getStoreType());
                object.put("token", SpUtils.getCustomAppProfile("token"));
                updateStock(object, bean);
            }

            @Override
            public void onAdd(int groupPosition, int itemPosition) {
                // Raises the count by one box unless the sum would pass 99999. Example: 99996 plus
                // a box of 6 gives 100002, so nothing changes and nothing is posted.
                GoodsSpecListModel.KeyResponseListBean bean = mList.get(groupPosition).getKeyResponseList().get(itemPosition);
                int goodsAmount = bean.getGoodsAmount();
                int boxAmount = bean.getBoxAmount();
                int amount = goodsAmount+boxAmount;
                if (amount > 99999) {
                    return;
                }
                mList.get(groupPosition).getKeyResponseList().get(itemPosition).setGoodsAmount(amount);
                
                JSONObject object = new JSONObject();
                object.put("goodsAmount", boxAmount);
                object.put("goodsSn", goodsSn);
                object.put("goodsSpecId", bean.getGoodsSpecId());
                object.put("storeType", mList.get(groupPosition).getStoreType());
                object.put("token", SpUtils.getCustomAppProfile("token"));
                updateStock(object, bean);
            }

            @Override
            public void onLogin() {
                // Reached when a row's first add button is tapped while logged out.
                if (mListener != null) {
                    mListener.onLogin();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * The host gets onLogin both when a logged-out user taps add and when the server answers code
     * 111.
     */
    public void setListener(OnListener listener) {
        mListener = listener;
    }

    /**
     * Posts one stock change. On code 0 it broadcasts AddToCartEvent and GetStockNumEvent so other
     * screens refresh. Any other answer, or a failed request, takes the change back off bean.
     */
    private void updateStock(JSONObject object, GoodsSpecListModel.KeyResponseListBean bean) {
        // The request is tagged with this view, so OkGo can cancel it by tag. The count was
        // already changed before this call, so these callbacks only undo it and never apply it.
        OkGo.<String>post(Constants.POST_UPDATE_PURCHASE_GOODS).tag(this)
                .upJson(object.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSONObject.parseObject(response.body());
                        // Any code but 0 means the change was not stored, so the local count
                        // shown at once goes back.
                        int code = jsonObject.getIntValue("code");
                        // A body with no code field reads as 0, because fastjson's getIntValue
                        // returns 0 for a missing key, and is treated as stored.
                        if (code != 0) {
                            // Subtracting the posted delta restores the old count. Example: after
                            // a minus from 12 to 6 the payload holds -6, so a refusal sets 6 -
                            // (-6) = 12.
                            bean.setGoodsAmount(bean.getGoodsAmount() - object.getIntValue("goodsAmount"));
                            mAdapter.notifyDataSetChanged();
                        }
                        if (code == 0) {
                            EventBus.getDefault().post(new AddToCartEvent());
                            EventBus.getDefault().post(new GetStockNumEvent());
                        }else if (111 == code) {  //未登录
                            SpUtils.clearCustomAppProfile("token");
                            UserManager.getInstance().clearUser();
                            ToastUtils.show(getResources().getString(R.string.please_login));
                            if (mListener != null) {
                                mListener.onLogin();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A failed request undoes the change the same way, but shows no message
                        // and does not ask for login.
                        bean.setGoodsAmount(bean.getGoodsAmount() - object.getIntValue("goodsAmount"));
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    @SuppressLint("SetTextI18n")
    public void setData(List<GoodsSpecListModel> list) {
        List<String> title = new ArrayList<>();
        List<String> amountText = new ArrayList<>();
        // list must hold at least one group, since goodsSn is read from the first one; an empty
        // list throws IndexOutOfBoundsException.
        goodsSn = list.get(0).getGoodsSn();
        for (GoodsSpecListModel model : list) {
            // Store type 0 gets the first label and every other value gets the second, so any
            // other type shares that label.
            if (model.getStoreType() == 0) {
                title.add("国内仓");
            }else {
                title.add("Prato仓");
            }
            // Each tab's second line shows the minimum order amount with the unit, built in the
            // same order as the titles so the two lists match index for index.
            amountText.add("起订量: "+model.getMinOrderAmount()+model.getGoodsUnit());
        }
        // Tab entries and mList are replaced, so a second call does not repeat tabs and pages.
        mTabEntities.clear();
        mList.clear();
        for (String entity : title) {
            mTabEntities.add(new TabEntity(entity, R.mipmap.ic_launcher, R.mipmap.ic_launcher));
        }
        mTabLayout.setTabData(mTabEntities, amountText);
        mList.addAll(list);
        mAdapter.setData(mList);
        // The adapter is set after it has its data, so the pages are built from the filled list.
        mViewPager.setAdapter(mAdapter);
    }

    /**
     * Pager adapter: each page holds a nested RecyclerView for one group's specs and passes that
     * list's taps up to the outer handlers, tagged with the page position.
     */
    private final static class RecyclerViewAdapter extends AppAdapter<GoodsSpecListModel> {
        private OnAddListener mListener;
        private final ViewPager2 mViewPager;

        private RecyclerViewAdapter(Context context, ViewPager2 pager) {
            super(context);
            mViewPager = pager;
        }

        @NonNull
        @Override
        public RecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root's own layout params are not applied and are
            // set by hand below.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.open_recycler_layout, null);
            // MATCH_PARENT for both sides: ViewPager2 requires its pages to fill the pager
            // and throws otherwise.
            ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
            return new RecyclerViewAdapter.ViewHolder(view);
        }

        private void setOnAddListener(OnAddListener listener) {
            mListener = listener;
        }

        /**
         * Like the row adapter's listener, but it adds the page position as groupPosition.
         */
        private interface  OnAddListener {

            void onLogin();
            void onMinus(int groupPosition, int childPosition);
            void onAdd(int groupPosition, int childPosition);
        }

        private final class ViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

            RecyclerView recyclerView;
            ShadowCardView mShadowCardView;
            LinearLayoutCompat llOpen;
            AppCompatTextView tvOpen;
            AppCompatImageView ivOpen;
            /**
             * One row adapter per page holder, kept across binds; onBindView gives it each group's
             * list in turn.
             */
            private final AddressAdapter mAdapter;

            ViewHolder(View view) {
                super(view);
                mShadowCardView = findViewById(R.id.shadow);
                llOpen = findViewById(R.id.ll_open);
                tvOpen = findViewById(R.id.tv_open);
                ivOpen = findViewById(R.id.iv_open);
                recyclerView = view.findViewById(R.id.recycler_view);
                recyclerView.setNestedScrollingEnabled(true);

                recyclerView.addItemDecoration(new SpaceItemDecoration(0,0,0, PixUtils.dp2px(9)));
                mAdapter = new AddressAdapter(RecyclerViewAdapter.this.getContext());
                recyclerView.setAdapter(mAdapter);
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onBindView(int pos) {
                // Each bind gives the row adapter the group's spec list and sets the toggle row to
                // match the shared isOpen flag.
                List<GoodsSpecListModel.KeyResponseListBean> list = getItem(pos).getKeyResponseList();
                mAdapter.setData(list);

                // Only lists of more than three specs get the toggle card. When expanded, the list
                // gets a 50 dp bottom margin to match the extra 50 dp in the pager height. When
                // collapsed it has no margin and the pager is 380 dp tall.
                if (list.size() > 3) {
                    if (isOpen) {

                        // setOpen receives the opposite of isOpen, here and in the toggle handler
                        // below.
                        mAdapter.setOpen(false);

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                        layoutParams.bottomMargin = PixUtils.dp2px(50);
                        recyclerView.setLayoutParams(layoutParams);
                        tvOpen.setText("收起规格");
                        ivOpen.setImageResource(R.drawable.icon_purchase_close);
                    }else {

                        mAdapter.setOpen(true);

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                        layoutParams.bottomMargin = PixUtils.dp2px(0);
                        recyclerView.setLayoutParams(layoutParams);
                        tvOpen.setText("展开全部规格");
                        ivOpen.setImageResource(R.drawable.icon_purchase_open);
                    }
                    mShadowCardView.setVisibility(VISIBLE);

                }else {
                    // With three or fewer specs the card is hidden, and onPageSelected sizes the
                    // pager to rows × 95 dp with no extra space.
                    mAdapter.setOpen(false);
                    mShadowCardView.setVisibility(GONE);
                }

                // The listeners are replaced on every bind, so pos in these closures is the page
                // now bound; each tap becomes a (page, row) pair for the outer handlers.
                mAdapter.setOnAddListener(new AddressAdapter.OnAddListener() {
                    @Override
                    public void onMinus(int childPosition) {
                        if (mListener != null) {
                            mListener.onMinus(pos, childPosition);
                        }
                    }
                    @Override
                    public void onAdd(int childPosition) {
                        if (mListener != null) {
                            mListener.onAdd(pos, childPosition);
                        }
                    }
                    @Override
                    public void onLogin() {
                        if (mListener != null) {
                            mListener.onLogin();
                        }
                    }
                });

                llOpen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flips the static flag and updates this page's margin, text and icon. It
                        // sets the pager height directly, since onPageSelected runs only on a page
                        // change. Example: expanding 6 specs gives 620 dp (6 × 95 + 50).
                        if (isOpen) {
                            mAdapter.setOpen(true);
                            isOpen = false;

                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                            layoutParams.bottomMargin = PixUtils.dp2px(0);
                            recyclerView.setLayoutParams(layoutParams);
                            tvOpen.setText("展开全部规格");

                            // ScrollEvent is posted only when collapsing.
                            EventBus.getDefault().post(new ScrollEvent());

                            ivOpen.setImageResource(R.drawable.icon_purchase_open);
                            ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
                            params.height = PixUtils.dp2px(380);
                            mViewPager.setLayoutParams(params);
                        }else {
                            mAdapter.setOpen(false);
                            isOpen = true;

                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                            layoutParams.bottomMargin = PixUtils.dp2px(50);
                            recyclerView.setLayoutParams(layoutParams);
                            tvOpen.setText("收起规格");

                            ivOpen.setImageResource(R.drawable.icon_purchase_close);
                            ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
                            params.height = PixUtils.dp2px(list.size() * 95 + 50);
                            mViewPager.setLayoutParams(params);
                        }
                        // Rebinds every page, so pages not in view also pick up the new shared
                        // state.
                        RecyclerViewAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Row adapter for one group's specs: each row shows name, box size, price, stock and a
     * quantity stepper, and reports taps by row position.
     */
    private static final class AddressAdapter extends AppAdapter<GoodsSpecListModel.KeyResponseListBean> {
        private OnAddListener mListener;

        private AddressAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public AddressAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.new_item_add_to_purchase_layout, null);
            // Every row is a fixed 90 dp tall and fills the width.
            ViewGroup.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PixUtils.dp2px(90));
            view.setLayoutParams(layoutParams);
            return new AddressAdapter.ViewHolder(view);
        }

        private void setOnAddListener(OnAddListener listener) {
            mListener = listener;
        }

        private interface  OnAddListener {
            void onLogin(); //未登录状态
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
            AppCompatTextView tv_stock;
            AppCompatImageView ivImg;
            AppCompatImageView iv_item_add;
            LinearLayoutCompat ll_add;

            private ViewHolder(View view) {
                super(view);
                tvTitle = view.findViewById(R.id.tv_name);
                iv_item_minus = view.findViewById(R.id.iv_item_minus);
                iv_item_plus = view.findViewById(R.id.iv_item_plus);
                tv_number = view.findViewById(R.id.tv_number);
                tv_box = view.findViewById(R.id.tv_box);
                tv_price = view.findViewById(R.id.tv_price);
                tv_stock = view.findViewById(R.id.tv_stock);
                ivImg = view.findViewById(R.id.iv_image);
                iv_item_add = view.findViewById(R.id.iv_item_add);
                ll_add = view.findViewById(R.id.ll_add);
            }

            @SuppressLint({"SetTextI18n", "NotifyDataSetChanged"})
            @Override
            public void onBindView(int position) {
                GoodsSpecListModel.KeyResponseListBean item = getItem(position);
                tvTitle.setText(item.getSpecValue());
                // Box size line: box amount and unit joined, e.g. 6 and pcs give 6pcs followed by
                // the per-box suffix.
                tv_box.setText(item.getBoxAmount() + item.getGoodsUnit() + "/箱");

                // Rounded half up to two decimals, so a price of 2.5 shows as 2.50.
                BigDecimal euroPrice = new BigDecimal(item.getEuroPrice()).setScale(2, BigDecimal.ROUND_HALF_UP);
                tv_price.setText("€"+euroPrice+"/"+item.getGoodsUnit());
                int goodsAmount = item.getGoodsAmount();
                tv_number.setText(goodsAmount+"");
                tv_stock.setText("库存" + item.getStockAmount() + item.getGoodsUnit());
                // A count of 0 shows the single add button; any other count shows the minus,
                // number and plus group instead.
                if (goodsAmount == 0) {
                    iv_item_add.setVisibility(VISIBLE);
                    ll_add.setVisibility(GONE);
                }else {
                    iv_item_add.setVisibility(GONE);
                    ll_add.setVisibility(VISIBLE);
                }

                String stockAmount = item.getStockAmount();
                // With no stock value, plus and add are always enabled and the stock line is hidden.
                if (TextUtils.isEmpty(stockAmount)) {
                    iv_item_plus.setEnabled(true);
                    iv_item_plus.setImageResource(R.drawable.icon_plus);
                    iv_item_add.setEnabled(true);
                    iv_item_add.setImageResource(R.drawable.icon_plus);
                    tv_stock.setVisibility(GONE);
                }else {
                    tv_stock.setVisibility(VISIBLE);
                    // stockAmount must be numeric when not empty, or parseInt throws
                    // NumberFormatException. Plus is enabled only while one more box still fits.
                    // With stock 20 and a box of 6, a count of 12 allows it (18) and a count of 18
                    // does not (24); a count of 20 or more disables it outright.
                    int stock = Integer.parseInt(stockAmount);
                    if(goodsAmount < stock){
                        if (goodsAmount + item.getBoxAmount()  > stock) {
                            iv_item_plus.setEnabled(false);
                            iv_item_plus.setImageResource(R.drawable.icon_plus_enable);
                            iv_item_add.setEnabled(false);
                            iv_item_add.setImageResource(R.drawable.icon_plus_enable);
                        }else {
                            iv_item_plus.setEnabled(true);
                            iv_item_plus.setImageResource(R.drawable.icon_plus);
                            iv_item_add.setEnabled(true);
                            iv_item_add.setImageResource(R.drawable.icon_plus);
                        }
                    }else {
                        iv_item_plus.setEnabled(false);
                        iv_item_plus.setImageResource(R.drawable.icon_plus_enable);
                        iv_item_add.setEnabled(false);
                        iv_item_add.setImageResource(R.drawable.icon_plus_enable);
                    }
                }

                // Reads back the number just written, so this tests goodsAmount == 0; minus is
                // disabled at zero.
                if (Integer.parseInt(tv_number.getText().toString()) == 0) {
                    iv_item_minus.setEnabled(false);
                    iv_item_minus.setImageResource(R.drawable.icon_minus_enable);
                }else {
                    iv_item_minus.setEnabled(true);
                    iv_item_minus.setImageResource(R.drawable.icon_minus);
                }

                // CenterCrop runs before the corner transform, and no placeholder or error image
                // is shown.
                RoundedCornersTransform transform = new RoundedCornersTransform(getContext(), 3.0F);
                transform.setNeedCorner(true, false, true, false);
                RequestOptions options = new RequestOptions();
                options.placeholder(null).error(null).transform(new CenterCrop(), transform);
                GlideApp.with(getContext()).load(item.getFileUrl()).apply(options).into(ivImg);

                // The outer handler changes the bean before its request starts, so the notify
                // below already draws the new count.
                iv_item_minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onMinus(position);
                        }
                        notifyDataSetChanged();
                    }
                });

                iv_item_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onAdd(position);
                        }
                        notifyDataSetChanged();
                    }
                });

                iv_item_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The first add checks login here. Logged in, it swaps to the stepper and
                        // adds one box; logged out, it only asks the host to log in. Plus and
                        // minus skip this check and rely on the server's code 111.
                        if (UserManager.getInstance().isLogin()) {
                            iv_item_add.setVisibility(GONE);
                            ll_add.setVisibility(VISIBLE);
                            if (mListener != null) {
                                mListener.onAdd(position);
                            }
                            notifyDataSetChanged();
                        }else if (mListener != null) {
                            mListener.onLogin();
                        }
                    }
                });
            }
        }
    }

    /**
     * Implemented by the host to start login. It is called when a logged-out user taps add or when
     * a stock update answers code 111.
     */
    public interface OnListener {
        void onLogin();
    }
}
