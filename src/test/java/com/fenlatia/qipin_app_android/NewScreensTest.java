/*
 * Drives four app screens under Robolectric, with the stub server behind the app's network calls.
 * Each test builds its activity, optionally grants picture permissions, taps through the UI with
 * the Ui helpers, and checks the outcome. The outcome is checked on the screen itself, on the
 * server, or in the stored profile values. The two camera tests share takePicture, which answers
 * the photo sheet and the system camera the same way for any screen that shows the sheet.
 */
package com.fenlatia.qipin_app_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenlatia.lib_base.net.model.UserModel;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.ui.activity.order.CashierUpImgActivity;
import com.fenlatia.qipin_app_android.ui.activity.photo.CameraActivity;
import com.fenlatia.qipin_app_android.ui.activity.photo.HeadCameraActivity;
import com.fenlatia.qipin_app_android.ui.activity.photo.ImageActivity;
import com.fenlatia.qipin_app_android.ui.activity.profile.UserProfileActivity;
import com.fenlatia.qipin_app_android.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The screens issue 4 adds that no job test opens: the camera screens, the image viewer and WeChat's entry. */
@RunWith(AppTestRunner.class)
public class NewScreensTest {

    /**
     * Camera and storage permissions are granted up front, so the camera flow can run straight
     * through to taking a picture.
     */
    private static void grantPictures() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Picks 拍照 on the photo sheet the screen shows, then answers the system camera with a picture. */
    private static <T extends Activity> T takePicture(FragmentActivity screen, Class<T> camera) {
        // The sheet is looked up by its tag only after this pause, once the screen has had time to
        // add it.
        Ui.pass(50);
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("PhotoItemSelectedDialog");
        Ui.click(sheet.getDialog().findViewById(R.id.tv_ui_item_one));
        T shot = Ui.next(screen, camera);
        // The camera screen starts the capture for a result, so the shadow hands back that intent;
        // the action check proves the system camera was asked.
        ShadowActivity.IntentForResult system = shadowOf(shot).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, system.intent.getAction());
        // A 40×30 bitmap under "data" stands in for the thumbnail that an image-capture result
        // carries when no output file was requested.
        shadowOf(shot).receiveResult(system.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertTrue(shot.isFinishing());
        return shot;
    }

    /**
     * A RecyclerView creates no child views until it is measured and laid out, so getChildAt would
     * return null without this step. A 1080×1920 box gives enough room for the rows the tests tap.
     */
    private static RecyclerView laidOut(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void voucherFromTheCameraIsUploadedIntoTheGrid() throws Exception {
        grantPictures();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashierUpImgActivity.class)
                .putExtra("ordersn", "X1").putExtra("transid", "T1").putExtra("transUrl", "");
        CashierUpImgActivity cashier = Robolectric.buildActivity(CashierUpImgActivity.class, intent).setup().get();
        RecyclerView grid = laidOut(cashier, R.id.rv_list);
        // An empty voucher list still shows one tile, and tapping it opens the photo sheet.
        assertEquals(1, grid.getAdapter().getItemCount());
        Ui.click(grid.getChildAt(0));
        takePicture(cashier, CameraActivity.class);
        // Uploading is asynchronous, so the test waits until the grid holds two items.
        Ui.waitUntil("uploaded picture in the grid", () -> grid.getAdapter().getItemCount() == 2);
        // The new picture's URL sits at position 0, ahead of the tile that was already there.
        String url = (String) ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getItem(0);
        // The URL is fetched over real HTTP, so this step passes only if the upload actually
        // reached the server and stored a non-empty file.
        try (okhttp3.Response file = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue("the server holds the picture", file.isSuccessful() && file.body().bytes().length > 0);
        }
    }

