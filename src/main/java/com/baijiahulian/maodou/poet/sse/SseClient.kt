/*
 * Opens an OkHttp event source on a POST request built from one shared SseRequestBuilder. The URL
 * comes from the system property at construction or from setUrl. It must be present before
 * startStream, because Request.Builder.build throws without a URL.
 */
package com.baijiahulian.maodou.poet.sse

import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import java.util.concurrent.TimeUnit

open class SseClient {

    private val requestBuilder = SseRequestBuilder()
    /**
     * The client uses HTTP/1.1 only. A ten-minute read timeout tolerates long gaps between events,
     * and failed connections are not retried.
     */
    private val client = OkHttpClient.Builder()
        .protocols(listOf(Protocol.HTTP_1_1))
        .connectTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(50, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.MINUTES)
        .retryOnConnectionFailure(false)
        .build()

    init {
        // The poet's stream host is a setting (system property maodou.poetSseUrl); setUrl overrides it.
        System.getProperty("maodou.poetSseUrl")?.takeIf { it.isNotEmpty() }?.let { setUrl(it) }
    }

    fun setUrl(url: String) {
        requestBuilder.url(url)
    }

    private fun buildRequest(body: RequestBody): Request {
        // The same builder is reused, so each call overwrites its method and body.
        return requestBuilder.method("POST", body)
            .build()
    }

    fun startStream(requestBody: RequestBody, listener: EventSourceListener) {
        val request = buildRequest(requestBody)
        EventSources.createFactory(client).newEventSource(request, listener)
    }
}
