package com.tellenix.lm;

/**
 * Names the signature type and strength of one entry of a multiple-signature identity.
 */
public class DsaSpecifier {
    private SharedConstants.CryptoType signatureType;
    private Integer signatureStrength;

    public SharedConstants.CryptoType getSignatureType() { return signatureType; }
    public void setSignatureType(SharedConstants.CryptoType signatureType) { this.signatureType = signatureType; }
    public Integer getSignatureStrength() { return signatureStrength; }
    public void setSignatureStrength(int signatureStrength) { this.signatureStrength = signatureStrength; }
}
