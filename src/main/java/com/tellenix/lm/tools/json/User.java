package com.tellenix.lm.tools.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import java.util.Set;

/**
 * A user of the license server: name, password and roles (ROLE_ names).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class User {

    private Long id;
    private String name;
    private String password;
    private Set<String> roles;

    public User() {}

    public User(String name, String password, Set<String> roles) {
        this.name = name;
        this.password = password;
        this.roles = roles;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Set<String> getRoles() {
        return roles;
    }

    public void setRoles(Set<String> roles) {
        this.roles = roles;
    }
}
