package com.fenlatia.qipin_app_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.net.model.UserModel;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.ui.activity.chat.TUIC2CChatActivity;
import com.fenlatia.qipin_app_android.ui.activity.customer.CustomerDetailActivity;
import com.fenlatia.qipin_app_android.ui.activity.customer.CustomerOrderDetailActivity;
import com.fenlatia.qipin_app_android.ui.activity.salesman.MarketingCenterActivity;
import com.fenlatia.qipin_app_android.ui.activity.salesman.SalesManActivity;
import com.fenlatia.qipin_app_android.ui.activity.salesman.SalesManMessageDetailActivity;
import com.fenlatia.qipin_app_android.ui.fragment.message.MessageFragment;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUILogin;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.StubServer;

/** Jobs 19, 51–54 and the chat screen: my promoter, the marketing centre, its poster, the message tab and promoter notices. */
@RunWith(AppTestRunner.class)
public class PromoterMessagesTest {

    @Test
    public void myPromoterIsBoundByCodeAndCalled() {
        smsLogin("3331300001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.click(controller.get(), R.id.ll_salesman);
        SalesManActivity page = Ui.next(controller.get(), SalesManActivity.class);
        // A member without a promoter sees the bind form.
        Ui.waitUntil("bind form", () -> page.findViewById(R.id.ll_no_promoter).getVisibility() == View.VISIBLE);
        Ui.click(page, R.id.tv_bind_promotion_code);
        // An empty code is refused on the screen, with no request sent.
        assertEquals("推广码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.et_promotion_code)).setText("NOPE00");
        Ui.click(page, R.id.tv_bind_promotion_code);
        Ui.waitUntil("invalid code", () -> "推广码无效".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) page.findViewById(R.id.et_promotion_code)).setText("TK8888");
        Ui.click(page, R.id.tv_bind_promotion_code);
        Ui.waitUntil("promoter shown", () -> Ui.shows(page, "推客老张") && Ui.shows(page, "3339876543"));
        // A valid code binds the promoter, shows the name and phone, and hides the bind form.
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.ll_no_promoter).getVisibility());

