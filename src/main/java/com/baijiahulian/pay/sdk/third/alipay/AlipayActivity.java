/*
 * Runs an Alipay payment. onCreate asks the server for an order through OrderApi, and on success a
 * worker thread passes the order's query string to PayTask and sends the returned string to a
 * Handler. The Handler reads the result status and finishes with success or with an error result.
 * Each stage posts a PayEvent on EventBus, using the status numbers listed on PayEvent: 0 on
 * entry, 1 and 2 along the way, 3, 4 or 5 for the outcome, and 6 for elapsed time.
 */
package com.baijiahulian.pay.sdk.third.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.baijiahulian.pay.sdk.api.OrderApi;
import com.baijiahulian.pay.sdk.api.model.ThirdPayModel;
import com.baijiahulian.pay.sdk.api.request.ApiError;
import com.baijiahulian.pay.sdk.api.request.BaseCallback;
import com.baijiahulian.pay.sdk.third.BasePayActivity;
import com.baijiahulian.pay.sdk.third.PayEvent;

import org.greenrobot.eventbus.EventBus;

public class AlipayActivity extends BasePayActivity {

    private static final String TAG = AlipayActivity.class.getSimpleName();


    public static void start4(Activity from, long purchaseID, float price, int requestCode) {
        Intent intent = new Intent(from, AlipayActivity.class);
        intent.putExtra("purchase_id", purchaseID);
        intent.putExtra("price", price);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // start4 writes these extras; when they are absent both default to 0 and are sent to the
        // server as they are.
        final long purchaseID = getIntent().getLongExtra("purchase_id", 0);
        final float price = getIntent().getFloatExtra("price", 0);

        EventBus.getDefault().post(new PayEvent("ali", "", 0));

        OrderApi.requestThirdPay(this, purchaseID, price, "alipay", null, -1
                , new BaseCallback<ThirdPayModel>() {
                    @Override
                    public void onSuccess(final ThirdPayModel payModel, int requestCode) {
                        EventBus.getDefault().post(new PayEvent("ali","",1));
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(AlipayActivity.this);

                                EventBus.getDefault().post(new PayEvent("ali","",2));
                                long startTime = System.currentTimeMillis();
                                // When the model, its data or its query string is missing, the
                                // thread ends without sending a message, so no result is set and
                                // status 2 is the last event posted.
                                if (payModel != null
                                        && payModel.data != null
                                        && payModel.data.query != null) {
                                    // pay only returns once Alipay hands back a result string, so
                                    // it must run off the main thread, and the status 6 time
                                    // covers the whole payment rather than just the launch.
                                    String result = alipay.pay(payModel.data.query, true);

                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    // The handler is created while the activity is being
                                    // constructed, so handleMessage and the finish calls in it run
                                    // on that thread rather than on this worker thread.
                                    handler.sendMessage(msg);
                                    EventBus.getDefault().post(new PayEvent("ali","" + (System.currentTimeMillis()-startTime) ,6));
                                }

                            }
                        };

                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }

                    @Override
                    public void onError(ApiError error, int requestCode) {
                        // The suffix tags the failure as coming from the Alipay order request and
                        // keeps the message non-empty, so the base class never substitutes its
                        // default text here.
                        finishWithError(error.getCode(), error.getMessage() + "_paythird_alipay");
                    }
                });
    }


    /**
     * Marks pay-result messages for the handler; messages with any other what value are ignored.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressWarnings("unused")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    AlipayResult payResult = new AlipayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签与支付宝的公钥做验签。
                    String resultInfo = payResult.getMemo();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        EventBus.getDefault().post(new PayEvent("alireceiver","",3));
                        finishWithSuccess();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // A pending confirmation is reported and finished exactly like a
                            // confirmed payment, with status 3 and RESULT_OK.
                            EventBus.getDefault().post(new PayEvent("alireceiver","",3));
                            finishWithSuccess();
                        } else {
                            // 其他结果均当做支付失败
                            if(TextUtils.equals(resultStatus,"6001")) {
                                //用户取消
                                EventBus.getDefault().post(new PayEvent("alireceiver",resultInfo + "_code_" + resultStatus,5));
                            }else{
                                EventBus.getDefault().post(new PayEvent("alireceiver",resultInfo + "_code_" + resultStatus,4));
                            }
                            // Every other status, including the user cancel, ends with
                            // RESULT_FIRST_USER and code -1, so only the event status (5 or 4)
                            // tells a cancel from a failure. For example, status "4000" posts
                            // status 4 with memo + "_code_4000" and then finishes with the memo as
                            // msg, or with the default failure text if the memo is empty.
                            finishWithError(-1, resultInfo);

                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

}
