/*
 * Measures how many bytes the app's cache directory, its data directory minus that cache, and its
 * installed package take by walking each tree, then synchronously hands the three totals to the
 * one listener set on the shared instance.
 */
package com.valravia.hubble.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

/**
 * 应用占用空间：缓存目录、数据目录（不含缓存）和安装包的大小，字节
 */
public class AppSizeUtils {

    public interface OnBackListener {
        void backData(long cacheSize, long dataSize, long codeSize);
    }

    private static final AppSizeUtils instance = new AppSizeUtils();
    private OnBackListener mListener;

    public static AppSizeUtils getInstance() {
        return instance;
    }

    public AppSizeUtils setDataListener(OnBackListener listener) {
        mListener = listener;
        return this;
    }

    public void init(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        File cacheDir = context.getCacheDir();
        long cacheSize = sizeOf(cacheDir);
        // The cache directory sits inside the data directory, so its size is taken out: a 10 MB
        // data tree holding 3 MB of cache reports 7 MB.
        long dataSize = info.dataDir == null ? 0 : sizeOf(new File(info.dataDir)) - cacheSize;
        long codeSize = info.sourceDir == null ? 0 : sizeOf(new File(info.sourceDir));
        if (mListener != null) {
            mListener.backData(cacheSize, dataSize, codeSize);
        }
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // An unreadable directory lists as null and adds nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
