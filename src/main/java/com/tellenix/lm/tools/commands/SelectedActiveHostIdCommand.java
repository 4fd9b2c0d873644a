package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.Render;

/*
 * Shows the host id the server uses.
 */
public class SelectedActiveHostIdCommand implements CommandExecutor {

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        Render.renderAsJson(options, http.getSelectedHostId());
    }
}
