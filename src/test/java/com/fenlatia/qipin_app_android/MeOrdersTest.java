/*
 * Robolectric tests of the Me tab and the screens it leads to: the login prompt and header, the
 * address page, favourites, the order list and detail, cancel and receipt, logistics, the service
 * chat and invoices. Error paths are covered too, such as a failed page, an expired session and a
 * screen left while loading. Helpers set up state directly on the StubServer: member logs a fresh
 * phone in by SMS and saves the user, and order fills the cart and places an order. Each test then
 * starts the UI at the screen it checks. started and open take the next launched intent, skipping
 * those without a component, and build that screen from it.
 */
package com.fenlatia.qipin_app_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.net.model.OrderListModel;
import com.fenlatia.lib_base.net.model.UserModel;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.chat.TUIC2CChatActivity;
import com.fenlatia.qipin_app_android.ui.activity.customer.adapter.CustomerDetailAdapter;
import com.fenlatia.qipin_app_android.ui.activity.detail.GoodsDetailActivity;
import com.fenlatia.qipin_app_android.ui.activity.invoice.InvoiceActivity;
import com.fenlatia.qipin_app_android.ui.activity.invoice.fragment.InvoiceFragment;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.fenlatia.qipin_app_android.ui.activity.me.MyCollectActivity;
import com.fenlatia.qipin_app_android.ui.activity.me.MyOrderActivity;
import com.fenlatia.qipin_app_android.ui.activity.me.OrderDetailActivity;
import com.fenlatia.qipin_app_android.ui.activity.me.adapter.RvMyOrderAdapter;
import com.fenlatia.qipin_app_android.ui.activity.me.adapter.RvOrderAdapter;
import com.fenlatia.qipin_app_android.ui.activity.me.fragment.OrderItemFragment;
import com.fenlatia.qipin_app_android.ui.activity.web.LookInvoiceActivity;
import com.fenlatia.qipin_app_android.ui.activity.web.WebActivity;
import com.fenlatia.qipin_app_android.ui.fragment.me.MeFragment;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.TUILogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Jobs 39–43 and 45–50: the Me tab, favourites, orders, logistics, service chat and invoices. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp") // order rows are tall: let a whole list fit on screen
public class MeOrdersTest {

    // ------------------------------------------------------------------ helpers

    /** Logs a fresh member (0039 phone) in by SMS as the login screen does; answers the token. */
    private static String member(String phone) {
        JSONObject body = new JSONObject();
        body.put("countryCode", "0039");
        body.put("phoneNum", phone);
        Ui.call("/login/queryVerifyCode", body);
        // The stub keeps the sent code under 0039 plus the phone.
        body.put("verifyCode", StubServer.shared().lastCode("0039" + phone));
        String token = Ui.call("/login/loginByNoSecret", body).getJSONObject("data").getString("token");
        // The member's short info is saved as the user together with its token, so both SpUtils
        // and UserManager hold the session.
        SpUtils.addCustomAppProfile("token", token);
        UserModel user = new Gson().fromJson(Ui.call("/personal/queryMemberShortInfo?token=" + token, null).getString("data"), UserModel.class);
        user.setToken(token);
        UserManager.getInstance().saveUser(user);
        return token;
    }

    /** Puts one box of each spec in the cart and orders it all; answers {国内仓 orderSn, Prato仓 orderSn}. */
    private static String[] order(String token, String... specs) {
        for (String spec : specs) {
            JSONObject add = new JSONObject();
            add.put("token", token);
            add.put("goodsSpecId", spec);
            // Spec ids starting with 8 get an amount of 12 and all others 10, so 801 gives 12 and
            // 501 gives 10.
            add.put("goodsAmount", spec.startsWith("8") ? 12 : 10);
            Ui.call("/purchaseCart/updatePurchaseGoods", add);
        }
        JSONArray cartIds = new JSONArray();
        // Every cart line across all stores and goods is collected, so the order covers the whole
        // cart, including lines left there by earlier calls.
        for (Object store : Ui.call("/purchaseCart/queryPurchaseCartList?token=" + token, null).getJSONArray("data"))
            for (Object goods : ((JSONObject) store).getJSONArray("goodsList"))
                for (Object line : ((JSONObject) goods).getJSONArray("goodsSpecList")) cartIds.add(((JSONObject) line).get("cartId"));
        JSONObject body = new JSONObject();
        body.put("token", token);
        // The member's default address and default invoice are used for the order.
        body.put("addressSn", Ui.call("/order/queryDefaultAddress?token=" + token, null).getJSONObject("data").getString("addressSn"));
        body.put("invoiceId", Ui.call("/order/queryDefaultInvoive?token=" + token, null).getJSONObject("data").get("invoiceId"));
        body.put("orderAddGoodsList", cartIds);
        JSONObject data = Ui.call("/order/addOrderInfo", body).getJSONObject("data");
        // The order is split by warehouse. A cart with goods from one warehouse uses only one
        // number: 801 alone gives sn[0] and 501 alone gives sn[1] in the tests below.
        return new String[]{data.getString("oneStoreOrderSn"), data.getString("twoStoreOrderSn")};
    }

