package com.tellenix.licensing.impl;

import com.tellenix.licensing.client.IAdministration;
import com.tellenix.licensing.client.ILicenseManager;
import com.tellenix.licensing.client.ILicensing;
import com.tellenix.licensing.client.IPrivateDataSource;
import com.tellenix.licensing.core.LicensingContext;
import com.tellenix.licensing.exceptions.BadParameterException;
import com.tellenix.licensing.exceptions.LicensingAlreadyClosedException;
import com.tellenix.licensing.exceptions.LicensingException;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;

import java.util.List;

/**
 * Internal Java implementation of the Licensing interface.
 */
public final class LicensingImpl implements ILicensing {
    private DataStore dataStore = null;
    private LicenseStorage licenseStore = null;
    private LicensingContext context = null;
    private LicenseManagerImpl licenseManager = null;
    private AdministrationImpl administration = null;
    private PrivateDataSourceImpl privateDataSource = null;
    private LicensingCache settings;
    private byte[] hostData = null;
    private String clientId = null;
    private String hostId = null;

    /**
     * Constructor used when creating the Licensing interface object.
     * @param data The array of bytes making up the binary data associated with publisher
     * @param clientId if non-null, this value is applied to the licensing context
     * @param hostId A string representing the custom host identifier to use - this can be null if a custom host ID was
     * not passed in.
     * @param hostData The key under which this object is held in the shared cache
     * @param ls The shared cache entry
     */
    public LicensingImpl(byte[] data, String clientId, String hostId, byte[] hostData, LicensingCache ls) throws FlxException {
        if (data == null) {
            throw new BadParameterException();
        }

        this.clientId = clientId;
        this.hostId = hostId;

        this.settings = ls;
        this.hostData = hostData;

        try {
            this.context = new LicensingContext();
            this.dataStore = new DataStore(this.context, data);
            this.licenseStore =new LicenseStorage(this.context, this.dataStore);
    
            // If a client ID was given, apply it to the context.
            if (clientId != null) {
                this.context.setClientId(clientId);
            }
    
            this.licenseManager = new LicenseManagerImpl(this.context, this.licenseStore, this.dataStore);
            
        
            // If we have a parameter containing a host ID to use, then configure ourselves to
            // use that value by pre-setting it here.
            if (hostId != null)
                this.licenseManager.setHostId(SharedConstants.HostIdType.STRING, hostId);
    
            this.administration = new AdministrationImpl(this.licenseStore, this.licenseManager);
        } 
        catch (LicensingException le)
        {
            if ( this.licenseManager != null )
            	this.licenseManager.release();
            if (this.dataStore!=null)
            	this.dataStore.release();
            if (this.licenseStore!=null)
            	this.licenseStore.release();          
            if (this.context!=null)
            	this.context.release();          

            throw le;
        }
    }

    /**
     * Close the licensing object.
     */
    public void close() {
        // Instances are shared through the cache, so the count and the teardown are changed only
        // under the cache lock.
        synchronized (LicensingCache.lock) {
            settings.refCount--;

            // Native objects are freed only when the last holder closes; earlier closes only
            // decrement the count.
            if (0 == settings.refCount) {
            	//since the counter is 0 this was the last instance of the 
            	//Licensing object for this license - remove it from cache
                LicensingCache.instances.remove(this.hostData);

                try {
                    if (privateDataSource != null) {
                        privateDataSource.release();
                    }
                    // The administration object is detached before the manager and storage it
                    // references are released.
                    if (administration != null)
                        administration.release();
                    
                    this.licenseManager.release();
                    this.dataStore.release();
                    this.context.release();
                    this.licenseStore.release();

                    this.privateDataSource = null;
                    this.licenseManager = null;
                    this.dataStore = null;
                    this.licenseStore = null;
                } catch (LicensingException le) {
                }
            }
        }
    }

    @Override
    public ILicenseManager getLicenseManager() {
        try {
            checkOpen();
        } 
        catch (FlxException e1) {
            return null;
        }
        return this.licenseManager;
    }

    /**
     * Get the shared cache entry used by this licensing object.
     *
     * @return Reference to the shared cache entry.
     */
    public synchronized LicensingCache getSettings() {
        return this.settings;
    }

    /**
     * Used to return the value of the ClientId passed in by the user to the constructor. No defaults or
     * resolutions of values will be applied to this value.
     *
     * @return Value of the client ID as passed into Constructor.
     */
    public String getClientId() {
        return this.clientId;
    }

    /**
     * Used to return the custom host ID passed to the constructor or set by setCustomHostID. No defaults or
     * resolutions of values will be applied to this value.
     *
     * @return Value of the custom host ID.
     */
    public String getHostId() {
        return this.hostId;
    }

    @Override
    public IAdministration getAdministration() {
        try {
            checkOpen();
        } 
        catch (FlxException e1) {
            return null;
        }
        // Recreated on demand because the stored one may be released while this object is still
        // open.
        if (this.administration == null)
            this.administration = new AdministrationImpl(this.licenseStore, this.licenseManager);
        return this.administration;
    }

    @Override
    public IPrivateDataSource getPrivateDataSource() {
        try {
            checkOpen();
        
            if (this.privateDataSource == null)
                this.privateDataSource = new PrivateDataSourceImpl(this.context, this.dataStore);
        } catch (FlxException e) {
            // Return null if the licensing object is closed or the data source cannot be created.
            return null;
        }

        return this.privateDataSource;
    }

    @Override
    public String getVersion() throws FlxException {
        checkOpen();

        java.util.List ver = this.context.getVersionInfo();
        String version = "Version:" + "2014.3.0" + ", Build:" + "145827";

        // Build date and protocol are appended only when the native version list has exactly six
        // entries, taken from indexes 4 and 5.
        if (ver.size() == 6) {
            Object serverBuildDate = ver.get(4);
            Object serverProtocol = ver.get(5);

            version += ", Date:" + serverBuildDate.toString() + ", Protocol:" + serverProtocol.toString();
        }
        return version;
    }

    @Override
    public void setCustomHostID(String hostId) throws FlxException {
        checkOpen();

        if (null == this.context)
            throw new BadParameterException();

        // The stored value is updated before the manager call, so it changes even if that call
        // fails.
        this.hostId = hostId;

        this.licenseManager.setHostId(SharedConstants.HostIdType.STRING, hostId);
    }

    /**
     * Check if the data store for this licensing object has been closed.
     *
     * @throws LicensingAlreadyClosedException If this licensing object has been closed and can no longer be used.
     */
    private void checkOpen() throws FlxException {
        // Closed means all three fields are null, which close sets together; the context field is
        // not cleared there.
        if (this.dataStore == null &&
            this.licenseStore == null &&
            this.licenseManager == null) {
            throw new LicensingAlreadyClosedException("flxwErr.licensingAlreadyClosed");
        }
    }
}
