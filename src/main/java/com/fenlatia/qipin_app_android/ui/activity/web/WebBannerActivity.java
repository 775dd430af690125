/*
 * Shows a banner web page in a DSBridge web view and hands the page session and device data, both
 * as cookies and through a JavaScript bridge. initView writes the cookies for the intent's "url"
 * before loading it. The WebViewClient records each page that starts in mPageUrl, and appInfo
 * checks that value before it gives out the token. JsApi methods run on the bridge's thread, so
 * any UI change goes through runOnUiThread. Some bridge calls start other activities and park a
 * CompletionHandler in mHandler, which onActivityResult completes; PDF downloads wait on storage
 * permission under request code 7.
 */
package com.fenlatia.qipin_app_android.ui.activity.web;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.UserModel;
import com.fenlatia.lib_base.util.app.AppGlobals;
import com.fenlatia.lib_base.util.click.XClickUtil;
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

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

public class WebBannerActivity extends BaseUIActivity {

    @BindView(R.id.iv_share)
    AppCompatImageView mIvShare;

    @BindView(R.id.webview)
    DWebView mDwebView;

    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;

    @BindView(R.id.empty_view)
    ViewStub mEmptyView;

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    private View mInflate;
    /**
     * Set to true by the ViewStub inflate listener registered in initView.
     */
    private boolean isInflated = false;

