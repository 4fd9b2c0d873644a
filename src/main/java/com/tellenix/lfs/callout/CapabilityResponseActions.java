package com.tellenix.lfs.callout;

import java.util.List;

/**
 * What a callout asks of the capability response: whether the request is denied, and the status
 * items to add to the response.
 */
public class CapabilityResponseActions {

    private boolean denied;
    private List<StatusItem> statusItems;

    public CapabilityResponseActions() {}

    public boolean isDenied() {
        return denied;
    }

    public void setDenied(boolean denied) {
        this.denied = denied;
    }

    public List<StatusItem> getStatusItems() {
        return statusItems;
    }

    public void setStatusItems(List<StatusItem> statusItems) {
        this.statusItems = statusItems;
    }
}
