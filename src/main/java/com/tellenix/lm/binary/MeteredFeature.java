package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropName;

/**
 * A metered feature and its consumed count.
 */
public class MeteredFeature extends Feature
{
    public MeteredFeature(Record.PropertyMap map)
    {
        super(map);
    }

    public MeteredFeature(String name, String version, long count)
    {
        setName(name);
        setVersion(version);
        setCount(count);
        setNullValue(PropName.METERED);
    }

    public void setLastUpdateTime(Timestamp time)
    {
        setTimestampValue(PropName.LAST_UPDATE_TIME, time);
    }

    public void setLastConsumedTime(Timestamp time)
    {
        setTimestampValue(PropName.LAST_CONSUME_TIME, time);
    }
}
