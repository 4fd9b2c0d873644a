package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.PutHostId;
import com.tellenix.lm.tools.utils.Render;

/*
 * Selects the host id the server uses.
 */
public class SetActiveHostIdCommand implements CommandExecutor {
    private final PutHostId hostId;

    public SetActiveHostIdCommand(PutHostId hostId) {
        this.hostId = hostId;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        Render.renderAsJson(options, http.updateSelectedHostId(hostId));
    }
}
