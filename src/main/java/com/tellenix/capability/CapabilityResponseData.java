/*
 * Builds a read-only snapshot of a decoded CapabilityResponseRecord: the constructor copies the
 * record's scalar fields, wraps each status item in a ResponseStatusImpl and turns each binary
 * feature into a LicensedFeature. The LicensedFeature constructor decides each feature's
 * acquisition status from the record's per-feature signature verdict, the requested vendor name
 * and the host id passed in. Vendor dictionary and VM info are copied into HashMaps, and target
 * ids are grouped by the record's target id type. The getters hand back the stored lists and maps
 * themselves, so the object is ready as soon as the constructor returns.
 */
package com.tellenix.capability;

import com.tellenix.licensing.client.ICapabilityResponseData;
import com.tellenix.licensing.client.IFeature;
import com.tellenix.licensing.client.IResponseStatus;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.CapabilityResponseRecord;
import com.tellenix.lm.binary.Dictionary;
import com.tellenix.lm.binary.Feature;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.StatusList;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parsed data from a Capability response message. 
 */
public final class CapabilityResponseData implements ICapabilityResponseData {

	private List<IResponseStatus> responseStatus;
	private long renewalInterval;
	private String serverName;
	private String serverUri;
	private String backupServerUri;
	private byte[] uuid;
	private List<IFeature> features;
    private Map<SharedConstants.HostIdType, List<String>> hostIds;
    private String correlationId;
    
    private SharedConstants.MachineType machineType;
    private Map<String,Object> vendorDictionary;
    private Map<String,Object> virtualMachineInfo;
	
	public CapabilityResponseData(
	        CapabilityResponseRecord responseRecord, 
	        String vendorName, 
	        HostId hostId, 
	        boolean validateSignatures) 
	throws FlxException {
	    
    	// Both lists start empty, so getResponseStatus and getFeatures return an empty list, never
    	// null, when the record has no status list or no features.
    	this.responseStatus = new LinkedList<IResponseStatus>();
    	this.features = new LinkedList<IFeature>();
    	
        this.machineType = 
        	responseRecord.getMachineType();
        this.vendorDictionary = 
            copyDictionary(responseRecord.getVendorDictionary());
        this.virtualMachineInfo = 
            copyDictionary(responseRecord.getVmInfo());

        // Derive status list.
		StatusList statusList = responseRecord.getStatusList();
		if (statusList != null) {
			// The double cast through List<?> turns the raw list from getAll into a typed list;
			// the element type is only checked when the loop reads each item.
			List<StatusList.Item> items = (List<StatusList.Item>) (List<?>) statusList.getAll();
			for (StatusList.Item statusListItem : items) {
				this.responseStatus.add(
				        new ResponseStatusImpl(statusListItem));
			}
		}
		
		// Copy basic response fields
		
		this.renewalInterval = responseRecord.getRenewInterval();
		this.serverName = responseRecord.getServerName(); 
		this.serverUri = responseRecord.getServerPrimaryURI();
		this.backupServerUri = responseRecord.getServerBackupURI();
		this.uuid = responseRecord.getHostUUID();
		this.correlationId = responseRecord.getCorrelationId();

	    // Derive features list.
		
		HostId hostIDToUse = hostId;
		// With no host id, a placeholder of type ANY is used; LicensedFeature skips its node-lock
		// check for ANY, so no feature can end up as HOST_ID_MISMATCH in that case.
		if (hostIDToUse == null) { 
		    hostIDToUse = HostId.newInstance(SharedConstants.HostIdType.ANY, "ANY");
		}
		
		// Each feature is checked in order: signature verdict first, then vendor name, then host
		// id; the first failure fixes its acquisition status.
		for (Feature feature : responseRecord.getFeatures()) {
			LicensedFeature licensedFeature = 
				new LicensedFeature(
						feature, 
						vendorName, 
						hostIDToUse.getType(), 
						hostIDToUse.getValue(),
						responseRecord.isFeatureSignatureValid(feature));
			this.features.add(licensedFeature);	
		}

	    // The map holds at most one entry, keyed by the record's target id type, and stays empty
	    // when the record has no target ids or an empty array; Arrays.asList gives a fixed-size
	    // list backed by that array.
	    this.hostIds = new HashMap<SharedConstants.HostIdType, List<String>>();
        String[] targetIds = responseRecord.getTargetIds();
        if (targetIds != null && targetIds.length > 0) {
            hostIds.put(responseRecord.getTargetIdType(), Arrays.asList(targetIds));
        }

	}
	
    public final Map<String,Object> getVendorDictionary() throws FlxException {
        return this.vendorDictionary;
    }

    public final SharedConstants.MachineType getVirtualMachineType() throws FlxException {
        return this.machineType;
    }

    public final Map<String,Object> getVirtualMachineInfo() throws FlxException {
        return this.virtualMachineInfo;
    }

    public final List<IResponseStatus> getResponseStatus() throws FlxException {
		return this.responseStatus;
	}

	public final long getRenewalInterval() throws FlxException {
		return this.renewalInterval;
	}

	public final String getServerName() throws FlxException {
		return this.serverName;
	}

	public final String getServerURI() throws FlxException {
		return this.serverUri;
	}

	public final String getBackupServerURI() throws FlxException {
		return this.backupServerUri;
	}

	public final byte[] getUuid() throws FlxException {
	    return this.uuid;
	}

	public final Map<SharedConstants.HostIdType, List<String>> getHostIds() throws FlxException {
	    return this.hostIds;
	}
	
	public final List<IFeature> getFeatures() throws FlxException {
		return this.features;
	}
	
	public final String getCorrelationId() {
	    return this.correlationId;
	}

	/**
	 * A null source gives an empty map, so getVendorDictionary and getVirtualMachineInfo never
	 * return null.
	 */
	private static Map<String, Object> copyDictionary(Dictionary source) {
	    Map<String, Object>dest = new HashMap<String, Object>();
	    if (source != null) {
	        for (String key : (Set<String>) (Set<?>) source.keySet()) {
	            dest.put(key, source.getValue(key));
	        }
	    }
	    return dest;
	}
}
