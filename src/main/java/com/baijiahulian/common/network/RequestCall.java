/*
 * The handle that NetworkClient.request returns. cancel forwards to the wrapped HttpCall, so it
 * needs a call set by the second constructor or by a subclass.
 */
package com.baijiahulian.common.network;

import com.baijiahulian.common.network2.HttpCall;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class RequestCall {

    protected HttpCall call = null;
    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);

    public RequestCall() {
    }

    public RequestCall(HttpCall call) {
        super();
        this.call = call;
    }

    public void cancel() {
        call.cancel();
    }
}
