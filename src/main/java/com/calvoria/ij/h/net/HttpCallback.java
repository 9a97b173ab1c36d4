/*
 * Request.executeAsync calls one of these, never both; onError receives any Exception from
 * execute, not only an IOException.
 */
package com.calvoria.ij.h.net;

/**
 * 异步请求回调；由 Request.executeAsync 在后台线程上调用。
 */
public interface HttpCallback {
    void onComplete(Response response);

    void onError(Throwable e);
}
