package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.signer.Signer;

import java.io.IOException;

/**
 * A license file: a feature-bearing message whose features are read from a license text.
 */
public abstract class LicenseRecord extends FeatureRecord
{
    protected LicenseRecord(Signer signer)
    {
        super(signer, PropMessageType.LICENSE_FILE_DATA);
    }

    /**
     * Adds the features of a license text to this record.
     */
    public abstract void parseLicense(byte[] data) throws IOException, ParseException;

    /**
     * Removes all features from this record.
     */
    public void clearLicense()
    {
        propertyMap.removeAllValues(PropName.LICENSE);
        propertyMap.removeAllValues(PropName.SERVED_LICENSE);
    }
}
