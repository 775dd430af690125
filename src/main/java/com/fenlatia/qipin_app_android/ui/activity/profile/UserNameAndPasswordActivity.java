/*
 * Shows the signed-in user's phone number and email and opens the screens that change them.
 * initData fetches the contact details with the UserManager token and keeps them in mModel, which
 * both row clicks need before they can open AuthenticationActivity. When the fetch fails with a
 * TokenException, lifecycle callbacks are registered so that a later resume either reloads, if a
 * login now exists, or closes the screen. An email change reported back with result code 666
 * updates the email row in place.
 */
package com.fenlatia.qipin_app_android.ui.activity.profile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.fenlatia.lib_base.base.BaseActivity;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.UserModel;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.other.exception.TokenException;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * 邮箱和密码
 */
public class UserNameAndPasswordActivity extends BaseUIActivity {

    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;
    @BindView(R.id.tv_phone)
    AppCompatTextView mTvPhone;
    @BindView(R.id.tv_email)
    AppCompatTextView mTvEmail;

    /**
     * Holds the contact details from the last successful fetch. It is null until then, or when the
     * response carries no data, and the click handlers do nothing while it is null.
     */
    private UserModel mModel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_username_and_password_layout;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .init();

        mTvTitle.setText(getResources().getString(R.string.username_and_password));

        setOnClickListener(R.id.iv_back, R.id.cl_email, R.id.cl_update_password);
    }

    @Override
    protected void initData() {
        OkGo.<BaseResponse<UserModel>>get(Constants.GET_USER_CONTACT)
                .tag(this)
                .params("token", UserManager.getInstance().getToken())
                .execute(new JsonCallback<BaseResponse<UserModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<UserModel>> response) {
                        // A null data field leaves mModel null and the rows unchanged.
                        mModel = response.body().data;
                        if (mModel != null) {
                            mTvPhone.setText(mModel.getMobile());
                            // An empty or missing email shows the set-email prompt instead of a
                            // blank row.
                            if (TextUtils.isEmpty(mModel.getMail())){
                                mTvEmail.setText(getResources().getString(R.string.set_email));
                            } else {
                                mTvEmail.setText(mModel.getMail());
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<UserModel>> response) {
                        super.onError(response);
                        registerLifecycle(response);
                    }
                });
    }

    private void registerLifecycle(Response<BaseResponse<UserModel>> response) {
        // Only a TokenException leads to the callbacks; any other error gets no handling here
        // beyond super.onError.
        if (response.getException() instanceof TokenException) {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                // This is the only callback with a body. Each resume it receives checks the login
                // again and either calls initData to refetch or finishes the screen.
                @Override
                public void onActivityResumed(Activity activity) {
                    if (UserManager.getInstance().isLogin()) {
                        initData();
                    } else {
                        finish();
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.cl_email:
                // contact info not loaded yet
                if (mModel == null) {
                    break;
                }
                // The "url" extra selects the email flow, and the phone number and country code
                // from mModel are passed along with it.
                Intent intent = new Intent(this, AuthenticationActivity.class);
                intent.putExtra("url", "email");
                intent.putExtra("phone", mModel.getMobile());
                intent.putExtra("area", mModel.getCountryCode());
                startActivityForResult(intent, new BaseActivity.OnActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        // Only result code 666 with a non-empty "email" extra changes the row; any
                        // other result leaves it as it was.
                        if (666 == resultCode) {
                            if (data != null) {
                                String email = data.getStringExtra("email");
                                if (!TextUtils.isEmpty(email)) {
                                    mTvEmail.setText(email);
                                }
                            }
                        }
                    }
                });

                break;
            case R.id.cl_update_password:
                // contact info not loaded yet
                if (mModel == null) {
                    break;
                }
                // Opens the same screen for the password flow, passing "password" with the phone
                // number and country code.
                startActivity(AuthenticationActivity.class, "password", mModel.getMobile(), mModel.getCountryCode());
                break;
        }
    }
}
