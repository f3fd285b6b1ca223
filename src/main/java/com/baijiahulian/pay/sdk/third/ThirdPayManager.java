/*
 * Picks the singleton launcher for a payment channel and hands it the order, and the launcher then
 * starts that channel's activity for a result. Weixin and Alipay are handled, and PAY_UNION or any
 * other value throws UnsupportedOperationException before anything starts.
 */
package com.baijiahulian.pay.sdk.third;

import android.app.Activity;

import com.baijiahulian.pay.sdk.third.alipay.AlipayLauncher;
import com.baijiahulian.pay.sdk.third.wx.WeixinLauncher;

public class ThirdPayManager {
    private static final String TAG = ThirdPayManager.class.getSimpleName();

    public static void startPay(Activity from, long purchaseID, float price, PayChannel payChannel, int requestCode) {
        PayLauncher launcher;
        switch (payChannel) {
            case PAY_WEIXIN:
                launcher = WeixinLauncher.getInstance(from);
                break;
            case PAY_ALIPAY:
                launcher = AlipayLauncher.getInstance(from);
                break;
            case PAY_UNION:
            default:
                // PAY_UNION falls through to default, so choosing it throws instead of launching.
                throw new UnsupportedOperationException();
        }
        launcher.pay(from, purchaseID, price, requestCode);
    }

    public enum PayChannel {
        PAY_WEIXIN,
        PAY_ALIPAY,
        PAY_UNION
    }
}
