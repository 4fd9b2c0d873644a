/*
 * Layers served values over a base feature: the base feature is stored under LICENSE, while count,
 * max count, the uncounted marker and expiration values live in a separate overrides struct.
 * Count, max count and expiration-date getters read the overrides first and fall back to the
 * wrapped feature, and nearly every other accessor delegates straight to the wrapped feature. One
 * constructor builds both parts from a live feature and seeds the counts; the protected one
 * rebuilds them from a parsed property map.
 */
package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;

/**
 * A served feature: wraps a {@link Feature} and keeps overridden count,
 * maximum count and expiration values in a separate structure.
 */
public class ServedFeature extends Feature
{
    /**
     * Wrap a feature and prepare to override common data.
     */
    public ServedFeature(Feature feature)
    {
        this.feature = feature;
        setStructValue(SharedConstants.PropName.LICENSE, feature);
        // The overrides struct must exist before the setCount and setMaxCount calls below, because
        // both write into it.
        overrides = addStructValue(SharedConstants.PropName.SERVED_LICENSE_OVERRIDES);
        setCount(feature.getLongCount());
        // Both overrides start from the base count, and the order matters because both setters
        // touch UNCOUNTED. For a base count of 0, setCount(0) marks UNCOUNTED and drops
        // LICENSE_COUNT, then setMaxCount(0) stores a max count of 0 and removes UNCOUNTED again.
        setMaxCount(feature.getLongCount());
    }

    /**
     * Extract LICENSE once parsed
     */
    protected ServedFeature(Record.PropertyMap map)
    {
        super(map);
        // The wrapped feature and the overrides are read back from the same two struct keys that
        // the other constructor writes.
        feature = new Feature(getStructValue(SharedConstants.PropName.LICENSE));
        overrides = getStructValue(SharedConstants.PropName.SERVED_LICENSE_OVERRIDES);
    }

    @Override
    public void updateSignature(Signer signer, SharedConstants.PropSigSource sigSource,
            boolean includeOnlyPayload) throws SignerException
    {
        // Signing is done by the wrapped feature, so no signature is computed from the overrides
        // struct here.
        feature.updateSignature(signer, sigSource, includeOnlyPayload);
    }

    @Override
    public boolean isActivateOnce()
    {
        return feature.isActivateOnce();
    }

    @Override
    public void setActivateOnce(boolean val)
    {
        feature.setActivateOnce(val);
    }

    @Override
    @Deprecated
    public int getCount()
    {
        // Narrows the long count with a plain cast, so a count above Integer.MAX_VALUE wraps to a
        // negative int.
        return (int) getLongCount();
    }

    @Override
    public long getLongCount()
    {
        // With no LICENSE_COUNT override, for example after setCount(0), the base feature's count
        // is returned.
        if (overrides.haveValue(SharedConstants.PropName.LICENSE_COUNT))
        {
            return overrides.getLongValue(SharedConstants.PropName.LICENSE_COUNT);
        }
        else
        {
            return feature.getLongCount();
        }
    }

    @Override
    public boolean isUncounted()
    {
        // Reads the wrapped feature only; the UNCOUNTED marker that setCount and setMaxCount write
        // into the overrides is not consulted here.
        return feature.isUncounted();
    }

    @Override
    public void setCount(long count)
    {
        // Any count below 1 is treated as uncounted: setCount(0) or setCount(-3) store only the
        // UNCOUNTED marker, while setCount(5) stores LICENSE_COUNT 5 and clears the marker.
        if (count < 1)
        {
            overrides.setNullValue(SharedConstants.PropName.UNCOUNTED);
            overrides.removeAllValues(SharedConstants.PropName.LICENSE_COUNT);
        }
        else
        {
            overrides.setLongValue(SharedConstants.PropName.LICENSE_COUNT, count);
            overrides.removeAllValues(SharedConstants.PropName.UNCOUNTED);
        }
    }