    private static int serverState(String token, String orderSn) {
        // appStatus is the server's state number, for example 400 after cancelling and 300 after
        // receipt in the tests below.
        return Ui.call("/order/showOrderDetail?token=" + token + "&orderSn=" + orderSn, null).getJSONObject("data").getIntValue("appStatus");
    }

    private static MeFragment meTab(ActivityController<MainActivity> controller) {
        // The Me tab is clicked first so its fragment is the shown one and its view is live for
        // the caller.
        Ui.click(controller.get(), R.id.ll_me);
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) if (f instanceof MeFragment) return (MeFragment) f;
        throw new AssertionError("no Me tab");
    }

    private static OrderDetailActivity detail(String orderSn) {
        // The order number goes in through the ordersn extra. The wait ends once that number's
        // text is on screen, so callers get a loaded detail.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("ordersn", orderSn)).setup().get();
        Ui.waitUntil("order detail", () -> Ui.shows(detail, "订单编号：" + orderSn));
        return detail;
    }

    private static OrderItemFragment tab(MyOrderActivity orders, int type) {
        for (Fragment f : orders.getSupportFragmentManager().getFragments())
            if (f instanceof OrderItemFragment && f.getArguments().getInt("type") == type) return (OrderItemFragment) f;
        throw new AssertionError("no tab " + type);
    }

    /** The texts of each shown order row of a tab. */
    private static List<List<String>> rows(OrderItemFragment tab) {
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        List<List<String>> out = new ArrayList<>();
        // A hidden list, as in an empty state, counts as no rows, and only laid-out children are
        // read.
        if (list.isShown()) for (int i = 0; i < list.getChildCount(); i++) out.add(Ui.texts(list.getChildAt(i)));
        return out;
    }

    /** The next screen the given one started (permission requests skipped). */
    private static Intent started(Activity from) {
        Ui.waitUntil("a screen to start", () -> {
            Intent next;
            while ((next = shadowOf(from).peekNextStartedActivity()) != null && next.getComponent() == null) shadowOf(from).getNextStartedActivity();
            return next != null;
        });
        // That intent is then consumed, so the next call sees the following start.
        return shadowOf(from).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = started(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The screen is built from the very intent it was started with, so its extras arrive.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static String toast() {
        // A missing toast becomes an empty string, so callers can compare with equals without a
        // null check.
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    private static String loaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static void confirm(String message) {
        // The dialog must show exactly this message before confirm is pressed, so a different
        // question fails the wait instead of being confirmed.
        Ui.waitUntil(message, () -> Ui.dialog() != null && Ui.dialog().isShowing()
                && message.equals(((TextView) Ui.dialog().findViewById(R.id.tv_ui_message)).getText().toString()));
        Ui.click(Ui.dialog().findViewById(R.id.tv_ui_confirm));
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void meTabOffersLoginThenShowsThePromotersHeaderAndRecommendations() { // job 39
        // The Main screen is built without any session, so the Me tab starts logged out.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View me = meTab(controller).getView();
        Ui.waitUntil("recommendations", () -> me.findViewById(R.id.tv_recommend).isShown()
                && ((RecyclerView) me.findViewById(R.id.recycler_view)).getChildCount() > 0);
        // Logged out, the header offers login and hides the distribution centre, while
        // recommendations still load.
        assertTrue(me.findViewById(R.id.tv_register_or_login).isShown());
        assertFalse(me.findViewById(R.id.ll_distribution_center).isShown());
        Ui.click(me.findViewById(R.id.cl_login));
        assertEquals(LoginActivity.class.getName(), started(controller.get()).getComponent().getClassName());

        Ui.login("3339876543", "888888");
        // Logging in while the tab is live takes effect on the next resume, hence pause then
        // resume.
        controller.pause().resume();
        assertEquals("推客老张", ((TextView) me.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("推客", ((TextView) me.findViewById(R.id.tv_user_level)).getText().toString());
        assertFalse(me.findViewById(R.id.tv_register_or_login).isShown());
        // This member's header shows the distribution centre, which stays hidden when logged out.
        assertTrue(me.findViewById(R.id.ll_distribution_center).isShown());
        controller.pause().stop().destroy();
    }

    @Test
    public void addressRowOpensTheAddressPageWithTheSession() { // job 40
        String token = member("3331200040");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The address row opens a web page rather than a native screen.
        Ui.click(meTab(controller).getView().findViewById(R.id.ll_address));
        WebActivity web = open(controller.get(), WebActivity.class);
        assertEquals(Constants.h5_url + "pages/address/index", loaded(web));
        // The page gets the session through a token cookie set for its URL.
        assertTrue(CookieManager.getInstance().getCookie(Constants.h5_url + "pages/address/index").contains("token=" + token));
        controller.pause().stop().destroy();
    }

    @Test
    public void favouritesListOpenGoodsAndDeleteTheSelected() { // job 41
        Ui.login("3331234567", "123456");
        String token = UserManager.getInstance().getToken();
        JSONObject collect = new JSONObject();
        collect.put("token", token);
        collect.put("id", 3);
        // Goods 3 is added to the seeded member's favourites before the list opens, and three rows
        // are expected.
        Ui.call("/goods/collectGoodsInfo", collect);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.click(meTab(controller).getView().findViewById(R.id.ll_collect));
        MyCollectActivity favourites = open(controller.get(), MyCollectActivity.class);
        RecyclerView list = favourites.findViewById(R.id.rv_list);
        Ui.waitUntil("three favourites", () -> list.getChildCount() == 3);
        assertEquals("纯棉男士衬衫", Ui.texts(list.getChildAt(0)).get(0));
        assertTrue(Ui.texts(list.getChildAt(2)).contains("经典男士西装"));
        assertTrue(list.getChildAt(2).findViewById(R.id.bg_gray).isShown()); // off the shelf: greyed

        // Tapping the greyed row only toasts, while the next row opens the goods detail.
        Ui.click(list.getChildAt(2));
        assertEquals("该商品已下架", toast());
        Ui.click(list.getChildAt(1));
        assertEquals(GoodsDetailActivity.class.getName(), started(favourites).getComponent().getClassName());

        // tv_right switches edit mode on, the first row's check is ticked and the ticked goods are
        // deleted.
        Ui.click(favourites, R.id.tv_right);
        Ui.click(list.getChildAt(0).findViewById(R.id.iv_gou));
        Ui.click(favourites, R.id.tv_delete);
        Ui.waitUntil("two favourites", () -> list.getChildCount() == 2 && "删除成功！".equals(toast()));
        // The server no longer lists the deleted goods.
        assertFalse(Ui.call("/personal/queryCollectionGoodsPage?pageNo=1&pageSize=10&token=" + token, null).toJSONString().contains("纯棉男士衬衫"));
        assertFalse(list.getChildAt(0).findViewById(R.id.iv_gou).isShown()); // check marks gone with edit mode
        assertEquals("编辑", ((TextView) favourites.findViewById(R.id.tv_right)).getText().toString());

        // In edit mode with nothing ticked, delete only toasts and the server still holds two
        // favourites.
        Ui.click(favourites, R.id.tv_right);
        Ui.click(favourites, R.id.tv_delete);
        assertEquals("请选择要删除的商品", toast());
        assertEquals(2, Ui.call("/personal/queryCollectionGoodsPage?pageNo=1&pageSize=10&token=" + token, null).getJSONObject("data").getIntValue("total"));
        controller.pause().stop().destroy();
    }

    @Test
    public void myOrdersByStateTabAndWarehouseWithCountdownOnUnpaid() { // job 42
        // 801 goes into the 国内仓 order and 501 into the Prato仓 one. Shipping the Prato仓 order
        // leaves the two in different states.
        String[] sn = order(member("3331200042"), "801", "501");
        StubServer.shared().shipOrder(sn[1]);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.click(meTab(controller).getView().findViewById(R.id.ll_goods_to_be_pay));
        MyOrderActivity orders = open(controller.get(), MyOrderActivity.class);
        // Tab 1 holds only the unpaid order.
        Ui.waitUntil("unpaid rows", () -> rows(tab(orders, 1)).size() == 1);
        List<String> unpaid = rows(tab(orders, 1)).get(0);
        assertTrue(unpaid.toString(), unpaid.contains("订单号：" + sn[0]) && unpaid.contains("待付款") && unpaid.contains("总计:€65.40(含运费€15.00)"));
        // Right after ordering, the unpaid countdown still starts with 2天23小时, just under three
        // days.
        assertTrue(unpaid.toString(), unpaid.stream().anyMatch(t -> t.startsWith("倒计时：2天23小时")));

        ((ViewPager) orders.findViewById(R.id.view_pager)).setCurrentItem(0);
        // The all tab holds both orders, and the shipped one is listed first with its 待收货 state.
        Ui.waitUntil("all rows", () -> rows(tab(orders, 0)).size() == 2);
        assertTrue(rows(tab(orders, 0)).get(0).contains("订单号：" + sn[1]));
        assertTrue(rows(tab(orders, 0)).get(0).contains("待收货"));

        Ui.click(orders, R.id.tv_right);
        // The warehouse popup is read from the application's latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView choices = popup.getContentView().findViewById(R.id.rv_list);
        Ui.waitUntil("warehouse choices", () -> choices.getChildCount() == 3);
        // Picking a warehouse relabels tv_right and narrows the all tab to the order from that
        // warehouse.
        Ui.click(choices.getChildAt(1)); // 国内仓
        assertEquals("国内仓", ((TextView) orders.findViewById(R.id.tv_right)).getText().toString());
        Ui.waitUntil("国内仓 rows", () -> rows(tab(orders, 0)).size() == 1 && rows(tab(orders, 0)).get(0).contains("订单号：" + sn[0]));
        // The order screen is finished before the main screen is torn down.
        orders.finish();
        controller.pause().stop().destroy();
    }

    @Test
    public void orderDetailShowsTheOrderAndNoInvoiceYet() { // job 43
        String[] sn = order(member("3331200043"), "801", "501");
        StubServer.shared().shipOrder(sn[1]); // its Prato仓 sibling in the same payment ships, this one does not
        OrderDetailActivity detail = detail(sn[0]);
        List<String> texts = Ui.texts(detail);
        assertTrue(texts.toString(), texts.contains("待付款") && texts.contains("用户0043") && texts.contains("珍珠项链")
                && texts.contains("总计:€65.40(含运费€15.00)") && texts.contains("配送方式：快递配送") && texts.contains("用户0043 S.r.l."));
        // With no invoice issued yet, the see-invoice row only toasts.
        Ui.click(detail, R.id.ll_see);
        assertEquals("该订单还未开具发票", toast());
    }

    @Test
    public void cancelAnUnpaidOrderFromTheListAfterConfirming() { // job 45
        String token = member("3331200045");
        String[] sn = order(token, "801");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        Ui.waitUntil("order row", () -> rows(tab(orders, 0)).size() == 1);
        // bt_one on the unpaid row asks before it cancels.
        Ui.click(((RecyclerView) tab(orders, 0).getView().findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.bt_one));
        confirm("是否取消订单？");
        Ui.waitUntil("cancelled", () -> "取消订单成功".equals(toast()));
        // After confirming, the server holds state 400, and the row stays in the all tab marked as
        // cancelled.
        assertEquals(400, serverState(token, sn[0]));
        Ui.waitUntil("closed row", () -> rows(tab(orders, 0)).size() == 1 && rows(tab(orders, 0)).get(0).contains("已取消"));
        orders.finish();
    }

    @Test
    public void confirmReceiptOfAShippedOrder() { // job 46
        String token = member("3331200046");
        String[] sn = order(token, "801");
        StubServer.shared().shipOrder(sn[0]);
        OrderDetailActivity detail = detail(sn[0]);
        // Once shipped, the second button reads 确认收货.
        assertEquals("确认收货", ((TextView) detail.findViewById(R.id.bt_two)).getText().toString());
        Ui.click(detail, R.id.bt_two);
        confirm("确定收到货了吗？");
        Ui.waitUntil("received", () -> Ui.shows(detail, "已完成") && Ui.shows(detail, "收货时间："));
        assertEquals("确认收货成功", toast());
        // After confirming, the server state is 300, the screen shows the receipt time, and 555 is
        // left as the result code for the screen that opened it.
        assertEquals(300, serverState(token, sn[0]));
        assertEquals(555, shadowOf(detail).getResultCode());
    }

    @Test
    public void logisticsOfAShippedOrder() { // job 47
        String[] sn = order(member("3331200047"), "501");
        StubServer.shared().shipOrder(sn[1]);
        OrderDetailActivity detail = detail(sn[1]);
        Ui.click(detail, R.id.bt_one);
        // bt_one on a shipped order opens the dialog fragment tagged buscode.
        DialogFragment dialog = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("buscode");
        assertNotNull(dialog);
        RecyclerView events = dialog.getDialog().findViewById(R.id.rv_list);
        Ui.waitUntil("logistics", () -> events.getChildCount() == 2);
        List<String> latest = Ui.texts(events.getChildAt(0));
        // Two events are listed with the newest first. Its tracking number is a carrier prefix
        // followed by the order number minus its first two characters.
        assertTrue(latest.toString(), latest.contains("财务已确认付款，商品已发货") && latest.contains("物流公司：BRT Corriere Espresso")
                && latest.contains("物流单号：BRT" + sn[1].substring(2)));
        assertTrue(Ui.texts(events.getChildAt(1)).contains("订单已提交，等待付款"));
    }

    @Test
    public void serviceChatFromAnOrder() { // job 48
        String[] sn = order(member("3331200048"), "801");
        // Logging the IM SDK out first means opening the chat has to log the member in again,
        // which shows in a login user starting with member_.
        V2TIMManager.getInstance().logout(null);
        OrderDetailActivity detail = detail(sn[0]);
        Ui.click(detail, R.id.ll_service);
        TUIC2CChatActivity chat = open(detail, TUIC2CChatActivity.class);
        assertTrue(Ui.shows(chat, "星禾客服"));
        // The chat targets the service_admin id.
        assertEquals("service_admin", chat.getIntent().getStringExtra("chatId"));
        assertEquals("member_", V2TIMManager.getInstance().getLoginUser().substring(0, 7));
        chat.finish();
    }

    @Test
    public void myInvoicesShowTwoWebTabs() { // job 49
        member("3331200049");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.click(meTab(controller).getView().findViewById(R.id.ll_invoice));
        InvoiceActivity invoices = open(controller.get(), InvoiceActivity.class);
        assertTrue(Ui.shows(invoices, "我的发票") && Ui.shows(invoices, "抬头管理"));
        List<Fragment> tabs = new ArrayList<>();
        for (Fragment f : invoices.getSupportFragmentManager().getFragments()) if (f instanceof InvoiceFragment) tabs.add(f);
        Ui.pass(100);
        // Each invoice tab is a WebView page, and the second tab's page is checked after selecting
        // it.
        assertEquals(Constants.h5_url + "pages/mine/invoicemanagement", shadowOf((WebView) tabs.get(0).getView().findViewById(R.id.webview)).getLastLoadedUrl());
        ((ViewPager) invoices.findViewById(R.id.view_pager)).setCurrentItem(1);
        Ui.pass(100);
        assertEquals(Constants.h5_url + "pages/invoice/index", shadowOf((WebView) tabs.get(1).getView().findViewById(R.id.webview)).getLastLoadedUrl());
        controller.pause().stop().destroy();
    }

    @Test
    public void invoicePdfIsViewedMailedSharedAndSaved() throws Exception { // job 50
        String token = member("3331200050");
        JSONObject mail = new JSONObject();
        mail.put("token", token);
        // The member binds a mail address through the stub's code, so that mailing the invoice has
        // an address to send to.
        mail.put("toMail", "u0050@example.com");
        Ui.call("/personal/sendMailCode", mail);
        mail.put("verifyCode", StubServer.shared().lastCode("u0050@example.com"));
        Ui.call("/personal/bindMail", mail);
        String[] sn = order(token, "801");
        // Shipping the order makes its invoice available, unlike the unshipped order in the
        // order-detail test.
        StubServer.shared().shipOrder(sn[0]);

        OrderDetailActivity detail = detail(sn[0]);
        Ui.click(detail, R.id.ll_see);
        WebActivity page = open(detail, WebActivity.class);
        assertEquals(Constants.h5_url + "pages/payment/invoice?orderSn=" + sn[0], loaded(page));
        // Storage permissions are granted ahead of time so the save step is not held up by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Ui.tap(page.findViewById(R.id.webview), "查看", 0);
        LookInvoiceActivity look = open(page, LookInvoiceActivity.class);
        String pdf = StubServer.shared().hostUrl() + "/files/invoice-" + sn[0] + ".pdf";
        // The PDF is shown through the bundled show_pdf.html asset, with the file URL appended as
        // its query.
        assertEquals("file:///android_asset/show_pdf.html?" + pdf, loaded(look));

        // Item one of the share sheet mails the PDF. Item two is the WeChat share, which reports
        // WeChat as missing because none is installed here.
        share(look, R.id.tv_ui_item_one);
        Ui.waitUntil("mailed", () -> "发送成功".equals(toast()));
        share(look, R.id.tv_ui_item_two);
        Ui.waitUntil("no WeChat", () -> look.getString(R.string.not_install_wechat).equals(toast()));

        Ui.tap(page.findViewById(R.id.webview), "保存", 0);
        Ui.waitUntil("saved", () -> "已保存至手机".equals(toast()));
        // The file is saved under the app's external Downloads folder as invoice- plus the order
        // number plus .pdf. Reading it as ISO-8859-1 keeps one char per byte for the text checks.
        String saved = new String(Files.readAllBytes(new File(page.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "invoice-" + sn[0] + ".pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(saved, saved.startsWith("%PDF-1.4") && saved.contains("(Order " + sn[0] + ")") && saved.contains("(Total EUR 65.40)") && saved.endsWith("%%EOF\n"));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void serviceChatAfterReLoginOnAnExpiredTokenOpensTheChat() {
        String token = member("3331200051");
        String[] sn = order(token, "801");
        // The IM side is logged in before the detail opens.
        TUILogin.login("member_x", "sig", null);
        Ui.pass(100);
        OrderDetailActivity detail = detail(sn[0]);
        JSONObject logout = new JSONObject();
        logout.put("token", token);
        Ui.call("/login/logout", logout); // the session expires on the server
        Ui.click(detail, R.id.ll_service);
        // With the dead token, tapping service starts the login screen and the app drops its user.
        Intent login = started(detail);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(UserManager.getInstance().isLogin());

        member("3331200051");
        // After a fresh login, reporting RESULT_OK back to the detail screen is what carries on to
        // the chat.
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(TUIC2CChatActivity.class.getName(), started(detail).getComponent().getClassName());
        assertTrue(UserManager.getInstance().isLogin());
    }

    @Test
    public void aFailedPageOfOrdersIsAskedForAgain() { // job 42
        String token = member("3331200052");
        // Eleven orders are one more than the first page of ten, so a second page is needed.
        for (int i = 0; i < 11; i++) order(token, "502");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        RecyclerView list = tab(orders, 0).getView().findViewById(R.id.recycler_view);
        SmartRefreshLayout more = tab(orders, 0).getView().findViewById(R.id.refresh_layout);
        Ui.waitUntil("first page", () -> list.getAdapter().getItemCount() == 10);
        // The next page request fails. The loader must return to None rather than stay loading, so
        // that a second autoLoadMore is accepted.
        StubServer.shared().failNext("/order/queryOrderPage");
        assertTrue(more.autoLoadMore());
        Ui.waitUntil("failed page", () -> more.getState() == RefreshState.None);
        assertTrue(more.autoLoadMore());
        // The second page brings the count to 11 and the list is shown.
        Ui.waitUntil("second page", () -> list.getAdapter().getItemCount() == 11 && list.isShown());
        orders.finish();
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void recycledOrderRowsShowOnlyTheirOwnGoods() { // jobs 42, 51: a row bound again keeps no text of its last order
        // full sets every shown field and bare only the state, so binding bare after full shows
        // whether the row clears what full left behind.
        OrderListModel.DataBean full = new OrderListModel.DataBean(), bare = new OrderListModel.DataBean();
        full.setGoodsName("珍珠项链");
        full.setGoodsSpecValue("45cm");
        full.setGoodsAmount("12");
        full.setStoreName("国内仓");
        full.setAppStatus(300);
        bare.setAppStatus(300);
        List<OrderListModel.DataBean> data = Arrays.asList(full, bare);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView parent = new RecyclerView(host);
        parent.setLayoutManager(new LinearLayoutManager(host));
        for (RecyclerView.Adapter adapter : new RecyclerView.Adapter[]{new RvMyOrderAdapter(host, data),
                new RvOrderAdapter(new ArrayList<>(data)), new CustomerDetailAdapter(host, data)}) {
            parent.setAdapter(adapter);
            // All three adapters are asked for view type 0, and one holder is reused for both
            // binds.
            RecyclerView.ViewHolder row = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(row, 0);
            // x12 is how a row writes an amount of 12.
            assertTrue(Ui.texts(row.itemView).contains("x12"));
            adapter.bindViewHolder(row, 1);
            // After binding bare, the title, spec, count and store texts must all be empty in
            // every adapter.
            for (int id : new int[]{R.id.tv_title, R.id.tv_des, R.id.tv_count, R.id.tv_store})
                assertEquals(adapter.getClass().getSimpleName(), "", ((TextView) row.itemView.findViewById(id)).getText().toString());
        }
    }

    @Test
    public void logisticsLeftWhileLoadingDropsItsWaitDialog() { // job 47
        String[] sn = order(member("3331200053"), "501");
        StubServer.shared().shipOrder(sn[1]);
        ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("ordersn", sn[1])).setup();
        Ui.waitUntil("order detail", () -> Ui.shows(controller.get(), "订单编号：" + sn[1]));
        // The click goes straight to the view, and pending fragment work is run, so both the
        // logistics dialog and its wait dialog are up before the answer arrives.
        controller.get().findViewById(R.id.bt_one).performClick();
        controller.get().getSupportFragmentManager().executePendingTransactions(); // the dialog asks, its answer not yet in
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        controller.pause().stop().destroy();
        // Whether any dialog is still showing is read right after destroy, before any time passes,
        // so the check covers the teardown itself.
        boolean left = ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing);
        Ui.pass(100); // the click guard's re-enable (and an answer already on its way) runs
        assertFalse(left);
    }

    @Test
    public void serviceChatWithAnExpiredSessionLeavesNoWaitDialog() { // job 48, IM logged out
        String token = member("3331200054");
        String[] sn = order(token, "801");
        // With the IM side logged out and the token expired, tapping service goes to login.
        V2TIMManager.getInstance().logout(null);
        OrderDetailActivity detail = detail(sn[0]);
        JSONObject logout = new JSONObject();
        logout.put("token", token);
        Ui.call("/login/logout", logout);
        Ui.click(detail, R.id.ll_service);
        assertEquals(LoginActivity.class.getName(), started(detail).getComponent().getClassName());
        // The wait dialog shown for the tap must already be closed by then.
        assertFalse(Ui.dialog().isShowing());
    }

    // ------------------------------------------------------------------ more helpers

    private static void share(FragmentActivity look, int item) {
        // Passing 1100 first clears the click guard, since share is called twice in a row.
        Ui.pass(1100);
        Ui.click(look, R.id.iv_share);
        // The share sheet is a dialog fragment found by its PhotoItemSelectedDialog tag, and the
        // item id picks the action.
        DialogFragment sheet = (DialogFragment) look.getSupportFragmentManager().findFragmentByTag("PhotoItemSelectedDialog");
        Ui.click(sheet.getDialog().findViewById(item));
    }
}
