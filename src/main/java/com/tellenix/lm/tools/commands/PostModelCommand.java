package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.FileIO;

/*
 * Uploads model rules read from a local file.
 */
public class PostModelCommand implements CommandExecutor {
    private final String path;

    public PostModelCommand(String path) {
        this.path = path;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        http.postRules(FileIO.fileTextContents(path));
    }
}
