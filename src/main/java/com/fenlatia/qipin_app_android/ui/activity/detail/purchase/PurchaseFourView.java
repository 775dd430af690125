/*
 * Shows a purchase picker in three nested levels: an outer pager of warehouses chosen by tabs,
 * inside each an inner pager of spec keys, and inside each key a list of spec values with add and
 * minus controls. Clicks on a row travel up through the three adapters' listeners, each adding its
 * own index, until this view changes the value's goodsAmount at once and posts the change to the
 * server. It undoes that change when the server answers with a non-zero code or the request fails.
 * The static isOpen flag is shared by all levels and every instance; it decides whether value
 * lists longer than three take their full height or a fixed 425 dp, and the outer pager's height
 * is recomputed from it on page changes and toggle clicks. setData must be called to fill the
 * pages, since only it sets the pager's adapter.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.purchase;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.fenlatia.lib_base.base.AppAdapter;
import com.fenlatia.lib_base.net.model.GoodsSpecListModel;
import com.fenlatia.lib_base.ui.tablayout.CommonTabLayout;
import com.fenlatia.lib_base.ui.tablayout.SegmentTabLayout;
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
 * Each constructor runs init, so the view is wired the same way whether it is built in code or
 * from XML.
 */
public class PurchaseFourView extends ConstraintLayout {

    /**
     * Warehouse tabs; setData fills one entry per model, and selecting one moves the outer pager.
     */
    private CommonTabLayout mTabLayout;
    /**
     * This view's outer pager. The nested adapters get it through their constructors, so each view
     * resizes its own pager.
     */
    private ViewPager2 mViewPager;
    /**
     * Reused tab list, cleared in setData before it is refilled.
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Backing list for the warehouse pages; the add and minus listeners index it by warehouse
     * position, so its order must match the pages.
     */
    private List<GoodsSpecListModel> mList = new ArrayList<>();

    /**
     * The outer adapter; its add and minus listener, set in init, is where every amount change is
     * applied.
     */
    private TabPagerAdapter mAdapter;
    private OnListener mListener;



    /**
     * Static, so one expand state covers every value list longer than three, on every page and in
     * every instance. True gives the full-height layout with a 50 dp bottom margin; false gives
     * the fixed 425 dp height. It is read by the height callbacks, by each SPUTabAdapter bind and
     * by the expand row click.
     */
    public static boolean isOpen;

    /**
     * Sets the shared expand state; pages bound or selected afterwards read it, but pages already
     * shown keep their size until they are rebound or reselected.
     */
    public static void setIsOpen(boolean isOpen) {
        PurchaseFourView.isOpen = isOpen;
    }

    public PurchaseFourView(Context context) {
        super(context);
        init(context);
    }

