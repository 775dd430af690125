/*
 * Drives the "me" tab. It shows a profile header that depends on whether the user is logged in,
 * offers shortcuts to account pages, and shows a two-column grid of recommended goods that grows
 * page by page. initLazyView wires the clicks, the grid and the header fade. initLazyData loads
 * page one through getData, and onLoadMore appends later pages into the same list the adapter
 * draws from, with pageNo tracking progress across both. onResume reapplies the header each time
 * the fragment comes back. Tapping a recommended item checks the goods status on the server before
 * opening its detail page.
 */
package com.fenlatia.qipin_app_android.ui.fragment.me;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.fenlatia.lib_base.base.BaseLazyFragment;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.GoodsDetailModel;
import com.fenlatia.lib_base.net.model.HomeGoodsModel;
import com.fenlatia.lib_base.net.model.UserModel;
import com.fenlatia.lib_base.util.click.XClickUtil;
import com.fenlatia.lib_base.util.recycler.SpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.MainActivity;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.detail.GoodsDetailActivity;
import com.fenlatia.qipin_app_android.ui.activity.invoice.InvoiceActivity;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.fenlatia.qipin_app_android.ui.activity.me.MyCollectActivity;
import com.fenlatia.qipin_app_android.ui.activity.me.MyOrderActivity;
import com.fenlatia.qipin_app_android.ui.activity.salesman.MarketingCenterActivity;
import com.fenlatia.qipin_app_android.ui.activity.setting.SettingActivity;
import com.fenlatia.qipin_app_android.ui.activity.web.WebActivity;
import com.fenlatia.qipin_app_android.ui.fragment.home.adapter.GuessLikeAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 「我的」
 */
public class MeFragment extends BaseLazyFragment<MainActivity> implements OnLoadMoreListener {

