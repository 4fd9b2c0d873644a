/*
 * Signs and verifies byte streams with RSA through the standard java.security.Signature class. The
 * chosen strength fixes both the key size and the digest (SHA-1, SHA-256 or SHA-512). The
 * Signature object is built lazily by prepareSignature, which runs whenever keys are generated or
 * set, and setStrength throws it away when the strength changes. Callers therefore set the
 * strength first, then generate or set keys, then call initSign or initVerify. They feed bytes
 * through update and finish with getSignature or isSignatureValid.
 */
package com.tellenix.lm.signer;

import com.tellenix.lm.SharedConstants;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Signer implementation that uses Java's built-in support for RSA signatures
 * (with SHA-1, SHA-256 or SHA-512).
 * When generating keys, a key-pair will be generated.  When setting the public key,
 * it must be an X.509 encoded public key.  And when setting the private key, it must
 * be PKCS#8 encoded.
 */
public class RsaSigner implements Signer
{
    public SharedConstants.CryptoType getType()
    {
        return SharedConstants.CryptoType.RSA;
    }

    public String getDisplayName()
    {
        return "rsa.label";
    }

    /**
     * prepareSignature runs first because it also sets keySize from the current strength. The new
     * pair replaces both stored keys.
     */
    public void generateKeys() throws SignerException
    {
        //...make sure we have a signature object defined
        prepareSignature();

        //...generate a new key-pair
        KeyPairGenerator kpg;
        try
        {
            kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(keySize);
        }
        catch (Exception x)
        {
            throw new SignerException(x, "flxErr.signer.createKeyGenerator");
        }
        KeyPair kp = kpg.generateKeyPair();
        this.publicKey = kp.getPublic();
        this.privateKey = kp.getPrivate();
    }

    public byte[] getPrivateKey()
    {
        // Returns the key's standard encoding, PKCS#8 for a Java RSA private key, which
        // setPrivateKey accepts back. It is null before any key exists.
        return (null == this.privateKey) ? null : this.privateKey.getEncoded();
    }

