package com.tellenix.lm.tools.utils;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Reads a role expression: role names separated by commas, with or without the ROLE_ prefix and
 * in any case; "admin,read" gives ROLE_ADMIN and ROLE_READ.
 */
public class RoleParser {

    public static Set<String> asRoles(String expression) {
        Set<String> roles = new LinkedHashSet<>();
        for (String name : expression.split(",")) {
            String role = name.trim().toUpperCase(Locale.ENGLISH);
            if (!role.isEmpty()) {
                roles.add(role.startsWith("ROLE_") ? role : "ROLE_" + role);
            }
        }
        return roles;
    }
}
