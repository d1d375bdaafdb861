/*
 * Holds a WsManagerNew.IWsCallback together with its ScheduledFuture timeout task and the
 * WsSendInfo it belongs to, as one object whose three fields are fixed at construction.
 */
package com.zalrevo.app.websocket;

import java.util.concurrent.ScheduledFuture;

public class CallbackWrapper {
    private final WsManagerNew.IWsCallback tempCallback;
    /**
     * Raw ScheduledFuture, so its result type is unchecked; the getter returns this same handle.
     */
    private final ScheduledFuture timeoutTask;
    private final WsSendInfo wsSendInfo;

    public CallbackWrapper(WsManagerNew.IWsCallback tempCallback, ScheduledFuture timeoutTask, WsSendInfo wsSendInfo) {
        this.tempCallback = tempCallback;
        this.timeoutTask = timeoutTask;
        this.wsSendInfo = wsSendInfo;
    }

    public WsManagerNew.IWsCallback getTempCallback() {
        return tempCallback;
    }

    public ScheduledFuture getTimeoutTask() {
        return timeoutTask;
    }

    public WsSendInfo getWsSendInfo() {
        return wsSendInfo;
    }
}
