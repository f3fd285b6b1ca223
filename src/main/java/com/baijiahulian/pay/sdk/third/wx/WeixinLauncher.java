/*
 * Lazily created singleton whose pay starts WeixinPayActivity for a result with the same purchase
 * id, price and request code; the activity passed to getInstance is neither used nor kept.
 */
package com.baijiahulian.pay.sdk.third.wx;

import android.app.Activity;

import com.baijiahulian.pay.sdk.third.PayLauncher;

public class WeixinLauncher implements PayLauncher {

    private static WeixinLauncher instance;
    private WeixinLauncher() {}
    public static PayLauncher getInstance(Activity activity) {
        if(instance == null) {
            instance = new WeixinLauncher();
        }
        return instance;
    }
    @Override
    public void pay(Activity from, long purchaseID, float price, int requestCode) {
        WeixinPayActivity.start(from, purchaseID, price, requestCode);
    }
}
