package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.ClientProfileType;
import com.tellenix.lm.SharedConstants.HostIdType;
import com.tellenix.lm.SharedConstants.MachineType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.PropServedStatus;
import com.tellenix.lm.SharedConstants.RequestOperation;
import com.tellenix.lm.binary.Record.PropertyMap;

import java.util.LinkedList;
import java.util.List;

/**
 * Wraps a property map for one client sync record. Ordering and equality both use only the last
 * update time.
 */
public class ClientSync extends PropertyMap implements Comparable<ClientSync>
{
	@Override
	public int compareTo(ClientSync o)
	{
		// Two records with the same last update time compare as equal, even when their clients
		// differ.
		return getLastUpdateTime().compareTo(o.getLastUpdateTime());
	}

	@Override
	public boolean equals(Object o)
	{
		// Equality follows compareTo, so it rests on the timestamp alone and ignores every other
		// property.
		if (o instanceof ClientSync)
			return compareTo((ClientSync)o) == 0;
		return false;
	}

	public ClientSync(Timestamp timestamp)
	{
		setLastUpdateTime(timestamp);
	}
	public ClientSync(String deviceId,Timestamp timestamp)
	{
		setClientId(deviceId);
		setLastUpdateTime(timestamp);
	}
	protected ClientSync(PropertyMap map)
	{
		super(map);
	}
	public Timestamp getLastUpdateTime()
	{
		return getTimestampValue(PropName.LAST_UPDATE_TIME);
	}

	public void setLastUpdateTime(Timestamp timestamp)
	{
		// A null timestamp is stored as Timestamp(0), so setting through this method always leaves
		// a value in place.
		if (timestamp==null)
			timestamp = new Timestamp(0);
		setTimestampValue(PropName.LAST_UPDATE_TIME, timestamp);
	}

	public String getClientId()
	{
		HostId hostId = getClientHostId();
		// Gives an empty string rather than null when no client host ID is present.
		return (hostId==null)? "" : hostId.getValue();// Empty string
	}
	
	public void setClientId(String clientId)
	{
		// Keeps the current ID type, which is STRING when no host ID exists yet, and replaces the
		// whole host ID list with this one entry.
		setClientHostId(HostId.newInstance(getClientIdType(),clientId));
	}
	
	// For ClientSync, the type of device and of hostid is the same.
	public HostIdType getClientIdType()
	{
		HostId hostId = getClientHostId();
		// STRING is the default type when no client host ID is stored.
		return (hostId==null)? HostIdType.STRING : hostId.getType();
	}

	public void setClientIdType(HostIdType hostIdType)
	{
		// Keeps the current ID value, or an empty string if there is none, and replaces the whole
		// host ID list.
		setClientHostId(HostId.newInstance(hostIdType,getClientId()));
	}

	//
	// Device .
	//
	/**
	 * @return The device identifier. The {@link HostId#getType()} correspond to the {@link #getDeviceIdType()}
	 */
	public String getDeviceId(){return getClientId();}

	/**
	 * @param deviceId An identifier for a device concurrently using a license.
	 */
	public void setDeviceId(String deviceId){setClientId(deviceId);}

	/**
	 * @return The device identifier type. The {@link HostId#getValue()} correspond to the {@link #getDeviceId()}
	 */
	public HostIdType getDeviceIdType(){return getClientIdType();}

	/**
	 * @param hostIdType An identifier type for a device.
	 */
	public void setDeviceIdType(HostIdType hostIdType){setClientIdType(hostIdType);}

	/**
	 * The type of first HostId here is the same as the deviceIdType.
	 * @return The device identifier. 
	 */
	public HostId getClientHostId()
	{
		List<HostId> hostIds = getClientHostIds();
		// The first entry in the list is the primary client host ID.
		return hostIds.isEmpty()? null : hostIds.get(0);
	}
	
