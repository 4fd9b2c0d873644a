package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.HostIdType;
import com.tellenix.lm.SharedConstants.MachineType;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.PropSigSource;
import com.tellenix.lm.SharedConstants.PropTimeUnits;
import com.tellenix.lm.binary.Record.PropertyMap;
import com.tellenix.lm.signer.Signer;

/**
 * <code>CapabilityResponseRecord</code> class represents the server generated
 * response record for a capability request.
 *
 */
public class CapabilityResponseRecord extends FeatureRecord {

	/**
	 * Creates a {@link CapabilityResponseRecord} with default values for the
	 * various fields
	 */
	public CapabilityResponseRecord() {
		this(null, 0, 0);
	}

	/**
	 * Creates a {@link CapabilityResponseRecord} with the specified lifetime.
	 *
	 * @param lifetime
	 *            - the lifetime of the capability response
	 */
	public CapabilityResponseRecord(final int lifetime) {
		this(null, lifetime, 0);
	}

	/**
	 * Creates a {@link CapabilityResponseRecord} with the specified lifetime
	 * and last update time.
	 *
	 * @param lifetime
	 *            - the lifetime of the capability response
	 * @param lastUpdate
	 *            - the last update time in seconds; a value &lt;= 0 means the
	 *            current system time
	 */
	public CapabilityResponseRecord(final int lifetime, final long lastUpdate) {
		this(null, lifetime, lastUpdate);
	}

	/**
	 * Creates a {@link CapabilityResponseRecord} with the specified lifetime
	 * and last update time.
	 *
	 * @param lifetime
	 *            - the lifetime of the capability response
	 * @param lastUpdate
	 *            - the last update time in seconds; a value &lt;= 0 means the
	 *            current system time
	 * @param milliSeconds
	 *            - the milli-seconds component of the last update time
	 */
	public CapabilityResponseRecord(final int lifetime, final long lastUpdate, final int milliSeconds) {
		this(null, lifetime, lastUpdate, milliSeconds, false);
	}

	/**
	 * Creates a {@link CapabilityResponseRecord} with the specified signer and
	 * lifetime.
	 *
	 * @param signer
	 *            - the signer that will be used generate signatures for the
	 *            {@link CapabilityResponseRecord} when the record is built
	 * @param lifetime
	 *            - the lifetime of the capability response
	 */
	public CapabilityResponseRecord(final Signer signer, final int lifetime) {
		this(signer, lifetime, 0);
	}

	/**
	 * Creates a {@link CapabilityResponseRecord} with the specified signer,
	 * lifetime and last update time.
	 *
	 * @param signer
	 *            - the signer that will be used generate signatures for the
	 *            {@link CapabilityResponseRecord} when the record is built
	 * @param lifetime
	 *            - the lifetime of the capability response
	 * @param lastUpdate
	 *            - the last update time in seconds; a value &lt;= 0 means the
	 *            current system time
	 */
	public CapabilityResponseRecord(final Signer signer, final int lifetime, final long lastUpdate) {
		this(signer, lifetime, lastUpdate, 0, false);
	}

	/**
	 * Creates a {@link CapabilityResponseRecord} with the specified signer,
	 * lifetime and last update time.
	 *
	 * @param signer
	 *            - the signer that will be used generate signatures for the
	 *            {@link CapabilityResponseRecord} when the record is built
	 * @param lifetime
	 *            - the lifetime of the capability response
	 * @param lastUpdate
	 *            - the last update time in seconds; a value &lt;= 0 means the
	 *            current system time
	 * @param milliSeconds
	 *            - the milli-seconds component of the last update time
	 */
	public CapabilityResponseRecord(final Signer signer, final int lifetime, final long lastUpdate, final int milliSeconds) {
		this(signer, lifetime, lastUpdate, milliSeconds, false);
	}

	/**
	 * Creates a {@link CapabilityResponseRecord} with the specified signer,
	 * lifetime and last update time.
	 *
	 * @param signer
	 *            - the signer that will be used generate signatures for the
	 *            {@link CapabilityResponseRecord} when the record is built
	 * @param lifetime
	 *            - the lifetime of the capability response
	 * @param lastUpdateTime
	 *            - the last update time in seconds; a value &lt;= 0 means the
	 *            current system time
	 * @param bufferResponse
	 *            - if <code>true</code> the message type generated for the
	 *            capability response will be buffer capability response
	 */
	public CapabilityResponseRecord(final Signer signer, final int lifetime, final long lastUpdateTime,
			final boolean bufferResponse) {
		this(signer, lifetime, lastUpdateTime, 0, bufferResponse);
	}

