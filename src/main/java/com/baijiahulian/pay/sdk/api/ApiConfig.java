/*
 * Holds the SDK's global static settings: the server type, every endpoint URL built from one base
 * URL, the caller's credentials and app details, and the session token. RequestSender.init calls
 * configure(serverType), which sets the base URL and rebuilds all endpoint fields; until then the
 * URL fields are null. RequestSender and AuthApi read these fields when they build, sign and tag
 * requests. The token is kept in memory and also in ExpiringStore with an expiry.
 */
package com.baijiahulian.pay.sdk.api;

import com.baijiahulian.pay.sdk.PayExtraKeys;
import com.baijiahulian.pay.sdk.storage.ExpiringStore;

public class ApiConfig {
    /**
     * Defaults to the test server, but the URL fields stay unset until a configure call runs.
     */
    public static PayExtraKeys.ServerType serverType = PayExtraKeys.ServerType.TYPE_TEST;
    /**
     * Kept so signParams can strip it from a request URL; it is empty until configure runs.
     */
    private static String baseUrl = "";
    public static String loginUrl;
    public static String noticeUrl;
    public static String daifuPayUrl;
    public static String orderInfoUrl;
    public static String bankPayUrl;
    public static String keyPayUrl;
    public static String fastPayUrl;
    public static String thirdPayUrl;
    public static String sendMobileVerifyUrl;
    public static String mobileVerifyUrl;
    public static String setPayPasswordUrl;
    public static String purchaseUrl;
    public static String cashierUrl;

    /**
     * In-memory session token; empty means not logged in, which makes RequestSender.ensureLoggedIn
     * try the store and then start a login.
     */
    public static String token = "";
    public static String mobile = "";

    /**
     * Sent to the login endpoint as third_token, and in hashed form as gsxthird on every request.
     */
    public static String thirdToken = "";
    public static String userKey = "";
    public static int    appType = 0;
    /**
     * Key mixed into each request signature; an empty secret still produces a signature.
     */
    public static String appSecret = "";
    public static String deviceId = "";
    public static String appVersion = "";
    public static String channel = "";

    public static String  defaultHost = "www.payservice.example";
    public static String fallbackHost = "www.payservice.example";
    public static String wechatPackageName = "com.tencent.mm";

    public static String lollipopFallbackTag = "sdk_under_lollipop_mr1";
    public static String referrerMissingTag = "not_find_referrer";
    /**
     * Records the type, then rebuilds all endpoint URLs from that type's base URL.
     */
    public static void configure(PayExtraKeys.ServerType serverType) {
        ApiConfig.serverType = serverType;
        configure(buildBaseUrl(serverType));
    }

    /**
     * Points every endpoint at another server (ending in "/"), e.g. a stand-in of the pay API.
     */
    public static void configure(String baseUrl) {
        ApiConfig.baseUrl = baseUrl;
        loginUrl = baseUrl + "auth/login";
        noticeUrl = baseUrl + "system/notice";
        daifuPayUrl = baseUrl + "order/getDaifuPayUrl";
        orderInfoUrl = baseUrl + "order/orderInfo";
        bankPayUrl = baseUrl + "pay/bankPay";
        keyPayUrl = baseUrl + "pay/keyPay";
        fastPayUrl = baseUrl + "pay/fastPay";
        thirdPayUrl = baseUrl + "pay/thirdPay";
        sendMobileVerifyUrl = baseUrl + "auth/sendMobileVerify";
        mobileVerifyUrl = baseUrl + "auth/mobileVerify";
        setPayPasswordUrl = baseUrl + "pay/setPayPassword";
        purchaseUrl = baseUrl + "order/getPurchase";
        cashierUrl = baseUrl + "zhifu/cashier";
    }

    /**
     * Updates the in-memory copy and persists it; AuthApi passes expire in milliseconds.
     */
    public static void saveToken(String token, long expire) {
        ApiConfig.token = token;
        ExpiringStore.put("com.baijiahulian.pay.paytoken", token, expire);
    }

    /**
     * Reads only the store, not the field; a missing entry gives an empty string, which callers
     * treat as logged out.
     */
    public static String loadToken() {
        String token = ExpiringStore.get("com.baijiahulian.pay.paytoken");
        return token == null ? "" : token;
    }

    /**
     * Clears both copies, so the next send finds no token and starts a new login.
     */
    public static void clearToken() {
        ApiConfig.token = "";
        ExpiringStore.remove("com.baijiahulian.pay.paytoken");
    }

    /**
     * An unmatched type gives an empty base, which leaves each endpoint as a bare relative path.
     */
    public static String buildBaseUrl(PayExtraKeys.ServerType serverType) {
        switch (serverType) {
            case TYPE_TEST:
                return "http://test-payapi.payservice.example/";
            case TYPE_BETA:
                return "https://beta-payapi.payservice.example/";
            case TYPE_ONLINE:
                return "https://payapi.payservice.example/";
            default:
                return "";
        }
    }

    public static String getBaseUrl() {
        return baseUrl;
    }
}
