package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.constants.LicenseFlags.DeviceIdType;
import com.tellenix.lm.constants.LicenseFlags.SettingType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Class to parse and generate device ID configuration settings. 
 *
 */
public class ConfigSetting
{
	// Arrays to store restrict / cache HostId types to be updated
	private ArrayList<DeviceIdType> restrictedDeviceIds;	
	/**
	 * Values set here are used only when generating output. Values read from binary data go into
	 * the parsed fields, and the getters return only those.
	 */
	private ArrayList<DeviceIdType> cachedDeviceIdTypes;	
	private long cachedDuration;
	
	// Arrays to store parsed values from config binary
	private ArrayList<DeviceIdType> parsedRestrictedDeviceIds;	
	private ArrayList<DeviceIdType> parsedCachedDeviceIdTypes;	
	private long parsedCachedDuration;
	
	private ByteArrayOutputStream outputBuffer;
	private boolean hasCachedDuration;
	 
	/**
	 * Method to initialize the configuration object. 
	 */
	public ConfigSetting()
	{
		restrictedDeviceIds = new ArrayList<DeviceIdType>();		
		cachedDeviceIdTypes = new ArrayList<DeviceIdType>();
		
		parsedRestrictedDeviceIds = new ArrayList<DeviceIdType>();		
		parsedCachedDeviceIdTypes = new ArrayList<DeviceIdType>();
		
		outputBuffer = new ByteArrayOutputStream();
		cachedDuration = 0;
		parsedCachedDuration = 0;
		hasCachedDuration = false;
	}
	
	/**
	 * Method to initialize the configuration object and load from binary configuration data
	 * 
	 * @param settingsBinaryData - binary configuration data
	 * @throws FlxException
	 */
	public ConfigSetting(byte[] settingsBinaryData) throws FlxException 
	{
		restrictedDeviceIds = new ArrayList<DeviceIdType>();		
		cachedDeviceIdTypes = new ArrayList<DeviceIdType>();
		
		parsedRestrictedDeviceIds = new ArrayList<DeviceIdType>();		
		parsedCachedDeviceIdTypes = new ArrayList<DeviceIdType>();
		
		outputBuffer = new ByteArrayOutputStream();
		cachedDuration = 0;
		parsedCachedDuration = 0;
		hasCachedDuration = false;
		
		parseBinaryConfig(settingsBinaryData);
	}
	
	/**
	 * Set Restricted Host Id types to be updated in configuration
	 * 
	 * @param hostIdTypes - Restricted Host Id types
	 */
	public void setRestrictedDeviceIdTypes(ArrayList<DeviceIdType> hostIdTypes)
	{
		if(hostIdTypes != null)
		{
			// The caller's list is kept by reference, so later changes the caller makes to it show
			// up in the generated output. A null argument leaves the current list unchanged.
			restrictedDeviceIds = hostIdTypes;
		}
	}
	
	/**
	 * Set cached Host Id types to be updated in configuration
	 * 
	 * @param hostIdTypes - Cached Host Id types
	 */
	public void setCachedDeviceIdTypes(ArrayList<DeviceIdType> hostIdTypes)
	{
		if(hostIdTypes != null)
		{
			cachedDeviceIdTypes = hostIdTypes;
		}
	}
	
	/**
	 * Set the cached duration. Cached Host IDs are cached for the specified duration of time.
	 * 
	 * @param cachedDuration - cached duration.
	 * @throws FlxException
	 */
	public void setCachedDuration(long cachedDuration) throws FlxException
	{
		// The upper bound 4294967295 equals 2^32 - 1, the largest unsigned 32-bit value.
		if(cachedDuration >= 0 && cachedDuration <= 4294967295L)
		{			
			this.cachedDuration = cachedDuration;
			hasCachedDuration = true;
		}
		else
		{
			throw new FlxException("Invalid duration. Supported values are 0 to 2^32");
		}
	}
	
	/**
	 * Method to get restricted Host Id types from configuration parsed from binary configuration data
	 * 
	 * @return list of restricted Host Id types
	 */
	public ArrayList<DeviceIdType> getRestrictedDeviceIdTypes()
	{
		return parsedRestrictedDeviceIds;
	}
	
	/**
	 * Method to get cached Host Id types from configuration parsed from binary configuration data
	 * 
	 * @return list of cached Host Id types
	 */
	public ArrayList<DeviceIdType> getCachedDeviceIdType()
	{
		return parsedCachedDeviceIdTypes;
	}
	
