package com.tellenix.lm.tools;

import java.util.Set;

/**
 * A user name, password and roles given on the command line.
 */
public class Account {

    private final String user;
    private final String password;
    private final Set<String> roles;

    public Account(String user, String password, Set<String> roles) {
        this.user = user;
        this.password = password;
        this.roles = roles;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public Set<String> getRoles() {
        return roles;
    }
}
