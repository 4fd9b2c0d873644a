package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;

/*
 * Deletes one reservation of a group.
 */
public class DeleteReservationCommand implements CommandExecutor {
    private final long groupId;
    private final long reservationId;

    public DeleteReservationCommand(long groupId, long reservationId) {
        this.groupId = groupId;
        this.reservationId = reservationId;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        http.deleteReservation(groupId, reservationId);
    }
}