    @Test
    public void avatarFromTheCameraIsUploadedAndSaved() {
        // The login steps run against the stub server. The verify code is read back under the
        // country code joined to the number: "0039" + "3330400001" = "00393330400001".
        JSONObject body = new JSONObject();
        body.put("countryCode", "0039");
        body.put("phoneNum", "3330400001");
        Ui.call("/login/queryVerifyCode", body);
        body.put("verifyCode", stubserver.StubServer.shared().lastCode("00393330400001"));
        String token = Ui.call("/login/loginByNoSecret", body).getJSONObject("data").getString("token");
        // The token and user are stored before the profile screen opens, so that screen starts out
        // logged in.
        SpUtils.addCustomAppProfile("token", token);
        UserModel user = new Gson().fromJson(Ui.call("/personal/queryMemberShortInfo?token=" + token, null).getString("data"), UserModel.class);
        user.setToken(token);
        UserManager.getInstance().saveUser(user);
        // The old avatar is kept so the test can check below that the server now reports a
        // different one.
        String before = user.getAvatar();
        grantPictures();

        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        Ui.click(profile, R.id.cl_photo);
        takePicture(profile, HeadCameraActivity.class);
        // Saving finishes asynchronously, and the success toast is taken as the signal that it is
        // done.
        Ui.waitUntil("avatar saved", () -> profile.getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast()));
        String avatar = Ui.call("/personal/queryMemberShortInfo?token=" + token, null).getJSONObject("data").getString("avatar");
        assertNotEquals(before, avatar);
        // The local user must match the server's new avatar, so the app updated its cached copy as
        // well.
        assertEquals(avatar, UserManager.getInstance().getUser().getAvatar());
    }

    @Test
    public void voucherTappedInTheGridOpensFullScreenAtItsPlace() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashierUpImgActivity.class)
                .putExtra("ordersn", "X1").putExtra("transid", "T1").putExtra("transUrl", "")
                .putExtra("imageurls", "http://127.0.0.1:1/a.jpg;http://127.0.0.1:1/b.jpg;http://127.0.0.1:1/c.jpg");
        CashierUpImgActivity cashier = Robolectric.buildActivity(CashierUpImgActivity.class, intent).setup().get();
        RecyclerView grid = laidOut(cashier, R.id.rv_list);
        // Three semicolon-separated URLs give four grid items, while the viewer below counts only
        // the three pictures.
        assertEquals(4, grid.getAdapter().getItemCount());
        Ui.click(grid.getChildAt(1));
        ImageActivity viewer = Ui.next(cashier, ImageActivity.class);
        Ui.pass(100);
        ViewPager2 pager = viewer.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getItemCount());
        // Tapping grid child 1 opens the viewer at index 1, and its label counts from one, so it
        // reads "2/3".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", ((TextView) viewer.findViewById(R.id.tv_index)).getText().toString());
        // Passing false skips smooth scrolling, so the page changes at once and the label can be
        // checked after a short pause.
        pager.setCurrentItem(2, false);
        Ui.pass(50);
        assertEquals("3/3", ((TextView) viewer.findViewById(R.id.tv_index)).getText().toString());
        // The pager's first child is its internal RecyclerView. It is laid out by hand so that the
        // shown page exists as child 0 and can be tapped.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        pages.measure(0, 0);
        pages.layout(0, 0, 1080, 1920);
        Ui.click(pages.getChildAt(0));
        assertTrue("a tap closes the viewer", viewer.isFinishing());
    }

    @Test
    public void wechatAuthKeepsTheCodeOnlyWhenGranted() {
        // The denied response is handled first, while nothing is stored under "weixin_code". The
        // empty read then shows that a denial writes no code.
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        denied.code = "denied";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(denied);
        assertTrue(entry.isFinishing());
        assertEquals("", SpUtils.getCustomAppProfile("weixin_code"));

        SendAuth.Resp granted = new SendAuth.Resp();
        granted.errCode = BaseResp.ErrCode.ERR_OK;
        granted.code = "granted";
        // A fresh entry activity is built because the first one has already finished.
        WXEntryActivity again = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        again.onResp(granted);
        assertTrue(again.isFinishing());
        assertEquals("granted", SpUtils.getCustomAppProfile("weixin_code"));
    }
}
