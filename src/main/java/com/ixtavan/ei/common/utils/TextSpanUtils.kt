/*
 * Builds SpannableStrings that join two text segments and style each one separately. Both methods
 * concatenate the inputs, then attach ForegroundColorSpans over [0, first.length) and
 * [first.length, total). buildHighlightText also enlarges the first segment.
 */
package com.ixtavan.ei.common.utils

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan

class TextSpanUtils {

    companion object {
        // 前后两段文字分别着色，颜色为空时使用默认颜色
        fun buildTwoColorText(
            text1: String,
            color1: String?,
            text2: String,
            color2: String?
        ): SpannableString {
            val ss = SpannableString(text1 + text2)

            // A null or empty color falls back to a fixed default for that segment. Any other
            // value goes straight to Color.parseColor, which throws IllegalArgumentException on a
            // string it cannot parse.
            val foregroundColorSpan1 =
                if (color1.isNullOrEmpty()) ForegroundColorSpan(Color.parseColor("#FFFFFF")) else ForegroundColorSpan(
                    Color.parseColor(color1)
                )

            val foregroundColorSpan2 =
                if (color2.isNullOrEmpty()) ForegroundColorSpan(Color.parseColor("#FF9100")) else ForegroundColorSpan(
                    Color.parseColor(color2)
                )
            // With text1 = "Hi" and text2 = "abc", the spans cover 0..2 and 2..5.
            // INCLUSIVE_EXCLUSIVE means text inserted at a span's start joins it, while text
            // inserted at its end does not.
            ss.setSpan(
                foregroundColorSpan1, 0, text1.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            ss.setSpan(
                foregroundColorSpan2, text1.length,
                text1.length + text2.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            return ss
        }

        /**
         * 构建不同颜色的内容
         */
        fun buildHighlightText(
            colorText: String,
            otherText: String,
            color: String
        ): SpannableString {
            val ss = SpannableString(colorText + otherText)
            // The caller's color is parsed with no fallback, so it must be a valid color string.
            // The second segment always gets a fixed color.
            val foregroundColorSpan = ForegroundColorSpan(Color.parseColor(color))
            val sizeSpan = RelativeSizeSpan(1.67f)
            val foregroundColorSpan2 = ForegroundColorSpan(Color.parseColor("#996B2F"))
            ss.setSpan(
                foregroundColorSpan, 0, colorText.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            ss.setSpan(
                foregroundColorSpan2, colorText.length,
                otherText.length + colorText.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // 放大前段文字（相对于默认字体大小）
            ss.setSpan(sizeSpan, 0, colorText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            return ss
        }
    }
}
