/*
 * Turns an OkHttp response body into the object the caller asked for, using Gson through Convert.
 * convertResponse picks a parser by target type: a plain Class goes to parseClass, a generic type
 * to parseParameterizedType, and any other Type to parseType. For BaseResponse results it also
 * checks the server code. On code 111 it clears the stored login, opens the login screen and
 * throws TokenException. Each parser reads the body stream, so a response can be converted only
 * once.
 */
package com.fenlatia.qipin_app_android.other.callback;

import android.content.Intent;

import com.fenlatia.lib_base.net.convert.Convert;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.SimpleResponse;
import com.fenlatia.lib_base.util.app.AppGlobals;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.exception.TokenException;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.google.gson.stream.JsonReader;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.convert.Converter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对于数据的解析，采用的是GSON解析
 * 所有的数据结果，必须是json
 */
public class JsonConvert<T> implements Converter<T> {

    private Class<T> clazz;
    private Type type;

    public JsonConvert() {
    }

    public JsonConvert(Type type) {
        this.type = type;
    }

    public JsonConvert(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * 主要作用是解析网络返回的 response 对象,生产onSuccess回调中需要的数据对象
     */
    @Override
    public T convertResponse(Response response) throws Throwable {
        // An explicit type takes precedence; clazz is used only when no type was given.
        if (type == null) {
            if (clazz == null) {
                // Reflection on this converter's own generic superclass needs a subclass such as
                // new JsonConvert<Foo>(){}; the result is cached in type so later calls skip the
                // lookup and fall through to the dispatch below.
                Type genType = getClass().getGenericSuperclass();
                type = ((ParameterizedType) genType).getActualTypeArguments()[0];
            } else return parseClass(response, clazz);
        }

        // For example BaseResponse<List<Goods>> is a ParameterizedType and Goods.class is a Class,
        // while a wildcard or type variable ends up in parseType.
        if (type instanceof ParameterizedType) return parseParameterizedType(response, (ParameterizedType) type);
        else if (type instanceof Class) return parseClass(response, (Class<?>) type);
        else return parseType(response, type);
    }

    /**
     * 按普通类解析，String、JSONObject、JSONArray 直接读取，其余使用Gson解析
     */
    private T parseClass(Response response, Class<?> rawType) throws Exception {
        if (rawType == null) return null;

        ResponseBody body = response.body();
        if (body == null) return null;

        // The reader is opened up front but only the Gson branch reads from it; the String,
        // JSONObject and JSONArray branches read the whole body as text with body.string(), which
        // closes the body itself.
        JsonReader jsonReader = new JsonReader(body.charStream());
        if (rawType == String.class) {
            //noinspection unchecked
            return (T) body.string();
        } else if (rawType == JSONObject.class) {
            //noinspection unchecked
            return (T) new JSONObject(body.string());
        } else if (rawType == JSONArray.class) {
            //noinspection unchecked
            return (T) new JSONArray(body.string());
        } else {
            //noinspection unchecked
            T t = (T) Convert.fromJson(jsonReader, rawType);
            response.close();
            return t;
        }
    }

    private T parseType(Response response, Type type) throws Exception {
        if (type == null) return null;

        ResponseBody responseBody = response.body();
        if (responseBody == null) return null;

        JsonReader jsonReader = new JsonReader(responseBody.charStream());
        T t = Convert.fromJson(jsonReader, type);
        response.close();
        return t;
    }

    /**
     * 按泛型解析，BaseResponse<T> 解析成完整的BaseResponse，并检查token是否失效
     */
    private T parseParameterizedType(Response response, ParameterizedType type) throws Exception {
        if (type == null) return null;

        ResponseBody body = response.body();
        if (body == null) return null;

        JsonReader jsonReader = new JsonReader(body.charStream());
        Type rawType = type.getRawType();                   // 泛型的原始类型
        Type typeArgument = type.getActualTypeArguments()[0]; // 泛型的参数

        // Only a raw type of exactly BaseResponse gets the Void and token handling below; any
        // other generic wrapper is parsed as a whole in one pass.
        if (rawType != BaseResponse.class) {
            //非BaseResponse类型,直接按照泛型解析
            T t = Convert.fromJson(jsonReader, type);
            response.close();
            return t;
        } else {
            if (typeArgument == Void.class) {
                //不需要data时，按SimpleResponse解析公共字段后转为BaseResponse
                SimpleResponse simpleResponse = Convert.fromJson(jsonReader, SimpleResponse.class);
                response.close();
                //noinspection unchecked
                return (T) simpleResponse.toBaseResponse();
            } else {
                // Gson fills the data field using the full parameterized type, so
                // BaseResponse<List<String>> yields data as a List<String>.
                BaseResponse baseResponse = Convert.fromJson(jsonReader, type);
                response.close();
                //111 token失效，清除登录信息并跳转登录页
                if (111 == baseResponse.code) {
                    UserManager.getInstance().clearUser();
                    SpUtils.clearCustomAppProfile("token");
                    Intent intent = new Intent(AppGlobals.getApplication(), LoginActivity.class);
                    // The activity is started from the application context rather than an
                    // activity, which Android only allows with FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppGlobals.getApplication().startActivity(intent);

                    ToastUtils.show(baseResponse.message);
                    // The exception propagates out of convertResponse, so the caller never
                    // receives an object for a 111 response; the cleanup and navigation above have
                    // already run by then.
                    throw new TokenException(baseResponse.message);
                }
                //noinspection unchecked
                return (T) baseResponse;
            }
        }
    }
}
