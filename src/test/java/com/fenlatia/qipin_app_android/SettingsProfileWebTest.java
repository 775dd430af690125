package com.fenlatia.qipin_app_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.net.model.UserModel;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.area.CountryAndAreaActivity;
import com.fenlatia.qipin_app_android.ui.activity.chat.TUIC2CChatActivity;
import com.fenlatia.qipin_app_android.ui.activity.detail.event.GetStockNumEvent;
import com.fenlatia.qipin_app_android.ui.activity.invoice.InvoiceActivity;
import com.fenlatia.qipin_app_android.ui.activity.invoice.fragment.InvoiceFragment;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.fenlatia.qipin_app_android.ui.activity.photo.HeadPhotoActivity;
import com.fenlatia.qipin_app_android.ui.activity.photo.ImageActivity;
import com.fenlatia.qipin_app_android.ui.activity.photo.PhotoActivity;
import com.fenlatia.qipin_app_android.ui.activity.profile.AuthenticationActivity;
import com.fenlatia.qipin_app_android.ui.activity.profile.BindEmailActivity;
import com.fenlatia.qipin_app_android.ui.activity.profile.UpdatePasswordActivity;
import com.fenlatia.qipin_app_android.ui.activity.profile.UpdateUserNameActivity;
import com.fenlatia.qipin_app_android.ui.activity.profile.UserNameAndPasswordActivity;
import com.fenlatia.qipin_app_android.ui.activity.profile.UserProfileActivity;
import com.fenlatia.qipin_app_android.ui.activity.setting.SettingActivity;
import com.fenlatia.qipin_app_android.ui.activity.web.LookInvoiceActivity;
import com.fenlatia.qipin_app_android.ui.activity.web.WebActivity;
import com.fenlatia.qipin_app_android.ui.activity.web.WebBannerActivity;
import com.fenlatia.qipin_app_android.ui.fragment.message.event.MessageEvent;
import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.TUILogin;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Objects;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;
import wendu.dsbridge.DWebView;

/** Issue 14: update checks, IM login, language, profile and settings screens, log out, H5 pages with the native bridge. */
@RunWith(AppTestRunner.class)
public class SettingsProfileWebTest {
    private static final StubServer S = StubServer.shared();

    @After
    public void noUpdateForOthers() {
        S.setLatestVersion(1, "1.0", false);
    }

