/*
 * Uploads local files to the "example-static" OSS bucket through one shared OSSClient, which is
 * built lazily on the first upload. uploadToOss builds a put request, attaches a progress logger,
 * makes sure the client exists, and then starts the asynchronous put. The caller's callback
 * receives the outcome. The client reads its endpoint, IP host header and token URL from OssConfig
 * only when it is first built, so later changes to those settings never reach it.
 */
package com.ixtavan.maodou.extern_course.oss

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.utils.XLog as Logger

/**
 * oss服务类
 */
class OssManager private constructor() {
    private var ossClient: OSSClient? = null

    companion object {
        private val instanceLazy: Lazy<OssManager> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { OssManager() }

        val instance: OssManager
            get() = instanceLazy.value
    }

    private fun createOSSClient() {
        if (ossClient != null) return

        // The SDK provider gets upload credentials by fetching a token from this URL.
        val credentialProvider = OSSAuthCredentialsProvider(OssConfig.getTokenUrl())
        val conf = ClientConfiguration().apply {
            connectionTimeout = 15 * 1000 // 连接超时，15秒
            socketTimeout = 15 * 1000 // socket超时，15秒
            maxConcurrentRequest = 5 // 最大并发请求数，5个
            maxErrorRetry = 2 // 失败后最大重试次数，2次
            ipWithHeader = OssConfig.ipHostHeader
        }
        ossClient = OSSClient(AppConfig.getContext(), OssConfig.endpoint, credentialProvider, conf)
    }

    fun uploadToOss(
        url: String,
        filePath: String,
        callback: OSSCompletedCallback<PutObjectRequest, PutObjectResult>
    ): OSSAsyncTask<PutObjectResult>?{
        // The second argument is the object key inside the bucket, so url names a key, not a full
        // address.
        val request = PutObjectRequest("example-static", url, filePath)
        request.progressCallback = UploadProgressLogger
        
        createOSSClient()

        // The put runs in the background. The returned task can be cancelled or waited on, and
        // success or failure arrives through callback.
        return ossClient?.asyncPutObject(request, callback)
    }

    private object UploadProgressLogger : OSSProgressCallback<PutObjectRequest> {
        override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
            logProgress(request, currentSize, totalSize)
        }

        private fun logProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
            // Logs the first and last reports and any byte count divisible by 9. For example, 0,
            // 18 and 1000 of 1000 are logged, but 10 is not.
            if (currentSize == 0L || currentSize == totalSize || currentSize % 9 == 0L) Logger.log(
                "PutObject",
                "currentSize: $currentSize totalSize: $totalSize"
            )
        }
    }
}
