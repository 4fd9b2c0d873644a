package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;

/*
 * Prints the results as JSON.
 */
public class JsonModeCommand implements CommandExecutor {

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        options.setJsonModeEnabled(true);
    }
}
