package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.HostIdType;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import static com.tellenix.lm.SharedConstants.PropName.HOST_UUID;
import static com.tellenix.lm.SharedConstants.PropName.MESSAGE_TIME;
import static com.tellenix.lm.SharedConstants.PropName.SOURCE_ID;
import static com.tellenix.lm.SharedConstants.PropName.SOURCE_ID_TYPE;
import static com.tellenix.lm.SharedConstants.PropName.TARGET_ID;
import static com.tellenix.lm.SharedConstants.PropName.TARGET_ID_TYPE;

/**
 * Signed record for messages carrying source and target host ids, a message
 * time, a host UUID and a status list.
 */
public class MessageRecord extends SignedRecord {

	
	/// Constructors ----------------------------------------------------------
	
	public MessageRecord(Record.PropertyMap propMap) {
		super(propMap);
		// The status list is held apart from the property map, so it must be loaded from the map
		// here; otherwise getStatusList would return an empty list for a parsed record.
		loadStatusList();
	}
	
	public MessageRecord(Signer signer, PropMessageType msgType) {
		// No status list is loaded here; a new record starts with an empty StatusList.
		super(signer, msgType);
	}
	
	

	/// Public operations -----------------------------------------------------

	public String getTargetId() {
		return propertyMap.getStringValue(targetIdProp);
	}

	public String[] getTargetIds() {
		return propertyMap.getStringValues(targetIdProp);
	}

	/** 
	 * Set the single target id in message.
	 * Equivalent to calling {@link removeAllValues} followed by {@link addTargetId}.
	 * @param targetId Target identifier.
	 * @see #addTargetId(String)
	 */
	public void setTargetId(String targetId) {
		propertyMap.removeAllValues(targetIdProp);
		addTargetId(targetId);
	}

	/**
	 * Set one or more target ids in message.
	 * Equivalent to calling {@link removeAllValues} followed by {@link addTargetId}.
	 * @param targetIds Target identifiers.
	 * @see #addTargetId(String)
	 */
	public void setTargetIds(String[] targetIds) {
		propertyMap.removeAllValues(targetIdProp);
		for (String id : targetIds) {
			addTargetId(id);
		}
	}

	/**
	 * Add one target id to message.
	 * @param targetId Target identifier.
	 */
	public void addTargetId(String targetId) {
		propertyMap.addStringValue(targetIdProp, targetId);
	}

	/**
	 * Get type of target identifiers.
	 * Default type is {@link HostIdType.STRING}; an unrecognized type id
	 * yields {@link HostIdType.UNKNOWN}.
	 * @return Target identifier type.
	 */
	public HostIdType getTargetIdType() {
		// An absent type means STRING, so a message carrying only target id strings still reads
		// with a defined type.
		if ( !haveTargetIdType() ) return HostIdType.STRING;

		int value = propertyMap.getIntValue(targetIdTypeProp);
		HostIdType type = HostIdType.findId(value);
		if (type == null) {
			type = HostIdType.UNKNOWN;
		}
		
		return type;
	}

	/**
	 * @return TRUE if message contains <code>targetIdTypeProp</code> property.
	 */
	public boolean haveTargetIdType() {
		return propertyMap.haveValue(targetIdTypeProp);
	}

	/**
	 * Set the type of target identifiers.
	 * Sets <code>targetIdTypeProp</code> property.
	 * @param type Target identifier type.
	 */
	public void setTargetIdType(HostIdType type) {
		propertyMap.setIntValue(targetIdTypeProp, type.getId());
	}

	/**
	 * Get the primary source host id for a message.
	 * @return Source host id, or an empty string if none is set.
	 */
	public String getSourceId() {
		HostId sourceHostId = getSourceHostId();
		if ( sourceHostId == null ) {
			return "";
		} else {
			return sourceHostId.getValue();
		}
	}

