package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Resets configuration values: each key is set to no value, so the server uses its default.
 */
public class ResetConfigurationCommand extends ConfigurationAssignment implements CommandExecutor {
    private final List<String> keys;

    public ResetConfigurationCommand(List<String> keys) {
        this.keys = keys;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String key : keys) {
            values.put(key, null);
        }
        putConfiguration(options, http, values);
    }
}
