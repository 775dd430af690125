/*
 * Checks the lib_base rules that screens share, each through a screen that uses it:
 * activity-result callbacks on BaseUIActivity, the password button's enabling and tap throttle,
 * tab badges fed by EventBus, one-time tab loading, the collapsible spec list, the privacy prompt,
 * token expiry, model serialization and image-save failures. Host is a bare BaseUIActivity for the
 * rules no single screen exercises whole, and member() logs in through the StubServer by SMS code
 * and stores the session in SpUtils and UserManager as the login screen does. These tests touch
 * process-wide state: preferences, the UserManager instance, the default EventBus and
 * PurchaseTwoView's static open flag, so the spec test resets that flag before and after it runs.
 */
package com.fenlatia.qipin_app_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.GoodsSpecListModel;
import com.fenlatia.lib_base.net.model.UserModel;
import com.fenlatia.lib_base.util.file.FileUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.ui.activity.detail.event.GetStockNumEvent;
import com.fenlatia.qipin_app_android.ui.activity.detail.purchase.PurchaseTwoView;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.fenlatia.qipin_app_android.ui.activity.profile.UpdatePasswordActivity;
import com.fenlatia.qipin_app_android.ui.activity.profile.UserNameAndPasswordActivity;
import com.fenlatia.qipin_app_android.ui.activity.splash.SplashActivity;
import com.fenlatia.qipin_app_android.ui.fragment.message.event.MessageEvent;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The lib_base rules the screens rest on, driven through the screens that use them. */
@RunWith(AppTestRunner.class)
public class LibBaseRulesTest {

    /** A bare screen on BaseUIActivity, for the rules no single screen exercises whole. */
    public static class Host extends BaseUIActivity {
        /**
         * Every result that reaches the plain onActivityResult path is logged as
         * "requestCode:resultCode", so a test can tell it apart from results handed to callbacks.
         */
        final List<String> plainResults = new ArrayList<>();

