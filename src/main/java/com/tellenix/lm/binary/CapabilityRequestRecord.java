/*
 * Models a capability request as a set of typed properties held in the inherited propertyMap, and
 * builds on RequestRecord for signing and source-id handling. Each accessor pair reads or writes
 * one SharedConstants.PropName key, or a nested struct under one. Booleans are stored in two ways:
 * as an int that is 1 or 0, or as a bare marker whose presence alone means true. Nested lists such
 * as activation ids and features are written as structs of repeated entries and rebuilt into
 * arrays on read. Getters fill in defaults when a key is absent. Both constructors call
 * loadStatusList, which points the inherited source-id accessors at the request host id
 * properties.
 */
package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.signer.Signer;

import java.util.List;

/**
 * Several accessor pairs name the same property key, such as requestor/requester, expiration
 * units/borrow granularity and activation/rights ids. Each such pair is a second view of one
 * stored value, not a separate field.
 */
public class CapabilityRequestRecord extends RequestRecord {

    /**
     * Wraps an existing property map. loadStatusList runs after super, so the transaction-id
     * accessors read the request host id keys and the signature source is marked as client.
     */
    public CapabilityRequestRecord(final PropertyMap properties) {
        super(properties);
        loadStatusList();
    }

    /**
     * Uses a null signer and otherwise behaves like the three-argument constructor.
     */
    public CapabilityRequestRecord(String transactionId, long responseTime) {
        this(null, transactionId, responseTime);
    }

    /**
     * Creates a CAPABILITY_REQUEST record. A negative responseTime is replaced with the current
     * time in seconds by setLastUpdateTime.
     */
    public CapabilityRequestRecord(Signer signer, String transactionId,
            final long responseTime) {
        super(signer, SharedConstants.PropMessageType.CAPABILITY_REQUEST,
                transactionId);
        loadStatusList();
        setLastUpdateTime(responseTime);
    }

    /**
     * Both constructors call this. It sets which property names the inherited
     * getSourceId/getSourceIdType use and marks the signature as client-sourced. A new constructor
     * must call it too, or the transaction-id accessors below will not use REQUEST_HOST_ID.
     */
    private void loadStatusList() {
        sourceIdProp = SharedConstants.PropName.REQUEST_HOST_ID;
        sourceIdTypeProp = SharedConstants.PropName.REQUEST_HOST_ID_TYPE;
        setSignatureSource(SharedConstants.PropSigSource.CLIENT);
    }

    /**
     * The transaction id is the record's source id, which loadStatusList mapped to
     * REQUEST_HOST_ID. Setting either one changes the other.
     */
    public String getTransactionId() {
        return getSourceId();
    }

    public void setTransactionId(String transactionId) {
        setSourceId(transactionId);
    }

    public SharedConstants.HostIdType getTransactionIdType() {
        return getSourceIdType();
    }

    public boolean haveTransactionIdType() {
        return haveSourceIdType();
    }

    public void setTransactionIdType(SharedConstants.HostIdType transactionIdType) {
        setSourceIdType(transactionIdType);
    }

    public String getAcquisitionId() {
        return propertyMap.getStringValueOrNull(SharedConstants.PropName.ACQUISITION_ID);
    }

    public void setAcquisitionId(String acquisitionId) {
        propertyMap.setStringValue(SharedConstants.PropName.ACQUISITION_ID, acquisitionId);
    }

    public String getRequestorId() {
        return propertyMap.getStringValueOrNull(SharedConstants.PropName.REQUESTOR_ID);
    }

    public void setRequestorId(String requestorId) {
        propertyMap.setStringValue(SharedConstants.PropName.REQUESTOR_ID, requestorId);
    }

    /**
     * Reads the same REQUESTOR_ID key as getRequestorId, so a value set through either spelling is
     * seen by both getters.
     */
    public String getRequesterId() {
        return propertyMap.getStringValueOrNull(SharedConstants.PropName.REQUESTOR_ID);
    }

    public void setRequesterId(String requesterId) {
        propertyMap.setStringValue(SharedConstants.PropName.REQUESTOR_ID, requesterId);
    }

    public String getCorrelationId() {
        return propertyMap.getStringValueOrNull(SharedConstants.PropName.CORRELATION_ID);
    }

