package com.tellenix.lm.tools.json;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A configuration property as listed: id, description, whether it can be changed, and value.
 */
public class ConfigurationItemRepresentation {

    private final String id;
    private final String description;
    private final boolean editable;
    private final String value;

    public ConfigurationItemRepresentation(String id, String description, boolean editable, String value) {
        this.id = id;
        this.description = description == null ? "" : description;
        this.editable = editable;
        this.value = value == null ? "" : value;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEditable() {
        return editable;
    }

    public String getValue() {
        return value;
    }

    /** "*" for a property that can be changed, else a space. */
    @JsonIgnore
    public String getEditableMarker() {
        return editable ? "*" : " ";
    }
}
