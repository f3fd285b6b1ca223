/*
 * Encrypts text with AES in CBC mode and PKCS7 padding, returning either raw bytes or a Base64
 * string. encryptToBase64 turns both the text and the key into UTF-8 bytes and calls encrypt.
 * encrypt hands the bytes to the private cipher helper in encrypt mode, which builds the key, the
 * fixed IV and the Cipher on every call. No state is kept between calls, and every crypto failure
 * is thrown to the caller.
 */
package com.baijiahulian.maodou.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipherUtils {


    /**
     * 对明文进行加密，结果以 Base64 编码返回.
     *
     * @param sSrc 明文
     * @param sKey 密钥
     * @return Base64 编码的密文
     */

    public static String encryptToBase64(String sSrc, String sKey)
            throws InvalidKeyException,
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidAlgorithmParameterException,
            IllegalBlockSizeException,
            BadPaddingException,
            UnsupportedEncodingException {

        // A null sSrc or sKey throws NullPointerException before any crypto runs. Base64.DEFAULT
        // output contains line breaks and a trailing newline, so callers comparing strings must
        // allow for them.
        return Base64.encodeToString(encrypt(sSrc.getBytes("UTF-8"), sKey.getBytes("UTF-8")), Base64.DEFAULT);
    }

    /**
     * 对字节数组类型的明文进行加密.
     *
     * @param content 明文
     * @param key     密钥
     * @return 密文
     */

    public static byte[] encrypt(byte[] content, byte[] key)
            throws NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidKeyException,
            InvalidAlgorithmParameterException,
            IllegalBlockSizeException,
            BadPaddingException,
            UnsupportedEncodingException {
        return cipher(content, key, Cipher.ENCRYPT_MODE);
    }

    private static byte[] cipher(byte[] input, byte[] key, int opmode)
            throws UnsupportedEncodingException,
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidKeyException,
            InvalidAlgorithmParameterException,
            IllegalBlockSizeException,
            BadPaddingException {
        // The raw key bytes are used as the AES key unchanged, so the UTF-8 key must be 16, 24 or
        // 32 bytes long, or init throws InvalidKeyException.
        SecretKeySpec skc = new SecretKeySpec(key, "AES");
        // CBC needs a 16-byte IV, so this literal must encode to exactly 16 UTF-8 bytes. The same
        // IV is used for every call.
        byte[] initParam = "0f90023fc9ae101e".getBytes("UTF-8");
        IvParameterSpec iv = new IvParameterSpec(initParam);
        // PKCS7 padding rounds the output up to the next 16-byte block. A 5-byte input gives 16
        // bytes, and a 16-byte input gives 32 because a full padding block is added.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(opmode, skc, iv);
        return cipher.doFinal(input);
    }
}