    public void setCorrelationId(String correlationId) {
        propertyMap.setStringValue(SharedConstants.PropName.CORRELATION_ID, correlationId);
    }

    /**
     * Stored under LAST_RESPONSE_TIME_LOW as a long count of seconds, the unit setLastUpdateTime
     * uses for its fallback.
     */
    public long getLastUpdateTime() {
        return propertyMap.getLongValue(SharedConstants.PropName.LAST_RESPONSE_TIME_LOW);
    }

    /**
     * A negative argument means "now": currentTimeMillis is divided by 1000, so 5_000_123 ms is
     * stored as 5000 seconds. Zero is not replaced and is stored as is.
     */
    public void setLastUpdateTime(long lastUpdateTime) {
        if (lastUpdateTime < 0L) {
            lastUpdateTime = System.currentTimeMillis() / 1000L;
        }
        propertyMap.setLongValue(SharedConstants.PropName.LAST_RESPONSE_TIME_LOW, lastUpdateTime);
    }

    public Dictionary getFeatureSelectorDictionary() {
        return propertyMap.getDictionaryValue(SharedConstants.PropName.CAPABILITY_FEATURE_SELECTOR);
    }

    public void setFeatureSelectorDictionary(Dictionary selector) {
        propertyMap.setDictionaryValue(selector, SharedConstants.PropName.CAPABILITY_FEATURE_SELECTOR);
    }

    public boolean haveFeatureSelectorDictionary() {
        return propertyMap.haveValue(SharedConstants.PropName.CAPABILITY_FEATURE_SELECTOR);
    }

    public Dictionary getVendorDictionary() {
        return propertyMap.getDictionaryValue(SharedConstants.PropName.DICTIONARY);
    }

    public void setVendorDictionary(Dictionary vendorDict) {
        propertyMap.setDictionaryValue(vendorDict, SharedConstants.PropName.DICTIONARY);
    }

    /**
     * Any nonzero stored int counts as true. setIncludeVendorDictionary only ever writes 1 or 0.
     */
    public boolean isVendorDictionaryIncluded() {
        if (propertyMap.getIntValue(SharedConstants.PropName.INCLUDE_VENDOR_DICTIONARY) != 0) {
            return true;
        }
        return false;
    }

    public void setIncludeVendorDictionary(boolean includeVendorDict) {
        propertyMap.setIntValue(SharedConstants.PropName.INCLUDE_VENDOR_DICTIONARY, includeVendorDict ? 1 : 0);
    }

    public String[] getVendorDictionaryKeys() {
        return propertyMap.getStringValues(SharedConstants.PropName.INCLUDE_VENDOR_DICTIONARY_KEY);
    }

    /**
     * Replaces the key list rather than appending to it, because every existing entry is removed
     * before the new ones are added. dictKeys must be non-null. An empty array leaves no keys
     * stored.
     */
    public void setVendorDictionaryKeys(String[] dictKeys) {
        propertyMap.removeAllValues(SharedConstants.PropName.INCLUDE_VENDOR_DICTIONARY_KEY);

        for (String entry : dictKeys) {
            propertyMap.addStringValue(SharedConstants.PropName.INCLUDE_VENDOR_DICTIONARY_KEY, entry);
        }
    }

    /**
     * Any nonzero value means the response is forced.
     */
    public boolean isResponseForced() {
        if (propertyMap.getIntValue(SharedConstants.PropName.CAPABILITY_REQUEST_FORCE_RESPONSE) != 0) {
            return true;
        }
        return false;
    }

    public void setResponseForced(boolean isResponseForced) {
        propertyMap.setIntValue(SharedConstants.PropName.CAPABILITY_REQUEST_FORCE_RESPONSE, isResponseForced ? 1
                : 0);
    }

    /**
     * Presence-only flag. The stored value carries no data; only whether the key exists matters.
     */
    public boolean isIncremental() {
        return propertyMap.haveValue(SharedConstants.PropName.CAPABILITY_REQUEST_INCREMENTAL);
    }

    /**
     * True writes a null-valued marker and false removes the key entirely, so isIncremental
     * reports the last call.
     */
    public void setIncremental(boolean isIncremental) {
        if (isIncremental) {
            propertyMap.setNullValue(SharedConstants.PropName.CAPABILITY_REQUEST_INCREMENTAL);
        } else {
            propertyMap.removeAllValues(SharedConstants.PropName.CAPABILITY_REQUEST_INCREMENTAL);
        }
    }

