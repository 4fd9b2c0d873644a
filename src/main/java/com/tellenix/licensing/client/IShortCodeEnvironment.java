package com.tellenix.licensing.client;

/**
 * The settings of short code requests and responses.
 */
public interface IShortCodeEnvironment {

    /** The character sets a short code may be written in. */
    enum Encoding {
        BASE10,
        BASE16,
        BASE34,
        BASE36
    }
}
