/*
 * Response built up piece by piece by a callout: each add method creates its part on the first
 * call and returns that same instance on later calls, so callers can use them as fetch-or-create.
 * Until the matching add method has run, each getter returns null.
 */
package com.tellenix.lfs.callout;

import java.util.LinkedList;
import java.util.List;

public class CapabilityCalloutResponse {
    private CapabilityResponseActions responseActions;
    private HostActions hostActions;
    private List<AddOnActions> addOnActions;

    public CapabilityCalloutResponse() {}

    public CapabilityResponseActions getResponseActions() {
        return responseActions;
    }

    public CapabilityResponseActions addResponseActions() {
        if (responseActions == null) {
            responseActions = new CapabilityResponseActions();
        }
        return responseActions;
    }

    public HostActions getHostActions() {
        return hostActions;
    }

    public HostActions addHostActions() {
        if (this.hostActions == null) {
            this.hostActions = new HostActions();
        }
        return hostActions;
    }

    public List<AddOnActions> getAddOnActions() {
        return addOnActions;
    }

    public AddOnActions addAddOnActions(String activationId) {
        if (this.addOnActions == null) {
            this.addOnActions = new LinkedList<AddOnActions>();
        }
        AddOnActions aa = new AddOnActions();
        aa.setActivationId(activationId);
        // The lookup builds a probe holding only the id and relies on AddOnActions.equals
        // comparing ids alone; calling twice with "a" leaves one list entry and returns the same
        // object both times, keeping any flags set after the first call.
        int found = addOnActions.indexOf(aa);
        if (found < 0) {
            addOnActions.add(aa);
        } else {
            aa = addOnActions.get(found);
        }
        return aa;
    }
}
