/*
 * Drives the goods detail screen and its purchase panels under AppTestRunner against the stub
 * server, on a 400dp by 3000dp screen so that rows far down a long page are laid out. Each test
 * starts from the MainActivity built in start and opens goods pages through open. Every controller
 * is recorded by keep so that close can tear them all down. The helpers find views by walking the
 * decor view tree (row, specRow, text), read server state through Ui.call (cartAmount, specs), and
 * read MainActivity's badge by reflection.
 */
package com.fenlatia.qipin_app_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.fenlatia.lib_base.base.AppAdapter;
import com.fenlatia.lib_base.net.model.GoodsSpecListModel;
import com.fenlatia.lib_base.net.model.UserModel;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.ui.activity.chat.TUIC2CChatActivity;
import com.fenlatia.qipin_app_android.ui.activity.detail.GoodsDetailActivity;
import com.fenlatia.qipin_app_android.ui.activity.detail.purchase.PurchaseThreeView;
import com.fenlatia.qipin_app_android.ui.activity.detail.purchase.PurchaseTwoView;
import com.fenlatia.qipin_app_android.ui.activity.detail.purchase.RoundedCornersTransform;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.fenlatia.qipin_app_android.ui.activity.photo.ImageActivity;
import com.fenlatia.qipin_app_android.ui.activity.stock.StockActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 22–28: the goods page (layouts 1–4, FAQ, similar goods), purchase-list steps, collect, share, poster, service chat. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class GoodsPageTest {
    /**
     * Every controller made through keep, in creation order; close pauses, stops and destroys each
     * one.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();
    private MainActivity main;

    /** Registers a fresh member by SMS and stores the session as the login screen does. */
    private static String member(String phone) {
        // The same q is reused: first for the verify-code request, then for the login once the
        // code is added to it.
        JSONObject q = new JSONObject();
        q.put("countryCode", "0039");
        q.put("phoneNum", phone);
        Ui.call("/login/queryVerifyCode", q);
        // lastCode reads the code the stub server produced for this phone, so no message has to be
        // received.
        q.put("verifyCode", stubserver.StubServer.shared().lastCode(phone));
        String token = Ui.call("/login/loginByNoSecret", q).getJSONObject("data").getString("token");
        // Stored under "token" because the app's requests read
        // SpUtils.getCustomAppProfile("token"), as OverseasHairActivity.getData does.
        SpUtils.addCustomAppProfile("token", token);
        // The member's profile is fetched with the new token and saved with that token set on it.
        UserModel user = new Gson().fromJson(Ui.call("/personal/queryMemberShortInfo?token=" + token, null).getString("data"), UserModel.class);
        user.setToken(token);
        UserManager.getInstance().saveUser(user);
        return token;
    }

    /** MainActivity comes first as in a run (it makes the shared detail WebView and holds the stock badge). */
    @Before
    public void start() {
        main = keep(Robolectric.buildActivity(MainActivity.class)).setup().get();
    }

    @After
    public void close() {
        // Runs even after a failed assertion; AppTestRunner then cancels whatever requests are
        // still in flight.
        for (ActivityController<?> c : built) c.pause().stop().destroy();
    }

    private <T extends Activity> ActivityController<T> keep(ActivityController<T> c) {
        built.add(c);
        return c;
    }

    private GoodsDetailActivity open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class)
                .putExtra(GoodsDetailActivity.INTENT_EXTRA_GOODS_ID, id);
        GoodsDetailActivity a = keep(Robolectric.buildActivity(GoodsDetailActivity.class, intent)).setup().get();
        // The page counts as loaded once both the FAQ heading and a warehouse label are on screen.
        Ui.waitUntil("goods " + id, () -> Ui.shows(a, "常见问题") && Ui.shows(a, "仓"));
        // After the extra pass, the loop drains every started-activity record, so later
        // getNextStartedActivity checks see only what the test itself caused.
        Ui.pass(300);
        while (shadowOf(a).getNextStartedActivity() != null) ; // MainActivity's permission request
        return a;
    }

    /** The list row (a RecyclerView child) holding a TextView with this id and text. */
    private static View row(View root, int id, String text) {
        // Precondition: a match must sit inside a RecyclerView, because the climb stops only at a
        // view whose parent is one.
        if (root.getId() == id && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View v = root;
            while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
            return v;
        }
        // Depth-first in child order, so the first match wins when several rows show the same
        // text.
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View found = row(((ViewGroup) root).getChildAt(i), id, text);
            if (found != null) return found;
        }
        return null;
    }

    private static View specRow(Activity a, String spec) {
        // Spec rows are told apart by the text in their tv_name, e.g. "L" or "37".
        return row(a.getWindow().getDecorView(), R.id.tv_name, spec);
    }

    /**
     * Adds goodAmount over every matching spec line across all stores and goods, so an absent spec
     * gives 0 and a spec listed twice is counted twice.
     */
    private static int cartAmount(String token, String specId) {
        int amount = 0;
        for (Object store : Ui.call("/purchaseCart/queryPurchaseCartList?token=" + token, null).getJSONArray("data"))
            for (Object goods : ((JSONObject) store).getJSONArray("goodsList"))
                for (Object spec : ((JSONObject) goods).getJSONArray("goodsSpecList"))
                    if (specId.equals(((JSONObject) spec).getString("goodsSpecId"))) amount += ((JSONObject) spec).getIntValue("goodAmount");
        return amount;
    }

    /**
     * Reads MainActivity's private mStockBadge and the badge's private mNumber; a hidden badge
     * counts as 0, whatever number it still holds.
     */
    private int stockBadge() {
        try {
            java.lang.reflect.Field f = MainActivity.class.getDeclaredField("mStockBadge");
        f.setAccessible(true);
        View badge = (View) f.get(main);
        java.lang.reflect.Field n = badge.getClass().getDeclaredField("mNumber");
        n.setAccessible(true);
        return badge.getVisibility() == View.VISIBLE ? n.getInt(badge) : 0;
        } catch (ReflectiveOperationException e) {
            // A renamed field fails the test instead of reading as 0.
            throw new AssertionError(e);
        }
    }

    private static void clickRowChild(View row, int id) {
        Ui.click(row.findViewById(id));
        Ui.pass(200);
    }

    /** The TextView under the view showing this text (a tab's title: its parent is the tab). */
    private static TextView text(View root, String text) {
        // Returns the first TextView, in depth-first order, whose text equals the string; callers
        // click its parent to reach the tab.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static List<GoodsSpecListModel> specs(int goods) {
        // The goods number is appended to "G1000" to form the goodsSn, so goods 4 is queried as
        // G10004.
        String data = Ui.call("/goods/queryGoodsSpecList?goodsSn=G1000" + goods, null).getString("data");
        // The anonymous TypeToken subclass carries the generic list type to Gson.
        return new Gson().fromJson(data, new TypeToken<List<GoodsSpecListModel>>() {
        }.getType());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void rowsAndPagesBoundAgainKeepOneSpacingTheAddButtonOfAnUnlimitedSpecAndTheirOwnTab() {
        GoodsDetailActivity a = open(4);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        list.getAdapter().notifyDataSetChanged(); // the rows bound again, as after a reload
        Ui.pass(300);
        // Exactly one decoration after the rebind shows that binding again does not add another
        // spacing decoration.
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.photo_recycler)).getItemDecorationCount());
        // The similar-goods list is found as the RecyclerView holding the row titled 手工编织包.
        assertEquals(1, ((RecyclerView) row(a.getWindow().getDecorView(), R.id.tv_title, "手工编织包").getParent()).getItemDecorationCount());

        // a spec row greyed for stock below a box, its holder then bound to a spec without stock limit
        View row = specRow(a, "37");
        RecyclerView rows = (RecyclerView) row.getParent();
        RecyclerView.ViewHolder holder = rows.getChildViewHolder(row);
        // The adapter's own item is changed in place and the holder rebound directly, so only
        // onBindViewHolder's handling of stockAmount is exercised, with no request made.
        GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean spec =
                ((AppAdapter<GoodsSpecListModel.KeyResponseListBean.ValueResponseListBean>) rows.getAdapter()).getItem(holder.getAdapterPosition());
        spec.setStockAmount("1");
        ((RecyclerView.Adapter) rows.getAdapter()).onBindViewHolder(holder, holder.getAdapterPosition());
        assertFalse(row.findViewById(R.id.iv_item_add).isEnabled());
        // An empty stockAmount means no limit; rebinding the same holder must enable the add
        // button again, so the disabled state from the previous bind cannot linger.
        spec.setStockAmount("");
        ((RecyclerView.Adapter) rows.getAdapter()).onBindViewHolder(holder, holder.getAdapterPosition());
        assertTrue(row.findViewById(R.id.iv_item_add).isEnabled());

        // the 国内仓 page's holder shows Prato仓 (one colour) for a while, then 国内仓 again; the user picks 黑色
        ViewPager2 stores = ((ViewGroup) a.findViewById(R.id.ll_purchase)).getChildAt(0).findViewById(R.id.view_pager);
        // A ViewPager2's first child is its inner RecyclerView, whose holder at position 0 is the
        // 国内仓 page.
        RecyclerView.ViewHolder page = ((RecyclerView) stores.getChildAt(0)).findViewHolderForAdapterPosition(0);
        RecyclerView.Adapter pages = stores.getAdapter();
        // Binding page 1 and then page 0 to the same holder reproduces a page holder being
        // recycled.
        pages.onBindViewHolder(page, 1);
        pages.onBindViewHolder(page, 0);
        Ui.click((View) text(page.itemView.findViewById(R.id.tabLayout), "黑色").getParent());
        // The tab is kept on each page's model: picking 黑色 sets 1 on 国内仓 only, and Prato仓 keeps 0.
        assertEquals(1, ((AppAdapter<GoodsSpecListModel>) pages).getItem(0).getTab());
        assertEquals(0, ((AppAdapter<GoodsSpecListModel>) pages).getItem(1).getTab());
    }

    @Test
    public void aStepThePurchaseListDidNotTakeIsTakenBackOnTheRow() {
        // A member is needed, otherwise the add tap would ask for login instead of sending the
        // update.
        member("3331000105");
        // Each pair is a goods id and the label of the row to tap, covering a row labelled by
        // colour and one labelled by size.
        String[][] cases = {{"3", "蓝色"}, {"4", "37"}};
        for (String[] c : cases) {
            GoodsDetailActivity a = open(Integer.parseInt(c[0]));
            // failNext arms a failure for the next request to this path; AppTestRunner fails the
            // test if no request ever uses it.
            stubserver.StubServer.shared().failNext("/purchaseCart/updatePurchaseGoods");
            clickRowChild(specRow(a, c[1]), R.id.iv_item_add);
            // The row is looked up again on every poll, because the list may rebind it to a
            // different view.
            Ui.waitUntil("step taken back", () -> "0".equals(((TextView) specRow(a, c[1]).findViewById(R.id.tv_number)).getText().toString()));
            assertEquals(View.VISIBLE, specRow(a, c[1]).findViewById(R.id.iv_item_add).getVisibility());
        }
    }

    @Test
    public void specPanelsSizeTheirOwnPagerAndSpecsSetAgainReplaceTheOld() {
        PurchaseThreeView first = new PurchaseThreeView(main);
        first.setData(specs(4)); // 国内仓 two colours, Prato仓 one
        // Building a second panel in the meantime must not change the first panel's pager height.
        new PurchaseThreeView(main).setData(specs(3)); // the panel of a second goods page
        Ui.click((View) text(first, "Prato仓").getParent());
        // The first panel's pager must be sized for the store selected in that panel, regardless
        // of the second panel's data.
        assertEquals(PixUtils.dp2px(95), first.findViewById(R.id.view_pager).getLayoutParams().height);

        PurchaseTwoView two = new PurchaseTwoView(main);
        List<GoodsSpecListModel.KeyResponseListBean> colours = specs(2).get(0).getKeyResponseList();
        two.setData(colours);
        // Setting the same list twice must leave one page per colour rather than two, so the count
        // equals colours.size().
        two.setData(colours); // the spec list loaded again
        assertEquals(colours.size(), ((ViewPager2) two.findViewById(R.id.view_pager)).getAdapter().getItemCount());
    }

    /** As Glide applies it: a portrait image cut to a square target, then compared and keyed against others. */
    @Test
    public void roundedCornersCropASquareInsideTheImageKeepTheirRadiusAndKeyTheirCorners() throws Exception {
        RoundedCornersTransform corners = new RoundedCornersTransform(main, 2);
        Bitmap tall = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        // A 100×200 bitmap transformed for a 50×50 target comes back 100×100: the crop keeps the
        // image's shorter side instead of scaling to the target.
        Bitmap square = corners.transform(main, BitmapResource.obtain(tall, Glide.get(main).getBitmapPool()), 50, 50).get();
        assertEquals(100, square.getWidth());
        assertEquals(100, square.getHeight());
        // The same radius and default corners must make two instances equal, which is what lets
        // Glide match cached results.
        assertEquals(new RoundedCornersTransform(main, 2), corners);
        RoundedCornersTransform left = new RoundedCornersTransform(main, 2);
        // Changing the corners from their defaults must change both equals and the disk cache key.
        left.setNeedCorner(true, false, true, false);
        assertNotEquals(left, corners);
        assertFalse(Arrays.equals(key(left), key(corners)));
    }

    private static byte[] key(Key key) throws Exception {
        // Each key writes its bytes into a digest, so two keys can be compared by their hashes.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        key.updateDiskCacheKey(digest);
        return digest.digest();
    }

    @Test
    public void serviceOnAnExpiredSessionHidesTheWaitAndACancelledLoginAsksNoMore() throws Exception {
        JSONObject session = new JSONObject();
        session.put("token", member("3331000106"));
        GoodsDetailActivity a = open(8);
        // Logging out of both the IM SDK and the server makes the service tap run into an expired
        // session.
        V2TIMManager.getInstance().logout(null);
        Ui.call("/login/logout", session); // the session expires on the server
        Ui.click(a, R.id.ll_service);
        Ui.waitUntil("login asked", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The wait dialog shown for the service request must be gone by the time login is asked
        // for.
        assertFalse("wait dialog hidden", Ui.dialog().isShowing());
        // A cancelled login must lead neither to another login nor to the chat.
        shadowOf(a).receiveResult(login, Activity.RESULT_CANCELED, null);
        // Alternates looper passes with real sleeps 30 times, so that retries started on either
        // the main thread or a background thread would have had time to start an activity.
        for (int i = 0; i < 30; i++) {
            Ui.pass(100);
            Thread.sleep(50);
        }
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void goodsPageShowsEachSpecLayoutFaqAndSimilarGoodsAndOffShelfGoodsClose() {
        // Goods 1 to 4 each show a different spec layout; goods 1 also carries the FAQ and the
        // similar goods.
        GoodsDetailActivity one = open(1);
        assertTrue(Ui.texts(one).containsAll(java.util.Arrays.asList("意大利亚麻连衣裙", "€12.50", "国内仓", "S", "6件/箱", "库存120件", "L", "库存30件",
                "Q: 最少起订多少？", "相似推荐", "真丝印花衬衫")));
        assertTrue(Ui.texts(open(2)).containsAll(java.util.Arrays.asList("国内仓", "白色", "黑色", "S", "4件/箱", "库存80件")));
        assertTrue(Ui.texts(open(3)).containsAll(java.util.Arrays.asList("国内仓", "Prato仓", "起订量: 5件", "白色", "5件/箱")));
        assertTrue(Ui.texts(open(4)).containsAll(java.util.Arrays.asList("Prato仓", "起订量: 2双", "棕色", "37", "2双/箱", "库存50双")));

        // a similar goods opens after its status check; a photo opens the image viewer
        Ui.click(row(one.getWindow().getDecorView(), R.id.tv_title, "真丝印花衬衫"));
        // The similar goods opens only after its status check answers, hence the wait for a
        // started activity.
        Ui.waitUntil("similar goods", () -> shadowOf(one).peekNextStartedActivity() != null);
        assertEquals(2, Ui.next(one, GoodsDetailActivity.class).getIntent().getIntExtra(GoodsDetailActivity.INTENT_EXTRA_GOODS_ID, 0));
        RecyclerView photos = one.findViewById(R.id.photo_recycler);
        // Tapping the first photo opens the viewer with all three photo urls.
        Ui.click(photos.getChildAt(0));
        ImageActivity image = Ui.next(one, ImageActivity.class);
        assertEquals(3, image.getIntent().getStringArrayListExtra("urls").size());

        // Built directly rather than through open, because open waits for content that an
        // off-shelf goods never shows.
        GoodsDetailActivity off = keep(Robolectric.buildActivity(GoodsDetailActivity.class, new Intent(main, GoodsDetailActivity.class)
                .putExtra(GoodsDetailActivity.INTENT_EXTRA_GOODS_ID, 7))).setup().get();
        // Goods 7 is off the shelf on the stub server, so the page finishes itself and shows the
        // removed toast.
        Ui.waitUntil("off the shelf closes", off::isFinishing);
        assertEquals("该商品已下架", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addingASpecAsksLoginFirstThenStepsByBoxUpToStockAndTheBadgeFollows() {
        GoodsDetailActivity a = open(1);
        // Without a session, the add tap shows please_login and starts LoginActivity.
        clickRowChild(specRow(a, "L"), R.id.iv_item_add);
        assertEquals(main.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        String token = member("3331000101");
        View before = specRow(a, "L");
        // Delivering result 1123 must make the page reload, which shows as the L row becoming a
        // new view.
        shadowOf(a).receiveResult(login, 1123, null);
        Ui.waitUntil("reloaded for the member", () -> specRow(a, "L") != before);

        clickRowChild(specRow(a, "L"), R.id.iv_item_add);
        // One add puts one box in the cart: 6 pieces of spec 103, the L row.
        Ui.waitUntil("one box in the purchase list", () -> cartAmount(token, "103") == 6);
        Ui.waitUntil("badge shows one line", () -> stockBadge() == 1);
        // Four plus steps of one box each go 6, 12, 18, 24, 30; 30 is L's stock, so plus is
        // disabled afterwards.
        for (int i = 0; i < 4; i++) { // a step at a time, each answered before the next tap
            clickRowChild(specRow(a, "L"), R.id.iv_item_plus);
            Ui.settle();
        }
        Ui.waitUntil("five boxes", () -> cartAmount(token, "103") == 30);
        View l = specRow(a, "L");
        assertEquals("30", ((TextView) l.findViewById(R.id.tv_number)).getText().toString());
        assertFalse("stock 30 reached", l.findViewById(R.id.iv_item_plus).isEnabled());
        // Five minus steps take 30 back down to 0, which removes the line, shows add again and
        // hides the badge.
        for (int i = 0; i < 5; i++) {
            clickRowChild(specRow(a, "L"), R.id.iv_item_minus);
            Ui.settle();
        }
        Ui.waitUntil("removed from the purchase list", () -> cartAmount(token, "103") == 0);
        View empty = specRow(a, "L");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.iv_item_add).getVisibility());
        assertFalse(empty.findViewById(R.id.iv_item_minus).isEnabled());
        Ui.waitUntil("badge hidden", () -> stockBadge() == 0);
    }

    @Test
    public void collectAsksLoginThenCollectsAndASecondTapUncollects() {
        // Goods 2 is both collected and uncollected through the same ll_collection button.
        GoodsDetailActivity a = open(2);
        Ui.click(a, R.id.ll_collection);
        assertEquals(main.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        String token = member("3331000102");
        // After the login result, the pending collect is sent without another tap.
        shadowOf(a).receiveResult(login, 1123, null);
        Ui.waitUntil("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray list = Ui.call("/personal/queryCollectionGoodsPage?pageNo=1&pageSize=10&token=" + token, null).getJSONObject("data").getJSONArray("data");
        assertEquals(1, list.size());
        assertEquals(2, list.getJSONObject(0).getIntValue("goodsId"));
        Ui.click(a, R.id.ll_collection);
        Ui.waitUntil("uncollected", () -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        // This time the emptiness check reads total, with no paging parameters.
        assertEquals(0, Ui.call("/personal/queryCollectionGoodsPage?token=" + token, null).getJSONObject("data").getIntValue("total"));
    }

    /**
     * The SDK package is instrumented so that the SentToWeChat shadow can intercept sendReq.
     */
    @Test
    @Config(shadows = SentToWeChat.class, instrumentedPackages = "com.tencent.mm.opensdk")
    public void shareCardAndPosterSayWeChatIsMissingAndHandTheirMessagesToTheSdkWhenInstalled() {
        GoodsDetailActivity a = open(3);
        Ui.click(a, R.id.iv_share);
        Ui.click(Ui.dialog().findViewById(R.id.ll_wechat));
        // With no WeChat package installed, the share card only shows not_install_wechat.
        assertEquals(a.getString(R.string.not_install_wechat), ShadowToast.getTextOfLatestToast());
        Ui.click(a, R.id.iv_share);
        Ui.click(Ui.dialog().findViewById(R.id.ll_poster));
        // Waits until the poster dialog has its image view and is showing.
        Ui.waitUntil("poster", () -> Ui.dialog().findViewById(R.id.iv_share_photo) != null && Ui.dialog().isShowing());
        assertEquals("纯棉男士衬衫", ((TextView) Ui.dialog().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("€9.90", ((TextView) Ui.dialog().findViewById(R.id.tv_price)).getText().toString());
        Ui.click(Ui.dialog().findViewById(R.id.ll_wechat));
        assertEquals(a.getString(R.string.not_install_wechat), ShadowToast.getTextOfLatestToast());
        Ui.click(a, R.id.iv_share);
        Ui.click(Ui.dialog().findViewById(R.id.ll_poster));
        Ui.waitUntil("poster", () -> Ui.dialog().findViewById(R.id.iv_share_photo) != null && Ui.dialog().isShowing());
        Ui.click(Ui.dialog().findViewById(R.id.ll_save));
        Ui.waitUntil("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Waits for the saving thread to finish, so it cannot run on into the next test.
        Ui.waitUntil("the saving thread ends", () -> Thread.getAllStackTraces().values().stream().noneMatch(t -> Arrays.toString(t).contains("MySaveImageListener")));

        // Installing a com.tencent.mm package is what lets the same taps reach the SDK below.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("00")};
        shadowOf(a.getPackageManager()).installPackage(wechat);
        Ui.click(a, R.id.iv_share);
        Ui.click(Ui.dialog().findViewById(R.id.ll_wechat));
        Ui.waitUntil("card handed to the SDK", () -> SentToWeChat.SENT.size() == 1);
        SendMessageToWX.Req card = (SendMessageToWX.Req) SentToWeChat.SENT.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, card.scene);
        assertEquals("纯棉男士衬衫", card.message.title);
        // The card points the mini-program page at goods 3 with an empty topId.
        assertEquals("pages/goods/goodsInfo?goodsId=3&topId=", ((WXMiniProgramObject) card.message.mediaObject).path);
        // checkArgs runs the SDK's own validation of the request.
        assertTrue(card.message.thumbData.length > 0 && card.checkArgs());
        Ui.click(a, R.id.iv_share);
        Ui.click(Ui.dialog().findViewById(R.id.ll_poster));
        Ui.waitUntil("poster again", () -> Ui.dialog().findViewById(R.id.iv_share_photo) != null && Ui.dialog().isShowing());
        Ui.click(Ui.dialog().findViewById(R.id.ll_wechat));
        Ui.waitUntil("poster handed to the SDK", () -> SentToWeChat.SENT.size() == 2);
        SendMessageToWX.Req poster = (SendMessageToWX.Req) SentToWeChat.SENT.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, poster.scene);
        assertTrue(poster.message.mediaObject instanceof WXImageObject && poster.message.mediaObject.checkArgs());
    }

    /** Keeps the requests the app hands to the WeChat SDK: the phone under test has no WeChat to take them. */
    @Implements(className = "com.tencent.mm.opensdk.openapi.BaseWXApiImplV10", isInAndroidSdk = false)
    public static class SentToWeChat {
        /**
         * Static, so it collects every send made during the test; the assertions index it in send
         * order.
         */
        static final List<BaseReq> SENT = new ArrayList<>();

        @Implementation
        protected boolean sendReq(BaseReq req) {
            // Returning true makes the app treat the send as accepted.
            SENT.add(req);
            return true;
        }
    }

    @Test
    public void askServiceOpensTheChatWithTheGoodsCardAndThePurchaseListOpens() {
        member("3331000103");
        GoodsDetailActivity a = open(8);
        Ui.click(a, R.id.ll_service);
        Ui.waitUntil("chat started", () -> shadowOf(a).peekNextStartedActivity() != null);
        // Peeked before Ui.next, so the goods_data of the very intent that starts the chat can be
        // parsed.
        JSONObject card = com.alibaba.fastjson.JSON.parseObject(shadowOf(a).peekNextStartedActivity().getStringExtra("goods_data"));
        TUIC2CChatActivity chat = Ui.next(a, TUIC2CChatActivity.class);
        // The card carries goods 8 and the businessID text_link.
        assertEquals(8, card.getIntValue("goodsId"));
        assertEquals("text_link", card.getString("businessID"));
        Ui.waitUntil("goods card shown", () -> Ui.shows(chat, "珍珠项链") && Ui.shows(chat, "€4.20"));
        assertEquals("示例客服", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());

        // Back on the goods page, the purchase-order button opens StockActivity.
        Ui.click(a, R.id.tv_add_purchase_order);
        Ui.next(a, StockActivity.class);
    }
}
