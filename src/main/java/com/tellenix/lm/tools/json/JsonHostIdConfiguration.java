package com.tellenix.lm.tools.json;

import java.util.List;

/**
 * The host ids of the license server and the one in use.
 */
public class JsonHostIdConfiguration {

    private List<JsonHostId> hostids;
    private JsonHostId selected;

    public JsonHostIdConfiguration() {}

    public List<JsonHostId> getHostids() {
        return hostids;
    }

    public void setHostids(List<JsonHostId> hostids) {
        this.hostids = hostids;
    }

    public JsonHostId getSelected() {
        return selected;
    }

    public void setSelected(JsonHostId selected) {
        this.selected = selected;
    }
}
