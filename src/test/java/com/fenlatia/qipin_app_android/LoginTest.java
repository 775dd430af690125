/*
 * Robolectric tests that walk the login flows end to end against the StubServer: SMS login with an
 * area picked from the list, password login, WeChat login and phone binding, a forgotten password,
 * interest choice after a first login and from settings, and the agreement pages. Screens are
 * built with Robolectric and driven through their views. The next screen is read from the
 * started-intent queue by peeking, so the intent stays queued for the step that opens that screen.
 * register and interests call the server directly to seed or read state, and SpUtils and
 * UserManager are checked for the session each flow leaves behind.
 */
package com.fenlatia.qipin_app_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.net.model.UserModel;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.ui.activity.area.CountryAndAreaActivity;
import com.fenlatia.qipin_app_android.ui.activity.interest.InterestSelectActivity;
import com.fenlatia.qipin_app_android.ui.activity.login.BindPhoneActivity;
import com.fenlatia.qipin_app_android.ui.activity.login.ForgetPasswordActivity;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.fenlatia.qipin_app_android.ui.activity.login.SetNewPasswordActivity;
import com.fenlatia.qipin_app_android.ui.activity.setting.SettingActivity;
import com.fenlatia.qipin_app_android.ui.activity.splash.SplashActivity;
import com.fenlatia.qipin_app_android.ui.activity.web.WebActivity;
import com.fenlatia.qipin_app_android.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 6–12: log in (SMS, password, WeChat), bind phone, forgot password, interests, agreement pages. */
@RunWith(AppTestRunner.class)
public class LoginTest {

