/*
 * sysTime is a boxed Long, so it stays null when not set.
 */
package com.valravia.hubble.sdk.model;

/**
 * 服务器时间接口的返回 {"code":0,"msg":"","data":{"sysTime":毫秒}}
 */
public class TsModel {
    public int code;
    public String msg;
    public Data data;

    public static class Data {
        public Long sysTime;
    }
}
