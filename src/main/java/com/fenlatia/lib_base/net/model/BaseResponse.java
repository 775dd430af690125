/*
 * Public fields let a generic parser fill code, message and data of type T directly.
 */
package com.fenlatia.lib_base.net.model;

/**
 * 接口统一返回格式 {code, message, data}；code 0 成功，111 登录失效
 */
public class BaseResponse<T> {
    public int code;
    public String message;
    public T data;
}
