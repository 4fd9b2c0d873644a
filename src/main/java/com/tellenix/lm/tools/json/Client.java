/*
 * Jackson data holder for a client record: identifiers, three host ids, a free-form dictionary,
 * status strings and a list of usages. Jackson fills it through the protected constructor and
 * setters and writes it back through the getters. toString lists every field for logging.
 */
package com.tellenix.lm.tools.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NON_ABSENT drops null fields when writing, but empty maps and the primitive trusted flag are
 * still written.
 */
@JsonInclude(value = JsonInclude.Include.NON_ABSENT)
public class Client {

    private Long id;

    /**
     * The property name is the lowercase hostid, separate from requestHostId and serverHostId.
     */
    private JsonHostId hostid;

    private JsonHostId requestHostId;

    private String correlationId;

    /**
     * Starts as an empty map, so it is written as {} unless it is replaced with null.
     */
    private Map<String, Object> dictionary = new HashMap<>();

    private String expiry;

    private String hostName;

    private String hostType;

    private String machineType;

    private String requestOperation;

    private String servedStatus;

    private JsonHostId serverHostId;

    /**
     * Primitive, so a missing JSON value reads as false and the flag is always written.
     */
    private boolean trusted;

    private String updateTime;

    /**
     * Stays null when the JSON has no usages key, unlike dictionary.
     */
    @JsonProperty("usages")
    private List<Usage> usages;

    /**
     * Protected, so only Jackson, subclasses and this package create instances.
     */
    protected Client() {}

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public JsonHostId getHostid() {
        return hostid;
    }

    public void setHostid(JsonHostId hostid) {
        this.hostid = hostid;
    }

    public JsonHostId getRequestHostId() {
        return requestHostId;
    }

    public void setRequestHostId(JsonHostId requestHostId) {
        this.requestHostId = requestHostId;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    /**
     * Returns the live map, so changes made by callers show up in this object.
     */
    public Map<String, Object> getDictionary() {
        return dictionary;
    }

    /**
     * Stores the given map itself, without copying it.
     */
    public void setDictionary(Map<String, Object> dictionary) {
        this.dictionary = dictionary;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostType() {
        return hostType;
    }

    public void setHostType(String hostType) {
        this.hostType = hostType;
    }

    public String getMachineType() {
        return machineType;
    }

    public void setMachineType(String machineType) {
        this.machineType = machineType;
    }

    public String getRequestOperation() {
        return requestOperation;
    }

    public void setRequestOperation(String requestOperation) {
        this.requestOperation = requestOperation;
    }

    public String getServedStatus() {
        return servedStatus;
    }

    public void setServedStatus(String servedStatus) {
        this.servedStatus = servedStatus;
    }

    public JsonHostId getServerHostId() {
        return serverHostId;
    }

    public void setServerHostId(JsonHostId serverHostId) {
        this.serverHostId = serverHostId;
    }

    public boolean isTrusted() {
        return this.trusted;
    }

    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public List<Usage> getUsages() {
        return usages;
    }

    public void setUsages(List<Usage> usages) {
        this.usages = usages;
    }

    @Override
    public String toString() {
        // Nested host ids print through JsonHostId.toString as type/value.
        return "Client{" +
            "id=" + id +
            ", hostid=" + hostid +
            ", requestHostId=" + requestHostId +
            ", correlationId='" + correlationId + '\'' +
            ", dictionary=" + dictionary +
            ", expiry='" + expiry + '\'' +
            ", hostName='" + hostName + '\'' +
            ", hostType='" + hostType + '\'' +
            ", machineType='" + machineType + '\'' +
            ", requestOperation='" + requestOperation + '\'' +
            ", servedStatus='" + servedStatus + '\'' +
            ", serverHostId=" + serverHostId +
            ", trusted=" + trusted +
            ", updateTime='" + updateTime + '\'' +
            ", usages=" + usages +
            '}';
    }
}
