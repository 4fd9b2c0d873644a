/*
 * Hands out shared, reference-counted licensing instances, keyed by the license bytes, customer id
 * and host identifier. getOrCreate checks a static cache under the class lock. On a miss it builds
 * an instance, which parses the publisher identity record, validates its keys, builds three
 * signers and a license manager; on a hit it raises the holder count. close lowers that count and,
 * once it reaches zero, removes the cache entry and disposes the manager. A static initializer
 * puts a resource bundle first in the shared resource string source.
 */
package com.tellenix.capability;

import com.tellenix.licensing.client.IAdministration;
import com.tellenix.licensing.client.ILicenseManager;
import com.tellenix.licensing.client.ILicensing;
import com.tellenix.licensing.client.IPrivateDataSource;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.PublisherKeys;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class LicensingImpl implements com.tellenix.licensing.client.ILicensing {
	/**
	 * Cache key in which null customer and host ids become empty strings, so null and "" give
	 * equal keys; the license array is kept by reference and compared by content.
	 */
	public static final class CacheKey {
		public CacheKey(byte[] licenseData, String customerId, String hostIdentifier) {
			this.customerId = (customerId != null ? customerId : "");
			this.hostIdentifier = (hostIdentifier != null ? hostIdentifier : "");
			this.licenseData = licenseData;
		}
		public final int hashCode() {
			// Combines all three parts, so keys that are equal under equals also hash alike.
			return customerId.hashCode() ^ hostIdentifier.hashCode() ^ Arrays.hashCode(licenseData);
		}
		public final boolean equals(Object o) {
			CacheKey other = (CacheKey) o;
			if (customerId.equals(other.customerId) &&
			    hostIdentifier.equals(other.hostIdentifier) &&
			    Arrays.equals(licenseData, other.licenseData)) {
				return true;
			} else {
				return false;
			}
		}
		private String customerId;
		private String hostIdentifier;
		private byte[] licenseData;
	}
	
	/**
	 * Guarded by the LicensingImpl.class lock in both getOrCreate and close.
	 */
	private static Map<CacheKey, ILicensing> licensingCache = new HashMap<CacheKey, ILicensing>();
	static {
		com.tellenix.lm.resources.Resources.getResourceStringSource().addFirst(ResourceBundle.getBundle("com.tellenix.lm.client.BaseResources"));
	}

	public static ILicensing getOrCreate(byte[] licenseData, String customerId, String customHostId, String hostIdentifier)
	throws FlxException {
		// The host identifier only shapes the key and is not passed on; customHostId is not part
		// of the key.
		CacheKey key = new CacheKey(licenseData, customerId, hostIdentifier);
		ILicensing licensing;
		synchronized (LicensingImpl.class) {
			if ((licensing = licensingCache.get(key)) == null) {
				licensing = new LicensingImpl(key, licenseData, customerId, customHostId);
				licensingCache.put(key, licensing);
			} else {
				((LicensingImpl) licensing).holders++;
				licensing.setCustomHostID(customHostId);
			}
		}
		return licensing;
	}

	PublisherIdentityRecord identityRecord;
	Signer clientSigner;
	Signer clientServerSigner;
	Signer backOfficeSigner;
	private LicenseManagerImpl licenseManager;
	private CacheKey cacheKey;
	/**
	 * Starts at 1 for the caller whose getOrCreate created the instance.
	 */
	private int holders = 1;

	private LicensingImpl(CacheKey cacheKey, byte[] licenseData, String customerId, String customHostId) throws FlxException {
		// Only a null customer id is accepted; this throws before anything is parsed or cached.
		if (customerId != null)
			throw new CountReservation.UnsupportedException();

		this.cacheKey = cacheKey;

		identityRecord = new PublisherIdentityRecord();
		identityRecord.parseAll(new java.io.ByteArrayInputStream(licenseData));
		PublisherKeys keys = new PublisherKeys(identityRecord);
		// Validation runs before any signer is built, so a record that fails it yields no instance
		// and no cache entry.
		keys.validate(new String[] { "FNE_JAVA" });

		clientSigner = SignerFactory.getInstance(identityRecord, SignerFactory.SignatureType.CLIENT);
		clientServerSigner = SignerFactory.getInstance(identityRecord, SignerFactory.SignatureType.CLIENT_SERVER);
		backOfficeSigner = SignerFactory.getInstance(identityRecord, SignerFactory.SignatureType.BACK_OFFICE);
		// Built last, since it receives this instance after its signers are set.
		licenseManager = new LicenseManagerImpl(this);
	
		if (customHostId != null)
			setCustomHostID(customHostId);
	}

	public void setCustomHostID(String a_hostId) throws FlxException {
		licenseManager.setHostId(SharedConstants.HostIdType.STRING, a_hostId);
	}

	public String getVersion() throws FlxException {
		return "5.1.0.119820";
	}

	public ILicenseManager getLicenseManager() {
		return licenseManager;
	}

	public IAdministration getAdministration() {
		// A new administration object is built on each call, each wrapping this instance.
		return new com.tellenix.capability.CapabilityAdministration(this);
	}

	public IPrivateDataSource getPrivateDataSource() {
		return null;
	}

	/**
	 * Each getOrCreate that returned this shared instance holds it; the last holder's close
	 * disposes it. Removing the entry first means a later getOrCreate with the same key builds a
	 * fresh instance instead of returning this closed one.
	 */
	public void close() {
		synchronized (LicensingImpl.class) {
			if (--holders > 0)
				return;
			licensingCache.remove(cacheKey);
		}
		if (licenseManager != null) {
			licenseManager.dispose();
			licenseManager = null;
		}
	}
}
