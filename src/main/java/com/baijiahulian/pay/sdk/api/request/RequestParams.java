/*
 * Request parameter container: typed put overloads store string values, which are read back
 * through getParams.
 */
package com.baijiahulian.pay.sdk.api.request;

import java.util.Map;

public interface RequestParams {
    Map<String, String> getParams();

    void put(String key, String value);
    void put(String key, Object value);
    void put(String key, int value);
    void put(String key,long value);
}
