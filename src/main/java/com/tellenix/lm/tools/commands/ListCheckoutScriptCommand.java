/*
 * Fetches the server's checkout script and prints it to standard output as returned; the options
 * are not used.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;

public class ListCheckoutScriptCommand implements CommandExecutor {
    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        String script = http.listCheckoutScript();
        System.out.println(script);
    }
}
