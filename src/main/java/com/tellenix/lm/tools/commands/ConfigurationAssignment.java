/*
 * Base for commands that write configuration values. It routes each key to tenant-scope or
 * global-scope storage, using metadata fetched fresh for the current user on every call.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.ConfigurationMetadataActions;
import com.tellenix.lm.tools.exceptions.ApiErrorException;
import com.tellenix.lm.tools.http.HttpOperations;

import java.util.Collections;
import java.util.Map;

public abstract class ConfigurationAssignment {
    /**
     * Common method to push Configuration data to the server allowing the classification of the data to
     * Instance (Tenant) or Global scopes
     * @param options {@link CommandOptions}
     * @param http {@link HttpOperations}
     * @param values Map of values to be sent to the server
     */
    protected void putConfiguration(CommandOptions options, HttpOperations http, Map<String, Object> values) {
        // Built on each call, which costs one instance metadata request and one global metadata
        // request before any writes.
        ConfigurationMetadataActions metaActions = new ConfigurationMetadataActions(options, http);

        for (Map.Entry<String,Object> entry: values.entrySet()) {
            try {
                // Instance scope is checked first, so a key editable at both scopes is always
                // written to the tenant.
                if (metaActions.isInstanceEditable(entry.getKey())) {
                    // Each key is sent as its own one-entry map, so one rejected key does not
                    // block the others.
                    http.putConfiguration(Collections.singletonMap(entry.getKey(), entry.getValue()));
                } else if (metaActions.isGlobalEditable(entry.getKey())) {
                    http.putGlobalConfiguration(Collections.singletonMap(entry.getKey(), entry.getValue()));
                } else {
                    System.err.println(entry.getKey() + " is not editable");
                }
            } catch (ApiErrorException e) {
                System.err.println(e.getLocalizedMessage());
            }
        }
    }
}
