/*
 * Lets the user type a new password twice and sends it to the server. initView ties both fields to
 * InputTextHelper so the confirm button follows whether both are filled, and a focus listener
 * records whether the password field holds focus. A tap on confirm checks length and equality
 * before setNewPassword posts the token and password as JSON. On a code of 111 it clears the
 * stored session, opens LoginActivity and repeats the same request once a login exists. The eye
 * icon switches both fields between hidden and visible text and keeps the cursor where it was.
 */
package com.fenlatia.qipin_app_android.ui.activity.profile;

import android.content.Intent;
import android.text.InputType;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.base.BaseActivity;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.ui.view.ClearEditText;
import com.fenlatia.lib_base.util.click.XClickUtil;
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

/**
 * 更新密码
 */
public class UpdatePasswordActivity extends BaseUIActivity {

    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;
    @BindView(R.id.et_password)
    ClearEditText mEtPassword;
    @BindView(R.id.et_password_confirm)
    ClearEditText mEtPasswordConfirm;
    @BindView(R.id.iv_eyes)
    AppCompatImageView mIvEyes;
    @BindView(R.id.tv_sure)
    AppCompatTextView mTvSure;

    /**
     * Set only by the password field's focus listener and read by setIvEyes to pick which field's
     * cursor to save and restore; it is false before any focus and after the password field loses
     * it, and both cases are treated as the confirm field.
     */
    private boolean isPwdHasFocus;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_password_layout;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .init();

        InputTextHelper.with(this)
                .addView(mEtPassword)
                .addView(mEtPasswordConfirm)
                .setMain(mTvSure)
                .setListener(new InputTextHelper.OnInputTextListener() {
                    @Override
                    public boolean onInputChange(InputTextHelper helper) {
                        // Both fields need at least one character here; the six-character minimum
                        // is enforced only later in onClick.
                        return mEtPassword.getText().toString().length() > 0
                                && mEtPasswordConfirm.getText().toString().length() > 0;
                    }
                }).build();

        mTvTitle.setText(getResources().getString(R.string.set_new_password));

        setOnClickListener(R.id.iv_back, R.id.tv_sure, R.id.iv_eyes);

        initListener();
    }

    private void initListener() {
        mEtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isPwdHasFocus = hasFocus;
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sure:
                if (XClickUtil.isFastDoubleClick(R.id.tv_login, 1000)) {
                    return;
                }
                String pwd = mEtPassword.getText().toString();
                String confirmPwd = mEtPasswordConfirm.getText().toString();

                // Each field's length is checked on its own before the two are compared: "abc12"
                // (5 characters) is rejected as too short, while "abcdef" against "abcdeg" passes
                // both length checks and fails the equality check.
                if (pwd.length() < 6) {
                    toast(getResources().getString(R.string.password_is_too_short_please_re_enter));
                    return;
                }

                if (confirmPwd.length() < 6) {
                    toast(getResources().getString(R.string.password_is_too_short_please_re_enter));
                    return;
                }

                if (!pwd.equals(confirmPwd)) {
                    toast(getResources().getString(R.string.password_is_not_disaccord_please_re_enter));
                    return;
                }

                // Reached only when both strings are identical and at least six characters long,
                // so a single value is sent.
                setNewPassword(pwd);

                break;
            case R.id.iv_eyes:
                setIvEyes();
                break;
        }
    }

    /**
     * method description ：执行设置新密码网络请求
     */
    private void setNewPassword(final String pwd) {
        // The body carries the token read through SpUtils and the new password, and the request is
        // tagged with this activity.
        JSONObject object = new JSONObject();
        object.put("token", SpUtils.getCustomAppProfile("token"));
        object.put("password", pwd);
        OkGo.<String>post(Constants.POST_FORGET_PASSWORD)
                .tag(this)
                .upJson(object.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject result = JSON.parseObject(response.body());
                        // On code 0 a success toast is shown, result code 444 is set for the
                        // caller and the screen closes.
                        if (result.getIntValue("code") == 0) {
                            toast(getResources().getString(R.string.update_success));
                            setResult(444);
                            finish();
                        } else if (111 == result.getIntValue("code")) {
                            SpUtils.clearCustomAppProfile("token");
                            UserManager.getInstance().clearUser();
                            toast(getResources().getString(R.string.please_login));
                            startActivityForResult(LoginActivity.class, new BaseActivity.OnActivityCallback() {
                                @Override
                                public void onActivityResult(int resultCode, Intent data) {
                                    if (UserManager.getInstance().isLogin()) {
                                        setNewPassword(pwd);
                                    }
                                }
                            });
                        } else {
                            // Any other code shows the server's message text as a toast.
                            toast(result.getString("message"));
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
     * method description ：点击小眼睛
     */
    private void setIvEyes() {
        // The cursor position is read before the input types change so it can be put back
        // afterwards in the same field.
        int selectionStart;
        if (isPwdHasFocus) {
            selectionStart = mEtPassword.getSelectionStart();
        } else {
            selectionStart = mEtPasswordConfirm.getSelectionStart();
        }

        // The password field decides the icon: if its type is not hidden text it becomes hidden
        // and shows the closed eye, otherwise it becomes visible and shows the open eye.
        if (mEtPassword.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            mIvEyes.setImageResource(R.drawable.icon_close_eyes);
            mEtPassword.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        } else {
            mIvEyes.setImageResource(R.drawable.icon_open_eyes);
            mEtPassword.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
        }
        // The confirm field is flipped by the same test applied to its own input type.
        if (mEtPasswordConfirm.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            mEtPasswordConfirm.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        } else {
            mEtPasswordConfirm.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
        }
        // The saved position is restored in the field it was read from.
        if (isPwdHasFocus) {
            mEtPassword.setSelection(selectionStart);
        } else {
            mEtPasswordConfirm.setSelection(selectionStart);
        }
    }

}
