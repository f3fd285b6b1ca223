package com.baijiahulian.pay.sdk.third.alipay;

/**
 * The string Alipay's PayTask.pay returns: resultStatus={..};memo={..};result={..}.
 */
public class AlipayResult {

    private String resultStatus;
    private String memo;

    public AlipayResult(String raw) {
        if (raw != null) {
            resultStatus = valueOf(raw, "resultStatus");
            memo = valueOf(raw, "memo");
        }
    }

    /**
     * The text between "key={" and the "}" that ends the field: the one before the next "name={",
     * or the last "}" for the last field.
     */
    private static String valueOf(String raw, String key) {
        int start = raw.indexOf(key + "={");
        if (start < 0) {
            return null;
        }
        start += key.length() + 2;
        int end = raw.indexOf("};", start);
        while (end >= 0 && !raw.substring(end + 2).matches("(?s)\\w+=\\{.*")) {
            end = raw.indexOf("};", end + 1);
        }
        return raw.substring(start, end >= 0 ? end : Math.max(start, raw.lastIndexOf('}')));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
