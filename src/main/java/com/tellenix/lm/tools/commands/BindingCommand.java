package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.Render;

/*
 * Shows the server's binding.
 */
public class BindingCommand implements CommandExecutor {

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        Render.renderAsJson(options, http.getBinding());
    }
}
