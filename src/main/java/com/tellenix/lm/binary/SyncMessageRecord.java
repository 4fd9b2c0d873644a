package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.signer.Signer;

/**
 * SyncMessageRecord provides the message that conveys the user information
 * that needs to be restored in CMS during a sync cycle. It encapsulates the
 * ClientSync properties. It is signed by Back Office and verified by server.
 */
public class SyncMessageRecord extends SyncRecord
{
    /**
     * Construct a SyncMessageRecord from the input message received from client.
     * @param message Client update message
     */
    public SyncMessageRecord(Record.PropertyMap message)
    {
        super(message);
        // A record built from a received message is marked as server-signed.
        setSignatureSource(SharedConstants.PropSigSource.SERVER);
    }

    /**
     * Construct a SyncMessageRecord from the input message received from client.
     * @param message Client update message to be signed by Back Office
     * @param signer Signer to sign this message
     */
    public SyncMessageRecord(Record.PropertyMap message, com.tellenix.lm.signer.Signer signer)
    {
        super(message);
        setSigner(signer);
        // A record given a signer is marked as signed by Back Office.
        setSignatureSource(SharedConstants.PropSigSource.BACK_OFFICE);
    }

    /**
     * Construct an empty SyncMessageRecord without a signer.
     * @param data output synchronization message data to be signed by Back Office
     */
    public SyncMessageRecord(String data)
    {
        this(null, data);
    }

    /**
     * Construct an empty SyncMessageRecord ready for data to be set.
     * @param signer Signer to sign this message
     */
    public SyncMessageRecord(Signer signer, String data)
    {
        super(signer, SharedConstants.PropMessageType.SYNC_MESSAGE, data, null);
        setSignatureSource(SharedConstants.PropSigSource.BACK_OFFICE);
        // Every newly built message gets a fresh id, and the CMS_RESTORE version is stamped on it.
        newId();
        setVersion(SharedConstants.SyncVersion.CMS_RESTORE);
    }
    
    /**
     * Get the sync version; UNKNOWN if not set or not recognized.
     */
    public SharedConstants.SyncVersion getVersion ()
    {
    	SharedConstants.SyncVersion version = SharedConstants.SyncVersion.findId(properties.getIntValue(SharedConstants.PropName.SYNC_VERSION));
    	// An absent or unrecognized id maps to UNKNOWN, so callers never get null.
    	if (version== null) return SharedConstants.SyncVersion.UNKNOWN;
    	return version;
    }

    /**
     * Set the sync version. 
     */
    public void setVersion (SharedConstants.SyncVersion version)
    {
        properties.setIntValue(SharedConstants.PropName.SYNC_VERSION, version.getId());
    }

    // =================================================================
    // Some ClientSync properties are pull-ed up from ClientSync to be sync-ed properties of the Synchronize Message.
    // =================================================================
    
    /**
     * Lease renewal interval of client policy.
     */
    public int getRenewInterval()
    {
        return properties.getIntValue(SharedConstants.PropName.RENEW_INTERVAL);
    }

    /**
     * Lease renewal interval of client policy.
     */
    public void setRenewInterval(int interval)
    {
        properties.setIntValue(SharedConstants.PropName.RENEW_INTERVAL, interval);
    }

    /**
     * Borrow interval of client policy.
     */
    public int getBorrowInterval()
    {
        return properties.getIntValue(SharedConstants.PropName.BORROW_INTERVAL);
    }

    /**
     * Borrow interval of client policy.
     */
    public void setBorrowInterval(int borrowInterval)
    {
        properties.setIntValue(SharedConstants.PropName.BORROW_INTERVAL, borrowInterval);
    }

    /**
     * Start Time for deleted client licenses.
     */
    public Timestamp getDeletedStartTime()
    {
        return properties.getTimestampValue(SharedConstants.PropName.SYNC_DELETED_START);
    }

    /**
     * Start Time for deleted client licenses.
     */
    public void setDeletedStartTime(Timestamp time)
    {
        if (null == time)
            time = new Timestamp(0L);
        properties.setTimestampValue(SharedConstants.PropName.SYNC_DELETED_START, time);
    }

    /**
     * End Time for deleted client licenses.
     */
    public Timestamp getDeletedEndTime()
    {
        return properties.getTimestampValue(SharedConstants.PropName.SYNC_DELETED_END);
    }

    /**
     * End Time for deleted client licenses.
     */
    public void setDeletedEndTime(Timestamp time)
    {
        if (null == time)
            time = new Timestamp(0L);
        properties.setTimestampValue(SharedConstants.PropName.SYNC_DELETED_END, time);
    }

    /**
     * Count of deleted client licenses.
     */
    public int getDeletedCount()
    {
        return properties.getIntValue(SharedConstants.PropName.SYNC_DELETED_COUNT);
    }

    /**
     * Count of deleted client licenses.
     */
    public void setDeletedCount(int deletedCount)
    {
        properties.setIntValue(SharedConstants.PropName.SYNC_DELETED_COUNT, deletedCount);
    }
    
