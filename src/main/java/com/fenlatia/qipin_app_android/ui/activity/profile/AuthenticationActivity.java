/*
 * Verifies the user's phone number with an SMS code, then continues to a follow-up screen chosen
 * by the "url" extra. The caller supplies the "url", "phone" and "area" extras, and both requests
 * reuse the phone and area values. "Get code" posts the country code and number, and it starts the
 * countdown only when the server accepts. "Next" posts these plus the entered code. On success the
 * returned token replaces the stored one in preferences and in the saved user, then "password"
 * opens UpdatePasswordActivity and "email" opens BindEmailActivity. The result each of those
 * screens returns decides whether this screen closes.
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
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

public class AuthenticationActivity extends BaseUIActivity {

    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;
    @BindView(R.id.tv_area)
    AppCompatTextView mTvArea;
    @BindView(R.id.tv_phone)
    AppCompatTextView mTvPhone;
    @BindView(R.id.et_code)
    ClearEditText mEtCode;
    @BindView(R.id.tv_get_code)
    CountdownView mTvGetCode;
    @BindView(R.id.tv_next)
    AppCompatTextView mTvNext;

    /**
     * Names the follow-up flow and is read from the launching intent. Only "password" and "email"
     * lead to another screen.
     */
    private String url;
    private String phone;
    private String area;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_authentication_layout;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).
                statusBarView(R.id.view).
                statusBarDarkFont(true, 0.2f).
                init();
        mTvTitle.setText(getResources().getString(R.string.authentication));
        // 验证码非空时才可点击下一步
        InputTextHelper.with(this).
                addView(mEtCode).
                setMain(mTvNext).
                setListener(new InputTextHelper.OnInputTextListener() {
                    @Override
                    public boolean onInputChange(InputTextHelper helper) {
                        // The helper calls this on each input change. Any non-empty code enables
                        // the next button; the code's format is not checked here.
                        return mEtCode.getText().toString().length() > 0;
                    }
                }).
                build();
        setOnClickListener(R.id.iv_back, R.id.tv_next, R.id.tv_get_code);
    }

    @Override
    protected void initData() {
        // Missing extras read as null, so the screen must be started with all three values for the
        // requests to carry a number.
        url = getIntent().getStringExtra("url");
        phone = getIntent().getStringExtra("phone");
        area = getIntent().getStringExtra("area");
        mTvArea.setText("+" + area);
        mTvPhone.setText(phone);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_next:
                if (!XClickUtil.isFastDoubleClick(R.id.tv_get_code, 1000)) {
                    String code = mEtCode.getText().toString();
                    // The dialog shown here is hidden by whichever checkPhone callback runs,
                    // success or error.
                    showDialog();
                    checkPhone(area, phone, code);
                }
                break;
            case R.id.tv_get_code:
                if (!XClickUtil.isFastDoubleClick(R.id.tv_get_code, 1000)) {
                    showDialog();
                    getCode(area, phone);
                }
                break;
        }
    }

    private void checkPhone(String areaCode, String phone, String code) {
        // The request body is a JSON object with countryCode, phoneNum and verifyCode, posted with
        // upJson.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("countryCode", areaCode);
        jsonObject.put("phoneNum", phone);
        jsonObject.put("verifyCode", code);
        OkGo.<String>post(Constants.POST_CHECK_PHONE).tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The body is parsed from a raw string, so code, message and data are read
                        // by key. A code of 0 means success; any other code shows the server's
                        // message.
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        if (jsonObject.getIntValue("code") == 0) {
                            toast(getResources().getString(R.string.verification_success));
                            // The new token is written both to preferences and to the saved user,
                            // so requests that read either source send the same value.
                            String token = jsonObject.getJSONObject("data").getString("token");
                            SpUtils.addCustomAppProfile("token", token);
                            UserModel user = SpUtils.getUser();
                            user.setToken(token);
                            UserManager.getInstance().saveUser(user);
                            if ("password".equals(url)) {
                                // 设置密码
                                startActivityForResult(UpdatePasswordActivity.class, new BaseActivity.OnActivityCallback() {
                                    @Override
                                    public void onActivityResult(int resultCode, @Nullable Intent data) {
                                        // Only result code 444 from UpdatePasswordActivity closes
                                        // this screen. Any other result leaves the user here.
                                        if (444 == resultCode) {
                                            finish();
                                        }
                                    }
                                });
                            } else if ("email".equals(url)) {
                                // 绑定邮箱
                                startActivityForResult(BindEmailActivity.class, new BaseActivity.OnActivityCallback() {
                                    @Override
                                    public void onActivityResult(int resultCode, @Nullable Intent data) {
                                        // Result 333 with a non-null intent carries the bound
                                        // email, which is passed back to this screen's caller
                                        // under result 666 before this screen closes. Any other
                                        // result, or a missing intent, keeps this screen open.
                                        if (333 == resultCode && null != data) {
                                            String email = data.getStringExtra("email");
                                            setResult(666, new Intent().putExtra("email", email));
                                            finish();
                                        }
                                    }
                                });
                            }
                        } else {
                            toast(jsonObject.getString("message"));
                        }
                        // Runs after either branch, including when url matches neither value and
                        // no further screen opens.
                        hideDialog();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network or parsing failure shows a generic toast, and the dialog still
                        // closes.
                        super.onError(response);
                        toast(getResources().getString(R.string.net_error_please_reload));
                        hideDialog();
                    }
                });
    }

    /**
     * Asks the server to send a code to the number shown. The countdown on mTvGetCode starts only
     * on code 0, so a failed send leaves the button usable for another try.
     */
    private void getCode(String area, String phone) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("countryCode", area);
        jsonObject.put("phoneNum", phone);
        OkGo.<String>post(Constants.POST_GET_CODE).tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        if (jsonObject.getIntValue("code") == 0) {
                            toast(getResources().getString(R.string.verification_code_send));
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
}