    public PurchaseFourView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PurchaseFourView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.purchase_four_view, this);
        mTabLayout = findViewById(R.id.tabLayout);
        mViewPager = findViewById(R.id.view_pager);
        // Swipes are off, so the outer pager moves only through mTabLayout and setCurrentItem
        // calls.
        mViewPager.setUserInputEnabled(false);

        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // ViewPager2.setCurrentItem(int) scrolls smoothly; the page selection then runs
                // the height calculation below.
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
                // Sizes the outer pager for the warehouse just selected, using the spec key that
                // warehouse last showed (its stored tab index); that index must be valid for its
                // keyResponseList or get throws.
                int tab = mList.get(position).getTab();

                List<GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean> valueResponseList = mList.get(position).getKeyResponseList().get(tab).getValueResponseList();
                ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
                //控制viewpager每一个tab的高度
                if (valueResponseList.size() > 3) {
                    if (isOpen) {
                        // Expanded: each value row counts 95 dp, plus 50 dp for the list's bottom
                        // margin and 45 dp more; six values give 6*95+50+45 = 665 dp.
                        layoutParams.height = PixUtils.dp2px(valueResponseList.size() * 95 + 50 + 45);
                    } else {
                        // Collapsed lists are capped at 425 dp, the same height the short-list
                        // formula gives for four rows (4*95+45).
                        layoutParams.height = PixUtils.dp2px(425);
                    }
                } else {
                    // Three or fewer values: two values give 2*95+45 = 235 dp, and an empty list
                    // gives 45 dp.
                    layoutParams.height = PixUtils.dp2px(valueResponseList.size() * 95 + 45);
                }
                mViewPager.setLayoutParams(layoutParams);

            }
        });

        // The adapter gets the outer pager so the deepest level can resize it.
        mAdapter = new TabPagerAdapter(context, mViewPager);
        mAdapter.setOnAddListener(new TabPagerAdapter.OnTabAddListener() {
            @Override
            public void onMinus(int position, int pos, int valuePos) {

                // position is the warehouse, pos the spec key and valuePos the value, as collected
                // by the three adapter levels.
                GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean item = mList.get(position).getKeyResponseList().get(pos).getValueResponseList().get(valuePos);
                int goodsAmount = item.getGoodsAmount();
                // Nothing to take away at zero, so no request is sent.
                if (0 == goodsAmount) {
                    return;
                }
                int boxAmount = item.getBoxAmount();
                // The model changes before the request, so the row's notifyDataSetChanged right
                // after the click shows the new number at once; updateStock undoes it on failure.
                // With goodsAmount 24 and boxAmount 12 the row shows 12.
                mList.get(position).getKeyResponseList().get(pos).getValueResponseList().get(valuePos).setGoodsAmount(goodsAmount - boxAmount);
                JSONObject jsonObject = new JSONObject();
                // The server gets the signed change, not the new total; updateStock subtracts this
                // same value to undo it.
                jsonObject.put("goodsAmount", -boxAmount);
                jsonObject.put("goodsSn", mList.get(position).getGoodsSn());
                jsonObject.put("goodsSpecId", item.getGoodsSpecId());
                jsonObject.put("storeType", mList.get(position).getStoreType());
                // The stored token goes in the JSON body together with the change.
                jsonObject.put("token", SpUtils.getCustomAppProfile("token"));
                updateStock(jsonObject, item);
            }

            @Override
            public void onAdd(int position, int pos, int valuePos) {
                GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean item = mList.get(position).getKeyResponseList().get(pos).getValueResponseList().get(valuePos);
                int goodsAmount = item.getGoodsAmount();
                int boxAmount = item.getBoxAmount();
                // Totals above 99999 are refused with no model change and no request: at 99990
                // with boxAmount 12 the sum 100002 is over the cap.
                if (goodsAmount + boxAmount > 99999) {
                    return;
                }
                mList.get(position).getKeyResponseList().get(pos).getValueResponseList().get(valuePos).setGoodsAmount(goodsAmount + boxAmount);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("goodsAmount", boxAmount);
                jsonObject.put("goodsSn", mList.get(position).getGoodsSn());
                jsonObject.put("goodsSpecId", item.getGoodsSpecId());
                jsonObject.put("storeType", mList.get(position).getStoreType());
                jsonObject.put("token", SpUtils.getCustomAppProfile("token"));
                updateStock(jsonObject, item);
            }

            @Override
            public void onLogin() {
                // Forwards the login request from an add button tapped while logged out.
                if (null != mListener) {
                    mListener.onLogin();
                }
            }
        });


    }

    public void setListener(OnListener listener) {
        mListener = listener;
    }

    /**
     * Posts one amount change, tagged with this view for OkGo, and reconciles the bean from the
     * answer; item must be the bean the change was already applied to.
     */
    private void updateStock(JSONObject jsonObject, GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean item) {
        OkGo.<String>post(Constants.POST_UPDATE_PURCHASE_GOODS).tag(this)
                .upJson(jsonObject.toString()).execute(new JsonCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject responseObj = JSONObject.parseObject(response.body());
                int code = responseObj.getIntValue("code");
                // Code 0 tells the other screens to refresh the cart and stock. Code 111 drops the
                // stored token and user, then asks for login. Any code but 0, and a failed request
                // (onError), take the step shown at once back off the model.
                if (0 != code) {
                    // Undo by subtracting the sent change: an add of 12 that took 24 to 36 returns
                    // to 24, and a minus of 12 that took 24 to 12 becomes 12-(-12) = 24.
                    item.setGoodsAmount(item.getGoodsAmount() - jsonObject.getIntValue("goodsAmount"));
                    // Rebinding the outer adapter sets each bound page's inner adapter again, so
                    // the rows show the restored number.
                    mAdapter.notifyDataSetChanged();
                }
                if (0 == code) {
                    EventBus.getDefault().post(new AddToCartEvent());
                    EventBus.getDefault().post(new GetStockNumEvent());
                } else if (111 == responseObj.getIntValue("code")) {
                    SpUtils.clearCustomAppProfile("token");
                    UserManager.getInstance().clearUser();
                    ToastUtils.show(getResources().getString(R.string.please_login));
                    if (null!=mListener){
                        mListener.onLogin();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                item.setGoodsAmount(item.getGoodsAmount() - jsonObject.getIntValue("goodsAmount"));
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Each call replaces the tabs and mList, so calling it twice shows each warehouse once. The tab
     * titles, the minimum-order subtitles and the pages all follow list order.
     */
    public void setData(List<GoodsSpecListModel> list) {

        // Second line of each tab, built in step with the titles so both lists hold one entry per
        // model.
        List<String> amountText = new ArrayList<>();
        mTabEntities.clear();
        mList.clear();

        for (GoodsSpecListModel model : list) {
            // storeType 0 is titled 国内仓 and every other value gets Prato仓; both icons are the
            // launcher icon.
            mTabEntities.add(new TabEntity(model.getStoreType() == 0 ? "国内仓":"Prato仓", R.mipmap.ic_launcher, R.mipmap.ic_launcher));
            // Example: minOrderAmount 10 and goodsUnit "kg" give "起订量: 10kg", with no space before
            // the unit.
            amountText.add("起订量: " + model.getMinOrderAmount()+model.getGoodsUnit());
        }
        mTabLayout.setTabData(mTabEntities,amountText);
        mList.addAll(list);
        mAdapter.setData(mList);
        // Runs on every setData, including the first, since init never sets an adapter; it also
        // makes the pager lay out its pages from the new list.
        mViewPager.setAdapter(mAdapter);
    }

    /**
     * One page per warehouse: a segment tab bar of spec keys over an inner pager whose pages come
     * from SPUTabAdapter.
     */
    private final static class TabPagerAdapter extends AppAdapter<GoodsSpecListModel> {

        private OnTabAddListener mListener;
        /**
         * The outer pager, handed on to each holder's SPUTabAdapter so clicks deep inside can
         * resize it.
         */
        private final ViewPager2 mViewPager;

        private TabPagerAdapter(Context context, ViewPager2 pager) {
            super(context);
            mViewPager = pager;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the holder sets match-parent params itself, as
            // ViewPager2 requires its pages to fill it.
            return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.new_item_add_to_purchase_four_layout, null));
        }

        private void setOnAddListener(OnTabAddListener listener) {
            mListener = listener;
        }

        private final class ViewHolder extends AppAdapter<?>.ViewHolder {
            SegmentTabLayout tabLayout;
            ViewPager2 viewPager;
            SPUTabAdapter mAdapter;
            /**
             * Callback from the last bind, kept so the next bind can remove it before adding its
             * own.
             */
            ViewPager2.OnPageChangeCallback mTabCallback;

            private ViewHolder(View itemView) {
                super(itemView);
                itemView.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tabLayout = itemView.findViewById(R.id.tabLayout);
                viewPager = itemView.findViewById(R.id.view_pager);

                tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
                    @Override
                    public void onTabSelect(int position) {
                        // Adjacent tabs animate; farther jumps, such as 0 to 3, switch at once
                        // without sliding through the pages between.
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
                // Registered once per holder: keeps the segment bar in step when the inner page
                // changes by swipe or code.
                viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        tabLayout.setCurrentTab(position);
                    }
                });
                // One inner adapter per holder, reused across binds; it receives the outer pager,
                // not this holder's viewPager.
                mAdapter = new SPUTabAdapter(getContext(), mViewPager);

            }

            /**
             * Rebuilds this page for the warehouse at position: spec key titles, inner pages, the
             * restored key, the height callback and the listener chain.
             */
            @Override
            public void onBindView(int position) {
                List<String> tabTexts = new ArrayList<>();
                GoodsSpecListModel model = getItem(position);
                for (GoodsSpecListModel.KeyResponseListBean listBean : model.getKeyResponseList()) {
                    tabTexts.add(listBean.getSpecValue());
                }
                // Titles follow keyResponseList order, so title i names inner page i.
                String[] tabTitles = tabTexts.toArray(new String[tabTexts.size()]);

                // The callback of the earlier bind goes first, so it cannot write into the model
                // this holder showed before.
                if (mTabCallback != null) viewPager.unregisterOnPageChangeCallback(mTabCallback);
                // The inner adapter gets its data and is attached before setViewPager, so the tab
                // bar is built against the new pages.
                mAdapter.setData(model.getKeyResponseList());
                viewPager.setAdapter(mAdapter);
                tabLayout.setViewPager(viewPager, tabTitles);
                // The warehouse's stored key index is restored without animation in both bar and
                // pager.
                tabLayout.setCurrentTab(model.getTab(), false);
                viewPager.setCurrentItem(model.getTab(), false);
                // One callback per holder, made for the model of this bind. It writes the chosen
                // spec index into the model, and the outer pager reads that index back in
                // onPageSelected to size itself.
                mTabCallback = new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        // model is the one captured at this bind; the stored index is what the
                        // outer onPageSelected reads next time this warehouse is selected.
                        model.setTab(position);

                        List<GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean> valueResponseList = model.getKeyResponseList().get(position).getValueResponseList();
                        // Same formula as the outer pager's own callback, applied to the key just
                        // selected, so switching keys resizes the outer pager at once.
                        ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
                        if (valueResponseList.size() > 3) {
                            if (isOpen) {
                                layoutParams.height = PixUtils.dp2px(valueResponseList.size() * 95 + 50 + 45);
                            } else {
                                layoutParams.height = PixUtils.dp2px(425);
                            }
                        } else {
                            layoutParams.height = PixUtils.dp2px(valueResponseList.size() * 95 + 45);
                        }
                        mViewPager.setLayoutParams(layoutParams);
                    }
                };
                viewPager.registerOnPageChangeCallback(mTabCallback);

                // Replaced on each bind so events carry this bind's warehouse position.
                mAdapter.setOnAddListener(new SPUTabAdapter.OnAddListener() {
                    @Override
                    public void onMinus(int pos, int valuePos) {
                        if (null != mListener) {
                            // position comes from this bind and is passed up as the warehouse
                            // index. pos is the spec index and valuePos is the value index.
                            mListener.onMinus(position, pos, valuePos);
                        }
                    }

                    @Override
                    public void onAdd(int pos, int valuePos) {
                        if (null != mListener) {
                            mListener.onAdd(position, pos, valuePos);
                        }
                    }

                    @Override
                    public void onLogin() {
                        if (null!=mListener)
                            mListener.onLogin();
                    }
                });
            }
        }

        /**
         * Gives the outer view all three indexes of a tapped value, plus the login request.
         */
        private interface OnTabAddListener {
            void onMinus(int position, int pos, int valuePos);

            void onAdd(int position, int pos, int valuePos);

            void onLogin();
        }
    }

    /**
     * One page per spec key: a list of its values and, for more than three values, an expand row
     * that flips the shared isOpen.
     */
    private final static class SPUTabAdapter extends AppAdapter<GoodsSpecListModel.KeyResponseListBean> {

        private OnAddListener mListener;
        /**
         * The outer PurchaseFourView pager, resized directly by the expand row.
         */
        private final ViewPager2 mViewPager;


        private SPUTabAdapter(Context context, ViewPager2 pager) {
            super(context);
            mViewPager = pager;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent; the holder sets match-parent RelativeLayout params so the
            // page fills the pager.
            return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.open_recycler_layout, null));
        }

        private void setOnAddListener(OnAddListener listener) {
            mListener = listener;
        }


        private final class ViewHolder extends AppAdapter<?>.ViewHolder {

            /**
             * One row adapter per holder, reused; each bind gives it the values of the key at pos.
             */
            private final SKUAdapter mAdapter;

            ShadowCardView mShadowCardView;
            RecyclerView recyclerView;
            LinearLayoutCompat llOpen;
            AppCompatTextView tvOpen;
            AppCompatImageView ivOpen;

            ViewHolder(View view) {
                super(view);
                view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mShadowCardView = findViewById(R.id.shadow);
                llOpen = findViewById(R.id.ll_open);
                tvOpen = findViewById(R.id.tv_open);
                ivOpen = findViewById(R.id.iv_open);
                recyclerView = view.findViewById(R.id.recycler_view);
                recyclerView.setNestedScrollingEnabled(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0,
                        0, PixUtils.dp2px(9)));
                mAdapter = new SKUAdapter(getContext());
                recyclerView.setAdapter(mAdapter);

            }

            @Override
            public void onBindView(int pos) {
                // Values of the spec key at pos; their count decides whether the expand row
                // appears.
                List<GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean> valueResponseList = getItem(pos).getValueResponseList();
                mAdapter.setData(valueResponseList);
                // Only lists longer than three get the expand row; shorter ones hide it and call
                // setOpen(false).
                if (valueResponseList.size() > 3) {

                    if (isOpen) {
                        mAdapter.setOpen(false);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                        // This 50 dp margin is the +50 in the expanded height formula.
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
                    mShadowCardView.setVisibility(View.VISIBLE);
                } else {
                    mAdapter.setOpen(false);
                    mShadowCardView.setVisibility(View.GONE);
                }

                // Adds pos, the spec key index, to each row event before passing it up.
                mAdapter.setOnAddListener(new SKUAdapter.OnAddListener() {
                    @Override
                    public void onMinus(int valuePos) {
                        if (null != mListener) {
                            mListener.onMinus(pos, valuePos);
                        }
                    }

                    @Override
                    public void onAdd(int valuePos) {
                        if (null != mListener) {
                            mListener.onAdd(pos, valuePos);
                        }
                    }

                    @Override
                    public void onLogin() {
                        if (null != mListener) {
                            mListener.onLogin();
                        }
                    }
                });

                // Toggles the shared state, restyles this page and resizes the outer pager at
                // once, without waiting for a page change.
                llOpen.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isOpen) {
                            mAdapter.setOpen(true);
                            // Static, so the change reaches every page and every PurchaseFourView
                            // instance on their next bind or height calculation.
                            isOpen = false;
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                            layoutParams.bottomMargin = PixUtils.dp2px(0);
                            recyclerView.setLayoutParams(layoutParams);
                            tvOpen.setText("展开全部规格");
                            // Posted only when collapsing, carrying the value count.
                            EventBus.getDefault().post(new ScrollEvent(valueResponseList.size()));
                            ivOpen.setImageResource(R.drawable.icon_purchase_open);
                            ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
                            // Collapsed: a fixed 425 dp whatever the count.
                            params.height = PixUtils.dp2px(425);
                            mViewPager.setLayoutParams(params);
                        } else {
                            mAdapter.setOpen(false);
                            isOpen = true;
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                            layoutParams.bottomMargin = PixUtils.dp2px(50);
                            recyclerView.setLayoutParams(layoutParams);
                            // Expanding returns the list to its first row.
                            recyclerView.scrollToPosition(0);
                            tvOpen.setText("收起规格");
                            ivOpen.setImageResource(R.drawable.icon_purchase_close);
                            ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
                            // Expanded: five values give 5*95+50+45 = 570 dp.
                            params.height = PixUtils.dp2px(valueResponseList.size() * 95 + 50 + 45);
                            mViewPager.setLayoutParams(params);
                        }
                        // Rebinds this adapter's pages so the other spec keys pick up the new
                        // isOpen.
                        notifyDataSetChanged();
                    }
                });
            }
        }

        private interface OnAddListener {
            void onMinus(int pos, int valuePos);

            void onAdd(int pos, int valuePos);

            void onLogin();
        }
    }

    /**
     * Rows for one spec key's values: name, box size, price, stock, image, and either a single add
     * button or a minus, number and plus stepper.
     */
    private final static class SKUAdapter extends AppAdapter<GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean> {

        private OnAddListener mListener;

        private SKUAdapter(Context context) {
            super(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.new_item_add_to_purchase_layout, null));
        }

        private void setOnAddListener(OnAddListener listener) {
            mListener = listener;
        }

        private final class ViewHolder extends AppAdapter<?>.ViewHolder {

            private ViewHolder(View itemView) {
                super(itemView);
                // Fixed 90 dp rows; inflated without a parent, so params are set here.
                itemView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        PixUtils.dp2px(90)));
                tvTitle = findViewById(R.id.tv_name);
                //商品添加减号
                ivItemMinus = itemView.findViewById(R.id.iv_item_minus);
                // 商品添加加号
                ivItemPlus = itemView.findViewById(R.id.iv_item_plus);
                //选择商品份数
                tvNumber = itemView.findViewById(R.id.tv_number);
                //每箱数量
                tvBox = itemView.findViewById(R.id.tv_box);
                //商品价格
                tvPrice = itemView.findViewById(R.id.tv_price);
                //商品库存
                tvStock = itemView.findViewById(R.id.tv_stock);
                //商品图片
                ivImg = itemView.findViewById(R.id.iv_image);
                //添加按钮
                ivItemAdd = findViewById(R.id.iv_item_add);
                //加减布局
                llAdd = findViewById(R.id.ll_add);

            }

            /**
             * Views found in the constructor and reused across binds.
             */
            AppCompatTextView tvTitle;
            AppCompatImageView ivItemMinus;
            AppCompatImageView ivItemPlus;
            AppCompatTextView tvNumber;
            AppCompatTextView tvBox;
            AppCompatTextView tvPrice;
            AppCompatImageView ivImg;
            AppCompatTextView tvStock;
            AppCompatImageView ivItemAdd;
            LinearLayoutCompat llAdd;



            @Override
            public void onBindView(int pos) {
                GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean item = getItem(pos);
                tvTitle.setText(item.getSpecValue());
                // Box size and unit, for example 12 and "kg" give "12kg/箱".
                tvBox.setText(item.getBoxAmount() + item.getGoodsUnit() + "/箱");
                // Price rounded to two places, half up: 3.456 becomes 3.46 and 2 becomes 2.00,
                // shown as "€3.46/" followed by the unit.
                BigDecimal bigDecimal = new BigDecimal(item.getEuroPrice());
                BigDecimal euroPrice = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                tvPrice.setText("€" + euroPrice + "/" + item.getGoodsUnit());
                int goodsAmount = item.getGoodsAmount();
                tvNumber.setText(goodsAmount + "");

                tvStock.setText("库存" + item.getStockAmount() + item.getGoodsUnit());
                // At zero only the add button shows; any other amount shows the stepper instead.
                if (goodsAmount == 0) {
                    ivItemAdd.setVisibility(View.VISIBLE);
                    llAdd.setVisibility(View.GONE);
                } else {
                    ivItemAdd.setVisibility(View.GONE);
                    llAdd.setVisibility(View.VISIBLE);
                }

                String stockAmount = item.getStockAmount();

                // An empty stock string means there is no limit, so plus and the first-add button
                // stay enabled and the stock label is hidden.
                if (TextUtils.isEmpty(stockAmount)) {
                    //库存为空，加号可点击
                    ivItemPlus.setEnabled(true);
                    ivItemPlus.setImageResource(R.drawable.icon_plus);
                    ivItemAdd.setEnabled(true);
                    ivItemAdd.setImageResource(R.drawable.icon_plus);
                    tvStock.setVisibility(View.GONE);
                } else {
                    tvStock.setVisibility(View.VISIBLE);
                    //库存不为空，判断加一份是否大于库存，大于库存不可点击加号
                    int stock = Integer.parseInt(stockAmount);
                    // Plus stays on only while another whole box fits: with stock 30 and box 12,
                    // amount 12 gives 24 and stays on, amount 24 gives 36 and is greyed, and
                    // amount 30 fails this check and is greyed.
                    if (goodsAmount < stock) {
                        if (goodsAmount + item.getBoxAmount() > stock) {
                            //加一份大于库存置灰加号
                            ivItemPlus.setEnabled(false);
                            ivItemPlus.setImageResource(R.drawable.icon_plus_enable);
                            //加号按钮置灰
                            ivItemAdd.setEnabled(false);
                            ivItemAdd.setImageResource(R.drawable.icon_plus_enable);
                        } else {
                            //加一份不大于库存显示加号
                            ivItemPlus.setEnabled(true);
                            ivItemPlus.setImageResource(R.drawable.icon_plus);
                            //加号按钮置加号
                            ivItemAdd.setEnabled(true);
                            ivItemAdd.setImageResource(R.drawable.icon_plus);
                        }
                    } else {
                        //库存小于等于已有商品置灰
                        ivItemPlus.setEnabled(false);
                        ivItemPlus.setImageResource(R.drawable.icon_plus_enable);
                        //加号按钮置灰
                        ivItemAdd.setEnabled(false);
                        ivItemAdd.setImageResource(R.drawable.icon_plus_enable);
                    }
                }
                // Reads the number just written to tvNumber, which equals goodsAmount; minus is
                // greyed at zero.
                if (Integer.parseInt(tvNumber.getText().toString()) == 0) {
                    ivItemMinus.setEnabled(false);
                    ivItemMinus.setImageResource(R.drawable.icon_minus_enable);
                } else {
                    ivItemMinus.setEnabled(true);
                    ivItemMinus.setImageResource(R.drawable.icon_minus);
                }

                // The image is cropped to fill, then passed through RoundedCornersTransform; no
                // placeholder or error drawable is set.
                RoundedCornersTransform cornersTransform = new RoundedCornersTransform(getContext(), 2);
                cornersTransform.setNeedCorner(true, false, true, false);
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.placeholder(null);
                requestOptions.error(null);
                requestOptions.transform(new CenterCrop(), cornersTransform);
                GlideApp.with(getContext()).load(item.getFileUrl()).apply(requestOptions).into(ivImg);


                // The listener chain changes goodsAmount before it returns, so
                // notifyDataSetChanged redraws the row with the new amount.
                ivItemMinus.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            mListener.onMinus(pos);
                        }
                        notifyDataSetChanged();
                    }
                });

                ivItemPlus.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            mListener.onAdd(pos);
                        }
                        notifyDataSetChanged();
                    }
                });

                ivItemAdd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logged-out taps go to the login request and return with the amount
                        // unchanged.
                        if (!UserManager.getInstance().isLogin()) {
                            if (null != mListener) {
                                mListener.onLogin();
                            }
                            return;
                        }
                        // Visibility is swapped before the event; the rebind after it sets it
                        // again from the new amount.
                        ivItemAdd.setVisibility(View.GONE);
                        llAdd.setVisibility(View.VISIBLE);
                        if (null != mListener) {
                            mListener.onAdd(pos);
                        }
                        notifyDataSetChanged();
                    }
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
     * Told when a login is needed: from a logged-out tap on the add button or a code 111 answer.
     */
    public interface OnListener {
        void onLogin();
    }

}
