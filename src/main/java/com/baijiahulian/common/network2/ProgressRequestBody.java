/*
 * Wraps a RequestBody so that upload progress is reported. Content type and length are forwarded
 * unchanged. writeTo hands the wrapped body a ProgressSink around OkHttp's sink instead of the
 * sink itself. That sink passes every call to the real sink; for the byte-counting writes it also
 * adds to a running total and calls listener.onProgress with that total and the body's length.
 */
package com.baijiahulian.common.network2;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ByteString;
import okio.Source;
import okio.Timeout;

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
    public void writeTo(BufferedSink sink) throws IOException {
        body.writeTo(new ProgressSink(sink));
    }

    private class ProgressSink implements BufferedSink {
        BufferedSink delegate;
        long contentLength = 0L;
        long bytesWritten = 0L;

        private ProgressSink(BufferedSink delegate) throws IOException {
            this.delegate = delegate;
            // Read once per sink; this is the total passed with every progress report.
            contentLength = body.contentLength();
        }

        @Override
        public Buffer buffer() {
            return delegate.buffer();
        }

        @Override
        public BufferedSink write(ByteString byteString) throws IOException {
            return delegate.write(byteString);
        }

        @Override
        public BufferedSink write(byte[] source) throws IOException {
            return delegate.write(source);
        }

        @Override
        public BufferedSink write(byte[] source, int offset, int byteCount) throws IOException {
            // Example: a 1000-byte body written as 600 then 400 bytes reports (600, 1000), then
            // (1000, 1000). The count is of bytes handed to the buffered delegate, which may not
            // have sent them on yet.
            BufferedSink result = delegate.write(source, offset, byteCount);
            bytesWritten += byteCount;
            listener.onProgress(bytesWritten, contentLength);
            return result;
        }

        @Override
        public long writeAll(Source source) throws IOException {
            long totalBytesRead = 0L;
            Buffer chunk = new Buffer();
            for (long readCount; (readCount = source.read(chunk, Long.MAX_VALUE)) != -1; ) {
                write(chunk, readCount);
                totalBytesRead += readCount;
            }
            return totalBytesRead;
        }

        @Override
        public BufferedSink write(Source source, long byteCount) throws IOException {
            return delegate.write(source, byteCount);
        }

        @Override
        public BufferedSink writeUtf8(String string) throws IOException {
            return delegate.writeUtf8(string);
        }

        @Override
        public BufferedSink writeUtf8(String string, int beginIndex, int endIndex) throws IOException {
            return delegate.writeUtf8(string, beginIndex, endIndex);
        }

        @Override
        public BufferedSink writeUtf8CodePoint(int codePoint) throws IOException {
            return delegate.writeUtf8CodePoint(codePoint);
        }

        @Override
        public BufferedSink writeString(String string, Charset charset) throws IOException {
            return delegate.writeString(string, charset);
        }

        @Override
        public BufferedSink writeString(String string, int beginIndex, int endIndex, Charset charset) throws IOException {
            return delegate.writeString(string, beginIndex, endIndex, charset);
        }

        @Override
        public BufferedSink writeByte(int b) throws IOException {
            return delegate.writeByte(b);
        }

        @Override
        public BufferedSink writeShort(int s) throws IOException {
            return delegate.writeShort(s);
        }

        @Override
        public BufferedSink writeShortLe(int s) throws IOException {
            return delegate.writeShortLe(s);
        }

        @Override
        public BufferedSink writeInt(int i) throws IOException {
            return delegate.writeInt(i);
        }

        @Override
        public BufferedSink writeIntLe(int v) throws IOException {
            return delegate.writeIntLe(v);
        }

        @Override
        public BufferedSink writeLong(long v) throws IOException {
            return delegate.writeLong(v);
        }

        @Override
        public BufferedSink writeLongLe(long v) throws IOException {
            return delegate.writeLongLe(v);
        }

        @Override
        public BufferedSink writeDecimalLong(long v) throws IOException {
            return delegate.writeDecimalLong(v);
        }

        @Override
        public BufferedSink writeHexadecimalUnsignedLong(long v) throws IOException {
            return delegate.writeHexadecimalUnsignedLong(v);
        }

        /**
         * This overload, the offset byte-array write and writeAll count bytes and notify; all other
         * methods forward without touching the count. The count is added after the delegate write
         * returns, so a write that throws
         * is not reported. The listener runs on the writing thread.
         */
        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            delegate.write(source, byteCount);
            bytesWritten += byteCount;
            listener.onProgress(bytesWritten, contentLength);
        }

        @Override
        public void flush() throws IOException {
            // Flushing moves buffered bytes onward but reports nothing, since counting happens
            // when bytes enter this sink.
            delegate.flush();
        }

        @Override
        public Timeout timeout() {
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
        public BufferedSink emit() throws IOException {
            return delegate.emit();
        }

        @Override
        public BufferedSink emitCompleteSegments() throws IOException {
            return delegate.emitCompleteSegments();
        }

        @Override
        public OutputStream outputStream() {
            return delegate.outputStream();
        }

        @Override
        public int write(ByteBuffer src) throws IOException {
            return delegate.write(src);
        }
    }
}
