package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.Render;

/*
 * Lists the server's partitions.
 */
public class PartitionsCommand implements CommandExecutor {

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        Render.renderAsJson(options, http.getPartitions());
    }
}
