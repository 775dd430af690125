/*
 * Robolectric tests of the input checks on the login, bind-phone and new-password screens. Each
 * test builds a real screen, fills its fields with type, presses buttons with tap, and compares
 * the toast text that tap answers with the expected message. pickArea drives the area picker by
 * catching the intent the area view starts and feeding a result back, so the phone rule of that
 * area applies. Checks that must reach the server read the sent code through StubServer or the
 * stored token through SpUtils.
 */
package com.fenlatia.qipin_app_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.ui.activity.area.CountryAndAreaActivity;
import com.fenlatia.qipin_app_android.ui.activity.login.BindPhoneActivity;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.fenlatia.qipin_app_android.ui.activity.login.SetNewPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The checks the login jobs rest on: phone rules per area, agreement, server refusals, WeChat missing, new-password rules. */
@RunWith(AppTestRunner.class)
public class LoginRulesTest {

    /**
     * Replaces the whole text of the field with the given id. The cast throws if the view is not
     * an EditText, and an id missing from the screen fails with a NullPointerException.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the view (past the 1 s click guard) and answers the toast it shows. */
    static String tap(Activity a, int id) {
        // Clearing the toasts first means a tap that shows no toast answers null rather than an
        // older message. The null check after the cancelled agreement dialog relies on this.
        ShadowToast.reset();
        Ui.pass(1100);
        Ui.click(a, id);
        return ShadowToast.getTextOfLatestToast();
    }

    static void pickArea(Activity screen, String code) {
        Ui.click(screen, R.id.tv_area);
        // getNextStartedActivity removes the intent from Robolectric's queue, so each pickArea
        // call sees the picker request of its own click.
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(CountryAndAreaActivity.class.getName(), request.getComponent().getClassName());
        // The result carries the code in the area_code extra. The screen must show it with a
        // leading plus, so 0086 turns into +0086.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("area_code", code));
        assertEquals("+" + code, ((TextView) screen.findViewById(R.id.tv_area)).getText().toString());
    }

    @Test
    public void phoneNumbersAreCheckedPerAreaBeforeAnythingIsSent() {
        // The empty-phone and wrong-phone messages are compared by exact text.
        String empty = "请输入手机号码", wrong = "请输入正确的手机号码";
        for (Class<? extends Activity> type : new Class[]{LoginActivity.class, BindPhoneActivity.class}) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            // The two screens give their submit button different ids, so the id is chosen per
            // class.
            int login = type == LoginActivity.class ? R.id.this_login : R.id.tv_login;
            // With the phone field still empty, the code button gives the empty-phone message.
            assertEquals(empty, tap(screen, R.id.tv_get_code));
            type(screen, R.id.et_code, "123456");
            // A nine-digit number under the default area is refused by both the code button and
            // the submit button. The SMS field already holds six digits, so the refusal comes from
            // the phone.
            type(screen, R.id.et_phone, "333900000");
            assertEquals(type.getSimpleName(), wrong, tap(screen, R.id.tv_get_code));
            assertEquals(wrong, tap(screen, login));
            // Under 0086 a ten-digit number is refused as well, so the rule follows the chosen
            // area and not the field alone.
            pickArea(screen, "0086");
            type(screen, R.id.et_phone, "3339000000");
            assertEquals(wrong, tap(screen, R.id.tv_get_code));
            assertEquals(wrong, tap(screen, login));
            // another area has no length rule: the code is sent
            pickArea(screen, "0044");
            type(screen, R.id.et_phone, "7700");
            tap(screen, R.id.tv_get_code);
            Ui.waitUntil("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
            // The stub keys sent codes by area code plus number, here 0044 and 7700 giving
            // 00447700. A non-null code proves the request reached the server.
            assertTrue(StubServer.shared().lastCode("00447700") != null);
        }
    }

    @Test
    public void loginWithoutAgreementAsksFirstAndRefusalsLeaveNoSession() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "3339000009");
        type(login, R.id.et_code, "000000");
        // The agreement is not ticked, so this tap shows the agreement dialog instead of sending
        // the login.
        tap(login, R.id.this_login);
        assertTrue(Ui.dialog().isShowing());
        Ui.click(Ui.dialog().findViewById(R.id.tv_ui_cancel));
        Ui.pass(500);
        // Cancelling sends nothing. No toast appears, because tap cleared the toasts before the
        // press.
        assertNull(ShadowToast.getTextOfLatestToast());
        // wrong SMS code: the server's message, no token, the screen stays
        tap(login, R.id.this_login);
        // Confirming the dialog lets the login go on with the wrong code 000000.
        Ui.click(Ui.dialog().findViewById(R.id.tv_ui_confirm));
        Ui.waitUntil("refusal", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("验证码错误"));
        // wrong password, now with the agreement ticked by the dialog
        Ui.click(login, R.id.tv_password_login);
        type(login, R.id.et_email, "3331234567");
        type(login, R.id.et_password, "wrong1");
        tap(login, R.id.this_login);
        Ui.waitUntil("refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The stored token is still empty after both refusals, so no session was saved.
        assertEquals("", SpUtils.getCustomAppProfile("token"));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void wechatNotInstalledOnlySaysSo() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The agreement is ticked first so that the toast comes from the WeChat check and not from
        // the agreement dialog.
        Ui.click(login, R.id.iv_agree);
        assertEquals("您还未安装微信客户端", tap(login, R.id.iv_wechat));
        // No activity was started, so nothing was handed on to WeChat.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void newPasswordNeedsSixCharactersTwiceTheSame() {
        SetNewPasswordActivity set = Robolectric.buildActivity(SetNewPasswordActivity.class).setup().get();
        String tooShort = "密码不能少于6位，请重新输入";
        type(set, R.id.et_password, "12345");
        type(set, R.id.et_password_two, "123456");
        // A five-character first entry is refused as too short, even though the second entry has
        // six.
        assertEquals(tooShort, tap(set, R.id.tv_login));
        type(set, R.id.et_password, "123456");
        type(set, R.id.et_password_two, "12345");
        // The length rule applies to the second entry too.
        assertEquals(tooShort, tap(set, R.id.tv_login));
        type(set, R.id.et_password_two, "123457");
        // Both entries have six characters but differ, so the mismatch message is shown.
        assertEquals("两次输入的密码不一致，请重新输入", tap(set, R.id.tv_login));
        // Every refusal keeps the screen open.
        assertTrue(!set.isFinishing());
    }
}
