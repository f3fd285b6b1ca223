/*
 * Relays server-sent events from the POST stream opened by SseClient to a single listener. request
 * stores the listener before starting the stream. The OkHttp callbacks read that field on each
 * event, so clearListener makes later events go nowhere. Exceptions from onOpen and onEvent are
 * logged and swallowed, while onClosed and onFailure are passed straight on.
 */
package com.baijiahulian.maodou.poet.sse

import com.ixtavan.ei.common.utils.XLog
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener

class AudioSseClient<T> : SseClient() {

    private val tag = "AudioSSEOkhttp"
    /**
     * There is one slot shared by every stream this instance starts. A second request replaces it,
     * so events from an earlier stream that is still open reach the new listener.
     */
    private var listener: SseResponseListener<T>? = null

    private val eventSourceListener = object : EventSourceListener() {

        override fun onOpen(eventSource: EventSource, response: Response) {
            try {
                listener?.onOpen()
            } catch (e: Exception) {
                XLog.instance.debug(tag, "error -> error = ${e.message}")
            }
        }

        // The event id and type are dropped; only the raw data string is forwarded.
        override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
            try {
                XLog.instance.debug(tag, "onEvent -> data = $data")
                listener?.onEvent(data)
            } catch (e: Exception) {
                XLog.instance.debug(tag, "error -> error = ${e.message}")
            }
        }

        override fun onClosed(eventSource: EventSource) {
            listener?.onClosed()
        }

        override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
            listener?.onFailure(t)
        }
    }

    fun request(requestBody: RequestBody, listener: SseResponseListener<T>) {
        // The listener is assigned before the stream starts so that it is already set when onOpen
        // fires.
        this.listener = listener
        startStream(requestBody = requestBody, eventSourceListener)
    }

    fun clearListener() {
        this.listener = null
    }
}
