/*
 * Drives the order and payment screens under Robolectric against the stub server, checking both
 * what the screens show and what the server holds through Ui.call. The tests fill a member's
 * purchase list with PurchaseListTest's helpers, open ConfirmOrderActivity with those cart ids,
 * then follow the started activities into the web pickers, the cashier and the voucher upload.
 * newOrder is the shared path to a cashier and keeps the confirm screen in lastConfirm, so a test
 * can later hand the cashier's result back to it. back replays a finished screen's result into the
 * screen that started it; the tests call it wherever a result must reach a screen. Each test logs
 * in its own phone number, so carts and orders from one test don't show up in another.
 */
package com.fenlatia.qipin_app_android;

import static com.fenlatia.qipin_app_android.PurchaseListTest.add;
import static com.fenlatia.qipin_app_android.PurchaseListTest.buy;
import static com.fenlatia.qipin_app_android.PurchaseListTest.cancel;
import static com.fenlatia.qipin_app_android.PurchaseListTest.cart;
import static com.fenlatia.qipin_app_android.PurchaseListTest.cartId;
import static com.fenlatia.qipin_app_android.PurchaseListTest.member;
import static com.fenlatia.qipin_app_android.PurchaseListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.ui.activity.me.OrderDetailActivity;
import com.fenlatia.qipin_app_android.ui.activity.order.CashierActivity;
import com.fenlatia.qipin_app_android.ui.activity.order.CashierUpImgActivity;
import com.fenlatia.qipin_app_android.ui.activity.order.ConfirmOrderActivity;
import com.fenlatia.qipin_app_android.ui.activity.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

/** Jobs 34–38 and 44: confirm order, H5 address/invoice pick, submit, cashier, payment voucher, paying an unpaid order. */
@RunWith(AppTestRunner.class)
public class OrderPaymentTest {

    /** ConfirmOrderActivity opened the way the purchase list's 结算 opens it, for these lines of the member's list; loaded. */
    private static ConfirmOrderActivity confirm(String token, String... specIds) {
        // Both conditions are needed: the pay button can be enabled once address and invoice
        // arrive even when the freight request failed, so only the "标准快递" text proves the freight
        // answer reached the screen.
        ConfirmOrderActivity confirm = open(token, specIds);
        Ui.waitUntil("order with freight", () -> Ui.shows(confirm, "标准快递") && confirm.findViewById(R.id.tv_to_pay).isEnabled());
        return confirm;
    }

