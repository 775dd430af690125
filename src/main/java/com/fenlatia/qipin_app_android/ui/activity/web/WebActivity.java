/*
 * Hosts an H5 page inside a DSBridge web view, loaded from Constants.h5_url plus the relative path
 * passed as the "url" extra, and connects that page to native features. initView wires the
 * progress and navigation clients, injects JsApi and writes session and device cookies before the
 * first load. Page JavaScript then calls JsApi for titles, loading dialogs, login, address and
 * invoice selection, country codes, image picking, PDFs and nested pages. Asynchronous bridge
 * calls park their CompletionHandler in mHandler, which onActivityResult or the image upload chain
 * completes later. PDF and image requests may wait on a permission prompt, so their inputs are
 * kept in pdfUrl and count until onRequestPermissionsResult resumes them.
 */
package com.fenlatia.qipin_app_android.ui.activity.web;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.base.BaseActivity;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.UserModel;
import com.fenlatia.lib_base.ui.dialog.PhotoItemSelectedDialog;
import com.fenlatia.lib_base.util.app.AppGlobals;
import com.fenlatia.lib_base.util.file.FileUtils;
import com.fenlatia.lib_base.util.permission.PermissionChecker;
import com.fenlatia.lib_base.util.screen.ToolBarUtil;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.area.CountryAndAreaActivity;
import com.fenlatia.qipin_app_android.ui.activity.detail.GoodsDetailActivity;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.fenlatia.qipin_app_android.ui.activity.photo.CameraActivity;
import com.fenlatia.qipin_app_android.ui.activity.photo.ImageActivity;
import com.fenlatia.qipin_app_android.ui.activity.photo.PhotoActivity;
import com.fenlatia.qipin_app_android.ui.activity.web.bean.Cookie;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

public class WebActivity extends BaseUIActivity implements PhotoItemSelectedDialog.OnItemClickListener {
    @BindView(R.id.ll_top)
    LinearLayoutCompat llTop;
    @BindView(R.id.webview)
    DWebView mDwebView;
    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;
    @BindView(R.id.empty_view)
    ViewStub mEmptyView;
    private View mInflate;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    /**
     * Set to true by the ViewStub inflate listener registered in initView.
     */
    private boolean isInflated = false;
    /**
     * Cookie list rebuilt from scratch on every syncCookie call, so repeated syncs do not
     * accumulate entries.
     */
    private List<Cookie> mList = new ArrayList<>();
    /**
     * Relative H5 path from the launching intent; it is appended to Constants.h5_url for loading
     * and cookies, and back() picks its behaviour from its prefix.
     */
    private String mUrl = "";
    /**
     * PDF URL from the latest viewPDF or savePDF call, kept so the action can resume after a
     * storage permission prompt with request code 8 or 7.
     */
    private String pdfUrl = "";

