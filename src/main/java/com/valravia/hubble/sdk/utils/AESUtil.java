/*
 * Keeps the report key in one volatile field for the whole process, and turns a plain string into
 * Base64 AES ciphertext with whatever key the caller passes to encode.
 */
package com.valravia.hubble.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 上报数据的 AES 加密（AES/ECB/PKCS5Padding，结果 Base64 不换行，可直接放进 JSON 字符串）。
 * 上报用的密钥是一个设置（setKey），代码里不带密钥；没有设置时加密失败，数据留在库里。
 */
public class AESUtil {

    private static volatile String sKey = "";

    public static void setKey(String key) {
        sKey = key == null ? "" : key;
    }

    public static String getKey() {
        return sKey;
    }

    public static String encode(String key, String plain) throws Exception {
        // The key string's UTF-8 bytes are the AES key itself, so only keys of 16, 24 or 32 bytes
        // pass init.
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
