/*
 * Builds a 64-bit local id from milliseconds since a fixed epoch in the high bits and a random
 * number in the low 22 bits.
 */
package com.valravia.hubble.sdk.utils;

import java.util.Random;

public class SnowFlakeUtil {

    private static final String TAG = SnowFlakeUtil.class.getSimpleName();

    //  开始时间戳(ms) 2020-1-1
    private static final long START_TIMESTAMP = 1577808000000L;
    //  41位时间戳最大值
    private static final long MAX_TIMESTAMP = ~(-1L << 41);
    //  22位自定义值最大值
    private static final long MAX_CUSTOM = ~(-1L << 22);
    //  时间戳位数
    private static final int TIMESTAMP_BIT = 41;
    //  自定义值位数
    private static final int CUSTOM_BIT = 22;
    //  时间戳左移位数
    private static final int TIMESTAMP_SHL = CUSTOM_BIT;

    /**
     * 生成64位本地ID
     *
     * @return ID long
     */
    public static long createId() {
        // The 41-bit mask keeps the timestamp non-negative and, with the 22-bit shift, the whole
        // id within 63 bits.
        long timestamp = (System.currentTimeMillis() - START_TIMESTAMP) & MAX_TIMESTAMP;
        // nextInt excludes its bound, so custom ranges from 0 to MAX_CUSTOM−1. E.g. timestamp 5
        // and custom 3 give 5 << 22 | 3 = 20971523.
        int custom = new Random().nextInt((int) MAX_CUSTOM);
        Logger.d(TAG, "timestamp = " + timestamp + " custom = " + custom);
        return timestamp << TIMESTAMP_SHL | custom;
    }

}
