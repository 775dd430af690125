/*
 * Hosts the app's five bottom tabs as fragments stacked in one container and switches between them
 * by hiding all of them and showing one. It also keeps two red count badges, on the message and
 * stock icons. After the layout is built, initData applies a tab index from the launching intent,
 * logs in to the IM service with credentials fetched from the server, loads the stock count,
 * checks for an app update and preloads a web page. EventBus events from other screens update the
 * badges or switch the language, which recreates the activity. The message and stock tabs need a
 * login; they open the login screen and act on its result.
 */
package com.fenlatia.qipin_app_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.ActivityStackManager;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.UpdateModel;
import com.fenlatia.lib_base.ui.badgeview.Badge;
import com.fenlatia.lib_base.ui.badgeview.QBadgeView;
import com.fenlatia.lib_base.util.app.AppGlobals;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.application.BaseApplication;
import com.fenlatia.qipin_app_android.other.AppConfig;
import com.fenlatia.qipin_app_android.other.CustomUpdatePrompter;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.detail.event.GetStockNumEvent;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.fenlatia.qipin_app_android.ui.fragment.home.HomeFragment;
import com.fenlatia.qipin_app_android.ui.fragment.me.MeFragment;
import com.fenlatia.qipin_app_android.ui.fragment.message.MessageFragment;
import com.fenlatia.qipin_app_android.ui.fragment.message.event.MessageEvent;
import com.fenlatia.qipin_app_android.ui.fragment.sort.SortFragment;
import com.fenlatia.qipin_app_android.ui.fragment.stock.StockFragment;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUILogin;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;
import com.xuexiang.xupdate.proxy.IUpdateParser;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import wendu.dsbridge.DWebView;

/**
 * The tab index used throughout is 0 home, 1 sort, 2 message, 3 stock and 4 me; checkMainTab,
 * onClick and the "index" extra all share this numbering.
 */
public class MainActivity extends BaseUIActivity {

    @BindView(R.id.iv_home)
    ImageView iv_home;
    @BindView(R.id.tv_home)
    TextView tv_home;
    @BindView(R.id.iv_sort)
    ImageView iv_sort;
    @BindView(R.id.tv_sort)
    TextView tv_sort;
    @BindView(R.id.iv_message)
    ImageView iv_message;
    @BindView(R.id.tv_message)
    TextView tv_message;
    @BindView(R.id.iv_stock)
    ImageView iv_stock;
    @BindView(R.id.tv_stock)
    TextView tv_stock;
    @BindView(R.id.iv_me)
    ImageView iv_me;
    @BindView(R.id.tv_me)
    TextView tv_me;

    /**
     * Each tab fragment is created once by initFragment, or picked up again by onAttachFragment
     * after a recreate. The transaction fields only hold the transaction that added the fragment
     * and are not used after commit.
     */
    private HomeFragment mHomeFragment = null;
    private FragmentTransaction mHomeTransaction = null;
    private SortFragment mSortFragment = null;
    private FragmentTransaction mSortTransaction = null;
    private MessageFragment mMessageFragment = null;
    private FragmentTransaction mMessageTransaction = null;
    private StockFragment mStockFragment = null;
    private FragmentTransaction mStockTransaction = null;
    private MeFragment mMeFragment = null;
    private FragmentTransaction mMeTransaction = null;

    private Badge mMessageBadge;//消息角标
    private Badge mStockBadge;//库存角标
    /**
     * Starts at zero, so the first back press always lands more than 2000 ms later and only shows
     * the exit hint.
     */
    private long firstClick;//记录第一次点击时间

    /**
     * Unread counts from two sources that setMessageBadge adds into the single message badge: type
     * 1 writes imMessage and type 2 writes promoterMessage.
     */
    private int imMessage = 0;
    private int promoterMessage = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // Registered here and unregistered in onDestroy, so the @Subscribe methods below receive
        // badge, stock and language events only between those two points.
        EventBus.getDefault().register(this);

        setOnClickListener(R.id.ll_home, R.id.ll_sort, R.id.ll_message, R.id.ll_stock, R.id.ll_me);
        // Applies the stored language before the tab labels are read, so getString returns the
        // strings for that locale.
        changeAppLanguage();
        tv_home.setText(getString(R.string.text_main_home));
        tv_sort.setText(getString(R.string.text_main_sort));
        tv_message.setText(getString(R.string.text_main_message));
        tv_stock.setText(getString(R.string.text_main_stock));
        tv_me.setText(getString(R.string.text_main_me));

