package com.tellenix.lm.binary;

/**
 * One feature activation summary entry of a synchronization message.
 */
public class FeatureActivationSummary extends Record.PropertyMap
{
    public FeatureActivationSummary(Record.PropertyMap map)
    {
        super(map);
    }
}
