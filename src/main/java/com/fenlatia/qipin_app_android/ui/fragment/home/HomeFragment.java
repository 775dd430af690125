/*
 * Builds the shop home screen: a collapsing header with a colour-changing banner, a search bar,
 * shortcut entries and a tabbed pager of product lists. Setup waits for the lazy hooks:
 * initLazyView wires listeners and the banner, and initLazyData fires three independent requests
 * (hot word, banners, tabs), which pull-to-refresh repeats. Each banner page's colour is copied to
 * the background, toolbar and refresh header and kept in color, so setToolBar can restore it when
 * the header expands again. The scrim state is kept in isShown and drives tab subtitles, banner
 * looping, the back-to-top button and what onResume does.
 */
package com.fenlatia.qipin_app_android.ui.fragment.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.base.BaseLazyFragment;
import com.fenlatia.lib_base.net.model.BannerModel;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.PrefectureListModel;
import com.fenlatia.lib_base.ui.tablayout.SlidingTabLayout;
import com.fenlatia.lib_base.ui.view.ClearEditText;
import com.fenlatia.lib_base.ui.widget.XCollapsingToolbarLayout;
import com.fenlatia.lib_base.util.click.XClickUtil;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.MainActivity;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.detail.GoodsDetailActivity;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.fenlatia.qipin_app_android.ui.activity.product.NewProductActivity;
import com.fenlatia.qipin_app_android.ui.activity.product.OverseasHairActivity;
import com.fenlatia.qipin_app_android.ui.activity.salesman.SalesManActivity;
import com.fenlatia.qipin_app_android.ui.activity.search.SearchActivity;
import com.fenlatia.qipin_app_android.ui.activity.web.WebActivity;
import com.fenlatia.qipin_app_android.ui.activity.web.WebBannerActivity;
import com.fenlatia.qipin_app_android.ui.fragment.home.adapter.HomeBannerAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.noober.background.drawable.DrawableCreator;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhpan.bannerview.BannerViewPager;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseLazyFragment<MainActivity> implements OnRefreshListener, TextView.OnEditorActionListener {

    @BindView(R.id.banner)
    BannerViewPager<BannerModel> mBanner;
    @BindView(R.id.mBg)
    ImageView mBg;
    private HomeBannerAdapter mBannerAdapter;
    /**
     * Banner clicks and page changes both index into this list by position, so it must hold
     * exactly the pages last given to mBanner.refreshData.
     */
    private List<BannerModel> mBannerList = new ArrayList<>();

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.et_search)
    ClearEditText mEtSearch;
    @BindView(R.id.iv_search)
    AppCompatImageView mIvSearch;
    @BindView(R.id.tv_search)
    AppCompatTextView mTvSearch;
    @BindView(R.id.ll_search)
    LinearLayout llSearch;
    /**
     * Hot word from the server. When it is non-empty, an empty search uses the field's hint, which
     * getHotWord set to this word.
     */
    private String mWord;

    @BindView(R.id.coordinator)
    CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.toolbar_layout)
    XCollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.app_bar)
    AppBarLayout appBarLayout;
    @BindView(R.id.tabLayout)
    SlidingTabLayout mTabLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.smart_refresh)
    SmartRefreshLayout mRefreshLayout;

    /**
     * Colour of the last selected banner page, white until one is selected. setToolBar(false)
     * paints the toolbar with it.
     */
    private String color = "#ffffff";

    /**
     * True while the collapsing header shows its scrim. onResume reads it so the banner only loops
     * while the header is expanded.
     */
    private boolean isShown = false;

    /**
     * Parallel lists kept at the same length: index 0 is the guess-you-like page and each later
     * index is one prefecture from getTabData.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<String> mTitles = new ArrayList<>();
    private ArrayList<String> mTitles2 = new ArrayList<>();

    @BindView(R.id.iv_to_top)
    AppCompatImageView mIvToTop;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_layout;
    }

    /**
     * Left empty; loading happens in initLazyData.
     */
    @Override
    protected void initData() {

    }

    /**
     * Left empty; view setup happens in initLazyView.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void initLazyView() {
        // Dark status-bar text with a 0.2 alpha, over the status bar view in the layout.
        ImmersionBar.with(this).statusBarView(R.id.view).statusBarDarkFont(true, 0.2f).init();
        ImmersionBar.setTitleBar(this, findViewById(R.id.toolbar));
        mRefreshLayout.setOnRefreshListener(this);
        initListener();

        // These ids are handled in onClick.
        setOnClickListener(R.id.ll_custom_inquiry, R.id.ll_overseas_direct_hair, R.id.ll_new_product_zone,
                R.id.ll_salesman, R.id.iv_to_top, R.id.tv_search);
    }

    private void initListener() {
        mEtSearch.setOnEditorActionListener(this);
        // Posted so the collapsing layout has been laid out and getHeight returns its measured
        // size rather than zero.
        collapsingToolbarLayout.post(() -> {
            // Header travel before it meets the status bar, e.g. a 900 px layout with a 60 px
            // status bar gives 840.
            int offHeight = collapsingToolbarLayout.getHeight() - ImmersionBar.getStatusBarHeight(this);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // verticalOffset is 0 when expanded and negative when collapsing. With
                    // offHeight 840, status-bar text turns dark once the header has moved 540 px
                    // or more, and the bar is re-initialised on each offset change.
                    ImmersionBar.with(HomeFragment.this).statusBarDarkFont(Math.abs(verticalOffset) >= offHeight - 300, 0.2f).init();
                }
            });
        });

        // Shown means the header has collapsed. Tab subtitles hide, the banner stops, and
        // back-to-top appears; expanding reverses all three.
        collapsingToolbarLayout.setOnScrimsListener(new XCollapsingToolbarLayout.OnScrimsListener() {
            @Override
            public void onScrimsStateChange(XCollapsingToolbarLayout layout, boolean shown) {
                isShown = shown;
                setToolBar(shown);
                if (shown) {
                    for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                        mTabLayout.hideTitle2(i);
                    }
                    mBanner.stopLoop();
                    mIvToTop.setVisibility(View.VISIBLE);
                } else {
                    for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                        mTabLayout.showTitle2(i);
                    }
                    mBanner.startLoop();
                    mIvToTop.setVisibility(View.GONE);
                }
            }
        });

        mBannerAdapter = new HomeBannerAdapter();
        // Indicator sizes are converted from dp to pixels, and page changes animate over 1000 ms.
        mBanner.setIndicatorHeight(PixUtils.dp2px(3)).setIndicatorSliderWidth(PixUtils.dp2px(12))
                .setIndicatorSliderGap(PixUtils.dp2px(3))
                .setScrollDuration(1000)
                .setAdapter(mBannerAdapter)
                .setOnPageClickListener(new BannerViewPager.OnPageClickListener() {
                    @Override
                    public void onPageClick(View clickedView, int position) {
                        // The remark decides the action; empty remarks and other schemes do
                        // nothing.
                        String remark = mBannerList.get(position).getRemark();
                        if (!TextUtils.isEmpty(remark)) {
                            if (remark.startsWith("ots://")) {
                                String[] url = remark.split("goodsId");
                                String goodsId = url[1].substring(1);
                                if (!XClickUtil.isFastDoubleClick(clickedView.getId(), 1000)) {
                                    // 防止多次点击
                                    OkGo.<BaseResponse>get(Constants.GET_CHECK_GOODS_STATUS)
                                            .tag(this)
                                            .params("token", SpUtils.getCustomAppProfile("token"))
                                            .params("id", Integer.parseInt(goodsId))
                                            .execute(new JsonCallback<BaseResponse>() {
                                                @Override
                                                public void onSuccess(Response<BaseResponse> response) {
                                                    int code = response.body().code;
                                                    if (code == 0) {
                                                        GoodsDetailActivity.start(getContext(), Integer.parseInt(goodsId));
                                                    } else {
                                                        toast("该商品已下架");
                                                    }
                                                }
                                            });
                                }


                            } else if (remark.startsWith("http://") || remark.startsWith("https://")) {
                                // Web links open as-is in the banner web page.
                                startActivity(WebBannerActivity.class, remark);
                            }
                        }

                    }
                }).registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Keeps get(position) from running against an empty list.
                if (mBannerList != null && mBannerList.size() > 0) {
                    String color = mBannerList.get(position).getColor();
                    // Each banner colour must be a string Color.parseColor accepts, such as
                    // "#FF5500". The same colour goes to the background, toolbar and refresh
                    // header.
                    mBg.setBackgroundColor(Color.parseColor(color));
                    mToolbar.setBackgroundColor(Color.parseColor(color));
                    mRefreshLayout.setPrimaryColors(Color.parseColor(color));
                    // Stored so setToolBar can restore this colour when the scrim hides.
                    HomeFragment.this.color = color;
                }
            }
        })
                .create();


    }

    private void getBannerData() {
        // The list is cleared before the request, and the banner with it, so an empty or null
        // response leaves the banner with no pages. Click positions index into this same list.
        mBannerList.clear();
        mBanner.refreshData(mBannerList);
        OkGo.<BaseResponse<List<BannerModel>>>get(Constants.GET_HOME_BANNER)
                .tag(this)
                .execute(new JsonCallback<BaseResponse<List<BannerModel>>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<List<BannerModel>>> response) {
                        List<BannerModel> list = response.body().data;
                        if (list != null && list.size() > 0) {
                            mBannerList.addAll(list);
                        }
                        // Runs whether or not data arrived, so a failed-empty response leaves the
                        // banner in its cleared state.
                        mBanner.refreshData(mBannerList);
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Custom inquiry and partner entries need a logged-in user; otherwise a login prompt
            // is shown and the login screen opens.
            case R.id.ll_custom_inquiry://自定义询价
                if (UserManager.getInstance().isLogin()) {
                    startActivity(WebActivity.class, "pages/customization/index");
                } else {
                    toast(getResources().getString(R.string.please_login));
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.ll_overseas_direct_hair://海外代发
                startActivity(OverseasHairActivity.class);
                break;
            case R.id.ll_new_product_zone://新品专区
                startActivity(NewProductActivity.class);
                break;
            case R.id.ll_salesman://合作商
                if (UserManager.getInstance().isLogin()) {
                    startActivity(SalesManActivity.class);
                } else {
                    toast(getResources().getString(R.string.please_login));
                    startActivity(LoginActivity.class);
                }

                break;
            case R.id.iv_to_top:
                toTop();
                break;
            case R.id.tv_search:
                // Typed text wins. When the field is empty, the hint is searched only if a hot
                // word exists. Without one, the hint holds the generic prompt, so an empty search
                // is sent instead.
                String hint = mEtSearch.getHint().toString();
                String text = mEtSearch.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    if (TextUtils.isEmpty(mWord)) {
                        search("");
                    } else {
                        search(hint);
                    }
                } else {
                    search(text);
                }
                break;
        }
    }

    private void search(String word) {
        // Focus is cleared before leaving. The text is cleared after startActivity, so on return
        // the field shows its hint again.
        mEtSearch.clearFocus();
        Intent intent = new Intent(getContext(), SearchActivity.class);
        // SearchActivity reads the word from the "searchTv" extra.
        intent.putExtra("searchTv", word);
        startActivity(intent);
        mEtSearch.setText("");
    }


    private void toTop() {
        // Only acts when the app bar uses AppBarLayout.Behavior; any other behavior makes this a
        // no-op.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarBehavior = (AppBarLayout.Behavior) behavior;
            // Resets the behavior's offset and expands the bar, so the header is fully shown
            // again.
            if (appBarBehavior.getTopAndBottomOffset() != 0) {
                appBarBehavior.setTopAndBottomOffset(0);
                appBarLayout.setExpanded(true);
            }
            // Needs an entry in mFragments for the current tab, which holds after a successful
            // getTabData. The page itself is then asked to scroll its list to the top.
            Fragment targetFragment = mFragments.get(mTabLayout.getCurrentTab());
            if (targetFragment != null) {
                if (targetFragment instanceof GuessLikeFragment) {
                    GuessLikeFragment fragment = (GuessLikeFragment) targetFragment;
                    fragment.toTop();
                } else if (targetFragment instanceof HotSpecialFragment) {
                    HotSpecialFragment fragment = (HotSpecialFragment) targetFragment;
                    fragment.toTop();
                }
            }

        }
    }

    /**
     * Also called from onRefresh. Only getTabData finishes the refresh indicator: after a
     * non-empty success, or on error.
     */
    @Override
    protected void initLazyData() {
        getHotWord();
        getBannerData();
        getTabData();
    }

    /**
     * Replaces all tabs only when the server returns at least one prefecture. An empty or null
     * list keeps the existing tabs.
     */
    private void getTabData() {
        OkGo.<BaseResponse<List<PrefectureListModel>>>get(Constants.GET_PREFECTURE_LIST)
                .tag(this)
                .execute(new JsonCallback<BaseResponse<List<PrefectureListModel>>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<List<PrefectureListModel>>> response) {
                        List<PrefectureListModel> list = response.body().data;
                        if (list != null && list.size() > 0) {
                            mTitles.clear();
                            mTitles2.clear();
                            mFragments.clear();
                            mTitles.add("猜你喜欢");
                            mTitles2.add("发现好货");
                            // The first tab is always the guess-you-like page with fixed titles.
                            // mTitles2 holds the subtitles the scrim listener hides and shows.
                            mFragments.add(GuessLikeFragment.newInstance(99));
                            for (PrefectureListModel model : list) {
                                mTitles.add(model.getName());
                                mTitles2.add(model.getSubtitle());
                                mFragments.add(HotSpecialFragment.newInstance(model.getId()));
                            }
                            // Up to four tabs share the width equally; more get a fixed tab width
                            // of 90. For example, 3 prefectures give 4 tabs with equal spacing,
                            // and 4 prefectures give 5 fixed-width tabs.
                            mTabLayout.setTabSpaceEqual(mTitles.size() <= 4);
                            if (mTitles.size() > 4) {
                                mTabLayout.setTabWidth(90);

                            }
                            // A new adapter is built over the rebuilt lists so the pager picks up
                            // the changed count.
                            mViewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));
                            mTabLayout.setViewPager(mViewPager, mTitles, mTitles2);
                            // Reapplies the tab layout's current index to both the tab layout and
                            // the pager so they point at the same page.
                            int index = mTabLayout.getCurrentTab();
                            mTabLayout.setCurrentTab(index);
                            mViewPager.setCurrentItem(index);
                            mRefreshLayout.finishRefresh();
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<List<PrefectureListModel>>> response) {
                        super.onError(response);
                        // Ends the pull-to-refresh animation even when the tab request fails.
                        mRefreshLayout.finishRefresh();
                    }
                });
    }


    private void getHotWord() {
        OkGo.<String>get(Constants.GET_HOME_HOT_WORD)
                .tag(this)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Parsed by hand from the raw string. A code 0 response must carry a data
                        // object, because getString is called on it directly.
                        JSONObject object = JSON.parseObject(response.body());
                        int code = object.getIntValue("code");
                        if (code == 0) {
                            JSONObject data = object.getJSONObject("data");
                            mWord = data.getString("word");
                            if (!TextUtils.isEmpty(mWord)) {
                                // The hot word becomes the hint and any typed text is cleared, so
                                // the search button falls back to it.
                                mEtSearch.setHint(mWord);
                                mEtSearch.setText("");
                            } else {
                                // No hot word leaves mWord empty, so a search falls back to an
                                // empty query rather than this prompt.
                                mEtSearch.setHint("请输入商品关键字");
                            }

                        }
                    }
                });


    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads the hot word, banners and tabs together.
        initLazyData();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Same choice as the search button. Returning true consumes the keyboard's search action,
        // and other actions return false for default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String hint = mEtSearch.getHint().toString();
            String text = mEtSearch.getText().toString();
            if (TextUtils.isEmpty(text)) {
                if (TextUtils.isEmpty(mWord)) {
                    search("");
                } else {
                    search(hint);
                }
            } else {
                search(text);
            }
            return true;
        }
        return false;
    }

    /**
     * Reads mFragments and mTitles live, so it reflects whatever getTabData last stored there.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {


        PagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance rather than creating one, so toTop can reach the same
            // fragment the pager shows.
            return mFragments.get(position);
        }


        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        /**
         * Because super is not called, the state adapter never removes the fragment, and the
         * instances in mFragments stay attached.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages are kept instead of being destroyed
        }
    }


    /**
     * Collapsed: white toolbar, a light rounded search box with dark text and a grey icon.
     * Expanded: the toolbar takes the last banner colour, with a translucent box, white text and a
     * white icon.
     */
    private void setToolBar(boolean shown) {
        if (shown) {
            mToolbar.setBackgroundColor(Color.parseColor("#ffffff"));
            Drawable drawable = new DrawableCreator.Builder()
                    .setCornersRadius(PixUtils.dp2px(16))
                    .setSolidColor(Color.parseColor("#F8F8F8"))
                    .build();
            llSearch.setBackground(drawable);
            mEtSearch.setHintTextColor(Color.parseColor("#A79E94"));
            mEtSearch.setTextColor(Color.parseColor("#2C2319"));
            mIvSearch.setImageResource(R.drawable.icon_search_gray);
            mTvSearch.setTextColor(Color.parseColor("#2C2319"));

        } else {
            // Uses the stored banner colour so the toolbar matches the header it sits over.
            mToolbar.setBackgroundColor(Color.parseColor(color));
            Drawable drawable = new DrawableCreator.Builder()
                    .setCornersRadius(PixUtils.dp2px(16))
                    .setSolidColor(Color.parseColor("#33ffffff"))
                    .build();
            llSearch.setBackground(drawable);
            mEtSearch.setHintTextColor(Color.parseColor("#B3ffffff"));
            mEtSearch.setTextColor(Color.parseColor("#ffffff"));
            mIvSearch.setImageResource(R.drawable.icon_search_white);
            mTvSearch.setTextColor(Color.parseColor("#ffffff"));

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Looping stops whenever the fragment is paused.
        if (mBanner != null) {
            mBanner.stopLoop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts looping only while the header is expanded, matching what the scrim listener
        // does, so returning with a collapsed header keeps the banner still.
        if (mBanner != null && !isShown) {
            mBanner.startLoop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops looping once more on destroy.
        if (mBanner != null) {
            mBanner.stopLoop();
        }
    }
}