	/**
	 * @param hostId An identifier for a device concurrently using a license.
	 */
	public void setClientHostId(HostId hostId)
	{
		// A null host ID gives an empty list, which setClientHostIds rejects with
		// IllegalArgumentException.
		List<HostId> list = new LinkedList<>();
		if (hostId!=null)
			list.add(hostId);
		setClientHostIds(list);
	}
	
	public List<HostId> getClientHostIds()
	{
		List<HostId> list = new LinkedList<>();
		// The CLIENT_HOST_ID struct takes precedence. The separate CLIENT_ID and CLIENT_ID_TYPE
		// values give at most one entry. With neither present, the list is empty.
		if (haveValue(PropName.CLIENT_HOST_ID))
		{
			HostIdStruct hostIdStruct = new HostIdStruct(this,PropName.CLIENT_HOST_ID);
			list = hostIdStruct.getHostIdsList();
		}
		else if (haveValue(PropName.CLIENT_ID))
		{
			HostIdType clientIdType = HostIdType.STRING;
			if (haveValue(PropName.CLIENT_ID_TYPE))
			{
				// An unrecognised stored type ID maps to UNKNOWN. A missing type ID leaves the
				// STRING default.
				clientIdType = HostIdType.findId(getIntValue(PropName.CLIENT_ID_TYPE));
				if (clientIdType==null)
					clientIdType = HostIdType.UNKNOWN;
			}
			list.add(HostId.newInstance(clientIdType ,getStringValue(PropName.CLIENT_ID)));
		}
		return list;
	}
	
	public void setClientHostIds(List<HostId> list)
	{
		// Writes the struct and copies its first entry into CLIENT_ID and CLIENT_ID_TYPE, so both
		// read paths in getClientHostIds give the same primary ID.
		if (!list.isEmpty())
		{
			HostIdStruct hostIdStruct = new HostIdStruct(list);
			hostIdStruct.setOnMap(this, PropName.CLIENT_HOST_ID);
			HostId hostId = list.get(0);
			setIntValue(PropName.CLIENT_ID_TYPE, hostId.getType().getId());
			setStringValue(PropName.CLIENT_ID, hostId.getValue());
		}
		else
			throw new IllegalArgumentException("Must specify at least one client host ID");
	}
	public byte[] getUUID()
	{
		return getBinaryValue(PropName.HOST_UUID);
	}

	public void setUUID(byte[] uuid)
	{
		setBinaryValue(PropName.HOST_UUID, uuid);
	}

	/**
	 * Returns the host-id specified in the request.
	 * 
	 * <p>
	 * If no request host-id type is stored, the client host-id type is used.
	 * </p>
	 * @return The HostId instance specified in the request
	 */
	public HostId getRequestHostId()
	{
		String value = getStringValueOrNull(PropName.REQUEST_HOST_ID);
		if (value==null)
			return null;
		
		// When no request type is stored, this falls back to the client ID type.
		HostIdType t = (haveValue(PropName.REQUEST_HOST_ID_TYPE) ? HostIdType.findId(getIntValue(PropName.REQUEST_HOST_ID_TYPE)) : getClientIdType());
		return HostId.newInstance(t,value);
	}

	/**
	 * @return <b>True</b> if the host-id specified in the request was not
	 *         marked as invalid.
	 */
	public boolean isRequestHostIdValid()
	{
		// Only the presence of the flag matters; any stored value marks the request host ID as
		// invalid.
		return haveValue(PropName.REQUEST_HOST_ID_INVALID) ? false : true;
	}

	/**
	 * @param valid <b>True</b> to mark the request host-id as valid.
	 */
	public void setRequestHostIdValid(boolean valid)
	{
		// Valid is the default, so it is marked by removing the flag. Invalid is marked by storing
		// a null-valued flag.
		if (valid)
			removeAllValues(PropName.REQUEST_HOST_ID_INVALID);
		else
			setNullValue(PropName.REQUEST_HOST_ID_INVALID);
	}

