package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import java.util.Map;

/*
 * Sets configuration values given as key=value.
 */
public class SetConfigurationCommand extends ConfigurationAssignment implements CommandExecutor {
    private final Map<String, Object> values;

    public SetConfigurationCommand(Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        putConfiguration(options, http, values);
    }
}
