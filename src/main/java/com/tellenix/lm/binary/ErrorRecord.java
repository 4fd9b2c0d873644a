/*
 * Builds and reads an ERROR message held in a property map, where the numeric code sits under one
 * of two properties: ERROR for back-office and client-side codes, ERROR_RESPONSE_CODE for
 * license-server codes. The no-argument constructor adds the ERROR record and the other creating
 * constructors then write one code into it; the PropertyMap constructor wraps an already parsed
 * record instead. The status list lives in a field, loaded from the map when parsing or loading
 * and written back only in prepareSave. getMessages prefers the status list and otherwise falls
 * back to the code name and detail text.
 */
package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.signer.SignerException;

/**
 * An ERROR response returned by a license server or back-office
 * server.
 */
public class ErrorRecord extends Record {
    /**
     * Create a new ERROR response for a back-office server error.
     * 
     * @param backOfficeError the back-office server error code
     */
    public ErrorRecord(SharedConstants.BackOfficeServerError backOfficeError) {
        // this() must run first because it creates the property map that the setter writes into.
        this();
        setBackOfficeServerError(backOfficeError);
    }

    /**
     * Create a new ERROR response for a license server error.
     * 
     * @param lsError the license server error code
     */
    public ErrorRecord(SharedConstants.ErrorCode lsError) {
        this();
        setLicenseServerError(lsError);
    }

    /**
     * Create a new ERROR response for a client-side error.
     * 
     * @param errType the client-side error
     */
    public ErrorRecord(SharedConstants.PropErrorType errType) {
        this();
        setError(errType.getId());
    }

    /**
     * Create a new ERROR response for a unspecified error id.
     * 
     * @param errType the unspecified error id
     */
    public ErrorRecord(int errType) {
        this();
        setError(errType);
    }

    public ErrorRecord() {
        super();
        // Keeps the map of the newly added ERROR record, which every getter and setter here uses;
        // initHeader and initDefaults write its version header and defaults.
        propertyMap = addRecord(SharedConstants.PropMessageType.ERROR);
        propertyMap.initHeader();
        propertyMap.initDefaults();
    }

    /**
     * Create a new ERROR request based on a parsed {@link Record.PropertyMap} structure.
     * 
     * @param propertyMap the new content of the ERROR record.
     */
    public ErrorRecord(PropertyMap propertyMap) {
        super();
        this.propertyMap = propertyMap;
        // Assigned before parsing so the parsed record and this field are the same object.
        readPropertyMap(propertyMap);

        // Load the status list into memory.
        syncStatusList();
    }

    /**
     * Get the error code. This UC assume that the error code matches
     * one of the known error codes regardless of the source. If this
     * does not match then the numeric value is returned like usual.
     * 
     * @return the error name or the numeric code
     */
    public String getError() {
        SharedConstants.EnumBase name = getBackOfficeServerError();
        name = name != null ? name : getLicenseServerError();
        // Back-office names are tried before license-server names; if neither lookup yields a
        // name, the raw number is returned as text.
        return name == null ? Integer.toString(getCode()) :
            StringUtil.fromEnum(name);
    }

    /**
     * The raw error code.
     * 
     * @return return the raw error code
     */
    public int getCode() {
        // ERROR takes priority; only when it is absent is the license-server code read, so a
        // record holding both returns the ERROR value.
        return propertyMap.haveValue(SharedConstants.PropName.ERROR)
            ? (propertyMap.getIntValue(SharedConstants.PropName.ERROR))
            : (propertyMap.getIntValue(SharedConstants.PropName.ERROR_RESPONSE_CODE));
    }

    /**
     * Set the error code in the current message.
     * 
     * @param errorCode the new code
     */
    public void setCode(int errorCode) {
        propertyMap.setIntValue(SharedConstants.PropName.ERROR, errorCode);
    }

    /**
     * Retrieve the back-office server error.
     * 
     * @return back-office server error code
     */
    public SharedConstants.BackOfficeServerError getBackOfficeServerError() {
        // Null unless ERROR is present, so a record holding only a license-server code is not read
        // as a back-office error.
        return propertyMap.haveValue(SharedConstants.PropName.ERROR) ?
            SharedConstants.BackOfficeServerError.findId(getCode()) : null;
    }

    /**
     * Configure this ERROR request from a back-office server.
     * 
     * @param boError back-office server error
     */
    public void setBackOfficeServerError(SharedConstants.BackOfficeServerError boError) {
        setError(boError.getId());
    }

