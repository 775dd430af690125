/*
 * Shows a list of orders as five tabbed OrderItemFragment pages in a ViewPager, with a store-type
 * filter popup opened from the right-hand title text. initData builds the tab labels and one
 * fragment per tab index, binds them through the inner adapter, and may jump to a tab given by the
 * "pos" intent extra. The chosen filter is held in mStoreType and pushed to every fragment through
 * setSceenData. setUpdata and setUpAllFragment let other code refresh one page or reapply the
 * filter to all pages.
 */
package com.fenlatia.qipin_app_android.ui.activity.me;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.ui.tablayout.SlidingTabLayout;
import com.fenlatia.lib_base.util.keyboard.SoftKeyboardUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.ui.activity.me.fragment.OrderItemFragment;
import com.fenlatia.qipin_app_android.ui.fragment.sort.dialog.ScreenDilaog;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseUIActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;

    @BindView(R.id.tab_layout)
    SlidingTabLayout tabLayout;
    @BindView(R.id.v_bg)
    View vBg;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @BindView(R.id.re_layout)
    RelativeLayout reLayout;
    @BindView(R.id.view)
    View view;


    /**
     * Holds one fragment per tab, created once in initData; the adapter returns these same
     * instances, and the casts below assume every entry is an OrderItemFragment.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mTabModels = new ArrayList<>();
    private String[] titles;
    /**
     * Row order must match the mStoreType mapping: row 0 is all, row 1 is "0" and row 2 is "1".
     */
    private List<String> screenList = new ArrayList<>();
    private ScreenDilaog screenDilaog;
    private int mcurrentPos = 0;
    private String mStoreType;//empty: all, "0": 国内仓, "1": Prato仓


    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_order;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .init();

        tvRight.setVisibility(View.VISIBLE);

        tvRight.setText(getResources().getString(R.string.screen_sc));


        tvTitle.setText(getResources().getString(R.string.my_order));
    }

    @Override
    protected void initData() {
        screenList.add("全部");
        screenList.add("国内仓");
        screenList.add("Prato仓");

        mTabModels.add("全部");
        mTabModels.add("待付款");
        mTabModels.add("待收货");
        mTabModels.add("已完成");
        mTabModels.add("已关闭");


        titles = new String[mTabModels.size()];
        for (int i = 0; i < mTabModels.size(); i++) {
            // The index passed to newInstance ties each fragment to its tab position, 0 through 4.
            mFragments.add(OrderItemFragment.newInstance(i));
            titles[i] = mTabModels.get(i);
        }
        // With five tabs the limit is 4, so the ViewPager keeps every page attached rather than
        // only its neighbours.
        viewPager.setOffscreenPageLimit(mTabModels.size() - 1);
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        tabLayout.setTabSpaceEqual(true);
        tabLayout.setViewPager(viewPager, titles);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.hideTitle2(i);
        }
        int pos = getIntent().getIntExtra("pos", -1);
        // The -1 default and the check for greater than 0 both leave the first tab selected, so
        // only values 1 to 4 switch tabs.
        if (pos > 0) {
            tabLayout.setCurrentTab(pos);
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_right, 2131297310})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:

                SoftKeyboardUtils.hideSoftKeyboard(getActivity());

                int position = 0;
                // Maps the stored filter back to a popup row index: null or empty gives 0, "0"
                // gives 1, and "1" gives 2.
                if (TextUtils.isEmpty(mStoreType)) {
                    position = 0;
                } else {
                    position = Integer.parseInt(mStoreType) + 1;
                }
                screenDilaog = new ScreenDilaog(getActivity(), screenList, position);
                screenDilaog.setonPopClickListener(new MyScreenDialogClickListener());


                int[] location = new int[2];
                if (tabLayout != null) {
                    tabLayout.getLocationOnScreen(location);
                }

                // Places the popup just below the tab strip, at the strip's left edge; for
                // example, a top of 200 and a height of 88 give a y of 288.
                int circleY = location[1] + tabLayout.getHeight();
                screenDilaog.showAtLocation(tabLayout, Gravity.NO_GRAVITY, location[0], circleY);

                // Shows the vBg mask with a fade-in animation while the popup is open; the dismiss
                // listener hides it with the matching fade-out.
                vBg.setVisibility(View.VISIBLE);
                vBg.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dd_mask_in));
                screenDilaog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        vBg.setVisibility(View.GONE);
                        vBg.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dd_mask_out));
                    }
                });

                break;
            default:
                break;
        }
    }

    class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Returns the prebuilt instance instead of creating a new fragment, so the references
            // in mFragments stay the ones on screen.
            return mFragments.get(pos);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            return titles[pos];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    private class MyScreenDialogClickListener implements ScreenDilaog.onPopClickListener {
        @Override
        public void onClick(String item) {
            // Any label other than the first two falls through to store type "1".
            if ("全部".equals(item)) {
                mStoreType = "";
                tvRight.setText("全部");
            } else if ("国内仓".equals(item)) {
                mStoreType = "0";
                tvRight.setText("国内仓");
            } else {
                mStoreType = "1";
                tvRight.setText("Prato仓");

            }
            // Sends the new filter to every page, not just the visible one, so all tabs stay
            // consistent.
            for (int i = 0; i < mFragments.size(); i++) {
                OrderItemFragment fragment = (OrderItemFragment) mFragments.get(i);
                if (fragment != null) {
                    fragment.setSceenData(mStoreType);
                }
            }
        }
    }

    /**
     * pos must be a tab index from 0 to 4; any other value makes mFragments.get throw
     * IndexOutOfBoundsException.
     */
    public void setUpdata(int pos){
        OrderItemFragment fragment = (OrderItemFragment) mFragments.get(pos);
        if (fragment != null) {
            fragment.toUpData();
        }
    }
    /**
     * mStoreType is null until a filter has been picked, so the fragments can receive null here
     * rather than an empty string.
     */
    public void setUpAllFragment(){
        for (int i = 0; i < mFragments.size(); i++) {
            OrderItemFragment fragment = (OrderItemFragment) mFragments.get(i);
            if (fragment != null) {
                fragment.setSceenData(mStoreType);
            }
        }
    }

}
