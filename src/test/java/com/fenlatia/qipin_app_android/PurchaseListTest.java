/*
 * Drives the purchase list through Robolectric, both on MainActivity's stock tab and on
 * StockActivity, while the shared stub server holds the real state. Static helpers set up that
 * state by calling the server directly: token logs in by SMS code, member also stores the session
 * in the app, add and setAmount put lines in the list, buy and cancel take stock away and give it
 * back through another member's order, and onSale flips a goods flag by reflection. Each test
 * first arranges the server, then opens a screen and acts through clicks. It then reads back both
 * the views and the server's list through lines and cart. Any stock or shelf change made for a
 * test is undone in a finally block, so later tests see the shared server as it was.
 */
package com.fenlatia.qipin_app_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.net.model.UserModel;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.ui.activity.detail.event.AddToCartEvent;
import com.fenlatia.qipin_app_android.ui.activity.order.ConfirmOrderActivity;
import com.fenlatia.qipin_app_android.ui.activity.stock.StockActivity;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import stubserver.StubServer;

/** Jobs 29–33: the purchase list (stock tab and StockActivity) against the stub server. */
@RunWith(AppTestRunner.class)
public class PurchaseListTest {

    /** Logs a fresh member in by SMS (phones 33311xxxxx) and stores the session as the login screen does. */
    static String member(String phone) {
        String token = token(phone);
        SpUtils.addCustomAppProfile("token", token);
        // The data field of queryMemberShortInfo is parsed with Gson into UserModel, and the token
        // is set on it before saving, so the saved user holds this session.
        UserModel user = new Gson().fromJson(Ui.call("/personal/queryMemberShortInfo?token=" + token, null).getString("data"), UserModel.class);
        user.setToken(token);
        UserManager.getInstance().saveUser(user);
        return token;
    }

    /** A fresh member's session, not stored in the app. */
    static String token(String phone) {
        // One JSONObject serves both calls: it first asks for a code, then gains the code read
        // from the stub server with lastCode and logs in with it.
        JSONObject q = new JSONObject().fluentPut("countryCode", "0039").fluentPut("phoneNum", phone);
        Ui.call("/login/queryVerifyCode", q);
        q.put("verifyCode", StubServer.shared().lastCode(phone));
        return Ui.call("/login/loginByNoSecret", q).getJSONObject("data").getString("token");
    }

    /** Adds units of a spec to the purchase list, as the goods page does. */
    static void add(String token, String specId, int amount) {
        // Asserting code 0 makes a refused add fail the test here, during setup, instead of later
        // as a missing row.
        JSONObject body = new JSONObject().fluentPut("token", token).fluentPut("goodsSpecId", specId).fluentPut("goodsAmount", amount);
        assertEquals(0, Ui.call("/purchaseCart/updatePurchaseGoods", body).getIntValue("code"));
    }

    /** The server's purchase list lines by spec id. */
    static Map<String, JSONObject> lines(String token) {
        // Flattens the store, goods and spec nesting of the list into one map; the TreeMap keeps
        // spec ids in string order, and a spec id seen twice keeps its last line.
        Map<String, JSONObject> out = new TreeMap<>();
        for (Object store : Ui.call("/purchaseCart/queryPurchaseCartList?token=" + token, null).getJSONArray("data"))
            for (Object goods : ((JSONObject) store).getJSONArray("goodsList"))
                for (Object line : ((JSONObject) goods).getJSONArray("goodsSpecList")) out.put(((JSONObject) line).getString("goodsSpecId"), (JSONObject) line);
        return out;
    }

    /** The server's purchase list: spec id → amount. */
    static String cart(String token) {
        Map<String, Integer> out = new TreeMap<>();
        // Reads goodAmount, the list's own key, which differs from the goodsAmount of the add
        // call. The TreeMap's toString gives stable text such as {102=6, 303=5} for two lines,
        // which the tests compare with equals.
        for (Map.Entry<String, JSONObject> e : lines(token).entrySet()) out.put(e.getKey(), e.getValue().getIntValue("goodAmount"));
        return out.toString();
    }

    static int cartId(String token, String specId) {
        // Throws NullPointerException when the spec has no line in this member's list, so callers
        // must add the spec first.
        return lines(token).get(specId).getIntValue("cartId");
    }

