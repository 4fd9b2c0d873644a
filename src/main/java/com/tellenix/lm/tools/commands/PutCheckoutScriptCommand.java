/*
 * Uploads a checkout script read from a local file to the server; the options are not used.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.FileIO;

public class PutCheckoutScriptCommand implements CommandExecutor {
    private final String filePath;

    public PutCheckoutScriptCommand(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        // The whole file is read as text first, and the server upload happens only after that read
        // returns.
        String script = FileIO.fileTextContents(filePath);
        http.putCheckoutScript(script);
    }
}
