package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.FileIO;
import com.tellenix.lm.tools.utils.Render;

/*
 * Uploads an access key file to the server.
 */
public class ImportAccessKeyCommand implements CommandExecutor {
    private final String path;

    public ImportAccessKeyCommand(String path) {
        this.path = path;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        Render.renderAsJson(options, http.postAccessKey(FileIO.fileBytes(path)));
    }
}
