/*
 * Drives a login screen with two modes: phone number plus SMS code, and account (email) plus
 * password, plus a WeChat sign-in button. setViewVisible swaps the visible field pair and rebinds
 * the login button's enabled state to that pair, and onClick validates input and then calls
 * phoneLogin, login or goToWeChat directly or, while isAgree is false, through a privacy dialog.
 * Phone and password logins both end in isFirstLogin, which stores the token and routes to
 * interest selection, user-info loading or phone binding. WeChat login is finished in onResume
 * from a stored code; every success path that leaves the screen sets result 1123 and posts
 * AddToCartEvent.
 */
package com.fenlatia.qipin_app_android.ui.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.base.BaseActivity;
import com.fenlatia.lib_base.base.BaseDialog;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.UserModel;
import com.fenlatia.lib_base.ui.view.ClearEditText;
import com.fenlatia.lib_base.ui.view.CountdownView;
import com.fenlatia.lib_base.util.app.AppGlobals;
import com.fenlatia.lib_base.util.click.XClickUtil;
import com.fenlatia.lib_base.util.input.InputTextHelper;
import com.fenlatia.lib_base.util.keyboard.SoftKeyboardUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.area.CountryAndAreaActivity;
import com.fenlatia.qipin_app_android.ui.activity.detail.event.AddToCartEvent;
import com.fenlatia.qipin_app_android.ui.activity.interest.InterestSelectActivity;
import com.fenlatia.qipin_app_android.ui.activity.splash.dialog.PrivacyDialog;
import com.fenlatia.qipin_app_android.ui.activity.web.WebActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录页面
 */
public class LoginActivity extends BaseUIActivity {

    /**
     * Tab that selects SMS mode; setViewVisible restyles it and mTvPasswordLogin as a pair, the
     * active one bold at size 18 and the other normal at 16.
     */
    @BindView(R.id.tv_login)
    AppCompatTextView mTvLogin;
    /**
     * Shown and hidden together with the phone fields, so it belongs to the SMS mode only.
     */
    @BindView(R.id.view_one)
    View viewOne;
    @BindView(R.id.et_phone)
    ClearEditText mEtPhone;
    @BindView(R.id.et_code)
    ClearEditText mEtCode;
    /**
     * Countdown view that also acts as the get-code button; getCode starts it only after the
     * server answers with code 0.
     */
    @BindView(R.id.tv_get_code)
    CountdownView mTvGetCode;
    @BindView(R.id.et_email)
    ClearEditText mEtEmail;
    @BindView(R.id.et_password)
    ClearEditText mEtPassword;
    @BindView(R.id.tv_password_login)
    AppCompatTextView mTvPasswordLogin;
    @BindView(R.id.iv_agree)
    AppCompatImageView mIvAgree;
    @BindView(R.id.iv_eyes)
    AppCompatImageView mIvEyes;
    /**
     * The single login button for both modes; which field pair gates it depends on the mode at the
     * last setCanClickView call.
     */
    @BindView(R.id.this_login)
    AppCompatTextView mTvThisLogin;
    /**
     * Holds a '+' followed by the area code; readers strip the first character with substring(1),
     * and onActivityResult writes it back with the '+' prefix.
     */
    @BindView(R.id.tv_area)
    AppCompatTextView mTvArea;
    @BindView(R.id.tv_forget_password)
    AppCompatTextView mTvForgetPassword;

    // 是否同意
    private boolean isAgree = false;

