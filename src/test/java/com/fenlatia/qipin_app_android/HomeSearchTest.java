/*
 * Drives the home, zone, category and search screens of MainActivity through Robolectric against
 * the shared StubServer, asserting on what the screens show and which activities they start. Each
 * test gets a fresh MainActivity from start(), which waits until the home goods have loaded and
 * empties the queue of started activities, so every later getNextStartedActivity sees only what
 * the test caused; close() takes the activity through to destroy. The helpers find a TextView by
 * id and text with a recursive walk of the view tree, climb from it to its RecyclerView row to tap
 * it, and read the titles of the rows currently laid out. The tall qualifier on the class keeps
 * long lists laid out, so titles() sees every row the assertions name. StubServer.failNext makes
 * the next request to one path fail, which is how the failure cases are reached.
 */
package com.fenlatia.qipin_app_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.fenlatia.lib_base.net.model.GoodsDetailModel;
import com.fenlatia.qipin_app_android.ui.activity.detail.GoodsDetailActivity;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.fenlatia.qipin_app_android.ui.activity.product.NewProductActivity;
import com.fenlatia.qipin_app_android.ui.activity.product.OverseasHairActivity;
import com.fenlatia.qipin_app_android.ui.activity.search.SearchActivity;
import com.fenlatia.qipin_app_android.ui.activity.web.WebActivity;
import com.fenlatia.qipin_app_android.ui.activity.web.WebBannerActivity;
import com.fenlatia.qipin_app_android.ui.fragment.sort.adapter.RvRightAdapter;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Jobs 13–18, 20, 21: home banner, hot word, zones, custom inquiry, overseas, new products, categories and search. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1500dp")
public class HomeSearchTest {
    /**
     * Kept beside the activity so close() can run the lifecycle down to destroy after each test.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first requests have been sent.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Both the section heading and a known goods name must show, so the guess-you-like data
        // has arrived before any test reads or taps a list.
        Ui.waitUntil("home goods", () -> Ui.shows(main, "猜你喜欢") && Ui.shows(main, "意大利亚麻连衣裙"));
        // Anything started during startup is dropped here; without it a test's first
        // getNextStartedActivity could return a startup intent instead of its own.
        drain(main);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /**
     * The loop body is empty because getNextStartedActivity removes the head of the queue; it
     * stops on the first null, so the queue is left empty.
     */
    private static void drain(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) ; // permission requests and the like
    }

    /** The TextView with this id and text under root, or null. */
    private static TextView find(View root, int id, String text) {
        // Pre-order search: the node itself matches only when id, type and text all agree;
        // contentEquals compares against the CharSequence without turning it into a String first.
        if (root.getId() == id && root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        // Children are searched in index order and the first match wins, so with duplicate labels
        // the earliest laid-out one is returned.
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), id, text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the list row showing this text (the RecyclerView child holding it). */
    private static void tapRow(View root, int id, String text) {
        // The lambda's result is not kept, so the view is looked up once more after the wait
        // succeeds.
        Ui.waitUntil("row " + text, () -> find(root, id, text) != null);
        // From the label the walk climbs until the parent is a RecyclerView, so the click goes to
        // the row item itself rather than to the text inside it.
        View v = find(root, id, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        Ui.click(v);
    }

    /** Taps a goods row and returns the goods page it opened after the status check. */
    private static int openedGoods(Activity from, View root, String name) {
        // Goods titles always carry R.id.tv_title, so the row is found by that id and the name.
        tapRow(root, R.id.tv_title, name);
        // The goods page starts only after the status request answers, so the queue is polled with
        // peek, which leaves the intent in place, before the consuming get below.
        Ui.waitUntil("goods page", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Yields 0 when the extra is absent, so a missing id fails the callers' id comparisons
        // instead of throwing.
        return intent.getIntExtra(GoodsDetailActivity.INTENT_EXTRA_GOODS_ID, 0);
    }

    /**
     * Reads only the rows currently attached to the RecyclerView, not the whole adapter, and skips
     * rows without R.id.tv_title; the order is the on-screen order.
     */
    private static List<String> titles(View list) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = (RecyclerView) list;
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.tv_title);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    private static void pick(String entry) {
        // The popup opened by the last tap is taken from the application shadow; 100 ms are then
        // let pass so its list rows are laid out before tapRow searches them.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Ui.pass(100);
        tapRow(popup.getContentView(), R.id.tv_title, entry);
    }

    @Test
    public void bannerOpensItsGoodsAfterTheStatusCheckOrItsWebPage() {
        // The banner view's first child is its ViewPager2, and the pager's own first child is the
        // RecyclerView that holds its pages.
        ViewPager2 pager = (ViewPager2) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        Ui.waitUntil("banners", () -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 3);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // Pages 0 and 1 are made current without smooth scrolling and their item views clicked in
        // turn.
        for (int page = 0; page < 2; page++) {
            pager.setCurrentItem(page, false);
            Ui.pass(50);
            Ui.click(pages.findViewHolderForAdapterPosition(page).itemView);
        }
        // The second banner's web page is queued first even though it was tapped second: it starts
        // at once, while the first banner's goods page waits on its status check.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebBannerActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(stubserver.StubServer.shared().hostUrl() + "/h5/pages/setting/about", web.getStringExtra("url"));
        Ui.waitUntil("goods from the banner", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent goods = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(1, goods.getIntExtra(GoodsDetailActivity.INTENT_EXTRA_GOODS_ID, 0));
    }

    @Test
    public void aBannerPageTappedAfterAFailedRefreshOpensNothing() {
        ViewPager2 pager = (ViewPager2) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        Ui.waitUntil("banners", () -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 3);
        // The page view is taken before the refresh, so the tap below goes to a view whose banner
        // data has since been cleared.
        View page = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(0).itemView;
        StubServer.shared().failNext("/home/queryFileInfoList");
        SmartRefreshLayout refresh = main.findViewById(R.id.smart_refresh);
        // autoRefresh returns true only when the refresh actually begins, so the test cannot pass
        // without a refresh running.
        assertTrue(refresh.autoRefresh());
        Ui.waitUntil("refreshed", () -> !refresh.isRefreshing() && Ui.idle());
        Ui.click(page);
        Ui.waitUntil("no request", Ui::idle);
        // After the failed banner request the adapter holds no pages, and tapping the old page
        // sends no request and starts nothing.
        assertEquals(0, pager.getAdapter().getItemCount());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void hotWordIsTheHintAndAnEmptySearchLooksItUp() {
        EditText box = main.findViewById(R.id.et_search);
        // The hint comes from the hot-word request, so the test waits for it before tapping search
        // with the box still empty.
        Ui.waitUntil("hot word", () -> "连衣裙".contentEquals(box.getHint()));
        Ui.click(main, R.id.tv_search);
        SearchActivity search = Ui.next(main, SearchActivity.class);
        // With nothing typed, the hint word is what the search screen receives as searchTv.
        assertEquals("连衣裙", search.getIntent().getStringExtra("searchTv"));
        Ui.waitUntil("results", () -> Ui.shows(search, "意大利亚麻连衣裙"));
        box.setText("围巾");
        // The keyboard's search action uses the typed text instead of the hint.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("围巾", Ui.next(main, SearchActivity.class).getIntent().getStringExtra("searchTv"));
    }

    @Test
    public void zonesListTheirGoodsRefreshAndGoBackToTop() {
        assertTrue(Ui.texts(main).containsAll(Arrays.asList("猜你喜欢", "新品上市", "Prato直供")));
        RecyclerView guess = main.findViewById(R.id.recycler_view);
        // Seven guess-you-like goods come from the server for the first page.
        assertEquals(7, guess.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(8, openedGoods(main, guess, "珍珠项链"));

        ViewPager zones = main.findViewById(R.id.view_pager);
        // Position 2 of the zone pager is the zone whose goods include the woven bag checked next.
        zones.setCurrentItem(2);
        Ui.waitUntil("Prato zone goods", () -> Ui.shows(main, "手工编织包"));
        // The pager's third child is taken as the page view for position 2, and its list is
        // searched for the row.
        View zone = zones.getChildAt(2);
        assertEquals(6, openedGoods(main, zone, "手工编织包"));

        // The list is scrolled down and the first zone shown again before the to-top button is
        // tapped, so a first visible position of 0 can only come from that button.
        guess.scrollToPosition(6);
        zones.setCurrentItem(0);
        Ui.pass(100);
        Ui.click(main, R.id.iv_to_top);
        Ui.pass(100);
        assertEquals(0, ((LinearLayoutManager) guess.getLayoutManager()).findFirstVisibleItemPosition());

        ((SmartRefreshLayout) main.findViewById(R.id.smart_refresh)).autoRefresh();
        Ui.waitUntil("refreshed", () -> !((SmartRefreshLayout) main.findViewById(R.id.smart_refresh)).isRefreshing());
        // The list is looked up again after the refresh and its count waited on, since the reload
        // of seven items lands after the spinner stops.
        RecyclerView again = main.findViewById(R.id.recycler_view);
        Ui.waitUntil("guess-you-like reloaded", () -> again.getAdapter().getItemCount() == 7);
    }

    @Test
    public void aZonePageThatFailsEndsTheLoadMoreSpinner() {
        ViewPager zones = main.findViewById(R.id.view_pager);
        // The first load of the zone at position 1 fails, so its page exists with no goods when
        // the load-more is pulled.
        StubServer.shared().failNext("/home/queryPrefectureGoodsPage");
        zones.setCurrentItem(1);
        Ui.waitUntil("first page failed", Ui::idle);
        SmartRefreshLayout more = zones.getChildAt(1).findViewById(R.id.smart_refresh);
        StubServer.shared().failNext("/home/queryPrefectureGoodsPage");
        // The load-more request fails too; the spinner must still return to RefreshState.None.
        assertTrue(more.autoLoadMore());
        Ui.pass(1000); // the pull's animation, the request and its failure
        Ui.waitUntil("load-more ended", () -> more.getState() == RefreshState.None);
    }

    @Test
    public void customInquiryAsksLoginThenOpensItsPage() {
        Ui.click(main, R.id.ll_custom_inquiry);
        // Logged out, the tap shows the please-login toast and opens LoginActivity instead of the
        // inquiry page.
        assertEquals(main.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Ui.login("3331234567", "123456"); // only reads
        Ui.click(main, R.id.ll_custom_inquiry);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Once logged in, the same tap opens WebActivity with a relative page path as its url.
        assertEquals("pages/customization/index", web.getStringExtra("url"));
    }

    @Test
    public void overseasAndNewProductScreensListGoodsThatOpen() {
        Ui.click(main, R.id.ll_overseas_direct_hair);
        OverseasHairActivity overseas = Ui.next(main, OverseasHairActivity.class);
        Ui.waitUntil("overseas goods", () -> Ui.shows(overseas, "羊毛围巾"));
        assertTrue(Ui.texts(overseas).containsAll(Arrays.asList("纯棉男士衬衫", "真皮女士凉鞋", "手工编织包")));
        // openedGoods is given the screen that started the goods page and its decor view as the
        // root, since that screen's list is not inside MainActivity.
        assertEquals(5, openedGoods(overseas, overseas.getWindow().getDecorView(), "羊毛围巾"));

        Ui.click(main, R.id.ll_new_product_zone);
        NewProductActivity fresh = Ui.next(main, NewProductActivity.class);
        Ui.waitUntil("new products", () -> Ui.shows(fresh, "服装") && Ui.shows(fresh, "珍珠项链"));
        // The new-product screen must also show its category label before the goods row is tapped.
        assertEquals(8, openedGoods(fresh, fresh.getWindow().getDecorView(), "珍珠项链"));
    }

    @Test
    public void categoriesFilterByWarehouse() {
        Ui.click(main, R.id.ll_sort);
        Ui.waitUntil("hot goods", () -> Ui.shows(main, "热门推荐") && Ui.shows(main, "纯棉男士衬衫"));
        // The root of the right-hand list is the whole window, so tapRow can reach both the left
        // category rows and the right tabs and goods.
        View sort = main.findViewById(R.id.rv_right).getRootView();
        // Choosing the warehouse entry in the category list reloads the goods so that only that
        // warehouse's items show.
        tapRow(sort, R.id.tv_title, "Prato仓");
        Ui.waitUntil("Prato goods", () -> Ui.shows(main, "羊毛围巾") && !Ui.shows(main, "珍珠项链"));
        tapRow(sort, R.id.tv_title, "服装");
        // Choosing a category shows its first sub-tab, whose list must hold exactly one dress.
        Ui.waitUntil("first tab of 服装", () -> Ui.shows(main, "连衣裙") && titles(main.findViewById(R.id.rv_right)).equals(Arrays.asList("意大利亚麻连衣裙")));
        // Sub-tabs carry their text in R.id.tv_label, not R.id.tv_title.
        tapRow(sort, R.id.tv_label, "衬衫");
        Ui.waitUntil("shirts", () -> titles(main.findViewById(R.id.rv_right)).equals(Arrays.asList("真丝印花衬衫")));
        Ui.click(main, R.id.ll_screen);
        pick("Prato仓");
        // In this warehouse the shirt tab has no goods, so the empty view shows.
        Ui.waitUntil("none in Prato", () -> main.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        Ui.click(main, R.id.ll_screen);
        pick("国内仓");
        // Picking the other warehouse brings the list back.
        Ui.waitUntil("back in 国内仓", () -> main.findViewById(R.id.rv_right).getVisibility() == View.VISIBLE);
        Ui.click(main, R.id.ll_price);
        pick("价格由高到底");
        Ui.waitUntil("sorted", () -> titles(main.findViewById(R.id.rv_right)).equals(Arrays.asList("真丝印花衬衫")));
        // The single shirt left after sorting opens goods id 2.
        assertEquals(2, openedGoods(main, main.findViewById(R.id.rv_right), "真丝印花衬衫"));
    }

    @Test
    public void aSortCardWithoutAnImageShowsThePlaceholder() {
        Ui.click(main, R.id.ll_sort);
        Ui.waitUntil("hot goods", () -> Ui.shows(main, "纯棉男士衬衫"));
        RecyclerView right = main.findViewById(R.id.rv_right);
        ((RvRightAdapter) right.getAdapter()).addData(0, new Gson().fromJson("{\"goodsName\":\"无图商品\"}", GoodsDetailModel.SimilarListBean.class));
        right.scrollToPosition(0);
        Ui.waitUntil("card", () -> find(right, R.id.tv_title, "无图商品") != null);
        // From the label the walk climbs to the list's direct child, the whole card, before its
        // image is looked up.
        View card = find(right, R.id.tv_title, "无图商品");
        while (card.getParent() != right) card = (View) card.getParent();
        ImageView image = card.findViewById(R.id.iv_img);
        assertNotNull("placeholder", image.getDrawable());
        // The drawable must have been created from R.drawable.imgs_error, the placeholder for a
        // missing image.
        assertEquals(R.drawable.imgs_error, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchSortsByPriceFiltersByWarehouseAndAnEmptyResultRecommends() {
        // The search screen is built straight from an intent carrying the search word, the way the
        // home screen starts it.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(main, SearchActivity.class).putExtra("searchTv", "衬衫")).setup().get();
        View list = search.findViewById(R.id.rv_list);
        Ui.waitUntil("shirts", () -> titles(list).equals(Arrays.asList("真丝印花衬衫", "纯棉男士衬衫")));
        Ui.click(search, R.id.ll_price);
        // Ascending price puts the cotton shirt before the silk one, the reverse of the order the
        // results first arrive in.
        pick("价格由底到高");
        Ui.waitUntil("cheapest first", () -> titles(list).equals(Arrays.asList("纯棉男士衬衫", "真丝印花衬衫")));
        Ui.click(search, R.id.ll_screen_tv);
        pick("Prato仓");
        // Filtering by this warehouse leaves only the cotton shirt.
        Ui.waitUntil("Prato only", () -> titles(list).equals(Arrays.asList("纯棉男士衬衫")));

        EditText box = search.findViewById(R.id.ed_search);
        box.setText("不存在的商品");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A word with no results shows the empty view with seven recommendations, and hides the
        // results list.
        Ui.waitUntil("recommendations", () -> search.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE
                && titles(search.findViewById(R.id.rv_tuijian)).size() == 7);
        assertEquals(View.GONE, list.getVisibility());
        // The recommendations open goods like the results do; the dress has id 1.
        assertEquals(1, openedGoods(search, search.findViewById(R.id.rv_tuijian), "意大利亚麻连衣裙"));
    }

    @Test
    public void aFailedSearchPageIsAskedForAgainOnTheNextPull() {
        // The first search page fails, so the screen opens with the network-error toast and an
        // empty list.
        StubServer.shared().failNext("/goods/queryGoodsPage");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(main, SearchActivity.class).putExtra("searchTv", "衬衫")).setup().get();
        Ui.waitUntil("failure", () -> "网络异常，请稍后再试试".equals(ShadowToast.getTextOfLatestToast()));
        // A load-more pull after the failure asks for the first page again, so both shirts appear;
        // the failed page was not counted as loaded.
        assertTrue(((SmartRefreshLayout) search.findViewById(R.id.sw_layout)).autoLoadMore());
        Ui.waitUntil("shirts", () -> titles(search.findViewById(R.id.rv_list)).equals(Arrays.asList("真丝印花衬衫", "纯棉男士衬衫")));
    }
}
