package com.tellenix.lm.binary;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Builds a feature ID from the values that identify a feature: the uppercase hexadecimal
 * SHA-1 digest of the values added, each ended by a NUL.
 */
public class FeatureIdBuilder
{
    private final MessageDigest digest;

    public FeatureIdBuilder() throws NoSuchAlgorithmException
    {
        digest = MessageDigest.getInstance("SHA-1");
    }

    public FeatureIdBuilder add(Object value)
    {
        digest.update(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
        digest.update((byte) 0);
        return this;
    }

    public String build()
    {
        StringBuilder id = new StringBuilder();
        for (byte b : digest.digest()) {
            id.append(String.format("%02X", b));
        }
        return id.toString();
    }
}
