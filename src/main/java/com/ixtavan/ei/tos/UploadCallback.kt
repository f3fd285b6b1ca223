/*
 * Receives an upload's outcome: the key, or the exception.
 */
package com.ixtavan.ei.tos

interface UploadCallback {
    fun onSuccess(key: String)

    fun onFailure(e: Exception)
}
