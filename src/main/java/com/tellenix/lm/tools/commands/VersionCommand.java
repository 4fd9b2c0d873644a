package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.Render;

/*
 * Shows what the server reports of itself: its health answer, its kind (GLS or LLS) with what it
 * reports under that kind.
 */
public class VersionCommand implements CommandExecutor {

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        Render.emitText(options, http.getHealth() + "\n");
    }
}
