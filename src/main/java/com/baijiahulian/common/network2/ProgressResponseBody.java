/*
 * Wraps a ResponseBody so that reading it reports download progress. source() wraps the body's
 * source in a counting ForwardingSource and buffers it. Each read then adds to a running total,
 * which is passed with the length to the listener.
 */
package com.baijiahulian.common.network2;

import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    private ResponseBody responseBody;
    private ProgressListener listener;
    private BufferedSource bufferedSource;
    private long bytesRead = 0;
    private long contentLength = 0;

    public ProgressResponseBody(ResponseBody responseBody, Headers headers, ProgressListener listener) throws FileNotFoundException {
        this.responseBody = responseBody;
        this.listener = listener;
        // Captured once at construction; it is -1 when the length is unknown and is passed to the
        // listener as is.
        this.contentLength = responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public BufferedSource source() {
        // Created once and cached, so all readers share one stream and one running count.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                bytesRead += read;
                // End of stream, a read of -1, triggers no callback. Counts are of bytes pulled
                // into the buffer, which may run ahead of what the caller has consumed.
                if (read >= 0) {
                    listener.onProgress(bytesRead, contentLength);
                }
                return read;
            }
        };
    }
}
