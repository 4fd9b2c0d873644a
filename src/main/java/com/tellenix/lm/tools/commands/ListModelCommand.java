package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;

/*
 * Fetches the server's model rules and prints them as returned.
 */
public class ListModelCommand implements CommandExecutor {

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        System.out.println(http.getRules());
    }
}
