package com.tellenix.lm.tools.json;

/**
 * The body of a login: user name and password.
 */
public class AuthRequest {

    private String user;
    private String password;

    public AuthRequest() {}

    public AuthRequest(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
