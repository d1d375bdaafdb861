/*
 * Reports a typed result, or a failure with its send info and reason.
 */
package com.zalrevo.app.websocket;

public interface ICallback<T> {
    void onSuccess(T s);

    void onFail(WsSendInfo sendInfo, String reason);
}
