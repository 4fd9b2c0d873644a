package com.tellenix.lfs.callout;

import java.util.Map;

/**
 * What a callout asks of the requesting host's record: the vendor dictionary entries to set on it.
 */
public class HostActions {

    private Map<String, String> vendorDictionary;

    public HostActions() {}

    public Map<String, String> getVendorDictionary() {
        return vendorDictionary;
    }

    public void setVendorDictionary(Map<String, String> vendorDictionary) {
        this.vendorDictionary = vendorDictionary;
    }
}