    /**
     * Stored as 1 or 0; any nonzero value read back counts as true.
     */
    public boolean isOneTimeActivation() {
        if (propertyMap.getIntValue(SharedConstants.PropName.ONE_TIME_ACTIVATION) != 0) {
            return true;
        }
        return false;
    }

    public void setOneTimeActivation(boolean isOneTimeActivation) {
        propertyMap.setIntValue(SharedConstants.PropName.ONE_TIME_ACTIVATION, isOneTimeActivation ? 1 : 0);
    }

    /**
     * Reads one of two layouts. If a desired-rights struct exists, each RIGHTS_INFO entry gives an
     * id, a copy count and a partial flag. Otherwise it falls back to a plain list of activation
     * id strings. Null is returned when the chosen struct or its entry list is absent. The
     * fallback list is read only when the desired-rights struct is missing entirely.
     */
    public ActivationId[] getActivationIds() {
        ActivationId[] activationIds;
        PropertyMap desiredRightsStruct = propertyMap
                .getStructValue(SharedConstants.PropName.CAPABILITY_DESIRED_RIGHTS);
        if (desiredRightsStruct == null) {

            PropertyMap activationIdsStruct = propertyMap
                    .getStructValue(SharedConstants.PropName.CAPABILITY_REQUEST_ACTIVATION_ID_LIST);
            if (activationIdsStruct == null) {
                return null;
            }

            String[] activationIdList = activationIdsStruct
                    .getStringValues(SharedConstants.PropName.CAPABILITY_REQUEST_ACTIVATION_ID);
            if (activationIdList == null) {
                return null;
            }

            activationIds = new ActivationId[activationIdList.length];
            for (int index = 0; index < activationIds.length; index++) {
                // Plain-list ids carry no count, so each one is treated as a single copy and is
                // never partial.
                activationIds[index] = new ActivationId(activationIdList[index], 1);
            }
        } else {
            PropertyMap[] rightsSet = desiredRightsStruct.getStructValues(SharedConstants.PropName.RIGHTS_INFO);
            if (rightsSet == null) {
                return null;
            }

            activationIds = new ActivationId[rightsSet.length];
            for (int index = 0; index < activationIds.length; index++) {
                PropertyMap rightsItem = rightsSet[index];
                // Copies default to 1 when RIGHTS_COPIES is absent. For example, an entry holding
                // only ACTIVATION_ID "A" becomes ("A", 1), while one with RIGHTS_COPIES 3 becomes
                // ("A", 3).
                ActivationId activationId = new ActivationId(rightsItem
                        .getStringValue(SharedConstants.PropName.ACTIVATION_ID), rightsItem
                        .haveValue(SharedConstants.PropName.RIGHTS_COPIES) ? rightsItem
                        .getIntValue(SharedConstants.PropName.RIGHTS_COPIES) : 1);
                // Partial is presence-only: the marker's existence sets it, and its value is
                // ignored.
                activationId.setPartial(rightsItem
                        .haveValue(SharedConstants.PropName.RIGHTS_PARTIAL));
                activationIds[index] = activationId;
            }
        }

        return activationIds;
    }

    /**
     * Converts the list to an array and delegates to the varargs overload. The list must be
     * non-null.
     */
    public void setActivationIds(List<ActivationId> activationIds) {
        setActivationIds(activationIds.toArray(new ActivationId[0]));
    }

    /**
     * Always writes the desired-rights layout, never the plain id list, so getActivationIds reads
     * these entries back through its first branch. Copies are written explicitly for every entry.
     * The partial marker is added only for partial ids.
     */
    public void setActivationIds(ActivationId... activationIds) {
        PropertyMap desiredRightsStruct = propertyMap.setStructValue(SharedConstants.PropName.CAPABILITY_DESIRED_RIGHTS);
        for (ActivationId activationId : activationIds) {
            PropertyMap rightsItem = desiredRightsStruct.addStructValue(SharedConstants.PropName.RIGHTS_INFO);
            rightsItem.setStringValue(SharedConstants.PropName.ACTIVATION_ID, activationId.getId());
            rightsItem.setIntValue(SharedConstants.PropName.RIGHTS_COPIES, activationId.getCopies());
            if (activationId.getPartial()) {
                rightsItem.setNullValue(SharedConstants.PropName.RIGHTS_PARTIAL);
            }
        }
    }

