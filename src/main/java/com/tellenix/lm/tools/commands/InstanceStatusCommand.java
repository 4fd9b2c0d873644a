package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.ServerInstance;
import com.tellenix.lm.tools.utils.Render;

/*
 * Shows the server instance, or suspends or resumes it.
 */
public class InstanceStatusCommand implements CommandExecutor {
    public enum StatusCommand { SHOW, SUSPEND, RESUME }

    private final StatusCommand command;

    public InstanceStatusCommand(StatusCommand command) {
        this.command = command;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        ServerInstance instance = command == StatusCommand.SHOW ? http.getInstanceState()
                : http.setInstanceSuspendState(command == StatusCommand.SUSPEND);
        Render.renderAsJson(options, instance);
    }
}
