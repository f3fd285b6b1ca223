package com.baijiahulian.pay.sdk.api.model;

public class LoginModel extends BaseResultModel {

    public Data data;

    public static class Data {
        public String token;
        public String mobile;
        /** Seconds the token stays valid. */
        public long expire_time;
    }

    @Override
    public Object getResult() {
        return data;
    }
}
