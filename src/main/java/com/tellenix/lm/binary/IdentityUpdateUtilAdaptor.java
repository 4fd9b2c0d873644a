package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.constants.LicenseFlags.DeviceIdType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
* This utility class enables the user to pass in an existing identity file and to overwrite some
* of its property fields like the Response Replay Flag, the cached/restricted device id types and
* the cached profile duration.
* 
*/
public class IdentityUpdateUtilAdaptor extends Record {
	
	private String filePath;
	private String outputPath;
	private PropertyMap propertyMap;

	private ConfigSetting configSetting = new ConfigSetting();
	private boolean configChanged = false;

	private static final Map<String, DeviceIdType>	deviceTypesByName;
	public static final List<String>				supportedTypes;

	
	public IdentityUpdateUtilAdaptor( String oldIdentityFilePath, String newIdentityFilename )  throws FlxException, IOException {
		filePath = oldIdentityFilePath;
		outputPath = newIdentityFilename;
		
		final File inFile = new File( filePath );
		byte[] identityBytes = readFileBytes( inFile );

		// Check for empty or public/publisher ids
		PublisherIdentityRecord pub = new PublisherIdentityRecord();
		pub.parseAll( identityBytes );
		// Rejects identities without a public key and any non-client identity before the property
		// map is parsed.
		if ( pub.getObfuscatedPublicKey() == null || pub.getObfuscatedPublicKey().length == 0 || pub.getIdentityType() != PublisherIdentityRecord.IdentityType.Client )
			throw new FlxException( "Identity file is invalid. Only client identities are accepted." );
		
		InputStream in = new ByteArrayInputStream( identityBytes );
		// Only the first record of the file is kept; updateIdentityData writes back just this one
		// record.
		propertyMap = parseOne( in );
		if ( propertyMap == null )
			throw new FlxException( "Identity file is not recognized. Possibly corrupted." );
	}
	
	/**
	 * Load a file and store it in a byte[] array.
	 * 
	 * @param inFile        the <code>File</code> to read 
	 * @return              the byte array of file data
	 * @throws IOException  if there is an error reading the file
	 */
	private static byte[] readFileBytes(File inFile) throws IOException {
		RandomAccessFile raf = null;
		byte[] data = null;
		try {
			raf = new RandomAccessFile(inFile,"r");
			// The whole file is read into memory; the cast limits it to files under 2 GB.
			data = new byte[(int)raf.length()];
			raf.readFully(data);
		}
		finally {
			closeQuietly( raf );
		}

		return data;
	}
	
	/**
	 * Close a file, ignoring any error. Does nothing if the file is null.
	 * 
	 * @param s
	 * 	the <code>RandomAccessFile</code> to close
	 */
	private static void closeQuietly( RandomAccessFile s ) {
		try {
			if ( s != null )
				s.close();
		} catch ( Exception e ) {
			// ignore
		}
	}

	/**
	 * Set the Response Replay flag to current.
	 */
	public void setResponseReplayFlag() {
		propertyMap.setIntValue(PropName.ALLOW_CURRENT_RESPONSE_REPLAY, 1);
	}

	/**
	 * Converts a list of device types represented as strings into a list
	 * of {@link DeviceIdType}. Duplicate names are dropped.
	 * 
	 * @param types 
	 * 			the list of types
	 * 
	 * @return a list of DeviceIdType objects corresponding to the input values.
	 * 
	 * @throws FlxException if a type name is not supported
	 */
	private static ArrayList<DeviceIdType> toDeviceTypes( ArrayList<String> types ) throws FlxException {
		Set<String> oldTypes;
		// LinkedHashSet drops duplicates while keeping the caller's order, e.g.
		// ["mac","ipv4","mac"] gives MAC, IPV4.
		oldTypes = new LinkedHashSet<String>( types );

		ArrayList<DeviceIdType> deviceTypes = new ArrayList<DeviceIdType>();
		for ( final String oldType : oldTypes ) {
			DeviceIdType deviceType;
			// Lookup is case-sensitive; only the lower-case keys in deviceTypesByName are
			// accepted.
			if ( ( deviceType = deviceTypesByName.get( oldType ) ) == null )
				throw new FlxException( "Unknown device type." );
			deviceTypes.add( deviceType );
		}
		
		return deviceTypes;
	}

