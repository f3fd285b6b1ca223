/*
 * Exception carrying a numeric error code in a public field, with or without an underlying cause.
 */
package com.ixtavan.lib.speech;

public class SpeechException extends Exception {
    public int code;

    /* package */ SpeechException(int code, Throwable throwable) {
        super(throwable);
        this.code = code;
    }

    /* package */ SpeechException(int code) {
        this.code = code;
    }
}
