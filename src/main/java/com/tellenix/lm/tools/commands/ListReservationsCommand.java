/*
 * Lists all reservation groups with their reservations. It fetches the groups, then makes one
 * request per group to fill in its reservations, and renders the result as JSON through the Size
 * view or as plain text.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.ReservationGroup;
import com.tellenix.lm.tools.json.ReservationView;
import com.tellenix.lm.tools.utils.Render;

import java.util.List;

public class ListReservationsCommand implements CommandExecutor {
    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        List<ReservationGroup> groups = http.getAllReservationGroups();
        // Each group's reservations must be attached here, before rendering, since the group list
        // is fetched without them.
        for (ReservationGroup group : groups) {
            group.setReservations(http.getAllReservationsForGroup(group.getId()));
        }
        if (options.isJsonModeEnabled()) {
            Render.renderAsJsonWithView(options, groups, ReservationView.Size.class);
        } else {
            Render.renderLegacyReservations(options, groups);
        }
    }
}
