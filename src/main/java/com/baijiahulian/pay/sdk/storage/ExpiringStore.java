/*
 * Keeps string values in two static maps with the same keys, one for the value and one for its
 * expiry time in epoch milliseconds. Every method locks the class, so the two maps change
 * together.
 */
package com.baijiahulian.pay.sdk.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept in memory for a given time; an expired value reads as null.
 */
public class ExpiringStore {

    private static final Map<String, String> values = new HashMap<>();
    private static final Map<String, Long> expiries = new HashMap<>();

    public static synchronized void put(String key, String value, long ttlMillis) {
        values.put(key, value);
        expiries.put(key, System.currentTimeMillis() + ttlMillis);
    }

    public static synchronized String get(String key) {
        Long expiry = expiries.get(key);
        // Expiry counts inclusively: a put with ttlMillis 0 reads as null at once, and a stale
        // entry is removed from both maps when it is read.
        if (expiry == null || System.currentTimeMillis() >= expiry) {
            remove(key);
            return null;
        }
        return values.get(key);
    }

    public static synchronized void remove(String key) {
        values.remove(key);
        expiries.remove(key);
    }
}
