/*
 * Runs a WeChat payment in three steps: it checks that WeChat is installed, registers a local
 * broadcast receiver for the outcome, then asks the server for order parameters and sends them to
 * WeChat as a PayReq. The result arrives later as a "com.baijiahulian.pay.wxpay" local broadcast
 * with "code" and "msg" extras, and MyBroadcastReceiver maps it to a success, cancel or error
 * result. Progress is posted on EventBus as PayEvent statuses 0, 1, 2 and 6, and the outcome as 3,
 * 4 or 5. The static WeixinConfig.appId is shared with AppRegister and is overwritten by the app
 * id the server returns.
 */
package com.baijiahulian.pay.sdk.third.wx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.OrderApi;
import com.baijiahulian.pay.sdk.api.model.ThirdPayModel;
import com.baijiahulian.pay.sdk.api.request.ApiError;
import com.baijiahulian.pay.sdk.api.request.BaseCallback;
import com.baijiahulian.pay.sdk.third.BasePayActivity;
import com.baijiahulian.pay.sdk.third.PayEvent;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WeixinPayActivity extends BasePayActivity {

    private static final String TAG = WeixinPayActivity.class.getSimpleName();

    /**
     * Stays null when WeixinConfig.appId is empty at start, and is then created from the server's
     * app id in onSuccess.
     */
    private IWXAPI api = null;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * MyBroadcastReceiver also reads this field to unregister itself after the first result.
     */
    private MyBroadcastReceiver receiver;

    public static void start(Activity from, long purchaseID, float price, int requestCode) {
        Intent intent = new Intent(from, WeixinPayActivity.class);
        intent.putExtra("purchase_id", purchaseID);
        intent.putExtra("price", price);
        from.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final long purchaseID = getIntent().getLongExtra("purchase_id", 0);
        final float price = getIntent().getFloatExtra("price", 0);

        // 检测是否安装微信
        IWXAPI checkApi = WXAPIFactory.createWXAPI(this, null);
        // The install check runs before the manager and receiver are set, so when it fails both
        // fields stay null.
        if(!checkApi.isWXAppInstalled()) {
            finishWithError(1003023015, getString(R.string.pay_sdk_pay_wx_not_installed));
            return;
        }

        // The receiver is registered before the order request, so it already exists by the time
        // WeChat can report a result after sendReq.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.baijiahulian.pay.wxpay");
        localBroadcastManager.registerReceiver(receiver, intentFilter);

        if (!TextUtils.isEmpty(WeixinConfig.appId)) {
            final String appId = WeixinConfig.appId;
            this.api = WXAPIFactory.createWXAPI(this, appId);

            // 将该app注册到微信
            api.registerApp(appId);
        }

        EventBus.getDefault().post(new PayEvent("wx","",0));

        // 请求订单信息
        OrderApi.requestThirdPay(this, purchaseID, price, "weixinpay", null, -1
                , new BaseCallback<ThirdPayModel>() {
                    @Override
                    public void onSuccess(ThirdPayModel model, int requestCode) {
                        // 微信支付参数
                        ThirdPayModel.WeixinResult weixinResult = model.data.query_weixin;

                        EventBus.getDefault().post(new PayEvent("wx","",1));

                        // Without WeChat parameters no request goes to WeChat, so no result
                        // broadcast is expected and the receiver is dropped at once.
                        if (weixinResult == null) {
                            localBroadcastManager.unregisterReceiver(receiver);
                            finishWithError(1003023008, getString(R.string.pay_sdk_server_api_error));
                            return;
                        }

                        // Rebuilds the API when none was made in onCreate or when the server's app
                        // id differs, and stores that id in the shared config so AppRegister and
                        // later payments use it. For example, an empty config id at start leaves
                        // api null, so the server's id is adopted here.
                        if(api == null || !TextUtils.equals(weixinResult.appid, WeixinConfig.appId)) {
                            WeixinConfig.appId = weixinResult.appid;
                            api = WXAPIFactory.createWXAPI(WeixinPayActivity.this, weixinResult.appid);
                            api.registerApp(weixinResult.appid);
                        }

                        EventBus.getDefault().post(new PayEvent("wx","",2));

                        long startTime =System.currentTimeMillis();
                        // 调起微信支付
                        PayReq req = new PayReq();
                        req.appId = weixinResult.appid;
                        req.partnerId = weixinResult.partnerid;
                        req.prepayId = weixinResult.prepayid;
                        req.packageValue = weixinResult.packageValue;
                        req.nonceStr = weixinResult.noncestr;
                        req.timeStamp = weixinResult.timestamp;
                        req.sign = weixinResult.sign;
                        // sendReq only hands the request to WeChat and the outcome comes back
                        // through the broadcast, so the status 6 time below covers only the
                        // hand-off, unlike the Alipay flow.
                        api.sendReq(req);

                        EventBus.getDefault().post(new PayEvent("wx","" + (System.currentTimeMillis() - startTime) ,6));
                    }

                    @Override
                    public void onError(ApiError error, int requestCode) {
                        // Unregisters before finishing, since nothing was sent to WeChat and no
                        // result broadcast will come.
                        localBroadcastManager.unregisterReceiver(receiver);
                        finishWithError(error.getCode(), error.getMessage());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Both fields are null when the install check failed, so this guard skips unregistering in
        // that case.
        if (localBroadcastManager != null && receiver != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * A non-static inner class, so it can reach the activity's manager, its receiver field and the
     * finish helpers.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            // A broadcast without "code" gets -1 and falls into the default branch as an error.
            final int code = intent.getIntExtra("code", -1);
            final String msg = intent.getStringExtra("msg");
            // Unregistering first means only one result is handled, even if more broadcasts
            // arrive.
            localBroadcastManager.unregisterReceiver(receiver); // 取消广播接收
            switch (code) {
                // Unlike the Alipay flow, a cancel here returns RESULT_CANCELED rather than an
                // error result.
                case -2:
                    EventBus.getDefault().post(new PayEvent("wxreceiver",msg + "_code_" + code,5));
                    finishWithCancel();//用户按返回
                    break;
                case -5:
                    EventBus.getDefault().post(new PayEvent("wxreceiver",msg + "_code_" + code,4));
                    // The broadcast msg goes only into the event; the caller gets a fixed
                    // unsupported-API message with its own code.
                    finishWithError(1003023016, getString(R.string.pay_sdk_pay_wx_api_not_support));
                    break;
                case 0:
                    EventBus.getDefault().post(new PayEvent("wxreceiver","",3));
                    finishWithSuccess();//成功
                    break;
                default:
                    EventBus.getDefault().post(new PayEvent("wxreceiver",msg + "_code_" + code,4));
                    // Other codes pass the broadcast msg through. For example, code -1 with no msg
                    // gives RESULT_FIRST_USER, code -1 and the base class's default failure text.
                    finishWithError(-1, msg);
                    break;
            }
        }
    }
}
