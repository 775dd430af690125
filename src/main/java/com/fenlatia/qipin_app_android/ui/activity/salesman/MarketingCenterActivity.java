/*
 * Shows the promoter's invitation code, customer count and a paged customer list, and builds a
 * poster that can be shared to WeChat or saved to the gallery. initData first loads the promoter
 * summary. Only when that succeeds does it reset page to 1 and call getCustomerList for the first
 * page. Further pages come from onLoadMore when the user pulls up, and both paths append to mList,
 * the list the adapter draws. mModel must be loaded before a poster can be made, and mBitmap holds
 * the poster across a storage permission request so onRequestPermissionsResult can still save it.
 */
package com.fenlatia.qipin_app_android.ui.activity.salesman;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.fenlatia.lib_base.base.BaseDialog;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.MarketingCenterCustomerModel;
import com.fenlatia.lib_base.net.model.MarketingCenterModel;
import com.fenlatia.lib_base.util.app.AppGlobals;
import com.fenlatia.lib_base.util.click.XClickUtil;
import com.fenlatia.lib_base.util.file.FileUtils;
import com.fenlatia.lib_base.util.file.onUpSuccessClick;
import com.fenlatia.lib_base.util.permission.PermissionChecker;
import com.fenlatia.lib_base.util.recycler.SpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.other.exception.TokenException;
import com.fenlatia.qipin_app_android.ui.activity.customer.CustomerDetailActivity;
import com.fenlatia.qipin_app_android.ui.activity.salesman.adapter.MarketingCenterAdapter;
import com.fenlatia.qipin_app_android.ui.activity.salesman.dialog.PromoterDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnLoadMoreListener so that a pull-up on the refresh layout calls onLoadMore.
 * Pull-down refresh is switched off in initView, so new pages only arrive through load-more.
 */
public class MarketingCenterActivity extends BaseUIActivity implements OnLoadMoreListener {

