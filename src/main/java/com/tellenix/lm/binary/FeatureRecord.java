package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;

import java.util.LinkedList;
import java.util.List;

/**
 * The common base class for Feature-bearing messages.
 */
public class FeatureRecord extends MessageRecord
{
    protected FeatureRecord(Signer signer, SharedConstants.PropMessageType messageType) 
    {
        super(signer, messageType);
    }

    protected FeatureRecord(Record.PropertyMap map) 
    {
        super(map);
    }


    /**
     * Determines whether the contained features are signed when the
     * message is signed.
     *
     * @return <code>True</code> if the features are signed, <code>false</code> if their signatures are removed
     */
    public boolean areFeaturesSigned() {
        return signedFeatures;
    }

    /**
     * Sets whether the contained features are signed when the message is
     * signed. If not, their signatures are removed.
     *
     * @param isSigned - pass <code>true</code> to sign the features
     */
    public void setSignedFeatures(boolean isSigned) {
        this.signedFeatures = isSigned;
    }

    /**
     * @return <code>True</code> if the included features should not be resigned, since they already carry their signatures
     */
    public boolean areFeaturesPresigned() {
        return presignedFeatures;
    }
    /**
     * Marks the included features as already signed, so their signatures
     * are left unchanged when the message is signed.
     *
     * @param areSigned - pass <code>true</code> to mark the included features as already signed
     */
    public void setPresignedFeatures(boolean areSigned) {
        this.presignedFeatures = areSigned;
    }

    /**
     * Membership flag for {@link com.tellenix.lm.binary.Feature#isMetered()}.
     * Metered features are only added when this is set.
     *
     * @return <code>True</code> if metered features are allowed in this FeatureRecord
     */
    public boolean areMeteredFeaturesAllowed() {
        return meteredFeaturesAllowed;
    }

    /**
     * Membership flag for {@link com.tellenix.lm.binary.Feature#isMetered()}
     *
     * @param enable - pass <code>true</code> to allow metered features to be added
     *
     * @see #areMeteredFeaturesAllowed()
     */
    public void setMeteredFeaturesAllowed(boolean enable) {
        this.meteredFeaturesAllowed = enable;
    }

    /**
     * @return <code>True</code> if overdraft is allowed in this FeatureRecord
     */
    public boolean isOverdraftAllowed() {
        return overdraftAllowed;
    }
    /**
     * @param enable - pass <code>true</code> to allow overdraft
     *
     * @see #isOverdraftAllowed()
     */
    public void setOverdraftAllowed(boolean enable) {
        this.overdraftAllowed = enable;
    }

    /**
     * Adds the features of another feature record to this
     * feature record, using {@link #addFeature(Feature)}.
     * 
     * @param otherFeatureRecord - the record from which features should be imported
     */
    public void addFeatures(final FeatureRecord otherFeatureRecord)
    {
        // A record with no features adds nothing. Each feature passes through addFeature, so
        // metered ones may be dropped.
        Feature fs[] = otherFeatureRecord.getFeatures();
        if( fs == null )
            return;
        for( Feature f: fs )
        {
            addFeature(f);
        }
    }

    /**
     * Adds a feature. Metered features are skipped unless
     * {@link #areMeteredFeaturesAllowed()} is set.
     * 
     * @param license -- the feature to add
     */
    public void addFeature(final Feature license)
    {
        // Metered features are silently skipped unless metered features are allowed. No error is
        // raised.
        if( license.isMetered() && !meteredFeaturesAllowed )
            return;
        propertyMap.addStructValue(PropName.LICENSE, license);
    }
    

    /**
     * Fetches all features contained in this feature record, served
     * features first.
     *
     * @return An array of Features
     */
    public Feature[] getFeatures() {
        // Served licenses come first, each wrapped as a ServedFeature. They are followed by plain
        // licenses.
        List<Feature> features = new LinkedList<Feature>();

        Record.PropertyMap[] maps;
        maps = propertyMap.getStructValues(PropName.SERVED_LICENSE);
        if (maps != null) {
            for (int i = 0; i < maps.length; ++i) {
                ServedFeature feature = new ServedFeature(maps[i]);
                features.add(feature);
            }
        }

        maps = propertyMap.getStructValues(PropName.LICENSE);
        if (maps != null) {
            for (int i = 0; i < maps.length; ++i) {
                Feature feature = new Feature(maps[i]);
                features.add(feature);
            }
        }

        return features.toArray(new Feature[features.size()]);
    }

