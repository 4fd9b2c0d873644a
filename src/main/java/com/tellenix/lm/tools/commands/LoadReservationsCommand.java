package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.FileIO;
import com.tellenix.lm.tools.utils.Render;

/*
 * Uploads the reservation groups of a JSON file.
 */
public class LoadReservationsCommand implements CommandExecutor {
    private final String path;

    public LoadReservationsCommand(String path) {
        this.path = path;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        Render.renderAsJson(options, http.postReservationGroup(FileIO.fileTextContents(path)));
    }
}
