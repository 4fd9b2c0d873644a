package com.tellenix.lm.tools.json;

import java.util.List;

/**
 * A configuration property and its values.
 */
public class ConfigurationItem {

    private String id;
    private List<String> values;

    public ConfigurationItem() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }
}
