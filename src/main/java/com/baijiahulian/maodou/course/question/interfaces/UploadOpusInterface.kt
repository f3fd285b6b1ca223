/*
 * Callback for a recording upload: onSuccess receives a request id, and onFailed passes no
 * details.
 */
package com.baijiahulian.maodou.course.question.interfaces

/**
 * 录音上传回调
 */
interface UploadOpusInterface {
    fun onSuccess(requestId: String)

    fun onFailed()
}