    /**
     * Builds the intent the way the purchase list's 结算 does: the extra "data" is a JSON string
     * holding the token and idList, the cart row ids of the given specs looked up for this token.
     * It returns right after setup, before any request has answered, so callers wait for whatever
     * they need.
     */
    private static ConfirmOrderActivity open(String token, String... specIds) {
        JSONArray ids = new JSONArray();
        // Ids go in as strings, whatever type cartId returns.
        for (String spec : specIds) ids.add(String.valueOf(cartId(token, spec)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class)
                .putExtra("data", new JSONObject().fluentPut("token", token).fluentPut("idList", ids).toString());
        // setup() runs create, start and resume, so the screen's first requests are already sent
        // when this returns.
        return Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
    }

    /** Waits until the app's requests have answered and their answers have reached the screen. */
    private static ConfirmOrderActivity lastConfirm;

    /** A member with 国内仓 12×M (€150) and Prato仓 5×白色 (€57.50) who pays from ConfirmOrderActivity; the cashier it opens. */
    private static CashierActivity newOrder(String phone, String[] token) {
        // The token comes back through token[0] because the method's return value is the cashier.
        token[0] = member(phone);
        // With the freight that job34 checks, 12 of spec 102 cost €150 + €15 = €165.00 and 5 of
        // spec 303 cost €57.50 + €5 = €62.50, so the cashier shows €227.50.
        add(token[0], "102", 12);
        add(token[0], "303", 5);
        // lastConfirm keeps this screen so that job36 can pass the cashier's result back to it.
        ConfirmOrderActivity confirm = lastConfirm = confirm(token[0], "102", "303");
        Ui.click(confirm, R.id.tv_to_pay);
        // The cashier starts only after the order request has answered, so the test waits for a
        // started activity before taking it with Ui.next.
        Ui.waitUntil("cashier", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        CashierActivity cashier = Ui.next(confirm, CashierActivity.class);
        Ui.waitUntil("cashier shown", () -> Ui.shows(cashier, "待付款金额"));
        return cashier;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void back(Activity from, Activity to) {
        // Must be called after `from` has been told to finish; it waits for that, then delivers
        // from's intent, result code and result intent to `to`. The short pass afterwards lets
        // `to` handle the result before the caller looks at it.
        ShadowActivity shadow = shadowOf(from);
        Ui.waitUntil("the screen to close", from::isFinishing);
        shadowOf(to).receiveResult(from.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        Ui.pass(100);
    }

    /**
     * Checks the default address and invoice and the freight and subtotal for each store on the
     * confirm screen.
     */
    @Test
    public void job34ConfirmOrderShowsDefaultAddressInvoiceAndFreight() {
        String token = member("3331100011");
        add(token, "102", 12);
        add(token, "303", 5);
        ConfirmOrderActivity confirm = confirm(token, "102", "303");
        // €165.00 + €62.50 = €227.50, the two store subtotals with freight included.
        assertEquals("€227.50", text(confirm, R.id.tv_total_price));
        assertTrue(Ui.texts(confirm).containsAll(Arrays.asList("用户0011", "3331100011", "59100  Prato", "意大利",
                "用户0011 S.r.l.", "国内仓", "€15.00", "小计: €165.00", "Prato仓", "€5.00", "小计: €62.50")));
    }

    /**
     * Picks the second address and the second invoice on the web pages, then checks that the
     * placed order carries both.
     */
    @Test
    public void job35PicksTheSecondAddressAndInvoiceOnTheWebPagesAndTheOrderIsBilledToThem() {
        String token = member("3331100012");
        add(token, "102", 12);
        add(token, "303", 5);
        ConfirmOrderActivity confirm = confirm(token, "102", "303");
        Ui.click(confirm, R.id.cl_address);
        WebActivity web = Ui.next(confirm, WebActivity.class);
        assertEquals("pages/address/index?changeFlag=1", web.getIntent().getStringExtra("url"));
        // Index 1 taps the second "选择" on the page, which picks the second entry rather than the
        // default.
        Ui.tap(web.findViewById(R.id.webview), "选择", 1);
        back(web, confirm);
        // Milano freight replaces €15 with €20 and €5 with €8, so the total becomes €227.50 + €5 +
        // €3 = €235.50.
        Ui.waitUntil("Milano freight", () -> "€235.50".equals(text(confirm, R.id.tv_total_price)));
        assertTrue(Ui.texts(confirm).containsAll(Arrays.asList("20121  Milano", "€20.00", "€8.00")));
        Ui.click(confirm, R.id.cl_invoice);
        WebActivity invoices = Ui.next(confirm, WebActivity.class);
        Ui.tap(invoices.findViewById(R.id.webview), "选择", 1);
        back(invoices, confirm);
        assertEquals("用户0012 Group S.p.A.", text(confirm, R.id.tv_to_select_invoice));
        Ui.click(confirm, R.id.tv_to_pay);
        Ui.waitUntil("cashier", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        CashierActivity cashier = Ui.next(confirm, CashierActivity.class);
        Ui.waitUntil("billed with Milano freight", () -> Ui.shows(cashier, "待付款金额€235.50"));
        // The server's own order detail, looked up by the orderSn that the cashier was started
        // with, confirms that the order was billed to the picked address and invoice.
        JSONObject order = Ui.call("/order/showOrderDetail?token=" + token + "&orderSn=" + cashier.getIntent().getStringExtra("orderSn"), null).getJSONObject("data");
        assertEquals("Milano", order.getJSONObject("addressInfo").getString("cityName"));
        assertEquals("用户0012 Group S.p.A.", order.getJSONObject("invoiceInfo").getString("companyName"));
    }

    @Test
    public void storeAndGoodsRowsBoundAgainKeepOneGapBelowEachRow() {
        String token = member("3331100021");
        add(token, "102", 12);
        add(token, "303", 5);
        ConfirmOrderActivity confirm = confirm(token, "102", "303"); // store rows are bound again when the freight arrives
        RecyclerView goods = ((RecyclerView) confirm.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.recycler_view);
        assertEquals(1, goods.getItemDecorationCount());
        goods.getAdapter().notifyDataSetChanged();
        Ui.pass(100);
        // After the data-set change, the count must still be 1.
        assertEquals(1, ((RecyclerView) goods.getChildAt(0).findViewById(R.id.recycler_view)).getItemDecorationCount());
    }

    @Test
    public void payTappedWhenTheFreightFailedPlacesNoOrder() {
        String token = member("3331100022");
        add(token, "102", 12);
        // Only the next freight request fails, so the address and invoice requests still answer.
        StubServer.shared().failNext("/order/fareInfo/queryFarePriceInfo");
        ConfirmOrderActivity confirm = open(token, "102");
        Ui.waitUntil("address and invoice", () -> confirm.findViewById(R.id.tv_to_pay).isEnabled());
        Ui.settle();
        Ui.click(confirm, R.id.tv_to_pay);
        Ui.settle();
        assertNull(shadowOf(confirm).peekNextStartedActivity());
        // The unpaid-order query the other tests use returns no orders for this member.
        assertEquals(0, Ui.call("/order/queryOrderPage?appStatus=100&token=" + token, null).getJSONObject("data").getJSONArray("data").size());
    }

    /**
     * The submit splits the order by store and empties the cart; the cashier's back arrow then
     * ends the confirm screen as well.
     */
    @Test
    public void job36SubmitPlacesTheOrdersAndTheCashierLeadsBackToTheList() {
        String[] token = new String[1];
        CashierActivity cashier = newOrder("3331100013", token);
        JSONArray orders = Ui.call("/order/queryOrderPage?appStatus=100&token=" + token[0], null).getJSONObject("data").getJSONArray("data");
        // One order per store: 国内仓 and Prato仓.
        assertEquals(2, orders.size());
        assertEquals("{}", cart(token[0]));
        // The cashier is started for the second order in the server's list.
        assertEquals(orders.getJSONObject(1).getString("orderSn"), cashier.getIntent().getStringExtra("orderSn"));
        Ui.click(cashier, R.id.iv_back);
        back(cashier, lastConfirm);
        assertTrue(lastConfirm.isFinishing());
        // The confirm screen finishes with result code 321, the same code the stock-shortage path
        // sets.
        assertEquals(321, shadowOf(lastConfirm).getResultCode());
    }

    @Test
    public void submitWithStockGoneShortTellsAndReturnsToTheList() {
        String token = member("3331100014");
        add(token, "601", 2);
        ConfirmOrderActivity confirm = confirm(token, "601");
        // Another member buys 14 of spec 601, which leaves too little for the 2 in this cart.
        String[] other = buy("3331100015", "601", 14);
        try {
            Ui.click(confirm, R.id.tv_to_pay);
            Ui.waitUntil("shortage", () -> confirm.isFinishing());
            assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
            assertEquals(321, shadowOf(confirm).getResultCode());
            assertEquals("{601=2}", cart(token));
        } finally {
            // The other order is cancelled even if an assertion failed, so the stock of spec 601
            // is restored for later tests.
            cancel(other);
        }
    }

    @Test
    public void job37CashierShowsAmountStepsCountdownAndItsInvoicePage() {
        String[] token = new String[1];
        CashierActivity cashier = newOrder("3331100016", token);
        // Index 1 is the order that the cashier was opened for, as in job36.
        String sn = Ui.call("/order/queryOrderPage?appStatus=100&token=" + token[0], null).getJSONObject("data").getJSONArray("data").getJSONObject(1).getString("orderSn");
        // The countdown still reads "2天23小时59分" because the order was placed moments before.
        assertTrue(Ui.texts(cashier).containsAll(Arrays.asList("待付款金额€227.50", "支付方式: 银行转账", "财务开具形式发票", "2天23小时59分")));
        assertTrue(Ui.shows(cashier, "订单号:" + sn));
        Ui.click(cashier, R.id.tv_xs_piao);
        WebActivity web = Ui.next(cashier, WebActivity.class);
        assertEquals("pages/payment/invoice?orderSn=" + sn, web.getIntent().getStringExtra("url"));
    }

    @Test
    public void job38UploadsACompressedVoucherAndTheCashierReloads() throws Exception {
        String[] token = new String[1];
        CashierActivity cashier = newOrder("3331100017", token);
        Ui.click(cashier, R.id.bt_pz);
        CashierUpImgActivity up = Ui.next(cashier, CashierUpImgActivity.class);
        Ui.click(up, R.id.tv_submit);
        // Submitting with no image only shows a toast.
        assertEquals("请上传凭证图片", ShadowToast.getTextOfLatestToast());

        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted up front, so choosing from the album goes straight to the
        // picker.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView grid = up.findViewById(R.id.rv_list);
        // The grid's first cell is the add cell while no image has been chosen.
        Ui.click(grid.getChildAt(0));
        DialogFragment sheet = (DialogFragment) up.getSupportFragmentManager().findFragmentByTag("PhotoItemSelectedDialog");
        Ui.click(sheet.getDialog().findViewById(R.id.tv_ui_item_two));
        // The started intent is kept so that the album's answer can be delivered against it.
        Intent album = shadowOf(up).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        byte[] photo = largePhoto();
        Uri uri = Uri.parse("content://media/external/images/media/1");
        // The photo's bytes are served for this content uri, so the screen reads them when it gets
        // the uri back.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo));
        shadowOf(up).receiveResult(album, Activity.RESULT_OK, new Intent().setData(uri));
        @SuppressWarnings("unchecked")
        BaseQuickAdapter<String, ?> images = (BaseQuickAdapter<String, ?>) grid.getAdapter();
        // Two items means one uploaded image plus the add cell.
        Ui.waitUntil("uploaded", () -> images.getData().size() == 2);
        Request request = new Request.Builder().url(images.getData().get(0)).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            // Downloading the uploaded url and finding fewer than 1 MB, against the photo's more
            // than 1 MB, shows that the upload was compressed.
            long size = response.body().bytes().length;
            assertTrue("uploaded " + size + " of " + photo.length, size > 0 && size < 1024 * 1024);
        }

        Ui.click(up, R.id.tv_submit);
        Ui.waitUntil("saved", () -> up.isFinishing());
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("[150, 150]", Ui.call("/order/queryOrderPage?appStatus=100&token=" + token[0], null).getJSONObject("data").getJSONArray("data")
                .stream().map(o -> ((JSONObject) o).getIntValue("appStatus")).collect(java.util.stream.Collectors.toList()).toString());
        // Robolectric does not route the result on its own, so the upload screen's result code is
        // handed to the cashier, which then reloads.
        shadowOf(cashier).receiveResult(up.getIntent(), shadowOf(up).getResultCode(), null);
        Ui.waitUntil("voucher step", () -> Ui.shows(cashier, "财务加急开具付款发票中..."));
    }

    @Test
    public void removingAnImageFromAFullGridOfSixBringsBackTheAddCell() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashierUpImgActivity.class)
                .putExtra("imageurls", "file:///v1.jpg;file:///v2.jpg;file:///v3.jpg;file:///v4.jpg;file:///v5.jpg;file:///v6.jpg");
        CashierUpImgActivity up = Robolectric.buildActivity(CashierUpImgActivity.class, intent).setup().get();
        RecyclerView grid = up.findViewById(R.id.rv_list);
        Ui.waitUntil("six images", () -> grid.getChildCount() == 6);
        int[] told = {6}; // the item count the grid learns from the adapter's notifications
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeRemoved(int start, int count) { told[0] -= count; }
            @Override public void onItemRangeInserted(int start, int count) { told[0] += count; }
            // Each change notification must lie within the count the grid has been told about; a
            // change past the end would mean the adapter reported a position it no longer has.
            @Override public void onItemRangeChanged(int start, int count) { assertTrue("changed past the end", start + count <= told[0]); }
        });
        Ui.click(grid.getChildAt(1).findViewById(R.id.iv_x));
        // The removal (-1) and the re-added add cell (+1) leave the count at 6.
        assertEquals(6, told[0]);
        // Six children again: five images and, at position 5, the add cell with its delete mark
        // hidden.
        Ui.waitUntil("five images and the add cell", () -> grid.getChildCount() == 6 && grid.getChildAt(5).findViewById(R.id.iv_x).getVisibility() == View.GONE);
    }