    @BindView(R.id.iv_photo)
    CircleImageView mIvPhoto;
    @BindView(R.id.tv_user_level)
    AppCompatTextView mTvUserLevel;
    @BindView(R.id.tv_username)
    AppCompatTextView mTvUserName;
    @BindView(R.id.tv_register_or_login)
    AppCompatTextView mTvRegisterOrLogin;
    /**
     * Shown only to logged-in users whose promoter flag is 1; setIsLogin hides it in every other
     * case.
     */
    @BindView(R.id.ll_distribution_center)
    LinearLayoutCompat llDistributionCenter;
    /**
     * Follows the same promoter rule as llDistributionCenter.
     */
    @BindView(R.id.ll_other_tool)
    LinearLayoutCompat llOtherTool;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.smart_refresh)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.tv_no_data)
    AppCompatTextView mTvNoData;
    @BindView(R.id.scroll_view)
    NestedScrollView mScrollView;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;
    @BindView(R.id.tv_recommend)
    AppCompatTextView mTvRecommend;
    /**
     * Backing list shared with mGuessLikeAdapter. getData clears it and fills the first page,
     * onLoadMore appends to it, and the item click listener indexes into it by adapter position.
     */
    private List<GoodsDetailModel.SimilarListBean> mGuessList = new ArrayList<>();
    private GuessLikeAdapter mGuessLikeAdapter;
    /**
     * Page last requested. getData resets it to 1, onLoadMore increments it before each request,
     * and a failed load-more rolls it back.
     */
    private int pageNo = 1;
    /**
     * Also serves as the end-of-data test: any page returning fewer items than this is treated as
     * the last one.
     */
    private int pageSize = 10;

    @Override
    protected void initView() {

    }

    @Override
    protected void initLazyView() {
        // Pads the status bar through the layout view R.id.view and uses dark status-bar icons.
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f).init();
        // Only the ids listed here are routed to onClick; a case there whose view is not
        // registered would never fire.
        setOnClickListener(R.id.ll_setting, R.id.cl_login, R.id.ll_address
                , R.id.ll_collect, R.id.tv_all_order, R.id.ll_invoice
                , R.id.ll_distribution_center, R.id.ll_already_cancel
                , R.id.ll_already_done, R.id.ll_goods_to_be_received
                , R.id.ll_goods_to_be_pay
                );
        // Pull-to-refresh is off, so the layout is used only for its load-more footer.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Adds 9dp spacing on two sides of each cell in the two-column grid.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, PixUtils.dp2px(9), PixUtils.dp2px(9)));
        mGuessLikeAdapter = new GuessLikeAdapter(mGuessList, false);
        mRecyclerView.setAdapter(mGuessLikeAdapter);
        // Sets the header once on creation; onResume repeats this so later login or logout changes
        // are picked up.
        setIsLogin(UserManager.getInstance().isLogin());
        mGuessLikeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // A second tap on the same view within 1000 ms is ignored, so one tap sends one
                // status request.
                if (!XClickUtil.isFastDoubleClick(view.getId(), 1000)) {
                    // Read before the request so the callback still holds the right id even if the
                    // list changes while the call is in flight.
                    int goodsId = mGuessList.get(position).getGoodsId();
                    OkGo.<BaseResponse>get(Constants.GET_CHECK_GOODS_STATUS)
                            .tag(this)
                            .params("token", SpUtils.getCustomAppProfile("token"))
                            .params("id", goodsId)
                            .execute(new JsonCallback<BaseResponse>() {
                                @Override
                                public void onSuccess(Response<BaseResponse> response) {
                                    // Response code 0 means the goods can be opened; any other
                                    // code shows the "removed from sale" toast instead.
                                    if (response.body().code == 0) {
                                        GoodsDetailActivity.start(getContext(), goodsId);
                                    } else {
                                        toast("该商品已下架");
                                    }

                                }
                            });


                }
            }
        });

        mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fades the top bar over the first 570 px of scroll. For example, scrollY 0 gives
                // alpha 255, scrollY 285 gives 255 - 72675/570 = 255 - 127 = 128, and scrollY 570
                // gives 0. Past 570 the alpha stays at 0 and the title turns dark.
                if (scrollY <= 570) {

                    // Integer division truncates, so the alpha moves in whole steps.
                    llTop.getBackground().setAlpha(255 - (Math.abs(scrollY * 255) / 570));
                    mTvTitle.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    llTop.getBackground().setAlpha(0);
                    mTvTitle.setTextColor(Color.parseColor("#2C2319"));
                }

            }
        });
    }


    /**
     * Re-reading the login state here keeps the header in step with logins or logouts that
     * happened while another screen was in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        setIsLogin(UserManager.getInstance().isLogin());
    }

    /**
     * Toggles the login prompt against the name and level views, then fills the avatar and text
     * from UserManager's user. When logged out it hides the promoter sections and loads the
     * default logo into the avatar.
     */
    private void setIsLogin(boolean isLogin) {
        mTvRegisterOrLogin.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        mTvUserName.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        mTvUserLevel.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        if (isLogin) {
            UserModel user = UserManager.getInstance().getUser();
            GlideApp.with(getContext()).load(user.getAvatar()).into(mIvPhoto);
            mTvUserName.setText(user.getMemberName());
            mTvUserLevel.setText(user.getMemberLevel());
            // Only a promoter flag of exactly 1 shows these sections; any other value hides them.
            llDistributionCenter.setVisibility(1 == user.getIsPromoter() ? View.VISIBLE : View.GONE);
            llOtherTool.setVisibility(1 == user.getIsPromoter() ? View.VISIBLE : View.GONE);
        } else {
            llDistributionCenter.setVisibility(View.GONE);
            llOtherTool.setVisibility(View.GONE);
            GlideApp.with(getContext()).load(R.drawable.icon_default_logo).into(mIvPhoto);
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Loads the first page of recommendations through getData.
     */
    @Override
    protected void initLazyData() {
        getData();
    }

    /**
     * Restarts paging from page 1 and empties the list before the request, so a repeat call does
     * not duplicate items. The adapter is told about the change only when the response arrives.
     * prefectureType 6 and the stored token are sent with every page, matching onLoadMore.
     */
    private void getData() {
        pageNo = 1;
        mGuessList.clear();
        OkGo.<BaseResponse<HomeGoodsModel>>get(Constants.GET_POPULAR_GOODS)
                .tag(this)
                .params("pageNo", pageNo)
                .params("pageSize", pageSize)
                .params("prefectureType", 6)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<HomeGoodsModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<HomeGoodsModel>> response) {
                        // The item list sits two levels down, inside BaseResponse.data and then
                        // HomeGoodsModel.getData().
                        List<GoodsDetailModel.SimilarListBean> data = response.body().data.getData();
                        // Both null and empty results fall through to the else branch.
                        if (null != data && data.size() > 0) {
                            mGuessList.addAll(data);
                            mGuessLikeAdapter.notifyDataSetChanged();
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mTvRecommend.setVisibility(View.VISIBLE);
                            // A first page shorter than a full page means nothing more is to come,
                            // so load-more is switched off and the end text is shown.
                            if (mGuessList.size() < pageSize) {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                                mRefreshLayout.setEnableLoadMore(false);
                                mRefreshLayout.setNoMoreData(true);
                                mTvNoData.setVisibility(View.VISIBLE);
                            } else {
                                mRefreshLayout.setEnableLoadMore(true);
                                mRefreshLayout.setNoMoreData(false);
                                mTvNoData.setVisibility(View.GONE);
                            }
                        } else {
                            // With no first page, the grid and its heading are hidden and
                            // load-more is disabled. The end text is hidden as well, so nothing of
                            // the section remains.
                            mRecyclerView.setVisibility(View.GONE);
                            mTvRecommend.setVisibility(View.GONE);
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                            mRefreshLayout.setEnableLoadMore(false);
                            mRefreshLayout.setNoMoreData(true);
                            mTvNoData.setVisibility(View.GONE);
                        }
                    }
                });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me_layout;
    }

    /**
     * Every account entry except settings and the login header checks the login state first; when
     * logged out it shows a toast and opens the login screen instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //跳转设置
            case R.id.ll_setting:
                startActivity(SettingActivity.class);
                break;
            //登录
            case R.id.cl_login:
                // The header opens login only when logged out; when logged in, tapping it does
                // nothing.
                if (!UserManager.getInstance().isLogin()) {
                    startActivity(LoginActivity.class);
                }
                break;
            //我的收货地址
            case R.id.ll_address:
                if (UserManager.getInstance().isLogin()) {
                    // Passes this relative page path to WebActivity to open the address page.
                    startActivity(WebActivity.class,"pages/address/index");
                } else {
                    toast("请先登录");
                    startActivity(LoginActivity.class);
                }
                break;
            //我的收藏
            case R.id.ll_collect:
                if (UserManager.getInstance().isLogin()) {
                    startActivity(MyCollectActivity.class);
                } else {
                    toast("请先登录");
                    startActivity(LoginActivity.class);
                }
                break;
            //我的订单
            case R.id.tv_all_order:
                if (UserManager.getInstance().isLogin()) {
                    startActivity(MyOrderActivity.class);
                } else {
                    toast("请先登录");
                    startActivity(LoginActivity.class);
                }
                break;
            //我的发票
            case R.id.ll_invoice:
                if (UserManager.getInstance().isLogin()) {
                    startActivity(InvoiceActivity.class);
                } else {
                    // Uses the string resource where the other branches use an inline toast
                    // literal.
                    toast(getResources().getString(R.string.please_login));
                    startActivity(LoginActivity.class);
                }
                break;
            //营销中心
            case R.id.ll_distribution_center:
                if (UserManager.getInstance().isLogin()) {
                    startActivity(MarketingCenterActivity.class);
                } else {
                    toast(getResources().getString(R.string.please_login));
                    startActivity(LoginActivity.class);
                }
                break;
            //待付款
            case R.id.ll_goods_to_be_pay:
                if (UserManager.getInstance().isLogin()) {
                    // The four status shortcuts pass 1 for to-be-paid, 2 for to-be-received, 3 for
                    // done and 4 for cancelled, following the case labels.
                    toMyOrderActivity(1);
                } else {
                    toast("请先登录");
                    startActivity(LoginActivity.class);
                }
                break;
            //待收货
            case R.id.ll_goods_to_be_received:
                if (UserManager.getInstance().isLogin()) {
                    toMyOrderActivity(2);
                } else {
                    toast("请先登录");
                    startActivity(LoginActivity.class);
                }
                break;
            //已完成
            case R.id.ll_already_done:
                if (UserManager.getInstance().isLogin()) {
                    toMyOrderActivity(3);
                } else {
                    toast("请先登录");
                    startActivity(LoginActivity.class);
                }
                break;
            //已取消
            case R.id.ll_already_cancel:
                if (UserManager.getInstance().isLogin()) {
                    toMyOrderActivity(4);
                } else {
                    toast("请先登录");
                    startActivity(LoginActivity.class);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Opens the order list with the chosen value in the "pos" extra, but only when
     * PixUtils.isFastClick() returns true.
     */
    private void toMyOrderActivity(int pos) {
        if (PixUtils.isFastClick()) {
            Intent intent = new Intent(getActivity(), MyOrderActivity.class);
            intent.putExtra("pos", pos);
            startActivity(intent);
        }
    }


    /**
     * Fetches the next page with the same parameters as getData and appends it. pageNo is
     * incremented before the request and decremented only in onError.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        pageNo++;
        OkGo.<BaseResponse<HomeGoodsModel>>get(Constants.GET_POPULAR_GOODS)
                .tag(this)
                .params("pageNo", pageNo)
                .params("pageSize", pageSize)
                .params("prefectureType", 6)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<HomeGoodsModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<HomeGoodsModel>> response) {
                        List<GoodsDetailModel.SimilarListBean> data = response.body().data.getData();
                        if (null != data && data.size() > 0) {
                            // The third argument marks the end when the page is short. For
                            // example, 7 items with pageSize 10 finishes the load and flags no
                            // more data.
                            mRefreshLayout.finishLoadMore(0, true, data.size() < pageSize);
                            mGuessList.addAll(data);
                            mGuessLikeAdapter.notifyDataSetChanged();

                            // For a short page the footer is also disabled and the end text under
                            // the grid is shown; a full page keeps load-more enabled.
                            if (data.size() < pageSize) {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                                mRefreshLayout.setEnableLoadMore(false);
                                mRefreshLayout.setNoMoreData(true);
                                mTvNoData.setVisibility(View.VISIBLE);
                            } else {
                                mRefreshLayout.setEnableLoadMore(true);
                                mRefreshLayout.setNoMoreData(false);
                                mTvNoData.setVisibility(View.GONE);
                            }
                        } else {
                            // An empty page ends loading with no more data. pageNo keeps its
                            // incremented value here because nothing is rolled back.
                            mRefreshLayout.finishLoadMore(0, true, true);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<HomeGoodsModel>> response) {
                        super.onError(response);
                        // A failed page is asked for again on the next load-more.
                        pageNo--;
                        // Ends the footer animation as failed while leaving load-more enabled, so
                        // the user can pull again.
                        mRefreshLayout.finishLoadMore(false);
                    }
                });
    }
}