    /** Sets a line's amount past the stock check of the goods page, as the list's own stepper may. */
    static void setAmount(String token, String specId, int amount) {
        // Works through the cart id rather than the spec id, so the line must already exist; job29
        // uses this to raise 601 from 1 to 20.
        Ui.call("/purchaseCart/editPurchaseCartInfo", new JSONObject().fluentPut("token", token).fluentPut("cartId", cartId(token, specId)).fluentPut("goodAmount", amount));
    }

    /** Orders units of a spec for a fresh member (holding that stock back from others); answers {token, orderSn}. */
    static String[] buy(String phone, String specId, int amount) {
        // A separate login keeps this order apart from the member under test; the order uses that
        // member's default address and invoice and fare id 1.
        String token = token(phone);
        add(token, specId, amount);
        JSONObject body = new JSONObject().fluentPut("token", token).fluentPut("fareId", 1)
                .fluentPut("addressSn", Ui.call("/order/queryDefaultAddress?token=" + token, null).getJSONObject("data").getString("addressSn"))
                .fluentPut("invoiceId", Ui.call("/order/queryDefaultInvoive?token=" + token, null).getJSONObject("data").getIntValue("invoiceId"))
                .fluentPut("orderAddGoodsList", new JSONArray().fluentAdd(new JSONObject().fluentPut("cartId", cartId(token, specId))));
        JSONObject data = Ui.call("/order/addOrderInfo", body).getJSONObject("data");
        // The order number comes from oneStoreOrderSn unless that is empty, else from
        // twoStoreOrderSn; the pair is exactly what cancel takes.
        return new String[]{token, data.getString("oneStoreOrderSn").isEmpty() ? data.getString("twoStoreOrderSn") : data.getString("oneStoreOrderSn")};
    }

    /** Cancels an order made by buy, which gives its stock back. */
    static void cancel(String[] order) {
        Ui.call("/order/cancalOrderInfo", new JSONObject().fluentPut("token", order[0]).fluentPut("orderSn", order[1]));
    }

    /** The server has no call that takes goods on or off the shelf: sets its flag the way its back office would. */
    static void onSale(int goodsId, boolean onSale) throws Exception {
        // Reaches into StubServer's private goods map by reflection; if the goods id is not in the
        // map, get answers null and the getClass call on it throws.
        Field goods = StubServer.class.getDeclaredField("goods");
        goods.setAccessible(true);
        Object g = ((Map<?, ?>) goods.get(StubServer.shared())).get(goodsId);
        Field status = g.getClass().getDeclaredField("status");
        status.setAccessible(true);
        // Status 2 stands for on sale and 1 for off, following the boolean; callers undo a change
        // in finally because all tests share this server.
        status.setInt(g, onSale ? 2 : 1);
    }

    /** The list row (store, goods or spec) showing exactly this text. */
    static View row(Activity a, String text) {
        // Waits for the text first, since rows appear only after the server answers, then searches
        // again to get the view itself.
        Ui.waitUntil("a row showing " + text, () -> find(a.getWindow().getDecorView(), text) != null);
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull("no row shows " + text, v);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static View find(View v, String text) {
        // Depth-first and pre-order: the first TextView whose whole text equals the target wins,
        // so a text repeated on screen answers its first occurrence in child order.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        // The instanceof check in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) return hit;
        }
        return null;
    }

    static String text(Activity a, int id) {
        // The id must name a TextView in the activity, or the cast fails.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Binds a new holder of the list's adapter to one row, then to another, as a recycled holder is; answers its view. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static View rebind(RecyclerView list, int first, int then) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is made for the first row's view type and then bound to the second row.
        // Anything the first bind set, such as a shortfall label or a disabled plus, must be reset
        // by the second bind for the callers' asserts to pass.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(first));
        adapter.bindViewHolder(holder, first);
        adapter.bindViewHolder(holder, then);
        return holder.itemView;
    }

    /** MainActivity on the stock tab, its list loaded. */
    static ActivityController<MainActivity> stockTab(String shows) {
        // setup carries the activity through create, start and resume; the stock tab is then
        // chosen by clicking its button.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.click(controller.get(), R.id.ll_stock);
        // Seeing the one expected text shows the list has loaded; the short pass after it lets
        // work queued behind that load run before the test acts.
        Ui.waitUntil("purchase list", () -> Ui.shows(controller.get(), shows));
        Ui.pass(300);
        return controller;
    }

