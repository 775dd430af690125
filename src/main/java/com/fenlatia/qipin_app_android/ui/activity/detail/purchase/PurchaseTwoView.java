/*
 * Shows a purchase panel for one goods item, with one swipeable page per spec group and, on each
 * page, a list of that group's spec values, each with a stepper that moves in whole boxes. The tab
 * strip is built from the group titles and kept in step with the ViewPager2. A plus or minus tap
 * goes from the inner item adapter to the page adapter, which adds the group index, and then to
 * this view. This view changes the bean's amount at once and posts the change; if the post fails
 * or is rejected, the step is subtracted again. Callers should set the goods serial and store type
 * before any tap, because both go into every request.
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
import androidx.annotation.Nullable;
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
import com.fenlatia.lib_base.net.model.GoodsSpecListModel;
import com.fenlatia.lib_base.ui.tablayout.SegmentTabLayout;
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
 * Both constructors and the XML inflation path go through init, so every instance gets the
 * inflated layout and the listener wiring.
 */
public class PurchaseTwoView extends ConstraintLayout implements View.OnClickListener {

    /**
     * Holds the spec groups from the last setData; the groupPos and childPos indexes passed to the
     * add and minus callbacks point into this list, and amount changes are written straight into
     * its beans.
     */
    private List<GoodsSpecListModel.KeyResponseListBean> mList = new ArrayList<>();
    private RecyclerViewAdapter mAdapter;

    /**
     * Static, so one expand or collapse choice is shared by every page and every instance of this
     * view. True here means the list is expanded, which the inner adapter receives as
     * setOpen(false).
     */
    public static boolean isOpen = false;

    /**
     * Sent as goodsSn in every stock request; it stays empty until setGoodsSn is called.
     */
    private String goodsSn = "";
    /**
     * Set only through setBoxName, which also picks the warehouse label; its value is sent
     * unchanged in each stock request.
     */
    private int storeType;
    private OnListener mListener;

    public static void setIsOpen(boolean isOpen) {
        PurchaseTwoView.isOpen = isOpen;
    }

    private AppCompatTextView mTvBoxName;
    private SegmentTabLayout mTabLayout;
    private ViewPager2 mViewPager;

