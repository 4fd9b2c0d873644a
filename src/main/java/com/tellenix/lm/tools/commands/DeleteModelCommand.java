package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;

/*
 * Deletes the server's model rules.
 */
public class DeleteModelCommand implements CommandExecutor {

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        http.deleteRules();
    }
}
