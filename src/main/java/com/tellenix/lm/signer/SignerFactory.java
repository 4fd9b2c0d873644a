package com.tellenix.lm.signer;

import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.PublisherIdentity;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.crypto.KeyDeobfuscator;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.resources.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Class that creates new {@link Signer} instances.
 */
public class SignerFactory
{
    public enum SignatureType { BACK_OFFICE, CLIENT_SERVER, CLIENT; }

    public static Signer getInstance(PublisherIdentity pubId) throws SignerException
    {
        return getInstance(pubId, SignatureType.BACK_OFFICE);
    }

    public static Signer getInstance(PublisherIdentity pubId, SignatureType type) throws SignerException
    {
        //...get the signer
        Signer signer;
        if (type == SignatureType.CLIENT)
        {
            signer = new HmacSigner();
            signer.setPrivateKey(pubId.getClientSymmetricKey());
            return signer;
        }
        signer = getInstance(pubId.getSignatureType(), pubId.getCustomSignatureClassName());
        if (null == signer)
        {
            throw new SignerException("flxErr.signer.createFromPubId");
        }

        //...set the strength
        signer.setStrength(pubId.getSignatureStrength());

        //...get the appropriate keys
        byte[] publicKey = null;
        byte[] privateKey = null;
        if (type == SignatureType.BACK_OFFICE)
        {
            if (null == (publicKey = pubId.getPublicKey()))
            {
                //...see if we have an obfuscated public key instead
                byte[] obfuscatedPublicKey = pubId.getObfuscatedPublicKey();
                if (null != obfuscatedPublicKey)
                {
                    publicKey = KeyDeobfuscator.deobfuscate(obfuscatedPublicKey);
                }
            }
            privateKey = pubId.getPrivateKey();
        }
        else if (type == SignatureType.CLIENT_SERVER)
        {
            publicKey = pubId.getServerPublicKey();
            privateKey = pubId.getServerPrivateKey();
        }

        //...set the values of the keys on the signer object
        if (null != publicKey)
        {
            signer.setPublicKey(publicKey);
        }
        if (null != privateKey)
        {
            signer.setPrivateKey(privateKey);
        }

        return signer;
    }

    public static Signer getInstance(String pubIdPath) throws SignerException
    {
        return getInstance(pubIdPath, SignatureType.BACK_OFFICE);
    }

    public static Signer getInstance(String pubIdPath, SignatureType type) throws SignerException
    {
        //...load the publisher identity in order to create a signer with identical capabilities
        PublisherIdentityRecord pubIdRec = new PublisherIdentityRecord();
        try (FileInputStream in = new FileInputStream(new File(pubIdPath)))
        {
            pubIdRec.parseAll(in);
        }
        catch (IOException x)
        {
            throw new SignerException(x, "flxErr.signer.openPubId");
        }
        catch (Record.ParseException x)
        {
            throw new SignerException(x, "flxErr.signer.parsePubId");
        }

        //...create the signer
        return getInstance(pubIdRec, type);
    }

    public static Signer getInstance(SharedConstants.CryptoType type)
    {
        return getInstance(type, null);
    }

    public static Signer getInstance(Signer other)
    {
        return getInstance(other.getType(), other.getClass().getName());
    }

    public static Signer getInstance(int signerId)
    {
        //...get the signer for this ID
        Signer other = signersById.get(signerId);
        return (null == other) ? null : getInstance(other.getType(), other.getClass().getName());
    }

    public static Signer getInstance(SharedConstants.CryptoType type, String customImplClassName)
    {
        Signer signer;

        //...is there a known signer for this crypto type?
        if (null != (signer = signerByType.get(type)))
        {
            return loadSigner(signer.getClass().getName());
        }
        if (isCustomType(type))
        {
            //...if we weren't given a particular custom implementation class name, use the first custom one we loaded
            if ((null == customImplClassName) || (0 == customImplClassName.length()))
            {
                customImplClassName = (null == fallbackSigner) ? null : fallbackSigner.getClass().getName();
            }

            //...return the signer
            return loadSigner(customImplClassName);
        }

        //...try to create a symmetric signer
        if (type == SharedConstants.CryptoType.HMAC)
        {
            return new HmacSigner();
        }

        //..."no such animal"
        return null;
    }