    public void setCount(int count)
    {
        setCount((long) count);
    }

    public long getLongMaxCount()
    {
        if (overrides.haveValue(SharedConstants.PropName.LICENSE_MAX_COUNT))
        {
            return overrides.getLongValue(SharedConstants.PropName.LICENSE_MAX_COUNT);
        }
        else
        {
            // With no max-count override, this falls back to the base feature's count, since the
            // base has no separate max count.
            return feature.getLongCount();
        }
    }

    public void setMaxCount(long maxCount)
    {
        // The threshold here is below 0, not below 1 as in setCount, so a max count of 0 is stored
        // as a value rather than marking the feature uncounted.
        if (maxCount < 0)
        {
            overrides.setNullValue(SharedConstants.PropName.UNCOUNTED);
            overrides.removeAllValues(SharedConstants.PropName.LICENSE_MAX_COUNT);
        }
        else
        {
            overrides.setLongValue(SharedConstants.PropName.LICENSE_MAX_COUNT, maxCount);
            overrides.removeAllValues(SharedConstants.PropName.UNCOUNTED);
        }
    }

    
    @Override
    public boolean isMetered()
    {
        return feature.isMetered();
    }

    
    @Override
    public boolean isFeature()
    {
        return feature.isFeature();
    }

    @Override
    public boolean isIncrement()
    {
        return feature.isIncrement();
    }

    public Timestamp getExpiration()
    {
        // The timestamp lives only in the overrides, with no fallback to the wrapped feature, and
        // it is kept apart from the EXPIRATION string that getExpirationDate reads.
        return overrides
                .getTimestampValue(SharedConstants.PropName.EXPIRATION_TIMESTAMP_SECONDS);
    }

    @Override
    public boolean isPermanent()
    {
        return feature.isPermanent();
    }

    public void setExpiration(Timestamp value)
    {
        overrides.setTimestampValue(SharedConstants.PropName.EXPIRATION_TIMESTAMP_SECONDS,
                value);
    }

    @Override
    public String getExpirationDate()
    {
        // A string EXPIRATION override wins; otherwise the base feature's expiration date is
        // returned.
        if (overrides.haveValue(SharedConstants.PropName.EXPIRATION))
        {
            return overrides.getStringValue(SharedConstants.PropName.EXPIRATION);
        }
        else
        {
            return feature.getExpirationDate();
        }
    }

    @Override
    public void setExpirationDate(String value)
    {
        // Writes only the override string; the wrapped feature and the expiration timestamp are
        // left unchanged.
        overrides.setStringValue(SharedConstants.PropName.EXPIRATION, value);
    }


    /**
     * From here on, identity, host id, date, overdraft, undo interval, serial number and vendor
     * accessors pass straight through, so their setters change the wrapped feature and not the
     * overrides.
     */
    @Override
    public String getFeatureId()
    {
        return feature.getFeatureId();
    }

    @Override
    public void setFeatureId(String value)
    {
        feature.setFeatureId(value);
    }

    @Override
    @Deprecated
    public int getHostBasedCount()
    {
        return feature.getHostBasedCount();
    }
    
    @Override
    @Deprecated
    public void setHostBasedCount(int value)
    {
        feature.setHostBasedCount(value);
    }

    @Override
    public HostId[] getHostIds()
    {
        return feature.getHostIds();
    }

    @Override
    public void setHostId(HostId hostId)
    {
        feature.setHostId(hostId);
    }

    @Override
    public void addHostId(HostId hostId)
    {
        feature.addHostId(hostId);
    }

    @Override
    public HostIdStruct getHostId()
    {
        return feature.getHostId();
    }

    @Override
    public void setHostId(HostIdStruct hostId)
    {
        feature.setHostId(hostId);
    }

    @Override
    public void addHostId(HostIdStruct hostId)
    {
        feature.addHostId(hostId);
    }

    @Override
    public String getIssuedDate()
    {
        return feature.getIssuedDate();
    }