    /**
     * Checks the signature of the specified feature with the feature signer.
     * If the feature holds a nested license struct, that struct is checked.
     *
     * @param feature - The feature to check
     *
     * @return True if the signature is valid
     */
    public boolean isFeatureSignatureValid(Feature feature) throws FlxException {
        // A feature may carry its license as a nested struct. In that case the nested struct's
        // signature is checked instead of the outer map's.
        Record.PropertyMap map = feature.getStructValue(PropName.LICENSE);
        if (map == null) {
            map = feature;
        }
        
        // Uses the feature signer, which falls back to the message signer only once applySignature
        // has run.
        return map.isSignatureValid(signer2, signatureSource2);
    }

    /**
     * Verifies the signatures of all features in this record with the feature signer.
     *
     * @return True if the feature signatures are valid
     */
    public boolean areFeatureSignaturesValid() throws FlxException {
        return areSignaturesValid(signer2, signatureSource2, PropName.LICENSE);
    }

    /**
     * Checks both the envelope signature and the feature signatures.
     */
    public boolean areSignaturesValid() throws FlxException {
        // Both checks must pass. The feature signatures are checked only after the envelope
        // signature is valid.
        return this.isEnvelopeSignatureValid() && this.areFeatureSignaturesValid();
    }

    @Override
    protected void applySignature() throws SignerException {
        {
            // Without a feature signer, the message signer and its source are reused for features.
            // The fallback sticks for later signature checks.
            if (signer != null || signer2 != null) {
                if (signer2 == null) {
                    signer2 = signer;
                    signatureSource2 = signatureSource;
                }

                //
                // Sign, or strip the signatures of, the contained features
                //
                Record.PropertyMap[] lmPmaps = null;
                boolean servedLicense = false;

                // When any served licenses exist, only those are processed. Plain licenses in the
                // same record are then neither given IDs nor signed or stripped.
                lmPmaps = propertyMap.getStructValues(PropName.SERVED_LICENSE);
                if (lmPmaps != null) {
                    servedLicense = true;
                }

                if (!servedLicense) {
                    lmPmaps = propertyMap.getStructValues(PropName.LICENSE);
                }

                if (lmPmaps != null) {
                    for (Record.PropertyMap map : lmPmaps) {

                        Feature feature = null;
                        if (servedLicense) {
                            feature = new ServedFeature(map);
                        } else {
                            feature = new Feature(map);
                        }

                        // assign a feature ID where none is set
                        if( feature.getFeatureId().length() == 0 )
                        {
                            feature.setFeatureId(buildFeatureId(feature));
                        }
                        
                        // presigned features keep their signatures
                        if (!presignedFeatures) {
                            if (signedFeatures) {
                                feature.replaceSignature(signer2, signatureSource2);
                            } else {
                                feature.removeAllValues(PropName.SIGNATURE);
                            }
                        }
                    }
                }
            }

            // Runs last, after the feature IDs and signatures have been updated.
            super.applySignature();
        }
    }

    /**
     * Clears both plain and served licenses, so getFeatures then returns an empty array.
     */
    protected final void loadStatusList() {
        propertyMap.removeAllValues(PropName.LICENSE);
        propertyMap.removeAllValues(PropName.SERVED_LICENSE);
    }

    /**
     * Sets the signer used for the features; if none is set, the
     * message signer is used.
     * 
     * @param featureSigner2 - the signer used to sign features
     * @param featureSignatureSource2 - the signature source of the feature signer
     */ 
    public void setFeatureSigner(
            final Signer featureSigner2,
            final SharedConstants.PropSigSource featureSignatureSource2 ) {
        this.signer2 = featureSigner2;
        this.signatureSource2 = featureSignatureSource2;
    }

    /**
     * By default features are signed, not presigned, metered features are refused and overdraft is
     * not allowed.
     */
    private boolean signedFeatures = true;
    private boolean presignedFeatures = false;
    private boolean meteredFeaturesAllowed = false;
    private boolean overdraftAllowed = false;
    protected Signer signer2;
    protected SharedConstants.PropSigSource signatureSource2;

    /**
     * Builds the feature ID for a feature that has none.
     */
    protected String buildFeatureId(Feature feature)
    {
        return feature.generateFeatureId();
    }
}
