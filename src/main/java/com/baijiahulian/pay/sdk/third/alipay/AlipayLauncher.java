/*
 * Lazily created singleton that launches AlipayActivity for a result. getInstance ignores its
 * activity argument, and pay forwards every argument unchanged to AlipayActivity.start4.
 */
package com.baijiahulian.pay.sdk.third.alipay;

import android.app.Activity;

import com.baijiahulian.pay.sdk.third.PayLauncher;

/**
 * 支付宝支付启动类
 */
public class AlipayLauncher implements PayLauncher {

    private static AlipayLauncher instance;
    private AlipayLauncher() {}
    public static PayLauncher getInstance(Activity activity) {
        if(instance == null) {
            instance = new AlipayLauncher();
        }
        return instance;
    }
    @Override
    public void pay(Activity from, long purchaseID, float price, int requestCode) {
        AlipayActivity.start4(from, purchaseID, price, requestCode);
    }
}
