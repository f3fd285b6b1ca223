/*
 * Receives WeChat's callback intent and hands it to the WeChat open SDK for dispatch. A pay
 * response is rebroadcast locally with its error code and text, and then the activity closes.
 */
package com.baijiahulian.pay.sdk.third.wx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baijiahulian.pay.sdk.third.wx.WeixinConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens the app's wxapi.WXPayEntryActivity (a subclass) with the pay result; it is passed
 * on to WeixinPayActivity as the local broadcast "com.baijiahulian.pay.wxpay" (code, msg).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is built with whatever WeixinConfig.appId holds at creation, so that value must
        // be set before WeChat returns here.
        api = WXAPIFactory.createWXAPI(this, WeixinConfig.appId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance gets the new intent here, and setIntent keeps getIntent in step with
        // it before the SDK parses it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent result = new Intent("com.baijiahulian.pay.wxpay");
            result.putExtra("code", resp.errCode);
            result.putExtra("msg", resp.errStr);
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        }
        // The activity finishes after every response, pay or not, so it never stays on screen.
        finish();
    }
}