    public void setPrivateKey(byte[] privateKey) throws SignerException
    {
        //...make sure we have a signature object defined
        prepareSignature();

        //...create the private key object
        try
        {
            // Any failure, including null or malformed bytes, becomes a SignerException, and the
            // previously stored private key stays in place.
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKey);
            this.privateKey = keyFactory.generatePrivate(keySpec);
        }
        catch (Exception x)
        {
            throw new SignerException(x, "flxErr.signer.badPrivateKey");
        }
    }

    public byte[] getPublicKey()
    {
        // Gives the X.509 encoding, the same form setPublicKey expects, or null before any public
        // key exists.
        return (null == this.publicKey) ? null : this.publicKey.getEncoded();
    }

    public void setPublicKey(byte[] publicKey) throws SignerException
    {
        //...make sure we have a signature object defined
        prepareSignature();

        //...create the public key object
        try
        {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
            this.publicKey = keyFactory.generatePublic(keySpec);
        }
        catch (Exception x)
        {
            throw new SignerException(x, "flxErr.signer.badPublicKey");
        }
    }

    public int getStrength()
    {
        return strength.getId();
    }

    public void setStrength(int strengthId) throws SignerException
    {
        // An unknown ID throws and leaves the current strength in place.
        SharedConstants.CryptoStrengthRsa newStrength = SharedConstants.CryptoStrengthRsa.findId(strengthId);
        if (null == newStrength)
        {
            throw new SignerException("flxErr.signer.badStrength", strengthId);
        }

        //...blow away the current signature object if the strength has changed
        if (this.strength != newStrength)
        {
            this.signature = null;
            this.strength = newStrength;
        }
    }

    public String[] getStrengthDisplays()
    {
        // Entry i here labels entry i of getStrengthValues, so both lists must keep the same order
        // and length, fourteen each. Neither list offers a 512-bit SHA-512 choice.
        return new String[] {
                "rsa-sha1.strength.512.label",
                "rsa-sha1.strength.1024.label",
                "rsa-sha1.strength.2048.label",
                "rsa-sha1.strength.3072.label",
                "rsa-sha1.strength.4096.label",
                "rsa-sha2-256.strength.512.label",
                "rsa-sha2-256.strength.1024.label",
                "rsa-sha2-256.strength.2048.label",
                "rsa-sha2-256.strength.3072.label",
                "rsa-sha2-256.strength.4096.label",
                "rsa-sha2-512.strength.1024.label",
                "rsa-sha2-512.strength.2048.label",
                "rsa-sha2-512.strength.3072.label",
                "rsa-sha2-512.strength.4096.label"
            };
    }

    public int[] getStrengthValues()
    {
        return new int[] {
                SharedConstants.CryptoStrengthRsa.RSA_512_SHA1.getId(),
                SharedConstants.CryptoStrengthRsa.RSA_1024_SHA1.getId(),
                SharedConstants.CryptoStrengthRsa.RSA_2048_SHA1.getId(),
                SharedConstants.CryptoStrengthRsa.RSA_3072_SHA1.getId(),
                SharedConstants.CryptoStrengthRsa.RSA_4096_SHA1.getId(),
                SharedConstants.CryptoStrengthRsa.RSA_512_SHA2_256.getId(),
                SharedConstants.CryptoStrengthRsa.RSA_1024_SHA2_256.getId(),
                SharedConstants.CryptoStrengthRsa.RSA_2048_SHA2_256.getId(),
                SharedConstants.CryptoStrengthRsa.RSA_3072_SHA2_256.getId(),
                SharedConstants.CryptoStrengthRsa.RSA_4096_SHA2_256.getId(),
                SharedConstants.CryptoStrengthRsa.RSA_1024_SHA2_512.getId(),
                SharedConstants.CryptoStrengthRsa.RSA_2048_SHA2_512.getId(),
                SharedConstants.CryptoStrengthRsa.RSA_3072_SHA2_512.getId(),
                SharedConstants.CryptoStrengthRsa.RSA_4096_SHA2_512.getId()
            };
    }

    public void initSign() throws SignerException
    {
        try
        {
            // Uses the stored private key and needs the Signature object to exist, which
            // prepareSignature ensures after a key is set or generated.
            signature.initSign(this.privateKey);
        }
        catch (InvalidKeyException x)
        {
            throw new SignerException(x, "flxErr.signer.badPrivateKey");
        }
    }

    public byte[] getSignature()
    {
        try
        {
            // sign() covers every byte passed to update since initialization and resets the object
            // for another signature with the same key. A failure, such as not being initialized
            // for signing, yields null instead of an exception.
            return signature.sign();
        }
        catch (SignatureException x)
        {
            return null;
        }
    }

    public void initVerify() throws SignerException
    {
        try
        {
            signature.initVerify(publicKey);
        }
        catch (InvalidKeyException x)
        {
            throw new SignerException(x, "flxErr.signer.badPublicKey");
        }
    }

    public boolean isSignatureValid(byte[] sigBytes)
    {
        try
        {
            // A malformed signature, or an object not initialized for verifying, gives false
            // instead of an exception.
            return signature.verify(sigBytes);
        }
        catch (SignatureException x)
        {
            return false;
        }
    }

    public void update(int b) throws IOException
    {
        try
        {
            // Only the low eight bits of b are fed in. A SignatureException is reported as an
            // IOException with a fixed message.
            signature.update((byte)b);
        }
        catch (SignatureException x)
        {
            throw new IOException("Problem updating signature");
        }
    }

    /**
     * Does nothing while a Signature object exists, so the key size and algorithm are recomputed
     * only after setStrength has changed the strength.
     */
    private void prepareSignature() throws SignerException
    {
        //...make sure we have a signature object defined
        if (null == this.signature)
        {
            //...translate the strength enum into an actual signature algorithm and key size
            switch (this.strength)
            {
                // Maps each strength to its modulus size; for example RSA_2048_SHA2_256 gives
                // keySize 2048 here and SHA256withRSA in the next switch.
                case RSA_512_SHA1:
                case RSA_512_SHA2_256:
                    this.keySize = 512;
                    break;

                case RSA_1024_SHA1:
                case RSA_1024_SHA2_256:
                case RSA_1024_SHA2_512:
                    this.keySize = 1024;
                    break;

                case RSA_2048_SHA1:
                case RSA_2048_SHA2_256:
                case RSA_2048_SHA2_512:
                    this.keySize = 2048;
                    break;

                case RSA_3072_SHA1:
                case RSA_3072_SHA2_256:
                case RSA_3072_SHA2_512:
                    this.keySize = 3072;
                    break;

                case RSA_4096_SHA1:
                case RSA_4096_SHA2_256:
                case RSA_4096_SHA2_512:
                    this.keySize = 4096;
                    break;
            }
            String sigAlgo;
            switch (this.strength)
            {
                case RSA_512_SHA2_256:
                case RSA_1024_SHA2_256:
                case RSA_2048_SHA2_256:
                case RSA_3072_SHA2_256:
                case RSA_4096_SHA2_256:
                    sigAlgo = "SHA256withRSA";
                    break;

                case RSA_1024_SHA2_512:
                case RSA_2048_SHA2_512:
                case RSA_3072_SHA2_512:
                case RSA_4096_SHA2_512:
                    sigAlgo = "SHA512withRSA";
                    break;

                // Every SHA-1 strength reaches this branch.
                default:
                    sigAlgo = "SHA1withRSA";
                    break;
            }

            //...create the signature object
            try
            {
                // If the algorithm cannot be obtained, signature stays null and a SignerException
                // is thrown.
                this.signature = Signature.getInstance(sigAlgo);
            }
            catch (Exception x)
            {
                throw new SignerException(x, "flxErr.signer.getSignature");
            }
        }
    }

    /**
     * The starting strength is 512-bit SHA-1. keySize starts at 1024, but prepareSignature
     * overwrites it (here with 512) before generateKeys uses it.
     */
    private SharedConstants.CryptoStrengthRsa strength = SharedConstants.CryptoStrengthRsa.RSA_512_SHA1;
    private int keySize = 1024;
    private PublicKey publicKey;
    private PrivateKey privateKey;
    private Signature signature;
}
