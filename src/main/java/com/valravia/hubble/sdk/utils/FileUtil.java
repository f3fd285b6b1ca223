/*
 * Stateless helper whose only method compresses text in memory.
 */
package com.valravia.hubble.sdk.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class FileUtil {

    /**
     * gzip 压缩后 Base64（不换行），便于作为字符串参数上报
     */
    public static String GzipCompress(String str) throws IOException {
        // Null and empty strings are returned as they are, not compressed, so callers can get null
        // back.
        if (str == null || str.length() == 0) {
            return str;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes(StandardCharsets.UTF_8));
        // close writes the gzip trailer, so the buffer is read only after it.
        gzip.close();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
