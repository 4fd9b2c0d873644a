package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.PropPubCriterion;
import com.tellenix.lm.signer.Signer;

/**
 * A trial message: the features of a trial of a product, with the trial's id, how
 * often it may be loaded, how long it lasts and when it may no longer be started.
 */
public class TrialRecord extends FeatureRecord
{
    public TrialRecord(Signer signer)
    {
        super(signer, PropMessageType.TRIAL);
    }

    public void setProductID(String productId)
    {
        propertyMap.setStringValue(PropName.PRODUCT_ID, productId);
    }

    public void setPublisherTrialID(int trialId)
    {
        propertyMap.setIntValue(PropName.PUBLISHER_TRIAL_ID, trialId);
    }

    public void setPublisherDefinedCriterion(PropPubCriterion criterion)
    {
        propertyMap.setIntValue(PropName.PUBLISHER_DEFINED_CRITERION, criterion.getId());
    }

    /**
     * @param duration the trial duration in seconds
     */
    public void setPublisherDefinedDuration(int duration)
    {
        propertyMap.setIntValue(PropName.PUBLISHER_DEFINED_DURATION, duration);
    }

    /**
     * @param expiration the last date the trial may be started, or "permanent"
     */
    public void setTrialExpiration(String expiration)
    {
        propertyMap.setStringValue(PropName.TRIAL_EXPIRATION, expiration);
    }
}
