// Stand-in for ByteDance AppLog (com.bytedance.applog): the SDK's report encryption. Nothing is
// uploaded here, so it is a no-op that returns the first length bytes unchanged.
package com.bytedance.applog.encryptor;

import java.util.Arrays;

public final class EncryptorUtil {
    private EncryptorUtil() {
    }

    public static byte[] encrypt(byte[] data, int length) {
        if (data == null) {
            return null;
        }
        return Arrays.copyOf(data, Math.max(0, Math.min(length, data.length)));
    }
}
