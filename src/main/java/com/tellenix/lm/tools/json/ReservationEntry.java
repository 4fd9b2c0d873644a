package com.tellenix.lm.tools.json;

import com.fasterxml.jackson.annotation.JsonView;

/**
 * A feature count held by a reservation.
 */
public class ReservationEntry {

    private Long id;
    private String state;
    private String featureName;
    private String featureVersion;
    private long featureCount;

    public ReservationEntry() {}

    @JsonView(ReservationView.Nested.class)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @JsonView(ReservationView.Nested.class)
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @JsonView(ReservationView.Nested.class)
    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    @JsonView(ReservationView.Nested.class)
    public String getFeatureVersion() {
        return featureVersion;
    }

    public void setFeatureVersion(String featureVersion) {
        this.featureVersion = featureVersion;
    }

    @JsonView(ReservationView.Nested.class)
    public long getFeatureCount() {
        return featureCount;
    }

    public void setFeatureCount(long featureCount) {
        this.featureCount = featureCount;
    }
}
