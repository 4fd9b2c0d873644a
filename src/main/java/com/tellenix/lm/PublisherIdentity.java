package com.tellenix.lm;

import java.util.List;

/**
 * The keys and names of a publisher identity, as the signers read them.
 */
public interface PublisherIdentity
{
    SharedConstants.CryptoType getSignatureType();
    int getSignatureStrength();
    String getCustomSignatureClassName();
    byte[] getPublicKey();
    byte[] getPrivateKey();
    byte[] getServerPublicKey();
    byte[] getServerPrivateKey();
    byte[] getClientSymmetricKey();
    byte[] getObfuscatedPublicKey();
    String getPublisherName();
    int[] getPublisherKeys();
    List<DsaEntry> getDsaEntryList();
    void setDsaEntryIndex(Integer index);
    void setDsaSpecifier(DsaSpecifier specifier);
}
