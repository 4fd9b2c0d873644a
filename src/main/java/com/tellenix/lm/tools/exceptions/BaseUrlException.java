/*
 * Usage error for a missing or malformed server base URL. The message begins with the text
 * reason() returns and always ends with the same FLEXNETLS_BASEURL hint.
 */
package com.tellenix.lm.tools.exceptions;

import org.apache.commons.lang3.StringUtils;

public class BaseUrlException extends ArgumentUsageException {

    private static String reason(String baseUrl) {
        // Null, empty or whitespace-only input counts as not specified; anything else is quoted
        // back as invalid.
        if (!StringUtils.isBlank(baseUrl)) {
            return "Base URL '" + baseUrl + "' is invalid.";
        }
        return "Base URL has not been specified.";
    }

    public BaseUrlException(String baseUrl) {
        super(reason(baseUrl)
            + "\nPlease provide a valid Server Base URL or\nset the environment variable FLEXNETLS_BASEURL correctly"
            + "\n  e.g FLEXNETLS_BASEURL=http://localhost:7070/api/1.0/instances/~.");
    }
}