    @Test
    public void startCheckPromptsOnlyForANewerVersionAndForcesItWhenMust() {
        S.setLatestVersion(1, "1.0", true);
        ActivityController<MainActivity> same = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.waitUntil("home page", () -> Ui.shows(same.get(), "猜你喜欢"));
        Ui.pass(500);
        assertNull(Ui.dialog());
        same.pause().stop().destroy();

        Ui.call("/admin/setLatestVersion?versionCode=2&versionName=9.9&isMust=1", new JSONObject());
        ActivityController<MainActivity> newer = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.waitUntil("update prompt", () -> Ui.dialog() != null && Ui.dialog().isShowing());
        AlertDialog prompt = (AlertDialog) Ui.dialog();
        assertTrue(Ui.texts(prompt.getWindow().getDecorView()).contains(prompt.getContext().getString(R.string.has_new_version) + " 9.9"));
        assertFalse(shadowOf(prompt).isCancelable());
        assertTrue(prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
        newer.pause().stop().destroy();
    }

    @Test
    public void settingsVersionRowSaysCurrentOrOffersAnOptionalUpdate() {
        SettingActivity current = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("V1.0", text(current, R.id.tv_version_code));
        Ui.waitUntil("latest version", () -> Ui.shows(current, current.getString(R.string.this_is_lastest_version)));
        Ui.click(current, R.id.cl_version);
        Ui.pass(500);
        assertNull(Ui.dialog());

        Ui.call("/admin/setLatestVersion?versionCode=2&versionName=9.9&isMust=1", new JSONObject());
        SettingActivity older = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Ui.waitUntil("new version", () -> Ui.shows(older, older.getString(R.string.has_new_version)));
        Ui.click(older, R.id.cl_version);
        Ui.waitUntil("update prompt", () -> Ui.dialog() != null && Ui.dialog().isShowing());
        AlertDialog prompt = (AlertDialog) Ui.dialog();
        assertTrue(shadowOf(prompt).isCancelable());
        assertEquals(View.VISIBLE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void imLogsInAtStartAndAfterLoggingInFromTheMessageTab() {
        String phone = member();
        String imUser = "member_" + UserManager.getInstance().getUser().getMid();
        V2TIMManager.getInstance().logout(null);
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.waitUntil("IM login at start", () -> imUser.equals(V2TIMManager.getInstance().getLoginUser()));
        start.pause().stop().destroy();

        V2TIMManager.getInstance().logout(null);
        SpUtils.clearCustomAppProfile("token");
        UserManager.getInstance().clearUser();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.click(c.get(), R.id.ll_message);
        loginOnScreen(c.get(), started(c.get(), LoginActivity.class), phone);
        Ui.waitUntil("IM login after login", () -> imUser.equals(V2TIMManager.getInstance().getLoginUser()));
        c.pause().stop().destroy();
    }

    @Test
    public void languageChosenInSettingsRebuildsTheMainTabsAndStaysAtTheNextStart() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int[] items = {R.id.tv_ui_item_two, R.id.tv_ui_item_one, R.id.tv_ui_item_three};
        String[][] cases = {
                {"en", "Home", "Category", "Message", "Purchase", "Me"},
                {"zh_CN", "首页", "分类", "消息", "进货单", "我的"},
                {"it", "Home", "Categorie", "Messaggi", "Acquisti", "Profilo"}};
        for (int i = 0; i < cases.length; i++) {
            Ui.click(settings, R.id.cl_language);
            choose(settings, items[i]);
            Ui.pass(200);
            assertEquals(Arrays.asList(cases[i]), tabs(cases[i][0], c.get()));
            assertEquals(cases[i][0].substring(0, 2), c.get().getResources().getConfiguration().locale.getLanguage());
        }
        c.pause().stop().destroy();
        RuntimeEnvironment.setQualifiers("en-rUS"); // a new start begins in the system's language
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Arrays.asList(cases[2]), tabs("it", again.get()));
        again.pause().stop().destroy();
    }

    private static java.util.List<String> tabs(String language, Activity m) {
        assertEquals(language, SpUtils.getCustomAppProfile("language"));
        return Arrays.asList(language, text(m, R.id.tv_home), text(m, R.id.tv_sort), text(m, R.id.tv_message),
                text(m, R.id.tv_stock), text(m, R.id.tv_me));
    }

    @Test
    public void avatarPickedFromTheAlbumIsUploadedAndSaved() throws Exception {
        member();
        grantPictures();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        Ui.click(profile, R.id.cl_photo);
        choose(profile, R.id.tv_ui_item_two);
        Intent pickIntent = started(profile, HeadPhotoActivity.class);
        HeadPhotoActivity pick = Robolectric.buildActivity(HeadPhotoActivity.class, pickIntent).setup().get();
        byte[] bytes = picture("avatar");
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file("avatar", bytes))));
        Ui.waitUntil("avatar saved", () -> profile.getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast()));
        String avatar = profileOnServer().getString("avatar");
        assertEquals(avatar, UserManager.getInstance().getUser().getAvatar());
        assertTrue(Arrays.equals(bytes, download(avatar)));
    }

    @Test
    public void nicknameNeedsFourCharactersThenIsSavedAsTypedAndShown() {
        member();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        Ui.click(profile, R.id.cl_username);
        Intent intent = started(profile, UpdateUserNameActivity.class);
        UpdateUserNameActivity edit = Robolectric.buildActivity(UpdateUserNameActivity.class, intent).setup().get();
        EditText name = edit.findViewById(R.id.et_username);
        name.setText("");
        assertFalse(edit.findViewById(R.id.tv_sure).isEnabled());
        Ui.click(edit, R.id.tv_sure);
        assertEquals(edit.getString(R.string.nickname_not_empty), ShadowToast.getTextOfLatestToast());
        name.setText("abc");
        Ui.click(edit, R.id.tv_sure);
        assertEquals(edit.getString(R.string.nickname_length_must_four), ShadowToast.getTextOfLatestToast());
        name.setText("    "); // four spaces pass the screen's checks
        Ui.click(edit, R.id.tv_sure);
        Ui.waitUntil("name saved", edit::isFinishing);
        shadowOf(profile).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("    ", text(profile, R.id.tv_username));
        assertEquals("    ", profileOnServer().getString("memberName"));
    }

    @Test
    public void emailIsBoundAfterAnSmsCheck() {
        String phone = member();
        UserNameAndPasswordActivity account = accountScreen(phone);
        Ui.click(account, R.id.cl_email);
        Intent authIntent = started(account, AuthenticationActivity.class);
        AuthenticationActivity auth = smsCheck(authIntent, phone);
        Intent bindIntent = started(auth, BindEmailActivity.class);
        BindEmailActivity bind = Robolectric.buildActivity(BindEmailActivity.class, bindIntent).setup().get();
        String mail = "m" + phone + "@example.com";
        ((EditText) bind.findViewById(R.id.et_email)).setText(mail);
        Ui.click(bind, R.id.tv_get_code);
        Ui.waitUntil("mail code", () -> S.lastCode(mail) != null);
        ((EditText) bind.findViewById(R.id.et_code)).setText(S.lastCode(mail));
        Ui.click(bind, R.id.tv_sure);
        Ui.waitUntil("mail bound", bind::isFinishing);
        shadowOf(auth).receiveResult(bindIntent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertTrue(auth.isFinishing());
        shadowOf(account).receiveResult(authIntent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        assertEquals(mail, text(account, R.id.tv_email));
        assertEquals(mail, Ui.call("/personal/queryMemberContact?token=" + token(), null).getJSONObject("data").getString("mail"));
    }

    @Test
    public void passwordMustBeSixAndRepeatedThenTheAccountLogsInWithIt() {
        String phone = member();
        UserNameAndPasswordActivity account = accountScreen(phone);
        Ui.click(account, R.id.cl_update_password);
        AuthenticationActivity auth = smsCheck(started(account, AuthenticationActivity.class), phone);
        Intent intent = started(auth, UpdatePasswordActivity.class);
        UpdatePasswordActivity set = Robolectric.buildActivity(UpdatePasswordActivity.class, intent).setup().get();
        String[][] tries = {{"12345", "12345", set.getString(R.string.password_is_too_short_please_re_enter)},
                {"123456", "1234567", set.getString(R.string.password_is_not_disaccord_please_re_enter)},
                {"abc123", "abc123", set.getString(R.string.update_success)}};
        for (String[] t : tries) {
            ((EditText) set.findViewById(R.id.et_password)).setText(t[0]);
            ((EditText) set.findViewById(R.id.et_password_confirm)).setText(t[1]);
            Ui.pass(1100);
            Ui.click(set, R.id.tv_sure);
            Ui.waitUntil(t[2], () -> t[2].equals(ShadowToast.getTextOfLatestToast()));
        }
        shadowOf(auth).receiveResult(intent, shadowOf(set).getResultCode(), null);
        assertTrue(auth.isFinishing());
        JSONObject login = new JSONObject();
        login.put("username", phone);
        login.put("password", "abc123");
        assertEquals(0, Ui.call("/login/loginBySecret", login).getIntValue("code"));
    }

    @Test
    public void onlineServiceOpensTheServiceChatAlsoAfterLoggingInAgain() {
        String phone = member();
        V2TIMManager.getInstance().logout(null);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Ui.click(settings, R.id.cl_suggestion);
        Intent chat = started(settings, TUIC2CChatActivity.class);
        assertEquals("在线客服", chat.getStringExtra("chatName"));
        assertEquals("service_admin", chat.getStringExtra("chatId"));
        assertEquals(V2TIMManager.V2TIM_STATUS_LOGINED, V2TIMManager.getInstance().getLoginStatus());

        JSONObject expire = new JSONObject(); // the server ends the session; the app still holds it
        expire.put("token", token());
        Ui.call("/login/logout", expire);
        Ui.click(settings, R.id.cl_suggestion);
        loginOnScreen(settings, started(settings, LoginActivity.class), phone);
        started(settings, TUIC2CChatActivity.class);
        assertTrue(UserManager.getInstance().isLogin());

        expire.put("token", token()); // ended again, with IM logged out: the IM account request is refused
        Ui.call("/login/logout", expire);
        V2TIMManager.getInstance().logout(null);
        Ui.click(settings, R.id.cl_suggestion);
        Intent login = started(settings, LoginActivity.class);
        assertFalse(Ui.dialog().isShowing());
        loginOnScreen(settings, login, phone);
        started(settings, TUIC2CChatActivity.class);
    }

    @Test
    public void logoutClearsTheSessionZeroesTheBadgesAndLeavesIm() throws Exception {
        member();
        String token = token();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.waitUntil("IM login", () -> V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED);
        EventBus.getDefault().post(new GetStockNumEvent(3, true));
        EventBus.getDefault().post(new MessageEvent(2, 4));
        View stock = badge(c.get(), "mStockBadge"), message = badge(c.get(), "mMessageBadge");
        assertEquals(View.VISIBLE, stock.getVisibility());
        assertEquals(View.VISIBLE, message.getVisibility());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Ui.click(settings, R.id.tv_logout);
        Ui.click(Ui.dialog().findViewById(R.id.tv_ui_confirm));
        Ui.waitUntil("logged out", settings::isFinishing);
        assertEquals(settings.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isLogin());
        assertTrue(TextUtils.isEmpty(token()));
        assertEquals(View.GONE, stock.getVisibility());
        assertEquals(View.GONE, message.getVisibility());
        assertEquals(V2TIMManager.V2TIM_STATUS_LOGOUT, V2TIMManager.getInstance().getLoginStatus());
        assertEquals(111, Ui.call("/personal/queryMemberShortInfo?token=" + token, null).getIntValue("code"));
        c.pause().stop().destroy();
    }

    @Test
    public void webPageUsesTheNativeBridge() throws Exception {
        member();
        grantPictures();
        UserModel user = UserManager.getInstance().getUser();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", "pages/invoice/index")).setup().get();
        DWebView view = web.findViewById(R.id.webview);
        String url = Constants.h5_url + "pages/invoice/index";
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie(url);
        assertTrue(cookie, cookie.contains("token=" + token()) && cookie.contains("mid=" + user.getMid()) && cookie.contains("platform=android"));
        DWebView.Bridge page = (DWebView.Bridge) shadowOf(view).getJavascriptInterface("_dsbridge");
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://example.com/", null);
        assertEquals("", JSON.parseObject(page.call("appInfo", "{}")).getString("token"));
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        JSONObject info = JSON.parseObject(page.call("appInfo", "{}"));
        assertEquals(token(), info.getString("token"));
        assertEquals(user.getMid(), info.getIntValue("mid"));

        page.call("setTitle", "我的发票");
        Ui.waitUntil("title", () -> "我的发票".equals(text(web, R.id.tv_title)));
        page.call("loading", "{\"show\":\"1\"}");
        Ui.pass(50);
        Dialog wait = Ui.dialog();
        assertTrue(wait.isShowing());
        page.call("loading", "{\"show\":\"0\"}");
        Ui.pass(50);
        assertFalse(wait.isShowing());

        page.callAsync("chooseCountryCode", "{}", "onArea");
        shadowOf(web).receiveResult(started(web, CountryAndAreaActivity.class), Activity.RESULT_OK, new Intent().putExtra("area_code", "0086"));
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("onArea(\"+0086\")"));

        page.callAsync("chooseImage", "{\"count\":2}", "onImages");
        choose(web, R.id.tv_ui_item_two);
        PhotoActivity pick = Robolectric.buildActivity(PhotoActivity.class, started(web, PhotoActivity.class)).setup().get();
        byte[] one = picture("one"), two = picture("two");
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(file("one", one)));
        clip.addItem(new ClipData.Item(Uri.fromFile(file("two", two))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivity(), Activity.RESULT_OK, picked);
        Ui.waitUntil("urls handed to the page", () -> shadowOf(view).getLastEvaluatedJavascript().contains("onImages("));
        String js = shadowOf(view).getLastEvaluatedJavascript();
        String[] urls = ((String) JSON.parse(js.substring(js.indexOf("onImages(") + 9, js.lastIndexOf(")")))).split(";");
        assertEquals(js, 2, urls.length);
        assertTrue(js, Arrays.equals(one, download(urls[0])) && Arrays.equals(two, download(urls[1])));

        page.call("viewPDF", "{\"url\":\"" + urls[0] + "\"}");
        assertEquals(urls[0], started(web, LookInvoiceActivity.class).getStringExtra("url"));
        page.call("savePDF", "{\"url\":\"" + urls[1] + "\"}");
        Ui.waitUntil("saved", () -> "已保存至手机".equals(ShadowToast.getTextOfLatestToast()));
        page.call("previewImage", "{\"urls\":[\"" + urls[0] + "\"]}");
        started(web, ImageActivity.class);
        page.call("openWebview", "{\"url\":\"pages/invoice/edit\"}");
        Intent child = started(web, WebActivity.class);
        assertEquals("pages/invoice/edit", child.getStringExtra("url"));
        shadowOf(web).receiveResult(child, 2098, null);
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("refresh()"));
        page.call("close", "{}");
        assertTrue(web.isFinishing());
        assertEquals(2098, shadowOf(web).getResultCode());
    }

    @Test
    public void pagesReloadWithTheNewSessionAfterALoginAskedByThePage() {
        String phone = member();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", "pages/invoice/edit?id=1")).setup().get();
        reloadsAfterPageLogin(web, web.findViewById(R.id.webview), web, phone, Constants.h5_url + "pages/invoice/edit?id=1");
        // the edit page is asked before the screen closes
        Ui.click(web, R.id.iv_back);
        DWebView view = web.findViewById(R.id.webview);
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("canBack()"));
        assertFalse(web.isFinishing());
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("\"1\"");
        assertTrue(web.isFinishing());

        String banner = Constants.h5_url + "pages/mine/mineaward";
        WebBannerActivity bannerPage = Robolectric.buildActivity(WebBannerActivity.class, new Intent().putExtra("url", banner)).setup().get();
        reloadsAfterPageLogin(bannerPage, bannerPage.findViewById(R.id.webview), bannerPage, phone, banner);

        InvoiceActivity invoices = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
        Ui.pass(100);
        View fragment = null;
        for (Fragment f : invoices.getSupportFragmentManager().getFragments()) if (f instanceof InvoiceFragment && fragment == null) fragment = f.getView();
        reloadsAfterPageLogin(invoices, fragment.findViewById(R.id.webview), invoices, phone, Constants.h5_url + "pages/mine/invoicemanagement");
    }

    /** A banner page of another host: the token goes to its own pages only, and after a login asked by the page it is reloaded with the new session. */
    @Test
    public void bannerPageGivesTheTokenOnlyToItsOwnSiteAndReloadsWithTheNewSession() {
        String phone = member();
        String banner = "http://localhost:" + S.port() + "/h5/pages/mine/mineaward";
        WebBannerActivity page = Robolectric.buildActivity(WebBannerActivity.class, new Intent().putExtra("url", banner)).setup().get();
        DWebView view = page.findViewById(R.id.webview);
        DWebView.Bridge bridge = (DWebView.Bridge) shadowOf(view).getJavascriptInterface("_dsbridge");
        shadowOf(view).getWebViewClient().onPageStarted(view, banner, null);
        assertEquals(token(), JSON.parseObject(bridge.call("appInfo", "{}")).getString("token"));
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://example.com/", null);
        assertEquals("", JSON.parseObject(bridge.call("appInfo", "{}")).getString("token"));
        reloadsAfterPageLogin(page, view, page, phone, banner);
    }

    @Test
    public void avatarCompressionThatFailsClosesTheWaitAndSaysSo() throws Exception {
        member();
        grantPictures();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        Ui.click(profile, R.id.cl_photo);
        choose(profile, R.id.tv_ui_item_two);
        HeadPhotoActivity pick = Robolectric.buildActivity(HeadPhotoActivity.class, started(profile, HeadPhotoActivity.class)).setup().get();
        File big = file("big", new byte[200 * 1024]); // over the 100 KB left as they are, so it is compressed
        File cache = new File(profile.getCacheDir(), "luban_disk_cache");
        cache.delete();
        assertTrue(cache.createNewFile()); // a file where the compressed copies go: compression fails
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        Ui.waitUntil("failure said", () -> "图片压缩失败，请重新上传图片".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Ui.dialog().isShowing());
        cache.delete();
    }

    /** DSBridge runs the page's synchronous calls on its JavaBridge thread; Android lets only the UI thread touch views. */
    @Test
    public void setTitleFromTheBridgeThreadChangesTheTitleOnTheUiThread() throws Exception {
        for (Activity screen : new Activity[]{
                Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", "pages/mine/mineaward")).setup().get(),
                Robolectric.buildActivity(WebBannerActivity.class, new Intent().putExtra("url", Constants.h5_url + "pages/mine/mineaward")).setup().get()}) {
            DWebView.Bridge page = (DWebView.Bridge) shadowOf((DWebView) screen.findViewById(R.id.webview)).getJavascriptInterface("_dsbridge");
            Thread[] changedOn = new Thread[1];
            ((TextView) screen.findViewById(R.id.tv_title)).addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence t, int a, int b, int c) { }
                public void onTextChanged(CharSequence t, int a, int b, int c) { }
                public void afterTextChanged(Editable t) { changedOn[0] = Thread.currentThread(); }
            });
            page.call("setTitle", "活动");
            Ui.pass(50);
            assertEquals("活动", text(screen, R.id.tv_title));
            assertEquals(Looper.getMainLooper().getThread(), changedOn[0]);
        }
    }

    /** A fresh member of this range (0039 33314xxxxx), registered by SMS login with its interests chosen, session stored as the login screen does. */
    private static String member() {
        String phone = "33314" + (10000 + new Random().nextInt(90000));
        JSONObject body = new JSONObject();
        body.put("countryCode", "0039");
        body.put("phoneNum", phone);
        Ui.call("/login/queryVerifyCode", body);
        body.put("verifyCode", S.lastCode("0039" + phone));
        String token = Ui.call("/login/loginByNoSecret", body).getJSONObject("data").getString("token");
        JSONObject interests = new JSONObject();
        interests.put("token", token);
        interests.put("ids", "1");
        Ui.call("/home/addSelectedCategoryList", interests);
        SpUtils.addCustomAppProfile("token", token);
        UserModel user = new Gson().fromJson(Ui.call("/personal/queryMemberShortInfo?token=" + token, null).getString("data"), UserModel.class);
        user.setToken(token);
        UserManager.getInstance().saveUser(user);
        return phone;
    }

    private static String token() {
        return SpUtils.getCustomAppProfile("token");
    }

    private static JSONObject profileOnServer() {
        return Ui.call("/personal/queryMemberShortInfo?token=" + token(), null).getJSONObject("data");
    }

    /** Waits until `from` has started a screen, checks its class and answers its intent. */
    private static Intent started(Activity from, Class<?> type) {
        Ui.waitUntil(type.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Logs in by SMS on the login screen `from` opened and hands the screen's result back to `from`. */
    private static void loginOnScreen(Activity from, Intent intent, String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        Ui.click(login, R.id.iv_agree);
        String old = S.lastCode("0039" + phone);
        Ui.click(login, R.id.tv_get_code);
        Ui.waitUntil("SMS code", () -> !Objects.equals(old, S.lastCode("0039" + phone)));
        ((EditText) login.findViewById(R.id.et_code)).setText(S.lastCode("0039" + phone));
        Ui.pass(1100);
        Ui.click(login, R.id.this_login);
        Ui.waitUntil("logged in", login::isFinishing);
        shadowOf(from).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    /** The page asks to log in: session cleared, login screen; after the login the page is reloaded with the new token as cookie. */
    private static void reloadsAfterPageLogin(Activity screen, DWebView view, Activity host, String phone, String url) {
        String oldToken = token();
        ((DWebView.Bridge) shadowOf(view).getJavascriptInterface("_dsbridge")).call("login", "{}");
        assertFalse(UserManager.getInstance().isLogin());
        loginOnScreen(host, started(host, LoginActivity.class), phone);
        assertTrue(UserManager.getInstance().isLogin());
        assertFalse(oldToken.equals(token()));
        assertEquals(screen.getClass().getSimpleName(), 1, shadowOf(view).getReloadInvocations());
        assertTrue(CookieManager.getInstance().getCookie(url).contains("token=" + token()));
    }

    private static UserNameAndPasswordActivity accountScreen(String phone) {
        UserNameAndPasswordActivity account = Robolectric.buildActivity(UserNameAndPasswordActivity.class).setup().get();
        Ui.waitUntil("contact", () -> phone.equals(text(account, R.id.tv_phone)));
        return account;
    }

    /** The re-authentication screen: SMS code to the member's phone, checked on the server. */
    private static AuthenticationActivity smsCheck(Intent intent, String phone) {
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
        assertEquals("+0039", text(auth, R.id.tv_area));
        String old = S.lastCode("0039" + phone);
        Ui.click(auth, R.id.tv_get_code);
        Ui.waitUntil("SMS code", () -> !Objects.equals(old, S.lastCode("0039" + phone)));
        ((EditText) auth.findViewById(R.id.et_code)).setText(S.lastCode("0039" + phone));
        Ui.pass(1100);
        Ui.click(auth, R.id.tv_next);
        return auth;
    }

    private static void grantPictures() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Picks an entry of the 拍照 / 从相册选择 sheet the screen shows. */
    private static void choose(FragmentActivity screen, int item) {
        Ui.pass(50);
        DialogFragment sheet = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (f instanceof DialogFragment) sheet = (DialogFragment) f;
        Ui.click(sheet.getDialog().findViewById(item));
    }

    private static byte[] picture(String name) {
        byte[] bytes = new byte[2048];
        new Random(name.hashCode()).nextBytes(bytes);
        return bytes;
    }

    private static File file(String name, byte[] bytes) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".jpg");
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static byte[] download(String url) throws IOException {
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View badge(MainActivity main, String field) throws Exception {
        Field f = MainActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        return (View) f.get(main);
    }
}
