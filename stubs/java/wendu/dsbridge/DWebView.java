// Stands in for wendu.dsbridge.DWebView (DSBridge 3): a WebView whose page can call the
// @JavascriptInterface methods of the objects given to addJavascriptObject, and whose page functions
// the app can call with callHandler.
//
// Page side (the object is injected as window._dsbridge):
//   var r = _dsbridge.call("method", arg);            // synchronous method, r is its value as text
//   _dsbridge.callAsync("method", arg, "cbName");     // asynchronous: window.cbName(value) is called
//                                                      // when the app completes the handler
// "method" may be "namespace.method" for an object added under that namespace. arg is a string (the
// app reads it with toString(), usually JSON). Java side: sync methods take (Object arg) and return
// a value; async ones take (Object arg, CompletionHandler<T> handler). As a WebView calls injected objects
// on a thread of its own, the methods run off the main thread, on the view's "JavaBridge" thread; the
// page's call returns when the method has returned.
package wendu.dsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DWebView extends WebView {

    private static final String TAG = "DWebView";
    private static final ThreadFactory JAVA_BRIDGE = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "JavaBridge");
            thread.setDaemon(true);
            return thread;
        }
    };

    private final Map<String, Object> objects = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The view's bridge thread, started by a call and ended after 5 s without one. */
    private final ThreadPoolExecutor bridge = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), JAVA_BRIDGE);

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    /** Exposes object's @JavascriptInterface methods to the page; a null namespace means none. */
    public void addJavascriptObject(Object object, String namespace) {
        objects.put(namespace == null ? "" : namespace, object);
    }

    /** Calls the page's global function name() and hands its value (text, null if none) to handler. */
    public <T> void callHandler(String name, final OnReturnValue<T> handler) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript("(function(){try{var v=" + name + "();return v==null?null:v;}catch(e){return null;}})()",
                        new ValueCallback<String>() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void onReceiveValue(String value) {
                                if (handler != null) handler.onValue((T) decode(value));
                            }
                        });
            }
        });
    }

    /** evaluateJavascript gives JSON text: a string comes back unquoted, anything else as its JSON text. */
    private static String decode(String value) {
        if (value == null || "null".equals(value) || "undefined".equals(value)) return null;
        try {
            Object parsed = new JSONTokener(value).nextValue();
            return parsed instanceof String ? (String) parsed : value;
        } catch (Exception e) {
            return value;
        }
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else main.post(runnable);
    }

    private Object invoke(String name, String arg, CompletionHandler<Object> handler) throws Exception {
        int dot = name.lastIndexOf('.');
        Object target = objects.get(dot < 0 ? "" : name.substring(0, dot));
        String methodName = name.substring(dot + 1);
        if (target == null) throw new NoSuchMethodException(name);
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (!method.getName().equals(methodName) || !method.isAnnotationPresent(JavascriptInterface.class)) continue;
            method.setAccessible(true);
            Class<?>[] types = method.getParameterTypes();
            if (types.length == 1) return method.invoke(target, arg);
            if (types.length == 2 && types[1] == CompletionHandler.class) return method.invoke(target, arg, handler);
        }
        throw new NoSuchMethodException(name);
    }

    /** Runs the method on the bridge thread and waits for its value; an async method answers later through its handler. */
    private String call(final String name, final String arg, final String callback) {
        final CompletionHandler<Object> handler = new CompletionHandler<Object>() {
            @Override
            public void complete(Object retValue) {
                answer(retValue == null ? "null" : JSONObject.quote(String.valueOf(retValue)));
            }

            @Override
            public void complete() {
                answer("");
            }

            private void answer(final String jsValue) {
                if (callback == null) return;
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        evaluateJavascript("window." + callback + "&&window." + callback + "(" + jsValue + ")", null);
                    }
                });
            }
        };
        FutureTask<Object> task = new FutureTask<>(new java.util.concurrent.Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return invoke(name, arg, handler);
            }
        });
        try {
            bridge.execute(task);
            Object result = task.get(30, TimeUnit.SECONDS);
            return result == null ? "" : String.valueOf(result);
        } catch (Exception e) {
            Log.e(TAG, "bridge call " + name + " failed", e);
            return "";
        }
    }

    /** The object the page sees as window._dsbridge. */
    public class Bridge {

        @JavascriptInterface
        public String call(String method, String arg) {
            return DWebView.this.call(method, arg, null);
        }

        @JavascriptInterface
        public void callAsync(String method, String arg, String callback) {
            DWebView.this.call(method, arg, callback);
        }
    }
}
