package com.tellenix.capability;

import com.tellenix.licensing.client.ICapabilityRequestOptions;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Dictionary;
import com.tellenix.lm.binary.FeatureInfo;
import com.tellenix.lm.binary.RightsId;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * A set of per-request Capability options.
 * 
 * If you want to make a request with non-default options, you must first
 * create an instance of this class and set the desired options in it. 
 */
public final class CapabilityRequestOptions 
implements ICapabilityRequestOptions {

    /**
     * How long to borrow a feature if the response contains borrowable
     * features.
     */
    private long borrowInterval;
    
    /**
     * Borrow granularity for borrowable features.
     */
    private SharedConstants.ExpirationUnits borrowUnits;

    /**
     * An indicator that the borrow interval or units have been set and
     * should be included.
     */
    private boolean borrowSet;
	
	private String acquisitionId;
	private String requestorId;
    private String enterpriseId;
    
    /** 
     * The correlation id is used for client derived Capability requests
     * in order to correlate a request response. By default it is null.
     */
	private String correlationId;
	
	private boolean responseForced;
	
	/** If true, existing features are included with the request. */
	private boolean existingFeaturesIncluded;
	
    private boolean vendorDictionaryIncluded;
    
    private Dictionary vendorDictionary;
	private List<RightsId> rightsIds;
	private List<FeatureInfo> desiredFeatures;
	private SharedConstants.RequestOperation requestOperation = SharedConstants.RequestOperation.REQUEST; 
	
	/** The time the request was made. */
	private Date requestTime;
	
    /**
     * Borrow values start at 0 days with borrowSet false, so callers can tell defaults from values
     * that were set explicitly, even when an explicit value equals the default.
     */
    public CapabilityRequestOptions() {
        this.borrowInterval = 0;
        this.borrowUnits = SharedConstants.ExpirationUnits.DAY;
        this.borrowSet = false;
        this.vendorDictionary = new Dictionary();
    	this.rightsIds = new LinkedList<RightsId>();
    	this.desiredFeatures = new LinkedList<FeatureInfo>();
	}
	
	public final void forceResponse() {
		this.responseForced = true;
	}

    public final void forceResponse(boolean forced) {
        this.responseForced = forced;
    }
    
    public final boolean isResponseForced() {
    	return this.responseForced;
    }
    
    /**
     * Setting any borrow value marks the borrow block for inclusion, including an interval of 0.
     */
    public final void setBorrowInterval(long interval) {
        this.borrowInterval = interval;
        this.borrowSet = true;
    }
    
    public final long getBorrowInterval() {
        return this.borrowInterval;
    }
    
    /**
     * Set the server capability borrow granularity. 
     * @param granularity the granularity.
     */
    @Deprecated
    public final void setBorrowGranularity(SharedConstants.ExpirationValidation granularity) {
    	// The units are looked up by the granularity's numeric id, so this relies on both enums
    	// sharing ids.
    	this.setBorrowUnits(SharedConstants.ExpirationUnits.findId(granularity.getId()));
    }

    /**
     * Set the server capability borrow units.
     * @param units the units.
     */
    public final void setBorrowUnits(SharedConstants.ExpirationUnits units) {
        this.borrowUnits = units;
        this.borrowSet = true;
    }
    
    /**
     * Get the server capability borrow units.
     * @return the units.
     */
    public final SharedConstants.ExpirationUnits getBorrowUnits() {
        return this.borrowUnits;
    }
    
    public final boolean isBorrowSet() {
        return this.borrowSet;
    }

    public final String getAcquisitionId() {
		return acquisitionId;
	}

	public final void setAcquisitionId(String acquisitionId) {
		this.acquisitionId = acquisitionId;
	}

	public final String getRequestorId() {
		return requestorId;
	}

    /**
     * Set the id of the requestor making the request.
     * @param requestorId the requestor id.
     */
    public final void setRequestorId(String requestorId) {
        this.requestorId = requestorId;
    }

    /**
     * This is an alternate spelling of setRequestorId and writes the same field.
     */
    public final void setRequesterId(String requestorId) {
        this.requestorId = requestorId;
    }

    public final String getEnterpriseId() {
    	return enterpriseId;
    }
    
    public final void setEnterpriseId(String enterpriseId) {
    	this.enterpriseId = enterpriseId;
    }
    
	public final String getCorrelationId() {
		return this.correlationId;
	}

	public final void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
	}

	/**
	 * Generates a random UUID, stores it as the correlation id and returns it so the caller can
	 * match the response. Each call replaces any earlier id.
	 */
	public final String setCorrelationId() {
		this.correlationId = UUID.randomUUID().toString();
		return this.correlationId;
	}
	
	public final SharedConstants.RequestOperation getRequestOperation() {
		return this.requestOperation;
	}

	public final void setRequestOperation(SharedConstants.RequestOperation requestOperation) {
		this.requestOperation = requestOperation;
	}

	public final void addDesiredFeature(
			String name, 
			String version, 
			long count) {
    	this.desiredFeatures.add(new FeatureInfo(name, version, count));
    }

    /**
     * Returns the live internal list, so changes made by callers alter the request.
     */
    public final List<FeatureInfo> getDesiredFeatures() {
    	return this.desiredFeatures;
    }

	/** 
     * Set the include existing features flag in the request.
     */
    public final void includeExistingFeatures() {
    	this.existingFeaturesIncluded = true;
	}	

	/**
     * Set the include existing features field.
	 * @param include If true, the include existing flag is set in the request.
	 */
	public final void includeExistingFeatures(boolean include) {
		this.existingFeaturesIncluded = include;
	}

    final boolean isExistingIncluded() {
		return this.existingFeaturesIncluded;
	}

	public final void addRightsId(String id, int count) {
		this.rightsIds.add(new RightsId(id, count)); 
	}

	/**
	 * Returns null rather than an empty array when no rights ids were added. The array is a fresh
	 * copy, but its elements are shared.
	 */
	public final RightsId[] getRightsIds() {
	    RightsId[] result = null;
		if (this.rightsIds.size() > 0) {
			result = new RightsId[this.rightsIds.size()];
			this.rightsIds.toArray(result);
		}	
		return result;
	}

	/**
	 * Keys go into one dictionary, so adding an existing key replaces its value. It stays out of
	 * the request unless includeVendorDictionary(true) is called.
	 */
	public final void addVendorDictionaryItem(String key, String val){
        this.vendorDictionary.setStringValue(key, val);
    }
    
    public final void addVendorDictionaryItem(String key, int i){
        this.vendorDictionary.setIntValue(key, i);
    }
	
    /**
     * Returns the live dictionary, not a copy.
     */
    public final Dictionary getVendorDictionary() {
    	return this.vendorDictionary;
    }

	public final void setRequestTime(Date requestTime) {
		this.requestTime = requestTime;
	}
	
	public final Date getRequestTime() {
		return this.requestTime;
	}

	/** Not supported; ignored. */
	@Override
	public final void forceIncludeUuid() {
	}
	
	/** Not supported; ignored. */
	@Override
	public final void forceIncludeUuid(boolean include) {
	}
	
	@Override
	public final void includeVendorDictionary(boolean include) throws FlxException {
		this.vendorDictionaryIncluded = include;
	}

	public final boolean isVendorDictionaryIncluded() throws FlxException {
		return this.vendorDictionaryIncluded;
	}

	/** Not supported; ignored. */
	@Override
	public final void includeVendorDictionaryByKey(String[] keysToInclude) throws FlxException {
	}	
}
