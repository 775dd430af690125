// Stands in for OkGo 3.x com.lzy.okgo.callback.AbsCallback: the request callback; onSuccess must be
// written, onStart and onFinish do nothing by default, onError logs.
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * Unlike OkGo's AbsCallback, this one has no onCacheSuccess, uploadProgress or downloadProgress
 * hooks.
 */
public abstract class AbsCallback<T> implements Converter<T> {

    /** Main thread, before the request is built: the params may still be changed here. */
    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    /** Main thread; logs the failure. */
    public void onError(Response<T> response) {
        Log.w("OkGo", "request failed", response.getException());
    }

    /** Main thread, after onSuccess or onError. */
    public void onFinish() {
    }
}
