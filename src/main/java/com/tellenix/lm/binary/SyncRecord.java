package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.signer.Signer;

import java.util.UUID;

/**
 * The common part of the synchronization messages between a back office and a license server:
 * the vendor, the time of the last synchronization and a message id.
 */
public class SyncRecord extends RequestRecord
{
    /** The same map as propertyMap. */
    protected Record.PropertyMap properties;

    public SyncRecord(Record.PropertyMap map)
    {
        super(map);
        properties = propertyMap;
    }

    public SyncRecord(Signer signer, SharedConstants.PropMessageType type, String vendor, Timestamp since)
    {
        super(signer, type, vendor);
        properties = propertyMap;
        if (since != null)
            setLastSyncTime(since);
    }

    /** Gives the message a new unique id. */
    public void newId()
    {
        properties.setStringValue(SharedConstants.PropName.SESSION_ID, UUID.randomUUID().toString());
    }

    public Timestamp getLastSyncTime()
    {
        return properties.getTimestampValue(SharedConstants.PropName.LAST_SYNC_TIME);
    }

    public void setLastSyncTime(Timestamp time)
    {
        properties.setTimestampValue(SharedConstants.PropName.LAST_SYNC_TIME, time);
    }

    /** The units of the last synchronization time (microseconds when none is set). */
    public SharedConstants.PropTimeUnits getUnits()
    {
        Timestamp time = getLastSyncTime();
        return time == null ? SharedConstants.PropTimeUnits.MICROSECONDS : time.getUnits();
    }
}