        @Override protected int getLayoutId() { return R.layout.activity_image; }
        @Override protected void initView() {}
        @Override protected void initData() {}

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // super runs first, so BaseUIActivity's own result handling happens before the entry
            // is logged.
            super.onActivityResult(requestCode, resultCode, data);
            plainResults.add(requestCode + ":" + resultCode);
        }
    }

    /** Registers (or logs in) a fresh member by SMS and stores the session as the login screen does. */
    private static String member(String phone) {
        JSONObject body = new JSONObject();
        // The same body is reused: it asks for a code, and then, with the code added, logs in.
        body.put("countryCode", "0039");
        body.put("phoneNum", phone);
        Ui.call("/login/queryVerifyCode", body);
        // The StubServer is read for the last code sent to the country code joined to the phone
        // number, which is the key it stores codes under.
        body.put("verifyCode", stubserver.StubServer.shared().lastCode("0039" + phone));
        String token = Ui.call("/login/loginByNoSecret", body).getJSONObject("data").getString("token");
        SpUtils.addCustomAppProfile("token", token);
        UserModel user = new Gson().fromJson(Ui.call("/personal/queryMemberShortInfo?token=" + token, null).getString("data"), UserModel.class);
        // The token is set on the model before saving, so the stored user carries the session
        // token.
        user.setToken(token);
        UserManager.getInstance().saveUser(user);
        return token;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void resultCallbacksGoToTheirOwnCallerOnce() {
        // setup() leaves Host resumed, so results can be delivered to it at once.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        List<String> got = new ArrayList<>();
        // Three launches go out: one through the class overload with a callback, one through the
        // Intent overload with a callback, and one plain request with code 7.
        host.startActivityForResult(LoginActivity.class, (code, data) -> got.add("login:" + code));
        Intent login = shadowOf(host).getNextStartedActivityForResult().intent;
        host.startActivityForResult(new Intent(host, UpdatePasswordActivity.class), (code, data) -> got.add("pwd:" + data.getStringExtra("x")));
        Intent pwd = shadowOf(host).getNextStartedActivityForResult().intent;
        host.startActivityForResult(new Intent(host, SplashActivity.class), 7);
        Intent plain = shadowOf(host).getNextStartedActivityForResult().intent;

        // Results come back in a different order from the launches; each callback must still
        // receive only its own result.
        shadowOf(host).receiveResult(pwd, Activity.RESULT_OK, new Intent().putExtra("x", "new"));
        shadowOf(host).receiveResult(plain, 5, null);
        shadowOf(host).receiveResult(login, 1123, null);
        assertEquals(Arrays.asList("pwd:new", "login:1123"), got);
        // The plain request is not handled by a callback, so it reaches onActivityResult as "7:5".
        assertTrue(host.plainResults.contains("7:5"));
        shadowOf(host).receiveResult(login, 1123, null); // a late duplicate reaches no callback
        assertEquals(2, got.size());
    }

    @Test
    public void passwordButtonNeedsBothFieldsAndIgnoresAFastSecondTap() {
        UpdatePasswordActivity screen = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        View sure = screen.findViewById(R.id.tv_sure);
        EditText pwd = screen.findViewById(R.id.et_password), confirm = screen.findViewById(R.id.et_password_confirm);
        assertFalse(sure.isEnabled());
        pwd.setText("abc");
        assertFalse(sure.isEnabled());
        confirm.setText("abc");
        assertTrue(sure.isEnabled());
        pwd.setText("");
        assertFalse(sure.isEnabled());
        pwd.setText("abc");

        Ui.click(sure);
        assertEquals(screen.getString(R.string.password_is_too_short_please_re_enter), ShadowToast.getTextOfLatestToast());
        int shown = ShadowToast.shownToastCount();
        Ui.click(sure);
        // A second tap right after the first shows no new toast, so the tap was dropped.
        assertEquals(shown, ShadowToast.shownToastCount());
        // Once 1100 ms have passed, the next tap is handled again and shows one more toast.
        Ui.pass(1100);
        Ui.click(sure);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
    }

    /** What the tab icon's parent draws for its badge: the number, or null when none shows. */
    private static String badge(MainActivity main, int icon) {
        // A one-slot array lets the anonymous Canvas record the last text drawn; it stays null
        // when nothing is drawn.
        String[] drawn = {null};
        ((View) main.findViewById(icon).getParent()).draw(new Canvas() {
            // Only text drawing is captured; every other draw call goes to the plain Canvas.
            @Override public void drawText(String text, float x, float y, Paint paint) {
                drawn[0] = text;
            }
        });
        return drawn[0];
    }

    @Test
    public void badgesShowTheirNumberAndHideAtZero() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        assertNull(badge(main, R.id.iv_message));
        // The badge shows the sum of the latest count for each first argument: 2 + 3 shows "5",
        // zeroing the first leaves "3", and zeroing both hides it.
        EventBus.getDefault().post(new MessageEvent(1, 2));
        EventBus.getDefault().post(new MessageEvent(2, 3));
        Ui.pass(50);
        assertEquals("5", badge(main, R.id.iv_message));
        EventBus.getDefault().post(new MessageEvent(1, 0));
        Ui.pass(50);
        assertEquals("3", badge(main, R.id.iv_message));
        EventBus.getDefault().post(new MessageEvent(2, 0));
        Ui.pass(50);
        assertNull(badge(main, R.id.iv_message));

        // A count of 120 is shown as "99+", and 0 hides the stock badge.
        EventBus.getDefault().post(new GetStockNumEvent(120, true));
        Ui.pass(50);
        assertEquals("99+", badge(main, R.id.iv_stock));
        EventBus.getDefault().post(new GetStockNumEvent(0, true));
        Ui.pass(50);
        assertNull(badge(main, R.id.iv_stock));
        c.pause().stop().destroy();
    }

    @Test
    public void aTabLoadsOnceWhenFirstShown() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        RecyclerView left = main.findViewById(R.id.rv_left);
        // The category list has no adapter until its tab is shown.
        assertNull("sort tab not loaded before it is seen", left.getAdapter());
        Ui.click(main, R.id.ll_sort);
        Ui.waitUntil("categories", () -> Ui.shows(main, "热门推荐"));
        RecyclerView.Adapter<?> adapter = left.getAdapter();
        int rows = adapter.getItemCount();
        Ui.click(main, R.id.ll_home);
        Ui.click(main, R.id.ll_sort);
        Ui.pass(500);
        // After going away and coming back, the same adapter instance with the same row count
        // remains, so no second load replaced it.
        assertSame(adapter, left.getAdapter());
        assertEquals(rows, adapter.getItemCount());
        c.pause().stop().destroy();
    }

    @Test
    public void specListCollapsesToFourRowsAndExpands() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The open flag is static and outlives the view, so it is reset before the view is built
        // and again at the end of the test.
        PurchaseTwoView.setIsOpen(false);
        PurchaseTwoView view = new PurchaseTwoView(host);
        host.setContentView(view);
        StringBuilder specs = new StringBuilder();
        // Builds six spec values, S1 to S6, joined by commas into one JSON array.
        for (int i = 1; i <= 6; i++) specs.append(i > 1 ? "," : "").append("{\"specValue\":\"S").append(i).append("\",\"goodsUnit\":\"件\",\"euroPrice\":\"1\",\"boxAmount\":1,\"stockAmount\":\"\"}");
        GoodsSpecListModel.KeyResponseListBean group = new Gson().fromJson("{\"specValue\":\"白色\",\"valueResponseList\":[" + specs + "]}", GoodsSpecListModel.KeyResponseListBean.class);
        view.setData(new ArrayList<>(Arrays.asList(group)));
        Ui.pass(100);
        TextView toggle = view.findViewById(R.id.tv_open);
        RecyclerView rows = view.findViewById(R.id.recycler_view);
        assertEquals("展开全部规格", toggle.getText().toString());
        // Collapsed, only four of the six values are listed and the toggle offers to show all.
        assertEquals(4, rows.getAdapter().getItemCount());
        Ui.click(view.findViewById(R.id.ll_open));
        Ui.pass(100);
        // The list is looked up again after the toggle, in case the view was rebuilt.
        rows = view.findViewById(R.id.recycler_view);
        assertEquals("收起规格", ((TextView) view.findViewById(R.id.tv_open)).getText().toString());
        assertEquals(6, rows.getAdapter().getItemCount());
        PurchaseTwoView.setIsOpen(false);
    }

    @Test
    public void privacyIsAskedUntilAgreedThenNotAgain() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Ui.waitUntil("privacy dialog", () -> Ui.dialog() != null && Ui.dialog().isShowing());
        android.app.Dialog declined = Ui.dialog();
        // Declining the privacy dialog finishes the splash screen.
        Ui.click(declined.findViewById(R.id.tv_ui_cancel));
        assertTrue(first.isFinishing());

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Ui.pass(50);
        android.app.Dialog asked = Ui.dialog();
        // A new splash asks again with a new dialog, so a decline is not remembered.
        assertTrue("asked again", asked != declined && asked.isShowing());
        Ui.click(asked.findViewById(R.id.tv_ui_confirm));
        // After agreeing, MainActivity starts once 1100 ms have passed.
        Ui.pass(1100);
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        SplashActivity third = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Ui.pass(1100);
        // The latest dialog is still the one answered before, so a third splash showed none and
        // went straight to MainActivity.
        assertSame("not asked once agreed", asked, Ui.dialog());
        assertEquals(MainActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void envelopeFillsTheModelAndAnExpiredTokenLogsOutOnce() {
        String token = member("3330300001");
        ActivityController<UserNameAndPasswordActivity> c = Robolectric.buildActivity(UserNameAndPasswordActivity.class).setup();
        UserNameAndPasswordActivity screen = c.get();
        // A valid session fills the screen from the server's reply: the phone shows, and the
        // missing email shows the set-email text.
        Ui.waitUntil("contact", () -> text(screen, R.id.tv_phone).equals("3330300001"));
        assertEquals(screen.getString(R.string.set_email), text(screen, R.id.tv_email));
        c.pause().stop().destroy();

        JSONObject logout = new JSONObject();
        logout.put("token", token);
        Ui.call("/login/logout", logout); // the session expires on the server
        ActivityController<UserNameAndPasswordActivity> c2 = Robolectric.buildActivity(UserNameAndPasswordActivity.class).setup();
        UserNameAndPasswordActivity again = c2.get();
        // The login screen is started from the application, not the screen, so the application's
        // queue is watched.
        Ui.waitUntil("login asked", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // the login screen starts on the network thread, before the refusal is posted to the screen
        Ui.waitUntil("refusal posted", Ui::idle);
        Ui.pass(50);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Being started from outside an activity, the login intent carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        // The expired session is cleared everywhere: the UserManager login state and user, the
        // stored token, and the phone on the screen.
        assertFalse(UserManager.getInstance().isLogin());
        assertNull(UserManager.getInstance().getUser());
        assertEquals("", SpUtils.getCustomAppProfile("token"));
        assertEquals("", text(again, R.id.tv_phone));

        member("3330300001"); // logs in again, then comes back to the screen
        c2.pause().resume();
        Ui.waitUntil("contact after login", () -> text(again, R.id.tv_phone).equals("3330300001"));
        // Logging in and resuming reloads the contact, and no second login screen was started, so
        // expiry logged out only once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void specModelWithItsEntriesCanBeSerialized() throws Exception {
        GoodsSpecListModel model = new Gson().fromJson("{\"goodsSn\":\"G1\",\"keyResponseList\":[{\"specValue\":\"白色\",\"valueResponseList\":[{\"specValue\":\"S\"}]}]}", GoodsSpecListModel.class);
        // writeObject throws if any object reached from the model cannot be serialized, so the
        // test passes just by returning.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(model);
    }

    @Test
    public void imageSavesReportAFailureInsteadOfSuccess() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        String url = stubserver.StubServer.shared().hostUrl() + "/img/goods1";
        // The image request fails, so getBitmap must report false to its callback rather than
        // true.
        stubserver.StubServer.shared().failNext("/img/goods1");
        AtomicReference<Boolean> saved = new AtomicReference<>();
        FileUtils.getBitmap(host, url, (ok, fail) -> saved.set(ok));
        Ui.waitUntil("download answered", () -> saved.get() != null);
        assertFalse(saved.get());

        File folder = new File(Environment.getExternalStorageDirectory(), host.getPackageName());
        // An ordinary file is created where the app's folder goes, so nothing can be written under
        // it.
        assertTrue(folder.createNewFile()); // a file where the folder goes: nothing can be written
        FileUtils.saveBitmap(host, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        // The blocking file is removed so later tests can save into the folder.
        folder.delete();
    }
}
