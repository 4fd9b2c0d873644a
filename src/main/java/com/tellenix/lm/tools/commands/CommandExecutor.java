package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;

/**
 * One command of the admin client, run in queue order with the shared options and connection.
 */
public interface CommandExecutor {

    void execute(CommandOptions options, HttpOperations http);
}
