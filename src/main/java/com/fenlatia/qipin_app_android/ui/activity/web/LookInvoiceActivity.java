/*
 * Shows a remote invoice PDF and lets the user share it. The http(s) URL from the "url" extra is
 * checked and kept in mUrl, then handed to a bundled HTML page inside a WebView. The share icon
 * opens SendMailItemSelectedDialog, and onItemClick routes its choice. One choice posts the URL
 * with the saved token to the email endpoint. The other downloads the file with OkGo and sends it
 * to a WeChat chat. Both actions read mUrl, so they depend on initView having stored a URL that
 * passed the check. The file-read and install-check helpers are standalone statics.
 */
package com.fenlatia.qipin_app_android.ui.activity.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.base.BaseActivity;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.ui.dialog.SendMailItemSelectedDialog;
import com.fenlatia.lib_base.util.app.AppGlobals;
import com.fenlatia.lib_base.util.file.FileUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * Resource ids are used as switch case labels in onClick; the annotation suppresses lint's warning
 * about that.
 */
@SuppressLint("NonConstantResourceId")
public class LookInvoiceActivity extends BaseUIActivity implements SendMailItemSelectedDialog.OnItemClickListener {
    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;
    @BindView(R.id.webview)
    WebView webview;
    @BindView(R.id.iv_share)
    AppCompatImageView mIvShare;
    /**
     * Set once in initView and shared by the page load, downloadFile and sendMail.
     */
    private String mUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_layout;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .init();
        mTvTitle.setText("查看发票");
        mIvShare.setVisibility(View.VISIBLE);

        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setBuiltInZoomControls(true);
        webview.setWebChromeClient(new WebChromeClient());
        mUrl = getIntent().getStringExtra("url");
        // Anything but an http or https URL with a host closes the screen. Returning early also
        // skips registering the click listeners.
        if (!isWebUrl(mUrl)) {
            finish();
            return;
        }
        // The URL is appended unencoded as the raw query string of the asset page.
        webview.loadUrl("file:///android_asset/show_pdf.html?" + mUrl);

        setOnClickListener(R.id.iv_back, R.id.iv_share);
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && uri.getHost() != null && !uri.getHost().isEmpty();
    }

    @Override
    protected void initData() {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                // Positions from this dialog arrive in onItemClick, because the activity registers
                // itself as the listener.
                SendMailItemSelectedDialog dialog = SendMailItemSelectedDialog.newInstance();
                dialog.setOnItemClickListener(this);
                dialog.show(getSupportFragmentManager(), "PhotoItemSelectedDialog");
                break;
        }
    }


    private void downloadFile() {
        // Tagging the request with the activity lets OkGo match it to this screen by tag. A failed
        // download is ignored silently, so the user sees no message.
        OkGo.<File>get(mUrl)
                .tag(this)
                .execute(new FileCallback() {

                    @Override
                    public void onSuccess(Response<File> response) {
                        shareFileToWechat(LookInvoiceActivity.this, response.body());
                    }

                    @Override
                    public void onError(Response<File> response) {

                    }
                    @Override
                    public void onStart(Request<File, ? extends Request> request) {

                    }

                });
    }


    public void shareFileToWechat(Context context, File file) {
        String appId = "YOUR_WECHAT_APP_ID";
        // The install check always uses this activity, even when a different context is passed in;
        // without WeChat the method only shows a toast.
        boolean isAppInstalled = AppGlobals.isAppInstalled(this, "com.tencent.mm");
        if (!isAppInstalled) {
            toast(getResources().getString(R.string.not_install_wechat));
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        // The app id is registered with the WeChat API before sendReq.
        api.registerApp(appId);
        WXFileObject fileObject = new WXFileObject();
        fileObject.setFilePath(file.getAbsolutePath());
        // 10 * 1024 * 1024 = 10485760 bytes is the content length limit set on the shared file
        // object.
        fileObject.setContentLengthLimit(10 * 1024 * 1024);
        WXMediaMessage wxMsg = new WXMediaMessage(fileObject);
        wxMsg.title = file.getName();
        Bitmap thumbBig = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_logo);
        // The logo is scaled to a 150 × 150 thumbnail. The full-size bitmap is recycled straight
        // after, because only the scaled copy is needed.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumbBig, 150, 150, true);
        thumbBig.recycle();
        wxMsg.thumbData = FileUtils.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction string for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = wxMsg;
        req.scene = SendMessageToWX.Req.WXSceneSession; // "0"分享到微信好友"1"分享到微信朋友圈  "2"分享到微信收藏
        api.sendReq(req);
    }


    /**
     * Linear scan of installed packages by exact package name; pkg must be non-null, or equals
     * would throw.
     */
    public static boolean isInstallApp(Context context,  String pkg){
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                if (pkg.equals(packageInfos.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * PNG is lossless, so the quality value 100 has no effect. If decodeResource yields null, the
     * NullPointerException from compress is caught and the method returns null.
     */
    private static byte[] readBitmap(Context context, int res) {
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), res);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(baos);
        }
        return null;
    }

    /**
     * The buffer is sized from the file length cast to int and filled with readFully. If the file
     * cannot be opened, null is returned.
     */
    private static byte[] readFile(File file) {
        byte[] buffer = null;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            buffer = new byte[(int) raf.length()];
            raf.readFully(buffer);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(raf);
        }
        return buffer;
    }

    /**
     * Tolerates null and logs close errors rather than throwing, so it can run in finally blocks
     * without masking the result.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onItemClick(View view, int position) {
        // Position 0 emails the invoice and position 1 downloads and shares it; other positions do
        // nothing.
        switch (position) {
            case 0:
                sendMail();
                break;
            case 1:
                downloadFile();
                break;
        }
    }

    /**
     * //发送邮箱
     */
    private void sendMail() {
        // The request body is {"token": saved token, "url": mUrl}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", SpUtils.getCustomAppProfile("token"));
        jsonObject.put("url", mUrl);
        OkGo.<String>post(Constants.POST_SEND_EMAIL)
                .tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSONObject.parseObject(response.body());

                        // Code 0 means the mail was sent. Code 111 clears the stored token and
                        // user and sends the user to log in. Any other code shows the server's
                        // "message".
                        if (jsonObject.getIntValue("code") == 0) {
                            toast("发送成功");
                        } else if (111 == jsonObject.getIntValue("code")) {
                            SpUtils.clearCustomAppProfile("token");
                            UserManager.getInstance().clearUser();
                            toast(getResources().getString(R.string.please_login));
                            startActivityForResult(LoginActivity.class, new BaseActivity.OnActivityCallback() {

                                @Override
                                public void onActivityResult(int resultCode, Intent data) {
                                    // sendMail is retried only if the user is logged in once
                                    // LoginActivity returns; backing out of login drops the
                                    // request.
                                    boolean login = UserManager.getInstance().isLogin();
                                    if (login) {
                                        sendMail();
                                    }
                                }
                            });
                        } else {
                            toast(jsonObject.getString("message"));
                        }
                    }
                });
    }
}
