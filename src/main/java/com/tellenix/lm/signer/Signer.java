package com.tellenix.lm.signer;

import com.tellenix.lm.SharedConstants;

import java.io.IOException;

/**
 * Makes and checks signatures of one crypto type; bytes to sign or check are fed with update.
 * Implementations need a public no-argument constructor (see SignerFactory).
 */
public interface Signer
{
    SharedConstants.CryptoType getType();
    String getDisplayName();
    void generateKeys() throws SignerException;
    byte[] getPrivateKey();
    void setPrivateKey(byte[] privateKey) throws SignerException;
    byte[] getPublicKey();
    void setPublicKey(byte[] publicKey) throws SignerException;
    int getStrength();
    void setStrength(int strengthId) throws SignerException;
    String[] getStrengthDisplays();
    int[] getStrengthValues();
    void initSign() throws SignerException;
    byte[] getSignature();
    void initVerify() throws SignerException;
    boolean isSignatureValid(byte[] signature);
    void update(int b) throws IOException;
}
