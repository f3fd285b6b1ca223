/*
 * Unchecked HTTP error holding a code, message and cause; wrapping another exception sets the code
 * to -1 and copies that exception's message.
 */
package com.baijiahulian.common.network2;

/**
 * 封装Exception
 */
public class HttpException extends RuntimeException {
    protected int code = -1;
    protected String message;
    protected Exception cause;
    protected HttpResponse response;

    public HttpException(Exception e) {
        super(e);
        code = -1;
        cause = e;
        message = e.getMessage();
        response = null;
    }

    public HttpException(int code, String message) {
        this.code = code;
        this.message = message;
        this.cause = null;
        this.response = null;
    }

    /**
     * Returns the stored field, so the code-and-message constructor still reports its message even
     * though super gets none.
     */
    @Override
    public String getMessage() {
        return message;
    }
}
