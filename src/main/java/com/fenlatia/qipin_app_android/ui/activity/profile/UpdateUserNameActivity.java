/*
 * Lets the user change the nickname and sends it to the server. initData fills the field from the
 * cached user when a login exists, and InputTextHelper follows whether the field is empty. On
 * confirm the name is checked for emptiness and a four-character minimum, then updateNickName
 * posts it with the UserManager token. On success the name returned by the server is written into
 * the cached UserModel and handed back to the caller. On code 111 the session is cleared,
 * LoginActivity opens and the same name is sent again after a login.
 */
package com.fenlatia.qipin_app_android.ui.activity.profile;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.base.BaseActivity;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.UserModel;
import com.fenlatia.lib_base.ui.view.ClearEditText;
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
 * 修改用户名
 */
public class UpdateUserNameActivity extends BaseUIActivity {

    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;
    @BindView(R.id.et_username)
    ClearEditText mEtUserName;
    @BindView(R.id.tv_sure)
    AppCompatTextView mTvSure;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_username_layout;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .init();

        InputTextHelper.with(this)
                .addView(mEtUserName)
                .setMain(mTvSure)
                .setListener(new InputTextHelper.OnInputTextListener() {
                    @Override
                    public boolean onInputChange(InputTextHelper helper) {
                        // Any non-empty text counts as filled; the four-character rule is applied
                        // only on confirm.
                        return mEtUserName.getText().toString().length() > 0;
                    }
                }).build();

        mTvTitle.setText(getResources().getString(R.string.nickname));

        setOnClickListener(R.id.iv_back, R.id.tv_sure);
    }

    @Override
    protected void initData() {
        // Without a login the field is set to an empty string instead of reading a user model.
        if (UserManager.getInstance().isLogin()) {
            UserModel model = UserManager.getInstance().getUser();
            mEtUserName.setText(model.getMemberName());
        } else {
            mEtUserName.setText("");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sure:
                String userName = mEtUserName.getText().toString();
                // The empty check runs first so an empty field gets its own message. After that, a
                // length below four is rejected: "abc" (3 characters) fails, while "abcd" (4
                // characters) is sent.
                if (TextUtils.isEmpty(userName)) {
                    toast(getResources().getString(R.string.nickname_not_empty));
                    return;
                }
                if (userName.length() < 4) {
                    toast(getResources().getString(R.string.nickname_length_must_four));
                    return;
                }

                updateNickName(userName);

                break;
        }
    }

    /**
     * method description ：执行修改昵称的网络请求
     */
    private void updateNickName(final String userName) {
        JSONObject object = new JSONObject();
        // Here the token comes from UserManager, and memberName carries the new name.
        object.put("token", UserManager.getInstance().getToken());
        object.put("memberName", userName);

        OkGo.<String>post(Constants.POST_UPDATE_USER_INFO)
                .tag(this)
                .upJson(object.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject result = JSON.parseObject(response.body());
                        // On code 0 the saved name is read from data.memberName in the response,
                        // not from the typed text. It is stored in the cached UserModel and
                        // returned to the caller under the "name" extra with result code 1212.
                        if (result.getIntValue("code") == 0) {
                            toast(getResources().getString(R.string.update_success));
                            JSONObject dataObject = result.getJSONObject("data");
                            String nickName = dataObject.getString("memberName");
                            UserModel model = UserManager.getInstance().getUser();
                            model.setMemberName(nickName);
                            UserManager.getInstance().saveUser(model);
                            setResult(1212, new Intent().putExtra("name", nickName));
                            finish();
                        } else if (111 == result.getIntValue("code")) {
                            SpUtils.clearCustomAppProfile("token");
                            UserManager.getInstance().clearUser();
                            toast(getResources().getString(R.string.please_login));
                            startActivityForResult(LoginActivity.class, new BaseActivity.OnActivityCallback() {
                                @Override
                                public void onActivityResult(int resultCode, Intent data) {
                                    if (UserManager.getInstance().isLogin()) {
                                        updateNickName(userName);
                                    }
                                }
                            });
                        } else {
                            // Any other code shows the server's message as a toast.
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
}