	/**
	 * Creates a {@link CapabilityResponseRecord} with the specified signer,
	 * lifetime and last update timestamp.
	 *
	 * @param signer
	 *            - the signer that will be used generate signatures for the
	 *            {@link CapabilityResponseRecord} when the record is built
	 * @param lifetime
	 *            - the lifetime of the capability response
	 * @param lastUpdate
	 *            - the last update time stamp
	 * @param bufferResponse
	 *            - if <code>true</code> the message type generated for the
	 *            capability response will be buffer capability response
	 */
	public CapabilityResponseRecord(final Signer signer, final int lifetime, final Timestamp lastUpdate,
			final boolean bufferResponse) {
		// The last update time is set after delegation, so the private constructor's
		// initialisation runs first and cannot overwrite it.
		this(signer, lifetime, bufferResponse);
		setLastUpdateTimestamp(lastUpdate);
	}

	/**
	 * Creates a {@link CapabilityResponseRecord} with the specified signer,
	 * lifetime and last update time.
	 *
	 * @param signer
	 *            - the signer that will be used generate signatures for the
	 *            {@link CapabilityResponseRecord} when the record is built
	 * @param lifetime
	 *            - the lifetime of the capability response
	 * @param lastUpdate
	 *            - the last update time in seconds; a value &lt;= 0 means the
	 *            current system time
	 * @param milliSeconds
	 *            - the milli-seconds component of the last update time
	 * @param bufferResponse
	 *            - if <code>true</code> the message type generated for the
	 *            capability response will be buffer capability response
	 */
	public CapabilityResponseRecord(final Signer signer, final int lifetime, final long lastUpdate, final int milliSeconds,
			final boolean bufferResponse) {
		this(signer, lifetime, bufferResponse);
		setLastUpdateTime(lastUpdate, milliSeconds);
	}

	private CapabilityResponseRecord(final Signer signer, final int lifetime, final boolean bufferResponse) {
		// The message type is fixed here from bufferResponse. setServed and setBufferResponse can
		// later switch it. Both setters fall back to the plain capability response type when given
		// false, so clearing one flag also clears the other type.
		super(signer, bufferResponse ? PropMessageType.BUFFER_CAPABILITY_RESPONSE : PropMessageType.CAPABILITY_RESPONSE);

		// initDefaults must run after the super constructor so these property name mappings
		// replace whatever FeatureRecord set up. It runs before setLifetime writes into the
		// property map.
		initDefaults();
		setDefaultSource();
		setLifetime(lifetime);
	}

	/**
	 * Creates a {@link CapabilityResponseRecord} from the specified property
	 * map.
	 *
	 * @param propertyMap
	 *            - the {@link PropertyMap} used to create the record
	 * @param backoffice
	 *            - the signer used when the signature source is the back office
	 * @param vendor
	 *            - the signer used for any other signature source
	 */
	public CapabilityResponseRecord(final PropertyMap propertyMap, final Signer backoffice, final Signer vendor) {
		super(propertyMap);

		// The map-based constructor does not call setDefaultSource or setLifetime. Source and
		// lifetime therefore come only from the supplied property map.
		initDefaults();

		// The secondary signer slot is always bound to the back office source, whatever the
		// record's own signature source is.
		signer2 = backoffice;
		signatureSource2 = PropSigSource.BACK_OFFICE;

		// The signer is chosen from the signature source read out of the property map. Back office
		// records use the back office signer, and every other source uses the vendor signer.
		// Either signer may be null when built from the one-argument map constructor.
		signer = getSignatureSource() == PropSigSource.BACK_OFFICE ? signer2 : vendor;
	}

	/**
	 * Creates a {@link CapabilityResponseRecord} from the specified property
	 * map.
	 *
	 * @param propertyMap
	 *            - the {@link PropertyMap} used to create the record
	 */
	public CapabilityResponseRecord(final PropertyMap propertyMap) {
		this(propertyMap, null, null);
	}

