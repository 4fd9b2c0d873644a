/*
 * Asks the server, through HttpOperations, to delete the checkout script; the options are not
 * used.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;

public class DeleteCheckoutScriptCommand implements CommandExecutor {
    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        http.deleteCheckoutScript();
    }
}
