/*
 * Binds an email address to the signed-in account using two requests, and both carry the token
 * from UserManager. One request sends a code to the entered address; the other submits the address
 * with the code. On success the address returned by the server goes back under result 333 and the
 * screen finishes, which AuthenticationActivity checks for. If either request returns code 111,
 * the stored token and user are cleared and LoginActivity opens. On return, the same request is
 * retried with the same arguments only if a login is now present.
 */
package com.fenlatia.qipin_app_android.ui.activity.profile;

import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.base.BaseActivity;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.ui.view.ClearEditText;
import com.fenlatia.lib_base.ui.view.CountdownView;
import com.fenlatia.lib_base.util.input.InputTextHelper;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

public class BindEmailActivity extends BaseUIActivity {

    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;
    @BindView(R.id.et_email)
    ClearEditText mEtEmail;
    @BindView(R.id.et_code)
    ClearEditText mEtCode;
    @BindView(R.id.tv_get_code)
    CountdownView mTvGetCode;
    @BindView(R.id.tv_sure)
    AppCompatTextView mTvSure;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_email_layout;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).
                statusBarView(R.id.view).
                statusBarDarkFont(true, 0.2f).
                init();
        InputTextHelper.with(this).
                addView(mEtEmail).
                addView(mEtCode).
                setMain(mTvSure).
                setListener(new InputTextHelper.OnInputTextListener() {
                    @Override
                    public boolean onInputChange(InputTextHelper helper) {
                        // The sure button is enabled only when both fields are non-empty. The
                        // email format is not checked here.
                        return mEtEmail.getText().toString().length() > 0 &&
                                mEtCode.getText().toString().length() > 0;
                    }
                }).
                build();
        mTvTitle.setText(getResources().getString(R.string.bind_email));
        setOnClickListener(R.id.iv_back, R.id.tv_get_code, R.id.tv_sure);
    }

    /**
     * There is nothing to load here; all input comes from the user.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_get_code:
                // The get-code button is not gated by the input helper, so this sends whatever
                // text is in the email field, possibly empty.
                showDialog();
                getCode(mEtEmail.getText().toString());
                break;
            case R.id.tv_sure:
                // The dialog shown here is hidden in every callback of bindEmail.
                showDialog();
                bindEmail(mEtEmail.getText().toString(), mEtCode.getText().toString());
                break;
            default:
                break;
        }
    }


    /**
     * The arguments are captured by the callbacks, so a retry after login resends exactly the same
     * address and code.
     */
    private void bindEmail(String toMail, String verifyCode) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("toMail", toMail);
        jsonObject.put("verifyCode", verifyCode);
        jsonObject.put("token", UserManager.getInstance().getToken());
        OkGo.<String>post(Constants.POST_BIND_EMAIL).tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        if (jsonObject.getIntValue("code") == 0) {
                            toast(getResources().getString(R.string.bind_success));
                            // The address handed back is the one the server returns under
                            // data.mail, not the typed text.
                            String email = jsonObject.getJSONObject("data").getString("mail");
                            Intent intent = new Intent();
                            intent.putExtra("email", email);
                            // AuthenticationActivity accepts result 333 only together with a
                            // non-null intent holding "email".
                            setResult(333, intent);
                            finish();
                        } else if (111 == jsonObject.getIntValue("code")) {
                            // 登录失效，重新登录后重试
                            SpUtils.clearCustomAppProfile("token");
                            // Clearing both the preference token and the saved user means isLogin
                            // afterwards reflects only a new login.
                            UserManager.getInstance().clearUser();
                            toast(getResources().getString(R.string.please_login));
                            // The hideDialog call below runs at once, so a retried request after
                            // login runs with no dialog shown.
                            startActivityForResult(LoginActivity.class, new BaseActivity.OnActivityCallback() {
                                @Override
                                public void onActivityResult(int resultCode, @Nullable Intent data) {
                                    // If the user returns from login without signing in, the
                                    // request is dropped and nothing further is shown.
                                    if (UserManager.getInstance().isLogin()) {
                                        bindEmail(toMail, verifyCode);
                                    }
                                }
                            });
                        } else {
                            toast(jsonObject.getString("message"));
                        }
                        hideDialog();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        toast(getResources().getString(R.string.net_error_please_reload));
                        hideDialog();
                    }
                });
    }

    /**
     * Follows the same pattern as bindEmail, but sends only the address and the token. The
     * countdown starts only on code 0.
     */
    private void getCode(String toMail) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("toMail", toMail);
        jsonObject.put("token", UserManager.getInstance().getToken());
        OkGo.<String>post(Constants.POST_SEND_EMAIL_CODE).tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        if (jsonObject.getIntValue("code") == 0) {
                            toast(getResources().getString(R.string.verification_code_send));
                            mTvGetCode.start();
                        } else if (111 == jsonObject.getIntValue("code")) {
                            // Handles code 111 the same way bindEmail does: clear the token and
                            // user, open login, then retry getCode with the same address if a
                            // login now exists.
                            SpUtils.clearCustomAppProfile("token");
                            UserManager.getInstance().clearUser();
                            toast(getResources().getString(R.string.please_login));
                            startActivityForResult(LoginActivity.class, new BaseActivity.OnActivityCallback() {
                                @Override
                                public void onActivityResult(int resultCode, @Nullable Intent data) {
                                    if (UserManager.getInstance().isLogin()) {
                                        getCode(toMail);
                                    }
                                }
                            });
                        } else {
                            toast(jsonObject.getString("message"));
                        }
                        hideDialog();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // After a network failure the countdown is not started, so the user can
                        // request a code again.
                        super.onError(response);
                        toast(getResources().getString(R.string.net_error_please_reload));
                        hideDialog();
                    }
                });
    }
}
