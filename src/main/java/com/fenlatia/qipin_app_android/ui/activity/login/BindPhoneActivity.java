/*
 * Lets a user bind a phone number to log in. The phone and code fields decide the login button's
 * state. The code button posts the number to request an SMS code and starts the countdown. The
 * login button posts the number and code along with stored profile values. On success the new
 * token replaces the stored one: a first-time account goes to interest selection, otherwise the
 * profile is fetched, saved through UserManager and the activity finishes with result 1099. The
 * area label, filled from CountryAndAreaActivity under request 1999, supplies the country code,
 * which both clicks read after its '+' prefix.
 */
package com.fenlatia.qipin_app_android.ui.activity.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.UserModel;
import com.fenlatia.lib_base.ui.view.ClearEditText;
import com.fenlatia.lib_base.ui.view.CountdownView;
import com.fenlatia.lib_base.util.click.XClickUtil;
import com.fenlatia.lib_base.util.input.InputTextHelper;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.area.CountryAndAreaActivity;
import com.fenlatia.qipin_app_android.ui.activity.interest.InterestSelectActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * 绑定手机界面
 */

public class BindPhoneActivity extends BaseUIActivity {
    @BindView(R.id.et_phone)
    ClearEditText mEtPhone;
    @BindView(R.id.tv_get_code)
    CountdownView mTvGetCode;
    @BindView(R.id.et_code)
    ClearEditText mEtCode;
    @BindView(R.id.tv_login)
    AppCompatTextView mTvLogin;
    /**
     * Shows '+' followed by the chosen code; onClick drops the first character, so the label must
     * keep that one-character prefix.
     */
    @BindView(R.id.tv_area)
    AppCompatTextView mTvArea;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone_layout;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).statusBarView(R.id.view).statusBarDarkFont(true, 0.2f).init();
        // Watches both inputs; the listener returns true only while phone and code both have text,
        // and that result sets the state of mTvLogin.
        InputTextHelper.with(this)
                .addView(mEtPhone)
                .addView(mEtCode)
                .setMain(mTvLogin)
                .setListener(new InputTextHelper.OnInputTextListener() {
                    @Override
                    public boolean onInputChange(InputTextHelper helper) {
                        return mEtPhone.getText().toString().length() > 0
                                && mEtCode.getText().toString().length() > 0;
                    }
                }).build();
        // Routes the back, area, login and code views to onClick below.
        setOnClickListener(R.id.tv_area, R.id.tv_login, R.id.tv_get_code, R.id.iv_back);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_area:
                // Request code 1999 must match the check in onActivityResult, which writes the
                // chosen code into mTvArea.
                startActivityForResult(new Intent(BindPhoneActivity.this, CountryAndAreaActivity.class), 1999);
                break;
            case R.id.tv_get_code:
                // Taps on the same id within the 1000 ms window are ignored, so a double tap sends
                // one code request.
                if (!XClickUtil.isFastDoubleClick(R.id.tv_get_code, 1000)) {
                    String phone = mEtPhone.getText().toString();

                    if (TextUtils.isEmpty(phone)) {
                        toast(getResources().getString(R.string.please_input_phone_number));
                        return;
                    }
                    // Drops the leading '+' written by onActivityResult, e.g. '+0086' becomes
                    // '0086', the form sent as countryCode.
                    String areaCode = mTvArea.getText().toString().substring(1);

                    // Only two codes have length rules: '0039' needs exactly 10 digits and '0086'
                    // exactly 11, so '0086' with a 10-digit number is rejected. Any other code
                    // only needs a non-empty number.
                    if ("0039".equals(areaCode) && 10 != phone.length()) {
                        toast(getResources().getString(R.string.please_input_corrent_phone_number));
                        return;
                    }
                    if ("0086".equals(areaCode) && 11 != phone.length()) {
                        toast(getResources().getString(R.string.please_input_corrent_phone_number));
                        return;
                    }
                    // getCode's callbacks close this dialog on success, server error and network
                    // error alike.
                    showDialog();
                    getCode(areaCode, phone);
                }
                break;
            case R.id.tv_login: {
                if (!XClickUtil.isFastDoubleClick(R.id.tv_login, 1000)) {
                    String phone = mEtPhone.getText().toString();

                    if (TextUtils.isEmpty(phone)) {
                        toast(getResources().getString(R.string.please_input_phone_number));
                        return;
                    }
                    String areaCode = mTvArea.getText().toString().substring(1);

                    if ("0039".equals(areaCode) && 10 != phone.length()) {
                        toast(getResources().getString(R.string.please_input_corrent_phone_number));
                        return;
                    }
                    if ("0086".equals(areaCode) && 11 != phone.length()) {
                        toast(getResources().getString(R.string.please_input_corrent_phone_number));
                        return;
                    }

                    // The verification code is sent as typed, with no length check of its own.
                    String code = mEtCode.getText().toString();

                    // phoneLogin's callbacks close this dialog.
                    showDialog();
                    phoneLogin(areaCode, phone, code);
                }
            }
        }
    }

    /**
     * 绑定登录
     */
    private void phoneLogin(String countryCode, String phoneNum, String verifyCode) {
        // Type 0 plus the stored app_open_id and token go with the phone fields; the stored token
        // is read here, before the response below overwrites it.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("countryCode", countryCode);
        jsonObject.put("phoneNum", phoneNum);
        jsonObject.put("verifyCode", verifyCode);
        jsonObject.put("type", 0);
        jsonObject.put("appOpenId", SpUtils.getCustomAppProfile("app_open_id"));
        jsonObject.put("token", SpUtils.getCustomAppProfile("token"));

        // Tagging with this activity lets OkGo cancel the request by tag; execute runs
        // asynchronously and reports back through the callback.
        OkGo.<String>post(Constants.POST_BIND_PHONE_LOGIN)//
                .tag(this)//
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        // fastjson's getIntValue gives 0 when 'code' is absent, so only a present
                        // non-zero code takes the error branch.
                        if (jsonObject.getIntValue("code") == 0) {
                            toast(getResources().getString(R.string.login_success));
                            JSONObject data = jsonObject.getJSONObject("data");
                            // An isFirst of 1 opens InterestSelectActivity and leaves this screen
                            // open. Any other value fetches the profile with the new token, and
                            // that later finishes this activity.
                            int isFirst = data.getIntValue("isFirst");
                            String token = data.getString("token");
                            // The new token replaces the stored one before either branch, so later
                            // requests read it from SpUtils.
                            SpUtils.addCustomAppProfile("token", token);
                            if (1 == isFirst) {
                                startActivity(InterestSelectActivity.class);
                            } else {
                                getUserInfo(token);
                            }
                        } else {
                            toast(jsonObject.getString("message"));
                        }
                        // Runs once getUserInfo has only been started, so the dialog is gone while
                        // the profile request is still pending.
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
     * 获取用户信息
     */
    private void getUserInfo(String token) {
        OkGo.<BaseResponse<UserModel>>get(Constants.GET_USER_INFO)//
                .tag(this)//
                .params("token", token)
                .execute(new JsonCallback<BaseResponse<UserModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<UserModel>> response) {
                        BaseResponse<UserModel> body = response.body();

                        // A null data object skips saving but still finishes with result 1099.
                        final UserModel user = body.data;
                        if (user != null) {
                            // Sets the token passed in on the user before UserManager stores it;
                            // an exception while saving is only printed, and the flow still goes
                            // on to finish.
                            user.setToken(token);
                            try {
                                UserManager.getInstance().saveUser(user);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Result 1099 is set whether or not a user was saved, ending the
                        // bind-and-login flow for the caller.
                        setResult(1099);
                        finish();
                    }
                });
    }

    /**
     * 获取验证码
     */
    private void getCode(String countryCode, String phoneNum) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("countryCode", countryCode);
        jsonObject.put("phoneNum", phoneNum);

        OkGo.<String>post(Constants.POST_GET_CODE)//
                .tag(this)//
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        if (jsonObject.getIntValue("code") == 0) {
                            toast(getResources().getString(R.string.verification_code_send));
                            // The countdown starts only once the server accepts the request, so a
                            // rejected number leaves the button usable.
                            mTvGetCode.start();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the area picker's result with RESULT_OK; a null intent or an empty
        // 'area_code' leaves the current label as it was.
        if (resultCode == RESULT_OK && 1999 == requestCode) {
            if (null != data) {
                String areaCode = data.getStringExtra("area_code");
                if (!TextUtils.isEmpty(areaCode)) {
                    // The '+' prefix is what onClick strips with substring(1).
                    mTvArea.setText("+" + areaCode);
                }
            }
        }

    }
}
