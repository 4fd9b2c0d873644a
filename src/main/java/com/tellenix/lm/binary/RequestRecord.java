package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.signer.Signer;

/**
 * A message record for a request.
 */
public class RequestRecord extends MessageRecord
{
    /**
     * Wraps a parsed property map.
     */
    public RequestRecord(Record.PropertyMap map) { super(map); }

    /**
     * Creates a new request, stamped with the current time.
     */
    public RequestRecord(Signer signer, SharedConstants.PropMessageType type, String vendor)
    {
        super(signer, type);
        if (vendor != null)
            setVendorName(vendor);
        // The time is taken at construction, in milliseconds, so a request built early and sent
        // later carries its creation time.
        setMessageTime(new Timestamp(System.currentTimeMillis(), SharedConstants.PropTimeUnits.MILLISECONDS));
    }
    
    /**
     * The client identity name.
     */
    public String getIdentityName()
    {
        return propertyMap.getStringValue(SharedConstants.PropName.IDENTITY_NAME);
    }
    
    /**
     * The client identity name.
     */
    public void setIdentityName(String value)
    {
        propertyMap.setStringValue(SharedConstants.PropName.IDENTITY_NAME, value);
    }
    
    /**
     * Vendor daemon name.
     */
    public String getVendorName()
    {
        return propertyMap.getStringValue(SharedConstants.PropName.VENDOR);
    }
    
    /**
     * Vendor daemon name.
     */
    public void setVendorName(String value)
    {
        propertyMap.setStringValue(SharedConstants.PropName.VENDOR, value);
    }
    
    /**
     * Client host name.
     */
    public void setHostName(String value)
    {
        propertyMap.setStringValue(SharedConstants.PropName.HOST_NAME, value);
    }
    
    /**
     * Client host name.
     */
    public String getHostName()
    {
        return propertyMap.getStringValue(SharedConstants.PropName.HOST_NAME);
    }
    
    /**
     * Synonym for setHostName.
     */
    public void setDeviceName(String value)
    {
        setHostName(value);
    }
    
    /**
     * Synonym for getHostName.
     */
    public String getDeviceName()
    {
        return getHostName();
    }
    
    /**
     * Client host type.
     */
    public void setHostType(String value)
    {
        propertyMap.setStringValue(SharedConstants.PropName.HOST_TYPE, value);
    }
    
    /**
     * Client host type.
     */
    public String getHostType()
    {
        return propertyMap.getStringValue(SharedConstants.PropName.HOST_TYPE);
    }
    
    /**
     * Synonym for setHostType.
     */
    public void setDeviceType(String value)
    {
        // This writes HOST_TYPE directly, so it stores the same property as setHostType.
        propertyMap.setStringValue(SharedConstants.PropName.HOST_TYPE, value);
    }
    
    /**
     * Synonym for getHostType.
     */
    public String getDeviceType()
    {
        return propertyMap.getStringValue(SharedConstants.PropName.HOST_TYPE);
    }
    
    /**
     * Sets the is-server flag of the request.
     */
    public void setServer(boolean value)
    {
        propertyMap.setIntValue(SharedConstants.PropName.IS_SERVER, value ? 1 : 0);
    }
    
    /**
     * The enterprise id, or null if not set.
     */
    public String getEnterpriseId()
    {
    	// Unlike the other getters, this uses the OrNull lookup, so an absent enterprise id comes
    	// back as null.
    	return propertyMap.getStringValueOrNull(SharedConstants.PropName.ENTERPRISE_ID);
    }
    
    /**
     * The enterprise id.
     */
    public void setEnterpriseId(String id)
    {
    	propertyMap.setStringValue(SharedConstants.PropName.ENTERPRISE_ID, id);
    }
        
    /**
     * Uses the is-server flag when present, otherwise falls back on the protocol version and source id type.
     */
    public boolean isServer()
    {
        // An explicit IS_SERVER value always wins. A nonzero value means server.
        if (propertyMap.haveValue(SharedConstants.PropName.IS_SERVER))
        {
            return propertyMap.getIntValue(SharedConstants.PropName.IS_SERVER) != 0;
        }
        else
        {
            // protocol version 3 and older carry no flag: a source id type other than STRING marks a server
            if (propertyMap.getIntValue(SharedConstants.PropName.PROTOCOL_VERSION) > 3)
                return false;
            else
                return getSourceIdType() != SharedConstants.HostIdType.STRING;
        }
    }
    
}
