/*
 * Error passed to ResultCallback.onError, carrying a server, network or local code with its
 * message.
 */
package com.baijiahulian.pay.sdk.api.request;

public class ApiError {

    private int code;
    private String message;

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        // Never returns null: a null message reads as an empty string.
        return message == null ? "" : message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

}