        Ui.click(page, R.id.tv_call);
        // Calling first asks for CALL_PHONE; the test grants it and calls the result handler
        // directly, with request code 5.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.onRequestPermissionsResult(5, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the promoter's number as a tel: uri.
        assertEquals("tel:3339876543", dial.getData().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void myPromoterReloadsOnceAfterLoggingInAgain() {
        smsLogin("3331300004");
        Ui.call("/login/logout", token()); // the session expires on the server
        ActivityController<SalesManActivity> c = Robolectric.buildActivity(SalesManActivity.class).setup();
        // The refusal is complete once the app has dropped the login and no request is still
        // running.
        Ui.waitUntil("refusal", () -> !UserManager.getInstance().isLogin() && Ui.idle());
        Ui.pass(50);
        smsLogin("3331300004");
        c.pause().resume();
        Ui.waitUntil("bind form", () -> c.get().findViewById(R.id.ll_has_promoter).getVisibility() == View.GONE);
        // Binding on the server behind the screen's back means that any reload would now show the
        // promoter.
        JSONObject bind = Ui.call("/promoter/bindPromoter?code=TK8888&token=" + SpUtils.getCustomAppProfile("token"), null);
        assertEquals(0, bind.getIntValue("code"));
        c.pause().resume(); // no reload on later resumes
        Ui.waitUntil("no request", Ui::idle);
        Ui.pass(100);
        // The promoter section is still hidden, so the later resume did not reload.
        assertEquals(View.GONE, c.get().findViewById(R.id.ll_has_promoter).getVisibility());
        c.pause().stop().destroy();
    }

    @Test
    public void marketingCentreShowsCodeCustomersTheirOrdersAndAnOrder() {
        Ui.login("3339876543", "888888");
        // The server's customer count sets the expected list size and header text.
        int customers = Ui.call("/promoter/queryPromoterCenter", token()).getJSONObject("data").getIntValue("customNum");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.click(controller.get(), R.id.ll_me);
        Ui.click(controller.get(), R.id.ll_distribution_center);
        MarketingCenterActivity centre = Ui.next(controller.get(), MarketingCenterActivity.class);
        // The first page holds at most 10 customers.
        Ui.waitUntil("customers", () -> ((RecyclerView) centre.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == Math.min(customers, 10));
        assertTrue(Ui.shows(centre, "我的邀请码: TK8888"));
        assertTrue(Ui.shows(centre, "我的客户: 共" + customers + "人"));

        clickRow(centre.findViewById(R.id.recycler_view), "客户小王");
        CustomerDetailActivity customer = Ui.next(centre, CustomerDetailActivity.class);
        Ui.waitUntil("customer's orders", () -> ((RecyclerView) customer.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 2);
        assertTrue(Ui.shows(customer, "3330000001"));
        assertTrue(Ui.shows(customer, "绑定时间: "));
        // The first order on the server's list for customer 3330000001 is the row the test clicks.
        String sn = Ui.call("/promoter/listCustomOrder", token().fluentPut("memberNo", "3330000001").fluentPut("pageNo", 1).fluentPut("pageSize", 10))
                .getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("orderSn");
        clickRow(customer.findViewById(R.id.recycler_view), sn);
        CustomerOrderDetailActivity order = Ui.next(customer, CustomerOrderDetailActivity.class);
        // The order detail shows its number and a freight note.
        Ui.waitUntil("order detail", () -> Ui.shows(order, sn) && Ui.shows(order, "(含运费€"));
        controller.pause().stop().destroy();
    }

    @Test
    public void posterIsSharedOrSaved() {
        Ui.login("3339876543", "888888");
        MarketingCenterActivity centre = Robolectric.buildActivity(MarketingCenterActivity.class).setup().get();
        Ui.waitUntil("code", () -> Ui.shows(centre, "TK8888"));
        Ui.click(centre, R.id.tv_get_poster);
        Ui.waitUntil("poster", () -> Ui.dialog() != null && Ui.dialog().isShowing());
        assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains("TK8888"));
        Ui.click(Ui.dialog().findViewById(R.id.ll_wechat));
        // The share shows a toast because the chat app is not installed.
        assertEquals(centre.getString(R.string.not_install_wechat), ShadowToast.getTextOfLatestToast());

        // The next poster request comes more than two seconds after the first one.
        Ui.pass(2100);
        Ui.click(centre, R.id.tv_get_poster);
        Ui.waitUntil("poster again", () -> Ui.dialog().isShowing());
        Ui.click(Ui.dialog().findViewById(R.id.ll_save));
        assertFalse(Ui.dialog().isShowing());
        // Saving closes the dialog and asks for storage permissions, with WRITE_EXTERNAL_STORAGE
        // second; the grant is then delivered by hand.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(centre).getLastRequestedPermission().requestedPermissions[1]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        centre.onRequestPermissionsResult(5, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Ui.waitUntil("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The test also waits for the thread running the save listener to end, so that no save is
        // still working when the test finishes.
        Ui.waitUntil("save thread ended", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> java.util.Arrays.toString(t.getStackTrace()).contains("MarketingCenterActivity$MySaveImageListener")));
    }

    @Test
    public void aFailedCustomerPageEndsTheLoadMoreSpinner() {
        Ui.login("3339876543", "888888");
        StubServer.shared().failNext("/promoter/queryPromoterCenterCustomBind");
        MarketingCenterActivity centre = Robolectric.buildActivity(MarketingCenterActivity.class).setup().get();
        // The first customer page has already failed; the screen still shows the code from its
        // other request.
        Ui.waitUntil("first page failed", () -> Ui.shows(centre, "TK8888") && Ui.idle());
        SmartRefreshLayout more = centre.findViewById(R.id.smart_refresh);
        StubServer.shared().failNext("/promoter/queryPromoterCenterCustomBind");
        // true means the pull started; the second failure arrives while it runs.
        assertTrue(more.autoLoadMore());
        Ui.pass(1000); // the pull's animation, the request and its failure
        Ui.waitUntil("load-more ended", () -> more.getState() == RefreshState.None);
    }

    @Test
    public void messageTabOpensTheServiceChatThenShowsAndOpensConversations() {
        UserModel user = smsLogin("3331300002");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The IM user for a member is "member_" followed by the member's mid.
        String me = "member_" + user.getMid();
        Ui.waitUntil("IM login", () -> me.equals(V2TIMManager.getInstance().getLoginUser()));
        Ui.click(main, R.id.ll_message);
        Ui.waitUntil("no conversations", () -> Ui.shows(main, "暂无会话"));
        while (shadowOf(main).getNextStartedActivity() != null) ; // the start's permission request
        // Clicking the "暂无会话" text itself opens the chat with the service account.
        assertTrue(clickText(main.findViewById(R.id.conversation_layout), "暂无会话"));
        Ui.waitUntil("service chat", () -> shadowOf(main).peekNextStartedActivity() != null);
        TUIC2CChatActivity chat = Ui.next(main, TUIC2CChatActivity.class);
        assertTrue(Ui.shows(chat, "示例客服"));
        ((EditText) chat.findViewById(R.id.et_input)).setText("你好");
        Ui.click(chat, R.id.tv_send);
        Ui.waitUntil("sent", () -> Ui.shows(chat, "你好"));
        chat.finish();

        V2TIMManager.getInstance().deliverC2CTextMessage("service_admin", "欢迎光临");
        Ui.waitUntil("conversation", () -> Ui.shows(main, "欢迎光临") && !Ui.shows(main, "暂无会话"));
        clickRow(main.findViewById(R.id.conversation_layout), "欢迎光临");
        TUIC2CChatActivity again = Ui.next(main, TUIC2CChatActivity.class);
        Ui.waitUntil("history", () -> Ui.shows(again, "你好") && Ui.shows(again, "欢迎光临"));
        // The conversation opens the chat with service_admin.
        assertEquals("service_admin", again.getIntent().getStringExtra("chatId"));
        controller.pause().stop().destroy();
    }

    @Test
    public void chatScreenSendsTheGoodsCardOnce() {
        smsLogin("3331300003");
        JSONObject account = Ui.call("/chat/queryMemberImAccount?token=" + SpUtils.getCustomAppProfile("token"), null).getJSONObject("data");
        // The IM login is made directly with the server's user id and signature, without the main
        // screen.
        TUILogin.login(account.getString("userId"), account.getString("userSig"), null);
        Ui.waitUntil("IM login", () -> account.getString("userId").equals(V2TIMManager.getInstance().getLoginUser()));
        // The card as GoodsDetailActivity (job 27) builds it from GET_T_IM_GOODS_INFO.
        JSONObject card = Ui.call("/chat/queryChatGoodsInfo?id=1", null).getJSONObject("data");
        // These fields are copied into the names that the chat screen reads from goods_data.
        card.put("businessID", "text_link");
        card.put("goodsEuroPrice", card.getString("priceTxt"));
        card.put("goodsImg", card.getString("goodsImage"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TUIC2CChatActivity.class)
                .putExtra("chatType", 1).putExtra("chatId", "service_admin").putExtra("chatName", "示例客服").putExtra("goods_data", card.toJSONString());
        ActivityController<TUIC2CChatActivity> controller = Robolectric.buildActivity(TUIC2CChatActivity.class, intent).setup();
        TUIC2CChatActivity chat = controller.get();
        Ui.waitUntil("goods card", () -> Ui.shows(chat, card.getString("goodsName")) && Ui.shows(chat, card.getString("priceTxt")));
        controller.recreate();
        Ui.waitUntil("history", () -> Ui.shows(controller.get(), card.getString("goodsName")));
        // Exactly one item after recreate means the card was not sent again.
        assertEquals(1, ((RecyclerView) controller.get().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void promoterNoticesRowBadgeAndReadingOne() {
        placeOrderAs("3330000002");
        Ui.login("3339876543", "888888");
        JSONObject im = Ui.call("/chat/queryMemberImAccount?token=" + SpUtils.getCustomAppProfile("token"), null).getJSONObject("data");
        TUILogin.login(im.getString("userId"), im.getString("userSig"), null);
        Ui.waitUntil("IM login", () -> im.getString("userId").equals(V2TIMManager.getInstance().getLoginUser()));
        // One IM message makes the IM unread count differ from zero, so the badge check covers
        // both sources.
        V2TIMManager.getInstance().deliverC2CTextMessage("service_admin", "订单已发货");
        long imUnread = imUnread();
        int unread = Ui.call("/promoter/queryPromoterMessageCount", token()).getJSONObject("data").getIntValue("messageCount");
        assertTrue(unread >= 1);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Ui.click(main, R.id.ll_message);
        Ui.waitUntil("notice row", () -> Ui.shows(main, "您的客户客户小李已下单，点击查看"));
        assertEquals(String.valueOf(unread), rowUnread(main));
        // The tab badge is the IM count plus the notice count; for example, 1 IM message and 3
        // notices show 4, and after one notice is read, 3.
        assertEquals(imUnread + unread, badge(main));

        clickRow(main.findViewById(R.id.recycler_promoter), "推销员消息");
        SalesManMessageDetailActivity notices = Ui.next(main, SalesManMessageDetailActivity.class);
        RecyclerView list = notices.findViewById(R.id.recycler_view);
        Ui.waitUntil("notices", () -> list.getChildCount() > 0);
        Ui.click(list.getChildAt(0));
        CustomerOrderDetailActivity order = Ui.next(notices, CustomerOrderDetailActivity.class);
        Ui.waitUntil("order", () -> Ui.shows(order, "待付款"));
        assertEquals(unread - 1, Ui.call("/promoter/queryPromoterMessageCount", token()).getJSONObject("data").getIntValue("messageCount"));
        // When the last unread notice is read, the row's count is hidden and rowUnread returns "".
        assertEquals(unread > 1 ? String.valueOf(unread - 1) : "", rowUnread(main));
        assertEquals(imUnread + unread - 1, badge(main));

        // The same notice, now read, doesn't lower the count again.
        Ui.click(list.getChildAt(0));
        // A read notice still opens its order.
        assertEquals(CustomerOrderDetailActivity.class.getName(), shadowOf(notices).getNextStartedActivity().getComponent().getClassName());
        assertEquals(unread > 1 ? String.valueOf(unread - 1) : "", rowUnread(main));
        assertEquals(imUnread + unread - 1, badge(main));
        controller.pause().stop().destroy();
    }

    @Test
    public void noticesReloadOnceAfterLoggingInAgain() {
        placeOrderAs("3330000002");
        Ui.login("3339876543", "888888");
        Ui.call("/login/logout", token()); // the session expires on the server
        ActivityController<SalesManMessageDetailActivity> c = Robolectric.buildActivity(SalesManMessageDetailActivity.class).setup();
        Ui.waitUntil("refusal", () -> !UserManager.getInstance().isLogin() && Ui.idle());
        Ui.pass(50);
        Ui.login("3339876543", "888888");
        // The first page holds at most 10 rows, so that is the count to wait for.
        int rows = Math.min(10, notices().getIntValue("total"));
        RecyclerView list = c.get().findViewById(R.id.recycler_view);
        c.pause().resume();
        Ui.waitUntil("notices", () -> list.getAdapter().getItemCount() == rows);
        c.pause().resume();
        Ui.waitUntil("no request", Ui::idle);
        Ui.pass(100);
        // The count is unchanged after the second resume.
        assertEquals(rows, list.getAdapter().getItemCount());
        c.pause().stop().destroy();
    }

    @Test
    public void aFailedNoticePageIsLoadedOnTheNextPull() {
        Ui.login("3339876543", "888888");
        while (notices().getIntValue("total") <= 10) placeOrderAs("3330000002");
        // Orders are placed until there are more than 10 notices, so that a second page exists.
        int total = notices().getIntValue("total");
        ActivityController<SalesManMessageDetailActivity> c = Robolectric.buildActivity(SalesManMessageDetailActivity.class).setup();
        RecyclerView list = c.get().findViewById(R.id.recycler_view);
        Ui.waitUntil("first page", () -> list.getAdapter().getItemCount() == 10);
        SmartRefreshLayout more = c.get().findViewById(R.id.smart_refresh);
        StubServer.shared().failNext("/promoter/queryPromoterMessage");
        assertTrue(more.autoLoadMore());
        Ui.pass(1000); // the pull's animation, the request and its failure
        Ui.waitUntil("load-more ended", () -> more.getState() == RefreshState.None);
        assertTrue(more.autoLoadMore());
        // The second page brings the list to 20, or to the total if that is smaller.
        Ui.waitUntil("second page", () -> list.getAdapter().getItemCount() == Math.min(total, 20));
        c.pause().stop().destroy();
    }

    @Test
    public void aNoticeReadReachesOnlyLiveMessageTabsAndCopesWithAnEmptyOne() {
        placeOrderAs("3330000002");
        Ui.login("3339876543", "888888");
        // Opened on the message tab by MainActivity.start(context, 2): no notice row is loaded.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 2)).setup();
        // Opening MainActivity with index 2 starts it on the message tab.
        Ui.pass(500);
        MessageFragment tab = null;
        for (Object f : controller.get().getSupportFragmentManager().getFragments()) if (f instanceof MessageFragment) tab = (MessageFragment) f;
        assertTrue(EventBus.getDefault().isRegistered(tab));
        ActivityController<SalesManMessageDetailActivity> notices = Robolectric.buildActivity(SalesManMessageDetailActivity.class).setup();
        RecyclerView list = notices.get().findViewById(R.id.recycler_view);
        Ui.waitUntil("notices", () -> list.getChildCount() > 0);
        // The log is cleared so that only entries from the click are checked.
        ShadowLog.clear();
        Ui.click(list.getChildAt(0));
        assertNotNull(shadowOf(notices.get()).getNextStartedActivity());
        // No EventBus log entry may reach ERROR level.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) assertTrue(item.msg, item.type < Log.ERROR);
        controller.pause().stop().destroy();
        // The destroyed tab is no longer registered, so later notice events can't reach it.
        assertFalse(EventBus.getDefault().isRegistered(tab));
        notices.pause().stop().destroy();
    }

    @Test
    public void customerScreensReloadOnceAfterReLogin() { // job 51
        Ui.login("3339876543", "888888");
        String sn = Ui.call("/promoter/listCustomOrder", token().fluentPut("memberNo", "3330000001").fluentPut("pageNo", 1).fluentPut("pageSize", 10))
                .getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("orderSn");
        Ui.call("/login/logout", token()); // the session expires on the server
        ActivityController<CustomerDetailActivity> customer = Robolectric.buildActivity(CustomerDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class).putExtra("url", "3330000001")).setup();
        Ui.waitUntil("expired", () -> !UserManager.getInstance().isLogin() && !Ui.dialog().isShowing());
        ActivityController<CustomerOrderDetailActivity> order = Robolectric.buildActivity(CustomerOrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomerOrderDetailActivity.class).putExtra("url", sn)).setup();
        Ui.waitUntil("expired", () -> !Ui.dialog().isShowing());
        RecyclerView orders = customer.get().findViewById(R.id.recycler_view), goods = order.get().findViewById(R.id.recycler_view);

        Ui.login("3339876543", "888888");
        customer.pause().resume();
        order.pause().resume();
        Ui.waitUntil("reloaded", () -> orders.getAdapter().getItemCount() == 2 && goods.getAdapter().getItemCount() > 0);
        int lines = goods.getAdapter().getItemCount();
        customer.pause().resume();
        order.pause().resume();
        // Read straight after the resumes: a loading dialog would be showing if a reload had
        // started.
        boolean reloading = Ui.dialog().isShowing();
        Ui.pass(500);
        assertFalse(reloading);
        assertEquals(2, orders.getAdapter().getItemCount());
        assertEquals(lines, goods.getAdapter().getItemCount());
    }

    @Test
    public void aFailedPageOfCustomerOrdersIsAskedForAgain() { // job 51
        // 11 orders guarantee a second page of at least one row.
        for (int i = 0; i < 11; i++) placeOrderAs("3330000002");
        Ui.login("3339876543", "888888");
        int total = Ui.call("/promoter/listCustomOrder", token().fluentPut("memberNo", "3330000002").fluentPut("pageNo", 1).fluentPut("pageSize", 10))
                .getJSONObject("data").getIntValue("total");
        CustomerDetailActivity customer = Robolectric.buildActivity(CustomerDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class).putExtra("url", "3330000002")).setup().get();
        RecyclerView list = customer.findViewById(R.id.recycler_view);
        SmartRefreshLayout more = customer.findViewById(R.id.smart_refresh);
        Ui.waitUntil("first page", () -> list.getAdapter().getItemCount() == 10);
        StubServer.shared().failNext("/promoter/listCustomOrder");
        assertTrue(more.autoLoadMore());
        Ui.waitUntil("failed page", () -> more.getState() == RefreshState.None);
        assertTrue(more.autoLoadMore());
        Ui.waitUntil("second page", () -> list.getAdapter().getItemCount() == Math.min(total, 20));
    }

    // ---------------------------------------------------------------- helpers

    /** The promoter's notices as the server holds them: total and first page. */
    private static JSONObject notices() {
        // The first page of 10 notices, together with the total.
        return Ui.call("/promoter/queryPromoterMessage", token().fluentPut("pageNo", 1).fluentPut("pageSize", 10)).getJSONObject("data");
    }

    private static JSONObject token() {
        // A request body holding only the stored token; callers add their own fields with
        // fluentPut.
        return new JSONObject().fluentPut("token", SpUtils.getCustomAppProfile("token"));
    }

    /** An unregistered 0039 phone logs in by SMS (and is registered); the session is stored as the login screen does. */
    private static UserModel smsLogin(String phone) {
        // Asks the stub server for a code, reads it back with lastCode under "0039" plus the
        // phone, and logs in with it. The token and the member's short profile are then saved
        // under the same keys the app reads.
        JSONObject body = new JSONObject().fluentPut("countryCode", "0039").fluentPut("phoneNum", phone);
        Ui.call("/login/queryVerifyCode", body);
        body.put("verifyCode", StubServer.shared().lastCode("0039" + phone));
        String token = Ui.call("/login/loginByNoSecret", body).getJSONObject("data").getString("token");
        SpUtils.addCustomAppProfile("token", token);
        UserModel user = new Gson().fromJson(Ui.call("/personal/queryMemberShortInfo?token=" + token, null).getString("data"), UserModel.class);
        // The token is set on the user before saveUser, so the saved user carries this session.
        user.setToken(token);
        UserManager.getInstance().saveUser(user);
        return user;
    }

    /** The customer orders one line of goods 8 through the server: a new unread notice for promoter mid 2. */
    private static void placeOrderAs(String phone) {
        // The customer logs in by password, adds 12 of spec 801 to the cart, finds that line's
        // cartId, and orders it with the default address and invoice.
        String token = Ui.call("/login/loginBySecret", new JSONObject().fluentPut("username", phone).fluentPut("password", "123456"))
                .getJSONObject("data").getString("token");
        JSONObject t = new JSONObject().fluentPut("token", token);
        // t is cloned so that it stays a token-only body for the list and order calls that follow.
        Ui.call("/purchaseCart/joinPurchaseCartInfo", ((JSONObject) t.clone()).fluentPut("dataList",
                new JSONArray().fluentAdd(new JSONObject().fluentPut("goodsSpecId", "801").fluentPut("goodsAmount", 12))));
        Object cartId = null;
        // Walks stores, then goods, then spec lines; if spec 801 appears more than once the last
        // match wins, and if it is missing cartId stays null.
        for (Object store : Ui.call("/purchaseCart/queryPurchaseCartList", t).getJSONArray("data"))
            for (Object goods : ((JSONObject) store).getJSONArray("goodsList"))
                for (Object line : ((JSONObject) goods).getJSONArray("goodsSpecList"))
                    if ("801".equals(((JSONObject) line).getString("goodsSpecId"))) cartId = ((JSONObject) line).get("cartId");
        JSONObject order = ((JSONObject) t.clone())
                .fluentPut("addressSn", Ui.call("/order/queryDefaultAddress?token=" + token, null).getJSONObject("data").getString("addressSn"))
                .fluentPut("invoiceId", Ui.call("/order/queryDefaultInvoive?token=" + token, null).getJSONObject("data").getIntValue("invoiceId"))
                .fluentPut("orderAddGoodsList", new JSONArray().fluentAdd(new JSONObject().fluentPut("cartId", cartId)));
        assertEquals(0, Ui.call("/order/addOrderInfo", order).getIntValue("code"));
    }

    private static long imUnread() {
        // -1 marks that no answer has arrived yet; onError leaves it at -1, so the wait below
        // never succeeds on an error.
        long[] total = {-1};
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(new V2TIMValueCallback<Long>() {
            @Override
            public void onSuccess(Long count) {
                total[0] = count;
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        Ui.waitUntil("IM unread", () -> total[0] >= 0);
        return total[0];
    }

    /** The number the message tab's badge shows (0 when hidden). */
    private static long badge(MainActivity main) {
        try {
            // Reads the badge view and its number through private fields; a hidden badge counts as
            // 0, and any reflection failure fails the test.
            Field f = MainActivity.class.getDeclaredField("mMessageBadge");
            f.setAccessible(true);
            View badge = (View) f.get(main);
            Field n = badge.getClass().getDeclaredField("mNumber");
            n.setAccessible(true);
            return badge.getVisibility() == View.VISIBLE ? n.getInt(badge) : 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The promoter row's unread count, or "" when its badge is hidden. */
    private static String rowUnread(Activity main) {
        // The unread count is looked up inside the promoter row.
        View count = main.findViewById(R.id.recycler_promoter).findViewById(R.id.conversation_unread);
        return count.getVisibility() == View.VISIBLE ? ((TextView) count).getText().toString() : "";
    }

    /** Scrolls the list to the row that shows the text and clicks it. */
    private static void clickRow(ViewGroup list, String text) {
        // Uses the group itself if it is a RecyclerView, otherwise the first one found inside it.
        // It then scrolls one position at a time until a row with the text is attached, at most as
        // many steps as there are items.
        RecyclerView rv = list instanceof RecyclerView ? (RecyclerView) list : find(list);
        Ui.waitUntil("rows", () -> rv.getAdapter().getItemCount() > 0);
        for (int i = 0; row(rv, text) == null && i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            Ui.pass(50);
        }
        assertNotNull("row " + text, row(rv, text));
        Ui.click(row(rv, text));
    }

    private static View row(RecyclerView rv, String text) {
        // A row matches if any of its texts contains the given text; the first such attached child
        // is returned.
        for (int i = 0; i < rv.getChildCount(); i++)
            for (String s : Ui.texts(rv.getChildAt(i))) if (s.contains(text)) return rv.getChildAt(i);
        return null;
    }

    private static RecyclerView find(ViewGroup group) {
        // Depth-first search for a RecyclerView; null when there is none.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof RecyclerView) return (RecyclerView) v;
            // A matching subgroup is searched twice, once for the test and once for the result.
            if (v instanceof ViewGroup && find((ViewGroup) v) != null) return find((ViewGroup) v);
        }
        return null;
    }

    /** Clicks the visible text view under the group showing exactly the text. */
    private static boolean clickText(ViewGroup group, String text) {
        // Depth-first search for a TextView whose text equals the given text exactly. Only the
        // view's own visibility is checked, not its parents'; returns false if nothing matched.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) v).getText())) {
                Ui.click(v);
                return true;
            }
            if (v instanceof ViewGroup && clickText((ViewGroup) v, text)) return true;
        }
        return false;
    }
}