    /**
     * Retrieve the license server error.
     * 
     * @return license server error
     */
    public SharedConstants.ErrorCode getLicenseServerError() {
        if (propertyMap.haveValue(SharedConstants.PropName.ERROR_RESPONSE_CODE)) {
            // Reads ERROR_RESPONSE_CODE directly, so an ERROR value present alongside it is not used.
            return SharedConstants.ErrorCode.findId(
                propertyMap.getIntValue(SharedConstants.PropName.ERROR_RESPONSE_CODE));
        }
        return null;
    }

    /**
     * Configure this ERROR request from a license server.
     * 
     * @param lsError the license server error
     */
    public void setLicenseServerError(SharedConstants.ErrorCode lsError) {
        // Writes only ERROR_RESPONSE_CODE; an ERROR value already present would still be returned
        // first by getCode.
        propertyMap.setIntValue(SharedConstants.PropName.ERROR_RESPONSE_CODE,
                                (lsError.getId()));
    }

    /**
     * Get the client error type.
     * 
     * @return the client error type
     */
    public SharedConstants.PropErrorType getType() {
        // Looks up whichever code getCode returns, without checking which property holds it.
        return SharedConstants.PropErrorType.findId(getCode());
    }

    /**
     * Set the client error type
     * 
     * @param errType the client error type
     */
    public void setType(SharedConstants.PropErrorType errType) {
        setError(errType.getId());
    }

    /**
     * Get the detailed error message string in this
     * ERROR message.
     * 
     * @return the detailed error message
     */
    public String getDetail() {
        return propertyMap.getStringValue(SharedConstants.PropName.ERROR_DETAIL);
    }

    /**
     * Specify the detailed error message string for this
     * ERROR message.
     * 
     * @param errorDetail the detailed error message
     */
    public void setDetail(String errorDetail) {
        propertyMap.setStringValue(SharedConstants.PropName.ERROR_DETAIL, errorDetail);
    }

    /**
     * Retrieve the status list from this message.
     * 
     * @return the status list for this message
     */
    public StatusList getStatusList() {
        return statusList;
    }

    /**
     * Set the status list for this request. The list is stored in memory, and
     * not in the underlying {@link Record.PropertyMap}, until the message is saved.
     * 
     * @param list the status list to set for this message or {@code null} to
     *            clear the status list in this message
     */
    public void setStatusList(StatusList list) {
        if (list == null) {
            // Null replaces the current list object with a new empty one, so the field never
            // becomes null through this method.
            statusList = new StatusList();
        } else {
            // The caller's list object is kept by reference, so later changes to it show up in
            // getMessages and in the next save.
            statusList = list;
        }
    }

    /**
     * Parse the error and status list messages into an "End User"
     * message. If the {@link #getStatusList()} is provided then that is
     * parsed to get the messages. Otherwise {@link #getError()} and
     * {@link #getDetail()} are called.
     * 
     * @return the error message string
     */
    public String getMessages() {
        StringBuilder message = new StringBuilder();

        boolean foundStatusListMessage = false;
        String sep = "";
        if (statusList != null && !statusList.isEmpty()) {
            foundStatusListMessage = true;
            for (StatusList.Item item : statusList.getAll()) {
                // The separator becomes ", " once text exists, so items are joined as "a, b, c"
                // with nothing before the first.
                if (message.length() > 0) {
                    sep = ", ";
                }
                message.append(sep);
                message.append(item.toString());
            }
        }

        if (!foundStatusListMessage) {
            // just got normal ERROR, no STATUS_LIST
            String error = getError();
            message.append(error);
            String errorDetail = getDetail();
            // The detail follows the error name after ": " only when it is non-empty.
            if (errorDetail.length() > 0) {
                message.append(": ").append(errorDetail);
            }
        }

        return message.toString();
    }

    public void setError(int errId) {
        propertyMap.setIntValue(SharedConstants.PropName.ERROR, errId);
    }

    @Override
    protected final void loadFrom(PropertyMap record) {
        super.loadFrom(record);
        // After the base class reloads the map, the in-memory list is refreshed from it so it does
        // not keep the previous contents.
        syncStatusList();
    }

    @Override
    protected final void prepareSave() throws SignerException {
        // The list must be written into the map before the superclass prepares the save, or the
        // saved record would miss changes made to the in-memory list.
        propertyMap.setStatusList(statusList);
        super.prepareSave();
    }

    private void syncStatusList() {
        // Load the status list from the property map into memory.
        setStatusList(propertyMap.getStatusList());
    }

    /**
     * Created with the object, and setStatusList never stores null, so getStatusList returns a
     * non-null list even for a fresh record.
     */
    private StatusList statusList = new StatusList();
    private PropertyMap propertyMap;
}
