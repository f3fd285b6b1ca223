package com.baijiahulian.common.network2;

/**
 * Logs request and response lines and headers, without bodies.
 */
public class HeaderLoggingInterceptor extends BodyLoggingInterceptor {

    public HeaderLoggingInterceptor(HttpLogger logger) {
        super(logger);
        setLevel(Level.HEADERS);
    }
}