    /**
     * Single pending bridge callback shared by chooseCountryCode and chooseImage; a newer call
     * replaces any earlier handler that has not completed yet.
     */
    private CompletionHandler<String> mHandler = null;
    /**
     * Written on the UI thread in onPageStarted and read by JsApi.appInfo on the bridge thread,
     * which is why the field is volatile.
     */
    private volatile String mPageUrl = null;
    /**
     * Largest number of images the gallery may return, taken from the "count" field of
     * chooseImage.
     */
    private int count = 0;
    /**
     * onPageFinished shows the page when this flag is true and the empty view when it is false.
     */
    private boolean mIsLoadSuccess = true;
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Below 100 the bar is shown and advanced; at 100 it is filled and removed with GONE.
            // For example, 40 shows the bar at 40, and 100 hides it.
            mProgressBar.setMax(100);
            if (newProgress < 100) {
                if (mProgressBar.getVisibility() == View.INVISIBLE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
            } else {
                mProgressBar.setProgress(100);
                mProgressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    };
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (url.startsWith("ots://")) {
                String[] split = url.split("goodsId");
                String goodsId = split[1].substring(1);
                OkGo.<BaseResponse>get(Constants.GET_CHECK_GOODS_STATUS)
                        .tag(this)
                        .params("token", SpUtils.getCustomAppProfile("token"))
                        .params("id", Integer.parseInt(goodsId))
                        .execute(new JsonCallback<BaseResponse>() {
                            @Override
                            public void onSuccess(Response<BaseResponse> response) {
                                if (response.body().code == 0) {
                                    GoodsDetailActivity.start(WebActivity.this, Integer.parseInt(goodsId));
                                } else {
                                    toast("该商品已下架");
                                }
                            }
                        });
                // Returning true stops the WebView from trying to load the custom scheme itself.
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Remembers the page being loaded so appInfo can decide whether that page may receive
            // the token.
            mPageUrl = url;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onPageFinished(WebView view, String request) {
            super.onPageFinished(view, request);
            // Switches between the web content and the empty placeholder according to
            // mIsLoadSuccess once a page finishes.
            if (mIsLoadSuccess) {
                mEmptyView.setVisibility(View.GONE);
                mDwebView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mDwebView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_layout;
    }

    @Override
    protected void initView() {
        AndroidBug5497Workaround.assistActivity(this);
        mUrl = getIntent().getStringExtra("url");
        // Only this exact relative path gets the tinted top bar; every other page keeps the
        // layout's background.
        if ("pages/mine/mineaward".equals(mUrl)) {
            llTop.setBackgroundColor(Color.parseColor("#FAF5E4"));
        }

        ImmersionBar.with(this).statusBarView(R.id.view).transparentNavigationBar().statusBarDarkFont(true, 0.2f).init();
        setOnClickListener(R.id.iv_back);
        // A null namespace registers JsApi as the default bridge object, so page scripts call its
        // methods by bare name.
        mDwebView.addJavascriptObject(new JsApi(), null);//注入交互方法
        mDwebView.setWebViewClient(mWebViewClient);
        mDwebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mDwebView.getSettings().setDomStorageEnabled(true);
        mDwebView.setWebChromeClient(mWebChromeClient);

        mDwebView.setLongClickable(true);
        // Consuming every long click suppresses the WebView's default long-press handling, such as
        // text selection.
        mDwebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Cookies are written before loadUrl so that the first request for the page already
        // carries the token and device fields.
        syncCookie(Constants.h5_url + mUrl);

        mDwebView.loadUrl(Constants.h5_url + mUrl);

        // The listener only records that the stub has been inflated; visibility is handled in
        // onPageFinished.
        mEmptyView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                isInflated = true;

            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            back();
        }
    }

    /**
     * Address pages with history ask the page through "canBack" and step back only when it returns
     * a non-empty value; with no history the screen closes. Invoice edit pages always ask, and a
     * non-empty reply closes the activity regardless of history. All other pages use plain history
     * navigation and finish when no history is left.
     */
    private void back() {
        if (mUrl.startsWith("pages/address/index")) {
            if (mDwebView.canGoBack()) {
                mDwebView.callHandler("canBack", new OnReturnValue<String>() {
                    @Override
                    public void onValue(String retValue) {
                        if (!TextUtils.isEmpty(retValue)) {
                            mDwebView.goBack();
                        }
                    }
                });
            } else {
                finish();
            }
        } else if (mUrl.startsWith("pages/invoice/edit")) {
            mDwebView.callHandler("canBack", new OnReturnValue<String>() {
                @Override
                public void onValue(String retValue) {
                    if (!TextUtils.isEmpty(retValue)) {
                        finish();
                    }
                }
            });
        } else {
            if (mDwebView.canGoBack()) {
                mDwebView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key follows the same page-specific rules as the toolbar back button.
        back();
    }

    /**
     * 同步cookie
     */
    private void syncCookie(String webUrl) {
        mList.clear();
        // The token is always written, while mid is an empty string when no user is stored, so the
        // page sees an empty value instead of a missing cookie.
        mList.add(new Cookie("token", UserManager.getInstance().getToken()));
        UserModel userModel = UserManager.getInstance().getUser();
        if (userModel != null) {
            mList.add(new Cookie("mid", userModel.getMid() + ""));
        } else {
            mList.add(new Cookie("mid", ""));
        }
        mList.add(new Cookie("app_name", AppGlobals.getAppName(AppGlobals.getApplication())));
        mList.add(new Cookie("app_version", AppGlobals.getAppVersionName(AppGlobals.getApplication()) + ""));
        mList.add(new Cookie("platform", "android"));
        mList.add(new Cookie("channel", "default"));
        mList.add(new Cookie("sys_version", AppGlobals.getSystemVersion()));
        mList.add(new Cookie("statusBarHeight", ToolBarUtil.getStatusBarHeight(AppGlobals.getApplication()) + ""));
        mList.add(new Cookie("navBarHeight", ToolBarUtil.getNavBarHeight(AppGlobals.getApplication()) + ""));
        // createInstance must run before CookieSyncManager.getInstance, which throws if no
        // instance exists; the final sync flushes the cookies.
        CookieSyncManager.createInstance(AppGlobals.getApplication());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (int i = 0; i < mList.size(); i++) {
            Cookie cookie = mList.get(i);
            String cookieString = cookie.getName() + "=" + cookie.getValue();
            // Each cookie is set separately as "name=value" against the full page URL, for example
            // "platform=android".
            cookieManager.setCookie(webUrl, cookieString);
        }
        CookieSyncManager.getInstance().sync();
    }


    /**
     * Methods the page calls through the bridge. They run off the UI thread, so any view work is
     * posted with runOnUiThread, and string return values go back to the JavaScript caller.
     */
    class JsApi {

        //js调用关闭
        @JavascriptInterface
        public Object close(Object msg) {
            // Result 2098 tells a parent WebActivity, which opened this one through openWebview,
            // to refresh its own page.
            setResult(2098);
            WebActivity.this.finish();
            return new Object();
        }

        @JavascriptInterface
        public String loading(Object msg) {
            // msg must be a JSON object; a "show" value of "1" shows the dialog and any other
            // value, including a missing one, hides it.
            String string = JSON.parseObject(msg.toString()).getString("show");
            if ("1".equals(string)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                });

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                    }
                });
            }
            return "";
        }

