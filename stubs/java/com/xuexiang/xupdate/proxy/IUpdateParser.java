// Stands in for com.xuexiang.xupdate.proxy.IUpdateParser: turns the update URL's body into an UpdateEntity.
package com.xuexiang.xupdate.proxy;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;

public interface IUpdateParser {

    UpdateEntity parseJson(String json) throws Exception;

    /** true: parseJson(String, IUpdateParseCallback) is called instead of parseJson(String). */
    boolean isAsyncParser();

    void parseJson(String json, IUpdateParseCallback callback) throws Exception;
}