	/**
	 * Set the primary source host id for a message.
	 * @param sourceId Source host id.
	 */
	public void setSourceId(String sourceId) {
		// The current source type is kept and only the value changes; with no source set, the type
		// is STRING.
		setSourceHostId(HostId.newInstance(getSourceIdType(), sourceId));
	}

	/**
	 * Get the primary host id type for a message.
	 * @return Primary source host id type.
	 */
	public HostIdType getSourceIdType() {
		HostId sourceHostId = getSourceHostId();
		if ( sourceHostId == null ) {
			return HostIdType.STRING;
		} else {
			return sourceHostId.getType();
		}
	}

	/**
	 * Has source host id type.
	 * @return TRUE if primary source host id type is set in this message.
	 */
	public boolean haveSourceIdType() {
		// The type counts as present when either the old-style type property or the newer list
		// property is set, since the list always carries a type for each entry.
		return ( propertyMap.haveValue(sourceIdTypeProp)
				|| propertyMap.haveValue(sourceIdsProp) );
	}

	/**
	 * Set the primary source host id type in message.
	 * @param type Host id type.
	 */
	public void setSourceIdType(HostIdType type) {
		// Re-creates the primary host id with the new type and the existing value; with no source
		// set, the value is an empty string.
		setSourceHostId(HostId.newInstance(type, getSourceId()));
	}
	
	/**
	 * Get the backup source host id for a message.
	 * @return Backup source host id, or an empty string if none is set.
	 */
	public String getBkupSourceId() {
		HostId bkupSourceHostId = getBkupSourceHostId();
		if ( bkupSourceHostId == null ) {
			return "";
		} else {
			return bkupSourceHostId.getValue();
		}
	}

	/**
	 * Set the backup source host id for a message.
	 * @param bkupSourceId Backup host id.
	 */
	public void setBkupSourceId(String bkupSourceId) {
		// As with setSourceId, the backup keeps its current type, or STRING if there is no backup
		// entry yet.
		setBkupSourceHostId(HostId.newInstance(getBkupSourceIdType(), bkupSourceId));
	}

	/**
	 * Get the backup host id type for a message.
	 * @return Backup source host id type.
	 */
	public HostIdType getBkupSourceIdType() {
		HostId bkupSourceHostId = getBkupSourceHostId();
		if ( bkupSourceHostId == null ) {
			return HostIdType.STRING;
		} else {
			return bkupSourceHostId.getType();
		}
	}

	/**
	 * Has backup source host id type.
	 * @return TRUE if backup source host id type is set in this message.
	 */
	public boolean haveBkupSourceIdType() {
		// The list always carries a type with each entry, so a backup type exists exactly when a
		// second entry exists.
		List<HostId> sourceIds = getSourceHostIds();
		return ( sourceIds.size() >= 2 );
	}

	/**
	 * Set the backup source host id type in message.
	 * @param type Host id type.
	 */
	public void setBkupSourceIdType(HostIdType type) {
		setBkupSourceHostId(HostId.newInstance(type, getBkupSourceId()));
	}

	/**
	 * ALIAS FOR {@link #getTargetId()}
	 */
	public String getTargetDeviceId() {
		return getTargetId();
	}

	/**
	 * ALIAS FOR {@link #getTargetIds()}
	 */
	public String[] getTargetDeviceIds() {
		return getTargetIds();
	}

	/**
	 * ALIAS FOR {@link #setTargetId(String)}
	 */
	public void setTargetDeviceId(String targetDeviceId) {
		setTargetId(targetDeviceId);
	}

	/** 
	 * ALIAS FOR {@link #setTargetIds(String[])}
	 */
	public void setTargetDeviceIds(String[] targetDeviceIds) {
		setTargetIds(targetDeviceIds);
	}

	/** 
	 * ALIAS FOR {@link #addTargetId(String)}
	 */
	public void addTargetDeviceId(String targetDeviceId) {
		addTargetId(targetDeviceId);
	}

