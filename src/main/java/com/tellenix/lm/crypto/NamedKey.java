/*
 * Keeps a secret key's encoded bytes with an algorithm name, hands out clones of the bytes, and
 * rebuilds a SecretKeySpec from them on request.
 */
package com.tellenix.lm.crypto;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class NamedKey {

    private String name;
    private byte[] keyBytes;
    
    public NamedKey(final String name, final SecretKey key) {
        this.name = name;
        this.keyBytes = key.getEncoded();
    }
    
    public final byte[] getKeyBytes() {
        return this.keyBytes.clone();
    }
    
    public final SecretKey getSecretKey() {
        return new SecretKeySpec(this.keyBytes, this.name);
    }
}
