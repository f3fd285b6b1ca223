package com.baijiahulian.common.network;

/**
 * Why a request failed: the HTTP status, or -1 when no usable response arrived.
 */
public class NetworkError {

    private final int code;
    private final String message;

    public NetworkError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
