package com.tellenix.lm.tools.json;

import java.util.List;

/**
 * Feature counts held for one host.
 */
public class Reservation {

    private Long id;
    private JsonHostId hostId;
    private List<ReservationEntry> reservationEntries;

    public Reservation() {}

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public JsonHostId getHostId() {
        return hostId;
    }

    public void setHostId(JsonHostId hostId) {
        this.hostId = hostId;
    }

    public List<ReservationEntry> getReservationEntries() {
        return reservationEntries;
    }

    public void setReservationEntries(List<ReservationEntry> reservationEntries) {
        this.reservationEntries = reservationEntries;
    }
}
