package com.baijiahulian.pay.sdk.api.model;

public class ThirdPayModel extends BaseResultModel {

    public Data data;

    public static class Data {
        public int pay_type;
        /** Alipay order string. */
        public String query;
        public WeixinResult query_weixin;
        public String query_unionpay;
        public UnionPayResult query_unionpays;
    }

    /** Fields of the WeChat PayReq. */
    public static class WeixinResult {
        public String appid;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        public String sign;
        public String packageValue;
    }

    public static class UnionPayResult {
        public String tn;
        public String orderTime;
        public String orderNumber;
    }

    @Override
    public Object getResult() {
        return data;
    }
}
