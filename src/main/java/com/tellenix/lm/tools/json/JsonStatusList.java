package com.tellenix.lm.tools.json;

import java.util.List;
import java.util.Map;

/**
 * The status items the server answers an online activation with.
 */
public class JsonStatusList {

    private List<Map<String, Object>> statuses;

    public JsonStatusList() {}

    public List<Map<String, Object>> getStatuses() {
        return statuses;
    }

    public void setStatuses(List<Map<String, Object>> statuses) {
        this.statuses = statuses;
    }
}