	/**
	 * ALIAS FOR {@link #getTargetIdType()}
	 */
	public HostIdType getTargetDeviceIdType() {
		return getTargetIdType();
	}

	/**
	 * ALIAS FOR {@link #haveTargetIdType()}
	 */
	public boolean haveTargetDeviceIdType() {
		return haveTargetIdType();
	}

	/**
	 * ALIAS FOR {@link #setTargetIdType(HostIdType)}
	 */
	public void setTargetDeviceIdType(HostIdType type) {
		setTargetIdType(type);
	}

	/**
	 * ALIAS FOR {@link #getSourceId()}
	 */
	public String getSourceDeviceId() {
		return getSourceId();
	}

	/**
	 * ALIAS FOR {@link #setSourceId(String)}
	 */
	public void setSourceDeviceId(String sourceDeviceId) {
		setSourceId(sourceDeviceId);
	}

	/**
	 * ALIAS FOR {@link #getSourceIdType()}
	 */
	public HostIdType getSourceDeviceIdType() {
		return getSourceIdType();
	}

	/**
	 * ALIAS FOR {@link #haveSourceIdType()}
	 */
	public boolean haveSourceDeviceIdType() {
		return haveSourceIdType();
	}

	/**
	 * ALIAS FOR {@link #setSourceIdType(HostIdType)}
	 */
	public void setSourceDeviceIdType(HostIdType type) {
		setSourceIdType(type);
	}

	/**
	 * Get the primary source host id for a message.
	 * This is the first entry of {@link #getSourceHostIds()}.
	 * @return Primary source host id (or NULL if none is set).
	 */
	public HostId getSourceHostId() {
		List<HostId> sourceIdList = getSourceHostIds();
		if ( sourceIdList.isEmpty() ) return null;

		return sourceIdList.get(0);
	}

	/**
	 * Set the primary source host id for a message.
	 * This replaces the first entry of the source host id list.
	 * @param hostId Primary source host id.
	 * @throws IllegalArgumentException If hostId is NULL, since at least one
	 * source host id is required.
	 */
	public void setSourceHostId(HostId hostId) {
		if ( hostId == null ) {
			// An empty list makes setSourceHostIds throw IllegalArgumentException, so a null host
			// id is rejected rather than clearing the source.
			setSourceHostIds(new LinkedList<HostId>());
		} else {
			List<HostId> hostIdList = getSourceHostIds();
			if (hostIdList.isEmpty()) {
				hostIdList.add(hostId);
			} else {
				hostIdList.set(0, hostId);
			}
			// Writes the list back because getSourceHostIds builds a new list on each call;
			// changing it alone does not update the property map.
			setSourceHostIds(hostIdList);
		}
	}

	/**
	 * Get the optional backup source host id.
	 * This is the second entry of {@link #getSourceHostIds()}.
	 * @return Secondary source host id (or NULL if not found).
	 */
	public HostId getBkupSourceHostId() {
		List<HostId> sourceIdList = getSourceHostIds();

		if ( sourceIdList.size() < 2 ) return null;
		return sourceIdList.get(1);
	}

	/**
	 * Set the backup host id for a message.
	 * A NULL host id removes the backup entry. If no primary source host id is
	 * set, {@link #BACK_OFFICE_ID} is used as primary.
	 * @param hostId Secondary source host id.
	 */
	public void setBkupSourceHostId(HostId hostId) {
		List<HostId> sourceIdList = getSourceHostIds();

		if ( hostId == null ) {
			if ( sourceIdList.size() >= 2 ) {
				// Removes only the second entry; any entries after it shift down, so the third one
				// becomes the backup.
				sourceIdList.remove(1);
			}
		} else {
			if ( sourceIdList.isEmpty() ) {
				// sourceIds must always contain at least 1 item.
				sourceIdList.add(HostId.newInstance(BACK_OFFICE_ID_TYPE, BACK_OFFICE_ID));
			}

			if ( sourceIdList.size() < 2 ) {
				// Add new host id.
				sourceIdList.add(hostId);
			} else {
				// Change existing host id.
				sourceIdList.set(1, hostId);
			}
		}

		// Runs even when nothing changed; with a null host id and an empty list this throws
		// IllegalArgumentException.
		setSourceHostIds(sourceIdList);
	}

