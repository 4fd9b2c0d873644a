package com.tellenix.licensing.client;

import com.tellenix.capability.LicensingImpl;
import com.tellenix.lm.FlxException;

public class LicensingFactory {
	/**
	 * Returns an interface for client software to utilize to access FNE licensing
	 * capabilities.
	 * 
	 * @param licenseData		Raw publisher identity record data
	 * @return The ILicensing interface
	 * @throws FlxException
	 */
	public static ILicensing getLicensing(byte[] licenseData)
	throws FlxException {
		// With every id null, callers passing the same bytes share one cached instance.
		return getLicensing(licenseData, null, null, null);
	}

	/**
	 * Returns an interface for client software to utilize to access FNE licensing
	 * capabilities.
	 * 
	 * @param licenseData		Raw publisher identity record data
	 * @param customerId		Customer Identifier (must be null)
	 * @return The ILicensing interface
	 * @throws FlxException
	 */
	public static ILicensing getLicensing(byte[] licenseData, String customerId)
	throws FlxException {
		// A non-null customerId makes creation throw an unsupported-argument exception.
		return getLicensing(licenseData, customerId, null, null);
	}

	/**
	 * Returns an interface for client software to utilize to access FNE licensing
	 * capabilities.
	 * 
	 * @param licenseData		Raw publisher identity record data
	 * @param customerId		Customer Identifier (must be null)
	 * @param hostIdentifier	Host Identifier (string value specified by customer)
	 * @return The ILicensing interface
	 * @throws FlxException
	 */
	public static ILicensing getLicensing(byte[] licenseData, String customerId, String hostIdentifier)
	throws FlxException {
		// The third argument becomes the custom host id, which is not part of the cache key, while
		// the host identifier that is part of the key is passed as null.
		return getLicensing(licenseData, customerId, hostIdentifier, null);
	}

	/**
	 * Returns an interface for client software to utilize to access FNE
	 * licensing capabilities.
	 * 
	 * @param licenseData      Raw publisher identity record data
	 * @param customerId       Customer Identifier (must be null)
	 * @param customHostId     Custom Host Identifier (string value specified by
	 *                         customer)
	 * @param override_hostid  Override Host ID (string value)
	 * @return The ILicensing interface
	 * @throws FlxException
	 */
	public static ILicensing getLicensing(byte[] licenseData, String customerId, String customHostId, String override_hostid)
	throws FlxException {
		// override_hostid is part of the cache key, so each distinct value gets its own instance.
		return LicensingImpl.getOrCreate(licenseData, customerId, customHostId, override_hostid);
	}
}
