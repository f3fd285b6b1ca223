package com.baijiahulian.common.network2;

import aj.w_2;

import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

/**
 * Reports download progress as the caller reads the wrapped body.
 */
public class ProgressResponseBody extends ResponseBody {

    private ResponseBody responseBody;
    private ProgressListener listener;
    private aj.e_2 bufferedSource;
    private long bytesRead = 0;
    private long contentLength = 0;

    /**
     * The length is captured once here; -1 means unknown.
     */
    public ProgressResponseBody(ResponseBody responseBody, Headers headers, ProgressListener listener) throws FileNotFoundException {
        this.responseBody = responseBody;
        this.listener = listener;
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
    public aj.e_2 source() {
        // Wrapped once and reused, so every caller shares one buffer and one running count.
        if (bufferedSource == null) {
            bufferedSource = aj.l_2.a(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private w_2 wrapSource(w_2 source) {
        return new aj.h_2(source) {
            @Override
            public long read(aj.c_2 sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                bytesRead += read;
                // Progress is only reported for reads that return data or zero.
                if (read >= 0) {
                    listener.onProgress(bytesRead, contentLength);
                }
                return read;
            }
        };
    }
}
