package com.baijiahulian.common.network2;

import java.util.HashMap;
import java.util.Map;

/**
 * Request parameters (names to values) for a call.
 */
public class HttpParams {

    private final Map<String, String> params;

    private HttpParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * Copies the map, so later changes to it do not reach the call; null gives no parameters.
     */
    public static HttpParams create(Map<String, String> params) {
        return new HttpParams(params == null ? new HashMap<String, String>() : new HashMap<>(params));
    }

    public Map<String, String> getParams() {
        return params;
    }
}
