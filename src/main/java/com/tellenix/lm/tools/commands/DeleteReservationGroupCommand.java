package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;

/*
 * Deletes a reservation group.
 */
public class DeleteReservationGroupCommand implements CommandExecutor {
    private final long groupId;

    public DeleteReservationGroupCommand(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        http.deleteReservationGroup(groupId);
    }
}
