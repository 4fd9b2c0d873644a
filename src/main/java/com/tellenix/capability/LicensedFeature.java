package com.tellenix.capability;

import com.tellenix.licensing.client.IFeature;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.DateUtil;
import com.tellenix.lm.binary.Feature;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.ServedFeature;
import com.tellenix.lm.binary.Timestamp;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A license feature derived from processing a Capability request.
 */
public final class LicensedFeature implements IFeature {

    private String name;
    
    private String version;
    
    private long count;

    private Date expiration;
    
    private String vendorString;
    
    private String issuer;
    
    private String notice;
    
    private String serialNumber;
    
    private Date startDate;
    
    private Date issued;
    
    private long remaining;
    
    private AcquisitionStatus acquisitionStatus;

    private Map<SharedConstants.HostIdType, List<String>> hostIds;
    
    /**
     * Create a new LicensedFeature by parsing a binary feature.
     * @param feature The binary feature.
     * @param vendorName The name of the vendor requested.
     * @param hostIdType The host id type requested.
     * @param hostId The host id requested.
     * @param isFeatureSignatureValid True if the signature has been verified.
     * @throws FlxException on parse errors.
     */
    public LicensedFeature(
            Feature feature, 
            String vendorName, 
            SharedConstants.HostIdType hostIdType,
            String hostId,
            boolean isFeatureSignatureValid) 
    throws FlxException {
        // The feature starts with its full count remaining; reservations lower it through consume
        // and raise it through restore.
        this.name = feature.getName();
        this.version = feature.getVersion();
        this.count = feature.getLongCount();
        this.remaining = this.count;
        this.vendorString = feature.getVendorString();
        this.issuer = feature.getIssuer();
        this.notice = feature.getNotice();
        this.serialNumber = feature.getSerialNumber();
        // A date that fails to parse becomes epoch 0 rather than null. An unparseable expiration
        // therefore reads as already expired, while a start date of 0 reads as already started.
        this.startDate = parseDate(feature.getStartDate());
        this.issued = parseDate(feature.getIssuedDate());
        this.expiration = parseDate(feature.getExpirationDate());
        // For served features, a non-null Timestamp expiration overrides the parsed expiration
        // string.
        if (feature instanceof ServedFeature) {
        	ServedFeature servedFeature = (ServedFeature) feature;
        	Timestamp timestamp = servedFeature.getExpiration(); 
        	if (timestamp != null) {
        		this.expiration = timestamp.toDate();
        	}
        }
        this.hostIds = new HashMap<SharedConstants.HostIdType, List<String>>();
        HostId[] ids = feature.getHostIds();
        // Host ids are grouped by type, keeping duplicates and their order within each type.
        for (int i = 0; i < ids.length; ++i) {
        	HostId hostId2 = ids[i];
        	SharedConstants.HostIdType key = hostId2.getType();
        	String value = hostId2.getValue();
        	if (this.hostIds.containsKey(key)) {
        		this.hostIds.get(key).add(value);
        	} else {
        		List<String> list = new ArrayList<String>();
        		list.add(value);
        		this.hostIds.put(key, list);
        	}
        }
        
        // Determine the acquisition status.
        
        if (!isFeatureSignatureValid) {
            this.acquisitionStatus = AcquisitionStatus.SIGNATURE_INVALID;
            return;
        } 

        if (!feature.getVendorName().equals(vendorName)) {
        	this.acquisitionStatus = AcquisitionStatus.VENDOR_NAME_INVALID;
        	return;
        }
        
        // If feature is node locked, make sure the host id is right.
        
        if (ids.length != 0 
                && hostIdType != SharedConstants.HostIdType.ANY
                && hostId != null 
                && hostId.length() != 0) { 
        	boolean matched = false;
        	for (int i = 0; 
        		i < ids.length && matched == false; 
        		++i) {
        		HostId licHostId = ids[i];
        		SharedConstants.HostIdType type = licHostId.getType();
        		if (type == SharedConstants.HostIdType.ANY) {
        			matched = true;
        		} else if (hostIdType == type
        				&& licHostId.getValue().equals(hostId)) {
        			matched = true;
        		}
        	}
        	
        	if (!matched) {
        		this.acquisitionStatus = AcquisitionStatus.HOST_ID_MISMATCH;
        		return;
        	}
        }
        
        this.acquisitionStatus = AcquisitionStatus.VALID;
    }

    /**
     * DateUtil's result is returned unchanged, so null is possible if it returns null for a value
     * such as a permanent date.
     */
    private static Date parseDate(String dateString) throws FlxException {
        Date date;
        try {
            date = DateUtil.parseFlexDate(dateString, false);
        } catch (ParseException e) {
            date = new Date(0);
        }
        return date; 
    }
    
    /**
     * Get the feature name.
     */
    public final String getName() {
        return name;
    }

    /**
     * Get the feature version.
     */
    public final String getVersion() {
        return version;
    }

    /**
     * Get the feature count.
     */
    public final long getCount() {
        return count;
    }

    /**
     * Get the feature expiration.
     */
    public final Date getExpiration() {
        return expiration;
    }

    /**
     * Get the feature vendor string.
     */
    public final String getVendorString() {
        return vendorString;
    }

    /**
     * Get the feature issuer name.
     */
    public final String getIssuer() {
        return issuer;
    }

    /**
     * Get the feature issued date.
     */
    public final Date getIssued() {
        return issued;
    }

    /**
     * Get the feature notice.
     */
    public final String getNotice() {
        return notice;
    }

    /**
     * Get the feature serial number.
     */
    public final String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Get the feature start date.
     */
    public final Date getStartDate() {
        return startDate;
    }

    /**
     * Get the feature acquisition status.
     */
	public final AcquisitionStatus getAcquisitionStatus() {
		if (this.acquisitionStatus != AcquisitionStatus.VALID) {
			return this.acquisitionStatus;
		}

		Date now = new Date();
		
		// Expiry is inclusive: at the exact expiration instant the feature already counts as
		// EXPIRED, and that is checked before NOT_STARTED.
		if (this.expiration != null
				&& now.compareTo(this.expiration) >= 0) {
			return AcquisitionStatus.EXPIRED;
		}
		
		if (this.startDate != null
				&& now.compareTo(this.startDate) < 0) {
			return AcquisitionStatus.NOT_STARTED;
		}
		
		return AcquisitionStatus.VALID;
	}

	/**
	 * Get the remaining count for use.
	 */
	public final long getRemaining() {
		return this.remaining;
	}
	
	/**
	 * Only a null expiration counts as perpetual; an epoch-0 fallback date does not.
	 */
	public final boolean isPerpetual() {
		if (this.expiration == null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Commit part of the count to the licensed aggregate.
	 * @param count The count to use.
	 */
	public final void consume(long count) {
		// Neither consume nor restore checks bounds, so remaining can go below 0 or above count.
		this.remaining -= count;
	}

	/**
	 * Restore part of the count to the aggregate.
	 * @param count The count to restore.
	 */
	public final void restore(long count) {
		this.remaining += count;
	}

	/* (non-Javadoc)
	 * @see com.tellenix.licensing.client.IFeature#getHostIds()
	 */
	@Override
	public final Map<SharedConstants.HostIdType, List<String>> getHostIds() {
		return this.hostIds;
	}
}
