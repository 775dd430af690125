/*
 * Reads a reply that holds only code and message.
 */
package com.fenlatia.lib_base.net.model;

/**
 * 不需要 data 的返回（BaseResponse<Void>），只读公共字段
 */
public class SimpleResponse {
    public int code;
    public String message;

    /**
     * Builds a fresh BaseResponse on each call and copies code and message across.
     */
    public BaseResponse toBaseResponse() {
        BaseResponse response = new BaseResponse();
        response.code = code;
        response.message = message;
        return response;
    }
}
