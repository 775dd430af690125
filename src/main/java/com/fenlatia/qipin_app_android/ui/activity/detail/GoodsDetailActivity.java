/*
 * Shows one goods item as a scrolling list with three tabs that follow the scroll position, and
 * connects the favourite, customer-service chat, purchase-list and share actions to the backend
 * through OkGo. initData starts the load with getGoodsData, and a successful reply triggers
 * getGoodsSpecList; only that second reply fills mList, so the list stays as it was until both
 * requests succeed. Actions that need a signed-in user send the user to LoginActivity first. On
 * return they reload the goods with a type code that tells getGoodsData which action to resume.
 * Replies with code 111 clear the stored token and user and restart that login path.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.jzvd.Jzvd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.base.BaseDialog;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.GoodsDetailModel;
import com.fenlatia.lib_base.net.model.GoodsSpecListModel;
import com.fenlatia.lib_base.net.model.PosterModel;
import com.fenlatia.lib_base.ui.tablayout.CommonTabLayout;
import com.fenlatia.lib_base.ui.tablayout.entity.CustomTabEntity;
import com.fenlatia.lib_base.ui.tablayout.entity.TabEntity;
import com.fenlatia.lib_base.ui.tablayout.listener.OnTabSelectListener;
import com.fenlatia.lib_base.util.app.AppGlobals;
import com.fenlatia.lib_base.util.file.FileUtils;
import com.fenlatia.lib_base.util.file.onUpSuccessClick;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.AppConfig;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.other.exception.TokenException;
import com.fenlatia.qipin_app_android.ui.activity.chat.TUIC2CChatActivity;
import com.fenlatia.qipin_app_android.ui.activity.detail.adapter.GoodsDetailAdapter;
import com.fenlatia.qipin_app_android.ui.activity.detail.dialog.AddToPurchaseFourDialog;
import com.fenlatia.qipin_app_android.ui.activity.detail.dialog.AddToPurchaseOneDialog;
import com.fenlatia.qipin_app_android.ui.activity.detail.dialog.AddToPurchaseThreeDialog;
import com.fenlatia.qipin_app_android.ui.activity.detail.dialog.AddToPurchaseTwoDialog;
import com.fenlatia.qipin_app_android.ui.activity.detail.dialog.PosterDialog;
import com.fenlatia.qipin_app_android.ui.activity.detail.dialog.ShareDialog;
import com.fenlatia.qipin_app_android.ui.activity.detail.entity.GoodsDetailEntity;
import com.fenlatia.qipin_app_android.ui.activity.detail.event.AddToCartEvent;
import com.fenlatia.qipin_app_android.ui.activity.detail.event.GetStockNumEvent;
import com.fenlatia.qipin_app_android.ui.activity.detail.event.ScrollEvent;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.fenlatia.qipin_app_android.ui.activity.stock.StockActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tuicore.TUILogin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Activity hosting the goods detail. Its EventBus registration lasts from initView to onDestroy,
 * so onEvent(ScrollEvent) is only delivered in between.
 */
