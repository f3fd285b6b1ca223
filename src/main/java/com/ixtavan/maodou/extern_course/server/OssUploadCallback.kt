/*
 * Implements the OSS SDK's put-object completion callback for one upload. Each outcome is logged
 * with the upload type and work id and written into the BooleanRef the caller passed in, so the
 * caller can read whether this work's upload went through.
 */
package com.ixtavan.maodou.extern_course.server

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.ixtavan.ei.common.utils.XLog
import kotlin.jvm.internal.Ref

/**
 * Records in [uploadResult] whether the upload of a work went through.
 */
class OssUploadCallback(
    private val uploadType: Int,
    private val opusId: Int,
    private val uploadResult: Ref.BooleanRef
) : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
        XLog.info("MediaTaskService", "upload ok type $uploadType opus $opusId key ${request?.objectKey}")
        uploadResult.element = true
    }

    override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
        // The message is the client-side exception's when there is one, else the service's raw
        // message.
        XLog.info(
            "MediaTaskService",
            "upload failed type $uploadType opus $opusId: ${clientException?.message ?: serviceException?.rawMessage}"
        )
        // Failure writes false explicitly, so a reference that held true from an earlier outcome
        // does not stay true.
        uploadResult.element = false
    }
}
