/*
 * Robolectric tests of the main screen's bottom tabs. They check which tab fragment is shown after
 * tab clicks, after a start intent carrying an index, and after the activity is recreated.
 * shownTab reads the fragment manager and treats the BaseLazyFragment that is not hidden as the
 * current tab, so tabs are expected to switch by hide and show with all of them kept added. The
 * logged-out test also checks that the stock and message tabs send the user to login instead of
 * switching.
 */
package com.fenlatia.qipin_app_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.fenlatia.lib_base.base.BaseLazyFragment;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.fenlatia.qipin_app_android.ui.fragment.home.HomeFragment;
import com.fenlatia.qipin_app_android.ui.fragment.me.MeFragment;
import com.fenlatia.qipin_app_android.ui.fragment.sort.SortFragment;
import com.fenlatia.qipin_app_android.ui.fragment.stock.StockFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class MainTabsTest {
    /**
     * If several tabs are visible, the last one in the manager's list wins. null means none is
     * shown, and the rebuild test separately checks that exactly one is visible.
     */
    private static Class<?> shownTab(MainActivity main) {
        Class<?> shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof BaseLazyFragment && !f.isHidden()) shown = f.getClass();
        return shown;
    }

    @Test
    public void tabsSwitchAndTheLoginTabsAskForLoginWhenLoggedOut() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(HomeFragment.class, shownTab(main));
        Ui.click(main, R.id.ll_sort);
        assertEquals(SortFragment.class, shownTab(main));
        Ui.waitUntil("categories", () -> Ui.shows(main, "热门推荐"));
        Ui.click(main, R.id.ll_stock);
        // Logged out, the stock tab toasts the login request, starts the login screen and leaves
        // Sort shown.
        assertEquals(main.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SortFragment.class, shownTab(main));
        Ui.click(main, R.id.ll_message);
        // The message tab starts the login screen the same way.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Ui.click(main, R.id.ll_me);
        // The Me tab opens even when logged out.
        assertEquals(MeFragment.class, shownTab(main));
        controller.pause().stop().destroy();
    }

    @Test
    public void startFromAnotherScreenSwitchesToTheGivenTab() {
        // Logging in first lets the stock tab open at index 3.
        Ui.login("3331234567", "123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        MainActivity.start(main, 3);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // start only queues an intent on the Robolectric shadow, so handing that intent to
        // newIntent is what delivers it to the running screen.
        controller.newIntent(intent);
        Ui.pass(100);
        assertEquals(StockFragment.class, shownTab(main));
        MainActivity.start(main, 0);
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        Ui.pass(100);
        assertEquals(HomeFragment.class, shownTab(main));
        // The screen takes on the newest intent, so its index extra is 0 after the second switch.
        assertTrue(main.getIntent().getIntExtra("index", -1) == 0);
        controller.pause().stop().destroy();
    }

    /** Rebuilt (language change, restored process): the restored tabs are taken back, not doubled, and the old tabs' late answers reach no one. */
    @Test
    public void aRebuiltMainScreenKeepsOneOfEachTab() {
        ActivityController<MainActivity> controller;
        synchronized (StubServer.shared()) { // the server answers once the screen is rebuilt, as on a slow network
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            // The rebuild happens while the server is held, so the first screen's requests can
            // only be answered after it has been replaced.
            controller.recreate();
        }
        MainActivity main = controller.get();
        Ui.settle();
        Ui.click(main, R.id.ll_me);
        int tabs = 0, shown = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof BaseLazyFragment) {
            tabs++;
            if (!f.isHidden()) shown++;
        }
        // Five tab fragments means the restored ones were reused. Any more would mean the rebuild
        // added new ones beside them.
        assertEquals(5, tabs);
        assertEquals(1, shown);
        assertEquals(MeFragment.class, shownTab(main));
        controller.pause().stop().destroy();
    }
}
