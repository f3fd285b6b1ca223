package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay app behind com.alipay.sdk's PayTask, on the test class path only (ahead
 * of the served SDK, which stays in the app): there is no Alipay app on this host, and the real
 * PayTask would reach Alipay's servers. Every payment ends as cancelled by the user (6001).
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
