// Stands in for the Tencent IM SDK's V2TIMValueCallback (com.tencent.imsdk.v2): the result of a
// call with a value, delivered on the main thread by the in-memory IM stand-in.
package com.tencent.imsdk.v2;

public interface V2TIMValueCallback<T> {
    void onSuccess(T t);

    void onError(int code, String desc);
}
