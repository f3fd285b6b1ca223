/*
 * Hashes a file's contents with MD5, streaming the file in fixed-size chunks.
 */
package com.ixtavan.ei.common.utils

import java.io.File
import java.security.MessageDigest

object FileHashUtil {

    /**
     * The MD5 of the file's bytes as 32 lowercase hex digits.
     */
    fun getMd5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        // Reading 16 KiB at a time keeps memory use flat for any file size, and use closes the
        // stream even if a read throws.
        file.inputStream().use { input ->
            val buffer = ByteArray(16 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
