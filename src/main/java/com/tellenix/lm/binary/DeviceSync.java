package com.tellenix.lm.binary;

/**
 * A device's entry of a synchronization message: the same CLIENT_SYNC entry that ClientSync reads.
 */
public class DeviceSync extends ClientSync
{
    public DeviceSync(Record.PropertyMap map)
    {
        super(map);
    }
}
