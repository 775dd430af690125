/*
 * Shows the signed-in member's profile screen and lets the user change the display name or the
 * avatar. initData fills the name and avatar from the cached user, then asks the server for fresh
 * user data and saves it back to the cache. Tapping the photo row runs a permission chain (camera
 * first, then storage) before offering a camera-or-gallery dialog. The chosen file is compressed,
 * uploaded, and its returned URL is posted as the new avatar. The result updates both the image
 * view and the cached user. A loading dialog opened in uploadImage is closed by the callback that
 * ends each branch. On a token failure, the screen either reloads on resume or sends the user to
 * login and retries the avatar update.
 */
package com.fenlatia.qipin_app_android.ui.activity.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.fenlatia.lib_base.base.BaseActivity;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.UserModel;
import com.fenlatia.lib_base.ui.dialog.PhotoItemSelectedDialog;
import com.fenlatia.lib_base.util.permission.PermissionChecker;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.other.exception.TokenException;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.fenlatia.qipin_app_android.ui.activity.photo.HeadCameraActivity;
import com.fenlatia.qipin_app_android.ui.activity.photo.HeadPhotoActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.File;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Registers itself as the photo-source dialog's listener, so the camera-or-gallery choice arrives
 * in onItemClick.
 */
public class UserProfileActivity extends BaseUIActivity implements PhotoItemSelectedDialog.OnItemClickListener {

    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;

    @BindView(R.id.tv_username)
    AppCompatTextView mTvUserName;

    @BindView(R.id.iv_photo)
    AppCompatImageView mIvPhoto;

