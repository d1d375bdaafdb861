package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK's V2TIMCallback (com.tencent.imsdk.v2, not served): the result
 * of a call to the IM service.
 */
public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
