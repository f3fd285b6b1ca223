/*
 * Broadcast receiver that registers the app with the WeChat SDK using the app id held in
 * WeixinConfig. It does nothing while that id is empty. WeixinPayActivity also reads that id and
 * overwrites it with the app id from the server's payment response.
 */
package com.baijiahulian.pay.sdk.third.wx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 将app注册到微信
 */

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        VdsAgent.onBroadcastReceiver(this, context, intent);
        if (!TextUtils.isEmpty(WeixinConfig.appId)) {
            final IWXAPI api = WXAPIFactory.createWXAPI(context, WeixinConfig.appId);
            // 将该app注册到微信
            api.registerApp(WeixinConfig.appId);
        }
    }
}
