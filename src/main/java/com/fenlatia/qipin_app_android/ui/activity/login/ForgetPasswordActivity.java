/*
 * Verifies a phone number by SMS code as the first step of resetting a password. The phone and
 * code fields decide the next button's state. The code button posts the number and starts the
 * countdown once the server accepts it, and the next button posts number and code to the check
 * endpoint. On success the returned token is stored in SpUtils and SetNewPasswordActivity opens
 * while this screen stays open. The area label, filled from CountryAndAreaActivity under
 * SELECT_AREA_CODE, provides the country code after its '+' prefix.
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
import com.fenlatia.lib_base.ui.view.ClearEditText;
import com.fenlatia.lib_base.ui.view.CountdownView;
import com.fenlatia.lib_base.util.click.XClickUtil;
import com.fenlatia.lib_base.util.input.InputTextHelper;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.area.CountryAndAreaActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

public class ForgetPasswordActivity extends BaseUIActivity {
    /**
     * Request code for the area picker, shared by the startActivityForResult call and the check in
     * onActivityResult.
     */
    public static final int SELECT_AREA_CODE = 1999;
    @BindView(R.id.et_phone)
    ClearEditText mEtPhone;
    @BindView(R.id.tv_get_code)
    CountdownView mTvGetCode;
    @BindView(R.id.et_code)
    ClearEditText mEtCode;
    @BindView(R.id.tv_next)
    AppCompatTextView mTvNext;
    /**
     * Holds '+' and the code; onClick reads it with substring(1), so the one-character prefix must
     * stay.
     */
    @BindView(R.id.tv_area)
    AppCompatTextView mTvArea;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password_layout;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).statusBarView(R.id.view).statusBarDarkFont(true, 0.2f).init();

        // The listener returns true only while both phone and code have text; that result sets the
        // state of mTvNext.
        InputTextHelper.with(this)
                .addView(mEtPhone)
                .addView(mEtCode)
                .setMain(mTvNext)
                .setListener(new InputTextHelper.OnInputTextListener() {
                    @Override
                    public boolean onInputChange(InputTextHelper helper) {
                        return mEtPhone.getText().toString().length() > 0
                                && mEtCode.getText().toString().length() > 0;
                    }
                }).build();
        // Routes the area, next, code and back views to onClick.
        setOnClickListener(R.id.tv_area, R.id.tv_next, R.id.tv_get_code, R.id.tv_next, R.id.iv_back);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_area:
                startActivityForResult(new Intent(ForgetPasswordActivity.this, CountryAndAreaActivity.class), SELECT_AREA_CODE);
                break;
            case R.id.tv_get_code:
                // Taps on the same id within 1000 ms are ignored, so a double tap sends one code
                // request.
                if (!XClickUtil.isFastDoubleClick(R.id.tv_get_code, 1000)) {
                    String phone = mEtPhone.getText().toString();

                    if (TextUtils.isEmpty(phone)) {
                        toast(getResources().getString(R.string.please_input_phone_number));
                        return;
                    }
                    // For example, '+0039' becomes '0039', the countryCode sent to the server.
                    String areaCode = mTvArea.getText().toString().substring(1);

                    // Only '0039' (exactly 10 digits) and '0086' (exactly 11) have length rules,
                    // so '0039' with 11 digits is rejected. Any other code accepts a non-empty
                    // number of any length.
                    if ("0039".equals(areaCode) && 10 != phone.length()) {
                        toast(getResources().getString(R.string.please_input_corrent_phone_number));
                        return;
                    }
                    if ("0086".equals(areaCode) && 11 != phone.length()) {
                        toast(getResources().getString(R.string.please_input_corrent_phone_number));
                        return;
                    }
                    // getCode's callbacks close this dialog in every outcome.
                    showDialog();
                    getCode(areaCode, phone);
                }
                break;
            case R.id.tv_next: {
                if (!XClickUtil.isFastDoubleClick(R.id.tv_next, 1000)) {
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

                    // The code is sent as typed, with no length check of its own.
                    String code = mEtCode.getText().toString();

                    showDialog();
                    checkPhone(areaCode, phone, code);
                }
            }
        }
    }

    /**
     * 忘记密码
     */
    private void checkPhone(String countryCode, String phoneNum, String verifyCode) {
        // Only country code, number and verification code are sent; no stored token goes with this
        // request.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("countryCode", countryCode);
        jsonObject.put("phoneNum", phoneNum);
        jsonObject.put("verifyCode", verifyCode);

        OkGo.<String>post(Constants.POST_CHECK_PHONE)//
                .tag(this)//
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        // getIntValue yields 0 for a missing 'code', so that case also counts as
                        // success.
                        if (jsonObject.getIntValue("code") == 0) {
                            toast(getResources().getString(R.string.verification_success));
                            // The token is written first, so it is already in SpUtils under
                            // 'token' when SetNewPasswordActivity starts.
                            String token = jsonObject.getJSONObject("data").getString("token");
                            SpUtils.addCustomAppProfile("token", token);
                            startActivity(SetNewPasswordActivity.class);
                        } else {
                            toast(jsonObject.getString("message"));
                        }
                        // Closes the dialog opened in onClick whether the check passed or the
                        // server returned an error message.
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
                            // Starting the countdown only on code 0 keeps the button usable after
                            // a rejected request.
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
        // Other request codes and cancelled picks fall through; a null intent or an empty
        // 'area_code' keeps the current label.
        if (resultCode == RESULT_OK && SELECT_AREA_CODE == requestCode) {
            if (null != data) {
                String areaCode = data.getStringExtra("area_code");
                if (!TextUtils.isEmpty(areaCode)) {
                    // The added '+' is the prefix that onClick removes.
                    mTvArea.setText("+" + areaCode);
                }
            }
        }

    }

}
