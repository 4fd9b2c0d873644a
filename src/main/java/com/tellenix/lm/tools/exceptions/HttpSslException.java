/*
 * HttpException subtype for failures while setting up TLS, optionally wrapping the underlying
 * cause.
 */
package com.tellenix.lm.tools.exceptions;

public class HttpSslException extends HttpException {

    public HttpSslException(String msg) {
        super(msg);
    }

    public HttpSslException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
