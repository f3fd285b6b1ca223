/*
 * Checks a fixed list of common su binary paths and reports root as soon as any one exists; a
 * device with none of them counts as not rooted.
 */
package com.valravia.hubble.sdk.utils;

import java.io.File;

public class DeviceUtil {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/su/bin/su"};

    /**
     * 设备上能找到 su 即视为已 root
     */
    public static boolean isRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