    /**
     * Cleared and refilled on every syncCookie call, so it holds only the latest cookie set.
     */
    private List<Cookie> mList = new ArrayList<>();
    /**
     * Start URL from the intent. Its prefix picks the back behaviour, and its scheme, host and
     * port define the site isBannerPage accepts.
     */
    private String mUrl = "";
    /**
     * Written on the UI thread in onPageStarted and read on the bridge thread in appInfo, hence
     * volatile. It is null until the first page starts, and then isBannerPage returns false.
     */
    private volatile String mPageUrl = null;
    /**
     * Holds one pending bridge callback; a later chooseCountryCode or chooseImage call replaces an
     * earlier one.
     */
    private CompletionHandler<String> mHandler = null;

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.iv_back:
                back();
                break;
        }
    }

    /**
     * Address pages (start URL beginning "pages/address/index") get a veto over going back; other
     * pages walk web history and finish the activity when none is left.
     */
    private void back(){
        if(mUrl.startsWith("pages/address/index")){
            if (mDwebView.canGoBack()) {
                // The page's reply arrives later in onValue, so back() returns before the decision
                // is made. A null or empty reply leaves the page where it is.
                mDwebView.callHandler("canBack", new OnReturnValue<String>(){
                    @Override
                    public void onValue(String retValue) {
                       if(!TextUtils.isEmpty(retValue)){
                           mDwebView.goBack();
                       }
                    }
                });
            } else {
                finish();
            }
        }else{
            if (mDwebView.canGoBack()) {
                mDwebView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_layout;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).statusBarView(R.id.view).statusBarDarkFont(true,0.2f).init();
        // Must be read before syncCookie and loadUrl below, which both use it.
        mUrl = getIntent().getStringExtra("url");
        setOnClickListener(R.id.iv_back);
        // A null namespace lets page scripts call JsApi methods by bare name, such as appInfo.
        mDwebView.addJavascriptObject(new JsApi(),null);
        mDwebView.setWebViewClient(mWebViewClient);
        mDwebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mDwebView.getSettings().setDomStorageEnabled(true);
        mDwebView.setWebChromeClient(mWebChromeClient);
        mDwebView.setLongClickable(true);

        // Swallow long presses so the WebView shows no context menu
        mDwebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Cookies are written before loadUrl so the first request already carries them.
        syncCookie(mUrl);
        mDwebView.loadUrl(mUrl);
        mEmptyView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                isInflated = true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void initData() {
    }

    /**
     * Each pair is set as its own cookie on the given URL, for example "platform=android" or
     * "mid=" when no user is logged in. The sync call then flushes the cookie store.
     */
    private void syncCookie(String url) {
        mList.clear();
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
        CookieSyncManager.createInstance(AppGlobals.getApplication());
        CookieManager instance = CookieManager.getInstance();
        instance.setAcceptCookie(true);
        for (int i = 0; i < mList.size(); i++) {
            Cookie cookie = mList.get(i);
            String cookieString = cookie.getName() + "=" + cookie.getValue();
            instance.setCookie(url, cookieString);
        }
        CookieSyncManager.getInstance().sync();
    }

    // The token goes only to pages of the banner's own site, the one its cookies are written for
    private boolean isBannerPage(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(mUrl);
        return TextUtils.equals(page.getScheme(), base.getScheme())
                && TextUtils.equals(page.getHost(), base.getHost())
                && page.getPort() == base.getPort();
    }

    /**
     * Downloads with OkGo tagged to this activity and shows a toast on success; errors produce no
     * message.
     */
    private void saveFile(String url) {
        OkGo.<File>get(url).tag(this).execute(new FileCallback() {

            @Override
            public void onStart(Request<File, ? extends Request> request) {

            }

            @Override
            public void onSuccess(Response<File> response) {
                toast("已保存至手机");
            }

            @Override
            public void onError(Response<File> response) {
            }
        });
    }

    /**
     * Fetches the URL as a Bitmap and passes it to FileUtils.saveBitmap for storage.
     */
    private void save(String url) {
        OkGo.<Bitmap>get(url).tag(this).execute(new BitmapCallback() {
            @Override
            public void onSuccess(Response<Bitmap> response) {
                FileUtils.saveBitmap(WebBannerActivity.this, response.body());
            }
        });
    }

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            mTvTitle.setText(title);
        }
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mProgressBar.setMax(100);
            if(newProgress<100) {
                if(mProgressBar.getVisibility() == View.INVISIBLE){
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
            } else {
                mProgressBar.setProgress(100);
                mProgressBar.setVisibility(View.INVISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }
    };

    /**
     * Image count taken from the page's chooseImage call; getIntValue yields 0 when the field is
     * absent.
     */
    private int count = 0;
    /**
     * Starts true. onPageFinished reads it to choose between showing the web view and the empty
     * view.
     */
    private boolean mIsLoadSuccess = true;

    private WebViewClient mWebViewClient = new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // Links to a goods detail page: check the goods is still listed before opening it
            if (url.startsWith("ots://")){
                String goodsId = url.split("goodsId")[1].substring(1);
                // Repeats are filtered by XClickUtil.isFastDoubleClick on the web view id with
                // 1000. The URL is still consumed when a repeat is dropped.
                if(!XClickUtil.isFastDoubleClick(view.getId(), 1000)){
                    // Sends the stored token and the numeric id. Response code 0 opens the goods
                    // detail page; any other code shows a toast instead.
                    OkGo.<BaseResponse>get(Constants.GET_CHECK_GOODS_STATUS).tag(this).params("token",SpUtils.getCustomAppProfile("token")).params("id",Integer.parseInt(goodsId)).execute(new JsonCallback<BaseResponse>() {
                        @Override
                        public void onSuccess(Response<BaseResponse> response) {
                            BaseResponse body = response.body();
                            if(body.code == 0){
                                GoodsDetailActivity.start(WebBannerActivity.this,Integer.parseInt(goodsId));
                            }else{
                                toast("该商品已下架");
                            }
                        }
                    });
                }
                return true;
            }else{
                return super.shouldOverrideUrlLoading(view,request);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Kept so appInfo can decide whether the current page may receive the token.
            mPageUrl = url;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        // Swaps the web view and the empty view according to mIsLoadSuccess on every finished
        // load, redirects included.
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mIsLoadSuccess){
                mEmptyView.setVisibility(View.GONE);
                mDwebView.setVisibility(View.VISIBLE);
            }else{
                mEmptyView.setVisibility(View.VISIBLE);
                mDwebView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Shared by viewPDF, savePDF and the permission callback; the last URL the page sent wins.
     */
    private String pdfUrl = "";

    /**
     * Bridge object exposed to page scripts. One-argument methods return synchronously; methods
     * with a CompletionHandler answer later through mHandler.
     */
    class JsApi {

        @JavascriptInterface
        public Object close(Object msg) {
            // Result code 2098 tells the caller that the page closed itself.
            setResult(2098);
            finish();
            return new Object();
        }

        @JavascriptInterface
        public String loading(Object msg) {
            // Expects JSON such as {"show":"1"}; "1" shows the dialog, and any other value, or a
            // missing one, hides it.
            JSONObject jsonObject = JSON.parseObject(msg.toString());
            String show = jsonObject.getString("show");
            if("1".equals(show)){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                });
            }else{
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
            UserManager.getInstance().clearUser();
            SpUtils.clearCustomAppProfile("token");
            Intent intent = new Intent(WebBannerActivity.this, LoginActivity.class);
            startActivityForResult(intent, 345);
            ToastUtils.show(getResources().getString(R.string.please_login));
            return "";
        }

        @JavascriptInterface
        public String appInfo(Object msg) {
            JSONObject jsonObject = new JSONObject();
            UserModel userModel = UserManager.getInstance().getUser();
            if (userModel != null) {
                jsonObject.put("mid", userModel.getMid());
            } else {
                jsonObject.put("mid", "");
            }
            // The token is given only while the current page is on the start URL's scheme, host
            // and port; any other page gets an empty string.
            if (isBannerPage(mPageUrl)) {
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
            // Expects {"item":{...}} and passes the item's JSON back as the "data" extra with
            // RESULT_CANCELED before closing.
            JSONObject jsonObject = JSON.parseObject(msg.toString());
            JSONObject item = jsonObject.getJSONObject("item");
            Intent intent = new Intent();
            intent.putExtra("data",item.toString());
            setResult(RESULT_CANCELED,intent);
            finish();
            return "";
        }

        @JavascriptInterface
        public String setTitle(Object title) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTvTitle.setText(title.toString());
                }
            });
            return "";
        }

        @JavascriptInterface
        public void chooseCountryCode(Object msg, CompletionHandler<String> handler) {
            Intent intent = new Intent(WebBannerActivity.this, CountryAndAreaActivity.class);
            startActivityForResult(intent,1999);
            mHandler = handler;
        }

        @JavascriptInterface
        public void chooseImage(Object msg,CompletionHandler<String> handler) {
            JSONObject jsonObject = JSON.parseObject(msg.toString());
            WebBannerActivity.this.count = jsonObject.getIntValue("count");
            mHandler = handler;
        }

        @JavascriptInterface
        public void viewPDF(Object msg) {
            JSONObject jsonObject = JSON.parseObject(msg.toString());
            pdfUrl = jsonObject.getString("url");
            if (PermissionChecker.checkSelfPermission(WebBannerActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                && PermissionChecker.checkSelfPermission(WebBannerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            } else {
                PermissionChecker.requestPermissions(WebBannerActivity.this.getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        7);
            }
        }

        @JavascriptInterface
        public void savePDF(Object msg) {
            JSONObject jsonObject = JSON.parseObject(msg.toString());
            pdfUrl = jsonObject.getString("url");
            if (PermissionChecker.checkSelfPermission(WebBannerActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && PermissionChecker.checkSelfPermission(WebBannerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                saveFile(pdfUrl);
            } else {
                PermissionChecker.requestPermissions(WebBannerActivity.this.getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        7);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 7: {
                // Only the first result is checked, which is the read permission in the array
                // requested above.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveFile(pdfUrl);
                } else {
                    toast(getString(R.string.picture_jurisdiction));
                }
                return;
            }
            case 8: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    toast(getString(R.string.picture_jurisdiction));
                }
                return;
            }
        }
    }

    /**
     * Both RESULT_OK and 1123 count as success for either request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK || resultCode == 1123) {
            if (1999 == requestCode) {
                if(data!=null){
                    String code = data.getStringExtra("area_code");
                    if(!TextUtils.isEmpty(code)){
                        if(mHandler!=null){
                            // Prefixes the code with a plus sign, so "86" reaches the page as
                            // "+86".
                            mHandler.complete("+"+code);
                        }
                    }
                }
            }else if(345 == requestCode){
                // After login the cache is cleared and the cookies are rewritten, so the reload
                // sends the new token.
                mDwebView.clearCache(true);
                syncCookie(mUrl);
                mDwebView.reload();
            }
        }
    }
}