    @BindView(R.id.smart_refresh)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.ll_no_customer)
    LinearLayoutCompat llNoCustomer;
    @BindView(R.id.tv_no_data)
    AppCompatTextView mTvNoData;
    @BindView(R.id.tv_my_invitation_code)
    AppCompatTextView mTvInvitationCode;
    @BindView(R.id.tv_my_customer_number)
    AppCompatTextView mTvCustomerNumber;
    private MarketingCenterAdapter mAdapter;
    /**
     * This is the same list the adapter wraps, and both getCustomerList and onLoadMore append to
     * it. Item clicks index into it by position, so every change to it must be followed by an
     * adapter notify to keep rows and positions matched.
     */
    private List<MarketingCenterCustomerModel.DataBean> mList = new ArrayList<>();
    /**
     * Page numbers start at 1. initData resets this to 1 before the first page; onLoadMore
     * increments it before each request and steps it back when that request fails.
     */
    private int page = 1;
    /**
     * Sent as the page size with every list request. getCustomerList and onLoadMore also use it to
     * decide whether more pages remain.
     */
    private int pageSize = 10;
    /**
     * Set only by the summary request in initData, and null until then. While it is null, the
     * poster button does nothing.
     */
    private MarketingCenterModel mModel;
    /**
     * Holds the poster from onSave until the permission result arrives, so it can be saved once
     * access is granted.
     */
    private Bitmap mBitmap;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_marketing_center_layout;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .transparentBar()
                .init();

        // Only load-more is active. Reloading from the first page happens through initData, not
        // through a pull-down.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The spacing is given in dp and converted to pixels, so the gap scales with screen
        // density.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, PixUtils.dp2px(24)));
        // The adapter holds mList itself rather than a copy, so later appends show up after a
        // notify call.
        mAdapter = new MarketingCenterAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Sets the row's status to 1 locally and redraws only that row, then opens
                // CustomerDetailActivity with that row's member number.
                mList.get(position).setStatus(1);
                mAdapter.notifyItemChanged(position);
                startActivity(CustomerDetailActivity.class, mList.get(position).getMemberNo());
            }
        });
        // Both ids are routed to onClick, which switches on the view id.
        setOnClickListener(R.id.tv_get_poster, R.id.iv_back);
    }

    @Override
    protected void initData() {
        // Cleared first so that a rerun of initData, such as after logging in again, does not
        // append duplicates to rows already shown; the adapter is told at once.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        // The loading dialog is hidden in both onSuccess and onError of the summary request.
        showDialog();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", SpUtils.getCustomAppProfile("token"));
        OkGo.<BaseResponse<MarketingCenterModel>>post(Constants.POST_PERSONAL_QUERY_PROMOTER_CENTER).tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<BaseResponse<MarketingCenterModel>>() {

                    @Override
                    public void onSuccess(Response<BaseResponse<MarketingCenterModel>> response) {
                        hideDialog();
                        // When data is null the two labels keep their previous text, but the
                        // customer list is still requested below.
                        mModel = response.body().data;
                        if (mModel != null) {
                            mTvInvitationCode.setText("我的邀请码: " + mModel.getCode());
                            mTvCustomerNumber.setText("我的客户: 共" + mModel.getCustomNum() + "人");
                        }
                        page = 1;
                        // The list request runs only after the summary succeeds. If the summary
                        // fails, no customer rows are loaded.
                        getCustomerList();
                    }

                    @Override
                    public void onError(Response<BaseResponse<MarketingCenterModel>> response) {
                        super.onError(response);
                        hideDialog();
                        registerLifecycle(response);
                    }
                });
    }

    /**
     * Loads the page held in page, which is 1 when called from initData, and chooses between the
     * list view and the empty view. It has no onError override, so a failed request leaves the
     * screen as it was.
     */
    private void getCustomerList() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", SpUtils.getCustomAppProfile("token"));
        jsonObject.put("pageNo", page);
        jsonObject.put("pageSize", pageSize);
        OkGo.<BaseResponse<MarketingCenterCustomerModel>>post(Constants.POST_PROMOTER_CUSTOMER_LIST).tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<BaseResponse<MarketingCenterCustomerModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<MarketingCenterCustomerModel>> response) {
                        MarketingCenterCustomerModel data = response.body().data;
                        List<MarketingCenterCustomerModel.DataBean> list = data.getData();
                        if (list != null && list.size() > 0) {
                            mList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                            mRecyclerView.setVisibility(View.VISIBLE);
                            llNoCustomer.setVisibility(View.GONE);
                            // Compares the rows now in mList with pageSize. For example, 7 rows
                            // with a pageSize of 10 means everything fit on one page, so load-more
                            // is turned off and the no-more-data text shows. Exactly 10 rows
                            // leaves load-more on.
                            if (mList.size() < pageSize) {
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
                            // An empty first page hides the list and shows the no-customer panel
                            // instead.
                            mRecyclerView.setVisibility(View.GONE);
                            llNoCustomer.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Acts only on a TokenException. The callback removes itself the next time this screen
     * resumes and then reruns initData if a user is logged in by then.
     */
    private void registerLifecycle(Response<BaseResponse<MarketingCenterModel>> response) {
        if (response.getException() instanceof TokenException) {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {

                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    // Unregistering before initData keeps the callback one-shot. If initData fails
                    // with a token error again, a fresh callback is registered instead of the old
                    // one staying active.
                    unregisterActivityLifecycleCallbacks(this);
                    if (UserManager.getInstance().isLogin()) {
                        initData();
                    }
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {

                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {

                }
            });
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_get_poster:
                // Clicks on this view that come within 2000 ms of the previous one are ignored,
                // which keeps a fast double tap from opening two dialogs.
                if (XClickUtil.isFastDoubleClick(v.getId(), 2000)) {
                    return;
                }
                // The promotion code comes from mModel. Until the summary has loaded, no dialog is
                // opened.
                if (mModel == null) {
                    return;
                }
                new PromoterDialog.Builder(this)
                        .setPromotionCode(mModel.getCode())
                        .setListener(new PromoterDialog.OnListener() {
                            @Override
                            public void onWeChat(BaseDialog dialog, Bitmap bitmap) {
                                shareBitmapToWeChat(bitmap);
                            }

                            @Override
                            public void onSave(BaseDialog dialog, Bitmap bitmap) {
                                // Stored first because, if permission has to be requested, the
                                // bitmap is needed again in onRequestPermissionsResult.
                                mBitmap = bitmap;
                                // Both read and write storage must already be granted to save
                                // right away. Otherwise both are requested with code 5, which
                                // onRequestPermissionsResult checks for.
                                if (PermissionChecker.checkSelfPermission(MarketingCenterActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                        && PermissionChecker.checkSelfPermission(MarketingCenterActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    save(bitmap);
                                } else {
                                    PermissionChecker.requestPermissions(MarketingCenterActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                                }
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {

                            }
                        }).show();
                break;
        }
    }

    /**
     * Each call starts a new thread, which calls FileUtils with the activity as context. On
     * Android R and later it uses saveImageToGallery11, on earlier versions saveImageToGalleryNew.
     * The result comes back to MySaveImageListener.
     */
    private void save(Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    FileUtils.saveImageToGallery11(MarketingCenterActivity.this, bitmap, new MySaveImageListener());
                } else {
                    FileUtils.saveImageToGalleryNew(MarketingCenterActivity.this, bitmap, new MySaveImageListener());
                }
            }
        }).start();
    }

    private void shareBitmapToWeChat(Bitmap bitmap) {
        // The share is attempted only when the WeChat package is installed. Otherwise a toast
        // explains why nothing happened.
        if (!AppGlobals.isAppInstalled(this, "com.tencent.mm")) {
            toast(getResources().getString(R.string.not_install_wechat));
            return;
        }
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObject;
        // A 150 by 150 thumbnail is scaled from the poster before bitmap.recycle runs, because a
        // recycled bitmap can no longer be drawn from.
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        bitmap.recycle();

        mediaMessage.thumbData = FileUtils.bmpToByteArray(thumbBitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "ots_image";
        req.message = mediaMessage;
        // WXSceneSession sends the image to a chat conversation rather than to other WeChat
        // scenes.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        iwxapi.sendReq(req);
    }

    /**
     * Advances page before building the request, so the request asks for the next page. onError
     * steps it back.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        page++;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", SpUtils.getCustomAppProfile("token"));
        jsonObject.put("pageNo", page);
        jsonObject.put("pageSize", pageSize);
        OkGo.<BaseResponse<MarketingCenterCustomerModel>>post(Constants.POST_PROMOTER_CUSTOMER_LIST).tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<BaseResponse<MarketingCenterCustomerModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<MarketingCenterCustomerModel>> response) {
                        MarketingCenterCustomerModel data = response.body().data;
                        List<MarketingCenterCustomerModel.DataBean> list = data.getData();
                        if (list != null && list.size() > 0) {
                            mList.addAll(list);
                            mAdapter.notifyDataSetChanged();

                            // Decides whether more pages exist from the total. With a total of 25
                            // and a pageSize of 10, fullPages is 2 and remainder is 5, so loading
                            // continues while page is below 3. With a total of 30, fullPages is 3
                            // and remainder is 0, which gives the same limit of 3.
                            int fullPages = data.getTotal() / pageSize;
                            int remainder = data.getTotal() % pageSize;
                            if (remainder == 0 && fullPages > page) {
                                refreshLayout.setNoMoreData(false);
                                mRefreshLayout.finishLoadMore();
                                mRefreshLayout.setEnableLoadMore(true);
                                mTvNoData.setVisibility(View.GONE);
                            } else if (remainder != 0 && fullPages + 1 > page) {
                                refreshLayout.setNoMoreData(false);
                                mRefreshLayout.finishLoadMore();
                                mRefreshLayout.setEnableLoadMore(true);
                                mTvNoData.setVisibility(View.GONE);
                            } else {
                                mTvNoData.setVisibility(View.VISIBLE);
                                refreshLayout.finishLoadMoreWithNoMoreData();
                                mRefreshLayout.setEnableLoadMore(false);
                                refreshLayout.setNoMoreData(true);
                            }
                        } else {
                            // An empty page ends the load-more animation at once, marking it as
                            // successful with no more data. page is not stepped back here.
                            mRefreshLayout.finishLoadMore(0, true, true);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<MarketingCenterCustomerModel>> response) {
                        super.onError(response);
                        // The failed page is asked for again on the next pull.
                        page--;
                        // Passing false marks this load as failed in the refresh layout.
                        mRefreshLayout.finishLoadMore(false);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 5) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mBitmap != null) {
                    save(mBitmap);
                }
            } else {
                toast(getString(R.string.picture_jurisdiction));
            }
        }
    }

    /**
     * Receives the save result on the worker thread started by save. Since every save uses a fresh
     * thread, Looper.prepare runs once per thread, which lets the toast be shown there. The looper
     * is told to quit before Looper.loop, so the loop ends and the thread with it.
     */
    private class MySaveImageListener implements onUpSuccessClick {

        @Override
        public void onSuccess(boolean isSuccess, String message) {
            Looper.prepare();
            if (isSuccess) {
                toast("保存成功");
            } else {
                toast("保存失败");
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }
}
