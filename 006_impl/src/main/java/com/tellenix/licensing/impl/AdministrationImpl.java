package com.tellenix.licensing.impl;

import com.tellenix.licensing.client.IAdministration;
import com.tellenix.licensing.exceptions.LicensingAlreadyClosedException;
import com.tellenix.licensing.exceptions.LicensingException;
import com.tellenix.lm.FlxException;

/**
 * Internal implementation of the Administration interface.
 */
public final class AdministrationImpl implements IAdministration
{
	private LicenseStorage storage=null;
	private LicenseManagerImpl session = null;

	/**
	 * Constructor used when creating administration interface for use by the Licensing interface object
	 * Allows the ability to call delete on the storage.
	 *
	 */
	public AdministrationImpl(LicenseStorage storage, LicenseManagerImpl session)
	{
		this.storage =storage;
		this.session = session;
	}

	@Override
    public void delete(AdminDeleteSourceOption option) throws FlxException
    {
    	
    	// Every operation checks first that the storage still has a live native handle and that a
    	// session is attached.
    	checkOpen();
    	if ( this.storage!= null)
    	{
		    switch(option)
		    {
		    	case DELETE_TRUSTED_STORAGE: checkOpen(); this.storage.deleteTrustedStorage((StorageScope)null);break;
		    	case DELETE_TRIAL_STORAGE: checkOpen(); this.storage.deleteTrialStorage((StorageScope)null);break;
		    	case DELETE_PRIVATE_DATA_STORAGE: checkOpen(); this.storage.deletePrivateDataStorage();break;
		    	case DELETE_SHORT_CODE_STORAGE: checkOpen(); this.storage.deleteShortCodeStorage(null);break;
		    	// A null option throws NullPointerException from the switch before this branch.
		    	default: throw new LicensingException("Invalid AdminDeleteSourceOption option.");
		    }
    	}
    }

    @Override
    public void deleteShortCode(int scId) throws FlxException
    {
    	checkOpen();
    	// Short codes are deleted for the host id currently active in the session.
    	this.storage.deleteShortCode(this.session.getActiveHostId(), scId); 
    }
    
    /**
     * Check if the client is still opened.
     *
     * @throws LicensingAlreadyClosedException If this client has been closed and can no longer be used.
     */
    private void checkOpen() throws FlxException
    {
		if (this.storage == null || this.storage.getNativeHandle().getPointer()==0 || this.session == null )
			throw new LicensingAlreadyClosedException("flxwErr.licensingAlreadyClosed");
    }
    /**
     * Used internally to close administration interface.
     * 
     */
    public void release()
    {
    	 // After release, checkOpen treats this object as closed because both references are null.
    	 this.storage =null;
  		 this.session = null;
    }

}