	public void setRequestHostId(HostId hostId)
	{
		// Stores both the type and the value. A null hostId throws NullPointerException before
		// anything is written.
		setIntValue(PropName.REQUEST_HOST_ID_TYPE, hostId.getType().getId());
		setStringValue(PropName.REQUEST_HOST_ID,hostId.getValue());
	}
	public String getClientName()
	{
		return getStringValueOrNull(PropName.HOST_NAME);
	}
	
	//
	// Device.
	//
	/**
	 * @return The device name
	 */
	public String getDeviceName(){return getClientName();}

	/**
	 * @param deviceName A name for the device
	 */
	public void setDeviceName(String deviceName){setClientName(deviceName);}

	
	public void setClientName(String clientName)
	{
		setStringValue(PropName.HOST_NAME, clientName);
	}
	public String getClientType()
	{
		return getStringValue(PropName.HOST_TYPE);
	}
	public void setClientType(String clientType)
	{
		setStringValue(PropName.HOST_TYPE, clientType);
	}

	
	//
	// Device
	//
	/**
	 * @return The type of the device
	 */
	public String getDeviceType(){return getClientType();}

	/**
	 * @param deviceType A vendor specific type for the device
	 */
	public void setDeviceType(String deviceType){setClientType(deviceType);}

	
	/**
	 * @return The identifier of the server
	 */
	public String getServerId()
	{
		return getStringValue(PropName.SERVER_ID);
	}

	public void setServerId(String serverId)
	{
		setStringValue(PropName.SERVER_ID, serverId);
	}

	public HostIdType getServerIdType()
	{
		// An unrecognised stored type maps to UNKNOWN. A missing type defaults to STRING.
		if (haveValue(PropName.SERVER_ID_TYPE))
		{
			HostIdType ht = HostIdType.findId(this.getIntValue(PropName.SERVER_ID_TYPE));
			if (ht == null)
				ht = HostIdType.UNKNOWN;
			return ht;
		}
		return HostIdType.STRING;
	}

	public void setServerIdType(HostIdType serverIdType)
	{
		setIntValue(PropName.SERVER_ID_TYPE, serverIdType.getId());
	}

	public HostId getServerHostId()
	{
		String id = getStringValueOrNull(PropName.SERVER_ID);
		return id == null ? null : HostId.newInstance(getServerIdType(), id);
	}

	public void setServerHostId(HostId serverHostId)
	{
		// A null serverHostId throws NullPointerException before anything is written.
		setIntValue(PropName.SERVER_ID_TYPE, serverHostId.getType().getId());
		setStringValue(PropName.SERVER_ID, serverHostId.getValue());
	}

	public String getServerName()
	{
		return getStringValue(PropName.SERVER_NAME);
	}

	public void setServerName(String serverName)
	{
		setStringValue(PropName.SERVER_NAME, serverName);
	}

	public PropServedStatus getServedStatus()
	{
		if (haveValue(PropName.SERVED_STATUS))
		{
			// Both an unrecognised status ID and a missing status read as NORMAL.
			PropServedStatus ps =  PropServedStatus.findId(getIntValue(PropName.SERVED_STATUS));
			if (ps==null)
				ps = PropServedStatus.NORMAL;
			return ps;
		}
		return PropServedStatus.NORMAL;
	}

	public void setServedStatus(PropServedStatus servedStatus)
	{
		setIntValue(PropName.SERVED_STATUS, servedStatus.getId());
	}

	public Dictionary getVendorDictionary()
	{
		return getDictionaryValue(PropName.DICTIONARY);
	}

	public void setVendorDictionary(Dictionary clientDictionary)
	{
		setDictionaryValue(clientDictionary,PropName.DICTIONARY);
	}

