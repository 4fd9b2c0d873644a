package com.tellenix.lm.tools.json;

import java.util.List;

/**
 * The answer to loaded reservations: the ids of the groups made.
 */
public class ReservationOutcome {

    private List<Long> reservationGroupIds;

    public ReservationOutcome() {}

    public List<Long> getReservationGroupIds() {
        return reservationGroupIds;
    }

    public void setReservationGroupIds(List<Long> reservationGroupIds) {
        this.reservationGroupIds = reservationGroupIds;
    }
}