        @JavascriptInterface
        public String login(Object msg) {
            // Clears the stored user and token before opening login with request code 345; a
            // successful result reloads this page with fresh cookies in onActivityResult.
            UserManager.getInstance().clearUser();
            SpUtils.clearCustomAppProfile("token");
            Intent intent = new Intent(WebActivity.this, LoginActivity.class);
            startActivityForResult(intent, 345);
            ToastUtils.show(getResources().getString(R.string.please_login));
            return "";
        }

        //主动获取
        @JavascriptInterface
        public String appInfo(Object msg) {
            // Returns the same fields as the cookies, except that numeric heights stay numbers,
            // and the token is filled only when the current page passes isAppPage.
            JSONObject jsonObject = new JSONObject();
            UserModel user = UserManager.getInstance().getUser();
            if (user!=null){
                jsonObject.put("mid", user.getMid());
            }else {
                jsonObject.put("mid", "");
            }
            if (isAppPage(mPageUrl)) {
                jsonObject.put("token", UserManager.getInstance().getToken());
            } else {
                jsonObject.put("token", "");
            }
            jsonObject.put("app_name", AppGlobals.getAppName(AppGlobals.getApplication()));
            jsonObject.put("app_version", AppGlobals.getAppVersionName(AppGlobals.getApplication()) + "");
            jsonObject.put("platform", "android");
            jsonObject.put("channel", "default");
            jsonObject.put("sys_version", AppGlobals.getSystemVersion());
            jsonObject.put("statusBarHeight", ToolBarUtil.getStatusBarHeight(AppGlobals.getApplication()));
            jsonObject.put("navBarHeight", ToolBarUtil.getNavBarHeight(AppGlobals.getApplication()));

            return jsonObject.toString();
        }


        @JavascriptInterface
        public String selectAddress(Object msg) {
            // The selected item travels back as JSON text in the "data" extra under
            // RESULT_CANCELED, so the caller has to read the extra rather than test for RESULT_OK.
            JSONObject item = JSON.parseObject(msg.toString()).getJSONObject("item");

            Intent intent = new Intent();
            intent.putExtra("data", item.toString());
            WebActivity.this.setResult(RESULT_CANCELED, intent);
            WebActivity.this.finish();
            return "";
        }

        @JavascriptInterface
        public String selectInvoice(Object msg) {
            // Same hand-back as selectAddress: the item JSON goes into "data" with
            // RESULT_CANCELED, and the activity then closes.
            JSONObject item = JSON.parseObject(msg.toString()).getJSONObject("item");

            Intent intent = new Intent();
            intent.putExtra("data", item.toString());
            WebActivity.this.setResult(RESULT_CANCELED, intent);
            WebActivity.this.finish();
            return "";
        }

