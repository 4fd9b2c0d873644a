package com.tellenix.lm.tools.json;

import com.fasterxml.jackson.annotation.JsonView;
import java.util.List;

/**
 * Feature counts held for one host.
 */
public class Reservation {

    private Long id;
    private JsonHostId hostId;
    private List<ReservationEntry> reservationEntries;

    public Reservation() {}

    @JsonView(ReservationView.Nested.class)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @JsonView(ReservationView.Nested.class)
    public JsonHostId getHostId() {
        return hostId;
    }

    public void setHostId(JsonHostId hostId) {
        this.hostId = hostId;
    }

    @JsonView(ReservationView.Nested.class)
    public List<ReservationEntry> getReservationEntries() {
        return reservationEntries;
    }

    public void setReservationEntries(List<ReservationEntry> reservationEntries) {
        this.reservationEntries = reservationEntries;
    }
}
