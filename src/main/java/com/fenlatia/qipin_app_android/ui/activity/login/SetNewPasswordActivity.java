/*
 * Lets the user set a new password after a reset. Two password fields enable the submit button
 * once both hold text, and a tap then checks that each has at least six characters and that they
 * match. The password is posted with the stored token. On a zero code the same token is used to
 * fetch the user profile, which is saved before the main screen opens and this one closes. An eye
 * icon flips both fields between hidden and visible text, and a focus flag puts the cursor back in
 * the field being edited.
 */
package com.fenlatia.qipin_app_android.ui.activity.login;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.UserModel;
import com.fenlatia.lib_base.ui.view.ClearEditText;
import com.fenlatia.lib_base.util.click.XClickUtil;
import com.fenlatia.lib_base.util.input.InputTextHelper;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.MainActivity;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

public class SetNewPasswordActivity extends BaseUIActivity {
    @BindView(R.id.et_password)
    ClearEditText mEtPassword;
    @BindView(R.id.et_password_two)
    ClearEditText mEtPasswordTwo;
    @BindView(R.id.iv_eyes)
    AppCompatImageView mIvEyes;
    @BindView(R.id.tv_login)
    AppCompatTextView mTvLogin;

    /**
     * Set only by the focus listener on the first field. When it is false the cursor is taken to
     * be in the second field, which includes the case where neither field has gained focus yet.
     */
    private boolean isPwdHasFocus; //当前活动焦点EditText是不是mEtPassword

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_new_password_layout;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).statusBarView(R.id.view).statusBarDarkFont(true,0.2f).init();
        // The helper watches both fields and lets the listener's result decide whether mTvLogin is
        // enabled. The button therefore stays off until each field holds at least one character;
        // the six-character rule is checked only on tap.
        InputTextHelper.with(this)
                .addView(mEtPassword)
                .addView(mEtPasswordTwo)
                .setMain(mTvLogin)
                .setListener(new InputTextHelper.OnInputTextListener() {
                    @Override
                    public boolean onInputChange(InputTextHelper helper) {
                        return mEtPassword.getText().toString().length() > 0 && mEtPasswordTwo.getText().toString().length() > 0;
                    }
                })
                .build();
        // Taps on these three ids reach the onClick switch below.
        setOnClickListener(R.id.iv_eyes,R.id.tv_login,R.id.iv_back);
        initListener();
    }

    private void initListener()
    {
        //监听焦点变化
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
            case R.id.iv_eyes:
                //睁眼闭眼
                setIvEyes();
                break;
            case R.id.tv_login:
                //防止多点
                if (XClickUtil.isFastDoubleClick(R.id.tv_login, 1000)) {
                    return;
                }
                String pwdOne=mEtPassword.getText().toString();
                String pwdTwo=mEtPasswordTwo.getText().toString();
                // Length checks run before the equality check. For example, "abc12" in both fields
                // is rejected as too short, while "abc123" and "abc124" pass both length checks
                // and then fail on equality.
                if(pwdOne.length()<6)
                {
                    toast(getResources().getString(R.string.password_is_too_short_please_re_enter));
                    return;
                }

                if(pwdTwo.length()<6)
                {
                    toast(getResources().getString(R.string.password_is_too_short_please_re_enter));
                    return;
                }

                if(!pwdOne.equals(pwdTwo))
                {
                    toast(getResources().getString(R.string.password_is_not_disaccord_please_re_enter));
                    return;
                }

                setNewPassword(pwdOne);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * 设置密码
     * @param psd 新密码
     */
    private void setNewPassword(String psd)
    {
        JSONObject jsonObject=new JSONObject();
        // The token is read from stored preferences, and no account name or phone number is sent
        // alongside it.
        jsonObject.put("token",SpUtils.getCustomAppProfile("token"));
        jsonObject.put("password",psd);

        OkGo.<String>post(Constants.POST_FORGET_PASSWORD)
                .tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject object = JSON.parseObject(response.body());
                        // Only code 0 counts as success. Any other code shows the server's
                        // message, and the user stays here to try again.
                        if(object.getIntValue("code")==0)
                        {
                            toast(getResources().getString(R.string.modify_success));
                            // The same stored token is passed on, so the profile saved next
                            // carries it.
                            getUserInfo(SpUtils.getCustomAppProfile("token"));
                        }else{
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

    /**
     * 获取用户信息
     * @param token  token
     */
    private void getUserInfo(String token)
    {
        // Only onSuccess is overridden, so a failed profile request leaves the user on this screen
        // after the success toast.
        OkGo.<BaseResponse<UserModel>>get(Constants.GET_USER_INFO).tag(this)
                .params("token",token)
                .execute(new JsonCallback<BaseResponse<UserModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<UserModel>> response) {
                        UserModel userModel = response.body().data;
                        if (userModel != null) {
                            // The token is set on the model before saving, so the profile held by
                            // UserManager includes it.
                            userModel.setToken(token);
                            try {
                                UserManager.getInstance().saveUser(userModel);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The main screen opens even when data is null or saving throws; in either
                        // case no new user is stored.
                        startActivity(MainActivity.class);
                        finish();
                    }
                });
    }


    /**
     * 点击眼睛的时候改变eye的图标
     */
    private void setIvEyes() {

        //点击一次隐藏和显示密码
        int inputType = mEtPassword.getInputType();
        //获取当前焦点页面的光标位置
        int selection;
        // The cursor position is read before the input type changes, because setting a new input
        // type can move the cursor. The same flag picks the field both here and when restoring, so
        // the position goes back where it came from.
        if(isPwdHasFocus)
        {
            //当前活动焦点在第一个输入框
            selection=mEtPassword.getSelectionStart();
        }else{
            //当前焦点在第二框
            selection=mEtPasswordTwo.getSelectionStart();
        }
        //129 为隐藏的文本密码类型，145 为可见的文本密码类型
        if (inputType != 129) {
            mIvEyes.setImageResource(R.drawable.icon_close_eyes);  //闭眼
            mEtPassword.setInputType(129);
        } else {
            mIvEyes.setImageResource(R.drawable.icon_open_eyes);
            mEtPassword.setInputType(145);
        }

        // The second field is flipped from its own current type, not set to match the first field.
        if(mEtPasswordTwo.getInputType() != 129)
        {
            mEtPasswordTwo.setInputType(129);
        }else
        {
            mEtPasswordTwo.setInputType(145);
        }

        //设置光标位置
        if(isPwdHasFocus)
        {
            //当前活动焦点在第一个输入框
            mEtPassword.setSelection(selection);
        }else{
            //当前焦点在第二框
            mEtPasswordTwo.setSelection(selection);
        }
    }
}
