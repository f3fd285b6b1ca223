package com.baijiahulian.pay.sdk.api.model;

import java.util.List;

public class CashierDeskModel extends BaseResultModel {

    public Data data;

    public static class Data {
        public OrderInfo order_info;
        public List<PayChannel> pay_list;
    }

    public static class OrderInfo {
        public String order_number;
        public String purchase_id;
        public String title;
        public String pay_money;
        /** Seconds left to pay. */
        public String expire_time;
    }

    public static class PayChannel {
        /** weixinpay, alipay or friendpay. */
        public String action;
        public String icon;
        public String name;
        public boolean selectState;
    }

    @Override
    public Object getResult() {
        return data;
    }
}
