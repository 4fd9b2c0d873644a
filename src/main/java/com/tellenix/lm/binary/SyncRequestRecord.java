package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.signer.Signer;

/**
 * SyncRequestRecord provides the message that requests Client information from
 * a license server.  It uses SyncRecord superclass.  It is signed by 
 * server and verified by back office.
 */
public class SyncRequestRecord extends SyncRecord
{
    /**
     * Construct a SyncRequestRecord from a message received from a
     * license server.
     */
    public SyncRequestRecord(Record.PropertyMap info)
    {
        super(info);
        setSignatureSource(SharedConstants.PropSigSource.SERVER);
    }

    /**
     * Construct a request message asking for Client information.
     *
     * @param token Process specific identifier associated with
     *   many separate synchronization cycles of this process.
     * @param maxRecords The maximum number of Client property collections
     *   to retrieve from each license server. 
     * @param since Timestamp indicating the time period of interest 
     *   for returning active Client records.
     */
    public SyncRequestRecord(String token, int maxRecords, Timestamp since)
    {
        // Without a signer, the request is still marked as server-signed.
        this(null, token, maxRecords, since);
    }

    /**
     * Construct a request message asking for Client information.
     *
     * @param token Process specific identifier associated with
     *   many separate synchronization cycles of this process.
     * @param maxRecords The maximum number of Client property collections
     *   to retrieve from each license server. 
     * @param since Timestamp indicating the time period of interest 
     *   for returning active Client records.
     */
    public SyncRequestRecord(Signer signer, String token, 
            int maxRecords, Timestamp since)
    {
        super(signer, SharedConstants.PropMessageType.SYNC_REQUEST, token, since);
        setMaxRecords(maxRecords);
        setSignatureSource(SharedConstants.PropSigSource.SERVER);
    }

    /**
     * Requested maximum number of Client records that can be sent.
     */
    public int getMaxRecords()
    {
        return properties.getIntValue(SharedConstants.PropName.MAX_SYNC_RECORDS);
    }


    public void setMaxRecords(int value)
    {
        properties.setIntValue(SharedConstants.PropName.MAX_SYNC_RECORDS, value);
    }

    public boolean isActivationSummaryRequired()
    {
        // Any nonzero value means a summary is required. The setter writes only 0 or 1.
        return (0 != properties.getIntValue(SharedConstants.PropName.ONE_TIME_ACTIVATION));
    }


    public void setActivationSummaryRequired(boolean required)
    {
        properties.setIntValue(SharedConstants.PropName.ONE_TIME_ACTIVATION, (required ? 1 : 0));
    }

    public boolean isMeteredUsageSummaryRequired()
    {
        // This flag shares the METERED_USAGE_SUMMARY property name with the summary structs in
        // SyncMessageRecord, so it holds an int here.
        return (0 != properties.getIntValue(SharedConstants.PropName.METERED_USAGE_SUMMARY));
    }


    public void setMeteredUsageSummaryRequired(boolean required)
    {
        properties.setIntValue(SharedConstants.PropName.METERED_USAGE_SUMMARY, (required ? 1 : 0));
    }

}
