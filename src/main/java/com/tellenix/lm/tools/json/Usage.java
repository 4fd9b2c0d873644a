/*
 * Holds one usage record as plain mutable fields, read and written through getters and setters,
 * with a nested ServerFeature and three timestamps kept as unparsed strings; toString renders
 * every field, including the nested feature's own toString.
 */
package com.tellenix.lm.tools.json;

public class Usage {

    /**
     * Boxed, so it stays null until assigned, and toString then prints id=null.
     */
    private Long id;
    private String usageKind;
    /**
     * The primitive counts default to zero when never set.
     */
    private long useCount;
    private long reservedCount;
    private ServerFeature feature;
    private String consumedTime;
    private String updatedTime;
    private String expirationTime;

    /**
     * Leaves every field at its default: null for references and zero for the two counts.
     */
    protected Usage() {
        // no-op
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsageKind() {
        return usageKind;
    }

    public void setUsageKind(String usageKind) {
        this.usageKind = usageKind;
    }

    public long getUseCount() {
        return useCount;
    }

    public void setUseCount(long useCount) {
        this.useCount = useCount;
    }

    public long getReservedCount() {
        return reservedCount;
    }

    public void setReservedCount(long reservedCount) {
        this.reservedCount = reservedCount;
    }

    public ServerFeature getFeature() {
        return feature;
    }

    public void setFeature(ServerFeature feature) {
        this.feature = feature;
    }

    public String getConsumedTime() {
        return consumedTime;
    }

    public void setConsumedTime(String consumedTime) {
        this.consumedTime = consumedTime;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(String expirationTime) {
        this.expirationTime = expirationTime;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so an unset one prints as 'null', while id
        // and feature print a bare null.
        return "Usage{" +
                "id=" + id +
                ", usageKind='" + usageKind + '\'' +
                ", useCount=" + useCount +
                ", reservedCount=" + reservedCount +
                ", feature=" + feature +
                ", consumedTime='" + consumedTime + '\'' +
                ", updatedTime='" + updatedTime + '\'' +
                ", expirationTime='" + expirationTime + '\'' +
                '}';
    }
}
