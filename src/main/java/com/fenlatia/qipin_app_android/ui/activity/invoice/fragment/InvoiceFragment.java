/*
 * Shows one page of the app's H5 site in a DSBridge web view and lets that page call back into the
 * app. When the fragment is first shown, it reads its relative path, writes session and device
 * values as cookies for the full URL, and loads it. Through JsApi the page can close the host,
 * toggle a loading dialog, return a picked invoice, open another web screen, force a new login or
 * read app info. The page URL last seen by the web client decides whether appInfo hands out the
 * token.
 */
package com.fenlatia.qipin_app_android.ui.activity.invoice.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.base.BaseActivity;
import com.fenlatia.lib_base.base.BaseLazyFragment;
import com.fenlatia.lib_base.net.model.UserModel;
import com.fenlatia.lib_base.util.app.AppGlobals;
import com.fenlatia.lib_base.util.screen.ToolBarUtil;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.invoice.InvoiceActivity;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.fenlatia.qipin_app_android.ui.activity.web.WebActivity;
import com.fenlatia.qipin_app_android.ui.activity.web.bean.Cookie;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

public class InvoiceFragment extends BaseLazyFragment<InvoiceActivity> {
  @BindView(R.id.webview) DWebView mDwebView;
  @BindView(R.id.progress_bar) ProgressBar mProgressBar;

