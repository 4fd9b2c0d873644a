package com.tellenix.lm.tools;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An error body from the server: a key and a message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiError {

    private String key;
    private String message;

    public ApiError() {}

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return (key != null ? key + ": " : "") + (message != null ? message : "");
    }
}
