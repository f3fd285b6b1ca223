// Stand-in for the Aliyun short-video demo's common utils (com.aliyun.svideo.common.utils): dates
// formatted as yyyy-MM-dd.
package com.aliyun.svideo.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateTimeUtils {
    private DateTimeUtils() {
    }

    /** Today as yyyy-MM-dd. */
    public static String getTodayTime() {
        return getDateTimeFromMillisecondyyyyMMdd(System.currentTimeMillis());
    }

    public static String getDateTimeFromMillisecondyyyyMMdd(long millisecond) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millisecond));
    }
}