    // 手机区号选择
    public final static int SELECT_AREA_CODE = 1999;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_layout;
    }

    @Override
    protected void initView() {
        // Points the status bar at the R.id.view placeholder and uses dark status bar icons, with
        // 0.2f passed as the helper's second argument.
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .init();
        // The layout decides the starting mode, so the button is bound to whichever field pair is
        // visible on first show.
        if (mEtPhone.getVisibility() == View.VISIBLE) {
            setCanClickView(mEtPhone, mEtCode, mTvThisLogin);
        } else {
            setCanClickView(mEtEmail, mEtPassword, mTvThisLogin);
        }
        // Every id listed here must have a case in onClick; an id missing from this list never
        // reaches the switch.
        setOnClickListener(R.id.tv_login, R.id.tv_password_login, R.id.iv_agree, R.id.this_login,
                R.id.tv_get_code, R.id.iv_eyes, R.id.tv_area, R.id.iv_wechat, R.id.iv_back, R.id.tv_forget_password,
                R.id.tv_privacy, R.id.tv_user_agreement);
    }

    @Override
    protected void initData() {

    }

    /**
     * 切换视图样式
     *
     * @param isShow true 显示短信登录视图 false 显示账号登录视图
     */
    public void setViewVisible(boolean isShow) {
        // Hides the keyboard first so it does not stay attached to a field that is about to become
        // GONE.
        SoftKeyboardUtils.hideSoftKeyboard(LoginActivity.this);
        // The SMS views (area, phone, code, divider, countdown) follow isShow, and the account
        // views (email, password, eye icon, forget link) take the opposite state, so exactly one
        // group is visible.
        mTvArea.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mEtPhone.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mEtCode.setVisibility(isShow ? View.VISIBLE : View.GONE);
        viewOne.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mTvGetCode.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mEtEmail.setVisibility(isShow ? View.GONE : View.VISIBLE);
        mEtPassword.setVisibility(isShow ? View.GONE : View.VISIBLE);
        mIvEyes.setVisibility(isShow ? View.GONE : View.VISIBLE);
        mTvForgetPassword.setVisibility(isShow ? View.GONE : View.VISIBLE);
        // Restyles the two tabs so the active mode's tab gets the first color and bold text, and
        // the inactive one gets the second color and normal text.
        mTvLogin.setTextColor(isShow ? Color.parseColor("#FFAA46") : Color.parseColor("#333333"));
        mTvLogin.setTextSize(isShow ? 18 : 16);
        mTvLogin.setTypeface(isShow ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
        mTvPasswordLogin.setTextColor(isShow ? Color.parseColor("#333333") : Color.parseColor("#FFAA46"));
        mTvPasswordLogin.setTextSize(isShow ? 16 : 18);
        mTvPasswordLogin.setTypeface(isShow ? Typeface.defaultFromStyle(Typeface.NORMAL) : Typeface.defaultFromStyle(Typeface.BOLD));
        // Rebinds the login button to the pair now visible; without it the button would still
        // follow the fields of the mode just hidden.
        if (mEtPhone.getVisibility() == View.VISIBLE) {
            setCanClickView(mEtPhone, mEtCode, mTvThisLogin);
        } else {
            setCanClickView(mEtEmail, mEtPassword, mTvThisLogin);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case maps a clicked view id to one action; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.tv_login:
                setViewVisible(true);
                break;
            case R.id.tv_password_login:
                setViewVisible(false);
                break;
            case R.id.iv_agree:
                // Flips the consent flag and keeps the check icon in step with it;
                // showPrivacyDialog also sets both when the user confirms.
                isAgree = !isAgree;
                mIvAgree.setImageResource(isAgree ? R.drawable.icon_selected : R.drawable.icon_unselected);
                break;
            case R.id.tv_privacy:
                // Opens WebActivity with a relative page path as its argument; the agreement case
                // below does the same with another path.
                startActivity(WebActivity.class, "pages/setting/privacy");
                break;
            case R.id.tv_user_agreement:
                startActivity(WebActivity.class, "pages/setting/agreement");
                break;
            case R.id.this_login:
                // Returns early when XClickUtil reports a repeat click on this id within the 1000
                // ms window, so one tap sends one request.
                if (XClickUtil.isFastDoubleClick(R.id.this_login, 1000)) {
                    return;
                }
                // The visibility of the phone field, not a separate flag, tells which login mode
                // is active.
                if (mEtPhone.getVisibility() == View.VISIBLE) {
                    String phone = mEtPhone.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        toast(getResources().getString(R.string.please_input_phone_number));
                        return;
                    }
                    // Drops the leading '+', e.g. "+0086" becomes "0086", which is sent as
                    // countryCode and checked below.
                    String code = mTvArea.getText().toString().substring(1);
                    // Only two area codes get a length rule: "0039" needs exactly 10 characters
                    // and "0086" exactly 11; any other code passes with any non-empty number.
                    if ("0039".equals(code)) {
                        if (10 != phone.length()) {
                            toast(getResources().getString(R.string.please_input_corrent_phone_number));
                            return;
                        }
                    }
                    if ("0086".equals(code)) {
                        if (11 != phone.length()) {
                            toast(getResources().getString(R.string.please_input_corrent_phone_number));
                            return;
                        }
                    }
                    // The code field is not checked here; the button is enabled only while both
                    // phone and code fields have text.
                    String verifyCode = mEtCode.getText().toString();
                    // With consent already given the request goes straight out; otherwise the
                    // dialog holds the same arguments and sends them on confirm.
                    if (isAgree) {
                        showDialog();
                        phoneLogin(code, phone, verifyCode);
                    } else {
                        showPrivacyDialog(0, code, phone, verifyCode);
                    }
                } else {
                    // No empty check is made in this mode because setCanClickView keeps the button
                    // enabled only while both fields have text.
                    String email = mEtEmail.getText().toString();
                    String password = mEtPassword.getText().toString();
                    if (isAgree) {
                        showDialog();
                        login(email, password);
                    } else {
                        // Type 1 reuses the dialog's phone and verifyCode slots for the email and
                        // password, and the area slot is unused, so an empty string is passed.
                        showPrivacyDialog(1, "", email, password);
                    }
                }
                break;
            case R.id.iv_wechat:
                if (XClickUtil.isFastDoubleClick(R.id.iv_wechat, 1000)) {
                    return;
                }
                if (isAgree) {
                    goToWeChat();
                } else {
                    // Type 2 needs no arguments; the dialog only calls goToWeChat after consent.
                    showPrivacyDialog(2, "", "", "");
                }
                break;
            case R.id.tv_get_code:
                if (XClickUtil.isFastDoubleClick(R.id.tv_get_code, 1000)) {
                    return;
                }
                // Repeats the same phone checks as the login case so a code is only requested for
                // a number that would also pass at login.
                String phone = mEtPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    toast(getResources().getString(R.string.please_input_phone_number));
                    return;
                }
                String code = mTvArea.getText().toString().substring(1);
                if ("0039".equals(code)) {
                    if (10 != phone.length()) {
                        toast(getResources().getString(R.string.please_input_corrent_phone_number));
                        return;
                    }
                }
                if ("0086".equals(code)) {
                    if (11 != phone.length()) {
                        toast(getResources().getString(R.string.please_input_corrent_phone_number));
                        return;
                    }
                }
                // The progress dialog shown here is hidden by either getCode callback.
                showDialog();
                getCode(code, phone);
                break;
            case R.id.iv_eyes:
                setIvEyes();
                break;
            case R.id.tv_area:
                // The picked code comes back in onActivityResult under request code
                // SELECT_AREA_CODE.
                startActivityForResult(new Intent(LoginActivity.this, CountryAndAreaActivity.class),
                        SELECT_AREA_CODE);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_forget_password:
                startActivity(ForgetPasswordActivity.class);
                break;
        }
    }

    /**
     * 设置按钮是否可点击
     */
    private void setCanClickView(final TextView firstField, final TextView secondField, View mainView) {
        // Builds an InputTextHelper over both fields and the login button; the listener's answer
        // is what the helper uses for the button's state, as the method comment says.
        InputTextHelper.with(this)
                .addView(firstField)
                .addView(secondField)
                .setMain(mainView)
                .setListener(new InputTextHelper.OnInputTextListener() {
                    @Override
                    public boolean onInputChange(InputTextHelper helper) {
                        // True only when both fields hold at least one character; whitespace
                        // counts as input.
                        return (firstField.getText().toString().length() > 0 && secondField.getText().toString().length() > 0);
                    }
                }).build();
    }

    // 账号密码登录
    private void login(String phoneNumber, String password) {
        // Sends the email text under the key "username" with the password as a JSON body.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("username", phoneNumber);
        jsonObject.put("password", password);
        OkGo.<String>post(Constants.POST_NUMBER_LOGIN)
                .tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Shares the response handling with phoneLogin, since both return the same
                        // code/data shape.
                        isFirstLogin(response);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On a network failure only a toast is shown and the progress dialog
                        // closed; the screen stays as it was.
                        super.onError(response);
                        toast(getResources().getString(R.string.net_error_please_reload));
                        hideDialog();
                    }
                });
    }

    // 判断是否第一次登录
    private void isFirstLogin(Response<String> response) {
        // A response with code 0 counts as success; any other code shows the server's message
        // field as a toast.
        JSONObject object = JSON.parseObject(response.body());
        if (object.getIntValue("code") == 0) {
            toast(getResources().getString(R.string.login_success));
            JSONObject dataObj = object.getJSONObject("data");
            int isBindPhone = dataObj.getIntValue("isBindPhone");
            int isFirst = dataObj.getIntValue("isFirst");
            String token = dataObj.getString("token");
            // The token is stored before branching so that every next step, including getUserInfo,
            // can use it.
            SpUtils.addCustomAppProfile("token", token);
            // isBindPhone 1 and isFirst 1 opens interest selection; isBindPhone 1 with any other
            // isFirst loads the user; any other isBindPhone opens phone binding.
            if (1 == isBindPhone) {
                // 已经绑定手机号
                if (1 == isFirst) {
                    // 用户首次登录
                    startActivity(InterestSelectActivity.class);
                } else {
                    // 获取用户信息
                    getUserInfo(token);
                }
            } else {
                // 未绑定手机号码
                startActivityForResult(BindPhoneActivity.class, new BaseActivity.OnActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, @Nullable Intent data) {
                        // Only result code 1099 from BindPhoneActivity closes this screen; any
                        // other result leaves the user here to try again.
                        if (1099 == resultCode) {
                            // 绑定成功
                            EventBus.getDefault().post(new AddToCartEvent());
                            setResult(1123);
                            finish();
                        }
                    }
                });
            }
        } else {
            toast(object.getString("message"));
        }
        // Runs for every branch, including the ones that start another activity, so the progress
        // dialog never stays open after a response.
        hideDialog();
    }

    // 获取并保存用户信息
    private void getUserInfo(String token) {
        // Sends the token as a query parameter and expects the body parsed into
        // BaseResponse<UserModel> by JsonCallback.
        OkGo.<BaseResponse<UserModel>>get(Constants.GET_USER_INFO)
                .tag(this)
                .params("token", token)
                .execute(new JsonCallback<BaseResponse<UserModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<UserModel>> response) {
                        // A null data field skips saving but still posts the event and finishes,
                        // so the screen closes either way.
                        UserModel userModel = response.body().data;
                        if (userModel != null) {
                            userModel.setToken(token);
                            // A failure while saving is only printed, so the login still completes
                            // and returns result 1123.
                            try {
                                UserManager.getInstance().saveUser(userModel);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        EventBus.getDefault().post(new AddToCartEvent());
                        setResult(1123);
                        finish();
                    }
                });
    }

    /**
     * type picks the action run on confirm: 0 calls phoneLogin(area, phone, verifyCode), 1 calls
     * login(phone, verifyCode), 2 calls goToWeChat; other values only record consent.
     */
    private void showPrivacyDialog(int type, String area, String phone, String verifyCode) {
        PrivacyDialog.Builder dialog = new PrivacyDialog.Builder(this)
                .setMessage(getResources().getString(R.string.login_privacy_hint))
                .setConfirm(getResources().getString(R.string.agree))
                .setCancel(getResources().getString(R.string.disagree))
                .setCanceledOnTouchOutside(false)
                .setConfirmTextColor(getResources().getColor(R.color.orange_FE8900))
                .setCancelTextColor(getResources().getColor(R.color.black_666));
        dialog.setListener(new PrivacyDialog.OnListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                // 登录
                if (type == 0) {
                    phoneLogin(area, phone, verifyCode);
                } else if (1 == type) {
                    login(phone, verifyCode);
                } else if (2 == type) {
                    goToWeChat();
                }
                // Consent is recorded after the action is started, so later taps skip the dialog.
                isAgree = true;
                mIvAgree.setImageResource(R.drawable.icon_selected);
            }

            @Override
            public void onCancel(BaseDialog dialog) {
            }
        }).show();
    }

    // 跳转到微信
    private void goToWeChat() {
        // Checks for the WeChat package first; without it a toast is shown and no request is made.
        boolean isInstallWeiXin = AppGlobals.isAppInstalled(LoginActivity.this, "com.tencent.mm");
        if (!isInstallWeiXin) {
            toast(getResources().getString(R.string.not_install_wechat));
            return;
        }
        // Creates the API object, registers the app id with it, and sends an auth request with
        // scope snsapi_userinfo and a fixed state string; the result does not come back to this
        // method.
        IWXAPI api = WXAPIFactory.createWXAPI(LoginActivity.this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_qipin_android";
        api.sendReq(req);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 获取CODE
        String code = SpUtils.getCustomAppProfile("weixin_code");
        if (!TextUtils.isEmpty(code)) {
            wechatLogin(code);
        }
    }

    // 微信登录
    private void wechatLogin(String code) {
        // The progress dialog is shown here rather than by the caller, since onResume starts this
        // call.
        showDialog();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", code);
        OkGo.<String>post(Constants.POST_WECHAT_LOGIN)
                .tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The stored code is cleared on both success and error, so a later
                        // onResume does not send the same code again.
                        SpUtils.clearCustomAppProfile("weixin_code");
                        JSONObject object = JSON.parseObject(response.body());
                        if (object.getIntValue("code") == 0) {
                            JSONObject dataObj = object.getJSONObject("data");
                            String token = dataObj.getString("token");
                            SpUtils.addCustomAppProfile("token", token);
                            // Unlike isFirstLogin, this path also saves appOpenId next to the
                            // token.
                            SpUtils.addCustomAppProfile("app_open_id", dataObj.getString("appOpenId"));
                            int isBindPhone = dataObj.getIntValue("isBindPhone");
                            int isFirst = dataObj.getIntValue("isFirst");
                            // Routing matches isFirstLogin, but the success toast appears only for
                            // a returning bound user, and an unbound user gets the authorization
                            // toast instead.
                            if (1 == isBindPhone) {
                                // 已经绑定手机号
                                if (1 == isFirst) {
                                    // 用户首次登录
                                    startActivity(InterestSelectActivity.class);
                                } else {
                                    // 非首次登录
                                    toast(getResources().getString(R.string.login_success));
                                    getUserInfo(token);
                                }
                            } else {
                                toast(getResources().getString(R.string.authorization_success));
                                // 未绑定手机号码
                                startActivityForResult(BindPhoneActivity.class, new BaseActivity.OnActivityCallback() {
                                    @Override
                                    public void onActivityResult(int resultCode, @Nullable Intent data) {
                                        // Same handling as in isFirstLogin: only 1099 posts the
                                        // event, sets result 1123 and closes the screen.
                                        if (1099 == resultCode) {
                                            // 绑定成功
                                            EventBus.getDefault().post(new AddToCartEvent());
                                            setResult(1123);
                                            finish();
                                        }
                                    }
                                });
                            }
                        } else {
                            toast(object.getString("message"));
                        }
                        hideDialog();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // After a failure the code is dropped, so the user must start WeChat
                        // sign-in again.
                        SpUtils.clearCustomAppProfile("weixin_code");
                        hideDialog();
                    }
                });
    }

    // 获取验证码
    private void getCode(String code, String phone) {
        // Sends the area code without its '+' and the raw phone text as a JSON body.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("countryCode", code);
        jsonObject.put("phoneNum", phone);
        OkGo.<String>post(Constants.POST_GET_CODE)
                .tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject object = JSON.parseObject(response.body());
                        if (object.getIntValue("code") == 0) {
                            toast(getResources().getString(R.string.verification_code_send));
                            // The countdown starts only when the server confirms the send, so a
                            // rejected request leaves the button usable at once.
                            mTvGetCode.start();
                        } else {
                            toast(object.getString("message"));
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

    // 手机登录
    private void phoneLogin(String code, String phone, String verifyCode) {
        // Same body as getCode plus the entered verification code.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("countryCode", code);
        jsonObject.put("phoneNum", phone);
        jsonObject.put("verifyCode", verifyCode);
        OkGo.<String>post(Constants.POST_PHONE_LOGIN)
                .tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        isFirstLogin(response);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        toast(getResources().getString(R.string.net_error_please_reload));
                        hideDialog();
                    }
                });
    }

    private void setIvEyes() {
        // Saves the caret position, since changing the input type can move it; it is restored at
        // the end.
        int index = mEtPassword.getSelectionStart();
        // Any type other than the exact TEXT|PASSWORD pair counts as visible, so the first tap
        // after a different type hides the text.
        if (mEtPassword.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            mIvEyes.setImageResource(R.drawable.icon_close_eyes);
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            mIvEyes.setImageResource(R.drawable.icon_open_eyes);
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // Puts the caret back at the saved index so toggling does not move the user's cursor.
        mEtPassword.setSelection(index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from the area screen with data is handled; an empty area_code
        // keeps the current text.
        if (resultCode == RESULT_OK && SELECT_AREA_CODE == requestCode && data != null) {
            String areaCode = data.getStringExtra("area_code");
            if (!TextUtils.isEmpty(areaCode)) {
                // The '+' is added back so that the substring(1) in onClick yields the bare code
                // again.
                mTvArea.setText("+" + areaCode);
            }
        }
    }
}