    public PurchaseTwoView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PurchaseTwoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PurchaseTwoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.purchase_two_view, this);
        mTvBoxName = findViewById(R.id.tv_box_name);
        mTabLayout = findViewById(R.id.tabLayout);
        mViewPager = findViewById(R.id.view_pager);

        // Tab taps move the pager. A neighbouring page, where the distance is 1 (for example from
        // 2 to 3), scrolls smoothly; a farther page, such as 0 to 3, jumps without animation.
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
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

        // Keeps the tab strip following swipes, so the tab and page indexes stay equal in both
        // directions.
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mTabLayout.setCurrentTab(position);
            }
        });

        mAdapter = new RecyclerViewAdapter(context);
        mAdapter.setOnAddListener(new RecyclerViewAdapter.OnAddListener() {

            // Takes one box off the spec, so 24 with a box of 12 becomes 12. At 0 it returns
            // without posting anything. The step is sent as a negative goodsAmount so that
            // updateStock can undo it by subtracting.
            @Override
            public void onMinus(int groupPos, int childPos) {
                GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean bean = mList.get(groupPos).getValueResponseList().get(childPos);
                int goodsAmount = bean.getGoodsAmount();
                if (goodsAmount == 0) {
                    return;
                }

                // The local amount is changed before the request is made; updateStock reverses it
                // if the server does not confirm.
                int boxAmount = bean.getBoxAmount();
                mList.get(groupPos).getValueResponseList().get(childPos).setGoodsAmount(goodsAmount - boxAmount);

                JSONObject object = new JSONObject();
                object.put("goodsAmount", -(boxAmount));
                object.put("goodsSn", goodsSn);
                object.put("goodsSpecId", bean.getGoodsSpecId());
                object.put("storeType", storeType);
                object.put("token", SpUtils.getCustomAppProfile("token"));
                updateStock(object, bean);
            }

            // Adds one box, so 12 with a box of 12 becomes 24. It stops at a total of 99999: 99990
            // plus 12 gives 100002, so it returns without changing or posting anything.
            @Override
            public void onAdd(int groupPos, int childPos) {

                GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean bean = mList.get(groupPos).getValueResponseList().get(childPos);

                int goodsAmount = bean.getGoodsAmount();
                int boxAmount = bean.getBoxAmount();
                int amount = goodsAmount + boxAmount;
                if (amount > 99999) {
                    return;
                }
                // The bean is updated in place; the item adapter's click handler rebinds the list
                // right after this callback returns, so the new count appears before the server
                // replies.
                mList.get(groupPos).getValueResponseList().get(childPos).setGoodsAmount(amount);

                JSONObject object = new JSONObject();
                object.put("goodsAmount", boxAmount);
                object.put("goodsSn", goodsSn);
                object.put("goodsSpecId", bean.getGoodsSpecId());
                object.put("storeType", storeType);
                object.put("token", SpUtils.getCustomAppProfile("token"));
                updateStock(object, bean);
            }

            // Forwards the login request from an item's first-add button to whoever registered
            // through setListener.
            @Override
            public void onLogin() {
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
     * There is only one listener slot; a later call replaces the earlier one, and null turns off
     * the login forwarding.
     */
    public void setListener(OnListener listener) {
        mListener = listener;
    }

    /**
     * Posts a stock change and undoes it on failure. The step is read back from the request body,
     * so the undo matches whatever was sent: with a step of +12, 36 goes back to 24, and with a
     * step of -12, 12 goes back to 24. The request is tagged with this view.
     */
    private void updateStock(JSONObject object, GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean bean) {
        int step = object.getIntValue("goodsAmount");
        OkGo.<String>post(Constants.POST_UPDATE_PURCHASE_GOODS)
                .tag(this)
                .upJson(object.toString()).execute(new JsonCallback<String>() {

            @Override
            public void onSuccess(Response<String> response) {
                // The reply body is parsed as JSON with an integer "code" field.
                JSONObject object = JSONObject.parseObject(response.body());
                // Code 0 means the change was stored; both events let other screens reload cart
                // and stock counts. Any other code, or a failed request, takes the step back.
                if (object.getIntValue("code") != 0) {
                    bean.setGoodsAmount(bean.getGoodsAmount() - step);
                    mAdapter.notifyDataSetChanged();
                }
                if (object.getIntValue("code") == 0) {
                    //刷新购物车数量
                    EventBus.getDefault().post(new AddToCartEvent());
                    EventBus.getDefault().post(new GetStockNumEvent());
                } else if (111 == object.getIntValue("code")) {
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
                // Network or callback errors undo the step just as a non-zero code does, and the
                // list is redrawn so the counter shows the restored amount.
                super.onError(response);
                bean.setGoodsAmount(bean.getGoodsAmount() - step);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A storeType of 0 picks one fixed warehouse label; any other value picks the second one.
     */
    public void setBoxName(int storeType) {
        this.storeType = storeType;
        mTvBoxName.setText(storeType == 0 ? "国内仓" : "Prato仓");
    }

    public void setGoodsSn(String goodsSn) {
        this.goodsSn = goodsSn;
    }

    /**
     * Builds one tab title per group from its spec value, in list order, so tab i names page i.
     */
    public void setData(List<GoodsSpecListModel.KeyResponseListBean> list) {
        List<String> titleList = new ArrayList<>();
        for (GoodsSpecListModel.KeyResponseListBean bean : list) {
            titleList.add(bean.getSpecValue());
        }
        String[] tabs = titleList.toArray(new String[titleList.size()]);
        // mList is replaced, not appended to; groupPos in the add/minus callbacks indexes into it.
        // Tab titles come from the same list, one per group in the same order as the pages.
        mList.clear();
        mList.addAll(list);
        mAdapter.setData(mList);
        // Setting the pager adapter again makes every page be created and bound anew from the new
        // list.
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setViewPager(mViewPager, tabs);
    }

    /**
     * Pager adapter with one page per spec group. Each page holds its own inner RecyclerView of
     * spec values and turns the inner adapter's single-index callbacks into (group, child) pairs.
     */
    private static final class RecyclerViewAdapter
            extends AppAdapter<GoodsSpecListModel.KeyResponseListBean> {

        private OnAddListener mListener;

        private RecyclerViewAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The page is inflated without a parent, so it has no layout params of its own. It is
            // given MATCH_PARENT in both dimensions because ViewPager2 rejects pages that do not
            // fill it.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.open_recycler_layout, null);
            view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new ViewHolder(view);
        }

        private void setOnAddListener(OnAddListener listener) {
            mListener = listener;
        }

        /**
         * Each page holder owns its own inner adapter, which is created once here and reused when
         * the holder is rebound to another group.
         */
        private final class ViewHolder extends AppAdapter<?>.ViewHolder {

            RecyclerView recyclerView;
            private final AddressAdapter mAdapter;
            ShadowCardView mShadowCardView = findViewById(R.id.shadow);
            LinearLayoutCompat llOpen = findViewById(R.id.ll_open);
            AppCompatTextView tvOpen = findViewById(R.id.tv_open);
            AppCompatImageView ivOpen = findViewById(R.id.iv_open);

            ViewHolder(View itemView) {
                super(itemView);

                recyclerView = itemView.findViewById(R.id.recycler_view);
                recyclerView.setNestedScrollingEnabled(true);
                // Adds 9 dp of spacing below each spec row.
                recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, PixUtils.dp2px(9)));
                mAdapter = new AddressAdapter(getContext());
                recyclerView.setAdapter(mAdapter);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onBindView(int pos) {
                // The inner adapter is given the group's own value list, so beans changed by the
                // outer callbacks show up on the next rebind.
                List<GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean> valueResponseList = getItem(pos).getValueResponseList();
                mAdapter.setData(valueResponseList);

                // The expand/collapse card appears only when a group has more than 3 specs; with 3
                // or fewer, the list is set to the plain state and the card is hidden.
                if (valueResponseList.size() > 3) {
                    // Applies the shared static flag, so a page bound after a toggle on another
                    // page shows the same state. Expanded adds a 50 dp bottom margin, which leaves
                    // room for the toggle card.
                    if (isOpen) {
                        mAdapter.setOpen(false);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                        layoutParams.bottomMargin = PixUtils.dp2px(50);
                        recyclerView.setLayoutParams(layoutParams);
                        tvOpen.setText("收起规格");
                        ivOpen.setImageResource(R.drawable.icon_purchase_close);
                    } else {
                        mAdapter.setOpen(true);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                        layoutParams.bottomMargin = PixUtils.dp2px(0);
                        recyclerView.setLayoutParams(layoutParams);
                        tvOpen.setText("展开全部规格");
                        ivOpen.setImageResource(R.drawable.icon_purchase_open);
                    }
                    mShadowCardView.setVisibility(VISIBLE);
                } else {
                    mAdapter.setOpen(false);
                    mShadowCardView.setVisibility(GONE);
                }

                // The listener is set again on every bind, and pos, the group index of this bind,
                // is captured in it; that group index is what the outer view receives as groupPos.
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

                    @Override
                    public void onLogin() {
                        if (mListener != null) {

                            mListener.onLogin();
                        }
                    }
                });

                // Flips the inner adapter's flag and the static isOpen in opposite directions,
                // changes the margin, label and icon, and then rebinds every page so they all show
                // the new shared state. Collapsing also posts a ScrollEvent that carries this
                // group's spec count.
                llOpen.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (mAdapter.isOpen()) {
                            mAdapter.setOpen(false);
                            isOpen = true;
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                            layoutParams.bottomMargin = PixUtils.dp2px(50);

                            recyclerView.setLayoutParams(layoutParams);
                            tvOpen.setText("收起规格");
                            ivOpen.setImageResource(R.drawable.icon_purchase_close);
                        } else {
                            mAdapter.setOpen(true);
                            isOpen = false;
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                            layoutParams.bottomMargin = PixUtils.dp2px(0);

                            recyclerView.setLayoutParams(layoutParams);
                            tvOpen.setText("展开全部规格");
                            EventBus.getDefault().post(new ScrollEvent(valueResponseList.size()));
                            ivOpen.setImageResource(R.drawable.icon_purchase_open);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        }

        /**
         * Callbacks with the group index added; the outer view uses them to find the bean inside
         * mList.
         */
        private interface OnAddListener {

            void onMinus(int groupPos,int childPos);

            void onAdd(int groupPos,int childPos);

            void onLogin();

        }
    }

    /**
     * Adapter for one group's spec values. Each row shows the name, box size, price, stock and a
     * stepper, and it reports taps by row position only.
     */
    private static final class AddressAdapter
            extends AppAdapter<GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean> {

        private AddressAdapter(Context context) {
            super(context);
        }

        @Override
        public AddressAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.new_item_add_to_purchase_layout, null);
            // Each row gets a fixed height of 90 dp and the full width.
            view.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PixUtils.dp2px(90)));
            return new ViewHolder(view);
        }

        private OnAddListener mListener;

        private void setOnAddListener(OnAddListener listener) {
            mListener = listener;
        }

        private final class ViewHolder extends AppAdapter<?>.ViewHolder {

            AppCompatTextView tvTitle;
            AppCompatImageView iv_item_minus;
            AppCompatImageView iv_item_plus;
            AppCompatTextView tv_number;
            AppCompatTextView tv_box;
            AppCompatTextView tv_price;
            AppCompatTextView tv_stock;
            AppCompatImageView iv_item_add;
            LinearLayoutCompat ll_add;
            AppCompatImageView ivImg;

            private ViewHolder(View itemView) {
                super(itemView);
                tvTitle = findViewById(R.id.tv_name);
                iv_item_minus = findViewById(R.id.iv_item_minus);
                iv_item_plus = findViewById(R.id.iv_item_plus);
                tv_number = findViewById(R.id.tv_number);
                tv_box = findViewById(R.id.tv_box);
                tv_price = findViewById(R.id.tv_price);
                tv_stock = findViewById(R.id.tv_stock);
                ivImg = findViewById(R.id.iv_image);
                iv_item_add = findViewById(R.id.iv_item_add);
                ll_add = findViewById(R.id.ll_add);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onBindView(int position) {
                GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean item = getItem(position);
                tvTitle.setText(item.getSpecValue());

                // Shows the box size with its unit, for example 12 pieces per box.
                tv_box.setText(item.getBoxAmount() + item.getGoodsUnit() + "/箱");

                // The price is rounded half-up to two decimals for display, so 12.3 is shown as
                // 12.30.
                BigDecimal bigDecimal = new BigDecimal(item.getEuroPrice()).setScale(2, BigDecimal.ROUND_HALF_UP);
                tv_price.setText("€" + bigDecimal + "/" + item.getGoodsUnit());

                int goodsAmount = item.getGoodsAmount();
                tv_number.setText("" + goodsAmount);

                tv_stock.setText("库存" + item.getStockAmount() + item.getGoodsUnit());


                // A zero count shows only the single first-add button; any other count shows the
                // stepper.
                if (goodsAmount == 0) {
                    iv_item_add.setVisibility(VISIBLE);
                    ll_add.setVisibility(GONE);
                } else {
                    iv_item_add.setVisibility(GONE);
                    ll_add.setVisibility(VISIBLE);
                }


                //根据库存判断加号是否可点击
                String stockAmount = item.getStockAmount();//库存数量

                // Empty stock means the plus and add buttons are enabled regardless of count and
                // the stock line is hidden.
                if (TextUtils.isEmpty(stockAmount)) {
                    iv_item_plus.setEnabled(true);
                    iv_item_plus.setImageResource(R.drawable.icon_plus);
                    iv_item_add.setEnabled(true);
                    iv_item_add.setImageResource(R.drawable.icon_plus);
                    tv_stock.setVisibility(GONE);
                } else {
                    tv_stock.setVisibility(VISIBLE);
                    // A non-empty stock must be a plain integer string, because it is parsed here.
                    // Plus is enabled only if one more box fits: with stock 30 and a box of 12, a
                    // count of 12 leaves plus enabled (24 ≤ 30), while 24 disables it (36 > 30). A
                    // count at or above stock also disables it.
                    int stock = Integer.parseInt(stockAmount);
                    if (goodsAmount < stock) {
                        if (goodsAmount + item.getBoxAmount() > stock) {
                            iv_item_plus.setEnabled(false);
                            iv_item_plus.setImageResource(R.drawable.icon_plus_enable);
                            iv_item_add.setEnabled(false);
                            iv_item_add.setImageResource(R.drawable.icon_plus_enable);
                        } else {
                            iv_item_plus.setEnabled(true);
                            iv_item_plus.setImageResource(R.drawable.icon_plus);

                            iv_item_add.setEnabled(true);
                            iv_item_add.setImageResource(R.drawable.icon_plus);
                        }
                    } else {
                        iv_item_plus.setEnabled(false);
                        iv_item_plus.setImageResource(R.drawable.icon_plus_enable);

                        iv_item_add.setEnabled(false);
                        iv_item_add.setImageResource(R.drawable.icon_plus_enable);
                    }
                }
                // Minus is disabled at zero. The check parses the counter text that was just set
                // from goodsAmount.
                if (Integer.parseInt(tv_number.getText().toString()) == 0) {
                    iv_item_minus.setEnabled(false);
                    iv_item_minus.setImageResource(R.drawable.icon_minus_enable);
                } else {
                    iv_item_minus.setEnabled(true);
                    iv_item_minus.setImageResource(R.drawable.icon_minus);
                }

                // The image is centre-cropped first and then given rounded corners of radius 2,
                // with the corner flags set on the line below; the placeholder and error images
                // are null.
                RoundedCornersTransform roundedCornersTransform = new RoundedCornersTransform(getContext(), 2);
                roundedCornersTransform.setNeedCorner(true, false, true, false);
                RequestOptions options = new RequestOptions();
                options.placeholder(null)
                        .error(null)
                        .transform(new CenterCrop(), roundedCornersTransform);
                GlideApp.with(getContext())
                        .load(item.getFileUrl()).apply(options).into(ivImg);

                // The plus and minus taps do not check login here; the server reply code 111 in
                // updateStock handles a lost session. After each tap the list is rebound so the
                // count and the button states are worked out again.
                iv_item_minus.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onMinus(position);
                    }
                    notifyDataSetChanged();
                });

                iv_item_plus.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onAdd(position);
                    }
                    notifyDataSetChanged();
                });

                // The first add checks login locally. A guest only triggers the login callback and
                // the row stays unchanged; a logged-in user sees the stepper right away and has
                // one box added.
                iv_item_add.setOnClickListener(v -> {
                    boolean login = UserManager.getInstance().isLogin();
                    if (!login) {
                        if (mListener != null) {
                            mListener.onLogin();
                        }
                        return;
                    }
                    iv_item_add.setVisibility(GONE);
                    ll_add.setVisibility(VISIBLE);
                    if (mListener != null) {
                        mListener.onAdd(position);
                    }
                    notifyDataSetChanged();
                });

            }

        }

        private interface OnAddListener {

            void onMinus(int pos);

            void onAdd(int pos);

            void onLogin();
        }
    }

    /**
     * Lets the host screen start its login flow when an item needs a user or the server reports
     * code 111.
     */
    public interface OnListener {
        void onLogin();
    }
}
