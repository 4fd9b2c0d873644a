package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.signer.Signer;

import java.io.IOException;
import java.io.InputStream;

/**
 * An ASR message: features read from license text, like a license file, sent with
 * the ASR message type.
 */
public class ASRRecord extends FlexLicenseRecord
{
    public ASRRecord(Signer signer)
    {
        super(signer);
        messageType = PropMessageType.ASR;
        propertyMap.setMessageType(PropMessageType.ASR);
    }

    /**
     * Reads the features of an ASR file; problems are kept in the parse errors and warnings.
     */
    public void parseASR(InputStream in) throws IOException, ParseException
    {
        parseLicense(in);
    }
}
