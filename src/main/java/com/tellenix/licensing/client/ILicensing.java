package com.tellenix.licensing.client;

import com.tellenix.lm.FlxException;

/**
 * A licensing object for one publisher identity: its license manager, administration and
 * private data source.
 */
public interface ILicensing {

    ILicenseManager getLicenseManager();

    IAdministration getAdministration();

    IPrivateDataSource getPrivateDataSource();

    String getVersion() throws FlxException;

    void setCustomHostID(String hostId) throws FlxException;

    /** Releases this licensing object. */
    void close();
}