	/**
	 * Sets the restricted device id types.
	 * 
	 * @param restrictedDeviceIdTypes the list of restricted device id types
	 * @throws FlxException if an id type is not supported
	 */
	public void setRestrictedDeviceIdTypes( ArrayList<String> restrictedDeviceIdTypes ) throws FlxException {
		configSetting.setRestrictedDeviceIdTypes( toDeviceTypes( restrictedDeviceIdTypes ) );
		configChanged = true;
	}

	/**
	 * Sets the cached device id types.
	 * 
	 * @param cachedDeviceIdTypes the list of cached device id types
	 * @throws FlxException if an id type is not supported
	 */
	public void setCachedDeviceIdTypes( ArrayList<String> cachedDeviceIdTypes ) throws FlxException {
		configSetting.setCachedDeviceIdTypes( toDeviceTypes( cachedDeviceIdTypes ) );
		configChanged = true;
	}

	/**
	 * Sets the cached duration
	 * @param cachedDuration the duration (in seconds) of a cached entry.
	 * @throws FlxException if the cached duration is not accepted
	 */
	public void setCachingDuration( long cachedDuration ) throws FlxException {
		configSetting.setCachedDuration( cachedDuration );
		configChanged = true;
	}
	
	/**
	 * Writes the identity data, with the settings made above, to the output file.
	 * @throws FlxException 
	 * @throws IOException 
	 */
	public void updateIdentityData() throws FlxException, IOException {
		// The configuration is rebuilt from configSetting when any configuration setting was made on
		// this instance; settings not made are then written in their default state.
		if ( configChanged )
			propertyMap.setBinaryValue(PropName.XT_CONFIGURATION, configSetting.generateBinaryConfig());
		OutputStream out = null;
		try {
			// clearRecords drops any records already held so the written file contains only the updated
			// map.
			this.clearRecords();
			addRecordMap( propertyMap );
			out = new FileOutputStream( outputPath );
			write( out );
		}
		finally {
			if (out != null)
				out.close();
		}
	}

	/**
	 * Updates the Response Replay flag to current.
	 * @param oldIdentityFilePath the source identity file
	 * @param newIdentityFilename the destination for the new identity file
	 * @throws com.tellenix.lm.FlxException thrown if there are problems with the object layers
	 * @throws java.io.IOException thrown if there are problems with the file layer
	 */
	@Deprecated
	public void updateResponseReplayFlag( String oldIdentityFilePath, String newIdentityFilename )  throws FlxException, IOException {
		// Works on a new instance; the receiver's own state is neither used nor changed.
		IdentityUpdateUtilAdaptor updater = new IdentityUpdateUtilAdaptor( oldIdentityFilePath, newIdentityFilename);
		updater.setResponseReplayFlag();
		updater.updateIdentityData();
	}

	static {
		deviceTypesByName = new HashMap<String, DeviceIdType>();

		deviceTypesByName.put( "mac", DeviceIdType.MAC );
		deviceTypesByName.put( "mac_ecmc", DeviceIdType.MAC_ECMC );
		deviceTypesByName.put( "vmuuid", DeviceIdType.VMUUID );
		deviceTypesByName.put( "flexid9", DeviceIdType.FLEXID9 );
		deviceTypesByName.put( "flexid10", DeviceIdType.FLEXID10 );
		deviceTypesByName.put( "ipv4", DeviceIdType.IPV4 );
		deviceTypesByName.put( "ipv6", DeviceIdType.IPV6 );
		deviceTypesByName.put( "ip_all", DeviceIdType.IP_ALL );
		deviceTypesByName.put( "user", DeviceIdType.USER );
		deviceTypesByName.put( "all", DeviceIdType.ALL );

		// Order follows HashMap iteration and is not defined.
		supportedTypes = new ArrayList<String>( deviceTypesByName.keySet() );
	}

}