    /**
     * Derived from getActivationIds, keeping only the id and copy count; the partial flag is not
     * carried over. Returns null exactly when getActivationIds does.
     */
    public RightsId[] getRightsIds() {
        ActivationId[] activationIds = getActivationIds();
        if (activationIds == null) {
            return null;
        }

        RightsId[] rightsIds = new RightsId[activationIds.length];
        for (int index = 0; index < activationIds.length; index++) {
            rightsIds[index] = new RightsId(activationIds[index].getId(), activationIds[index].getCopies());
        }
        return rightsIds;
    }

    /**
     * The elements are stored into an ActivationId array by toArray, so each element must be an
     * ActivationId at runtime.
     */
    public void setRightsIds(List<RightsId> rightsIds) {
        setActivationIds(rightsIds.toArray(new ActivationId[0]));
    }

    public void setRightsIds(ActivationId... rightsIds) {
        setActivationIds(rightsIds);
    }

    public FeatureInfo[] getDesiredFeatures() {
        return loadFeatureInfos(SharedConstants.PropName.CAPABILITY_DESIRED_FEATURES);
    }

    public FeatureInfo[] getExistingFeatures() {
        return loadFeatureInfos(SharedConstants.PropName.CAPABILITY_EXISTING_FEATURES);
    }

    /**
     * Shared reader for the desired and existing feature lists. It returns null when the parent
     * struct or its FEATURE_INFO entries are absent. Count defaults to 1 when LICENSE_COUNT is
     * missing, and partial is set only when its marker is present.
     */
    private FeatureInfo[] loadFeatureInfos(SharedConstants.PropName infoParent) {
        FeatureInfo[] features;
        PropertyMap featureListStruct = propertyMap.getStructValue(infoParent);
        if (featureListStruct == null) {
            return null;
        }

        PropertyMap[] featureList = featureListStruct.getStructValues(SharedConstants.PropName.FEATURE_INFO);
        if (featureList == null) {
            return null;
        }

        features = new FeatureInfo[featureList.length];
        for (int index = 0; index < features.length; index++) {
            PropertyMap featureItem = featureList[index];
            features[index] = new FeatureInfo(featureItem.getStringValue(SharedConstants.PropName.LICENSE_NAME),
                    featureItem.getStringValue(SharedConstants.PropName.LICENSE_VERSION),
                    featureItem.haveValue(SharedConstants.PropName.LICENSE_COUNT) ? featureItem
                            .getLongValue(SharedConstants.PropName.LICENSE_COUNT) : 1L);
            if (featureItem.haveValue(SharedConstants.PropName.PARTIAL_DESIRED_FEATURE)) {
                features[index].setPartial(true);
            }
        }
        return features;
    }

    public void setDesiredFeatures(FeatureInfo[] desiredFeatures) {
        storeFeatureInfos(desiredFeatures, SharedConstants.PropName.CAPABILITY_DESIRED_FEATURES);
    }

    public void setExistingFeatures(FeatureInfo[] existingFeatures) {
        storeFeatureInfos(existingFeatures, SharedConstants.PropName.CAPABILITY_EXISTING_FEATURES);
    }

    /**
     * Shared writer for both feature lists. Each feature gets one FEATURE_INFO entry with name,
     * version and a long count, and the partial marker is added only when true. featureCaps must
     * be non-null.
     */
    private void storeFeatureInfos(FeatureInfo[] featureCaps, SharedConstants.PropName infoParent) {
        PropertyMap featureSet = propertyMap.setStructValue(infoParent);
        for (FeatureInfo feature : featureCaps) {
            PropertyMap featureInfo = featureSet.addStructValue(SharedConstants.PropName.FEATURE_INFO);
            featureInfo.setStringValue(SharedConstants.PropName.LICENSE_NAME, feature.getName());
            featureInfo.setStringValue(SharedConstants.PropName.LICENSE_VERSION, feature.getVersion());
            featureInfo.setLongValue(SharedConstants.PropName.LICENSE_COUNT, feature.getLongCount());
            if (feature.getPartial()) {
                featureInfo.setNullValue(SharedConstants.PropName.PARTIAL_DESIRED_FEATURE);
            }
        }
    }

