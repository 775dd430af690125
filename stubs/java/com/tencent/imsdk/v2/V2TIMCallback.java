// Stands in for the Tencent IM SDK's V2TIMCallback (com.tencent.imsdk.v2): the result of a call
// without a value, delivered on the main thread by the in-memory IM stand-in.
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
