/*
 * Shows two invoice pages, each a web page in its own fragment, inside a ViewPager kept in step
 * with a tab bar. Picking a tab moves the pager, and swiping the pager moves the tab highlight.
 * The "url" extra is checked only for emptiness: when it is present, the second page loads with
 * changeFlag=1 and is shown first. initView must run before initData, since initData depends on
 * the extra that initView reads.
 */
package com.fenlatia.qipin_app_android.ui.activity.invoice;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.ui.tablayout.CommonTabLayout;
import com.fenlatia.lib_base.ui.tablayout.entity.CustomTabEntity;
import com.fenlatia.lib_base.ui.tablayout.entity.TabEntity;
import com.fenlatia.lib_base.ui.tablayout.listener.OnTabSelectListener;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.ui.activity.invoice.fragment.InvoiceFragment;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class InvoiceActivity extends BaseUIActivity {

  @BindView(R.id.tabLayout) CommonTabLayout mTabLayout;
  @BindView(R.id.view_pager) ViewPager mViewPager;
  private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
  private List<Fragment> mFragmentList = new ArrayList<>();
  /**
   * Only checked for emptiness; its content is never loaded.
   */
  private String mUrl;

  @Override protected void initView() {
    ImmersionBar.with(this).statusBarView(R.id.view).statusBarDarkFont(true, 0.2f).init();

    mUrl = getIntent().getStringExtra("url");

    setOnClickListener(R.id.iv_back);
  }

  @Override protected void initData() {
    mTabEntities.add(new TabEntity("我的发票", R.mipmap.ic_launcher, R.mipmap.ic_launcher));
    mTabEntities.add(new TabEntity("抬头管理", R.mipmap.ic_launcher, R.mipmap.ic_launcher));
    mTabLayout.setTabData(mTabEntities, null);
    mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
      @Override public void onTabSelect(int position) {
        mViewPager.setCurrentItem(position);
      }

      @Override public void onTabReselect(int position) {

      }
    });

    // Fragment order must match the tab entries added above, since the adapter takes page titles
    // from mTabEntities by the same index.
    mFragmentList.add(InvoiceFragment.newInstance("pages/mine/invoicemanagement"));

    if (TextUtils.isEmpty(mUrl)) {
      mFragmentList.add(InvoiceFragment.newInstance("pages/invoice/index"));
    } else {
      mFragmentList.add(InvoiceFragment.newInstance("pages/invoice/index?changeFlag=1"));
    }

    mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));

    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        mTabLayout.setCurrentTab(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    // Setting both keeps the highlighted tab and the shown page on the same index when the
    // activity opens with the extra.
    if (!TextUtils.isEmpty(mUrl)) {
      mTabLayout.setCurrentTab(1);
      mViewPager.setCurrentItem(1);
    }
  }

  @Override public void onClick(View view) {
    if (view.getId() == R.id.iv_back) {
      finish();
    }
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_invoice_layout;
  }

  /**
   * Serves the fragments from mFragmentList. With only two pages and the pager's default offscreen
   * limit of one, both fragments are created on first display.
   */
  class PagerAdapter extends FragmentStatePagerAdapter {
    PagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
      return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return mTabEntities.get(position).getTabTitle();
    }

    /**
     * Left empty so the state adapter never removes a page's fragment when it scrolls off, and the
     * web views are not rebuilt on return.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
  }
}
