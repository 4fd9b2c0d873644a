package com.tellenix.lm.tools.json;

import java.util.List;

/**
 * A group of configuration property descriptions.
 */
public class ConfigurationGroupMetaData {

    private String name;
    private List<ConfigurationMetaData> items;

    public ConfigurationGroupMetaData() {}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ConfigurationMetaData> getItems() {
        return items;
    }

    public void setItems(List<ConfigurationMetaData> items) {
        this.items = items;
    }
}
