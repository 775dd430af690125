/*
 * The start's host: stands in for a device's launcher. Under Robolectric it opens the app from the
 * manifest's launcher activity (through the manifest's Application) against stubs/server, goes the
 * way a first-time user goes (privacy dialog, agree, home tab), prints the visible texts of each
 * screen it reaches and saves a PNG of the last one as target/app-start.png. Run by the README's
 * start command; no assertions beyond reaching the screens.
 */
package apphost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenlatia.qipin_app_android.AppTestRunner;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    @Test
    public void start() throws Exception {
        System.out.println("server: " + System.getProperty("qipin.host"));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        String launcher = found.isEmpty() ? "com.fenlatia.qipin_app_android.ui.activity.splash.SplashActivity" : found.get(0).activityInfo.name;
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName() + ", launcher: " + launcher);
        Activity screen = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
        show(screen);
        Ui.waitUntil("the privacy dialog", () -> Ui.dialog() != null && Ui.dialog().isShowing());
        Dialog privacy = Ui.dialog();
        System.out.println("[dialog] " + Ui.texts(privacy.getWindow().getDecorView()));
        Ui.click(privacy.findViewById(R.id.tv_ui_confirm));
        Ui.pass(1100);
        Activity main = Robolectric.buildActivity(Class.forName(org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName()).asSubclass(Activity.class)).setup().get();
        Ui.waitUntil("the home tab's goods", () -> Ui.shows(main, "€"));
        show(main);
        if (Ui.dialog() != privacy && Ui.dialog().isShowing()) System.out.println("[dialog] " + Ui.texts(Ui.dialog().getWindow().getDecorView()));
        View root = main.getWindow().getDecorView();
        Bitmap png = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(png));
        new java.io.File(System.getProperty("user.dir"), "target").mkdirs();
        try (FileOutputStream out = new FileOutputStream(System.getProperty("user.dir") + "/target/app-start.png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/app-start.png");
    }

    private static void show(Activity screen) {
        System.out.println("[" + screen.getClass().getSimpleName() + "] " + Ui.texts(screen));
    }
}
