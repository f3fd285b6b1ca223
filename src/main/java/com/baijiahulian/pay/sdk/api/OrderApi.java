/*
 * Wraps the order and payment endpoints. Each call builds its parameters and goes through
 * RequestSender.send, so it waits for login when no token is available. Results come back through
 * the given callback as parsed models.
 */
package com.baijiahulian.pay.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.baijiahulian.pay.sdk.api.model.CashierDeskModel;
import com.baijiahulian.pay.sdk.api.model.DaifuModel;
import com.baijiahulian.pay.sdk.api.model.ThirdPayModel;
import com.baijiahulian.pay.sdk.api.request.RequestParams;
import com.baijiahulian.pay.sdk.api.request.RequestSender;
import com.baijiahulian.pay.sdk.api.request.ResultCallback;

public class OrderApi {
    /**
     * Sends the id as order_number with requestCode -1, so the callback always sees -1.
     */
    public static void queryDaifuPay(final Context context, final long purchaseId, final ResultCallback<DaifuModel> callback) {
        RequestParams params = RequestSender.createParams();
        params.put("order_number", purchaseId);
        RequestSender.send(context, ApiConfig.daifuPayUrl, params, -1, DaifuModel.class, callback);
    }

    /**
     * Asks the server for third-party payment data for a purchase and payment method. money is
     * sent as its float text, so 12.5f becomes "12.5".
     */
    public static void requestThirdPay(Context context, long purchaseId, float money,
                                       String payMethod, String payPassword, int requestCode,
                                       ResultCallback<ThirdPayModel> callback) {

        RequestParams params = RequestSender.createParams();
        params.put("purchase_id", purchaseId);
        params.put("money", money);
        params.put("pay_method", payMethod);
        // The password is added only when it is non-null and non-empty, so methods without a
        // password send no pay_password key.
        if (!TextUtils.isEmpty(payPassword)) {
            params.put("pay_password", payPassword);
        }

        // 模拟数据，未使用
        ThirdPayModel model = new ThirdPayModel();
        model.code = 0;
        model.data = new ThirdPayModel.Data();
        model.data.pay_type = 0;
        // 支付宝
        model.data.query = "_input_charset=\"utf-8\"&body=\"test0041.0小时\"&it_b_pay=\"7d\"&notify_url=\"http%3A%2F%2Fdev-sapi.payservice.example%2Fpay%2FpayNotify%2Falipay%3Fmethod%3Dnotify\"&out_trade_no=\"1115110474902130\"&partner=\"YOUR_ALIPAY_PARTNER_ID\"&payment_type=\"1\"&return_url=\"http%3A%2F%2Ftest-pay.payservice.example%2Fpay%2FalipayReturn%3Fplat%3D2\"&seller_id=\"test_pay@payservice.example\"&service=\"mobile.securitypay.pay\"&subject=\"test0041.0小时\"&total_fee=\"0.01\"&sign=\"10yGDK5D%2BbGTBKlfPKf6F16u3MA%2BLnvAUGlK51ESZo6C1%2F7DOpI83AhN2BdNC4H%2B7JUmSqvRikQKxgjQI1HSY8FNFWyfKvs15dgugi67hL%2BfPP7Ve%2FqM%2BdA2R59%2BqrsBhn5C%2FKjyTlout0b7fwO1HdVr5fhgYfkex%2Bo5RJRq40s%3D\"&sign_type=\"RSA\"";
        // 微信支付
        model.data.query_weixin = new ThirdPayModel.WeixinResult();
        model.data.query_weixin.noncestr = "5639d0c7f017f";
        model.data.query_weixin.partnerid = "YOUR_WECHAT_PARTNER_ID";
        model.data.query_weixin.prepayid = "1201001000151104ed7e5ca8fcfdb70c";
        model.data.query_weixin.timestamp = "1446629575";
        model.data.query_weixin.appid = "YOUR_WECHAT_APP_ID";
        model.data.query_weixin.sign = "f545726ba6f50075afb68644fc509b0634828f14";
        model.data.query_weixin.packageValue = "Sign=WXPay";
        // 银联-模拟
        model.data.query_unionpay = "201511041736100071632";
        model.data.query_unionpays = new ThirdPayModel.UnionPayResult();
        model.data.query_unionpays.tn = "201511041736100071632";
        model.data.query_unionpays.orderTime = "20151104173610";
        model.data.query_unionpays.orderNumber = "1115110474902130";

        // The server's reply is parsed as ThirdPayModel and delivered along with the caller's
        // requestCode.
        RequestSender.send(context, ApiConfig.thirdPayUrl, params, requestCode, ThirdPayModel.class, callback);
    }


    /**
     * Opens the cashier for an order number and pay type, both sent as given; null values are
     * dropped by the params map rather than sent.
     */
    public static void openCashier(Context context, String orderNumber, String payType, ResultCallback<CashierDeskModel> callback) {
        RequestParams params = RequestSender.createParams();
        params.put("order_number", orderNumber);
        params.put("pay_type", payType);
        RequestSender.send(context, ApiConfig.cashierUrl, params, -1, CashierDeskModel.class, callback);
    }
}