    /**
     * Sets the field's whole text and fails with a ClassCastException if the id is not an
     * EditText.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the first row of the list that shows the text. */
    static void clickRow(Activity a, int listId, String text) {
        // Only rows the RecyclerView has laid out as children are searched, so a row scrolled off
        // screen is not found.
        RecyclerView list = a.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Ui.texts(row).contains(text)) {
                Ui.click(row);
                return;
            }
        }
        // The failure lists every text in the list, to show what was there instead.
        throw new AssertionError("no row " + text + " in " + Ui.texts(list));
    }

    static String started(Activity a) {
        // peekNextStartedActivity leaves the intent queued, so started can run repeatedly inside a
        // wait condition and the same screen can still be opened afterwards.
        Intent intent = shadowOf(a).peekNextStartedActivity();
        // The answer is null while nothing has been started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Registers an unknown phone on the server by SMS and stores the session as the login screen does after a first login (token only). */
    static String register(String cc, String phone) {
        JSONObject body = new JSONObject();
        body.put("countryCode", cc);
        body.put("phoneNum", phone);
        // Asking for a code makes the stub hold one under country code plus phone. For example,
        // 0039 with 3339000002 gives 00393339000002, which the next line reads back.
        Ui.call("/login/queryVerifyCode", body);
        body.put("verifyCode", StubServer.shared().lastCode(cc + phone));
        // The same body, now carrying verifyCode, logs in, and the token comes from data.token.
        String token = Ui.call("/login/loginByNoSecret", body).getJSONObject("data").getString("token");
        // Only the token is stored and no user is saved, which is the state
        // firstLoginChoosesInterestsThenMain expects before it waits for a user.
        SpUtils.addCustomAppProfile("token", token);
        return token;
    }

    static JSONArray interests(String token) {
        // The token travels in the query string, so no body is sent.
        return Ui.call("/home/queryCategoryList?token=" + token, null).getJSONArray("data");
    }

    static String selected(String token) {
        StringBuilder out = new StringBuilder();
        // Categories whose isSelected is 1 are joined by spaces in the server's order, for example
        // 服装 配饰. trim drops the trailing space, and with nothing selected the answer is an empty
        // string.
        for (Object o : interests(token)) if (((JSONObject) o).getIntValue("isSelected") == 1) out.append(((JSONObject) o).getString("category")).append(' ');
        return out.toString().trim();
    }

    /** Job 6: area picked from the list, code sent and counted down, privacy agreed in the dialog, new member → interests. */
    @Test
    public void smsLoginWithPickedAreaRegistersAndOpensInterests() {
        // The controller is kept so the screen can be paused, stopped and destroyed at the end.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        Ui.click(login, R.id.tv_area);
        CountryAndAreaActivity area = Ui.next(login, CountryAndAreaActivity.class);
        Ui.waitUntil("area list", () -> Ui.shows(area, "中国"));
        clickRow(area, R.id.recycler_view, "中国");
        assertTrue(area.isFinishing());
        // The picker has finished with a result. receiveResult hands its request intent, result
        // code and data back to the login screen, as Robolectric does not pass results between
        // activities by itself.
        shadowOf(login).receiveResult(area.getIntent(), shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        assertEquals("+0086", ((TextView) login.findViewById(R.id.tv_area)).getText().toString());

        type(login, R.id.et_phone, "13900000001");
        Ui.click(login, R.id.tv_get_code);
        Ui.waitUntil("code sent", () -> login.getString(R.string.verification_code_send).equals(ShadowToast.getTextOfLatestToast()));
        TextView getCode = login.findViewById(R.id.tv_get_code);
        // Once the code is sent, the button is disabled and counts down. It shows 60s at once and
        // two counts lower after pass(2000).
        assertFalse(getCode.isEnabled());
        assertEquals("60s", getCode.getText().toString());
        Ui.pass(2000);
        assertEquals("58s", getCode.getText().toString());

        // The stub's code for 0086 plus 13900000001 is typed, so this login succeeds for a phone
        // the server did not know.
        type(login, R.id.et_code, StubServer.shared().lastCode("008613900000001"));
        Ui.click(login, R.id.this_login);
        // No agreement was ticked, so confirming the dialog is what lets the login go on.
        Ui.click(Ui.dialog().findViewById(R.id.tv_ui_confirm));
        Ui.waitUntil("interest screen", () -> started(login) != null);
        assertEquals(InterestSelectActivity.class.getName(), started(login));
        String token = SpUtils.getCustomAppProfile("token");
        // The contact data for the stored token confirms the new account carries this phone.
        assertEquals("13900000001", Ui.call("/personal/queryMemberContact?token=" + token, null).getJSONObject("data").getString("mobile"));
        // Running the rest of the lifecycle tears the screen down before the next test.
        controller.pause().stop().destroy();
    }

    /** Job 7: account + password logs the seeded member in, saves the user and closes the screen. */
    @Test
    public void passwordLoginSavesTheUserAndCloses() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.click(login, R.id.tv_password_login);
        // Password mode hides the phone field, and the account is typed into et_email.
        assertEquals(View.GONE, login.findViewById(R.id.et_phone).getVisibility());
        type(login, R.id.et_email, "3331234567");
        type(login, R.id.et_password, "123456");
        // Ticking the agreement directly means no dialog appears on login.
        Ui.click(login, R.id.iv_agree);
        Ui.click(login, R.id.this_login);
        Ui.waitUntil("login closes", login::isFinishing);
        // 1123 is the result code the login screen is expected to set when it closes after
        // success.
        assertEquals(1123, shadowOf(login).getResultCode());
        UserModel user = UserManager.getInstance().getUser();
        // The member seeded as 3331234567 has mid 1.
        assertEquals(1, user.getMid());
        String token = UserManager.getInstance().getToken();
        // The token in UserManager and the one in SpUtils must be the same.
        assertEquals(SpUtils.getCustomAppProfile("token"), token);
        // Code 0 from the member-info call shows the server accepts the saved token.
        assertEquals(0, Ui.call("/personal/queryMemberShortInfo?token=" + token, null).getIntValue("code"));
    }

    /** Job 8: with WeChat installed the auth request goes to WeChat; the code WXEntryActivity keeps logs in on resume. */
    @Test
    public void wechatLoginSendsAuthAndLogsInWithTheReturnedCode() {
        // A package named like WeChat is installed, carrying the certificate taken from the SDK,
        // so the SDK's check passes and the auth request is really started.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(wechatCertificate())};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        Ui.click(login, R.id.iv_agree);
        Ui.click(login, R.id.iv_wechat);
        // The request is started through the application context, so the application's queue is
        // read and not the activity's.
        Intent auth = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("auth request sent to WeChat", auth);
        assertEquals("com.tencent.mm", auth.getComponent().getPackageName());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "member"; // the server's WeChat code for the seeded member
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // WXEntryActivity takes the response and finishes. The login screen only acts on the kept
        // code when it resumes.
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        // Pause then resume makes onResume run again, which is where the kept code is used for the
        // login.
        controller.pause().resume();
        Ui.waitUntil("login closes", login::isFinishing);
        assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, UserManager.getInstance().getUser().getMid());
        // The open id is stored as wx_ plus the response code, and the kept weixin_code is cleared
        // after use.
        assertEquals("wx_member", SpUtils.getCustomAppProfile("app_open_id"));
        assertEquals("", SpUtils.getCustomAppProfile("weixin_code"));
    }

    /** Job 9: a WeChat account without a phone is sent to bind one; binding a new phone goes on to interests. */
    @Test
    public void wechatAccountWithoutPhoneBindsOne() {
        // Storing a code before the screen is built makes the login screen act on it at its first
        // resume, without any tap.
        SpUtils.addCustomAppProfile("weixin_code", "job9-fresh");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.waitUntil("bind screen", () -> started(login) != null);
        assertEquals(login.getString(R.string.authorization_success), ShadowToast.getTextOfLatestToast());
        BindPhoneActivity bind = Ui.next(login, BindPhoneActivity.class);
        type(bind, R.id.et_phone, "3339000001");
        Ui.click(bind, R.id.tv_get_code);
        // The key 00393339000001 shows the bind screen sends with area 0039 when no area is
        // picked.
        Ui.waitUntil("code sent", () -> StubServer.shared().lastCode("00393339000001") != null);
        type(bind, R.id.et_code, StubServer.shared().lastCode("00393339000001"));
        Ui.click(bind, R.id.tv_login);
        Ui.waitUntil("interest screen", () -> started(bind) != null);
        // Binding a phone the server did not know leads on to interest selection, as a first SMS
        // login does.
        assertEquals(InterestSelectActivity.class.getName(), started(bind));
        JSONObject contact = Ui.call("/personal/queryMemberContact?token=" + SpUtils.getCustomAppProfile("token"), null).getJSONObject("data");
        assertEquals("3339000001", contact.getString("mobile"));
        // The open id follows the same wx_ plus code rule as in the WeChat login test.
        assertEquals("wx_job9-fresh", SpUtils.getCustomAppProfile("app_open_id"));
    }

    /** Job 10: SMS check, new password, then logged in on the main screen; the server takes the new password. */
    @Test
    public void forgotPasswordSetsANewOneAndLogsIn() {
        // The member is created first so the phone has an account, then the token is dropped so
        // the flow starts logged out.
        register("0039", "3339000002");
        SpUtils.clearCustomAppProfile("token");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.click(login, R.id.tv_password_login);
        Ui.click(login, R.id.tv_forget_password);
        ForgetPasswordActivity forget = Ui.next(login, ForgetPasswordActivity.class);
        type(forget, R.id.et_phone, "3339000002");
        Ui.click(forget, R.id.tv_get_code);
        Ui.waitUntil("code sent", () -> forget.getString(R.string.verification_code_send).equals(ShadowToast.getTextOfLatestToast()));
        type(forget, R.id.et_code, StubServer.shared().lastCode("00393339000002"));
        Ui.click(forget, R.id.tv_next);
        // The new-password screen is opened from the intent the forgot screen started.
        Ui.waitUntil("new password screen", () -> started(forget) != null);
        SetNewPasswordActivity set = Ui.next(forget, SetNewPasswordActivity.class);
        type(set, R.id.et_password, "secret9");
        type(set, R.id.et_password_two, "secret9");
        Ui.click(set, R.id.tv_login);
        Ui.waitUntil("main screen", () -> started(set) != null);
        assertEquals(MainActivity.class.getName(), started(set));
        // After setting the password, the user is saved with this phone and the main screen is
        // started.
        assertEquals("3339000002", UserManager.getInstance().getUser().getMobile());
        // A fresh login with the new password answers code 0, which shows the server changed the
        // password.
        JSONObject body = new JSONObject();
        body.put("username", "3339000002");
        body.put("password", "secret9");
        assertEquals(0, Ui.call("/login/loginBySecret", body).getIntValue("code"));
    }

    /** Job 11 after a first login: pick two interests, confirm → stored on the server, user saved, main screen. */
    @Test
    public void firstLoginChoosesInterestsThenMain() {
        String token = register("0086", "13900000002");
        InterestSelectActivity pick = Robolectric.buildActivity(InterestSelectActivity.class).setup().get();
        Ui.waitUntil("categories", () -> Ui.shows(pick, "配饰"));
        // With nothing picked, confirm stays disabled.
        assertFalse(pick.findViewById(R.id.tv_sure).isEnabled());
        clickRow(pick, R.id.recycler_view, "服装");
        clickRow(pick, R.id.recycler_view, "配饰");
        assertTrue(pick.findViewById(R.id.tv_sure).isEnabled());
        Ui.click(pick, R.id.tv_sure);
        Ui.waitUntil("main screen", () -> started(pick) != null);
        assertEquals(MainActivity.class.getName(), started(pick));
        assertTrue(pick.isFinishing());
        // Both picks are stored on the server, listed in its order.
        assertEquals("服装 配饰", selected(token));
        // The user is saved after the main screen has started, so it is waited for on its own.
        Ui.waitUntil("user saved", () -> UserManager.getInstance().getUser() != null);
        assertEquals("13900000002", UserManager.getInstance().getUser().getMobile());
    }

    /** Job 11 from settings: the screen shows the current choice; a change is saved and the screen just closes. */
    @Test
    public void settingsChangesInterests() {
        String token = register("0039", "3339000003");
        // The member info is saved with its token by hand, so settings runs as a logged-in member.
        UserModel user = new Gson().fromJson(Ui.call("/personal/queryMemberShortInfo?token=" + token, null).getString("data"), UserModel.class);
        user.setToken(token);
        UserManager.getInstance().saveUser(user);
        JSONObject body = new JSONObject();
        body.put("token", token);
        // Category id 2 is stored as chosen before the screen opens. That is why confirm is
        // already enabled at 388.
        body.put("ids", "2");
        Ui.call("/home/addSelectedCategoryList", body);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Ui.click(settings, R.id.cl_purchase_intention);
        InterestSelectActivity pick = Ui.next(settings, InterestSelectActivity.class);
        // The url extra set to setting is how the picker knows it was opened from settings.
        assertEquals("setting", pick.getIntent().getStringExtra("url"));
        Ui.waitUntil("categories", () -> Ui.shows(pick, "配饰"));
        assertTrue(pick.findViewById(R.id.tv_sure).isEnabled());
        // The result 配饰 alone shows the tap on 鞋包 removed the stored choice and the tap on 配饰
        // added one.
        clickRow(pick, R.id.recycler_view, "鞋包");
        clickRow(pick, R.id.recycler_view, "配饰");
        Ui.click(pick, R.id.tv_sure);
        Ui.waitUntil("screen closes", pick::isFinishing);
        // From settings, confirm only closes the picker and starts no other screen.
        assertEquals(null, started(pick));
        assertEquals("配饰", selected(token));
    }

    /** Job 11 when the list failed to load: select-all on the empty list leaves confirm off. */
    @Test
    public void selectAllOnAnEmptyListLeavesConfirmOff() {
        // The next category request fails, so the list stays empty.
        StubServer.shared().failNext("/home/queryCategoryList");
        InterestSelectActivity empty = Robolectric.buildActivity(InterestSelectActivity.class).setup().get();
        Ui.waitUntil("load failed", Ui::idle);
        Ui.pass(50);
        // Select-all is tapped only after the failed load has been handled, so the list is known
        // to be empty.
        Ui.click(empty, R.id.ll_all_select);
        assertFalse(empty.findViewById(R.id.tv_sure).isEnabled());
    }

    /** Job 12: the agreement, privacy and about links from splash, login and settings open the H5 pages. */
    @Test
    public void agreementPrivacyAndAboutOpenTheirPages() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen shows its privacy dialog on start.
        Ui.waitUntil("privacy dialog", () -> Ui.dialog() != null && Ui.dialog().isShowing());
        TextView message = Ui.dialog().findViewById(R.id.tv_message_message);
        Spanned text = (Spanned) message.getText();
        // Every clickable span in the message is clicked in turn. The span text decides the page:
        // the 《用户协议》 span must open agreement and every other span privacy.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(message);
            String link = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            assertOpens(splash, link.equals("《用户协议》") ? "pages/setting/agreement" : "pages/setting/privacy");
        }

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.click(login, R.id.tv_user_agreement);
        assertOpens(login, "pages/setting/agreement");
        Ui.click(login, R.id.tv_privacy);
        assertOpens(login, "pages/setting/privacy");

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Ui.click(settings, R.id.tv_user_agreement);
        assertOpens(settings, "pages/setting/agreement");
        Ui.click(settings, R.id.tv_privacy);
        assertOpens(settings, "pages/setting/privacy");
        Ui.click(settings, R.id.cl_about);
        assertOpens(settings, "pages/setting/about");

        WebActivity about = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", "pages/setting/about")).setup().get();
        // The web screen loads the stub's H5 base URL joined with the relative path, so the URL is
        // h5Url plus pages/setting/about.
        assertEquals(StubServer.shared().h5Url() + "pages/setting/about", shadowOf(findWeb(about.getWindow().getDecorView())).getLastLoadedUrl());
    }

    /** WeChat's signing certificate, as the WeChat SDK checks it before it sends a request (read from the SDK's class). */
    static String wechatCertificate() {
        // The SDK class file is read as a resource. ISO-8859-1 maps each byte to one char, so any
        // hex text inside comes through unchanged, and the \A delimiter makes next return the
        // whole stream.
        try (InputStream in = WXAPIFactory.class.getResourceAsStream("WXApiImplComm.class")) {
            // The first run of lowercase hex digits starting with the fixed prefix is taken as the
            // certificate, and the test fails if none is found.
            Matcher m = Pattern.compile("308202eb[0-9a-f]+").matcher(new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next());
            assertTrue(m.find());
            return m.group();
        } catch (IOException e) {
            // A read error fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    static void assertOpens(Activity from, String url) {
        // The intent is consumed, so consecutive assertOpens calls each check the next page in the
        // order the clicks opened them.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("page " + url, intent);
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
    }

    static android.webkit.WebView findWeb(View v) {
        // A depth-first search of the view tree answers the first WebView found, or null if there
        // is none.
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView w = findWeb(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }
}
