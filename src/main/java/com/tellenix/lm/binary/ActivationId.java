/*
 * Holds an activation id string with a copy count and a partial flag as a plain value object. Its
 * equals and hashCode both use all three fields, so two instances with the same id, count and flag
 * compare equal and hash alike.
 */
package com.tellenix.lm.binary;

/**
 * AID object
 *
 */
public class ActivationId
{
    
    public ActivationId()
    {
        super();
    }
    /**
     * Leaves partial at its default of false; only setPartial changes it.
     */
    public ActivationId(String activationId, int copies)
    {
        super();
        this.activationId = activationId;
        this.copies = copies;
    }
    
    public int getCopies()
    {
        return copies;
    }
    public void setCopies(int copies)
    {
        this.copies = copies;
    }
    public String getId()
    {
        return activationId;
    }
    public void setId(String activationId)
    {
        this.activationId = activationId;
    }
    public boolean getPartial()
    {
        return partial;
    }
    public void setPartial(boolean partial)
    {
        this.partial = partial;
    }
    
    @Override
	public boolean equals(Object obj)
    {
        if (!(obj instanceof ActivationId))
            return false;
        else
        {
            ActivationId objID = (ActivationId) obj;
            if (activationId.equals(objID.activationId) && copies == objID.copies && partial == objID.partial)
                return true;
            else 
                return false;
        }
    }
    
    @Override
    public int hashCode()
    {
        // Combines the same three fields that equals compares, multiplying by 31 at each step and
        // treating a null id as 0. For example, a null id, 2 copies and partial true give
        // 31*0+2=2, then 31*2+1=63.
        int result = activationId == null ? 0 : activationId.hashCode();
        result = 31 * result + copies;
        result = 31 * result + (partial ? 1 : 0);
        return result;
    }
    
    private String activationId;
    private int copies;
    private boolean partial;

}
