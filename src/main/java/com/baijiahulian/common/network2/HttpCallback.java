package com.baijiahulian.common.network2;

/**
 * Callback for HttpCall.executeAsync; runs on OkHttp's dispatcher thread.
 */
public abstract class HttpCallback implements NetworkCallback {
}
