package com.tellenix.lm.tools.json;

/**
 * The answer to an uploaded access key.
 */
public class AccessKeyResponse {

    private boolean accepted;
    private String message;

    public AccessKeyResponse() {}

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
