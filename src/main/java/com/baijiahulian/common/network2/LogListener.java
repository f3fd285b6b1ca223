package com.baijiahulian.common.network2;

/**
 * Receives the lines the logging interceptors write.
 */
public interface LogListener {

    void log(String message);
}
