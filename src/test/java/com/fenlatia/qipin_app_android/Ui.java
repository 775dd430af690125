/*
 * Helpers that let Robolectric tests act as a user of the app. The app's clock moves only when the
 * main looper is idled, so waitUntil, settle, pass, click and tap all advance it, and server
 * answers handed to the main looper run only then. Screens are read by walking visible views for
 * their texts, and next turns the last intent a screen started into a built, resumed activity.
 * call and login reach the stub server directly with their own OkHttpClient, outside OkGo's
 * dispatcher, so idle never sees them. tap on a WebView fetches the page's HTML itself and fires
 * the named bridge call on a separate thread.
 */
package com.fenlatia.qipin_app_android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlatia.lib_base.net.model.UserModel;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wendu.dsbridge.DWebView;

/** Drives the app's screens the way a user does: waits for the server's answers, reads what is shown, follows started screens. */
public final class Ui {
    private Ui() {
    }

    /** Runs the main looper (and its delayed messages up to the given time) until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The limit is in real time, not the app's clock: each round idles 100 ms of app time and
        // sleeps at least 20 ms, so 15 s allow at most about 750 rounds, under 75 s of app time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling comes before the check, so even a condition that already holds costs 100 ms
            // of app time, and messages that are due, such as delivered answers, run first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                // The real sleep leaves OkHttp's own threads time to bring answers in; idling the
                // looper cannot hurry them.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** No request of the app is out (an answer's callback may still wait on the main looper). */
    public static boolean idle() {
        // Only the app's OkGo client is counted; requests made by call and login use clients of
        // their own and never show here.
        return OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0;
    }

    /** Waits until the app has no request out and their answers have run on its screens (which may send more). */
    public static void settle() {
        // An answer's callback run during pass(100) may send a new request, so idleness is checked
        // again; the loop ends once 100 ms of app time pass with no call running.
        do {
            waitUntil("requests answered", Ui::idle);
            pass(100);
        } while (!idle());
    }

    /** Lets the main looper run for the given time of the app's clock. */
    public static void pass(long millis) {
        // Runs every message due within the span and moves the app's clock forward by it, so work
        // the app posted with a delay inside the span fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Every visible text under the view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    public static List<String> texts(Activity activity) {
        // Reads the activity's decor view, so only its own window: a dialog lives in another
        // window and is read through its own decor view.
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View v, List<String> out) {
        // Depth first, a parent's text before its children's; an INVISIBLE or GONE view ends the
        // walk of its whole subtree, so a child's own VISIBLE flag cannot bring it back.
        if (v.getVisibility() != View.VISIBLE) return;
        // Any TextView counts, Buttons and EditTexts included, but empty texts are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    public static boolean shows(Activity activity, String text) {
        // Substring match on each text: shows(main, "€") holds for a price text "€12.00".
        for (String t : texts(activity)) if (t.contains(text)) return true;
        return false;
    }

    public static Dialog dialog() {
        // The most recent dialog Robolectric saw, which may already be dismissed; callers test
        // isShowing themselves.
        return ShadowDialog.getLatestDialog();
    }

    /** The screen the given one started last, opened and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the intent off the shadow's queue of started activities, so a second call gets the
        // one started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) fail("expected " + type.getSimpleName() + " to start, got " + intent);
        // A new instance built from that intent, extras included; setup takes it through create,
        // start, postCreate, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in with account + password on the server and stores the session as the login screen does (token, then the user). */
    public static UserModel login(String account, String password) {
        JSONObject body = new JSONObject();
        body.put("username", account);
        body.put("password", password);
        // The token comes from data.token of the login envelope; the member request passes it as a
        // query parameter rather than reading the stored profile.
        String token = call("/login/loginBySecret", body).getJSONObject("data").getString("token");
        SpUtils.addCustomAppProfile("token", token);
        UserModel user = new Gson().fromJson(call("/personal/queryMemberShortInfo?token=" + token, null).getString("data"), UserModel.class);
        // The user gets its token before saveUser, so the stored session carries both.
        user.setToken(token);
        UserManager.getInstance().saveUser(user);
        return user;
    }

    /** One call to the server: GET when body is null, else POST of the JSON body; answers the envelope. */
    public static JSONObject call(String path, JSONObject body) {
        // path is appended as is, query included, so it starts with a slash, as in
        // "/login/loginBySecret".
        Request.Builder request = new Request.Builder().url(stubserver.StubServer.shared().hostUrl() + path);
        // With no charset in the media type, okhttp 3 sends the string as UTF-8 and labels it
        // application/json; charset=utf-8.
        if (body != null) request.post(RequestBody.create(MediaType.parse("application/json"), body.toJSONString()));
        // A fresh blocking client on the test thread; the body is parsed whatever the HTTP status,
        // and try-with-resources closes the response.
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JSON.parseObject(response.body().string());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the button with this label (the n-th, from 0) on the H5 page the web view shows, fetched with its session cookie:
     *  the page's script, on its own thread, makes the call the button's onclick names, _dsbridge.call(method, this.dataset.arg). */
    public static void tap(WebView web, String label, int n) {
        String url = shadowOf(web).getLastLoadedUrl();
        // The cookie string is searched for the token pair: "a=1; token=abc; b=2" gives
        // "token=abc"; with no cookie, String.valueOf yields "null", nothing matches and an empty
        // Cookie header is sent.
        Matcher token = Pattern.compile("token=[^;]*").matcher(String.valueOf(CookieManager.getInstance().getCookie(url)));
        Request request = new Request.Builder().url(url).header("Cookie", token.find() ? token.group() : "").build();
        String html;
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            html = response.body().string();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // Matches the end of a button tag whose onclick is _dsbridge.call('method',
        // this.dataset.arg), followed by its data-arg and the label as its text; group 1 is the
        // method, group 2 the raw attribute.
        Matcher m = Pattern.compile("_dsbridge\\.call\\('(\\w+)', this\\.dataset\\.arg\\)\" data-arg=\"([^\"]*)\">" + label + "<").matcher(html);
        // Finds n + 1 matches, leaving the matcher on the n-th: n = 0 takes the first button with
        // that label.
        for (int i = 0; i <= n; i++) if (!m.find()) fail("no button " + label + " #" + n + " on " + html);
        // Entities are undone with &amp; last, so "&amp;quot;" becomes the text "&quot;" and not a
        // quote.
        String method = m.group(1), arg = m.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        // The interface object the DWebView registered under _dsbridge, the same one the page's
        // script would reach.
        DWebView.Bridge bridge = (DWebView.Bridge) shadowOf(web).getJavascriptInterface("_dsbridge");
        // Runs off the main thread as page script does and returns at once; callers wait for its
        // effect with waitUntil or settle.
        new Thread(() -> bridge.call(method, arg), "page script").start();
    }

    public static void click(View view) {
        // performClick calls the click listener even on a disabled view, unlike tap(View); 50 ms
        // of app time then let posted work run.
        view.performClick();
        pass(50);
    }

    /** A finger's tap: down and up on the view, so a disabled view ignores it as on a device. */
    public static void tap(View view) {
        // Both events share down time t and the up is stamped 50 ms later at (1, 1) in the view's
        // coordinates; a disabled clickable view consumes both without clicking.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        pass(50);
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }
}
