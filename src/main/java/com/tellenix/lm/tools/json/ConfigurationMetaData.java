package com.tellenix.lm.tools.json;

/**
 * What the server says of a configuration property.
 */
public class ConfigurationMetaData {

    private String id;
    private String description;
    private boolean editable;
    private boolean hidden;

    public ConfigurationMetaData() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