        //消息
        mMessageBadge = new QBadgeView(this).bindTarget(iv_message);
        //库存
        mStockBadge = new QBadgeView(this).bindTarget(iv_stock);
        // The fragments must exist before checkMainTab(0), because showFragment silently skips a
        // null fragment and then no tab would be shown.
        initFragment();
        checkMainTab(0);
        init();
    }

    private void init() {
        // Starts crash reporting with the app id and debug flag taken from AppConfig.
        CrashReport.initCrashReport(MainActivity.this, AppConfig.getBuglyId(), AppConfig.isDebug());
    }

    private void initUIKit() {
        // Fetches the IM credentials (appId, userId, userSig) for the stored token, initialises
        // the IM SDK with that appId and logs in; both login outcomes are only logged. Unlike
        // imLogin, it takes no action on any non-zero code.
        OkGo.<String>get(Constants.GET_T_IM_NUMBER)
                .tag(this)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject object = JSON.parseObject(response.body());
                        if (object.getIntValue("code") == 0) {
                            JSONObject jsonObject = object.getJSONObject("data");
                            //im网络初始化
                            int sdkappID = jsonObject.getIntValue("appId");
                            String userID = jsonObject.getString("userId");
                            String userSig = jsonObject.getString("userSig");
                            // Init comes before login so the SDK is set to the appId the server
                            // returned.
                            TUILogin.init(MainActivity.this, sdkappID, null, null);

                            TUILogin.login(userID, userSig, new V2TIMCallback() {
                                @Override
                                public void onError(int code, String desc) {
                                    Log.e("CodeSaid", "code: " + code + "desc: " + desc);
                                }

                                @Override
                                public void onSuccess() {
                                    Log.e("CodeSaid", "onSuccess()");
                                }
                            });
                        }
                    }
                });
    }

    @Override
    protected void initData() {
        // Runs the same tab-selection logic as a later intent, so an "index" extra on the
        // launching intent overrides the tab 0 chosen in initView.
        onNewIntent(getIntent());
        // Both result callbacks are empty, so nothing in this activity depends on whether
        // permissions were granted.
        requestPermission();
        if (UserManager.getInstance().isLogin()) {
            // With flag 2, a server answer of code 111 makes imLogin return silently instead of
            // sending the user to the login screen at startup.
            imLogin(2);
            //获取库存数量
            getStockNum();
        }

        //检查更新
        checkUpdate();

        //网页初始化
        loadWeb();

        //TIM未读消息数
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(new V2TIMValueCallback<Long>() {
            @Override
            public void onSuccess(Long unreadCount) {
                // The IM unread total seeds the badge as type 1; onError leaves the badge as it
                // is.
                setMessageBadge(unreadCount.intValue(), 1);
            }

            @Override
            public void onError(int code, String desc) {

            }
        });

    }

    /**
     * 网页初始化
     */
    private void loadWeb() {
        // The web view is created with this activity as its context but is not added to any layout
        // here. It is kept in a static field of BaseApplication, so the loaded page lives on after
        // this method returns.
        BaseApplication.sWebView = new DWebView(this);
        BaseApplication.sWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        BaseApplication.sWebView.getSettings().setDomStorageEnabled(true);
        // Loads the about page under the configured H5 base URL, with default caching and DOM
        // storage enabled.
        BaseApplication.sWebView.loadUrl(Constants.h5_url + "pages/setting/about");
    }

    /**
     * 获取库存数量
     */
    private void getStockNum() {
        // Asks the server for the stock count using the stored token. On code 0, data.num goes to
        // setStockBadge: num 7 shows 7 and num 0 hides the badge. Any other code leaves the badge
        // unchanged.
        OkGo.<String>get(Constants.GET_STOCK_NUMBER)
                .tag(this)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject object = JSON.parseObject(response.body());
                        if (object.getIntValue("code") == 0) {
                            JSONObject jsonObject = object.getJSONObject("data");
                            int count = jsonObject.getIntValue("num");
                            setStockBadge(count);
                        }
                    }
                });
    }

    /**
     * XUpdate fetches version info from GET_LASTEST_VERSION with type 1 and the current version
     * name. It parses the reply with the synchronous parser below and hands the result to
     * CustomUpdatePrompter.
     */
    private void checkUpdate() {
        //获取版本更新信息
        XUpdate.newBuild(this)
                //更新地址
                .updateUrl(Constants.GET_LASTEST_VERSION)
                //添加请求参数
                .param("type", 1)
                .param("currentVersion", AppGlobals.getAppVersionName(this))
                //设置版本更新的解析回调，可通过此接口拿到后台返回的数据，自己去自定义解析
                .updateParser(new IUpdateParser() {
                    @Override
                    public UpdateEntity parseJson(String json) throws Exception {
                        // A reply without a data object returns a fresh entity with none of the
                        // fields below set.
                        JSONObject jsonObject = JSON.parseObject(json);
                        JSONObject data = jsonObject.getJSONObject("data");
                        UpdateEntity updateEntity = new UpdateEntity();
                        if (data != null) {
                            //服务端提供的最新版本字符串
                            String appVersion = data.getString("appVersion");
                            // Only the numeric version codes decide whether an update exists; the
                            // version name is only carried along for display. With local 12 and
                            // server 13, hasUpdate is set; with 13 and 13 it is not.
                            int appVersionCode = AppGlobals.getAppVersionCode(MainActivity.this);
                            int serviceAppVersionCode = data.getIntValue("versionCode");
                            //本地版本低于服务端版本时有更新
                            if (appVersionCode < serviceAppVersionCode) {
                                updateEntity.setHasUpdate(true);
                            }
                            /*
                             * 0 非强制更新
                             * 1 强制更新
                             * */
                            updateEntity.setForce(1 == data.getIntValue("isMust"));
                            updateEntity.setVersionCode(data.getIntValue("versionCode"));
                            updateEntity.setVersionName(appVersion);
                            //服务端提供的更新日志，一般用于更新提示显示
                            updateEntity.setUpdateContent(data.getString("updateContent"));
                            //服务端提供的新版本下载的地址
                            updateEntity.setDownloadUrl(data.getString("appUrl"));
                        }
                        return updateEntity;
                    }

                    @Override
                    public boolean isAsyncParser() {
                        //返回false，表示为同步解析。
                        return false;
                    }

                    @Override
                    public void parseJson(String json, IUpdateParseCallback callback) throws Exception {
                        //只有在isAsync=true的时候，才进入该方法
                    }
                })
                //使用自定义的更新提示
                .updatePrompter(new CustomUpdatePrompter(this))
                .update();
    }

    /**
     * 获取IM账号信息并登录腾讯IM
     */
    private void imLogin(int flag) {
        // Fetches the IM credentials for the stored token. On code 0, it initialises the SDK and
        // logs in. On code 111, flag 2 returns silently, while flag 1 clears the token and user,
        // shows a hint and opens the login screen.
        OkGo.<String>get(Constants.GET_T_IM_NUMBER)
                .tag(this)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject object = JSON.parseObject(response.body());
                        if (object.getIntValue("code") == 0) {
                            JSONObject jsonObject = object.getJSONObject("data");
                            //im网络初始化
                            int sdkappID = jsonObject.getIntValue("appId");
                            String userID = jsonObject.getString("userId");
                            String userSig = jsonObject.getString("userSig");
                            TUILogin.init(MainActivity.this, sdkappID, null, null);
                            TUILogin.login(userID, userSig, new V2TIMCallback() {
                                @Override
                                public void onError(int code, String desc) {
                                    Log.e("CodeSaid", "code: " + code + "desc: " + desc);
                                    // After a failed login, the unread total is still read and
                                    // stored as type 1, so the badge follows whatever count the
                                    // SDK reports.
                                    V2TIMManager.getConversationManager().getTotalUnreadMessageCount(new V2TIMValueCallback<Long>() {
                                        @Override
                                        public void onSuccess(Long unreadCount) {
                                            setMessageBadge(unreadCount.intValue(), 1);
                                        }

                                        @Override
                                        public void onError(int code, String desc) {
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess() {
                                    Log.e("CodeSaid", "onSuccess()");
                                }
                            });
                        } else if (111 == object.getIntValue("code")) {//需要重新登录
                            // flag 2 is used at startup and right after a fresh login, so a
                            // rejected token at those points does not prompt for login again.
                            if (2 == flag) {
                                return;
                            }
                            // The token and user are cleared before login opens, so isLogin()
                            // stays false until the login screen stores a new user.
                            SpUtils.clearCustomAppProfile("token");
                            UserManager.getInstance().clearUser();
                            toast(getResources().getString(R.string.please_login));
                            // After a successful login, imLogin runs again with flag 1; if the
                            // server still answers 111, the user is sent to the login screen
                            // again.
                            startActivityForResult(LoginActivity.class, new OnActivityCallback() {
                                @Override
                                public void onActivityResult(int resultCode, @Nullable Intent data) {
                                    if (UserManager.getInstance().isLogin()) {
                                        imLogin(1);
                                        checkMainTab(2);
                                    }
                                }
                            });
                            return;
                        }
                    }
                });
    }

    private void requestPermission() {
        this.request(new OnPermissionsResult() {
            @Override
            public void OnSuccess() {
            }

            @Override
            public void OnFail(List<String> noPermissions) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Home, sort and me switch at once; message and stock first require a logged-in user.
        switch (view.getId()) {
            case R.id.ll_home:
                checkMainTab(0);
                break;
            case R.id.ll_sort:
                checkMainTab(1);
                break;
            case R.id.ll_message:
                if (UserManager.getInstance().isLogin()) {
                    // Every tap on the message tab refetches the IM credentials and logs in again
                    // with flag 1, so an expired token sends the user to the login screen.
                    imLogin(1);
                    checkMainTab(2);
                    // mMessageFragment is always set, restored or by initFragment, before any click
                    // can arrive.
                    mMessageFragment.isPromoter();
                } else {
                    toast(getResources().getString(R.string.please_login));
                    startActivityForResult(LoginActivity.class, new OnActivityCallback() {
                        @Override
                        public void onActivityResult(int resultCode, @Nullable Intent data) {
                            if (UserManager.getInstance().isLogin()) {
                                // Uses flag 2 because the user has just logged in, so a 111 answer
                                // does not open the login screen a second time.
                                imLogin(2);
                                checkMainTab(2);
                                mMessageFragment.isPromoter();
                            }
                        }
                    });
                }
                break;
            case R.id.ll_stock:
                if (UserManager.getInstance().isLogin()) {
                    checkMainTab(3);
                } else {
                    toast(getResources().getString(R.string.please_login));
                    // If the login screen returns without a login, the current tab stays selected.
                    startActivityForResult(LoginActivity.class, new OnActivityCallback() {
                        @Override
                        public void onActivityResult(int resultCode, @Nullable Intent data) {
                            if (UserManager.getInstance().isLogin()) {
                                checkMainTab(3);
                            }
                        }
                    });
                }
                break;
            case R.id.ll_me:
                checkMainTab(4);
                break;
        }
    }

    /**
     * Each missing fragment is added to mMainLayout in its own transaction. All five stay added
     * and are only hidden or shown afterwards, so their state survives tab switches.
     */
    private void initFragment() {
        if (mHomeFragment == null) {
            mHomeFragment = new HomeFragment();
            mHomeTransaction = getSupportFragmentManager().beginTransaction();
            mHomeTransaction.add(R.id.mMainLayout, mHomeFragment);
            mHomeTransaction.commit();
        }

        if (mSortFragment == null) {
            mSortFragment = new SortFragment();
            mSortTransaction = getSupportFragmentManager().beginTransaction();
            mSortTransaction.add(R.id.mMainLayout, mSortFragment);
            mSortTransaction.commit();
        }

        if (mMessageFragment == null) {
            mMessageFragment = new MessageFragment();
            mMessageTransaction = getSupportFragmentManager().beginTransaction();
            mMessageTransaction.add(R.id.mMainLayout, mMessageFragment);
            mMessageTransaction.commit();
        }

        if (mStockFragment == null) {
            mStockFragment = new StockFragment();
            mStockTransaction = getSupportFragmentManager().beginTransaction();
            mStockTransaction.add(R.id.mMainLayout, mStockFragment);
            mStockTransaction.commit();
        }

        if (mMeFragment == null) {
            mMeFragment = new MeFragment();
            mMeTransaction = getSupportFragmentManager().beginTransaction();
            mMeTransaction.add(R.id.mMainLayout, mMeFragment);
            mMeTransaction.commit();
        }
    }

    /**
     * Hides all five tabs and shows the chosen one in a single transaction.
     * commitAllowingStateLoss lets this run from callbacks that may arrive after the activity
     * saved its state, such as the login result, without throwing; a switch made then may be lost
     * on restore.
     */
    private void showFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            this.hideAllFragment(trans);
            trans.show(fragment);
            // The visibility hint is set alongside show and hide, so fragments that check
            // getUserVisibleHint can tell which tab is current.
            fragment.setUserVisibleHint(true);
            trans.commitAllowingStateLoss();
        }
    }

    /**
     * Only adds hide operations and visibility hints to the caller's transaction; committing is
     * left to the caller.
     */
    private void hideAllFragment(FragmentTransaction transaction) {
        if (mHomeFragment != null) {
            transaction.hide(mHomeFragment);
            mHomeFragment.setUserVisibleHint(false);
        }

        if (mSortFragment != null) {
            transaction.hide(mSortFragment);
            mSortFragment.setUserVisibleHint(false);
        }

        if (mMessageFragment != null) {
            transaction.hide(mMessageFragment);
            mMessageFragment.setUserVisibleHint(false);
        }

        if (mStockFragment != null) {
            transaction.hide(mStockFragment);
            mStockFragment.setUserVisibleHint(false);
        }

        if (mMeFragment != null) {
            transaction.hide(mMeFragment);
            mMeFragment.setUserVisibleHint(false);
        }
    }

    /**
     * Values outside 0 to 4 match no case and change nothing. Every case resets all five icons and
     * label colours so that one tab is highlighted. Adding a tab needs a new case here and a line
     * in each existing case.
     */
    private void checkMainTab(int pos) {
        switch (pos) {
            case 0:
                showFragment(mHomeFragment);
                // Every tab asks for dark status-bar icons, and ImmersionBar is applied again on
                // each switch.
                ImmersionBar.with(MainActivity.this).statusBarDarkFont(true, 0.2f).init();
                iv_home.setImageResource(R.drawable.icon_home_selected);
                iv_sort.setImageResource(R.drawable.icon_sort);
                iv_message.setImageResource(R.drawable.icon_message);
                iv_stock.setImageResource(R.drawable.icon_stock);
                iv_me.setImageResource(R.drawable.icon_me);
                tv_home.setTextColor(getResources().getColor(R.color.orange_FE8900));
                tv_sort.setTextColor(getResources().getColor(R.color.gray_A79E94));
                tv_message.setTextColor(getResources().getColor(R.color.gray_A79E94));
                tv_stock.setTextColor(getResources().getColor(R.color.gray_A79E94));
                tv_me.setTextColor(getResources().getColor(R.color.gray_A79E94));
                break;
            case 1:
                showFragment(mSortFragment);
                ImmersionBar.with(MainActivity.this).statusBarDarkFont(true, 0.2f).init();
                iv_home.setImageResource(R.drawable.icon_home);
                iv_sort.setImageResource(R.drawable.icon_sort_selected);
                iv_message.setImageResource(R.drawable.icon_message);
                iv_stock.setImageResource(R.drawable.icon_stock);
                iv_me.setImageResource(R.drawable.icon_me);
                tv_home.setTextColor(getResources().getColor(R.color.gray_A79E94));
                tv_sort.setTextColor(getResources().getColor(R.color.orange_FE8900));
                tv_message.setTextColor(getResources().getColor(R.color.gray_A79E94));
                tv_stock.setTextColor(getResources().getColor(R.color.gray_A79E94));
                tv_me.setTextColor(getResources().getColor(R.color.gray_A79E94));
                break;
            case 2:
                showFragment(mMessageFragment);
                ImmersionBar.with(MainActivity.this).statusBarDarkFont(true, 0.2f).init();
                iv_home.setImageResource(R.drawable.icon_home);
                iv_sort.setImageResource(R.drawable.icon_sort);
                iv_message.setImageResource(R.drawable.icon_message_selected);
                iv_stock.setImageResource(R.drawable.icon_stock);
                iv_me.setImageResource(R.drawable.icon_me);
                tv_home.setTextColor(getResources().getColor(R.color.gray_A79E94));
                tv_sort.setTextColor(getResources().getColor(R.color.gray_A79E94));
                tv_message.setTextColor(getResources().getColor(R.color.orange_FE8900));
                tv_stock.setTextColor(getResources().getColor(R.color.gray_A79E94));
                tv_me.setTextColor(getResources().getColor(R.color.gray_A79E94));
                break;
            case 3:
                showFragment(mStockFragment);
                ImmersionBar.with(MainActivity.this).statusBarDarkFont(true, 0.2f).init();
                iv_home.setImageResource(R.drawable.icon_home);
                iv_sort.setImageResource(R.drawable.icon_sort);
                iv_message.setImageResource(R.drawable.icon_message);
                iv_stock.setImageResource(R.drawable.icon_stock_selected);
                iv_me.setImageResource(R.drawable.icon_me);
                tv_home.setTextColor(getResources().getColor(R.color.gray_A79E94));
                tv_sort.setTextColor(getResources().getColor(R.color.gray_A79E94));
                tv_message.setTextColor(getResources().getColor(R.color.gray_A79E94));
                tv_stock.setTextColor(getResources().getColor(R.color.orange_FE8900));
                tv_me.setTextColor(getResources().getColor(R.color.gray_A79E94));
                break;
            case 4:
                showFragment(mMeFragment);
                ImmersionBar.with(MainActivity.this).statusBarDarkFont(true, 0.2f).init();
                iv_home.setImageResource(R.drawable.icon_home);
                iv_sort.setImageResource(R.drawable.icon_sort);
                iv_message.setImageResource(R.drawable.icon_message);
                iv_stock.setImageResource(R.drawable.icon_stock);
                iv_me.setImageResource(R.drawable.icon_me_selected);
                tv_home.setTextColor(getResources().getColor(R.color.gray_A79E94));
                tv_sort.setTextColor(getResources().getColor(R.color.gray_A79E94));
                tv_message.setTextColor(getResources().getColor(R.color.gray_A79E94));
                tv_stock.setTextColor(getResources().getColor(R.color.gray_A79E94));
                tv_me.setTextColor(getResources().getColor(R.color.orange_FE8900));
                break;
        }
    }

    /**
     * A fragment attached while its field is still null (restored after recreate() or a process
     * restart, before initFragment has run) is taken as that tab, so initFragment adds no second
     * one.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        // The checks are independent, and a field is filled only while it is still null, so each
        // attached fragment sets at most the one field of its own type.
        if (mHomeFragment == null && fragment instanceof HomeFragment) {
            mHomeFragment = (HomeFragment) fragment;
        }

        if (mSortFragment == null && fragment instanceof SortFragment) {
            mSortFragment = (SortFragment) fragment;
        }

        if (mMessageFragment == null && fragment instanceof MessageFragment) {
            mMessageFragment = (MessageFragment) fragment;
        }

        if (mStockFragment == null && fragment instanceof StockFragment) {
            mStockFragment = (StockFragment) fragment;
        }

        if (mMeFragment == null && fragment instanceof MeFragment) {
            mMeFragment = (MeFragment) fragment;
        }
    }

    @Override
    public void onBackPressed() {
        AppExit();
    }

    /**
     * 连续点击退出App
     */
    public void AppExit() {
        // Two back presses within 2000 ms exit the app. A press at t=10000 stores the time and
        // shows the hint; a press at 11500 (gap 1500) finishes. A press at 12500 instead (gap
        // 2500) shows the hint again and restarts the window.
        if ((System.currentTimeMillis() - firstClick) > 2000) {
            firstClick = System.currentTimeMillis();
            Toast.makeText(this, getString(R.string.text_main_exit), Toast.LENGTH_LONG).show();
        } else {
            this.finish();
            // Finishing this activity alone would leave other screens on the stack, so the stack
            // manager finishes those as well.
            ActivityStackManager.getInstance().finishAllActivities();//清空所有Activity
            return;
        }
    }

    /**
     * On a language change, the locale is applied first, then recreate rebuilds the activity so
     * that initView sets the labels again in the new language.
     */
    @Subscribe
    public void onEvent(UpdateModel model) {
        //多语言更改
        changeAppLanguage();
        //重新启动
        this.recreate();
    }

    //消息角标更新
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // type 1 carries the IM count and type 2 the promoter count; setMessageBadge combines
        // them.
        setMessageBadge(event.getCount(), event.getType());
    }

    //库存数量回调
    @Subscribe
    public void onStockNumEvent(GetStockNumEvent event) {
        // A true flag carries a ready count; false only asks for a fresh count from the server.
        if (event.isFlag()) {
            setStockBadge(event.getCount());
        } else {
            getStockNum();
        }
    }

    /**
     * Stock角标
     */
    private void setStockBadge(int count) {
        // Counts of zero or less hide the badge instead of showing 0.
        if (count > 0) {
            mStockBadge.setBadgeNumber(count);
            mStockBadge.setBadgePadding(4, true);
            mStockBadge.setBadgeBackgroundColor(Color.parseColor("#FF0303"));
            mStockBadge.setBadgeTextSize(10, true);
        } else {
            mStockBadge.hide(false);
        }
    }

    /**
     * Message角标
     */
    private void setMessageBadge(int count, int type) {
        // Each source keeps its last count and the badge shows their sum. With imMessage 3, a type
        // 2 event of 2 shows 5; a later type 1 event of 0 leaves 2. Any other type changes neither
        // count but still redraws the badge.
        if (1 == type) {
            imMessage = count;
        } else if (2 == type) {
            promoterMessage = count;
        }
        int lastCount = imMessage + promoterMessage;
        if (lastCount > 0) {
            mMessageBadge.setBadgeNumber(lastCount);
            mMessageBadge.setBadgePadding(4, true);
            mMessageBadge.setBadgeBackgroundColor(Color.parseColor("#FF0303"));
            mMessageBadge.setBadgeTextSize(10, true);
        } else {
            mMessageBadge.hide(false);
        }
    }

    /**
     * 多语言更改
     * 启动多语言切换
     */
    public void changeAppLanguage() {
        // 获取应用之前选择的语言，然后打开应用时适配之前选择的语言
        String language = SpUtils.getCustomAppProfile("language");
        // Null or empty means no language was chosen, so the current configuration is left
        // untouched.
        if (language == null || "".equals(language)) {
            return;
        }
        // Only zh_CN, en and it map to a locale. For any other value, targetLocale stays null and
        // is assigned as is. "zh_CN" becomes zh_CN; Locale.ENGLISH carries no country, while
        // Locale.ITALY carries IT, so "it" becomes it_IT.
        Locale targetLocale = null;
        if (language.equals("zh_CN")) {
            targetLocale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("en")) {
            targetLocale = new Locale(language, Locale.ENGLISH.getCountry());
        } else if (language.equals("it")) {
            targetLocale = new Locale(language, Locale.ITALY.getCountry());
        }
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // The locale is written into the activity's Resources configuration, so later getString
        // calls use it. Text already on screen does not change, which is why onEvent recreates the
        // activity after a switch.
        config.locale = targetLocale;
        resources.updateConfiguration(config, dm);
    }


    public static void start(Context context) {
        // Opens the home tab, index 0.
        start(context, 0);
    }

    public static void start(Context context, int position) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("index", position);
        // Starting an activity from a non-Activity context, such as the application or a service,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces what getIntent returns, so later reads see this delivery rather than
        // the first one.
        setIntent(intent);
        // -1 means no index was passed, and the current tab stays as it is.
        int toIndex = getInt("index", -1);
        if (-1 != toIndex) { //有定向默认跳转
            checkMainTab(toIndex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 点击空白区域 自动隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch down, the keyboard is hidden first if an EditText has focus and the touch
        // falls outside it; the event is then dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true, and clears the focus, only when v is an EditText and the touch lies outside
     * its bounds in the window. The bounds are exclusive, so a touch exactly on an edge counts as
     * outside. For a field at left 100, top 400, size 300×80, a touch at (250, 440) keeps the
     * keyboard and a touch at (250, 500) hides it.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                v.clearFocus();
                return true;
            }
        }
        return false;
    }
}
