package com.baijiahulian.maodou.poet.sse

/**
 * What AudioSseClient tells about one stream: opened, each event's data, closed by the server,
 * or failed (the stream broke off or could not be opened).
 */
interface SseResponseListener<T> {
    fun onOpen()
    fun onEvent(data: String)
    fun onClosed()
    fun onFailure(t: Throwable?)
}