    public int getBorrowInterval() {
        return propertyMap.getIntValue(SharedConstants.PropName.BORROW_INTERVAL);
    }

    public void setBorrowInterval(int borrowInterval) {
        propertyMap.setIntValue(SharedConstants.PropName.BORROW_INTERVAL, borrowInterval);
    }

    /**
     * Returns DAY when nothing is stored. The same int is also read by getBorrowGranularity as an
     * ExpirationUnits, so the two enums share one property and its id numbering.
     */
    public SharedConstants.ExpirationValidation getExpirationGranularity() {
        if (propertyMap.haveValue(SharedConstants.PropName.EXPIRATION_GRANULARITY)) {
            return SharedConstants.ExpirationValidation.findId(propertyMap
                    .getIntValue(SharedConstants.PropName.EXPIRATION_GRANULARITY));
        }
        return SharedConstants.ExpirationValidation.DAY;
    }

    /**
     * True when a granularity is stored, or when the protocol version is below 3. For example,
     * version 2 with no granularity gives true, while version 3 with no granularity gives false.
     */
    public boolean haveExpirationUnits() {
        if (propertyMap.haveValue(SharedConstants.PropName.EXPIRATION_GRANULARITY)
                || (propertyMap.getIntValue(SharedConstants.PropName.PROTOCOL_VERSION) < 3)) {
            return true;
        }
        return false;
    }

    /**
     * Falls back to DAY whenever getBorrowGranularity returns null, which includes the case where
     * no granularity is stored.
     */
    public SharedConstants.ExpirationUnits getExpirationUnits() {
        SharedConstants.ExpirationUnits units = getBorrowGranularity();
        if (units == null) {
            return SharedConstants.ExpirationUnits.DAY;
        }
        return units;
    }

    /**
     * Returns null rather than a default when the key is absent, so callers can tell "unset" apart
     * from DAY.
     */
    public SharedConstants.ExpirationUnits getBorrowGranularity() {
        if (propertyMap.haveValue(SharedConstants.PropName.EXPIRATION_GRANULARITY)) {
            return SharedConstants.ExpirationUnits.findId(propertyMap
                    .getIntValue(SharedConstants.PropName.EXPIRATION_GRANULARITY));
        } else {
            return null;
        }
    }

    public void setExpirationGranularity(SharedConstants.ExpirationValidation expirationGranularity) {
        propertyMap.setIntValue(SharedConstants.PropName.EXPIRATION_GRANULARITY, expirationGranularity.getId());
    }

    public void setExpirationUnits(SharedConstants.ExpirationUnits expirationUnits) {
        setBorrowGranularity(expirationUnits);
    }

    /**
     * Null removes the stored value, after which getExpirationGranularity and getExpirationUnits
     * fall back to DAY.
     */
    public void setBorrowGranularity(SharedConstants.ExpirationUnits borrowGranularity) {
        if (borrowGranularity == null) {
            propertyMap.removeAllValues(SharedConstants.PropName.EXPIRATION_GRANULARITY);
            return;
        }
        propertyMap.setIntValue(SharedConstants.PropName.EXPIRATION_GRANULARITY, borrowGranularity.getId());
    }

    /**
     * Returns UNKNOWN both when nothing is stored and when findId yields null for the stored id.
     */
    public SharedConstants.MachineType getMachineType() {
        SharedConstants.MachineType machineType = null;
        if (propertyMap.haveValue(SharedConstants.PropName.MACHINE_TYPE)) {
            machineType = SharedConstants.MachineType.findId(propertyMap
                    .getIntValue(SharedConstants.PropName.MACHINE_TYPE));
        }
        if (machineType == null) {
            return SharedConstants.MachineType.UNKNOWN;
        }
        return machineType;
    }

    public void setMachineType(SharedConstants.MachineType machineType) {
        propertyMap.setIntValue(SharedConstants.PropName.MACHINE_TYPE, machineType.getId());
    }

    public Dictionary getVmInfo() {
        return propertyMap.getDictionaryValue(SharedConstants.PropName.VIRTUAL_MACHINE_INFO);
    }