	public MachineType getMachineType()
	{
		MachineType machType = null;
		if (haveValue(PropName.MACHINE_TYPE))
		{
			machType = MachineType.findId(getIntValue(PropName.MACHINE_TYPE));
		}
		// Both a missing machine type and an unrecognised one read as UNKNOWN.
		return (machType==null)? MachineType.UNKNOWN : machType;
	}

	public void setMachineType(MachineType machType)
	{
		setIntValue(PropName.MACHINE_TYPE, machType.getId());
	}

	public Dictionary getVmInfo()
	{
		return getDictionaryValue(PropName.VIRTUAL_MACHINE_INFO);
	}

	public void setVmInfo(Dictionary vmInfo)
	{
		setDictionaryValue(vmInfo,PropName.VIRTUAL_MACHINE_INFO);
	}

	public void addConcurrentFeature(FeatureSync concurrentFeatureSync)
	{
		addStructValue(PropName.CONCURRENT_FEATURE, concurrentFeatureSync);
	}

	public void addServedFeature(FeatureSync servedFeatureSync)
	{
		// Served and concurrent features share the CONCURRENT_FEATURE property, so a served
		// feature also shows up in getConcurrentFeatures.
		addConcurrentFeature(servedFeatureSync);
	}

	public FeatureSync[] getConcurrentFeatures()
	{
		return toFeatureArray(PropName.CONCURRENT_FEATURE);
	}

	public FeatureSync[] getServedFeatures()
	{
		return getConcurrentFeatures();
	}

	public void addOverageFeature(FeatureSync serverOverageFeature)
	{
		addStructValue(PropName.OVERAGE_FEATURE, serverOverageFeature);
	}

	public FeatureSync[] getOverageFeatures()
	{
		return toFeatureArray(PropName.OVERAGE_FEATURE);
	}
	private FeatureSync[] toFeatureArray(PropName p)
	{
		PropertyMap[] clientMaps = getStructValues(p);
		// A null struct list is treated as zero features, so callers always get an array and never
		// null.
		int totalFeatures = (clientMaps == null ? 0 : clientMaps.length);
		FeatureSync[] features = new FeatureSync[totalFeatures];
		for (int a = 0; a < totalFeatures; a++)
			features[a] = new FeatureSync(clientMaps[a]);
		return features;
	}

	public String getAcquisitionId()
	{
		return getStringValueOrNull(PropName.ACQUISITION_ID);
	}

	public void setAcquisitionId(String acquisitionId)
	{
		setStringValue(PropName.ACQUISITION_ID,acquisitionId);
	}

	public String getRequestorId()
	{
		return getStringValueOrNull(PropName.REQUESTOR_ID);
	}
	public void setRequestorId(String requestorId)
	{
		setStringValue(PropName.REQUESTOR_ID,requestorId);
	}
	/**
	 * This is an alias of getRequestorId and reads the same REQUESTOR_ID property.
	 */
	public String getRequesterId() { return getStringValueOrNull(PropName.REQUESTOR_ID); }
	public void setRequesterId(String requesterId)
	{
		setStringValue(PropName.REQUESTOR_ID, requesterId);
	}

	public String getEnterpriseId()
	{
		return getStringValueOrNull(PropName.ENTERPRISE_ID);
	}
	public void setEnterpriseId(String enterpriseId)
	{
		setStringValue(PropName.ENTERPRISE_ID, enterpriseId);
	}

	public String getCorrelationId()
	{
		return getStringValueOrNull(PropName.CORRELATION_ID);
	}
	public void setCorrelationId(String correlationId)
	{
		setStringValue(PropName.CORRELATION_ID, correlationId);
	}
	public boolean isTrusted()
	{
		// Either the trusted flag or a SAAS client profile is enough to count as trusted.
		if (haveValue(PropName.TRUSTED_CLIENT))
		{
			return true;
		}

		ClientProfileType clientProfile = ClientProfileType.findId(getIntValue(PropName.CLIENT_PROFILE_TYPE));
		if (clientProfile == ClientProfileType.SAAS)
		{
			return true;
		}
		return false;
	}

