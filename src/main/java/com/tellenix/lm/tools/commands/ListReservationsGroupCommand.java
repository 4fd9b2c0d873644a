/*
 * Shows one reservation group by ID with its reservations attached. It makes two requests, one for
 * the group and one for its reservations, and renders the result as JSON through the Nested view
 * or as plain text.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.ReservationGroup;
import com.tellenix.lm.tools.json.ReservationView;
import com.tellenix.lm.tools.utils.Render;

public class ListReservationsGroupCommand implements CommandExecutor {
    private final long groupId;

    public ListReservationsGroupCommand(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        ReservationGroup group = http.getReservationGroup(groupId);
        // The reservations are fetched separately by ID and stored on the group before it is
        // rendered.
        group.setReservations(http.getAllReservationsForGroup(groupId));

        if (options.isJsonModeEnabled()) {
            Render.renderAsJsonWithView(options, group, ReservationView.Nested.class);
        } else {
            Render.renderLegacyReservations(options, group);
        }
    }
}