	/**
	 * Determines if the specified {@link PropertyMap} has a message type that
	 * can be used to construct a {@link CapabilityResponseRecord}
	 *
	 * @param propertyMap
	 *            - the {@link PropertyMap} to be checked
	 * @return <code>true</code> if the message type is a capability response,
	 *         served capability response or buffer capability response
	 */
	public static boolean isValidMessageType(final PropertyMap propertyMap) {
		// All three response variants are accepted. isServed and isBufferResponse can each be true
		// for a record built from such a map.
		return (propertyMap.isMessageType(PropMessageType.CAPABILITY_RESPONSE) ||
				propertyMap.isMessageType(PropMessageType.SERVED_CAPABILITY_RESPONSE) ||
				propertyMap.isMessageType(PropMessageType.BUFFER_CAPABILITY_RESPONSE)) ? true : false;
	}

	/**
	 * Initialize the id and type properties.
	 */
	private void initDefaults() {
		// Target and source ids map to the requesting host and the server. The transaction id
		// accessors below read and write the target id, which means they share storage with the
		// request host id property.
		targetIdProp = PropName.REQUEST_HOST_ID;
		targetIdTypeProp = PropName.REQUEST_HOST_ID_TYPE;
		sourceIdProp = PropName.SERVER_ID;
		sourceIdTypeProp = PropName.SERVER_ID_TYPE;

		// Capability responses always allow metered features and overdraft by default. Both record
		// construction paths call this method.
		setMeteredFeaturesAllowed(true);
		setOverdraftAllowed(true);
	}

	/**
	 * Returns if this capability response has the served capability response
	 * message type.
	 *
	 * @return <code>true</code> if this capability response is served
	 */
	public boolean isServed() {
		return propertyMap.isMessageType(PropMessageType.SERVED_CAPABILITY_RESPONSE);
	}

	/**
	 * Sets the served attribute for this capability response by switching the
	 * message type between served capability response and capability response.
	 *
	 * @param served
	 *            if <code>true</code> indicates that the
	 *            {@link CapabilityResponseRecord} is served
	 */
	public void setServed(final boolean served) {
		// The local field and the property map are updated together so the two stay in step.
		// isServed reads only the property map.
		this.messageType = served ? PropMessageType.SERVED_CAPABILITY_RESPONSE : PropMessageType.CAPABILITY_RESPONSE;
		propertyMap.setMessageType(this.messageType);
	}

	/**
	 * Returns <code>true</code> if this response record has the buffer
	 * capability response message type.
	 *
	 * @return <code>true</code> if this is a buffer capability response
	 */
	public boolean isBufferResponse() {
		return propertyMap.isMessageType(PropMessageType.BUFFER_CAPABILITY_RESPONSE);
	}

	/**
	 * @param isBufferResponse
	 *            if <code>true</code> the message type is set to buffer
	 *            capability response, otherwise to capability response
	 */
	public void setBufferResponse(final boolean isBufferResponse) {
		// Passing false resets the type to capability response even if the record was previously
		// served.
		this.messageType = isBufferResponse ? PropMessageType.BUFFER_CAPABILITY_RESPONSE
				: PropMessageType.CAPABILITY_RESPONSE;
		propertyMap.setMessageType(this.messageType);
	}

	/**
	 * Return the {@link FneVersion} of this {@link CapabilityResponseRecord}
	 * object.
	 *
	 * @return The {@link FneVersion} of this object.
	 */
	@Override
	public FneVersion getFneVersion() {
		return propertyMap.getFneVersion();
	}

	/**
	 * Gets the vendor dictionary
	 *
	 * @return the vendor dictionary
	 */
	public Dictionary getVendorDictionary() {
		return propertyMap.getDictionaryValue(PropName.DICTIONARY);
	}

	/**
	 * Sets the vendor dictionary.
	 *
	 * @param dictionary
	 *            the dictionary to set
	 */
	public void setVendorDictionary(final Dictionary dictionary) {
		propertyMap.setDictionaryValue(dictionary, PropName.DICTIONARY);
	}

	/**
	 * Gets the transaction id(s).
	 *
	 * @return the transaction ids
	 */
	public String[] getTransactionIds() {
		return getTargetIds();
	}

	/**
	 * Sets the transaction id.
	 *
	 * @param transactionId
	 *            the transaction id
	 */
	public void setTransactionId(final String transactionId) {
		setTargetId(transactionId);
	}

	/**
	 * Sets the transaction ids.
	 *
	 * @param transactionIds
	 *            the transaction ids
	 */
	public void setTransactionIds(final String[] transactionIds) {
		setTargetIds(transactionIds);
	}

