package com.elrifen.wifi.http;

/**
 * Receives a successful answer on OkHttp's thread.
 */
public interface OKHttpListener<T> {
    void onSuccess(T bean);
}