    @Test
    public void cashierReloadsOnceAfterReLoginOnAnExpiredToken() {
        // order[1] is the new order's orderSn.
        String[] order = buy("3331100023", "102", 12);
        Ui.call("/login/logout", new JSONObject().fluentPut("token", member("3331100023"))); // the session expires on the server
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashierActivity.class).putExtra("orderSn", order[1]);
        ActivityController<CashierActivity> controller = Robolectric.buildActivity(CashierActivity.class, intent).setup();
        CashierActivity cashier = controller.get();
        // The login screen is started through the application, so the test watches the
        // application's started activities rather than the cashier's.
        Ui.waitUntil("login asked", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Ui.settle();
        member("3331100023"); // logs in again, then comes back to the cashier
        controller.pause().resume();
        // €165.00 is 12 of spec 102 at €150 plus €15 freight.
        Ui.waitUntil("amount", () -> Ui.shows(cashier, "待付款金额€165.00"));
        SpUtils.clearCustomAppProfile("token"); // logged out on another screen: a later resume no longer reacts
        controller.pause().resume();
        Ui.pass(100);
        // The later resume neither reloads nor closes the cashier.
        assertFalse(cashier.isFinishing());
        controller.pause().stop().destroy();
    }

    /** A photo of more than 1 MB, as a camera takes them: JPEG of noise. */
    private static byte[] largePhoto() {
        // 1600 × 1200 = 1,920,000 pixels, each an opaque random colour; seed 1 gives the same
        // bytes on every run.
        int w = 1600, h = 1200;
        int[] pixels = new int[w * h];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Noise barely compresses, so a quality-100 JPEG stays above 1 MB, as the next check
        // requires.
        Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        assertTrue("photo of " + out.size(), out.size() > 1024 * 1024);
        return out.toByteArray();
    }

    @Test
    public void job44PaysAnUnpaidOrderFromItsDetail() {
        member("3331100018");
        String[] order = buy("3331100018", "102", 12);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("ordersn", order[1]);
        ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
        OrderDetailActivity detail = controller.get();
        Ui.waitUntil("detail", () -> Ui.shows(detail, order[1]));
        Ui.click(detail, R.id.bt_two);
        CashierActivity cashier = Ui.next(detail, CashierActivity.class);
        assertEquals(order[1], cashier.getIntent().getStringExtra("orderSn"));
        Ui.waitUntil("amount", () -> Ui.shows(cashier, "待付款金额€165.00"));
        controller.pause().stop().destroy();
    }
}
