package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.Render;

/*
 * Lists the server's host ids and the one in use.
 */
public class ListActiveHostIdsCommand implements CommandExecutor {

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        Render.renderAsJson(options, http.getHostIds());
    }
}
