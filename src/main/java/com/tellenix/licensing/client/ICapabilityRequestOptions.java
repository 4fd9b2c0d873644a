package com.tellenix.licensing.client;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;

import java.util.Date;

/**
 * Capability request generation options.
 */
public interface ICapabilityRequestOptions {
    /**
     * Force the server to generate a response.
     */
    void forceResponse();

    /**
     * Set whether the server is forced to generate a response.
     * 
     * @param force true - force a response
     */
    void forceResponse(boolean force);

    /**
     * Set server operation.
     * 
     * @param requestOperation one of the valid request operation values
     */
    void setRequestOperation(SharedConstants.RequestOperation requestOperation);

    /**
     * Set borrow interval value.
     * 
     * @param borrowInterval Number of borrowGranularity units, or 0
     */
    void setBorrowInterval(long borrowInterval);

    /**
     * Set date/time granularity for borrowing.
     * 
     * @param borrowGranularity Should be DAY_LEVEL_VALIDATION or TIME_LEVEL_VALIDATION
     */
    void setBorrowGranularity(SharedConstants.ExpirationValidation borrowGranularity);

    /**
     * Set units for borrowing.
     * 
     * @param borrowUnits Borrow units
     */
    void setBorrowUnits(SharedConstants.ExpirationUnits borrowUnits);

    /**
     * Set desired feature to be returned.
     * 
     * @param name Feature name
     * @param version Feature version
     * @param quantity Number of tokens to acquire
     */
    void addDesiredFeature(String name, String version, long quantity);

    /**
     * Associate an acquisition ID with the request.
     * 
     * @param acquisitionId Acquisition ID
     */
    void setAcquisitionId(String acquisitionId);

    /**
     * Associate a requestor ID with the request.
     * 
     * @param requestorId User or machine that originated the request
     */
    void setRequestorId(String requestorId);

    /**
     * Associate a requester ID with the request.
     * 
     * @param requesterId Requester ID
     */
    void setRequesterId(String requesterId);

    /**
     * Associate an enterprise ID with the request.
     * 
     * @param enterpriseId Enterprise ID
     */
    void setEnterpriseId(String enterpriseId);

    /**
     * Set correlation ID field in the request.
     * 
     * @param correlationId Correlation ID
     */
    void setCorrelationId(String correlationId);

    /**
     * Set a generated correlation ID.
     * 
     * @return generated correlation ID
     */
    String setCorrelationId();

    /**
     * Associate request time stamp with the request.
     * 
     * @param requestTime request timestamp
     */
    void setRequestTime(Date requestTime);

    /**
     * Request that existing features be included.
     */
    void includeExistingFeatures();

    /**
     * Set whether existing features are included.
     * 
     * @param includeExistingFeatures true - include existing features
     */
    void includeExistingFeatures(boolean includeExistingFeatures);

    /**
     * Add a desired rights ID to the request.
     * 
     * @param rightsId Rights ID
     * @param units Number of units
     */
    void addRightsId(String rightsId, int units);

    /**
     * Add a vendor dictionary Item.
     * 
     * @param key Vendor dictionary key string
     * @param value Value associated with key
     */
    void addVendorDictionaryItem(String key, String value);

    /**
     * Add a vendor dictionary Item.
     * 
     * @param key Vendor dictionary key string
     * @param value Value associated with key
     */
    void addVendorDictionaryItem(String key, int value);

    /**
     * Request from server to include uuid.
     */
    void forceIncludeUuid();

    /**
     * Set whether the server is requested to include uuid.
     * 
     * @param force true - request uuid
     */
    void forceIncludeUuid(boolean force);

    /**
     * Request from server to include vendor dictionary.
     * 
     * @param include true - include vendor dictionary
     * @throws FlxException on failure
     * @see #includeVendorDictionaryByKey(String[])
     */
    void includeVendorDictionary(boolean include) throws FlxException;

    /**
     * Request from server to include only selected items from vendor dictionary.
     * 
     * @param keys array of vendor dictionary keys to be included
     * @throws FlxException on failure
     * @see #includeVendorDictionary(boolean)
     */
    void includeVendorDictionaryByKey(String[] keys) throws FlxException;

}