    @Test
    public void job29ListsByWarehouseAndMarksRemovedAndShortSpecs() throws Exception {
        // A fresh member for each test keeps lines added elsewhere out of this list on the shared
        // server.
        String token = member("3331100001");
        add(token, "102", 6);
        // Goods 7 is on sale only while spec 701 is added, then taken off again, so the list loads
        // that line as removed.
        onSale(7, true);
        try {
            add(token, "701", 3);
        } finally {
            onSale(7, false);
        }
        // 601 is added at 1, which the add accepts, then raised to 20 through the edit call, which
        // leaves it short of stock.
        add(token, "601", 1);
        setAmount(token, "601", 20);
        ActivityController<MainActivity> controller = stockTab("米色 小号");
        MainActivity main = controller.get();
        assertTrue(Ui.texts(main).containsAll(Arrays.asList("国内仓", "预计120日内送达", "€100 起订", "Prato仓", "预计7日内送达", "€50 起订")));
        // A plain line such as M stays selectable, unlike the removed and short rows checked
        // below.
        assertTrue(row(main, "M").findViewById(R.id.iv_select).isEnabled());
        View removed = row(main, "标准");
        assertEquals(R.drawable.bg_removed, shadowOf(((ImageView) removed.findViewById(R.id.iv_img_bg)).getDrawable()).getCreatedFromResId());
        assertFalse(removed.findViewById(R.id.iv_select).isEnabled());
        View shortSpec = row(main, "米色 小号");
        assertEquals(R.drawable.bg_to_be_replenished, shadowOf(((ImageView) shortSpec.findViewById(R.id.iv_img_bg)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, shortSpec.findViewById(R.id.iv_img_bg).getVisibility());
        assertFalse(shortSpec.findViewById(R.id.iv_select).isEnabled());
        assertTrue(Ui.texts(shortSpec).contains("库存不足"));
        controller.pause().stop().destroy();
    }

    @Test
    public void job30SelectionShowsTheServersTotalAndMinimumOrderHints() {
        String token = member("3331100003");
        add(token, "102", 6);
        add(token, "303", 5);
        ActivityController<MainActivity> controller = stockTab("纯棉男士衬衫");
        MainActivity main = controller.get();
        while (shadowOf(main).getNextStartedActivity() != null) ; // the permission request at start
        // With nothing ticked, settling must open nothing.
        Ui.tap(main.findViewById(R.id.tv_settlement));
        Ui.pass(500);
        assertNull(shadowOf(main).getNextStartedActivity());
        Ui.click(row(main, "国内仓").findViewById(R.id.iv_select));
        // Six units of 102 cost €75.00, and the hint reports €25.00 short of that store's €100
        // minimum, so settling stays off.
        Ui.waitUntil("store total", () -> "€75.00".equals(text(main, R.id.tv_total_price)));
        assertTrue(text(main, R.id.tv_hint_one).startsWith("国内仓还差 €25.00 就能起送"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_hint).getVisibility());
        assertFalse(main.findViewById(R.id.tv_settlement).isEnabled());
        Ui.click(main, R.id.ll_all_select);
        // Ticking all adds 303×5, €57.50, for €132.50; the first store is still under its minimum,
        // so settling stays off.
        Ui.waitUntil("all total", () -> "€132.50".equals(text(main, R.id.tv_total_price)));
        assertFalse(main.findViewById(R.id.tv_settlement).isEnabled());
        Ui.click(row(main, "M").findViewById(R.id.iv_select));
        // Unticking M leaves only the other store's €57.50, which clears its €50 minimum: the hint
        // hides and settling turns on.
        Ui.waitUntil("without M", () -> "€57.50".equals(text(main, R.id.tv_total_price)));
        assertEquals(View.GONE, main.findViewById(R.id.ll_hint).getVisibility());
        assertTrue(main.findViewById(R.id.tv_settlement).isEnabled());
        // Unticking the last goods brings the total to €0.00, and settling turns off again.
        Ui.click(row(main, "纯棉男士衬衫").findViewById(R.id.iv_select));
        Ui.waitUntil("nothing", () -> "€0.00".equals(text(main, R.id.tv_total_price)));
        assertFalse(main.findViewById(R.id.tv_settlement).isEnabled());
        controller.pause().stop().destroy();
    }

    @Test
    public void job31PlusAndMinusChangeTheAmountOnTheServerAndTheTotal() {
        String token = member("3331100004");
        add(token, "102", 6);
        ActivityController<MainActivity> controller = stockTab("M");
        MainActivity main = controller.get();
        // The line is ticked first, since only ticked lines count in the total.
        Ui.click(row(main, "M").findViewById(R.id.iv_select));
        Ui.waitUntil("total of 6", () -> "€75.00".equals(text(main, R.id.tv_total_price)));
        // One plus takes 102 from 6 to 12 in the row at once; the server amount and the total
        // follow later, so they are waited for.
        Ui.click(row(main, "M").findViewById(R.id.iv_item_plus));
        assertEquals("12", ((TextView) row(main, "M").findViewById(R.id.tv_number)).getText().toString());
        Ui.waitUntil("server amount 12 and its total", () -> cart(token).equals("{102=12}") && "€150.00".equals(text(main, R.id.tv_total_price)));
        Ui.click(row(main, "M").findViewById(R.id.iv_item_minus));
        // Minus steps back by the same six units, so the total returns to €75.00.
        Ui.waitUntil("server amount 6 and its total", () -> cart(token).equals("{102=6}") && "€75.00".equals(text(main, R.id.tv_total_price)));
        controller.pause().stop().destroy();
    }

    @Test
    public void plusPastTheMaximumIsRefused() {
        String token = member("3331100005");
        add(token, "102", 6);
        // An amount this large can only be set through the edit call.
        setAmount(token, "102", 99996);
        ActivityController<MainActivity> controller = stockTab("M");
        Ui.click(row(controller.get(), "M").findViewById(R.id.iv_item_plus));
        // Plus is refused with a toast. After a short pass the server must still hold 99996, which
        // shows no update was sent.
        assertEquals("超过最大值", ShadowToast.getTextOfLatestToast());
        Ui.pass(500);
        assertEquals("{102=99996}", cart(token));
        controller.pause().stop().destroy();
    }

    @Test
    public void job32DeletesTheSelectedItemsAfterConfirming() {
        String token = member("3331100006");
        add(token, "102", 6);
        add(token, "303", 5);
        ActivityController<MainActivity> controller = stockTab("纯棉男士衬衫");
        MainActivity main = controller.get();
        // Edit mode turns the settle button into a delete button.
        Ui.click(main, R.id.tv_edit);
        assertEquals("删除", text(main, R.id.tv_settlement));
        // Ticking the store ticks its line of 102, which the delete removes while 303 stays.
        Ui.click(row(main, "国内仓").findViewById(R.id.iv_select));
        Ui.waitUntil("delete enabled", () -> main.findViewById(R.id.tv_settlement).isEnabled());
        Ui.click(main, R.id.tv_settlement);
        // The delete goes through a confirm dialog, and only its confirm button sends it.
        assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains("确定删除选中商品吗？"));
        Ui.click(Ui.dialog().findViewById(R.id.tv_ui_confirm));
        // Waits both for the toast and for the deleted goods to leave the screen before the
        // server's list is checked.
        Ui.waitUntil("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && !Ui.shows(main, "意大利亚麻连衣裙"));
        assertEquals("{303=5}", cart(token));
        controller.pause().stop().destroy();
    }

    @Test
    public void job33SettleDeselectsShortagesThenOpensTheOrder() {
        String token = member("3331100007");
        // 12 units of 102 at €150.00 and 2 of 601 at €70.00 give the €220.00 waited for below.
        add(token, "102", 12);
        add(token, "601", 2);
        ActivityController<MainActivity> controller = stockTab("米色 小号");
        MainActivity main = controller.get();
        Ui.click(main, R.id.ll_all_select);
        Ui.waitUntil("total", () -> "€220.00".equals(text(main, R.id.tv_total_price)));
        // Another member orders 14 of 601, leaving too few for this member's 2; the finally
        // cancels that order to return the stock.
        String[] other = buy("3331100008", "601", 14);
        try {
            Ui.click(main, R.id.tv_settlement);
            // The first settle fails with the shortage toast. The list is then recalculated
            // without 601 to €150.00, and that row can no longer be ticked.
            Ui.waitUntil("shortage", () -> "库存不足，请重新提交订单".equals(ShadowToast.getTextOfLatestToast()));
            Ui.waitUntil("recalculated", () -> "€150.00".equals(text(main, R.id.tv_total_price)));
            assertFalse(row(main, "米色 小号").findViewById(R.id.iv_select).isEnabled());
            // A second settle, with only 102 still ticked, goes through.
            Ui.tap(main.findViewById(R.id.tv_settlement));
            Intent[] confirm = new Intent[1];
            Ui.waitUntil("confirm order", () -> {
                // Takes every started intent, skipping those without a component or for another
                // screen, until one for ConfirmOrderActivity appears.
                for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
                    if (i.getComponent() != null && ConfirmOrderActivity.class.getName().equals(i.getComponent().getClassName())) confirm[0] = i;
                return confirm[0] != null;
            });
            JSONObject data = JSON.parseObject(confirm[0].getStringExtra("data"));
            // The order screen gets a JSON data extra whose idList holds only 102's cart id, as a
            // string.
            assertEquals("[\"" + cartId(token, "102") + "\"]", data.getJSONArray("idList").toJSONString());
        } finally {
            cancel(other);
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void job33SettleOnTheListScreenKeepsTheStoresOtherGoodsTicked() {
        String token = member("3331400016");
        // From the totals below, 601 and 602 come to €70.00 each and 303 to €57.50, for €197.50.
        add(token, "601", 2);
        add(token, "602", 2);
        add(token, "303", 5);
        ActivityController<StockActivity> controller = Robolectric.buildActivity(StockActivity.class).setup();
        StockActivity stock = controller.get();
        Ui.waitUntil("list", () -> Ui.shows(stock, "纯棉男士衬衫"));
        Ui.click(stock, R.id.ll_all_select);
        Ui.waitUntil("total", () -> "€197.50".equals(text(stock, R.id.tv_total_price)));
        // As in the test above, this order makes 601 short, and dropping it leaves €127.50.
        String[] other = buy("3331400017", "601", 14);
        try {
            Ui.click(stock, R.id.tv_settlement);
            Ui.waitUntil("without the short spec", () -> "€127.50".equals(text(stock, R.id.tv_total_price)));
            // Only the short spec leaves the total: 602 and the shirt stay counted, and the
            // shirt's row stays enabled.
            assertTrue(row(stock, "纯棉男士衬衫").findViewById(R.id.iv_select).isEnabled());
        } finally {
            cancel(other);
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void job29EmptyListRecommendsGoodsAndGoesBackHome() {
        member("3331100002");
        // A member with no lines sees the empty state on StockActivity.
        StockActivity stock = Robolectric.buildActivity(StockActivity.class).setup().get();
        Ui.waitUntil("empty list", () -> Ui.shows(stock, "您还没有商品哦~"));
        // The grid is looked up under the parent of the reload button rather than across the
        // window, since R.id.recycler_view is also the id used inside list rows.
        RecyclerView grid = (RecyclerView) ((View) stock.findViewById(R.id.tv_reloading).getParent()).findViewById(R.id.recycler_view);
        Ui.waitUntil("recommendations", () -> grid.getAdapter().getItemCount() > 0);
        // The reload button here leaves for MainActivity with index 0.
        Ui.click(stock, R.id.tv_reloading);
        Intent home = shadowOf(stock).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("index", -1));
    }

    @Test
    public void job29FailedReloadsLeaveNoStaleRowsToTap() {
        String token = member("3331100009");
        add(token, "102", 6);
        add(token, "303", 5);
        // failNext makes the stub server fail only the next call to this path. It is armed just
        // before the confirm, so the reload after the delete is the call that fails.
        String list = "/purchaseCart/queryPurchaseCartList";
        ActivityController<MainActivity> controller = stockTab("纯棉男士衬衫");
        MainActivity main = controller.get();
        Ui.click(main, R.id.tv_edit);
        Ui.click(row(main, "国内仓").findViewById(R.id.iv_select));
        Ui.waitUntil("delete enabled", () -> main.findViewById(R.id.tv_settlement).isEnabled());
        Ui.click(main, R.id.tv_settlement);
        StubServer.shared().failNext(list);
        Ui.click(Ui.dialog().findViewById(R.id.tv_ui_confirm));
        // The rows of both stores must go when that reload fails, even though 303 is still on the
        // server, so nothing stale is left to tap.
        Ui.waitUntil("deleted, the reload failed, no rows", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && !Ui.shows(main, "纯棉男士衬衫"));
        controller.pause().stop().destroy();

        // The same check is repeated on StockActivity, after 102 is added back.
        add(token, "102", 6);
        StockActivity stock = Robolectric.buildActivity(StockActivity.class).setup().get();
        Ui.waitUntil("list", () -> Ui.shows(stock, "纯棉男士衬衫"));
        Ui.click(stock, R.id.tv_edit);
        Ui.click(row(stock, "国内仓").findViewById(R.id.iv_select));
        Ui.waitUntil("delete enabled", () -> stock.findViewById(R.id.tv_settlement).isEnabled());
        Ui.click(stock, R.id.tv_settlement);
        StubServer.shared().failNext(list);
        Ui.click(Ui.dialog().findViewById(R.id.tv_ui_confirm));
        Ui.waitUntil("deleted, the reload failed, no rows", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && !Ui.shows(stock, "纯棉男士衬衫"));
        SmartRefreshLayout refresh = stock.findViewById(R.id.smart_refresh);
        // A pull refresh that succeeds brings the shirt back and returns the layout to
        // RefreshState.None, so a new refresh can start.
        refresh.autoRefresh();
        Ui.waitUntil("refreshed", () -> Ui.shows(stock, "纯棉男士衬衫") && refresh.getState() == RefreshState.None);
        StubServer.shared().failNext(list);
        // autoRefresh must answer true, which shows a refresh began, before the failing one is
        // checked.
        assertTrue(refresh.autoRefresh());
        Ui.waitUntil("the refresh failed, no rows", () -> !Ui.shows(stock, "纯棉男士衬衫"));
    }

    @Test
    public void job29EmptyAgainShowsEachRecommendationOnce() throws Exception {
        member("3331100010");
        ActivityController<MainActivity> controller = stockTab("您还没有商品哦~");
        MainActivity main = controller.get();
        // On the stock tab, the empty state's grid is found next to the 去选好货 text.
        RecyclerView grid = (RecyclerView) ((View) find(main.getWindow().getDecorView(), "去选好货").getParent()).findViewById(R.id.recycler_view);
        Ui.waitUntil("recommendations", () -> grid.getAdapter().getItemCount() > 0);
        int shown = grid.getAdapter().getItemCount();
        // Putting goods 7 on sale and posting AddToCartEvent reloads the list, which is still
        // empty; the wait ends on any change in the count.
        onSale(7, true);
        try {
            EventBus.getDefault().post(new AddToCartEvent()); // the list reloads, as after an add on the goods page, and is still empty
            Ui.waitUntil("recommendations again", () -> grid.getAdapter().getItemCount() != shown);
        } finally {
            onSale(7, false);
        }
        // Exactly one more item means the old recommendations were replaced rather than appended,
        // and a single decoration means the reload added no second one.
        assertEquals(shown + 1, grid.getAdapter().getItemCount());
        assertEquals(1, grid.getItemDecorationCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void job29AfterAnExpiredSessionTheListReloadsOnceOnReturn() {
        String token = member("3331400011");
        add(token, "102", 6);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Logging out on the server leaves the app holding a token the server no longer accepts
        // when the tab loads.
        Ui.call("/login/logout", new JSONObject().fluentPut("token", token));
        Ui.click(main, R.id.ll_stock);
        // The app must clear its session, and no loading dialog may remain.
        Ui.waitUntil("session cleared", () -> !UserManager.getInstance().isLogin() && !Ui.dialog().isShowing());
        String again = member("3331400011"); // logged in again on the login screen the app opened
        // The resume after the new login reloads the list, which then shows M.
        controller.pause().resume();
        Ui.waitUntil("reloaded", () -> Ui.shows(main, "M"));
        // A line added after that reload must stay off screen on the next resume: the list loads
        // once on return, not on every resume.
        add(again, "301", 5);
        controller.pause().resume();
        Ui.waitUntil("no load in flight", () -> !Ui.dialog().isShowing());
        assertFalse(Ui.shows(main, "纯棉男士衬衫"));
        controller.pause().stop().destroy();
    }

    @Test
    public void job30StoreStaysTickedWhenItsGoodsWentOffTheShelfAtSettlement() throws Exception {
        String token = member("3331400012");
        // 102×6 at €75.00 and 301×5 at €49.50 give €124.50.
        add(token, "102", 6);
        add(token, "301", 5);
        ActivityController<MainActivity> controller = stockTab("纯棉男士衬衫");
        MainActivity main = controller.get();
        Ui.click(main, R.id.ll_all_select);
        Ui.waitUntil("total", () -> "€124.50".equals(text(main, R.id.tv_total_price)));
        // Goods 1 goes off the shelf only after the list has loaded, so only the settle finds out;
        // the finally puts it back.
        onSale(1, false);
        try {
            Ui.click(main, R.id.tv_settlement);
            Ui.waitUntil("without the goods off the shelf", () -> "€49.50".equals(text(main, R.id.tv_total_price)));
            // The store's ticks must still work afterwards: the shirt can be unticked and ticked
            // again, and unticking the store brings the total to €0.00.
            Ui.click(row(main, "纯棉男士衬衫").findViewById(R.id.iv_select));
            Ui.waitUntil("nothing", () -> "€0.00".equals(text(main, R.id.tv_total_price)));
            Ui.click(row(main, "纯棉男士衬衫").findViewById(R.id.iv_select));
            Ui.waitUntil("the shirt again", () -> "€49.50".equals(text(main, R.id.tv_total_price)));
            Ui.click(row(main, "国内仓").findViewById(R.id.iv_select));
            Ui.waitUntil("store unticked", () -> "€0.00".equals(text(main, R.id.tv_total_price)));
        } finally {
            onSale(1, true);
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void job30RecycledRowsDropTheShortfallLabelAndTheDisabledPlus() {
        String token = member("3331400013");
        // 3 units of 102 fall under the minimum once ticked, which shows the shortfall label; 30
        // of 103 leaves L's plus disabled.
        add(token, "102", 3);
        add(token, "103", 30);
        add(token, "301", 5);
        ActivityController<MainActivity> controller = stockTab("纯棉男士衬衫");
        MainActivity main = controller.get();
        Ui.click(row(main, "M").findViewById(R.id.iv_select));
        Ui.waitUntil("below the minimum order", () -> Ui.shows(main, "未达起订量"));
        // A goods holder bound first to position 0, which shows the label, and then to position 1
        // must hide it.
        View goods = rebind((RecyclerView) row(main, "国内仓").findViewById(R.id.recycler_view), 0, 1);
        assertEquals(View.GONE, goods.findViewById(R.id.tv_not_enough).getVisibility());
        assertFalse(row(main, "L").findViewById(R.id.iv_item_plus).isEnabled());
        // A spec holder bound first to position 1 and then to position 0 must turn plus back on.
        View spec = rebind((RecyclerView) row(main, "M").getParent(), 1, 0);
        assertTrue(spec.findViewById(R.id.iv_item_plus).isEnabled());
        controller.pause().stop().destroy();
    }

    @Test
    public void job31PlusIsOnWhenOneMoreBoxFillsTheStockOfAShortSpec() {
        String token = member("3331400014");
        add(token, "601", 1);
        // The edit call starts 601 at 16, past its stock.
        setAmount(token, "601", 16);
        ActivityController<MainActivity> controller = stockTab("米色 小号");
        MainActivity main = controller.get();
        // Each minus click steps one unit here, so two clicks reach 14.
        Ui.click(row(main, "米色 小号").findViewById(R.id.iv_item_minus));
        Ui.click(row(main, "米色 小号").findViewById(R.id.iv_item_minus));
        assertEquals("14", ((TextView) row(main, "米色 小号").findViewById(R.id.tv_number)).getText().toString());
        Ui.waitUntil("server amount 14", () -> cart(token).equals("{601=14}"));
        // Plus must stay on at 14, since one more unit reaches 15, and the server must end at 15.
        Ui.tap(row(main, "米色 小号").findViewById(R.id.iv_item_plus));
        Ui.waitUntil("server amount 15, the stock", () -> cart(token).equals("{601=15}"));
        controller.pause().stop().destroy();
    }

    @Test
    public void job32AStoreOfRemovedGoodsCanBeTickedInEditMode() throws Exception {
        String token = member("3331400015");
        // As in job29, goods 7 is on sale only while 701 is added, so the line loads as removed.
        onSale(7, true);
        try {
            add(token, "701", 3);
        } finally {
            onSale(7, false);
        }
        ActivityController<MainActivity> controller = stockTab("标准");
        MainActivity main = controller.get();
        // Outside edit mode, a store holding only removed goods cannot be ticked.
        assertFalse(row(main, "国内仓").findViewById(R.id.iv_select).isEnabled());
        Ui.click(main, R.id.tv_edit);
        // In edit mode the same store can be ticked, and delete turns on.
        Ui.tap(row(main, "国内仓").findViewById(R.id.iv_select));
        Ui.waitUntil("delete enabled", () -> main.findViewById(R.id.tv_settlement).isEnabled());
        controller.pause().stop().destroy();
    }
}
