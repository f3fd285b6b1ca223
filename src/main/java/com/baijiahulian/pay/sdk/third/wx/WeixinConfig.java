package com.baijiahulian.pay.sdk.third.wx;

public class WeixinConfig {

    /** WeChat app id the pay requests go out under; the pay API's answer sets it. */
    public static String appId = "";
}
