package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.signer.Signer;

/**
 * Acknowledges a synchronization message, carrying the last synchronization time it covered.
 */
public class SyncAcknowledgmentRecord extends SyncRecord
{
    public SyncAcknowledgmentRecord(Record.PropertyMap map)
    {
        super(map);
    }

    public SyncAcknowledgmentRecord(Signer signer, Timestamp lastSyncTime)
    {
        super(signer, SharedConstants.PropMessageType.SYNC_ACKNOWLEDGMENT, null, lastSyncTime);
    }
}
