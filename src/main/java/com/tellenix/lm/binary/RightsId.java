package com.tellenix.lm.binary;

/**
 * A rights (activation) id and the number of copies asked for.
 */
public class RightsId extends ActivationId
{
    public RightsId(String id, int copies)
    {
        super(id, copies);
    }
}
