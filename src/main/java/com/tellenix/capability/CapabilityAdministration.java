package com.tellenix.capability;

import com.tellenix.licensing.client.IAdministration;
import com.tellenix.lm.FlxException;

/**
 * A tool for managing Capability state information.
 * 
 * The CapabilityAdministration enables removal of Capability data.
 */
public final class CapabilityAdministration implements IAdministration {

	private LicensingImpl host;
	
    /**
     * Construct a new administration tool for a licensing instance.
     * @param host the licensing instance whose data is administered.
     */
    public CapabilityAdministration(LicensingImpl host){
        this.host = host;
    }
    
	/**
	 * Only DELETE_TRUSTED_STORAGE has an effect; every other option returns without doing
	 * anything. The cast assumes the host's license manager is a LicenseManagerImpl.
	 */
	public final void delete(AdminDeleteSourceOption option) throws FlxException {
        if (option == AdminDeleteSourceOption.DELETE_TRUSTED_STORAGE) {
			((LicenseManagerImpl) this.host.getLicenseManager()).reset();
		}
	}

}