    /**
     * Holds the last local path returned by the camera or gallery screen; it is read only to hand
     * that path to uploadImage.
     */
    private String mFilePath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_profile_layout;
    }

    @Override
    protected void initView() {
        // Binds the status bar to the placeholder view with id view and asks for dark status-bar
        // icons over this screen's light header.
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .init();

        mTvTitle.setText(getResources().getString(R.string.my_profile));
        // Routes taps on the back button, the name row and the photo row to onClick below.
        setOnClickListener(R.id.iv_back, R.id.cl_username, R.id.cl_photo);
    }

    @Override
    protected void initData() {
        // Cached values are shown at once so the screen is not blank while the request runs; when
        // logged out, the name is cleared and the avatar view is left untouched.
        if (UserManager.getInstance().isLogin()) {
            UserModel userModel = UserManager.getInstance().getUser();
            mTvUserName.setText(userModel.getMemberName());
            GlideApp.with(this).load(userModel.getAvatar()).into(mIvPhoto);
        }else {
            mTvUserName.setText("");
        }
        // Runs in both branches, so a request is sent even when logged out, carrying whatever
        // token is in preferences.
        getUserInfo();
    }

    /**
     * Fetches the user with the stored token and writes the result to UserManager only; the views
     * are not refreshed here, so new server data appears the next time initData runs.
     */
    private void getUserInfo(){
        OkGo.<BaseResponse<UserModel>>get(Constants.GET_USER_INFO)
                .tag(this)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<UserModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<UserModel>> response) {
                        UserModel userModel = response.body().data;
                        if (userModel != null) {
                            // Copies the token that made this request onto the model before
                            // caching, so the saved user keeps a token.
                            userModel.setToken(SpUtils.getCustomAppProfile("token"));
                            // A failed save is printed and swallowed, leaving the older cached
                            // user in place.
                            try {
                                UserManager.getInstance().saveUser(userModel);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<UserModel>> response) {
                        super.onError(response);
                        // JsonCallback's own error handling runs first; only then is the failure
                        // checked for an expired token.
                        registerLifecycle(response);
                    }
                });
    }

    /**
     * Acts only when the failure is a TokenException; any other error leaves the screen as it is.
     */
    private void registerLifecycle(Response<BaseResponse<UserModel>> response) {
        if (response.getException() instanceof TokenException) {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    // On resume, a user who has logged in since the failure gets a full reload
                    // through initData (which fetches again); otherwise this screen closes.
                    if (UserManager.getInstance().isLogin()) {
                        initData();
                    }else{
                        finish();
                    }
                }

                // The remaining hooks are empty because only resume drives the reload-or-close
                // decision.
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.cl_username:
                // Opens the name editor through BaseActivity's callback form of
                // startActivityForResult, so the result arrives in the anonymous callback rather
                // than in an override.
                startActivityForResult(UpdateUserNameActivity.class, new BaseActivity.OnActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, @Nullable Intent data) {
                        // The new name is used only when the result code is exactly 1212 and
                        // extras exist; an empty name, such as "", leaves the label unchanged.
                        // Only the label changes; the cached user is not updated here.
                        if (1212 == resultCode && data != null) {
                            String name = data.getStringExtra("name");
                            if (!TextUtils.isEmpty(name)) {
                                mTvUserName.setText(name);
                            }
                        }
                    }
                });
                break;
            case R.id.cl_photo:
                requestPermission();
                break;
        }
    }

    /**
     * Two-step chain: if the camera permission is missing, it asks with code 2. After that grant,
     * onRequestPermissionsResult calls back in here, and the storage pair is checked and requested
     * with code 5. Example: a fresh install with no grants sees two system prompts before the
     * dialog.
     */
    private void requestPermission() {
        boolean canCamera = PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (!canCamera) {
            PermissionChecker.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA},
                    2);
        } else {
            boolean canRead = PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            boolean canWrite = PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Both read and write must be held; if either is missing, both are requested together.
            if (!(canRead && canWrite)) {
                PermissionChecker.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        5);
            } else {
                showSelectPhotoDialog();
            }
        }
    }

    private void showSelectPhotoDialog() {
        // Builds a new dialog on every tap and sets this activity as its listener before showing
        // it.
        PhotoItemSelectedDialog dialog = PhotoItemSelectedDialog.newInstance();
        dialog.setOnItemClickListener(this);
        dialog.show(getSupportFragmentManager(), "PhotoItemSelectedDialog");
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position 0 is the camera and 1 is the gallery; any other position does nothing.
        switch (position) {
            case 0:
                HeadCameraActivity.start(this, new HeadCameraActivity.OnCameraListener() {
                    @Override
                    public void onSelected(String filePath) {
                        // Both branches store the path and start the same compress-and-upload
                        // flow.
                        mFilePath = filePath;
                        uploadImage(mFilePath);
                    }
                });
                break;
            case 1:
                HeadPhotoActivity.start(this, new HeadPhotoActivity.OnPhotoSelectListener() {
                    @Override
                    public void onSelected(String filePath) {
                        mFilePath = filePath;
                        uploadImage(mFilePath);
                    }

                    // Cancelling needs no cleanup because the loading dialog only opens inside
                    // uploadImage.
                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }
    }

    /**
     * Opens the loading dialog, then compresses with Luban. Files under 100 KB are left
     * uncompressed.
     */
    private void uploadImage(String filePath) {
        showDialog();
        Luban.with(this)
                .load(filePath)
                .ignoreBy(100)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Lowercases the path before the suffix test, so "photo.GIF" returns false
                        // and is passed over for compression, as is an empty path.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // Sends the file as a multipart field named files with fileType "1". The
                        // loading dialog stays open until this request answers.
                        OkGo.<String>post(Constants.POST_UPLOAD_FILE)
                                .tag(this)
                                .params("fileType", "1")
                                .params("files", file)
                                .execute(new JsonCallback<String>() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        JSONObject jsonObject = JSON.parseObject(response.body());
                                        // On code 0, the uploaded URL is read from data.fileUrl
                                        // and posted as the avatar. Any other code shows the
                                        // server's message, and the avatar is not changed.
                                        if (jsonObject.getIntValue("code") == 0) {
                                            JSONObject obj = jsonObject.getJSONObject("data");
                                            String fileUrl = obj.getString("fileUrl");
                                            updateImage(fileUrl);
                                        } else {
                                            toast(jsonObject.getString("message"));
                                        }
                                        // Closes the dialog as soon as updateImage has been
                                        // started, so the avatar update runs without the loading
                                        // indicator.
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
                    public void onError(Throwable e) {
                        hideDialog();
                        toast("图片压缩失败，请重新上传图片");
                    }
                }).launch();
    }

    /**
     * Posts a JSON body with the current session token and the uploaded URL. fileUrl is kept in
     * the closure so the same URL can be posted again after a re-login.
     */
    private void updateImage(String fileUrl) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", UserManager.getInstance().getToken());
        jsonObject.put("avatar", fileUrl);
        OkGo.<String>post(Constants.POST_UPDATE_USER_INFO)
                .tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        // On success, the view and the cached user take the avatar URL echoed in
                        // the response, not the fileUrl that was sent.
                        if (jsonObject.getIntValue("code") == 0) {
                            toast(getResources().getString(R.string.update_success));
                            JSONObject obj = jsonObject.getJSONObject("data");
                            String avatar = obj.getString("avatar");
                            Glide.with(UserProfileActivity.this).load(avatar).into(mIvPhoto);
                            UserModel userModel = UserManager.getInstance().getUser();
                            userModel.setAvatar(avatar);
                            UserManager.getInstance().saveUser(userModel);
                        } else if(111 == jsonObject.getIntValue("code")){
                            // Token expired: clear the session and retry after logging in again
                            SpUtils.clearCustomAppProfile("token");
                            UserManager.getInstance().clearUser();

                            toast(getResources().getString(R.string.please_login));
                            startActivityForResult(LoginActivity.class, new BaseActivity.OnActivityCallback() {
                                @Override
                                public void onActivityResult(int resultCode, @Nullable Intent data) {
                                    if (UserManager.getInstance().isLogin()) {
                                        // Retries only if login succeeded; otherwise the avatar
                                        // stays as before. The image is not uploaded again.
                                        updateImage(fileUrl);
                                    }
                                }
                            });
                        } else {
                            toast(jsonObject.getString("message"));
                        }
                        // Runs after every code branch, including the re-login branch, whose retry
                        // then runs without the dialog.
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only grantResults[0] is checked, so for the code-5 storage pair the read result alone
        // decides. For example, read granted with write denied still opens the dialog.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Goes back through requestPermission instead of opening the dialog, so
                    // storage is still checked after the camera grant.
                    requestPermission();
                } else {
                    toast(getString(R.string.picture_camera));
                }
                break;
            case 5:
                 if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showSelectPhotoDialog();
                } else {
                    toast(getString(R.string.picture_jurisdiction));
                }
                break;
        }
    }
}