    /**
     * Offline status of client licenses.
     */
    public boolean isOffline()
    {
        // Any nonzero stored value counts as offline. The setter writes only 0 or 1.
        return (0 != properties.getIntValue(SharedConstants.PropName.SYNC_OFFLINE));
    }

    /**
     * Offline status of client licenses.
     */
    public void setOffline(boolean offlineStatus)
    {
        properties.setIntValue(SharedConstants.PropName.SYNC_OFFLINE, (offlineStatus ? 1 : 0));
    }

    /** 
     * Get array of devices reported in synchronization.
     */
    public DeviceSync[] getDevices()
    {
        // Devices and clients come from the same CLIENT_SYNC entries, so this returns the same
        // records as getClients, wrapped as DeviceSync.
        Record.PropertyMap[] devices = properties.getStructValues(SharedConstants.PropName.CLIENT_SYNC);
        // A missing property gives an empty array, never null.
        int deviceCount = (null == devices ? 0 : devices.length);
        DeviceSync[] result = new DeviceSync[deviceCount];
        for (int i = 0; i < deviceCount; i++)
        {
            result[i] = new DeviceSync(devices[i]);
        }
        return result;
    }

    public boolean hasClients()
    {
        return properties.haveValue(SharedConstants.PropName.CLIENT_SYNC);
    }

    /** Get array of clients reported in synchronization. */
    public ClientSync[] getClients()
    {
        Record.PropertyMap[] clients = properties.getStructValues(SharedConstants.PropName.CLIENT_SYNC);
        int clientCount = (null == clients ? 0 : clients.length);
        ClientSync[] result = new ClientSync[clientCount];
        for (int i = 0; i < clientCount; i++)
        {
            result[i] = new ClientSync(clients[i]);
        }
        return result;
    }

    /** 
     * Add a device (ClientUpdate) to the synchronization message. 
     * Same as addClient.
     */
    public void addDevice(ClientSync device)
    {
        // The device is stored under CLIENT_SYNC, so it is returned again by getClients.
        addClient(device);
    }

    /** Add a device (ClientUpdate) to the synchronization message. */
    public void addClient(ClientSync client)
    {
        // Entries are appended in order. getNextSyncTime reads the last one added.
        properties.addStructValue(SharedConstants.PropName.CLIENT_SYNC, client);
    }

    public boolean hasFeatureActivationSummary()
    {
        return properties.haveValue(SharedConstants.PropName.FEATURE_ACTIVATION_SUMMARY);
    }

    /** Get array of feature activation summaries reported in synchronization. */
    public FeatureActivationSummary[] getFeatureActivationSummaries()
    {
        Record.PropertyMap[] summaries =
            properties.getStructValues(SharedConstants.PropName.FEATURE_ACTIVATION_SUMMARY);
        int summaryCount = (null == summaries ? 0 : summaries.length);
        FeatureActivationSummary[] result = new FeatureActivationSummary[summaryCount];
        for (int i = 0; i < summaryCount; i++)
        {
            result[i] = new FeatureActivationSummary(summaries[i]);
        }
        return result;
    }

    /** 
     * Add a feature activation summary to the synchronization message. 
     */
    public void addFeatureActivationSummary(FeatureActivationSummary summary)
    {
        properties.addStructValue(SharedConstants.PropName.FEATURE_ACTIVATION_SUMMARY, summary);
    }
    
    public boolean hasMeteredUsageSummary()
    {
        return properties.haveValue(SharedConstants.PropName.METERED_USAGE_SUMMARY);
    }

    /** Get array of metered usage summaries reported in synchronization. */
    public MeteredUsageSummary[] getMeteredUsageSummaries()
    {
        Record.PropertyMap[] summaries =
            properties.getStructValues(SharedConstants.PropName.METERED_USAGE_SUMMARY);
        int summaryCount = (null == summaries ? 0 : summaries.length);
        MeteredUsageSummary[] result = new MeteredUsageSummary[summaryCount];
        for (int i = 0; i < summaryCount; i++)
        {
            result[i] = new MeteredUsageSummary(summaries[i]);
        }
        return result;
    }

    /** 
     * Add a metered usage summary to the synchronization message. 
     */
    public void addMeteredUsageSummary(MeteredUsageSummary summary)
    {
        properties.addStructValue(SharedConstants.PropName.METERED_USAGE_SUMMARY, summary);
    }

    /**
     * The next time that the client should attempt synchronization.
     * 
     * Uses the LastUpdateTime property of the last client in the
     * message. If there are no clients then the last sync time is used.
     */
    public Timestamp getNextSyncTime()
    {
        // The last client's LastUpdateTime is taken as the next sync point, which relies on
        // clients being added in update-time order.
        Record.PropertyMap[] clients = properties.getStructValues(SharedConstants.PropName.CLIENT_SYNC);
        int clientCount = (null == clients ? 0 : clients.length);
        if (clientCount > 0)
        {
            ClientSync syncInfo = new ClientSync(clients[clientCount-1]);
            return syncInfo.getLastUpdateTime();
        }
        // With no clients, this falls back to the last sync time held by the superclass.
        return getLastSyncTime();
    }
}
