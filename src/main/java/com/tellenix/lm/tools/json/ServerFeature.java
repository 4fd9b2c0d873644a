/*
 * Jackson model of one license feature record, holding counts, dates, vendor data and flags. Every
 * String field starts as an empty string, so unset text reads as "" rather than null, and
 * NON_ABSENT still writes those empty strings. The two count getters are written through custom
 * serializers. getUsedAvailable derives a used/available pair for display and is kept out of JSON.
 */
package com.tellenix.lm.tools.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.tellenix.lm.tools.utils.JsonFeatureCountSerializer;
import com.tellenix.lm.tools.utils.JsonOverdraftCountSerializer;

import java.util.HashMap;
import java.util.Map;

/**
 * Only null values are dropped; primitives, empty strings and empty maps always appear in written
 * JSON.
 */
@JsonInclude(value = JsonInclude.Include.NON_ABSENT)
public class ServerFeature {

    /**
     * Primitive, so it defaults to 0 when the JSON has no id.
     */
    private long id;

    private String type = "";

    private String featureName = "";

    private String featureVersion = "";

    private String featureId = "";

    /**
     * Kept as text because it need not be numeric; getUsedAvailable falls back to showing it as
     * is.
     */
    private String featureCount = "";

    private String overdraftCount = "";

    private String expiry = "";

    private String starts = "";

    /**
     * Primitive long, so a missing JSON value reads as 0.
     */
    private long used;

    private String vendorString = "";

    private String notice = "";

    private String featureKind = "";

    private String vendor = "";

    private long meteredUndoInterval;

    private boolean meteredReusable;

    private String receivedTime = "";

    /**
     * Starts empty, so it is written as {} unless it is replaced with null.
     */
    private Map<String, String> selectorsDictionary = new HashMap<>();

    private boolean concurrent;

    private boolean uncounted;

    private boolean uncappedOverdraft;

    private long reserved;

    private boolean metered;

    /**
     * Protected, so only Jackson, subclasses and this package create instances.
     */
    protected ServerFeature() {}

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public String getFeatureVersion() {
        return featureVersion;
    }

    public void setFeatureVersion(String featureVersion) {
        this.featureVersion = featureVersion;
    }

    public String getFeatureId() {
        return featureId;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }


    /**
     * Serialized by JsonFeatureCountSerializer instead of as a plain string.
     */
    @JsonSerialize(using = JsonFeatureCountSerializer.class)
    public String getFeatureCount() {
        return featureCount;
    }

    public void setFeatureCount(String featureCount) {
        this.featureCount = featureCount;
    }

    /**
     * Works the same way for overdraftCount, using JsonOverdraftCountSerializer.
     */
    @JsonSerialize(using = JsonOverdraftCountSerializer.class)
    public String getOverdraftCount() {
        return overdraftCount;
    }

    public void setOverdraftCount(String overdraftCount) {
        this.overdraftCount = overdraftCount;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getStarts() {
        return starts;
    }

    /**
     * The JSON property is starts, taken from the accessor names, not from the parameter name.
     */
    public void setStarts(String startDate) {
        this.starts = startDate;
    }

    public long getUsed() {
        return used;
    }

    @JsonIgnore
    public String getUsedAvailable() {
        try {
            // For example, featureCount "10" and used 3 give "3/7". A used value above the count
            // gives a negative available number, such as "12/-2" for a count of 10.
            long total = Long.parseLong(featureCount);
            return used + "/" + (total - used);
        } catch (NumberFormatException ex) {
            // Non-numeric counts are shown unchanged, e.g. "3/uncounted". The empty default gives
            // "3/", and a null count gives "3/null" because parseLong throws NumberFormatException
            // for null as well.
            return used + "/" + featureCount;
        }
    }

    public void setUsed(long used) {
        this.used = used;
    }

    public String getVendorString() {
        return vendorString;
    }

    public void setVendorString(String vendorString) {
        this.vendorString = vendorString;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getFeatureKind() {
        return featureKind;
    }

    public void setFeatureKind(String featureKind) {
        this.featureKind = featureKind;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public long getMeteredUndoInterval() {
        return meteredUndoInterval;
    }

    public void setMeteredUndoInterval(long meteredUndoInterval) {
        this.meteredUndoInterval = meteredUndoInterval;
    }

    public boolean isMeteredReusable() {
        return meteredReusable;
    }

    public void setMeteredReusable(boolean meteredReusable) {
        this.meteredReusable = meteredReusable;
    }

    public String getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(String receivedTime) {
        this.receivedTime = receivedTime;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getSelectorsDictionary() {
        return selectorsDictionary;
    }

    public void setSelectorsDictionary(Map<String, String> selectorsDictionary) {
        this.selectorsDictionary = selectorsDictionary;
    }

    public boolean isConcurrent() {
        return concurrent;
    }

    public void setConcurrent(boolean concurrent) {
        this.concurrent = concurrent;
    }

    public boolean isUncounted() {
        return uncounted;
    }

    public void setUncounted(boolean uncounted) {
        this.uncounted = uncounted;
    }

    public boolean isUncappedOverdraft() {
        return uncappedOverdraft;
    }

    public void setUncappedOverdraft(boolean uncappedOverdraft) {
        this.uncappedOverdraft = uncappedOverdraft;
    }

    public long getReserved() {
        return reserved;
    }

    public void setReserved(long reserved) {
        this.reserved = reserved;
    }

    public boolean isMetered() {
        return metered;
    }

    public void setMetered(boolean metered) {
        this.metered = metered;
    }

    @Override
    public String toString() {
        // Here the starts field is labelled startDate, and overdraftCount is printed without
        // quotes, unlike the other strings.
        return "ServerFeature{" +
            "id=" + id +
            ", type='" + type + '\'' +
            ", featureName='" + featureName + '\'' +
            ", featureVersion='" + featureVersion + '\'' +
            ", featureId='" + featureId + '\'' +
            ", featureCount='" + featureCount + '\'' +
            ", overdraftCount=" + overdraftCount +
            ", expiry='" + expiry + '\'' +
            ", startDate='" + starts + '\'' +
            ", used=" + used +
            ", vendorString='" + vendorString + '\'' +
            ", notice='" + notice + '\'' +
            ", featureKind='" + featureKind + '\'' +
            ", vendor='" + vendor + '\'' +
            ", meteredUndoInterval=" + meteredUndoInterval +
            ", meteredReusable=" + meteredReusable +
            ", receivedTime='" + receivedTime + '\'' +
            ", selectorsDictionary=" + selectorsDictionary +
            ", concurrent=" + concurrent +
            ", uncounted=" + uncounted +
            ", uncappedOverdraft=" + uncappedOverdraft +
            ", reserved=" + reserved +
            ", metered=" + metered +
            '}';
    }
}
