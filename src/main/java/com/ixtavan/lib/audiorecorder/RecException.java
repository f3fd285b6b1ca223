/*
 * Carries a numeric code with the failure: CODE_INIT_FAILED while starting, CODE_WRITE_FAILED from
 * the recording thread.
 */
package com.ixtavan.lib.audiorecorder;

public class RecException extends Exception {
    public static final int CODE_INIT_FAILED = 2003;
    public static final int CODE_WRITE_FAILED = 2004;

    public final int code;

    public RecException(int code, String message) {
        super(message);
        this.code = code;
    }

    public RecException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }
}
