package com.tellenix.lm.binary;

/**
 * One metered usage summary entry of a synchronization message.
 */
public class MeteredUsageSummary extends Record.PropertyMap
{
    public MeteredUsageSummary(Record.PropertyMap map)
    {
        super(map);
    }
}
