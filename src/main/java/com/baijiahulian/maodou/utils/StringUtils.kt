/*
 * Text helpers for phone masking and for mapping character positions between a text and its
 * punctuation-free form. findIndexWithPunctuation uses isChinesePunctuation to decide which
 * characters to skip.
 */
package com.baijiahulian.maodou.utils

import android.text.TextUtils

object StringUtils {

    /**
     * 隐藏手机号中间四位
     */
    fun hidePhoneNumber(originPhone: String): String {
        return try {
            // "13812345678" becomes "138xxxx5678"; for inputs shorter than 7 characters
            // replaceRange throws, and the original string is returned.
            originPhone.replaceRange(3, 7, "xxxx")
        } catch (e: Exception) {
            originPhone
        }
    }

    /**
     * 是否中文标点
     */
    fun isChinesePunctuation(c: Char): Boolean {
        val ub = Character.UnicodeBlock.of(c)
        return ub === Character.UnicodeBlock.GENERAL_PUNCTUATION
                || ub === Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub === Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS
                || ub === Character.UnicodeBlock.VERTICAL_FORMS || Character.isSpaceChar(c)
    }

    /**
     * 根据跳过标点后的索引获取在原文本中的位置
     */
    fun findIndexWithPunctuation(fullText: String, index: Int): Int {
        if (TextUtils.isEmpty(fullText)) {
            return -1
        }
        var i = 0
        var j = 0
        val length = fullText.length
        while (i < length) {
            if (isChinesePunctuation(fullText.get(i))) {
                j++
            } else {

                // j counts skipped characters so far: for "你，好" and index 1, the comma makes j = 1
                // and '好' at i = 2 matches.
                if (j + index == i) {
                    return i
                }
            }
            i++
        }
        return -1
    }
}