	/**
	 * Gets the transaction id type from the property map
	 *
	 * @return the transaction id type
	 */
	public HostIdType getTransactionIdType() {
		return getTargetIdType();
	}

	/**
	 * Sets the transaction id type of record
	 *
	 * @param type
	 *            the transaction id type
	 */
	public void setTransactionIdType(final HostIdType type) {
		setTargetIdType(type);
	}

	/**
	 * @return the lifetime of the capability response
	 */
	public int getLifetime() {
		return propertyMap.getIntValue(PropName.CAPABILITY_RESPONSE_LIFETIME);
	}

	/**
	 * Set the capability response lifetime
	 *
	 * @param lifetime
	 *            the lifetime to set
	 */
	public void setLifetime(final int lifetime) {
		propertyMap.setIntValue(PropName.CAPABILITY_RESPONSE_LIFETIME, lifetime);
	}

	/**
	 * Gets the last update time in seconds.
	 *
	 * @return the last update time in seconds
	 */
	public long getLastUpdateTime() {
		return propertyMap.getLongValue(PropName.LAST_RESPONSE_TIME_LOW);
	}

	/**
	 * Gets the milli-seconds part of the last update time.
	 *
	 * @return the last update time millis
	 */
	public int getLastUpdateTimeMilliSeconds() {
		return propertyMap.getIntValue(PropName.LAST_RESPONSE_TIME_MILLISECONDS);
	}

	/**
	 * Gets the last update time.
	 *
	 * @return the last update time timestamp
	 */
	public Timestamp getLastUpdateTimestamp() {
		// Seconds and milliseconds are kept as two properties and joined here as seconds times
		// 1000 plus the millisecond part. For example, 1700000000 seconds and 250 ms give
		// 1700000000250 ms. The multiply is done in long arithmetic (1000L), so large second
		// counts do not overflow int.
		return new Timestamp((1000L * getLastUpdateTime()) + getLastUpdateTimeMilliSeconds(), PropTimeUnits.MILLISECONDS);
	}

	/**
	 * Sets the last update time in seconds since the epoch. If update time is
	 * set to <= 0 it will automatically be set to current system time
	 *
	 * @param lastUpdateTime
	 *            the update time to set
	 */
	public void setLastUpdateTime(final long lastUpdateTime) {
		setLastUpdateTime(lastUpdateTime, 0);
	}

	/**
	 * Sets the last update time in seconds since the epoch. If update time is
	 * set to <= 0 it will automatically be set to current system time
	 *
	 * @param lastUpdateTime
	 *            the update time to set
	 * @param milliseconds
	 *            a value in the range 0 - 999, otherwise 0 is used
	 */
	public void setLastUpdateTime(final long lastUpdateTime, int milliseconds) {
		long updateSeconds = lastUpdateTime;

		// A non-positive seconds value means "now". In that case any milliseconds argument is
		// ignored and both parts come from one System.currentTimeMillis() reading, so they stay
		// consistent. For example, 1700000000250 ms splits into 1700000000 s and 250 ms.
		if (updateSeconds <= 0) {
			final long currentTime = System.currentTimeMillis();
			updateSeconds = currentTime / 1000;
			milliseconds = (int) (currentTime % 1000);
		} else if (milliseconds < 0 || milliseconds > 999) {
			milliseconds = 0;
		}

		propertyMap.setLongValue(PropName.LAST_RESPONSE_TIME_LOW, updateSeconds);
		propertyMap.setIntValue(PropName.LAST_RESPONSE_TIME_MILLISECONDS, milliseconds);
	}

	/**
	 * Sets the last update time. A <code>null</code> time stamp sets the
	 * current system time.
	 *
	 * @param lastUpdate
	 *            the last update time stamp
	 */
	public void setLastUpdateTimestamp(final Timestamp lastUpdate) {
		// A null timestamp is sent through the seconds path with 0, which means the current system
		// time.
		if (lastUpdate == null) {
			setLastUpdateTime(0, 0);
			return;
		}
		// Only the sub-second remainder of the timestamp's millisecond value is passed on, so it
		// always falls within 0 to 999 for non-negative values. A timestamp at or before the epoch
		// has seconds <= 0 and is therefore replaced by the current time.
		setLastUpdateTime(lastUpdate.getSeconds(), (int) (lastUpdate.getMilliseconds() % 1000));
	}

