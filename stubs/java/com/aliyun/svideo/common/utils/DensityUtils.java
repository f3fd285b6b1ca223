// Stand-in for the Aliyun short-video demo's common utils (com.aliyun.svideo.common.utils):
// pixels to dp with the context's DisplayMetrics.
package com.aliyun.svideo.common.utils;

import android.content.Context;

public final class DensityUtils {
    private DensityUtils() {
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
