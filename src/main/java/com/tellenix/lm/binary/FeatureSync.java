package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants;

/**
 * A feature held by a client, as reported in a synchronization message.
 */
public class FeatureSync extends Feature
{
    public FeatureSync(Record.PropertyMap map)
    {
        super(map);
    }

    public FeatureSync(String name, String version, String featureId, long count, Timestamp expiration)
    {
        setName(name);
        setVersion(version);
        setFeatureId(featureId);
        setCount(count);
        setExpiration(expiration);
    }

    /** Sets the expiration date from the time stamp; a permanent one makes it permanent. */
    public void setExpiration(Timestamp expiration)
    {
        setExpirationDate(DateUtil.makeExpiration(expiration.getTime() == Timestamp.PERMANENT ? null
            : new java.util.Date(expiration.getTime(SharedConstants.PropTimeUnits.MILLISECONDS))));
    }
}