    private static Signer loadSigner(String classname)
    {
        if (null != classname)
        {
            try
            {
                return Class.forName(classname).asSubclass(Signer.class).newInstance();
            }
            catch (Exception x)
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    public static Map<Integer, Signer> getAllSigners()
    {
        return signersById;
    }

    /**
     * Find the ID of the signer/crypto type that matches the given publisher identity.
     *
     * @param pubId the publisher identity to look for
     * @return ID of the matching signer, or -1 if none matches
     */
    public static int findMatching(PublisherIdentity pubId)
    {
        return findMatching(pubId.getSignatureType(), pubId.getCustomSignatureClassName());
    }

    /**
     * Find the ID of the signer/crypto type that matches the given signer type.
     * For custom signature types, will only return a match if implementation-class names match, too.
     *
     * @param type the type of signer to find, associated with a publisher identity
     * @param customClassname for custom signer types will only return a match if this matches, too
     * @return ID of the matching signer, or -1 if none matches
     */
    public static int findMatching(SharedConstants.CryptoType type, String customClassname)
    {
        for (Map.Entry<Integer, Signer> entry : signersById.entrySet())
        {
            int id = entry.getKey();
            Signer s = entry.getValue();
            if ((s.getType() == type) && (!isCustomType(type) || s.getClass().getName().equals(customClassname)))
            {
                return id;
            }
        }
        return -1;
    }

    public static boolean isCustomType(SharedConstants.CryptoType type)
    {
        return (type == SharedConstants.CryptoType.CUSTOM) || (type.getId() >= SharedConstants.CryptoType.CUSTOM_1.getId());
    }

    private static void initialize(String customSignerClassNames)
    {
        //...set up the list of available signers, in order

        signerByType.clear();
        signersById.clear();
        fallbackSigner = null;

        //...always available...
        signerByType.put(SharedConstants.CryptoType.LICENSE_KEY, new LicenseKeySigner());

        //...only available if its classes can be loaded...
        try
        {
            signerByType.put(SharedConstants.CryptoType.EC_DSA, new EcDsaSigner());
        }
        catch (NoClassDefFoundError x)
        {
            //...do nothing...this is expected and okay
        }
        catch (Throwable x)
        {
            //...something ELSE must be wrong!
            System.err.println("Unexpected problem loading TRL signer: " + ExceptionUtil.toString(x));
        }

        //...always available...
        signerByType.put(SharedConstants.CryptoType.RSA, new RsaSigner());

        //...add custom signers
        if ((null != customSignerClassNames) && (0 == customSignerClassNames.trim().length()))
        {
            customSignerClassNames = null;
        }
        if (null != customSignerClassNames)
        {
            String[] classnames = customSignerClassNames.split("\\s*[,:|;]\\s*");
            int nextId = signerByType.size();
            for (String classname : classnames)
            {
                Signer s;
                if (null != (s = loadSigner(classname)))
                {
                    //...a custom signer for an already known crypto type replaces the known one
                    SharedConstants.CryptoType ct = s.getType();
                    if (signerByType.containsKey(ct))
                    {
                        signerByType.put(ct, s);
                    }
                    else
                    {
                        if (null == fallbackSigner)
                        {
                            fallbackSigner = s;
                        }
                        signersById.put(nextId++, s);
                    }
                }
            }
        }

        //...now assign signer IDs
        int nextId = 0;
        for (Signer s : signerByType.values())
        {
            signersById.put(nextId++, s);
        }

        //...keep an array copy for the deprecated methods
        signerArray = signersById.values().toArray(new Signer[signersById.size()]);
    }

    private static Map<SharedConstants.CryptoType, Signer> signerByType = new LinkedHashMap<SharedConstants.CryptoType, Signer>();
    private static Map<Integer, Signer> signersById = new TreeMap<Integer, Signer>();
    private static Signer[] signerArray;
    private static Signer fallbackSigner;

    static
    {
        initialize(Resources.getStringNull("customSigner.availableClassNames"));
    }

    //
    //=================================================================================================================
    // DEPRECATED STUFF
    //=================================================================================================================
    //

    @Deprecated
    public static Signer[] getAvailableSigners()
    {
        return signersById.values().toArray(new Signer[signersById.size()]);
    }

    @Deprecated
    public static int findMatching(Signer[] availableSigners, SharedConstants.CryptoType type, String customClassName)
    {
        //...if no array is passed, use the default set of signers
        if (null == availableSigners)
        {
            availableSigners = signerArray;
        }

        for (int i = 0; i < availableSigners.length; i++)
        {
            Signer signer = availableSigners[i];
            if ((signer.getType() == type) && (!isCustomType(type) || (signer.getClass().getName().equals(customClassName))))
            {
                return i;
            }
        }

        return -1;
    }

}
