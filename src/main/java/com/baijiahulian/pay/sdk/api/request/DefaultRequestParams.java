/*
 * Default RequestParams backed by a ConcurrentHashMap, storing every value in its String form.
 */
package com.baijiahulian.pay.sdk.api.request;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultRequestParams implements RequestParams {

    /**
     * ConcurrentHashMap rejects null keys and values, which is why each put skips nulls.
     */
    protected final ConcurrentHashMap<String, String> params;

    public DefaultRequestParams() {
        super();
        params = new ConcurrentHashMap<String, String>();
    }

    @Override
    public Map<String, String> getParams() {
        // Returns the live map, not a copy; signParams copies it before adding pay_url.
        return params;
    }

    @Override
    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    @Override
    public void put(String key, Object value) {
        // Uses String.valueOf, so a Float 1.5 is stored as "1.5"; a repeated key replaces the
        // earlier value.
        if (key != null && value != null) {
            params.put(key, String.valueOf(value));
        }
    }


    @Override
    public void put(String key, int value) {
        if (key != null) {
            params.put(key, String.valueOf(value));
        }
    }

    @Override
    public void put(String key, long value) {
        if (key != null) {
            params.put(key, String.valueOf(value));
        }
    }
}
