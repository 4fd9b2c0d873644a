package com.tellenix.lm.tools.json;

import com.fasterxml.jackson.annotation.JsonView;
import java.util.List;

/**
 * A named group of reservations.
 */
public class ReservationGroup {

    private Long id;
    private String name;
    private List<Reservation> reservations;

    public ReservationGroup() {}

    @JsonView(ReservationView.Normal.class)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @JsonView(ReservationView.Normal.class)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonView(ReservationView.Nested.class)
    public List<Reservation> getReservations() {
        return reservations;
    }

    public void setReservations(List<Reservation> reservations) {
        this.reservations = reservations;
    }

    /** The number of reservations, in the list view. */
    @JsonView(ReservationView.Size.class)
    public int getReservationCount() {
        return reservations == null ? 0 : reservations.size();
    }
}
