package com.tellenix.lm.binary;

import com.tellenix.lm.PublisherIdentity;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;
import com.tellenix.lm.signer.SignerFactory;

/**
 * A record backed by a property map that can carry a signature.
 */
public class SignedRecord extends Record
{
    /**
     * Construct a client signed record - caller initializes rest of record.
     */
    protected SignedRecord(Signer signer, SharedConstants.PropMessageType messageType)
    {
        this.signer = signer;
        // The record is added under the message type before the header and defaults are
        // initialized on its map.
        this.propertyMap = addRecord(messageType); 
        // default values
        propertyMap.initHeader();
        propertyMap.initDefaults();
    }
    
    /**
     * Wraps a parsed property map and picks the signature source from the signatures it carries.
     */
    protected SignedRecord(PropertyMap map) 
    {
        this.propertyMap = map;
        readPropertyMap(map);
        
        // The checks run in order, so a SERVER or SERVER_SPECIFIC signature replaces CLIENT as the
        // source. SERVER wins over SERVER_SPECIFIC, and with none present the source stays
        // BACK_OFFICE.
        if (map.haveSignature(SharedConstants.PropSigSource.CLIENT))
        {
            setSignatureSource(SharedConstants.PropSigSource.CLIENT);
        }
        
        if (map.haveSignature(SharedConstants.PropSigSource.SERVER))
        {
            setSignatureSource(SharedConstants.PropSigSource.SERVER);
        }
        else if (map.haveSignature(SharedConstants.PropSigSource.SERVER_SPECIFIC))
        {
            setSignatureSource(SharedConstants.PropSigSource.SERVER_SPECIFIC);
        }
    }
    
    /**
     * Obtains a signer instance for the source of this data.
     */
    public Signer getSigner(PublisherIdentity identity) throws SignerException
    {
        SignerFactory.SignatureType signatureType = null;
        // Sources without a case here, such as SERVER_SPECIFIC, leave the type null, so this
        // method returns null.
        switch (signatureSource)
        {
            case CLIENT: signatureType = SignerFactory.SignatureType.CLIENT; break;
            case SERVER: signatureType = SignerFactory.SignatureType.CLIENT_SERVER; break;
            case BACK_OFFICE: signatureType = SignerFactory.SignatureType.BACK_OFFICE; break;
            default: break;
        }
        if (signatureType != null)
        {
            return SignerFactory.getInstance(identity, signatureType);
        }
        return null;
    }
    
    /**
     * If already loaded, the signer for the record
     */
    public void setSigner(Signer signer) { this.signer = signer; }
    
    /**
     * The signature source for this record.
     */
    public SharedConstants.PropSigSource getSignatureSource() { return signatureSource; }
    
    public PropertyMap getPropertyMap() { return propertyMap; }
    
    /**
     * To select a custom signer when writing a record (usually used to know which signature
     * was verified, when reading)
     */
    public void setSignatureSource(SharedConstants.PropSigSource value) { signatureSource = value; }

    /**
     * Verifies the signatures in the object with a signer for the given publisher.
     */
    public boolean areSignaturesValid(PublisherIdentity publisher) throws SignerException
    {
        // The signer is built from the publisher for the current signature source, not taken from
        // the signer field.
        return areSignaturesValid(getSigner(publisher), signatureSource);
    }
    
    /**
     * Only checks the envelope signature
     */
    public boolean isEnvelopeSignatureValid(PublisherIdentity publisher) throws SignerException
    {
        return propertyMap.isSignatureValid(getSigner(publisher), signatureSource);
    }

    /**
     * Only checks the envelope signature, using the signer set on this record.
     */
    public boolean isEnvelopeSignatureValid() throws SignerException
    {
        return propertyMap.isSignatureValid(signer, signatureSource);
    }
    
    /**
     * Returns the version of the FNE that created the message.
     */
    public FneVersion getFneVersion() 
    {
        return propertyMap.getFneVersion();
    }

    // overrides
    @Override
    protected void applySignature() throws SignerException
    {
        // With no signer set, the record is written without a signature and no error is raised.
        if (signer != null)
        {
            propertyMap.addSignature(signer, signatureSource);
        }
    }
    
    @Override
    protected void setPropertyMap(PropertyMap value) 
    { 
        this.propertyMap = value;
    }

    // instance data
    protected Signer signer;
    protected PropertyMap propertyMap;
    /**
     * Records start as BACK_OFFICE until a constructor or setSignatureSource changes the source.
     */
    protected SharedConstants.PropSigSource signatureSource = SharedConstants.PropSigSource.BACK_OFFICE;
}
