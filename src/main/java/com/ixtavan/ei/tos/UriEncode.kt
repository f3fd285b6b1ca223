package com.ixtavan.ei.tos

/**
 * 按字节对 UTF-8 编码后的输入做百分号编码，encodeSlash 为 false 时保留 '/'
 */
internal fun tosUriEncode(input: String, encodeSlash: Boolean): String {
    val res = StringBuilder()
    // Each UTF-8 byte is escaped separately, so one Chinese character becomes three %XX groups.
    input.toByteArray().forEach { char ->
        val ch = char.toUByte().toInt().toChar()
        when {
            ch in 'A'..'Z' || ch in 'a'..'z' || ch in '0'..'9' || ch == '-' || ch == '.' || ch == '_' || ch == '~' -> {
                // 大小写字母、数字以及特殊符号（- . _ ~）无需编码
                res.append(ch)
            }

            ch == '/' && !encodeSlash -> {
                res.append('/')
            }

            else -> {
                res.append('%').apply {
                    // 转换为 16 进制数字
                    val hex = "0123456789ABCDEF" // 所有编码后的元素包括 % 这一个符号外，只能有 [0-9,A-F]
                    // The high nibble is masked after sign extension, e.g. -28 (0xE4) gives E,
                    // then 4: "%E4".
                    append(hex[char.toUInt().shr(4).toInt() and 0xF])
                    append(hex[char.toInt() and 0xF])
                }
            }
        }
    }
    return res.toString()
}

/**
 * Each segment encoded on its own and joined with '/'.
 */
internal fun encodePathSegments(segments: List<String>, encodeSlash: Boolean): String {
    return segments.joinToString("/") { tosUriEncode(it, encodeSlash) }
}
