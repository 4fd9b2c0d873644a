package com.tellenix.licensing.client;

import com.tellenix.lm.SharedConstants;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Feature facade object, providing an interface to access feature properties.
 */
public interface IFeature {

    /** Acquisition status of the feature. */
    enum AcquisitionStatus {
        /**
         * Only VALID signals a usable feature; every other constant names a reason the feature
         * cannot be used. Append new constants at the end rather than reordering, since reordering
         * changes each constant's ordinal() and compareTo result, and any code or stored data that
         * depends on those values would change meaning.
         */
        VALID, EXPIRED, HOST_ID_MISMATCH, NOT_STARTED, WINDBACK_DETECTED, VENDOR_NAME_INVALID, SIGNATURE_INVALID, GENERAL_FEATURE_ERROR, TS_HOST_ID_MISMATCH, UNKNOWN_KEYWORD, UNSUPPORTED_KEYWORD;
    }

    /** Get the name of this feature. */
    String getName();

    /** Get the version of this feature. */
    String getVersion();

    /** Get the count for this feature. */
    long getCount();

    /** Get the expiration date for this feature. */
    Date getExpiration();

    /** Get the vendor string for this feature. */
    String getVendorString();

    /** Get the issuer of this feature. */
    String getIssuer();

    /** Get the issue date of this feature. */
    Date getIssued();

    /** Get the notice string for this feature. */
    String getNotice();

    /** Get the serial number string for this feature. */
    String getSerialNumber();

    /** Get start date for this feature. */
    Date getStartDate();

    /**
     * Get feature acquisition status.
     * 
     * @return acquisition status of the feature
     */
    AcquisitionStatus getAcquisitionStatus();

    /** Indicates if feature is perpetual. */
    boolean isPerpetual();

    /** Get host IDs of this feature. */
    Map<SharedConstants.HostIdType, List<String>> getHostIds();

}
