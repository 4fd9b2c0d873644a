package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.FileIO;
import com.tellenix.lm.tools.utils.Render;

/*
 * Uploads a capability response file to the server.
 */
public class FileActivateCommand implements CommandExecutor {
    private final String path;

    public FileActivateCommand(String path) {
        this.path = path;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        Render.renderAsJson(options, http.activateFromFile(FileIO.fileBytes(path)));
    }
}
