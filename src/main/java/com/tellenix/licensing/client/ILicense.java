package com.tellenix.licensing.client;

import java.util.Date;

/**
 * Acquired feature info.
 */
public interface ILicense {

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

    /** Get requestor ID of the acquired license. */
    String getRequestorId();

    /** Get acquisition ID of the acquired feature. */
    String getAcquisitionId();

    /** Indicates if feature is perpetual. */
    boolean isPerpetual();

}
