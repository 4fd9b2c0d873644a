package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.FileIO;
import com.tellenix.lm.tools.utils.ResourceUtils;
import java.nio.charset.StandardCharsets;

/*
 * Writes the JSON template that -reservations -load reads to a file.
 */
public class GenerateJsonReservationCommand implements CommandExecutor {
    private final String path;

    public GenerateJsonReservationCommand(String path) {
        this.path = path;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        FileIO.writeBytes(path, ResourceUtils.createReservationTemplate().orElseThrow(() -> new IllegalStateException("Reservation template not available")).getBytes(StandardCharsets.UTF_8));
        System.out.println("Reservation template written to " + new java.io.File(path).getAbsolutePath());
    }
}
