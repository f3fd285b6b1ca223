package com.baijiahulian.pay.sdk.api.model;

public class DaifuModel extends BaseResultModel {

    public Data data;

    public static class Data {
        /** Page where a friend pays the order. */
        public String payUrl;
    }

    @Override
    public Object getResult() {
        return data;
    }
}
