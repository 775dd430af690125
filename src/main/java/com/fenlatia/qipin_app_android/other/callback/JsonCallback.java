/*
 * Strips an empty "token" parameter before an OkGo request starts and hands response parsing to
 * JsonConvert. The target type comes from an explicit Type, then an explicit Class, else the
 * subclass's generic argument.
 */
package com.fenlatia.qipin_app_android.other.callback;

import android.text.TextUtils;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * 使用Gson解析数据，传入Class对象
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    private Class<T> clazz;
    private Type type;

    public JsonCallback() {
    }

    public JsonCallback(Type type) {
        this.type = type;
    }

    public JsonCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
        boolean hasNullToken = false;
        // Only the first value under the key "token" is tested; if it is null or empty the whole
        // parameter is removed, so the request goes out without a blank token.
        for (Map.Entry<String, List<String>> entry : request.getParams().urlParamsMap.entrySet()) {
            if ("token".equals(entry.getKey())){
                if (TextUtils.isEmpty(entry.getValue().get(0))){
                    hasNullToken = true;
                }
            }
        }
        if (hasNullToken){
            request.removeParam("token");
        }
    }

    /**
     * 主要作用是解析返回数据，并转成指定对象返回
     */
    @Override
    public T convertResponse(Response response) throws Throwable {
        if (type == null) {
            if (clazz == null) {
                // Reads the generic argument of the direct superclass, so this only works for a
                // subclass such as new JsonCallback<BaseResponse<X>>(){}; the found type is cached
                // in the field for later calls.
                Type genType = getClass().getGenericSuperclass();
                type = ((ParameterizedType) genType).getActualTypeArguments()[0];
                return new JsonConvert<T>(type).convertResponse(response);
            } else return new JsonConvert<T>(clazz).convertResponse(response);
        }
        return new JsonConvert<T>(type).convertResponse(response);
    }
}
