/*
 * Unchecked exception that carries the ApiError decoded from a server error reply and that reply's
 * HTTP status code, so callers can inspect both. The message embeds the ApiError's string form,
 * and the constructor marks apiError as @NotNull.
 */
package com.tellenix.lm.tools.exceptions;

import com.tellenix.lm.tools.ApiError;

import org.jetbrains.annotations.NotNull;

public class ApiErrorException extends RuntimeException {

    private final ApiError apiError;
    private final int responseCode;

    public ApiErrorException(@NotNull ApiError apiError, int responseCode) {
        super("Server responded with an error message: " + apiError);

        this.apiError = apiError;
        this.responseCode = responseCode;
    }

    public ApiError getApiError() {
        return apiError;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "ApiErrorException{" +
            "apiError=" + apiError +
            ", responseCode=" + responseCode +
            '}';
    }
}
