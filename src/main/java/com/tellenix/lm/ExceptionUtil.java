package com.tellenix.lm;

/**
 * Text of an exception for messages: its localized message, or its class name when it has none.
 */
public final class ExceptionUtil {
    private ExceptionUtil() {}

    public static String toString(Throwable e) {
        String message = e.getLocalizedMessage();
        return message == null ? e.getClass().getName() : message;
    }
}
