package com.tellenix.lfs.callout;

import java.util.List;
import java.util.Map;

/**
 * What the license server passes to a callout about the capability request it is processing:
 * the requesting host, the activation ids it asks for, and its vendor dictionary.
 */
public class CapabilityCalloutInfo {

    private String hostId;
    private String hostIdType;
    private List<String> activationIds;
    private Map<String, String> vendorDictionary;

    public CapabilityCalloutInfo() {}

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getHostIdType() {
        return hostIdType;
    }

    public void setHostIdType(String hostIdType) {
        this.hostIdType = hostIdType;
    }

    public List<String> getActivationIds() {
        return activationIds;
    }

    public void setActivationIds(List<String> activationIds) {
        this.activationIds = activationIds;
    }

    public Map<String, String> getVendorDictionary() {
        return vendorDictionary;
    }

    public void setVendorDictionary(Map<String, String> vendorDictionary) {
        this.vendorDictionary = vendorDictionary;
    }
}
