/*
 * Jackson model that pairs a ServerFeature with a slice label, the amount used and the amount
 * requested; toString nests the feature's full text.
 */
package com.tellenix.lm.tools.json;

public class Slice {

    private Long id;

    private ServerFeature feature;

    private String slice;

    /**
     * Boxed, so it can be null when absent, unlike ServerFeature.used.
     */
    private Long used;

    private String requested;

    /**
     * Protected, so only Jackson, subclasses and this package create instances.
     */
    protected Slice() {}

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ServerFeature getFeature() {
        return feature;
    }

    public void setFeature(ServerFeature feature) {
        this.feature = feature;
    }

    public String getSlice() {
        return slice;
    }

    public void setSlice(String slice) {
        this.slice = slice;
    }

    public Long getUsed() {
        return used;
    }

    public void setUsed(Long used) {
        this.used = used;
    }

    public String getRequested() {
        return requested;
    }

    public void setRequested(String requested) {
        this.requested = requested;
    }

    @Override
    public String toString() {
        return "Slice{" +
            "id=" + id +
            ", feature=" + feature +
            ", slice='" + slice + '\'' +
            ", used=" + used +
            ", requested='" + requested + '\'' +
            '}';
    }
}
