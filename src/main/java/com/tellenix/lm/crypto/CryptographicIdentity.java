package com.tellenix.lm.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.spec.SecretKeySpec;

/**
 * The random cryptographic identity of a publisher identity, and the AES keys derived from it:
 * the block KEK, the anchor KEK and the client symmetric key.
 */
public final class CryptographicIdentity
{
    private final byte[] identity;

    /** A new random identity. */
    public CryptographicIdentity()
    {
        identity = new byte[32];
        new SecureRandom().nextBytes(identity);
    }

    public CryptographicIdentity(byte[] identity)
    {
        this.identity = identity.clone();
    }

    public byte[] getBytes() { return identity.clone(); }

    public NamedKey getBlockKek() { return derive("block"); }

    public NamedKey getAnchorKek() { return derive("anchor"); }

    public NamedKey getClientSymmetricKey() { return derive("client"); }

    /** A new random AES key. */
    public static NamedKey randomAesKey()
    {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return new NamedKey("AES", new SecretKeySpec(key, "AES"));
    }

    private NamedKey derive(String label)
    {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(label.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
            byte[] hash = digest.digest(identity);
            return new NamedKey("AES", new SecretKeySpec(hash, 0, 16, "AES"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