    @Override
    public void setIssuedDate(String value)
    {
        feature.setIssuedDate(value);
    }

    @Override
    public String getIssuer()
    {
        return feature.getIssuer();
    }

    @Override
    public void setIssuer(String value)
    {
        feature.setIssuer(value);
    }

    @Override
    public String getName()
    {
        return feature.getName();
    }

    
    @Override
    public String getNotice()
    {
        return feature.getNotice();
    }

    
    @Override
    public void setNotice(String value)
    {
        feature.setNotice(value);
    }
    
    @Override
    public long getOverdraft()
    {
        return feature.getOverdraft();
    }

    @Override
    public boolean isUncappedOverdraft()
    {
        return feature.isUncappedOverdraft();
    }

    @Override
    public void setOverdraft(long value)
    {
        feature.setOverdraft(value);
    }

    @Override
    public void setUncappedOverdraft()
    {
        feature.setUncappedOverdraft();
    }

    @Override
    public boolean hasUndoInterval()
    {
        return feature.hasUndoInterval();
    }

    @Override
    public int getUndoInterval()
    {
        return feature.getUndoInterval();
    }

    @Override
    public void setUndoInterval(int value)
    {
        feature.setUndoInterval(value);
    }

    @Override
    public boolean isReusable()
    {
        return feature.isReusable();
    }

    @Override
    public void setReusable(boolean value)
    {
        feature.setReusable(value);
    }

    @Override
    public String getSerialNumber()
    {
        return feature.getSerialNumber();
    }

    @Override
    public void setSerialNumber(String value)
    {
        feature.setSerialNumber(value);
    }

    @Override
    public HostId[] getServerHostIds()
    {
        return feature.getServerHostIds();
    }

    @Override
    public void setServerHostId(HostId hostId)
    {
        feature.setServerHostId(hostId);
    }

    @Override
    public void addServerHostId(HostId hostId)
    {
        feature.addServerHostId(hostId);
    }

    @Override
    public HostIdStruct getServerHostId()
    {
        return feature.getServerHostId();
    }

    @Override
    public void setServerHostId(HostIdStruct hostId)
    {
        feature.setServerHostId(hostId);
    }

    @Override
    public void addServerHostId(HostIdStruct hostId)
    {
        feature.addServerHostId(hostId);
    }

    @Override
    public String getStartDate()
    {
        return feature.getStartDate();
    }

    @Override
    public void setStartDate(String date)
    {
        feature.setStartDate(date);
    }

    @Override
    public Type getType()
    {
        return feature.getType();
    }

    @Override
    @Deprecated
    public int getUserBasedCount()
    {
        return feature.getUserBasedCount();
    }
    
    @Override
    @Deprecated
    public void setUserBasedCount(int value)
    {
        feature.setUserBasedCount(value);
    }

    
    @Override
    public String getVendorName()
    {
        return feature.getVendorName();
    }

    
    @Override
    public String getVendorString()
    {
        return feature.getVendorString();
    }

    @Override
    public void setVendorString(String value)
    {
        feature.setVendorString(value);
    }

    @Override
    public String getVersion()
    {
        return feature.getVersion();
    }

    
    @Override
    public String getEntitlementExpiration()
    {
        // Both this value and the fallback below come from the wrapped feature, so an EXPIRATION
        // override set through setExpirationDate is not used here.
        String value = feature.getEntitlementExpiration();
        // A null or empty entitlement expiration falls back to the base feature's expiration date.
        if (value == null || value.length() == 0)
            value = feature.getExpirationDate();
        return value;
    }
    
    // instance data
    private Feature feature;
    /**
     * Holds the nested SERVED_LICENSE_OVERRIDES struct: LICENSE_COUNT, LICENSE_MAX_COUNT, the
     * UNCOUNTED marker, the EXPIRATION string and the expiration timestamp.
     */
    private Record.PropertyMap overrides;
}
