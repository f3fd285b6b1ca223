package com.baijiahulian.common.network2;

import aj.w_2;
import aj.x_2;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Reports upload progress for a wrapped body; type and length come straight from it.
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody body;
    private final ProgressListener listener;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(aj.d_2 sink) throws IOException {
        body.writeTo(new ProgressSink(sink));
    }

    private class ProgressSink implements aj.d_2 {
        aj.d_2 delegate;
        long contentLength = 0L;
        long bytesWritten = 0L;

        /**
         * The length is read once, when writing starts; it is -1 if the body does not know its
         * size.
         */
        private ProgressSink(aj.d_2 delegate) throws IOException {
            this.delegate = delegate;
            contentLength = body.contentLength();
        }

        @Override
        public aj.c_2 a() {
            return delegate.a();
        }

        @Override
        public aj.d_2 a(aj.f_2 byteString) throws IOException {
            return delegate.a(byteString);
        }

        @Override
        public aj.d_2 a(byte[] source) throws IOException {
            return delegate.a(source);
        }

        @Override
        public aj.d_2 a(byte[] source, int offset, int byteCount) throws IOException {
            return delegate.a(source, offset, byteCount);
        }

        @Override
        public long a(w_2 source) throws IOException {
            return delegate.a(source);
        }

        @Override
        public aj.d_2 a(String string) throws IOException {
            return delegate.a(string);
        }

        @Override
        public aj.d_2 a(String string, int beginIndex, int endIndex) throws IOException {
            return delegate.a(string, beginIndex, endIndex);
        }

        @Override
        public aj.d_2 a(int b) throws IOException {
            return delegate.a(b);
        }

        @Override
        public aj.d_2 b(int s) throws IOException {
            return delegate.b(s);
        }

        @Override
        public aj.d_2 c(int i) throws IOException {
            return delegate.c(i);
        }

        @Override
        public aj.d_2 d(int v) throws IOException {
            return delegate.d(v);
        }

        @Override
        public aj.d_2 a(long v) throws IOException {
            return delegate.a(v);
        }

        @Override
        public aj.d_2 b(long v) throws IOException {
            return delegate.b(v);
        }

        @Override
        public aj.d_2 c(long v) throws IOException {
            return delegate.c(v);
        }

        /**
         * Only this overload counts bytes and notifies; all other methods forward without touching
         * the count. The count is added after the delegate write returns, so a write that throws
         * is not reported. The listener runs on the writing thread.
         */
        @Override
        public void write(aj.c_2 source, long byteCount) throws IOException {
            delegate.write(source, byteCount);
            bytesWritten += byteCount;
            listener.onProgress(bytesWritten, contentLength);
        }

        @Override
        public void flush() throws IOException {
            delegate.flush();
        }

        @Override
        public x_2 timeout() {
            return delegate.timeout();
        }

        @Override
        public boolean isOpen() {
            return delegate.isOpen();
        }

        @Override
        public void close() throws IOException {
            delegate.close();
        }

        @Override
        public aj.d_2 b() throws IOException {
            return delegate.b();
        }

        @Override
        public aj.d_2 c() throws IOException {
            return delegate.c();
        }

        @Override
        public OutputStream d() {
            return delegate.d();
        }

        @Override
        public int write(ByteBuffer src) throws IOException {
            return delegate.write(src);
        }
    }
}
