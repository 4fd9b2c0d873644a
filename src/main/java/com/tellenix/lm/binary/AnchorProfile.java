package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class AnchorProfile extends Record
{

    public AnchorProfile() throws IOException
    {
        profiles = new Properties();
        
        // Loads every named profile from a bundled properties file. If the resource is absent, in
        // is null and load throws NullPointerException.
        InputStream in = this.getClass().getResourceAsStream("/com/tellenix/lm/tools/AnchorProfiles.properties");
        profiles.load(in);
        in.close();
    }

    /**
     * determine the anchor profile type - CLIENT or SERVER - or NONE
     * @param profileName - the basic name (shared between CLIENT and SERVER)
     * @throws IOException
     */
    public String getProfileType(String profileName) throws IOException
    {
        Set<String> names = getProfileNames();
        for (String name : names)
        {
            // Names match case-insensitively with a CLIENT- or SERVER- prefix. The first match
            // found decides, and property-name order is not defined.
            if (name.equalsIgnoreCase("CLIENT-" + profileName))
                return "CLIENT";
            else if (name.equalsIgnoreCase("SERVER-" + profileName))
                return "SERVER";
        }
        return "NONE";
    }

    /**
     * retrieve all the profile names
     */
    public Set<String> getProfileNames() 
    {
        return profiles.stringPropertyNames();
    }

    /**
     * read a named anchor profile binary data.
     * @param profileName - the basic name (shared between CLIENT and SERVER)
     * @return binary data of anchor profile
     * @throws FlxException
     */
    public byte[] getAnchorProfile(String profileName) throws FlxException 
    {
       try
       {
           Set<String> names = profiles.stringPropertyNames();
           for (String name : names)
           {
               if (name.equalsIgnoreCase("CLIENT-" + profileName))
           	{
                       // Property values are hex text, and a malformed value raises
                       // DecoderException.
                       return Hex.decodeHex(profiles.getProperty(name).toCharArray());
           	}
               else if (name.equalsIgnoreCase("SERVER-" + profileName))
               {
                   return Hex.decodeHex(profiles.getProperty(name).toCharArray());
               }
           }
       }
       catch(DecoderException e)
       {
           throw new FlxException("Unable to decode anchor profiles.", e);
       }
       // Reached only when no CLIENT- or SERVER- name matches.
       throw new FlxException("Profile name doesn't exist");
   }

    /**
     * read the identity and anchor profile from the 
     * identity stream, and write out the combined result.
     * @param blob - the encoded anchor profile
     * @param type - the type of profile (CLIENT or SERVER)
     * @param instream - the identity input stream
     * @param outstream - the combined output stream
     * @throws FlxException
     * @throws IOException
     */
    public void integrateAnchorProfile(
            byte[] blob,String type,InputStream instream,OutputStream outstream) 
    	throws FlxException, IOException
    {
        ByteArrayOutputStream outBuf = new ByteArrayOutputStream();
        // The whole identity stream is buffered because it is parsed twice, once to check the type
        // and once to extract the map.
        int b = instream.read();
        while (b >= 0)
        {
            outBuf.write(b);
            b = instream.read();
        }

        byte[] idBlob = outBuf.toByteArray();
        
        PublisherIdentityRecord idRecord = new PublisherIdentityRecord();
        idRecord.parseAll(idBlob);
        
        // A CLIENT profile requires a Client identity, and a SERVER profile requires a
        // ClientServer identity. Any other type string skips this check.
        if (type.equalsIgnoreCase("CLIENT") && idRecord.getIdentityType() != PublisherIdentityRecord.IdentityType.Client)
            throw new FlxException("Identity file is invalid. Client identity file is expected.");
        else if (type.equalsIgnoreCase("SERVER") && idRecord.getIdentityType() != PublisherIdentityRecord.IdentityType.ClientServer)
            throw new FlxException("Identity file is invalid. Client-Server identity file is expected.");
        
        PropertyMap propMap = parseOne(new ByteArrayInputStream(idBlob));

        if( propMap==null )
        {
            throw new FlxException("Identity file is not recognized. Possibly corrupted.");
        }

        // The anchor blob is added to the identity's own properties, so the output is the identity
        // plus the anchor configuration.
        propMap.setBinaryValue(SharedConstants.PropName.ANCHOR_CONFIGURATION, blob);

        // The maps are cleared first so the output holds only this one map.
        clearRecords();
        addRecordMap(propMap);
        write(outstream);
    }
    
    
    
    private Properties profiles;

}