	public void setClientProfileType(ClientProfileType profileType)
	{
		setIntValue(PropName.CLIENT_PROFILE_TYPE, profileType.getId());
	}

	/**
	 * Marks the client as trusted by setting the SaaS client profile type and
	 * the trusted flag; otherwise both are removed.
	 * 
	 * @param trusted
	 *            true or false
	 */
	public void setTrusted(boolean trusted)
	{
		if (trusted)
		{
			// Trusted is marked both ways, with the SAAS profile and the null-valued flag, so
			// isTrusted succeeds through either check.
			setIntValue(PropName.CLIENT_PROFILE_TYPE, ClientProfileType.SAAS.getId());
			setNullValue(PropName.TRUSTED_CLIENT);
		}
		else
		{
			// Clearing removes the whole client profile type, not only the SAAS value.
			removeAllValues(PropName.CLIENT_PROFILE_TYPE);
			removeAllValues(PropName.TRUSTED_CLIENT);
		}
	}

	public boolean isBufferResponse()
	{
		return haveValue(PropName.SERVED_BUFFER);
	}
	



	/**
	 * Buffered Responses from the server should be requested by setting this
	 * value.
	 * 
	 * @param response
	 *            true to request a buffered response
	 */
	public void setBufferResponse(boolean response)
	{
		if(response)
		{
			// The request is signalled only by the flag being present, stored here with a null
			// value.
			setNullValue(PropName.SERVED_BUFFER);
		} 
		else
		{
			removeAllValues(PropName.SERVED_BUFFER);
		}
	}

	/**
	 * @param feature
	 *            A {@link MeteredFeature} to add to the client sync.
	 */
	public void addMeteredFeature(MeteredFeature feature)
	{
		addStructValue(PropName.METERED_FEATURE, feature);
	}

	/**
	 * If no metered features are present, then the result will be zero
	 * metered features.
	 * 
	 * @return {@link MeteredFeature} instances stored on this client sync.
	 */
	public MeteredFeature[] getMeteredFeatures()
	{
		PropertyMap[] vals = getStructValues(PropName.METERED_FEATURE);
		// A null struct list gives an empty array, never null.
		int length = (vals == null ? 0 : vals.length);
		MeteredFeature[] features = new MeteredFeature[length];
		for (int a = 0; a < length; a++)
			features[a] = new MeteredFeature(vals[a]);
		return features;
	}

	/**
	 * Detail as to why client-sync is being performed.
	 * 
	 * @return The current operation type, {@link RequestOperation#REQUEST} if none is set.
	 */
	public RequestOperation getRequestOperation()
	{
		RequestOperation  ro = null;
		if (haveValue(PropName.REQUEST_OPERATION))
		{
			ro = RequestOperation.findId(getIntValue(PropName.REQUEST_OPERATION));
		}
		// Both a missing operation and an unrecognised operation ID read as REQUEST.
		return (ro==null)? RequestOperation.REQUEST : ro;
	}

	public void setRequestOperation(RequestOperation operation)
	{
		setIntValue(PropName.REQUEST_OPERATION,operation.getId());
	}

	/**
	 * Get whether there was a probable "virtual machine cloning" attempt by the
	 * client.
	 * 
	 * @return True if a probable cloning attempt is flagged.
	 */
	public boolean isCloneSuspect()
	{
		return haveValue(PropName.CLONE_SUSPECT);
	}
	
	/**
	 * Set whether there was a probable "virtual machine cloning" attempt by the
	 * client.
	 * 
	 * @param cloneSuspect
	 *            True if a probable cloning attempt was detected.
	 */
	public void setCloneSuspect(boolean cloneSuspect)
	{
		// The flag is represented only by its presence; false removes every stored value.
		if (cloneSuspect)
			setNullValue(PropName.CLONE_SUSPECT);
		else
			removeAllValues(PropName.CLONE_SUSPECT);
	}
}