	/**
	 * Get primary and secondary host ids for message source.
	 * @return Source host id list (empty if none is set).
	 */
	public List<HostId> getSourceHostIds() {
		List<HostId> retval = new LinkedList<HostId>();
		// The list property takes precedence; the old-style single id is read only when the list
		// property is missing.
		if ( propertyMap.haveValue(sourceIdsProp) ) {
			HostIdStruct hostIds = new HostIdStruct(propertyMap, sourceIdsProp);
			retval = hostIds.getHostIdsList();
		} else if ( propertyMap.haveValue(sourceIdProp) ) {
			// Fall back to the old-style sourceId / sourceIdType properties.
			HostIdType type = HostIdType.STRING;
			if ( propertyMap.haveValue(sourceIdTypeProp) ) {
				int typeValue = propertyMap.getIntValue(sourceIdTypeProp);
				type = HostIdType.findId(typeValue);
				// Same fallback as getTargetIdType: an unknown numeric type becomes UNKNOWN
				// instead of null.
				if (type == null) type = HostIdType.UNKNOWN;
			}
			
			String propValue = propertyMap.getStringValue(sourceIdProp);
			HostId hostId = HostId.newInstance(type, propValue);
			retval.add(hostId);
		}
		return retval;
	}

	/**
	 * Set primary and secondary host ids for message source.
	 * @param sourceIds Source host id list.
	 * @throws IllegalArgumentException If the list is empty.
	 */
	public void setSourceHostIds(List<HostId> sourceIds) {
		// Throws before writing anything, so the map is left unchanged on an empty list.
		if ( sourceIds.isEmpty() ) throw new IllegalArgumentException("Must specify at least one host ID");

		/* Set 'sourceIds' property. */
		HostIdStruct sourceIdsStruct = new HostIdStruct(sourceIds);
		sourceIdsStruct.setOnMap(propertyMap, sourceIdsProp);

		/* Set old-style sourceId / sourceIdType properties. */
		HostId mainHostId = sourceIds.get(0);
		// The old-style single-id properties are kept in step with entry 0 of the list, so readers
		// that know only sourceId and sourceIdType see the primary id.
		propertyMap.setIntValue(sourceIdTypeProp, mainHostId.getType().getId());
		propertyMap.setStringValue(sourceIdProp, mainHostId.getValue());		
	}

	/**
	 * Get message date/time.
	 * @return Value of property <code>MESSAGE_TIME</code>.
	 */
	public Timestamp getMessageTime() {
		return propertyMap.getTimestampValue(MESSAGE_TIME);
	}
	
	/**
	 * Set time of this message.
	 * @param time Time to set to.
	 */
	public void setMessageTime(Timestamp time) {
		propertyMap.setTimestampValue(MESSAGE_TIME, time);
	}

	/** 
	 * Get host UUID property
	 * @return UUID property value.
	 */
	public byte[] getHostUUID() {
		return propertyMap.getBinaryValue(HOST_UUID);
	}

	/**
	 * @return TRUE if record contains a UUID property.
	 */
	public boolean haveHostUUID() {
		return propertyMap.haveValue(HOST_UUID);
	}

	/**
	 * Parse a UUID from string format.
	 * @param text UUID string.
	 * @return Byte representation.
	 * @throws FlxException if text cannot be parsed.
	 */
	public static byte[] parseHostUUID(String text) throws FlxException {
		return StringUtil.fromUUID(text);
	}

