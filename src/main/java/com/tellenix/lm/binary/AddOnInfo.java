/*
 * Presents an add-on's property map as typed fields: an activation id, requested and consumed copy
 * counts with their old values, and an included flag. Each value is read and written through the
 * inherited PropertyMap accessors under a SharedConstants property name. The package-private
 * constructor builds from an existing map, while the public one sets only the id.
 */
package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants;

public class AddOnInfo extends Record.PropertyMap
{
	AddOnInfo(Record.PropertyMap map)
	{
		super(map);
	}
	public AddOnInfo(String activationId) 
	{
		setRightsId(activationId);
	}
	public String getRightsId() 
	{
		return getStringValue(SharedConstants.PropName.ACTIVATION_ID);
	}
	public void setRightsId(String value) 
	{
		setStringValue(SharedConstants.PropName.ACTIVATION_ID, value);
	}
	public Integer getRequested() 
	{
		return getIntegerValue(SharedConstants.PropName.REQUESTED_COPIES);
	}
	public void setRequested(Integer value) 
	{
		setIntegerValue(SharedConstants.PropName.REQUESTED_COPIES, value);
	}
	public Integer getOldRequested() 
	{
		return getIntegerValue(SharedConstants.PropName.OLD_REQUESTED_COPIES);
	}
	public void setOldRequested(Integer value) 
	{
		setIntegerValue(SharedConstants.PropName.OLD_REQUESTED_COPIES, value);
	}
	public Integer getConsumed() 
	{
		return getIntegerValue(SharedConstants.PropName.CONSUMED_COPIES);
	}
	public void setConsumed(Integer value) 
	{
		setIntegerValue(SharedConstants.PropName.CONSUMED_COPIES, value);
	}
	public Integer getOldConsumed() 
	{
		return getIntegerValue(SharedConstants.PropName.OLD_CONSUMED_COPIES);
	}
	public void setOldConsumed(Integer value) 
	{
		setIntegerValue(SharedConstants.PropName.OLD_CONSUMED_COPIES, value);
	}
	public boolean isIncluded()
	{
		// A missing property counts as included, so maps that never set the flag read true. Any
		// nonzero stored value also reads true, and only 0 reads false.
		Integer val = getIntegerValue(SharedConstants.PropName.ADD_ON_INCLUDED);
		if (val == null)
		  return true;
		else
      return (val.intValue() != 0);
	}
	public void setIncluded(boolean val)
	{
		// Stores the flag as the int 1 or 0, the form isIncluded reads back.
		setIntValue(SharedConstants.PropName.ADD_ON_INCLUDED, (val ? 1 : 0));
	}
}
