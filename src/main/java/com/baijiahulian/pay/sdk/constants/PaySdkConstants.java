/*
 * Public static string constants for the pay SDK: payment-type codes, page names prefixed with
 * PaySDK, and flow IDs. None of them is final, so an assignment anywhere changes the value that
 * every later reader sees.
 */
package com.baijiahulian.pay.sdk.constants;

public class PaySdkConstants {

    public static String PAY_TYPE_A = "2";
    public static String PAY_TYPE_B = "1";
    public static String PAY_TYPE_C = "2";
    public static String PAY_TYPE_D = "3";
    public static String PAY_TYPE_E = "4";
    public static String CHOOSE_FENQI_PAGE = "PaySDKChooseFenQi";
    public static String CHOOSE_HUABEI_PAGE = "PaySDKChooseHuaBei";
    public static String CHOOSE_RENMAI_PAGE = "PaySDKChooseRenMai";
    public static String RENMAI_PAY_PAGE = "PaySDKRenMaiPay";
    public static String SUBMIT_USER_INFO_PAGE = "PaySDKSubmitUserInfo";
    public static String YUNYING_SHANG_PAGE = "PaySDKYunYingShang";
    public static String TAOBAO_ACCOUNT_PAGE = "PaySDKTaoBaoAccount";
    public static String SUBMIT_ADDITION_INFO_PAGE = "PaySDKSubmitAdditionInfo";
    public static String BIND_CARD_PAGE = "PaySDKBindCard";

    /**
     * Flow IDs are digit strings; FLOW_ID_5 has 16 digits, more than an int holds, so converting
     * it needs Long.parseLong.
     */
    public static String FLOW_ID_1 = "28151206";
    public static String FLOW_ID_2 = "28151287";
    public static String FLOW_ID_3 = "33091603";

    public static String FLOW_ID_4 = "28151354";
    public static String FLOW_ID_5 = "4165328035407872";


}