	/**
	 * Generate a new UUID.
	 * @return Byte representation of a new UUID.
	 * @throws FlxException if writing the UUID bytes fails.
	 */
	public static byte[] generateHostUUID() throws FlxException {
		UUID uuid = UUID.randomUUID();
		ByteWriter writer = new ByteWriter();
		try {
			// Most significant half first, matching the big-endian writeLong in
			// PropertyWriterAdapter; the result is 16 bytes.
			writer.writeLong(uuid.getMostSignificantBits());
			writer.writeLong(uuid.getLeastSignificantBits());
		} catch (IOException e) {
			throw new FlxException(e, "flxErr.unexpectedException", e.getLocalizedMessage());
		}
		return writer.getBytes();
	}

	/**
	 * Set host UUID property.
	 * @param uuid UUID to set.
	 */
	public void setHostUUID(byte[] uuid) {
		propertyMap.setBinaryValue(HOST_UUID, uuid);
	}

	public void setNeedUUID() {
		// add UUID property if not already there
		if (!haveHostUUID()) {
			// A null-valued placeholder marks that a UUID is wanted without providing one; an
			// existing UUID is kept.
			propertyMap.setNullValue(HOST_UUID);
		}
	}



	/// Backwards compatible operations ---------------------------------------

	public byte[] getDeviceUUID() {
		return getHostUUID();
	}

	public boolean haveDeviceUUID() {
		return haveHostUUID();
	}

	public static byte[] parseDeviceUUID(String text) throws FlxException {
		return StringUtil.fromUUID(text);
	}

	public void setDeviceUUID(byte[] uuid) {
		setHostUUID(uuid);
	}


	/// Record management -----------------------------------------------------

	public StatusList getStatusList() { return this.statusList; }

	public void setStatusList(StatusList statusList) {
		if ( statusList == null ) {
			// With null the current list is emptied in place rather than replaced, so any caller
			// holding it sees it cleared.
			this.statusList.clear();
		} else {
			// Keeps the caller's object itself; later changes the caller makes show up in this
			// record.
			this.statusList = statusList;
		}
	}

	public void expandStatusList() {
		// Copies the in-memory status list into the property map; changes to the list are not
		// stored until this runs.
		propertyMap.setStatusList(statusList);
	}

	private void loadStatusList() {
		setStatusList(propertyMap.getStatusList());
	}

	@Override
	protected final void setPropertyMap(Record.PropertyMap propMap) {
		super.setPropertyMap(propMap);
		// Reloads the status list whenever the map is replaced, so the list matches the new map.
		loadStatusList();
	}
	
	@Override
	protected void applySignature() throws SignerException {
		// Must run before signing so the status list is part of the signed properties; otherwise
		// later changes to the list would not be covered by the signature.
		expandStatusList();
		super.applySignature();
	}

	
	/// Protected operations --------------------------------------------------

	public static final HostIdType BACK_OFFICE_ID_TYPE = HostIdType.STRING;
	public static final String BACK_OFFICE_ID = "BACK_OFFICE";

	protected final void setDefaultSource() {
		// The id is set before the type: setSourceIdType keeps the current value, so this order
		// leaves BACK_OFFICE with type STRING.
		setSourceId(BACK_OFFICE_ID);
		setSourceIdType(BACK_OFFICE_ID_TYPE);
	}


	
	/// Private data ----------------------------------------------------------
	
	protected PropName sourceIdProp = SOURCE_ID;
	/**
	 * Private, unlike the other property names, so subclasses can rename the old-style properties
	 * but not the list property.
	 */
	private   PropName sourceIdsProp = PropName.SOURCE_IDS;
	protected PropName sourceIdTypeProp = SOURCE_ID_TYPE;
	protected PropName targetIdProp = TARGET_ID;;
	protected PropName targetIdTypeProp = TARGET_ID_TYPE;;
	
	/**
	 * Never null: setStatusList clears this list instead of taking null.
	 */
	private StatusList statusList = new StatusList();
}
