package com.baijiahulian.common.network2;

/**
 * Passes log lines on to a LogListener; without one they are dropped.
 */
public class HttpLogger {

    private final LogListener listener;

    public HttpLogger(LogListener listener) {
        this.listener = listener;
    }

    public void log(String message) {
        if (listener != null) {
            listener.log(message);
        }
    }
}
