package com.tellenix.lm.tools.exceptions;

/**
 * A failure to talk to the server.
 */
public class HttpException extends RuntimeException {

    private final int statusCode;

    public HttpException(String message) {
        this(message, 0);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
        this.statusCode = 0;
    }

    public HttpException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }
}