  /**
   * Relative path taken from the fragment's arguments. Every load and cookie write uses
   * Constants.h5_url followed by this path.
   */
  private String mUrl;
  private List<Cookie> mList = new ArrayList<>();
  private boolean mIsLoadSuccess = true;
  /**
   * Written on the UI thread by onPageStarted and read by appInfo, which the web view calls on its
   * bridge thread. volatile makes the latest write visible there.
   */
  private volatile String mPageUrl;
  private WebChromeClient mWebChromeClient = new WebChromeClient() {

    @Override public void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);
    }

    // Keeps the bar visible and updated while progress is below 100 and hides it once loading
    // reaches 100.
    @Override public void onProgressChanged(WebView view, int newProgress) {
      mProgressBar.setMax(100);
      if (newProgress < 100) {
        if (mProgressBar.getVisibility() == View.INVISIBLE) {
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

  public static InvoiceFragment newInstance(String url) {
    Bundle args = new Bundle();
    args.putString("url", url);
    InvoiceFragment fragment = new InvoiceFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_invoice_layout;
  }

  @Override protected void initView() {

  }

  @Override protected void initData() {

  }

  @Override protected void initLazyView() {
    if (getArguments() != null) {
      mUrl = getArguments().getString("url");
    }

    // Registers JsApi with no namespace, so the page calls its methods by their bare names.
    mDwebView.addJavascriptObject(new JsApi(), null);
    mDwebView.setWebViewClient(mWebViewClient);

    mDwebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    mDwebView.getSettings().setDomStorageEnabled(true);
    mDwebView.setWebChromeClient(mWebChromeClient);
    mDwebView.setLongClickable(true);
    // Consuming every long press stops the web view's own long-press handling, such as text
    // selection.
    mDwebView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View v) {
        return true;
      }
    });

    // Cookies are written before loadUrl so the first request already carries them. mPageUrl is
    // also set before the load, so appInfo has a value before onPageStarted runs.
    syncCookie(Constants.h5_url + mUrl);
    mPageUrl = Constants.h5_url + mUrl;
    mDwebView.loadUrl(Constants.h5_url + mUrl);
  }

  /**
   * Treats a URL as the app's own only when its scheme and host match Constants.h5_url, ignoring
   * case, and the ports are equal; null gives false. A port written on one side only fails the
   * test, because Uri.getPort returns -1 when none is given, e.g. -1 against 8443.
   */
  private static boolean isAppOrigin(String url) {
    if (url == null) {
      return false;
    }
    Uri page = Uri.parse(url);
    Uri base = Uri.parse(Constants.h5_url);
    return base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
        && base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
        && base.getPort() == page.getPort();
  }

  @Override protected void initLazyData() {

  }

  private void syncCookie(String url) {
    // Cleared first so that repeated calls, such as the one after a login, don't add a second set
    // of entries.
    mList.clear();
    mList.add(new Cookie("token", UserManager.getInstance().getToken()));

    UserModel user = UserManager.getInstance().getUser();
    if (user != null) {
      mList.add(new Cookie("mid", user.getMid() + ""));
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

    // createInstance must come before CookieSyncManager.getInstance below, which fails if no
    // instance was created.
    CookieSyncManager.createInstance(AppGlobals.getApplication());
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);
    for (int i = 0; i < mList.size(); i++) {
      Cookie cookie = mList.get(i);
      String cookieStr = cookie.getName() + "=" + cookie.getValue();
      // Each pair is set as a plain name=value cookie with no attributes, for the URL passed in.
      cookieManager.setCookie(url, cookieStr);
    }
    CookieSyncManager.getInstance().sync();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Any other result code, such as a cancelled login, leaves the page as it was.
    if (resultCode == Activity.RESULT_OK || resultCode == 1123) {
      // 345 is the request code used by JsApi.login. After a login (1123) the cache is
      // cleared, the new token is pushed into the cookies and the page reloads.
      if (345 == requestCode) {
        mDwebView.clearCache(true);
        syncCookie(Constants.h5_url + mUrl);
        mDwebView.reload();
      }
    }
  }

  private WebViewClient mWebViewClient = new WebViewClient() {
    @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      return super.shouldOverrideUrlLoading(view, request);
    }

    // Records each page that starts loading, including links followed inside the web view, so
    // appInfo checks the page actually shown.
    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
      mPageUrl = url;
      super.onPageStarted(view, url, favicon);
    }

    @Override public void onReceivedError(WebView view, WebResourceRequest request,
        WebResourceError error) {
      super.onReceivedError(view, request, error);
    }

    @Override public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      if (mIsLoadSuccess) {
        mDwebView.setVisibility(View.VISIBLE);
      } else {
        mDwebView.setVisibility(View.GONE);
      }
    }
  };

  /**
   * Methods here run on the web view's bridge thread, not the UI thread. Each takes the page's
   * argument as an Object and returns a value to the page.
   */
  @SuppressWarnings("unused")
  class JsApi {
    @JavascriptInterface public Object close(Object object) {
      finish();
      return new Object();
    }

    @JavascriptInterface public String loading(Object object) {
      JSONObject jsonObject = JSON.parseObject(object.toString());
      // Only the string "1" for show opens the dialog; any other value, or a missing key, hides
      // it. Both are posted to the UI thread because dialogs can't be touched from the bridge
      // thread.
      if ("1".equals(jsonObject.getString("show"))) {
        getAttachActivity().runOnUiThread(new Runnable() {
          @Override public void run() {
            showDialog();
          }
        });
      } else {
        getAttachActivity().runOnUiThread(new Runnable() {
          @Override public void run() {
              hideDialog();
          }
        });
      }

      return "";

    }

    @JavascriptInterface public String selectInvoice(Object object) {
      // Expects {"item": {...}}. The invoice object is re-serialized to a JSON string and put in
      // the "data" extra of the host's result before finish is called.
      JSONObject jsonObject = JSON.parseObject(object.toString());
      JSONObject invoice = jsonObject.getJSONObject("item");
      Intent intent = new Intent();
      intent.putExtra("data", invoice.toString());
      getAttachActivity().setResult(Activity.RESULT_CANCELED, intent);
      finish();
      return "";
    }

    @JavascriptInterface public String openWebview(Object object) {
      JSONObject jsonObject = JSON.parseObject(object.toString());
      Intent intent = new Intent(getContext(), WebActivity.class);
      intent.putExtra("url", jsonObject.getString("url"));
      // Result code 2098 from the web screen makes this page refresh itself through its JS
      // "refresh" handler; the handler's return value is ignored.
      startActivityForResult(intent, new BaseActivity.OnActivityCallback() {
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

    @JavascriptInterface public String login(Object object) {
      // The stored user and token are cleared before LoginActivity opens. Request code 345 sends
      // its result to onActivityResult, which re-syncs the cookies and reloads.
      UserManager.getInstance().clearUser();
      SpUtils.clearCustomAppProfile("token");
      Intent intent = new Intent(getContext(), LoginActivity.class);
      startActivityForResult(intent, 345);

      ToastUtils.show(getResources().getString(R.string.please_login));
      return "";
    }

    @JavascriptInterface public String appInfo(Object object) {
      JSONObject jsonObject = new JSONObject();
      UserModel user = UserManager.getInstance().getUser();

      // mid is the user's mid when signed in and an empty string otherwise.
      if (user != null) {
        jsonObject.put("mid", user.getMid());
      } else {
        jsonObject.put("mid", "");
      }

      // The token goes only to pages whose origin matches the H5 base, so a page that has
      // navigated to another site gets an empty token.
      if (isAppOrigin(mPageUrl)) {
        jsonObject.put("token", UserManager.getInstance().getToken());
      } else {
        jsonObject.put("token", "");
      }
      jsonObject.put("app_name", AppGlobals.getAppName(AppGlobals.getApplication()));
      jsonObject.put("app_version", AppGlobals.getAppVersionName(AppGlobals.getApplication()) + "");
      jsonObject.put("platform", "android");
      jsonObject.put("channel", "default");
      jsonObject.put("sys_version", AppGlobals.getSystemVersion());
      // Unlike the cookies, the bar heights go in as their raw values rather than strings.
      jsonObject.put("statusBarHeight", ToolBarUtil.getStatusBarHeight(AppGlobals.getApplication()));
      jsonObject.put("navBarHeight", ToolBarUtil.getNavBarHeight(AppGlobals.getApplication()));

      return jsonObject.toString();
    }
  }
}
