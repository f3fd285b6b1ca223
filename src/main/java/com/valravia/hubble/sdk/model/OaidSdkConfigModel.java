/*
 * Response holder whose Data carries the numeric allowFlag switch.
 */
package com.valravia.hubble.sdk.model;

/**
 * OAID SDK 开关接口的返回 {"code":0,"data":{"allowFlag":1}}
 */
public class OaidSdkConfigModel {
    public int code;
    public Data data;

    public static class Data {
        public int allowFlag;
    }
}
