package com.tellenix.lm.tools.exceptions;

/**
 * A mistake on the command line; Main prints the message and the help text.
 */
public class ArgumentUsageException extends RuntimeException {

    private final boolean helpRequested;

    public ArgumentUsageException(String message) {
        this(message, false);
    }

    public ArgumentUsageException(String message, boolean helpRequested) {
        super(message);
        this.helpRequested = helpRequested;
    }

    public boolean isHelpRequested() {
        return helpRequested;
    }
}
