package com.tellenix.lm.binary;

import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.signer.Signer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An ASR message, read from its XML form: one message in the XML that XmlRecord reads, whose
 * properties, apart from the message type, become this record's.
 */
public class ASRRecord extends LicenseRecord
{
    private final List<String> parseErrors = new ArrayList<String>();
    private final List<String> parseWarnings = new ArrayList<String>();

    public ASRRecord(Signer signer)
    {
        super(signer);
        messageType = PropMessageType.ASR;
        propertyMap.setMessageType(PropMessageType.ASR);
    }

    @Override
    public void parseLicense(byte[] data)
    {
        parseASR(new ByteArrayInputStream(data));
    }

    /**
     * Reads an XML ASR; problems are kept in the parse errors and warnings.
     */
    public void parseASR(InputStream in)
    {
        parseErrors.clear();
        parseWarnings.clear();
        XmlRecord xml = new XmlRecord();
        try {
            xml.parseXML(in);
        } catch (Exception e) {
            parseErrors.add(ExceptionUtil.toString(e));
            return;
        }
        if (xml.getRecordCount() == 0) {
            parseErrors.add("No message found.");
            return;
        }
        if (xml.getRecordCount() > 1) {
            parseWarnings.add("Only the first of " + xml.getRecordCount() + " messages is used.");
        }
        for (ArrayList<Property> values : xml.getProperties(0).getAll()) {
            for (Property property : values) {
                if (property.getName() != PropName.MESSAGE_TYPE) {
                    propertyMap.addValue(property);
                }
            }
        }
    }

    public List<String> getParseErrors()
    {
        return parseErrors;
    }

    public List<String> getParseWarnings()
    {
        return parseWarnings;
    }
}
