/*
 * Jackson model of a host identifier made of a type, a value and optional attributes. It can be
 * read from either long or short JSON key names, and toString gives a compact slash-separated
 * form.
 */
package com.tellenix.lm.tools.json;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonView;

import java.util.Arrays;

/**
 * Null fields, such as attributes that were never set, are left out when writing. Its fields are
 * shown in every reservation view.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonView(ReservationView.Normal.class)
public class JsonHostId {

    /**
     * Reading accepts hostidType or type; writing always uses hostidType.
     */
    @JsonAlias({"hostidType", "type"})
    private String hostidType;

    @JsonAlias({"hostidValue", "value"})
    private String hostidValue;

    @JsonAlias({"hostidAttributes", "attributes"})
    private String[] hostidAttributes;

    /**
     * Used by Jackson; the two-argument constructor below leaves attributes null.
     */
    @SuppressWarnings("unused")
    protected JsonHostId() {}

    public JsonHostId(String hostidType, String hostidValue) {
        this.hostidType = hostidType;
        this.hostidValue = hostidValue;
    }

    public JsonHostId(String hostidType, String hostidValue, String[] hostidAttributes) {
        this.hostidType = hostidType;
        this.hostidValue = hostidValue;
        this.hostidAttributes = hostidAttributes;
    }

    public String getHostidType() {
        return hostidType;
    }

    public void setHostidType(String hostidType) {
        this.hostidType = hostidType;
    }

    public String getHostidValue() {
        return hostidValue;
    }

    public void setHostidValue(String value) {
        this.hostidValue = value;
    }

    public String[] getHostidAttributes() {
        return hostidAttributes;
    }

    public void setHostidAttributes(String[] hostidAttributes) {
        this.hostidAttributes = hostidAttributes;
    }

    @Override
    public String toString() {
        // For example, type A, value B and attributes [x] give A/B/[x]; without attributes the
        // result is just A/B.
        return hostidAttributes != null ? hostidType + "/" + hostidValue + "/" + Arrays.toString(hostidAttributes) :
            hostidType + "/" + hostidValue;
    }
}