	/**
	 * Method to get cached duration of Host IDs from configuration parsed from binary configuration data
	 * 
	 * @return cached duration
	 */
	public long getCachedDuration()
	{
		// A parsed duration outside the range 0 to 4294967295 reads as 0.
		if(parsedCachedDuration >= 0 && parsedCachedDuration <= 4294967295L)
		{			
			return parsedCachedDuration;
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Method to generate binary configuration data
	 * 
	 * @return binary configuration data
	 * @throws IOException, FlxException
	 */
	public byte[] generateBinaryConfig() throws IOException, FlxException
	{
		// The layout is a setting ID followed by its data. For ID lists the data is a count and
		// then each ID; for the duration it is a single value. Empty lists are left out entirely.
		// outputBuffer is cleared at the start of each call, so each call returns a single copy of
		// the settings.
		outputBuffer.reset();
		if(restrictedDeviceIds.size() > 0)
		{
			FlexHostIdStruct.LongCodec.writeLong(outputBuffer, SettingType.RESTRICT_DEVICE_ID.getId());
		
			FlexHostIdStruct.LongCodec.writeLong(outputBuffer, restrictedDeviceIds.size());
			for(DeviceIdType type : restrictedDeviceIds)
			{			
				FlexHostIdStruct.LongCodec.writeLong(outputBuffer, type.getId());
			}
		}
		
		if(cachedDeviceIdTypes.size() > 0)
		{
			FlexHostIdStruct.LongCodec.writeLong(outputBuffer, SettingType.CACHE_DEVICE_ID.getId());
		
			FlexHostIdStruct.LongCodec.writeLong(outputBuffer, cachedDeviceIdTypes.size());
			for(DeviceIdType type : cachedDeviceIdTypes)
			{			
				FlexHostIdStruct.LongCodec.writeLong(outputBuffer, type.getId());
			}
		}
		
		// The duration is written only after setCachedDuration has succeeded, even when the value
		// set is 0.
		if(hasCachedDuration)
		{
			FlexHostIdStruct.LongCodec.writeLong(outputBuffer, SettingType.CACHE_DURATION.getId());
			FlexHostIdStruct.LongCodec.writeLong(outputBuffer, cachedDuration);
		}
		
		return outputBuffer.toByteArray();
	}
	
	/*
	 * Method to generate device type list from configuration binary data. First value in binary data is the number of Host ID types
	 * followed by the Host ID types.
	 */
	private static ArrayList<DeviceIdType> readDeviceIdTypes(ByteArrayInputStream reader) throws FlxException
	{
		ArrayList<DeviceIdType> deviceTypeList = new ArrayList<DeviceIdType>();		
		
		// The count comes first, then that many type IDs, each read with the same codec.
		long deviceTypes = FlexHostIdStruct.LongCodec.readLong(reader);
		
		for (long count = 0; count < deviceTypes; count++)
		{								
			long deviceTypeValue = FlexHostIdStruct.LongCodec.readLong(reader);
			 
			 DeviceIdType deviceType = DeviceIdType.fromLongId(deviceTypeValue);
			 
			 if(deviceType != null)
			 {
				 deviceTypeList.add(deviceType);
			 }
			 else
			 {
				 // One unknown type ID aborts the whole parse, and the types read before it are
				 // discarded.
				 throw new FlxException("Unknown device type.");
			 }
		}
		
		return deviceTypeList;
	}
	
	/*
	 * Method to parse Configuration data and update configurations. Configuration binary data is a series of Configuration id followed by related data. 
	 */
	private void parseBinaryConfig(byte[] settingsBinaryData) throws FlxException
	{	
		ByteArrayInputStream inputStream = new ByteArrayInputStream(settingsBinaryData);
		
		// Settings are read until the input runs out. If a setting ID repeats, the later one
		// replaces the earlier one.
		while(inputStream.available() > 0)
		{
			long settingId = FlexHostIdStruct.LongCodec.readLong(inputStream);
			
			SettingType settingType = SettingType.fromLongId(settingId);
			
			switch (settingType)
			{								
				case RESTRICT_DEVICE_ID:						
					parsedRestrictedDeviceIds = ConfigSetting.readDeviceIdTypes(inputStream);							
					break;
					
				case CACHE_DEVICE_ID:						
					parsedCachedDeviceIdTypes = ConfigSetting.readDeviceIdTypes(inputStream);
					break;
					
				case CACHE_DURATION:
					parsedCachedDuration = FlexHostIdStruct.LongCodec.readLong(inputStream);		
					break;
					
				// An unrecognised setting ID stops parsing, because the length of its data cannot
				// be known.
				default:
					// throw exception for unknown config id
					throw new FlxException("Unknown configuration type.");
			}						
		}		
	}	
}
