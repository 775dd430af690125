// Stands in for OkGo 3.x com.lzy.okgo.request.base.Request: the chained request builder that runs
// the call on okhttp's threads and delivers the callbacks on the main thread.
package com.lzy.okgo.request.base;

import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * Unlike OkGo's Request, there are no headers, cache modes, retry count or synchronous execute(),
 * so every call here is asynchronous.
 */
@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected Object tag;
    protected final HttpParams params = new HttpParams();

    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** isReplace (default true): false adds the value beside the ones already under key. */
    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value, isReplace.length == 0 || isReplace[0]);
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public R removeParam(String key) {
        params.remove(key);
        return (R) this;
    }

    public HttpParams getParams() {
        return params;
    }

    /** The okhttp request for the current url and params. */
    protected abstract okhttp3.Request generateRequest() throws Exception;

    /**
     * onStart runs first on the main thread (it may still edit the params), then the call goes to
     * okhttp; convertResponse runs on the network thread, onSuccess or onError and then onFinish on
     * the main thread. A call cancelled through OkGo.cancelTag calls back nothing more.
     */
    public void execute(final AbsCallback<T> callback) {
        Runnable start = new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
                okhttp3.Request request;
                try {
                    request = generateRequest();
                } catch (Exception e) {
                    deliver(callback, null, e);
                    return;
                }
                // This always uses the global client; OkGo's per-request client(...) override is
                // absent here.
                OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (!call.isCanceled()) deliver(callback, null, e);
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) {
                        try {
                            if (!response.isSuccessful()) {
                                throw new IOException("HTTP " + response.code() + " " + response.message());
                            }
                            T body = callback.convertResponse(response);
                            if (!call.isCanceled()) deliver(callback, body, null);
                        } catch (Throwable e) {
                            if (!call.isCanceled()) deliver(callback, null, e);
                        } finally {
                            response.close();
                        }
                    }
                });
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) start.run();
        else OkGo.getInstance().getDelivery().post(start);
    }

    private void deliver(final AbsCallback<T> callback, final T body, final Throwable error) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                Response<T> response = new Response<>(body, error);
                if (error == null) callback.onSuccess(response);
                else callback.onError(response);
                callback.onFinish();
            }
        });
    }
}
