package com.tellenix.lm.tools.commands;

import com.tellenix.lm.binary.ActivationId;
import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.FileIO;
import com.tellenix.lm.tools.utils.Render;
import java.util.List;

/*
 * Asks the server to activate rights ids online; with -o, writes the offline activation request to that file instead.
 */
public class ActivateCommand implements CommandExecutor {
    private final List<ActivationId> rights;

    public ActivateCommand(List<ActivationId> rights) {
        this.rights = rights;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        if (options.getOutputPath().isPresent()) {
            FileIO.writeBytes(options.getOutputPath().get(), http.offlineActivate(rights));
            System.out.println("Response written to " + new java.io.File(options.getOutputPath().get()).getAbsolutePath());
        } else {
            Render.renderAsJson(options, http.activate(rights));
        }
    }
}
