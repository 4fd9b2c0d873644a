package com.tellenix.lm;

/**
 * One signature entry of a publisher identity: a signature type and strength with its keys.
 */
public class DsaEntry extends DsaSpecifier {
    private byte[] publicKey;
    private byte[] privateKey;
    private byte[] serverPublicKey;
    private byte[] serverPrivateKey;
    private byte[] clientSymmetricKey;
    private byte[] obfuscatedPublicKey;
    private byte[] obfuscatedServerPublicKey;
    private byte[] obfuscatedPrivateWrappingKey;
    private byte[] wrappedServerPrivateKey;

    public byte[] getPublicKey() { return publicKey; }
    public void setPublicKey(byte[] value) { publicKey = value; }
    public byte[] getPrivateKey() { return privateKey; }
    public void setPrivateKey(byte[] value) { privateKey = value; }
    public byte[] getServerPublicKey() { return serverPublicKey; }
    public void setServerPublicKey(byte[] value) { serverPublicKey = value; }
    public byte[] getServerPrivateKey() { return serverPrivateKey; }
    public void setServerPrivateKey(byte[] value) { serverPrivateKey = value; }
    public byte[] getClientSymmetricKey() { return clientSymmetricKey; }
    public void setClientSymmetricKey(byte[] value) { clientSymmetricKey = value; }
    public byte[] getObfuscatedPublicKey() { return obfuscatedPublicKey; }
    public void setObfuscatedPublicKey(byte[] value) { obfuscatedPublicKey = value; }
    public byte[] getObfuscatedServerPublicKey() { return obfuscatedServerPublicKey; }
    public void setObfuscatedServerPublicKey(byte[] value) { obfuscatedServerPublicKey = value; }
    public byte[] getObfuscatedPrivateWrappingKey() { return obfuscatedPrivateWrappingKey; }
    public void setObfuscatedPrivateWrappingKey(byte[] value) { obfuscatedPrivateWrappingKey = value; }
    public byte[] getWrappedServerPrivateKey() { return wrappedServerPrivateKey; }
    public void setWrappedServerPrivateKey(byte[] value) { wrappedServerPrivateKey = value; }
}
