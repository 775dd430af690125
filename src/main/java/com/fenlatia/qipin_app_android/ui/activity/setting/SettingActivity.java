/*
 * Runs the settings screen: it links the title, version and logout views, sends each tap to a
 * screen, dialog or request, and fetches the latest version. initData stores the server's version
 * info in mData; both the version label styling and the version row's tap read it, so until that
 * request returns data the version row does nothing. The customer-service row goes imLogin → (IM
 * login if logged out) → getIMNumber → chat screen. Logout goes confirm dialog → logout request →
 * clearing the local session and posting EventBus resets. A server code of 111 in the IM requests
 * clears the token and user and opens login, and imLogin is retried only if someone is logged in
 * afterwards.
 */
package com.fenlatia.qipin_app_android.ui.activity.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.base.BaseActivity;
import com.fenlatia.lib_base.base.BaseDialog;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.UpdateModel;
import com.fenlatia.lib_base.ui.dialog.LanguageItemSelectedDialog;
import com.fenlatia.lib_base.ui.dialog.MessageDialog;
import com.fenlatia.lib_base.util.app.AppGlobals;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.CustomUpdatePrompter;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.other.exception.TokenException;
import com.fenlatia.qipin_app_android.ui.activity.chat.TUIC2CChatActivity;
import com.fenlatia.qipin_app_android.ui.activity.detail.event.GetStockNumEvent;
import com.fenlatia.qipin_app_android.ui.activity.interest.InterestSelectActivity;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.fenlatia.qipin_app_android.ui.activity.profile.UserNameAndPasswordActivity;
import com.fenlatia.qipin_app_android.ui.activity.profile.UserProfileActivity;
import com.fenlatia.qipin_app_android.ui.activity.web.WebActivity;
import com.fenlatia.qipin_app_android.ui.fragment.message.event.MessageEvent;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.TUILogin;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;
import com.xuexiang.xupdate.proxy.IUpdateParser;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseUIActivity implements LanguageItemSelectedDialog.OnItemClickListener {
    /**
     * Butter Knife fills these four views from the matching ids in the layout returned by
     * getLayoutId.
     */
    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;
    @BindView(R.id.tv_is_latest_version)
    AppCompatTextView mTvIsLatestVersion;
    @BindView(R.id.tv_version_code)
    AppCompatTextView mTvVersionCode;
    @BindView(R.id.tv_logout)
    AppCompatTextView mTvLogout;

    /**
     * Latest-version data from initData; it stays null until that request succeeds with a non-null
     * data object, and the cl_version tap returns early while it is null.
     */
    private UpdateModel mData;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_layout;
    }

    @Override
    protected void initView() {
        // Uses the view with id R.id.view as the status bar spacer and asks for dark status bar
        // icons; 0.2f is the status bar alpha ImmersionBar applies when the device cannot show a
        // dark font.
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .init();

        mTvTitle.setText(getResources().getString(R.string.setting));

        // Only the ids listed here reach onClick, so a new row needs both an entry here and a case
        // in the switch.
        setOnClickListener(
                R.id.iv_back,
                R.id.cl_my_profile,
                R.id.cl_username_and_password,
                R.id.cl_purchase_intention,
                R.id.cl_suggestion,
                R.id.cl_language,
                R.id.cl_version,
                R.id.cl_about,
                R.id.tv_logout,
                R.id.tv_privacy,
                R.id.tv_user_agreement
        );

        // The installed version name gets a "V" prefix, so a name of 1.2.0 shows as V1.2.0.
        mTvVersionCode.setText("V" + AppGlobals.getAppVersionName(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set in onResume, not initView, so the button's visibility follows the login state each
        // time this screen comes back, for example after returning from LoginActivity.
        mTvLogout.setVisibility(UserManager.getInstance().isLogin() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
        // Asks the server for its latest version, sending type 1, the stored token and the
        // installed version name.
        OkGo.<BaseResponse<UpdateModel>>get(Constants.GET_LASTEST_VERSION)
                .tag(this)
                .params("type", 1)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .params("currentVersion", AppGlobals.getAppVersionName(this))
                .execute(new JsonCallback<BaseResponse<UpdateModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<UpdateModel>> response) {
                        // Null data returns early, leaving the version label as the layout defines
                        // it.
                        mData = response.body().data;
                        if (mData == null) return;
                        // Compares integer version codes, not names: installed 12 against server
                        // 13 gives the has-new-version text with the highlighted badge and white
                        // text; 13 against 13 gives the latest-version text, no background and
                        // grey text.
                        if (AppGlobals.getAppVersionCode(SettingActivity.this) < mData.getVersionCode()) {
                            mTvIsLatestVersion.setText(getResources().getString(R.string.has_new_version));

                            mTvVersionCode.setBackgroundResource(R.drawable.bg_version_code);
                            mTvVersionCode.setTextColor(Color.parseColor("#FFFFFF"));
                        } else {
                            mTvIsLatestVersion.setText(getResources().getString(R.string.this_is_lastest_version));

                            mTvVersionCode.setBackground(null);
                            mTvVersionCode.setTextColor(Color.parseColor("#666666"));
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<UpdateModel>> response) {
                        super.onError(response);
                        if (response.getException() instanceof TokenException) {
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Each case handles one of the ids registered in initView; an unmatched id falls through
        // the switch and nothing happens.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.cl_my_profile:
                // The profile, credentials, purchase-intention and suggestion rows all need a
                // logged-in user; otherwise each opens LoginActivity instead.
                if (UserManager.getInstance().isLogin()) {
                    startActivity(UserProfileActivity.class);
                } else {
                    startActivity(LoginActivity.class);
                }
                break;

            case R.id.cl_username_and_password:
                if (UserManager.getInstance().isLogin()) {
                    startActivity(UserNameAndPasswordActivity.class);
                } else {
                    startActivity(LoginActivity.class);
                }
                break;

            case R.id.cl_purchase_intention:
                if (UserManager.getInstance().isLogin()) {
                    startActivity(InterestSelectActivity.class, "setting");
                } else {
                    startActivity(LoginActivity.class);
                }
                break;

            case R.id.cl_suggestion:
                if (UserManager.getInstance().isLogin()) {
                    // Suggestion feedback is handled as an IM chat with customer service, reached
                    // through imLogin.
                    imLogin();
                } else {
                    startActivity(LoginActivity.class);
                }
                break;

            case R.id.cl_language:
                new LanguageItemSelectedDialog().show(getSupportFragmentManager(), "LanguageItemSelectedDialog");
                break;

            case R.id.cl_version:
                // Ignores the tap when the version request has not yet returned data; return and
                // break act the same here because nothing follows the switch.
                if (mData == null) return;
                // Same comparison as in initData: installed 13 and server 13 counts as latest and
                // shows no dialog, while installed 12 opens the update flow.
                boolean isLatestVersion = AppGlobals.getAppVersionCode(SettingActivity.this) >= mData.getVersionCode();
                if (!isLatestVersion) {
                    showUpdateDialog();
                }
                break;

            case R.id.cl_about:
                // WebActivity is started with a page path; the about, privacy and agreement
                // entries differ only in this path.
                startActivity(WebActivity.class, "pages/setting/about");
                break;

            case R.id.tv_logout:
                // The logout dialog opens only for a logged-in user, so a tap while logged out
                // does nothing.
                if (UserManager.getInstance().isLogin()) {
                    showLogoutDialog();
                }
                break;

            case R.id.tv_privacy:
                startActivity(WebActivity.class, "pages/setting/privacy");
                break;

            case R.id.tv_user_agreement:
                startActivity(WebActivity.class, "pages/setting/agreement");
                break;
        }
    }

    // 多语言: the choice is stored and MainActivity rebuilds itself in that language
    @Override
    public void onItemClick(View view, int position) {
        // The position indexes a three-code array: 0 stores zh_CN, 1 stores en, 2 stores it; a
        // position outside 0..2 throws ArrayIndexOutOfBoundsException before anything is stored.
        // An empty UpdateModel is then posted on EventBus as the change signal.
        SpUtils.addCustomAppProfile("language", new String[]{"zh_CN", "en", "it"}[position]);
        EventBus.getDefault().post(new UpdateModel());
    }

    /**
     *
     * IM 登录
     */
    private void imLogin() {
        // Three cases: already logged in to IM goes straight to getIMNumber, logged out fetches IM
        // credentials first, and any other status, such as a login in progress, does nothing.
        int loginStatus = V2TIMManager.getInstance().getLoginStatus();
        if (V2TIMManager.V2TIM_STATUS_LOGINED == loginStatus) {
            getIMNumber();
        } else if (V2TIMManager.V2TIM_STATUS_LOGOUT == loginStatus) {
            // The loading dialog shown here is hidden by getIMNumber's callbacks, by a failed IM
            // login, by a refused request or by onError below.
            showDialog();

            OkGo.<String>get(Constants.GET_T_IM_NUMBER)
                    .tag(this)
                    .params("token", SpUtils.getCustomAppProfile("token"))
                    .execute(new JsonCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // Code 0 means success, and data carries the userId and userSig that
                            // TUILogin needs.
                            JSONObject object = JSON.parseObject(response.body());
                            if (object.getIntValue("code") == 0) {
                                JSONObject jsonObject = object.getJSONObject("data");

                                // After IM login succeeds, getIMNumber calls showDialog again and
                                // its own callbacks do the hiding.
                                TUILogin.login(jsonObject.getString("userId"), jsonObject.getString("userSig"), new V2TIMCallback() {
                                    @Override
                                    public void onSuccess() {
                                        getIMNumber();
                                    }

                                    @Override
                                    public void onError(int code, String desc) {
                                        // An IM login failure hides the loader and shows the SDK's
                                        // own error description.
                                        hideDialog();
                                        toast(desc);
                                    }
                                });
                            } else if (111 == object.getIntValue("code")) {
                                // Code 111 is handled as an expired session: the loader is hidden,
                                // the stored token and user are cleared and login opens; when
                                // login returns, imLogin runs again only if a user is now logged
                                // in.
                                hideDialog();
                                SpUtils.clearCustomAppProfile("token");
                                UserManager.getInstance().clearUser();

                                toast(getResources().getString(R.string.please_login));
                                startActivityForResult(LoginActivity.class, new BaseActivity.OnActivityCallback() {
                                    @Override
                                    public void onActivityResult(int resultCode, Intent data) {
                                        if (UserManager.getInstance().isLogin()) {
                                            imLogin();
                                        }
                                    }
                                });
                            } else {
                                // Any other code hides the loader without a message.
                                hideDialog();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            hideDialog();
                        }
                    });
        }
    }

    /**
     *
     * 拿销售 ID
     */
    private void getIMNumber() {
        // Reached both directly, when IM is already logged in, and from the TUILogin success
        // callback in imLogin.
        showDialog();

        OkGo.<String>get(Constants.GET_T_IM_SERVICE_ID)
                .tag(this)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Hiding first closes the loader on every success path, including unknown
                        // codes, which otherwise do nothing.
                        hideDialog();

                        JSONObject object = JSON.parseObject(response.body());
                        if (object.getIntValue("code") == 0) {
                            // The userId in data is the peer that the chat opens with.
                            String userId = object.getJSONObject("data").getString("userId");

                            Bundle bundle = new Bundle();
                            // The chat type, peer id, fixed display name and top-chat flag go to
                            // TUIC2CChatActivity as Bundle extras.
                            bundle.putInt("chatType", 1);
                            bundle.putString("chatId", userId);
                            bundle.putString("chatName", "在线客服");
                            bundle.putBoolean("isTopChat", false);
                            startActivity(new Intent(SettingActivity.this, TUIC2CChatActivity.class).putExtras(bundle));
                        } else if (111 == object.getIntValue("code")) {
                            // Same expired-session handling as in imLogin; no hideDialog call is
                            // needed here because the loader was hidden at the top of onSuccess.
                            SpUtils.clearCustomAppProfile("token");
                            UserManager.getInstance().clearUser();

                            toast(getResources().getString(R.string.please_login));
                            // When login returns with a user logged in, imLogin is retried.
                            startActivityForResult(LoginActivity.class, new BaseActivity.OnActivityCallback() {
                                @Override
                                public void onActivityResult(int resultCode, Intent data) {
                                    if (UserManager.getInstance().isLogin()) {
                                        imLogin();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        hideDialog();
                    }
                });
    }

    /**
     * 版本更新
     */
    private void showUpdateDialog() {
        // XUpdate sends its own request to the same endpoint as initData with type and version
        // name, but without the token, so the prompt uses fresh server data rather than mData.
        XUpdate.newBuild(this)
                .updateUrl(Constants.GET_LASTEST_VERSION)
                .param("type", 1)
                .param("currentVersion", AppGlobals.getAppVersionName(this))
                // 解析版本更新数据
                .updateParser(new IUpdateParser() {
                    @Override
                    public UpdateEntity parseJson(String json) throws Exception {
                        // Without a data object an empty UpdateEntity is returned and none of the
                        // fields below are set.
                        JSONObject data = JSON.parseObject(json).getJSONObject("data");
                        UpdateEntity updateEntity = new UpdateEntity();
                        if (null != data) {
                            String updateVersionName = data.getString("appVersion");
                            // Recomputed from this response, so a version published after initData
                            // ran is still detected; installed 12 against versionCode 13 sets
                            // hasUpdate.
                            boolean hasUpdate = AppGlobals.getAppVersionCode(SettingActivity.this) < data.getIntValue("versionCode");
                            if (hasUpdate) {
                                updateEntity.setHasUpdate(true);
                            }
                            // - 非强制更新
                            updateEntity.setForce(false);
                            // The version code, name, change text and download URL are copied from
                            // the data object as they are.
                            updateEntity.setVersionCode(data.getIntValue("versionCode"));// - 版本号
                            updateEntity.setVersionName(updateVersionName);// - 版本名称
                            updateEntity.setUpdateContent(data.getString("updateContent"));// - 更新介绍
                            updateEntity.setDownloadUrl(data.getString("appUrl"));// - apk下载地址
                        }
                        return updateEntity;
                    }

                    @Override
                    public boolean isAsyncParser() {
                        // Returning false makes XUpdate use the synchronous parseJson(String)
                        // above, so the callback overload below is not used.
                        return false;
                    }

                    @Override
                    public void parseJson(String json, IUpdateParseCallback callback) throws Exception {

                    }
                })
                .updatePrompter(new CustomUpdatePrompter(this))
                .update();
    }

    // 退出登录
    private void showLogoutDialog() {
        // Confirm runs logout; cancel takes no action of its own.
        new MessageDialog.Builder(this)
                .setMessage(getResources().getString(R.string.are_you_sure_logout))
                .setConfirm(getResources().getString(R.string.sure))
                .setConfirmTextColor(Color.parseColor("#FE8900"))
                .setCancel(getResources().getString(R.string.cancel))
                .setCancelTextColor(Color.parseColor("#2C2319"))
                .setListener(new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        logout();
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }
                })
                .show();
    }

    private void logout() {
        // The loader is hidden at the end of onSuccess on both branches and in onError.
        showDialog();

        JSONObject object = new JSONObject();
        // The token here comes from UserManager, while the other requests read it from SpUtils.
        object.put("token", UserManager.getInstance().getToken());
        OkGo.<String>post(Constants.POST_LOGOUT)
                .tag(this)
                .upJson(object.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // 调用 IM 退出登录
                        V2TIMManager.getInstance().logout(null);

                        JSONObject object = JSON.parseObject(response.body());
                        // Only code 0 clears the local session, hides the logout button and posts
                        // the cart and message-count resets.
                        if (object.getIntValue("code") == 0) {
                            toast(getResources().getString(R.string.logout_success));

                            SpUtils.clearCustomAppProfile("token");
                            UserManager.getInstance().clearUser();

                            mTvLogout.setVisibility(View.GONE);

                            // 清空购物车
                            EventBus.getDefault().post(new GetStockNumEvent(0, true));
                            // 清空消息的所有消息数量
                            EventBus.getDefault().post(new MessageEvent(1, 0));
                            EventBus.getDefault().post(new MessageEvent(2, 0));

                            // finish is requested before hideDialog below runs, so the loader is
                            // still dismissed while the activity closes.
                            finish();
                        } else {
                            // On other codes the server's message is shown and the user stays
                            // logged in.
                            toast(object.getString("message"));
                        }

                        hideDialog();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A network failure shows a reload hint, keeps the session and hides the
                        // loader.
                        toast(getResources().getString(R.string.net_error_please_reload));
                        hideDialog();
                    }
                });
    }
}
