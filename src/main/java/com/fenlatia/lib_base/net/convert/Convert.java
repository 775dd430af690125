/*
 * Wraps one shared Gson instance that reads a JSON stream into an object of a given, possibly
 * generic, Type.
 */
package com.fenlatia.lib_base.net.convert;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;

/**
 * Gson 解析工具，JsonConvert 用它把响应体读成对象
 */
public class Convert {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(JsonReader reader, Type typeOfT) {
        return GSON.fromJson(reader, typeOfT);
    }
}