    public void setVmInfo(Dictionary vmInfo) {
        propertyMap.setDictionaryValue(vmInfo, SharedConstants.PropName.VIRTUAL_MACHINE_INFO);
    }

    /**
     * True if the TRUSTED_CLIENT marker exists, or if the profile type is SAAS or GLS. The profile
     * check runs only when the marker is absent.
     */
    public boolean isTrusted() {
        if (propertyMap.haveValue(SharedConstants.PropName.TRUSTED_CLIENT)) {
            return true;
        }
        SharedConstants.ClientProfileType profileType = SharedConstants.ClientProfileType.findId(propertyMap
                .getIntValue(SharedConstants.PropName.CLIENT_PROFILE_TYPE));
        if (profileType == SharedConstants.ClientProfileType.SAAS
                || profileType == SharedConstants.ClientProfileType.GLS) {
            return true;
        }
        return false;
    }

    public void setClientProfileType(SharedConstants.ClientProfileType profileType) {
        propertyMap.setIntValue(SharedConstants.PropName.CLIENT_PROFILE_TYPE, profileType.getId());
    }

    /**
     * True writes both the SAAS profile and the marker. False removes both, so it also clears any
     * profile set earlier through setClientProfileType.
     */
    public void setTrusted(boolean isTrusted) {
        if (isTrusted) {
            propertyMap.setIntValue(SharedConstants.PropName.CLIENT_PROFILE_TYPE, SharedConstants.ClientProfileType.SAAS
                    .getId());
            propertyMap.setNullValue(SharedConstants.PropName.TRUSTED_CLIENT);
            return;
        }
        propertyMap.removeAllValues(SharedConstants.PropName.CLIENT_PROFILE_TYPE);
        propertyMap.removeAllValues(SharedConstants.PropName.TRUSTED_CLIENT);
    }

    /**
     * An explicit REQUEST_OPERATION takes precedence over the NO_LICENSE_REQUIRED marker, and
     * REQUEST is the default. For example, only the marker present gives REPORT; the marker plus a
     * stored operation gives the stored operation; neither gives REQUEST.
     */
    public SharedConstants.RequestOperation getRequestOperation() {
        SharedConstants.RequestOperation requestOp = null;
        if (propertyMap.haveValue(SharedConstants.PropName.NO_LICENSE_REQUIRED)) {
            requestOp = SharedConstants.RequestOperation.REPORT;
        }

        if (propertyMap.haveValue(SharedConstants.PropName.REQUEST_OPERATION)) {
            requestOp = SharedConstants.RequestOperation.findId(propertyMap
                    .getIntValue(SharedConstants.PropName.REQUEST_OPERATION));
        }

        if (requestOp == null) {
            return SharedConstants.RequestOperation.REQUEST;
        }
        return requestOp;
    }

    public void setRequestOperation(SharedConstants.RequestOperation requestOp) {
        propertyMap.setIntValue(SharedConstants.PropName.REQUEST_OPERATION, requestOp.getId());
    }

    /**
     * Presence-only flag, written as a marker by the setter below.
     */
    public boolean isBufferResponseNeeded() {
        return propertyMap.haveValue(SharedConstants.PropName.SERVED_BUFFER);
    }

    public void setBufferResponseNeeded(boolean isBufferNeeded) {
        if (isBufferNeeded) {
            propertyMap.setNullValue(SharedConstants.PropName.SERVED_BUFFER);
        } else {
            propertyMap.removeAllValues(SharedConstants.PropName.SERVED_BUFFER);
        }
    }

    /**
     * Presence-only flag, written as a marker by the setter below.
     */
    public boolean isOverageControlEnabled() {
        return propertyMap.haveValue(SharedConstants.PropName.SERVER_OVERAGE_CONTROL_ENABLED);
    }

    public void setOverageControlEnabled(boolean isOverageControlEnabled) {
        if (isOverageControlEnabled) {
            propertyMap.setNullValue(SharedConstants.PropName.SERVER_OVERAGE_CONTROL_ENABLED);
        } else {
            propertyMap.removeAllValues(SharedConstants.PropName.SERVER_OVERAGE_CONTROL_ENABLED);
        }
    }

