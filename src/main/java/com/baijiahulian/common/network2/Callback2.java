package com.baijiahulian.common.network2;

/**
 * Outcome of one call: a transport failure, or the response (which may still be an HTTP error).
 */
public abstract class Callback2 {

    public abstract void onFailure(HttpException exception);

    public abstract void onResponse(HttpResponse response);
}
