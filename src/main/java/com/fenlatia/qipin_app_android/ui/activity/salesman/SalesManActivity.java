/*
 * Shows the promoter the user is bound to, lets the user bind one by entering a promotion code,
 * and opens the dialer for that promoter. initData calls getMyPromoterInfo, whose result decides
 * which of two panels is visible. Data fills llHasPromoter with avatar, name and number, and null
 * shows llNoPromoter with the code entry. A successful bind in bindPromotionCode reloads the info.
 * mData, set only by getMyPromoterInfo, feeds call().
 */
package com.fenlatia.qipin_app_android.ui.activity.salesman;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.PromoterInfoModel;
import com.fenlatia.lib_base.util.permission.PermissionChecker;
import com.fenlatia.lib_base.util.screen.SoftHideKeyBoardUtil;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.other.exception.TokenException;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

public class SalesManActivity extends BaseUIActivity {

    @BindView(R.id.ll_no_promoter)
    LinearLayoutCompat llNoPromoter;
    @BindView(R.id.et_promotion_code)
    AppCompatEditText mEtPromotionCode;
    @BindView(R.id.ll_has_promoter)
    LinearLayoutCompat llHasPromoter;
    @BindView(R.id.iv_photo)
    AppCompatImageView mIvPhoto;
    @BindView(R.id.tv_name)
    AppCompatTextView mTvName;
    @BindView(R.id.tv_phone)
    AppCompatTextView mTvPhone;
    /**
     * Null until the info request succeeds, and also null when no promoter is bound. call does
     * nothing while it is null.
     */
    private PromoterInfoModel mData;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_salesman_layout;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .init();
        SoftHideKeyBoardUtil.assistActivity(this);
        setOnClickListener(R.id.iv_back, R.id.tv_bind_promotion_code, R.id.tv_call);
    }

    @Override
    protected void initData() {
        getMyPromoterInfo();
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_bind_promotion_code:
                // Only an empty field is rejected before any request is made. TextUtils.isEmpty
                // checks length, so text made of spaces is still sent.
                String promotionCode = mEtPromotionCode.getText().toString();
                if (TextUtils.isEmpty(promotionCode)) {
                    toast("推广码不能为空");
                    return;
                }
                bindPromotionCode(promotionCode);
                break;
            case R.id.tv_call:
                // With CALL_PHONE granted, call runs at once. Otherwise the request uses code 5
                // and continues in onRequestPermissionsResult.
                if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CALL_PHONE)) {
                    call();
                } else {
                    PermissionChecker.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 5);
                }
                break;
        }
    }

    /**
     * Builds a tel URI from the promoter's member number, which is the same value shown as the
     * phone text. It returns quietly when mData has not loaded.
     */
    private void call() {
        if (mData == null) {
            return;
        }
        Uri uri = Uri.parse("tel:" + mData.getMemberNo());
        // 打开系统拨号界面
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(intent);
    }

    /**
     * The response is read as a raw String and parsed here by hand. A code of 0 means success, and
     * any other code shows the server's message as a toast. No loading dialog is shown and there
     * is no onError override.
     */
    private void bindPromotionCode(String promotionCode) {
        OkGo.<String>get(Constants.GET_BIND_PROMOTER).tag(this)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .params("code", promotionCode)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        int code = jsonObject.getIntValue("code");
                        if (code == 0) {
                            toast("绑定成功");
                            // The panels are switched at once, before getMyPromoterInfo returns
                            // and fills in the promoter details.
                            llNoPromoter.setVisibility(View.GONE);
                            llHasPromoter.setVisibility(View.VISIBLE);
                            getMyPromoterInfo();
                        } else {
                            toast(jsonObject.getString("message"));
                        }
                    }
                });
    }

    private void getMyPromoterInfo() {
        // The dialog is hidden in both callbacks of this request.
        showDialog();
        OkGo.<BaseResponse<PromoterInfoModel>>get(Constants.GET_MY_PROMOTER_DETAIL).tag(this)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<PromoterInfoModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<PromoterInfoModel>> response) {
                        hideDialog();
                        // A null data field is treated as having no promoter bound, which shows
                        // the code entry panel.
                        mData = response.body().data;
                        if (mData != null) {
                            llNoPromoter.setVisibility(View.GONE);
                            llHasPromoter.setVisibility(View.VISIBLE);

                            GlideApp.with(SalesManActivity.this)
                                    .load(mData.getAvatar())
                                    .transform(new MultiTransformation<Bitmap>(
                                            new CenterCrop(),
                                            new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()))
                                    ))
                                    .into(mIvPhoto);
                            mTvName.setText(mData.getMemberName());
                            mTvPhone.setText(mData.getMemberNo());
                        } else {
                            llNoPromoter.setVisibility(View.VISIBLE);
                            llHasPromoter.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<PromoterInfoModel>> response) {
                        super.onError(response);
                        hideDialog();
                        registerLifecycle(response);
                    }
                });
    }

    private void registerLifecycle(Response<BaseResponse<PromoterInfoModel>> response) {
        // Acts only on a TokenException. The callback removes itself the next time this screen
        // resumes and then reruns initData if a user is logged in by then.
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
                    // Unregisters before reloading so the callback runs only once. Another token
                    // failure in getMyPromoterInfo registers a new callback.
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 5) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                call();
            } else {
                toast("拨打电话权限被拒绝");
            }
        }
    }

}