	/**
	 * Gets the machine type
	 *
	 * @return the machine type, or {@link MachineType#UNKNOWN} if not set or
	 *         not recognized
	 */
	public MachineType getMachineType() {
		MachineType machineType = null;
		if (propertyMap.haveValue(PropName.MACHINE_TYPE)) {
			// An id with no matching machine type gives null here. That case is treated like a
			// missing property and reported as UNKNOWN.
			machineType = MachineType.findId(propertyMap.getIntValue(PropName.MACHINE_TYPE));
		}

		if (machineType == null) {
			machineType = MachineType.UNKNOWN;
		}
		return machineType;
	}

	/**
	 * Sets the machine type of record
	 *
	 * @param type
	 *            the machine type to set
	 */
	public void setMachineType(final MachineType type) {
		// A null type is not guarded, so type.getId() is called on it directly.
		propertyMap.setIntValue(PropName.MACHINE_TYPE, type.getId());
	}

	/**
	 * Gets the VM info
	 *
	 * @return the VM info dictionary
	 */
	public Dictionary getVmInfo() {
		return propertyMap.getDictionaryValue(PropName.VIRTUAL_MACHINE_INFO);
	}

	/**
	 * Sets the VM info dictionary
	 *
	 * @param vmInfo
	 *            the VM info dictionary to set
	 */
	public void setVmInfo(final Dictionary vmInfo) {
		propertyMap.setDictionaryValue(vmInfo, PropName.VIRTUAL_MACHINE_INFO);
	}

	/**
	 * Gets the license renew interval of the license server.
	 *
	 * @return the renew interval
	 */
	public int getRenewInterval() {
		return propertyMap.getIntValue(PropName.SERVER_LICENSE_RENEW_INTERVAL);
	}

	/**
	 * Sets the license renew interval of the license server.
	 *
	 * @param renewInterval
	 *            the renew interval to set
	 */
	public void setRenewInterval(final int renewInterval) {
		propertyMap.setIntValue(PropName.SERVER_LICENSE_RENEW_INTERVAL, renewInterval);
	}

	/**
	 * Gets the server name.
	 *
	 * @return the server name
	 */
	public String getServerName() {
		return propertyMap.getStringValue(PropName.SERVER_NAME);
	}

	/**
	 * Sets the server name.
	 *
	 * @param serverName
	 *            the serverName to set
	 */
	public void setServerName(final String serverName) {
		propertyMap.setStringValue(PropName.SERVER_NAME, serverName);
	}

	/**
	 * Gets the server primary URI.
	 *
	 * @return the server primary URI
	 */
	public String getServerPrimaryURI() {
		return propertyMap.getStringValue(PropName.SERVER_MAIN_URI);
	}

	/**
	 * Sets the server primary URI.
	 *
	 * @param serverPrimaryURI
	 *            the server primary URI to set
	 */
	public void setServerPrimaryURI(final String serverPrimaryURI) {
		propertyMap.setStringValue(PropName.SERVER_MAIN_URI, serverPrimaryURI);
	}

	/**
	 * Gets the server backup URI.
	 *
	 * @return the server backup URI
	 */
	public String getServerBackupURI() {
		return propertyMap.getStringValue(PropName.SERVER_BACKUP_URI);
	}

	/**
	 * Sets the server backup URI.
	 *
	 * @param serverBackupURI
	 *            the server backup URI to set
	 */
	public void setServerBackupURI(final String serverBackupURI) {
		propertyMap.setStringValue(PropName.SERVER_BACKUP_URI, serverBackupURI);
	}

	public void addMeteredFeature(final MeteredFeature feature) {
		propertyMap.addStructValue(PropName.METERED_FEATURE, feature);
	}

	/**
	 * Adds the specified served feature to this record.
	 *
	 * @param feature
	 *            the served feature to add
	 */
	public void addServedFeature(final ServedFeature feature) {
		// Each call adds another served license entry, so features build up rather than replace
		// one another.
		propertyMap.addStructValue(PropName.SERVED_LICENSE, feature);
	}

	/**
	 * Determines if the response indicates that a confirmation request is needed.
	 *
	 * @return <code>true</code> to indicate confirmation request is required
	 */
	public boolean isConfirmationRequestNeeded() {
		return propertyMap.haveValue(PropName.CONFIRMATION_REQUEST_NEEDED);
	}

