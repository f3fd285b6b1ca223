/*
 * Downloads run inside Observable.create, so nothing starts until the stream is subscribed, and
 * each subscription starts a new download. The blocking OkHttp call runs on whatever thread
 * subscribes. The bytes go to a ".part" file next to the target, and that file is renamed to the
 * target only after the body has been read to its end. The downloading set records each url from
 * subscription until the work ends, whether it succeeds or fails.
 */
package com.ixtavan.ei.download

import com.ixtavan.ei.common.utils.XLog
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * Downloads a file with progress. Each emitted state carries the percent done; the last one is
 * (100, STATUS_DONE) and then the stream completes. A failed download ends the stream with the
 * error and leaves no partial file behind.
 */
object DownloadUtil {
    private const val TAG = "DownloadUtil"
    const val STATUS_DOWNLOADING = 0
    const val STATUS_DONE = 1
    const val STATUS_FAILED = -1

    data class DownloadState(val progress: Int, val status: Int)

    /**
     * One client is built on first use and shared by every download.
     */
    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Synchronized because downloads on different threads add and remove urls concurrently. A url
     * stays in the set until its download finishes or fails.
     */
    private val downloading = Collections.synchronizedSet(HashSet<String>())

    fun isDownloading(url: String): Boolean = downloading.contains(url)

    fun download(url: String, path: String): Observable<DownloadState> = downloadFile(url, path)

    fun downloadFile(url: String, path: String): Observable<DownloadState> = Observable.create { emitter ->
        XLog.d(TAG, "download $url -> $path")
        downloading.add(url)
        val target = File(path)
        val part = File("$path.part")
        try {
            target.parentFile?.mkdirs()
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    throw IOException("download $url: HTTP ${response.code()}")
                }
                val total = body.contentLength()
                var done = 0L
                // Starts at -1, so the first chunk always emits. After that, a state is emitted
                // only when the percent changes. For example, with total 1000 and done 500, now is
                // 50. The value is capped at 99, so only the done state carries 100.
                var percent = -1
                body.byteStream().use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(16 * 1024)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            done += read
                            // Unknown lengths report 0 until the end.
                            val now = if (total > 0) (done * 100 / total).toInt().coerceAtMost(99) else 0
                            if (now != percent) {
                                percent = now
                                emitter.onNext(DownloadState(now, STATUS_DOWNLOADING))
                            }
                        }
                    }
                }
            }
            // The existing target is deleted first, so the rename can replace it.
            if (target.exists()) target.delete()
            if (!part.renameTo(target)) throw IOException("cannot move the download to $path")
            emitter.onNext(DownloadState(100, STATUS_DONE))
            emitter.onComplete()
        } catch (e: Exception) {
            XLog.e(TAG, "download $url failed: ${e.message}")
            part.delete()
            // tryOnError does not throw when the subscriber has already disposed.
            emitter.tryOnError(e)
        } finally {
            downloading.remove(url)
        }
    }
}
