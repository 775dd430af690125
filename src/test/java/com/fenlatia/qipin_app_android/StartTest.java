/*
 * Follows the app's first start as a user would under Robolectric: the splash screen brings up the
 * privacy dialog, agreeing must start MainActivity and finish the splash, and the home page must
 * then show the server's goods, whose visible texts are printed.
 */
package com.fenlatia.qipin_app_android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlatia.qipin_app_android.ui.activity.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class StartTest {
    @Test
    public void firstStartAsksConsentThenShowsTheServersHomePage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Ui.waitUntil("privacy dialog", () -> Ui.dialog() != null && Ui.dialog().isShowing());
        Ui.click(Ui.dialog().findViewById(R.id.tv_ui_confirm));
        Ui.pass(1100);
        MainActivity main = Ui.next(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        Ui.waitUntil("home goods", () -> Ui.shows(main, "猜你喜欢"));
        System.out.println(Ui.texts(main));
    }
}
