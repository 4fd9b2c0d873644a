package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;

/*
 * Sends the output of the commands to a file.
 */
public class OutputPathCommand implements CommandExecutor {
    private final String path;

    public OutputPathCommand(String path) {
        this.path = path;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        options.setOutputPath(path);
    }
}