public class GoodsDetailActivity extends BaseUIActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tabLayout)
    CommonTabLayout mTabLayout;
    @BindView(R.id.tv_add_purchase_order)
    AppCompatTextView mTvAddPurchaseOrder;
    @BindView(R.id.fl_main)
    FrameLayout mFrameLayout;
    /**
     * Stub for the error view. It is inflated the first time a load fails, and after that it is
     * shown or hidden through setVisibility on the stub.
     */
    @BindView(R.id.empty_view)
    ViewStub mEmptyView;
    @BindView(R.id.iv_goods_collection)
    AppCompatImageView mIvGoodsCollection;
    /**
     * Back-to-top button. The scroll listener shows it whenever the computed section is not 0, and
     * toTop hides it again.
     */
    @BindView(R.id.iv_to_top)
    AppCompatImageView mIvToTop;
    @BindView(R.id.ll_root)
    LinearLayoutCompat llRoot;

    /**
     * View returned by the single inflate of mEmptyView. Later failures reuse it to reset the
     * image, the texts and the retry click.
     */
    private View mInflate;

    /**
     * Kept as a field because the tab jumps, the scroll tracking and onEvent all query or move the
     * list through it.
     */
    private LinearLayoutManager manager;
    /**
     * Set only by the stub's inflate listener. It prevents a second ViewStub.inflate, which throws
     * because an inflated stub is no longer in the view tree.
     */
    private boolean isInflated = false;
    private GoodsDetailAdapter mAdapter;
    public static final String INTENT_EXTRA_GOODS_ID = "intent_extra_image";
    /**
     * Latest goods reply, null until the first successful load. The collection, spec, share and
     * poster code all read it.
     */
    private GoodsDetailModel mModel;
    /**
     * Holds -1 when the activity was started without the extra, and that value is still sent as
     * the id parameter.
     */
    private int goodsId;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Backing list shared with mAdapter. getGoodsSpecList refills it with four entries, and the
     * tab jumps to positions 0, 2 and 3 depend on that count.
     */
    private List<GoodsDetailEntity> mList = new ArrayList<>();
    /**
     * True while the RecyclerView is dragging or settling. Tab selections are ignored then, and
     * onScrolled only updates tabs then.
     */
    private boolean isScrolled = false;
    /**
     * List positions that start each section. onScrolled uses them to map the first visible item
     * to a section number.
     */
    private int[] tabPositions = {
            0, 1, 2
    };

    /**
     * The goods id travels under INTENT_EXTRA_GOODS_ID. initView reads it with -1 as the default when
     * the extra is missing.
     */
    public static void start(Context context, int id) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_GOODS_ID, id);
        intent.setClass(context, GoodsDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_detail_layout;
    }

    @Override
    protected void initView() {
        // Registered here and unregistered in onDestroy, so ScrollEvent posts reach this activity
        // only between the two calls.
        EventBus.getDefault().register(this);
        goodsId = getIntent().getIntExtra(INTENT_EXTRA_GOODS_ID, -1);
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .init();

        manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        // The adapter keeps mList itself, so new data reaches the screen by changing mList in
        // place and calling notifyDataSetChanged.
        mAdapter = new GoodsDetailAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);

        // The adapter asks for login through this listener. When LoginActivity returns, the goods
        // are reloaded with type 0 only if the user is now signed in, so fields that depend on the
        // user, such as isCollect, are fetched again.
        mAdapter.setListener(new GoodsDetailAdapter.onListener() {
            @Override
            public void onLogin() {
                startActivityForResult(LoginActivity.class, new OnActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, @Nullable Intent data) {
                        if (UserManager.getInstance().isLogin()) {
                            getGoodsData(0);
                        }
                    }
                });
            }
        });

        // Each id listed here is routed to the switch in onClick. An id left out of this call
        // never reaches its case.
        setOnClickListener(R.id.iv_back, R.id.iv_share, R.id.tv_add_purchase_order, R.id.ll_service, R.id.ll_collection, R.id.iv_to_top);

        initListener();
    }

    /**
     * Links the tabs and the list in both directions. Picking a tab jumps the list, and scrolling
     * the list moves the tab highlight and the back-to-top button.
     */
    private void initListener() {
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // currentTab, not the position argument, picks the target. Tab 0 goes to item 0,
                // tab 1 to item 2 and tab 2 to item 3, matching the four rows built in
                // getGoodsSpecList.
                int currentTab = mTabLayout.getCurrentTab();
                // Jumps only while the list is idle, so a tab picked during a fling does not fight
                // the running scroll.
                if (!isScrolled) {
                    if (currentTab == 0) {
                        manager.scrollToPositionWithOffset(0, 0);
                    } else if (1 == currentTab) {
                        manager.scrollToPositionWithOffset(2, 0);
                    } else if (2 == currentTab) {
                        manager.scrollToPositionWithOffset(3, 0);
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {
                // Same mapping as onTabSelect, so tapping the already selected tab jumps back to
                // the start of its section.
                int currentTab = mTabLayout.getCurrentTab();
                if (!isScrolled) {
                    if (currentTab == 0) {
                        manager.scrollToPositionWithOffset(0, 0);
                    } else if (1 == currentTab) {
                        manager.scrollToPositionWithOffset(2, 0);
                    } else if (2 == currentTab) {
                        manager.scrollToPositionWithOffset(3, 0);
                    }
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than idle, meaning dragging or settling, counts as scrolling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isScrolled = false;
                } else {
                    isScrolled = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Returns early while idle. Layout passes and scrollToPositionWithOffset jumps
                // report onScrolled without leaving the idle state, so they do not move the tab
                // highlight.
                if (!isScrolled) {
                    return;
                }
                int firstVisiblePosition = manager.findFirstVisibleItemPosition();


                int currentSelected;
                // Reaching the last item takes precedence. currentSelected becomes
                // tabPositions.length, which is 3, and selects the third tab whatever the first
                // visible item is.
                if (manager.findLastVisibleItemPosition() == mList.size() - 1) {
                    currentSelected = tabPositions.length;
                } else if (firstVisiblePosition == tabPositions[tabPositions.length - 1]) {
                    currentSelected = tabPositions[tabPositions.length - 1];
                } else {
                    currentSelected = 0;
                    // Scans adjacent pairs: a first visible item of 0 gives 0, a first visible
                    // item of 1 gives 1, and any value the loop does not match keeps the default
                    // 0.
                    for (int i = 0; i < tabPositions.length - 1; i++) {
                        if (firstVisiblePosition == tabPositions[i]
                                || firstVisiblePosition > tabPositions[i]
                                && firstVisiblePosition < tabPositions[i + 1]) {
                            currentSelected = tabPositions[i];
                            break;
                        }
                    }
                }

                // Sections 0 and 1 both belong to the first tab, section 2 to the second tab and
                // the end of the list to the third.
                if (currentSelected == 0 || 1 == currentSelected) {
                    mTabLayout.setCurrentTab(0);
                } else if (2 == currentSelected) {
                    mTabLayout.setCurrentTab(1);
                } else if (3 == currentSelected) {
                    mTabLayout.setCurrentTab(2);
                }

                // The button shows for any section except 0. At item 1 it is therefore visible
                // even though the first tab is selected.
                if (currentSelected == 0) {
                    mIvToTop.setVisibility(View.GONE);
                } else {
                    mIvToTop.setVisibility(View.VISIBLE);
                }
            }

        });


        // Records the single inflation, so the error handlers reuse mInflate instead of inflating
        // again.
        mEmptyView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                isInflated = true;
            }
        });
    }

    /**
     * The load starts before the tabs are filled. OkGo delivers its callbacks later on the main
     * thread, so the tab data is in place before any reply is handled.
     */
    @Override
    protected void initData() {
        getGoodsData(0);

        mTabEntities.add(new TabEntity("商品", R.mipmap.ic_launcher, R.mipmap.ic_launcher));
        mTabEntities.add(new TabEntity("详情", R.mipmap.ic_launcher, R.mipmap.ic_launcher));
        mTabEntities.add(new TabEntity("问答", R.mipmap.ic_launcher, R.mipmap.ic_launcher));

        mTabLayout.setTabData(mTabEntities, new ArrayList<>());
    }

    /**
     * type chooses a follow-up after a successful load: 1 runs collection, 4 runs getIMGoodsInfo,
     * and 0 or 2 only reload. The login callbacks pass these codes so the action the user asked
     * for resumes once they are signed in.
     */
    private void getGoodsData(int type) {
        // Both callbacks call hideDialog before anything else, so the loading dialog is dismissed
        // on success and on error.
        showDialog();
        OkGo.<BaseResponse<GoodsDetailModel>>get(Constants.GET_GOODS_DETAIL)
                .tag(this)
                .params("id", goodsId)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<GoodsDetailModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<GoodsDetailModel>> response) {
                        hideDialog();
                        // A reply whose data is null does not update the screen with goods. It
                        // leads to the off-shelf branch or to the error view below.
                        mModel = response.body().data;
                        if (mModel != null) {
                            mFrameLayout.setVisibility(View.VISIBLE);
                            // Setting visibility on the stub after inflation applies to the
                            // inflated view, so this hides an error view left by an earlier failed
                            // attempt.
                            mEmptyView.setVisibility(View.GONE);
                            // An isCollect of 0 picks the black icon and any other value picks the
                            // yellow one. collection() later flips the same field.
                            mIvGoodsCollection.setImageResource(mModel.getIsCollect() == 0 ? R.drawable.icon_collection_black : R.drawable.icon_collection_yellow);
                            int purchaseOrderGoodsSum = mModel.getPurchaseOrderGoodsSum();
                            // Broadcasts the purchase-list count from this reply. getBadge posts
                            // the same kind of event after an item is added.
                            EventBus.getDefault().post(new GetStockNumEvent(purchaseOrderGoodsSum, true));
                            // The rows are built only from the spec reply, so if the spec request
                            // fails the previous rows stay on screen.
                            getGoodsSpecList(mModel.getGoodsSn());
                            // The follow-up runs after mModel is set. collection() needs that to
                            // read the current favourite state.
                            if (1 == type) {
                                collection();
                            } else if (4 == type) {
                                getIMGoodsInfo();
                            }
                        } else {
                            // Code 20006 closes the screen with a toast instead of showing the
                            // retry view.
                            if (20006 == response.body().code) {
                                toast("该商品已下架");
                                finish();
                            } else {
                                mFrameLayout.setVisibility(View.GONE);
                                // Inflates only once. On later failures the view kept in mInflate
                                // is reused.
                                if (!isInflated) {
                                    mInflate = mEmptyView.inflate();
                                }
                                AppCompatImageView view = mInflate.findViewById(R.id.iv_img);
                                view.setImageResource(R.drawable.empty_no_net);
                                AppCompatTextView hint = mInflate.findViewById(R.id.tv_hint);
                                hint.setText("网络不太顺，请检查网络连接");
                                AppCompatTextView tvReloading = mInflate.findViewById(R.id.tv_reloading);
                                tvReloading.setText("刷新");
                                // Retry reloads with type 0, so a pending action is not repeated
                                // by this reload.
                                tvReloading.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getGoodsData(0);
                                    }
                                });
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<GoodsDetailModel>> response) {
                        super.onError(response);
                        hideDialog();
                        // After hiding the dialog this path returns, so no error view is shown for
                        // a TokenException.
                        if (response.getException() instanceof TokenException) {
                            return;
                        }

                        // Same error view and type 0 retry as the failure branch in onSuccess.
                        mFrameLayout.setVisibility(View.GONE);

                        if (!isInflated) {
                            mInflate = mEmptyView.inflate();
                        }
                        AppCompatImageView view = mInflate.findViewById(R.id.iv_img);
                        view.setImageResource(R.drawable.empty_no_net);
                        AppCompatTextView hint = mInflate.findViewById(R.id.tv_hint);
                        hint.setText("网络不太顺，请检查网络连接");
                        AppCompatTextView tvReloading = mInflate.findViewById(R.id.tv_reloading);
                        tvReloading.setText("刷新");
                        tvReloading.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getGoodsData(0);
                            }
                        });
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Actions that need a signed-in user branch on isLogin. Signed-in users act at once. Others go
     * to LoginActivity and, if the login succeeded, the goods reload with the type code that
     * resumes the action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                showShareDialog();
                break;
            // Opens StockActivity when signed in. After a late login it reloads with type 2, which
            // runs no follow-up in getGoodsData, so StockActivity is not opened automatically.
            case R.id.tv_add_purchase_order:
                if (UserManager.getInstance().isLogin()) {
                    startActivity(StockActivity.class);
                } else {
                    toast(getResources().getString(R.string.please_login));
                    startActivityForResult(LoginActivity.class, new OnActivityCallback() {
                        @Override
                        public void onActivityResult(int resultCode, @Nullable Intent data) {
                            if (UserManager.getInstance().isLogin()) {
                                getGoodsData(2);
                            }
                        }
                    });
                }
                break;
            // Toggles the favourite at once when signed in. After a login, type 1 makes
            // getGoodsData call collection once the fresh model is in mModel.
            case R.id.ll_collection:
                if (UserManager.getInstance().isLogin()) {
                    collection();
                } else {
                    toast(getResources().getString(R.string.please_login));
                    startActivityForResult(LoginActivity.class, new OnActivityCallback() {
                        @Override
                        public void onActivityResult(int resultCode, @Nullable Intent data) {
                            if (UserManager.getInstance().isLogin()) {
                                getGoodsData(1);
                            }
                        }
                    });
                }
                break;
            // Customer service chat. After a login, type 4 resumes getIMGoodsInfo following the
            // reload.
            case R.id.ll_service:
                if (UserManager.getInstance().isLogin()) {
                    getIMGoodsInfo();
                } else {
                    toast(getResources().getString(R.string.please_login));
                    startActivityForResult(LoginActivity.class, new OnActivityCallback() {
                        @Override
                        public void onActivityResult(int resultCode, @Nullable Intent data) {
                            if (UserManager.getInstance().isLogin()) {
                                getGoodsData(4);
                            }
                        }
                    });
                }
                break;
            case R.id.iv_to_top:
                toTop();
                break;
            default:
                break;
        }
    }

    /**
     * smoothScrollToPosition puts the list into the settling state, so onScrolled keeps updating
     * the tab and the button during the scroll. At item 0 it ends on the same tab 0 and hidden
     * button that are set here.
     */
    private void toTop() {
        mRecyclerView.smoothScrollToPosition(0);
        mTabLayout.setCurrentTab(0);
        mIvToTop.setVisibility(View.GONE);
    }

    /**
     * First step of the chat chain. It fetches goods info for the chat card, then imLogin makes
     * sure an IM session exists, and getIMNumber finds the service account before
     * TUIC2CChatActivity opens.
     */
    private void getIMGoodsInfo() {
        showDialog();
        OkGo.<String>get(Constants.GET_T_IM_GOODS_INFO)
                .tag(this)
                .params("id", goodsId)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        hideDialog();
                        JSONObject responseObj = JSON.parseObject(response.body());
                        // Code 0 continues the chain. Code 111 clears the session and goes through
                        // login with type 4. Any other code only hides the dialog.
                        if (responseObj.getIntValue("code") == 0) {
                            JSONObject data = responseObj.getJSONObject("data");
                            // Adds fields to the reply's data object so the chat screen receives a
                            // single JSON string. The price and image are copied under new keys,
                            // and the original keys remain.
                            data.put("goodsId", goodsId);
                            data.put("businessID", "text_link");
                            data.put("goodsEuroPrice", data.getString("priceTxt"));
                            data.put("goodsImg", data.getString("goodsImage"));
                            data.put("type", 0);
                            // The augmented object is passed on as a string and is handed
                            // unchanged to getIMNumber and then to the chat screen.
                            imLogin(data.toString());
                        } else if (111 == responseObj.getIntValue("code")) {
                            SpUtils.clearCustomAppProfile("token");
                            UserManager.getInstance().clearUser();
                            toast(getResources().getString(R.string.please_login));
                            startActivityForResult(LoginActivity.class, new OnActivityCallback() {
                                @Override
                                public void onActivityResult(int resultCode, @Nullable Intent data) {
                                    if (UserManager.getInstance().isLogin()) {
                                        getGoodsData(4);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        hideDialog();
                    }
                });
    }

    /**
     * Only two IM states are handled. When already logged in, it goes straight to getIMNumber.
     * When logged out, it first fetches userId and userSig from the backend and logs in with
     * TUILogin. Any other status does nothing.
     */
    private void imLogin(String data) {
        int loginStatus = V2TIMManager.getInstance().getLoginStatus();
        if (V2TIMManager.V2TIM_STATUS_LOGINED == loginStatus) {
            getIMNumber(data);
        } else if (V2TIMManager.V2TIM_STATUS_LOGOUT == loginStatus) {
            showDialog();
            OkGo.<String>get(Constants.GET_T_IM_NUMBER)
                    .tag(this)
                    .params("token", SpUtils.getCustomAppProfile("token"))
                    .execute(new JsonCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            hideDialog();
                            JSONObject responseObj = JSON.parseObject(response.body());
                            if (responseObj.getIntValue("code") == 0) {
                                JSONObject sigData = responseObj.getJSONObject("data");
                                // getIMNumber runs only after the IM login reports success. On
                                // error the SDK's description is shown as a toast and the chain
                                // stops.
                                TUILogin.login(sigData.getString("userId"), sigData.getString("userSig"), new V2TIMCallback() {
                                    @Override
                                    public void onSuccess() {
                                        getIMNumber(data);
                                    }

                                    @Override
                                    public void onError(int code, String desc) {
                                        toast(desc);
                                    }
                                });
                            } else if (111 == responseObj.getIntValue("code")) {
                                SpUtils.clearCustomAppProfile("token");
                                UserManager.getInstance().clearUser();
                                toast(getResources().getString(R.string.please_login));
                                startActivityForResult(LoginActivity.class, new OnActivityCallback() {
                                    @Override
                                    public void onActivityResult(int resultCode, @Nullable Intent data) {
                                        if (UserManager.getInstance().isLogin()) {
                                            getGoodsData(4);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            hideDialog();
                        }
                    });


        }
    }

    /**
     * Asks the backend for the service account's userId and opens a one-to-one chat with it. The
     * goods JSON built in getIMGoodsInfo is passed under goods_data.
     */
    private void getIMNumber(String data) {
        showDialog();
        OkGo.<String>get(Constants.GET_T_IM_SERVICE_ID)
                .tag(this)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        hideDialog();
                        JSONObject responseObj = JSON.parseObject(response.body());
                        if (responseObj.getIntValue("code") == 0) {
                            JSONObject serviceData = responseObj.getJSONObject("data");
                            String userId = serviceData.getString("userId");
                            Bundle bundle = new Bundle();
                            bundle.putInt("chatType", 1);
                            bundle.putString("chatId", userId);
                            bundle.putString("chatName", "示例客服");
                            bundle.putBoolean("isTopChat", false);
                            bundle.putString("goods_data", data);
                            Intent intent = new Intent(GoodsDetailActivity.this, TUIC2CChatActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if (111 == responseObj.getIntValue("code")) {
                            SpUtils.clearCustomAppProfile("token");
                            UserManager.getInstance().clearUser();
                            toast(getResources().getString(R.string.please_login));
                            startActivityForResult(LoginActivity.class, new OnActivityCallback() {
                                @Override
                                public void onActivityResult(int resultCode, @Nullable Intent data) {
                                    if (UserManager.getInstance().isLogin()) {
                                        getGoodsData(4);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        hideDialog();
                    }
                });
    }

    /**
     * Turns the spec reply into a layout type and rebuilds mList. A null or empty list returns
     * early, leaving mModel's type and list unset and mList as before.
     */
    private void getGoodsSpecList(String goodsSn) {
        OkGo.<BaseResponse<List<GoodsSpecListModel>>>get(Constants.GET_GOODS_SPEC_LIST)
                .tag(this)
                .params("goodsSn", goodsSn)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<List<GoodsSpecListModel>>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<List<GoodsSpecListModel>>> response) {
                        List<GoodsSpecListModel> lists = response.body().data;
                        if (lists == null || lists.size() <= 0) {
                            return;
                        }
                        boolean isTwoType = false;
                        for (GoodsSpecListModel model : lists) {
                            List<GoodsSpecListModel.KeyResponseListBean> list = model.getKeyResponseList();
                            for (GoodsSpecListModel.KeyResponseListBean bean : list) {
                                List<GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean> mValueList = bean.getValueResponseList();
                                isTwoType = mValueList != null && mValueList.size() > 0;
                            }
                        }

                        int size = lists.size();

                        // One spec group without values gives 1 and several give 3. With values,
                        // one group gives 2 and several give 4.
                        int type;
                        if (!isTwoType) {
                            type = 1 == size ? 1 : 3;
                        } else {
                            type = 1 == size ? 2 : 4;
                        }

                        // The type and the spec list are stored on mModel, which every row below
                        // wraps.
                        mModel.setType(type);

                        mModel.setList(lists);

                        // Four rows, all wrapping the same mModel. The tab jumps target positions
                        // 0, 2 and 3 of this list, and onEvent targets 1.
                        mList.clear();
                        mList.add(new GoodsDetailEntity(mModel));
                        mList.add(new GoodsDetailEntity(mModel));
                        mList.add(new GoodsDetailEntity(mModel));
                        mList.add(new GoodsDetailEntity(mModel));
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Picks one of four add-to-purchase dialogs using the same count and value test as
     * getGoodsSpecList. Each dialog's cancel callback re-enables mTvAddPurchaseOrder, and each add
     * callback goes to addToCart.
     */
    private void showPurchaseDialog(List<GoodsSpecListModel> lists) {
        if (lists == null || lists.size() <= 0) {
            return;
        }

        boolean isTwoType = false;
        for (GoodsSpecListModel model : lists) {
            List<GoodsSpecListModel.KeyResponseListBean> list = model.getKeyResponseList();
            for (GoodsSpecListModel.KeyResponseListBean bean : list) {
                List<GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean> mValueList = bean.getValueResponseList();
                isTwoType = mValueList != null && mValueList.size() > 0;
            }
        }

        int size = lists.size();

        if (!isTwoType) {
            // 规格没有二级取值
            if (1 == size) {
                new AddToPurchaseOneDialog.Builder(this)
                        .setBoxName(lists.get(0).getStoreType())
                        .setGoodsSn(lists.get(0).getGoodsSn())
                        .setMinNumber(lists.get(0).getMinOrderAmount(), lists.get(0).getGoodsUnit())
                        .setData(lists.get(0).getKeyResponseList())
                        .setListener(new AddToPurchaseOneDialog.OnListener() {
                            @Override
                            public void onCancel(BaseDialog dialog) {
                                mTvAddPurchaseOrder.setEnabled(true);
                            }

                            @Override
                            public void onAddToCart(BaseDialog dialog, JSONObject param) {
                                addToCart(dialog, param);
                            }
                        })
                        .show();
            } else {
                // Each warehouse becomes a tab. storeType 0 gets one label and any other value
                // gets the other, with the minimum order amount and unit as its subtitle.
                List<String> tabList = new ArrayList<>();
                List<String> tabSubList = new ArrayList<>();
                for (GoodsSpecListModel model : lists) {
                    tabList.add(model.getStoreType() == 0 ? "国内仓" : "Prato仓");
                    tabSubList.add("起订量: " + model.getMinOrderAmount() + model.getGoodsUnit());
                }
                new AddToPurchaseThreeDialog.Builder(this)
                        .setTabData(tabList, tabSubList)
                        .setGoodsSn(lists.get(0).getGoodsSn())
                        .setData(lists)
                        .setListener(new AddToPurchaseThreeDialog.OnListener() {
                            @Override
                            public void onCancel(BaseDialog dialog) {
                                mTvAddPurchaseOrder.setEnabled(true);
                            }

                            @Override
                            public void onAddToCart(BaseDialog dialog, JSONObject param) {
                                addToCart(dialog, param);
                            }
                        })
                        .show();
            }
        } else {
            // 规格带有二级取值
            if (1 == size) {
                new AddToPurchaseTwoDialog.Builder(this)
                        .setTabData(lists.get(0).getKeyResponseList())
                        .setBoxName(lists.get(0).getStoreType())
                        .setGoodsSn(lists.get(0).getGoodsSn())
                        .setMinNumber(lists.get(0).getMinOrderAmount(), lists.get(0).getGoodsUnit())
                        .setListener(new AddToPurchaseTwoDialog.OnListener() {
                            @Override
                            public void onAddToCart(BaseDialog dialog, JSONObject param) {
                                addToCart(dialog, param);
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {
                                mTvAddPurchaseOrder.setEnabled(true);
                            }
                        })
                        .show();
            } else {
                new AddToPurchaseFourDialog.Builder(this)
                        .setData(lists)
                        .setListener(new AddToPurchaseFourDialog.OnListener() {
                            @Override
                            public void onAddToCart(BaseDialog dialog, JSONObject param) {
                                addToCart(dialog, param);
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {
                                mTvAddPurchaseOrder.setEnabled(true);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Posts the dialog's parameters as JSON after dropping specPriceList and adding the token. The
     * dialog closes only on code 0, so on other replies it stays open with its input. The retry
     * after login calls this method again with the same object, and put replaces the old token.
     */
    private void addToCart(BaseDialog dialog, JSONObject param) {
        param.remove("specPriceList");
        param.put("token", SpUtils.getCustomAppProfile("token"));
        OkGo.<String>post(Constants.POST_ADD_TO_CART)
                .tag(this)
                .upJson(param.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject responseObj = JSON.parseObject(response.body());
                        if (responseObj.getIntValue("code") == 0) {
                            toast("添加成功");
                            dialog.dismiss();
                            // AddToCartEvent goes out to subscribers first, then getBadge
                            // refreshes the purchase count.
                            EventBus.getDefault().post(new AddToCartEvent());
                            getBadge();
                        } else if (111 == responseObj.getIntValue("code")) {
                            SpUtils.clearCustomAppProfile("token");
                            UserManager.getInstance().clearUser();
                            toast(getResources().getString(R.string.please_login));
                            startActivityForResult(LoginActivity.class, new OnActivityCallback() {
                                @Override
                                public void onActivityResult(int resultCode, @Nullable Intent data) {
                                    if (UserManager.getInstance().isLogin()) {
                                        addToCart(dialog, param);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Reads the purchase-list count from data.num and posts it in a GetStockNumEvent. Replies with
     * any other code change nothing.
     */
    private void getBadge() {
        OkGo.<String>get(Constants.GET_STOCK_NUMBER)
                .tag(this)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject responseObj = JSON.parseObject(response.body());
                        if (responseObj.getIntValue("code") == 0) {
                            JSONObject data = responseObj.getJSONObject("data");
                            int num = data.getIntValue("num");
                            EventBus.getDefault().post(new GetStockNumEvent(num, true));
                        }
                    }
                });
    }

    /**
     * A single endpoint toggles the favourite. The reply only reports success, and the local icon
     * and isCollect flip from mModel's current value. It reads mModel, so it has to run after a
     * successful load, which type 1 in getGoodsData ensures after a login.
     */
    private void collection() {
        JSONObject object = new JSONObject();
        object.put("id", goodsId);
        object.put("token", SpUtils.getCustomAppProfile("token"));
        OkGo.<String>post(Constants.POST_COLLECTION_GOODS)
                .tag(this)
                .upJson(object.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject responseObj = JSON.parseObject(response.body());
                        if (responseObj.getIntValue("code") == 0) {
                            if (mModel.getIsCollect() == 0) {
                                toast("收藏成功");
                                mModel.setIsCollect(1);
                                mIvGoodsCollection.setImageResource(R.drawable.icon_collection_yellow);
                            } else {
                                toast("取消收藏");
                                mModel.setIsCollect(0);
                                mIvGoodsCollection.setImageResource(R.drawable.icon_collection_black);
                            }
                        } else if (111 == responseObj.getIntValue("code")) {
                            SpUtils.clearCustomAppProfile("token");
                            UserManager.getInstance().clearUser();
                            toast(getResources().getString(R.string.please_login));
                            startActivityForResult(LoginActivity.class, new OnActivityCallback() {
                                @Override
                                public void onActivityResult(int resultCode, @Nullable Intent data) {
                                    if (UserManager.getInstance().isLogin()) {
                                        getGoodsData(1);
                                    }
                                }
                            });
                        } else {
                            // Other codes show the server's message and leave the icon and flag
                            // unchanged.
                            toast(responseObj.getString("message"));
                        }
                    }
                });
    }


    /**
     * WeChat leads to the mini-program share, poster leads to getPosterData, and cancel does
     * nothing.
     */
    private void showShareDialog() {
        new ShareDialog.Builder(this)
                .setListener(new ShareDialog.OnListener() {
                    @Override
                    public void onWeChat(BaseDialog dialog) {
                        shareToWeChat();
                    }

                    @Override
                    public void onPoster(BaseDialog dialog) {
                        getPosterData();
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }
                })
                .show();
    }

    /**
     * Builds a WeChat mini-program card for this goods item and sends it to a chat session. The
     * work runs on a new thread because the thumbnail is downloaded with URL.openStream, which
     * Android rejects on the main thread. Showing and hiding the dialog are posted back with
     * runOnUiThread.
     */
    private void shareToWeChat() {
        if (!AppGlobals.isAppInstalled(this, "com.tencent.mm")) {
            toast(getResources().getString(R.string.not_install_wechat));
            return;
        }

        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        new Thread(new Runnable() {
            @Override
            public void run() {
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                // webpageUrl is the page used by clients that cannot open mini-programs. The path
                // carries goodsId and topId, where topId is the user's mid when signed in and
                // empty otherwise.
                miniProgramObj.webpageUrl = Constants.h5_url + "pages/goods/goodsInfo?goodsId=" + mModel.getGoodsId();
                miniProgramObj.miniprogramType = AppConfig.getMiniprogramType();
                miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";
                String topId = "";
                if (UserManager.getInstance().isLogin()) {
                    topId = String.valueOf(UserManager.getInstance().getUser().getMid());
                }
                miniProgramObj.path = "pages/goods/goodsInfo?goodsId=" + mModel.getGoodsId() + "&topId=" + topId;

                WXMediaMessage miniProgramMsg = new WXMediaMessage(miniProgramObj);
                miniProgramMsg.title = mModel.getGoodsName();
                miniProgramMsg.description = mModel.getGoodsName();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                });
                // Uses the first entry of the ';'-separated image list. An empty entry, an
                // IOException or data that is no image falls back to the icon_normal resource.
                String thumUrl = mModel.getGoodsImgs().split(";")[0];
                if (!TextUtils.isEmpty(thumUrl)) {
                    try {
                        URL url = new URL(thumUrl);
                        InputStream inputStream = url.openStream();
                        Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                        if (bmp == null) throw new IOException("no image at " + thumUrl);
                        Bitmap miniBmp = FileUtils.drawWXMiniBitmap(bmp, bmp.getWidth(), bmp.getHeight());

                        // Above the limit of 128, the bitmap is first scaled to 300 by 240 before
                        // the thumbnail step. Otherwise it goes to that step directly.
                        if (FileUtils.isOverSize(miniBmp, 128)) {
                            miniProgramMsg.thumbData = FileUtils.createBitmapThumbnail(FileUtils.zoomImage(miniBmp, 300, 240), 128);

                        } else {
                            miniProgramMsg.thumbData = FileUtils.createBitmapThumbnail(miniBmp, 128);
                        }
                        // Only the downloaded bitmap is recycled here. miniBmp is left to the
                        // garbage collector.
                        bmp.recycle();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_normal);
                        miniProgramMsg.thumbData = FileUtils.createBitmapThumbnail(bmp, 128);
                    }
                } else {
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_normal);
                    miniProgramMsg.thumbData = FileUtils.createBitmapThumbnail(bmp, 128);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                    }
                });

                // WXSceneSession sends the card to a single chat. The transaction string comes
                // back in the SDK's response object.
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "miniProgram";
                req.message = miniProgramMsg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            }
        }).start();
    }

    /**
     * Shares the poster bitmap as an image message with a 150 by 150 thumbnail. bmp is recycled
     * here, so the caller must not use it afterwards.
     */
    private void shareBitmapToWeChat(Bitmap bmp) {
        if (!AppGlobals.isAppInstalled(this, "com.tencent.mm")) {
            toast(getResources().getString(R.string.not_install_wechat));
            return;
        }

        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");

        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The image object and the scaled copy are both made before recycle, because a recycled
        // bitmap can no longer be read.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = FileUtils.bmpToByteArray(scaledBitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "ots_image";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Fetches the poster fields for the goods id. Null data ends the flow without a message.
     * Otherwise showPosterDialog requests the QR code.
     */
    private void getPosterData() {
        JSONObject object = new JSONObject();
        object.put("id", goodsId);
        object.put("token", SpUtils.getCustomAppProfile("token"));
        OkGo.<BaseResponse<PosterModel>>post(Constants.POST_GOODS_POSTER)
                .tag(this)
                .upJson(object.toString())
                .execute(new JsonCallback<BaseResponse<PosterModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<PosterModel>> response) {
                        PosterModel model = response.body().data;
                        if (model != null) {
                            showPosterDialog(model);
                        }
                    }
                });
    }

    /**
     * Requests a mini-program QR code that points at the goods page, with scene set to the goods
     * id and width 280. It then opens PosterDialog with the poster fields and the code's URL, but
     * only when this second request returns code 0.
     */
    private void showPosterDialog(PosterModel model) {
        JSONObject object = new JSONObject();
        object.put("hyaLine", false);
        object.put("page", "pages/goods/goodsInfo");
        object.put("scene", "" + mModel.getGoodsId());
        object.put("width", 280);
        OkGo.<String>post(Constants.POST_QUERY_WX_CODE)
                .tag(this)
                .upJson(object.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject responseObj = JSON.parseObject(response.body());
                        if (responseObj.getIntValue("code") == 0) {
                            JSONObject data = responseObj.getJSONObject("data");
                            String wxCode = data.getString("wxMiniQrCodeUrl");

                            new PosterDialog.Builder(GoodsDetailActivity.this)
                                    .setTitle(model.getGoodsName())
                                    .setPrice(model.getEuroPriceTxt())
                                    .setCompany("/" + model.getGoodsUnit())
                                    .setMainPhoto(model.getMainImage())
                                    .setSharePhoto(wxCode)
                                    .setListener(new PosterDialog.OnListener() {
                                        @Override
                                        public void onWeChat(BaseDialog dialog, Bitmap bmp) {
                                            shareBitmapToWeChat(bmp);
                                        }

                                        @Override
                                        public void onSave(BaseDialog dialog, Bitmap bmp) {
                                            // Saving runs on a new thread. The result goes to
                                            // MySaveImageListener, whose toast setup is written
                                            // for a thread without a looper.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Android 11 and above use saveImageToGallery11, and
                                                    // older versions use saveImageToGalleryNew.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                                        FileUtils.saveImageToGallery11(GoodsDetailActivity.this, bmp, new MySaveImageListener());
                                                    } else {
                                                        FileUtils.saveImageToGalleryNew(GoodsDetailActivity.this, bmp, new MySaveImageListener());
                                                    }
                                                }
                                            }).start();
                                        }

                                        @Override
                                        public void onCancel(BaseDialog dialog) {

                                        }
                                    })
                                    .show();
                        }
                    }
                });
    }

    // 保存图片到相册的结果回调，在子线程中弹出提示
    private class MySaveImageListener implements onUpSuccessClick {
        @Override
        public void onSuccess(boolean success, String filePath) {
            // toast() posts to the UI thread. The looper prepared here is quit before loop(), so
            // loop() returns at once and the worker thread ends.
            Looper.prepare();
            if (success) {
                toast("保存成功");
            } else {
                toast("保存失败");
            }
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    /**
     * Jumps the list to item 1, the second row, with no offset. As a jump it does not leave the
     * idle state, so onScrolled does not update the tab highlight.
     */
    @Subscribe
    public void onEvent(ScrollEvent event) {
        manager.scrollToPositionWithOffset(1, 0);
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when a video player handled the back press, for example by
        // leaving full screen. The activity then stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Videos stop when the screen goes into the background. The full-screen orientation is
        // sensor landscape while paused and is set back to portrait in onResume.
        Jzvd.releaseAllVideos();
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView. Without it EventBus would keep a reference to
        // the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