	/**
	 * Sets the indication to request capability confirmation from the client.
	 *
	 * @param confirmationRequestNeeded
	 *            <code>true</code> if confirmation request is required
	 */
	public void setConfirmationRequestNeeded(final boolean confirmationRequestNeeded) {
		if (confirmationRequestNeeded) {
			// These flags are stored as present-or-absent null values. Setting one writes a null
			// value, clearing it removes every value, and the getters only test for presence.
			propertyMap.setNullValue(PropName.CONFIRMATION_REQUEST_NEEDED);
		} else {
			propertyMap.removeAllValues(PropName.CONFIRMATION_REQUEST_NEEDED);
		}
	}

	/**
	 * @return <code>true</code> if the clone suspect flag is set.
	 */
	public boolean isCloneSuspect() {
		return propertyMap.haveValue(PropName.CLONE_SUSPECT);
	}

	/**
	 * @param isCloneSuspect
	 *            <code>true</code> to set the clone suspect flag,
	 *            <code>false</code> to remove it.
	 */
	public void setCloneSuspect(final boolean isCloneSuspect) {
		if (isCloneSuspect) {
			propertyMap.setNullValue(PropName.CLONE_SUSPECT);
		} else {
			propertyMap.removeAllValues(PropName.CLONE_SUSPECT);
		}
	}

	/**
	 * Gets the correlation id.
	 *
	 * @return the correlation id, or <code>null</code> if not set
	 */
	public String getCorrelationId() {
		// Absent ids come back as null through the OrNull getter, unlike getServerName and the URI
		// getters, which use getStringValue.
		return propertyMap.getStringValueOrNull(PropName.CORRELATION_ID);
	}

	/**
	 * Sets the correlation id
	 *
	 * @param correlationId
	 *            the correlation id
	 */
	public void setCorrelationId(final String correlationId) {
		propertyMap.setStringValue(PropName.CORRELATION_ID, correlationId);
	}

	/**
	 * Gets the enterprise id.
	 *
	 * @return the enterprise id
	 */
	public String getEnterpriseId() {
		return propertyMap.getStringValueOrNull(PropName.ENTERPRISE_ID);
	}

	/**
	 * Sets the enterprise id
	 *
	 * @param enterpriseId
	 *            the enterprise id
	 */
	public void setEnterpriseId(final String enterpriseId) {
		propertyMap.setStringValue(PropName.ENTERPRISE_ID, enterpriseId);
	}

	/**
	 * Gets the requestor id
	 *
	 * @return the requestor id
	 */
	public String getRequestorId() {
		return propertyMap.getStringValueOrNull(PropName.REQUESTOR_ID);
	}

	/**
	 * Sets the requestor id.
	 *
	 * @param requestorId
	 *            the requestor id
	 */
	public void setRequestorId(final String requestorId) {
		propertyMap.setStringValue(PropName.REQUESTOR_ID, requestorId);
	}

	/**
	 * Gets the identifier of the server instance that issued this response.
	 *
	 * @return instance identifier of the server instance that sent this response
	 */
	public int getServerInstance() {
		return propertyMap.getIntValue(PropName.SERVER_INSTANCE);
	}

	/**
	 * Sets the identifier of the server instance that issued this response.
	 *
	 * @param serverInstance
	 *            instance identifier of the server instance
	 */
	public void setServerInstance(final int serverInstance) {
		propertyMap.setIntValue(PropName.SERVER_INSTANCE, serverInstance);
	}

	/**
	 * Sets the reset binding.
	 */
	public void resetBinding() {
		// The binding reset is a presence flag only. No method here removes it again.
		propertyMap.setNullValue(PropName.RESET_BINDING);
	}

	/**
	 * Returns the status of the reset binding
	 *
	 * @return true if set, otherwise false.
	 */
	public boolean isResetBindingSet() {
		return propertyMap.haveValue(PropName.RESET_BINDING);
	}

	/**
	 * Set/Resets the preview response property value.
	 *
	 * @param isPreviewResponse <code>true</code> to set the property, else
	 *                          <code>false</code> to reset the property.
	 */
	public void setPreviewResponse(boolean isPreviewResponse) {
		if (isPreviewResponse) {
			propertyMap.setNullValue(PropName.PREVIEW_RESPONSE);
		} else {
			propertyMap.removeAllValues(PropName.PREVIEW_RESPONSE);
		}
	}

	/**
	 * Returns <code>true</code> if the preview response property is set.
	 *
	 * @return <code>true</code> if capability response is a preview response
	 */
	public boolean isPreviewResponse() {
		return propertyMap.haveValue(PropName.PREVIEW_RESPONSE);
	}
}
