package com.tellenix.lm.tools.json;

import java.util.Set;

/**
 * The answer to a login: the token for later calls, and the user's roles.
 */
public class AuthResponse {

    private String token;
    private Set<String> roles;

    public AuthResponse() {}

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Set<String> getRoles() {
        return roles;
    }

    public void setRoles(Set<String> roles) {
        this.roles = roles;
    }
}
