/*
 * Wraps OkHttp's HttpLoggingInterceptor, sending each of its lines to the given HttpLogger and
 * passing intercept straight through to it.
 */
package com.baijiahulian.common.network2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Logs requests and responses up to the set level (NONE logs nothing) to an HttpLogger.
 */
public class BodyLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private final HttpLoggingInterceptor delegate;

    public BodyLoggingInterceptor(final HttpLogger logger) {
        delegate = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // With a null logger every line is dropped.
                if (logger != null) {
                    logger.log(message);
                }
            }
        });
    }

    public void setLevel(Level level) {
        // Maps by enum name, so each constant here must match one in HttpLoggingInterceptor.Level;
        // for example, HEADERS becomes HttpLoggingInterceptor.Level.HEADERS.
        delegate.setLevel(HttpLoggingInterceptor.Level.valueOf(level.name()));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return delegate.intercept(chain);
    }
}
