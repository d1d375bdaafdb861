/*
 * Holds one API reply: a numeric status, a result string, and either a typed payload or an error
 * text, with the other left null.
 */
package com.zalrevo.app.net;

/**
 * 结果返回类
 * data为返回泛型的数据
 *
 */

public class Result<T> {
    public final int status;
    public final String result;
    public final T data;
    public final String error;

    public Result(int status, String result, T data) {
        this.status = status;
        this.result = result;
        this.data = data;
        this.error = null;
    }

    public Result(int status, String result, String error) {
        this.status = status;
        this.result = result;
        this.data = null;
        this.error = error;
    }

    /**
     * Only status 200 counts as success.
     */
    public boolean isSuccessful() {
        return status == 200;
    }
}