    /**
     * Returns null when unset instead of a default timestamp.
     */
    public Timestamp getMaintenanceIntervalEnd() {
        if (propertyMap.haveValue(SharedConstants.PropName.MAINTENANCE_INTERVAL_END)) {
            return propertyMap.getTimestampValue(SharedConstants.PropName.MAINTENANCE_INTERVAL_END);
        }
        return null;
    }

    /**
     * A timestamp with zero seconds clears the property, after which the getter returns null. The
     * argument must be non-null.
     */
    public void setMaintenanceIntervalEnd(Timestamp maintenanceIntervalEnd) {
        if (maintenanceIntervalEnd.getSeconds() != 0L) {
            propertyMap.setTimestampValue(SharedConstants.PropName.MAINTENANCE_INTERVAL_END, maintenanceIntervalEnd);
        } else {
            propertyMap.removeAllValues(SharedConstants.PropName.MAINTENANCE_INTERVAL_END);
        }
    }

    public int getServerInstance() {
        return propertyMap.getIntValue(SharedConstants.PropName.SERVER_INSTANCE);
    }

    public void setServerInstance(int serverInstance) {
        propertyMap.setIntValue(SharedConstants.PropName.SERVER_INSTANCE, serverInstance);
    }

    /**
     * Returns null when unset.
     */
    public Timestamp getBindingGracePeriodEnd() {
        if (propertyMap.haveValue(SharedConstants.PropName.BINDING_GRACE_PERIOD_END)) {
            return propertyMap.getTimestampValue(SharedConstants.PropName.BINDING_GRACE_PERIOD_END);
        }
        return null;
    }

    /**
     * Unlike setMaintenanceIntervalEnd, a zero-seconds timestamp is ignored rather than clearing
     * the key, so any earlier value stays.
     */
    public void setBindingGracePeriodEnd(Timestamp bindingGracePeriodEnd) {
        if (bindingGracePeriodEnd.getSeconds() != 0L) {
            propertyMap.setTimestampValue(SharedConstants.PropName.BINDING_GRACE_PERIOD_END, bindingGracePeriodEnd);
        }
    }

    /**
     * Defaults to NO when nothing is stored.
     */
    public SharedConstants.BindingBreakType getBindingBreakType() {
        if (propertyMap.haveValue(SharedConstants.PropName.BINDING_BREAK_TYPE)) {
            return SharedConstants.BindingBreakType.findId(propertyMap
                    .getIntValue(SharedConstants.PropName.BINDING_BREAK_TYPE));
        }
        return SharedConstants.BindingBreakType.NO;
    }

    public void setBindingBreakType(SharedConstants.BindingBreakType bindingBreakType) {
        propertyMap.setIntValue(SharedConstants.PropName.BINDING_BREAK_TYPE, bindingBreakType.getId());
    }

    /**
     * Null when no backup server struct is stored. Otherwise the host id is rebuilt from that
     * struct by HostId.newInstance.
     */
    public HostId getBackupServerId() {
        HostId result = null;
        if (propertyMap.haveValue(SharedConstants.PropName.BACKUP_SERVER)) {
            PropertyMap values = propertyMap.getStructValue(SharedConstants.PropName.BACKUP_SERVER);
            result = HostId.newInstance(values);
        }
        return result;
    }

    /**
     * Wraps the host id in a HostIdStruct and stores the property map that getProperties(0)
     * returns under BACKUP_SERVER, which is the struct getBackupServerId reads back.
     */
    public void setBackupServerId(HostId backupServer) {
        HostIdStruct hostId = new HostIdStruct(backupServer);
        propertyMap.setStructValue(SharedConstants.PropName.BACKUP_SERVER, hostId.getProperties(0));
    }

    /**
     * Presence-only flag: true adds the marker and false removes it.
     */
    public void setRequestAll(boolean requestAllFeatures) {
        if (requestAllFeatures) {
            propertyMap.setNullValue(SharedConstants.PropName.CAPABILITY_DESIRED_FEATURES_ALL);
        } else {
            propertyMap.removeAllValues(SharedConstants.PropName.CAPABILITY_DESIRED_FEATURES_ALL);
        }
    }

    public boolean isRequestAll() {
        return propertyMap.haveValue(SharedConstants.PropName.CAPABILITY_DESIRED_FEATURES_ALL);
    }
}