        @JavascriptInterface
        public String setTitle(Object msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // msg is shown as plain text, with no JSON parsing.
                    mTvTitle.setText(msg.toString());
                }
            });
            return "";
        }

        // 选择国家区号
        @JavascriptInterface
        public void chooseCountryCode(Object msg, CompletionHandler<String> handler) {
            // Request code 1999 is matched in onActivityResult, which completes the stored handler
            // with a "+" prefix, so area code 86 becomes "+86".
            Intent intent = new Intent(WebActivity.this, CountryAndAreaActivity.class);
            startActivityForResult(intent, 1999);
            mHandler = handler;
        }

        @JavascriptInterface
        public void chooseImage(Object msg, CompletionHandler<String> handler) {
            JSONObject jsonObject = JSON.parseObject(msg.toString());
            // fastjson's getIntValue gives 0 when "count" is absent; the value later caps the
            // gallery selection.
            count = jsonObject.getIntValue("count");
            // Starts the camera, then storage permission chain, which ends in the photo source
            // dialog; mHandler is completed only after the upload succeeds.
            requestPermission();
            mHandler = handler;
        }

        @JavascriptInterface
        public void viewPDF(Object msg) {
            JSONObject jsonObject = JSON.parseObject(msg.toString());
            pdfUrl = jsonObject.getString("url");
            // With both storage permissions granted the PDF opens at once; otherwise request code
            // 8 reopens it from pdfUrl after the prompt.
            if (PermissionChecker.checkSelfPermission(WebActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && PermissionChecker.checkSelfPermission(WebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                openFile(pdfUrl);
            } else {
                PermissionChecker.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8);
            }
        }

        @JavascriptInterface
        public void savePDF(Object msg) {
            JSONObject jsonObject = JSON.parseObject(msg.toString());
            pdfUrl = jsonObject.getString("url");
            // Same permission gate as viewPDF, but with request code 7, which resumes saveFile
            // from pdfUrl.
            if (PermissionChecker.checkSelfPermission(WebActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && PermissionChecker.checkSelfPermission(WebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveFile(pdfUrl);
                    }
                });
            } else {
                PermissionChecker.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
            }
        }

        @JavascriptInterface
        public String openWebview(Object msg) {
            JSONObject jsonObject = JSON.parseObject(msg.toString());
            // Opens another instance of this activity for the given relative path. If the child
            // closes through close() with result 2098, this page's "refresh" handler is called and
            // its return value is ignored.
            Intent intent = new Intent(WebActivity.this, WebActivity.class);
            intent.putExtra("url", jsonObject.getString("url"));
            WebActivity.this.startActivityForResult(intent, new BaseActivity.OnActivityCallback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (2098 == resultCode) {
                        mDwebView.callHandler("refresh", new OnReturnValue<Object>() {
                            @Override
                            public void onValue(Object retValue) {

                            }
                        });
                    }
                }
            });

            return "";
        }

        //主动调用
        @JavascriptInterface
        public String previewImage(Object msg) {
            JSONObject jsonObject = JSON.parseObject(msg.toString());
            // The "urls" array is turned into a list of strings and shown in ImageActivity.
            JSONArray urls = jsonObject.getJSONArray("urls");
            ArrayList<String> result = (ArrayList<String>) urls.toJavaList(String.class);
            ImageActivity.start(WebActivity.this, result);
            return "";
        }

    }

    private boolean isAppPage(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(Constants.h5_url);
        return TextUtils.equals(page.getScheme(), base.getScheme())
                && TextUtils.equals(page.getHost(), base.getHost())
                && page.getPort() == base.getPort();
    }

    private void openFile(String filePath) {
        // Hands the PDF URL to LookInvoiceActivity for display.
        startActivity(LookInvoiceActivity.class, filePath);
    }

    private void saveFile(String filePath) {
        // The loading dialog stays up until the download succeeds or fails; both callbacks hide
        // it.
        showDialog();
        OkGo.<File>get(filePath)
                .tag(this)
                .execute(new FileCallback() {
                    @Override
                    public void onStart(Request<File, ? extends Request> request) {

                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        hideDialog();
                        toast("已保存至手机");
                    }

                    @Override
                    public void onError(Response<File> response) {
                        hideDialog();
                    }
                });
    }


    private void requestPermission() {
        // Checks permissions in a fixed order: camera first (request 2), then both storage
        // permissions (request 5), and only then the photo source dialog. Each grant reenters
        // through onRequestPermissionsResult.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA)) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showSelectPhotoDialog();
            } else {
                PermissionChecker.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
            }
        } else {
            PermissionChecker.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 2);
        }
    }

    private void showSelectPhotoDialog() {
        PhotoItemSelectedDialog dialog = PhotoItemSelectedDialog.newInstance();
        dialog.setOnItemClickListener(this);
        dialog.show(getSupportFragmentManager(), "PhotoItemSelectedDialog");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0] decides each branch, so for the two-permission storage requests the
        // first result alone determines whether the flow continues.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestPermission();
            } else {
                toast(getString(R.string.picture_camera));
            }
        } else if (requestCode == 5) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showSelectPhotoDialog();
            } else {
                toast(getString(R.string.picture_jurisdiction));
            }
        } else if (requestCode == 7) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveFile(pdfUrl);
            } else {
                toast(getString(R.string.picture_jurisdiction));
            }
        } else if (requestCode == 8) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFile(pdfUrl);
            } else {
                toast(getString(R.string.picture_jurisdiction));
            }

        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position 0 captures a single photo with the camera; position 1 picks up to count images
        // from the gallery. Cancelling the gallery leaves mHandler uncompleted.
        switch (position) {
            case 0:
                CameraActivity.start(this, new CameraActivity.OnCameraListener() {
                    @Override
                    public void onSelected(File file) {
                        // mFile is reused, so it is cleared first to make sure only the new
                        // capture is uploaded.
                        mFile.clear();
                        mFile.add(file.getPath());
                        uploadImage(mFile);
                    }
                });
                break;
            case 1:
                PhotoActivity.start(this, count, null, new PhotoActivity.OnPhotoSelectListener() {
                    @Override
                    public void onSelected(List<String> data) {
                        uploadImage(data);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }

    }

    /**
     * Reusable one-item list holding the camera capture path passed to uploadImage.
     */
    private ArrayList<String> mFile = new ArrayList<>();

    /**
     * 上传图片到服务器
     */
    private void uploadImage(List<String> data) {

        List<File> files = new ArrayList<>();
        // Luban compresses each path and leaves files under 100 KB as they are. The filter returns
        // false for empty paths and .gif paths, so those are excluded from compression.
        Luban.with(this)
                .load(data)
                .ignoreBy(100)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        showDialog();
                    }

                    @Override
                    public void onSuccess(File file) {
                        hideDialog();
                        // Compressed files build up across callbacks, and the multi-file upload
                        // fires once when their number matches the number of input paths. If any
                        // file fails, onError shows a toast and no upload starts.
                        files.add(file);

                        if (files.size() == data.size()) {
                            OkGo.<String>post(Constants.POST_UPLOAD_FILE_LIST)
                                    .tag(this)
                                    .addFileParams("fileList", files)
                                    .execute(new JsonCallback<String>() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            hideDialog();
                                            JSONObject jsonObject = JSON.parseObject(response.body());
                                            if (jsonObject.getIntValue("code") == 0) {
                                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                                // Joins every returned fileUrl with ";", so two
                                                // files give "urlA;urlB", which is passed to the
                                                // page through mHandler.
                                                StringBuilder sb = new StringBuilder();
                                                for (int i = 0; i < jsonArray.size(); i++) {
                                                    sb.append(jsonArray.getJSONObject(i).getString("fileUrl"));
                                                    if (i != jsonArray.size() - 1) {
                                                        sb.append(";");
                                                    }
                                                }
                                                mHandler.complete(sb.toString());
                                            } else {
                                                toast("上传失败,请重试");
                                            }

                                        }

                                        @Override
                                        public void onError(Response<String> response) {
                                            super.onError(response);
                                            hideDialog();
                                            toast("上传失败,请重试");
                                        }
                                    });
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideDialog();
                        toast("上传失败,请重试");


                    }
                }).launch();
    }

    private void save(String filePath) {
        // Downloads the image as a Bitmap and passes it to FileUtils.saveBitmap; failures reach
        // only the callback's default handling.
        OkGo.<Bitmap>get(filePath)
                .tag(this)
                .execute(new BitmapCallback() {
                    @Override
                    public void onSuccess(Response<Bitmap> response) {
                        Bitmap body = response.body();
                        FileUtils.saveBitmap(WebActivity.this, body);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Besides RESULT_OK, result code 1123 is also accepted before the request codes are
        // checked.
        if (resultCode == RESULT_OK || resultCode == 1123) {
            if (1999 == requestCode) {
                if (data != null) {
                    String area = data.getStringExtra("area_code");
                    if (!TextUtils.isEmpty(area)) {
                        if (mHandler != null) {
                            // Empty area codes are ignored, leaving the page's pending
                            // chooseCountryCode call unanswered.
                            mHandler.complete("+" + area);
                        }
                    }
                }
            } else if (345 == requestCode) {
                // After login the cache is cleared and the cookies are written again with the new
                // token before the page reloads.
                mDwebView.clearCache(true);

                syncCookie(Constants.h5_url + mUrl);
                mDwebView.reload();
            }
        }
    }
}
