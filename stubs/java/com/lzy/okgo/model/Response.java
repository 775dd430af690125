// Stands in for OkGo 3.x com.lzy.okgo.model.Response: the result handed to onSuccess / onError.
package com.lzy.okgo.model;

/**
 * Lacks OkGo's code(), headers() and raw response.
 */
public final class Response<T> {

    private final T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    /** The converted body, null on error. */
    public T body() {
        return body;
    }

    /** Why the request failed, null on success. */
    public Throwable getException() {
        return exception;
    }
}
