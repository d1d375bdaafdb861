package com.tencent.qcloud.tuicore.interfaces;

/**
 * Stand-in for TUICore's TUICallback (com.tencent.qcloud.tuicore, not served): the result of a
 * TUIKit call.
 */
public abstract class TUICallback {
    public abstract void onSuccess();

    public abstract void onError(int errorCode, String errorMessage);
}
