package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;

/*
 * Sets the server's base URL; the connection checks the server's health there.
 */
public class ServerCommand implements CommandExecutor {
    private final String baseUrl;

    public ServerCommand(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        http.setBaseUrl(baseUrl);
    }
}
