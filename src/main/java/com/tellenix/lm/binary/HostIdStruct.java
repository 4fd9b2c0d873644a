package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.HostIdType;
import com.tellenix.lm.SharedConstants.PropName;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of host ids as it is stored in a property map: one struct entry per id under a name,
 * each holding HOST_ID_TYPE and HOST_ID.
 */
public class HostIdStruct
{
    private final List<HostId> hostIds;

    public HostIdStruct(HostId hostId)
    {
        hostIds = new ArrayList<HostId>();
        hostIds.add(hostId);
    }

    public HostIdStruct(List<HostId> hostIds)
    {
        this.hostIds = new ArrayList<HostId>(hostIds);
    }

    /**
     * Reads the list stored under name.
     */
    public HostIdStruct(Record.PropertyMap map, PropName name)
    {
        hostIds = new ArrayList<HostId>();
        Record.PropertyMap[] entries = map.getStructValues(name);
        if (entries != null)
            for (Record.PropertyMap entry : entries)
                hostIds.add(HostId.newInstance(entry));
    }

    /** The list itself: changes to it change this struct. */
    public List<HostId> getHostIdsList()
    {
        return hostIds;
    }

    public HostId[] getHostIds()
    {
        return hostIds.toArray(new HostId[0]);
    }

    /**
     * The stored form of the id at index.
     */
    public Record.PropertyMap getProperties(int index)
    {
        HostId hostId = hostIds.get(index);
        Record.PropertyMap map = new Record.PropertyMap();
        HostIdType type = hostId.getType();
        map.setIntValue(PropName.HOST_ID_TYPE, (type == null ? HostIdType.UNKNOWN : type).getId());
        map.setStringValue(PropName.HOST_ID, hostId.getValue() == null ? "" : hostId.getValue());
        return map;
    }

    /** Replaces the ids stored under name with these. */
    public void setOnMap(Record.PropertyMap map, PropName name)
    {
        map.removeAllValues(name);
        addtoMap(map, name);
    }

    /** Appends these ids to those stored under name. */
    public void addtoMap(Record.PropertyMap map, PropName name)
    {
        for (int i = 0; i < hostIds.size(); i++)
            map.addStructValue(name, getProperties(i));
    }
}
