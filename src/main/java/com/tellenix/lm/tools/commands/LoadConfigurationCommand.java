package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.FileIO;
import java.util.ArrayList;
import java.util.List;

/*
 * Sets the configuration values of a file of key=value lines.
 */
public class LoadConfigurationCommand extends ConfigurationAssignment implements CommandExecutor {
    private final String path;

    public LoadConfigurationCommand(String path) {
        this.path = path;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        List<String> lines = new ArrayList<>();
        for (String line : FileIO.fileTextContents(path).split("\\R")) {
            if (!line.isBlank() && !line.trim().startsWith("#")) {
                lines.add(line.trim());
            }
        }
        putConfiguration(options, http, KeyValueToMapGenerator.constructKeyValueMap(lines));
    }
}
