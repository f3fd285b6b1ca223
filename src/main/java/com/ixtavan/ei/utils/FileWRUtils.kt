/*
 * Reads a whole file or input stream into a string by copying 1024-byte chunks into a byte buffer
 * and decoding the buffer as UTF-8. Read errors are logged rather than thrown, so callers get
 * whatever was read before the failure, possibly an empty string.
 */
package com.ixtavan.ei.utils

import com.ixtavan.ei.common.utils.XLog
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.InputStream

class FileWRUtils {
    companion object {
        private const val TAG = "FileUtils"

        fun readExternal(filename: String?): String? {
            val builder = StringBuilder()
            val bytes = ByteArrayOutputStream()
            var fileInputStream: FileInputStream? = null
            try {
                fileInputStream = FileInputStream(filename)

                val tempbuf = ByteArray(1024)
                var readLen = fileInputStream.read(tempbuf)
                // At end of stream, read returns -1, which ends the loop the same way a
                // zero-length read does.
                while (readLen > 0) {
                    bytes.write(tempbuf, 0, readLen)
                    readLen = fileInputStream.read(tempbuf)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                XLog.debug(TAG, e.message.toString())
            } finally {
                if (fileInputStream != null) {
                    fileInputStream.close()
                }
            }
            return builder.append(String(bytes.toByteArray())).toString()
        }

        /**
         * 读取输入流中的文本，读完后关闭输入流
         */
        fun readExternalByStream(inputStream: InputStream?): String? {
            val builder = StringBuilder()
            val bytes = ByteArrayOutputStream()
            try {
                val tempbuf = ByteArray(1024)
                // A null stream reads as length 0, so the method returns an empty string.
                var readLen = inputStream?.read(tempbuf)?:0
                while (readLen > 0) {
                    bytes.write(tempbuf, 0, readLen)
                    readLen = inputStream?.read(tempbuf)?:0
                }
            } catch (e: Exception) {
                e.printStackTrace()
                XLog.debug(TAG, e.message.toString())
            } finally {
                inputStream?.close()
            }
            return builder.append(String(bytes.toByteArray())).toString()
        }
    }

}
