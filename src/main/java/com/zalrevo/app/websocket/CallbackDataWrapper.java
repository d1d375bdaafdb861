package com.zalrevo.app.websocket;

/**
 * Carries a request's callback and its result (the reply, or the send info on failure) to the
 * main thread in a Handler message.
 */
public class CallbackDataWrapper {
    private final ICallback callback;
    private final Object data;

    public CallbackDataWrapper(ICallback callback, Object data) {
        this.callback = callback;
        this.data = data;
    }

    public ICallback getCallback() {
        return callback;
    }

    public Object getData() {
        return data;
    }
}
