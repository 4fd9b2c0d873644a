/*
 * Holds a feature's name, version, count and a partial flag as plain mutable fields; the count is
 * stored as a long, with int overloads widening into it and the deprecated getCount narrowing it
 * back only when the value fits.
 */
package com.tellenix.lm.binary;

public class FeatureInfo 
{
   private String name;
   private String version;
   private long count;
   private boolean partial;

   public FeatureInfo(String name, String version, long count) 
   {
      this.name = name;
      this.version = version;
      this.count = count;
      // New entries start as not partial; only setPartial changes this.
      partial = false;
   }
   public FeatureInfo(String name, String version, int count)
   {
       this(name, version, (long)count);
   }
   /**
    * @throws IllegalArgumentException if the count does not fit into an int
    * @deprecated Use {@link #getLongCount()} instead.
    */
   @Deprecated
   public int getCount()
   {
	   // A count of 3000000000 exceeds Integer.MAX_VALUE (2147483647), so it throws here instead
	   // of a cast wrapping it to a negative number.
	   if( count >= Integer.MIN_VALUE && count <= Integer.MAX_VALUE)
   	{
   		return (int)count;
   	}
	   else
   	    throw new IllegalArgumentException("Feature count to large for 32-bit value: "+count);
   }
   public long getLongCount()
   {
	   return count;
   }

   public void setCount(long count)
   {
	   this.count = count;
   }
   public void setCount(int count)
   {
       setCount((long)count);
   }
   public String getName() 
   {
      return name;
   }

   public void setName(String name) 
   {
      this.name = name;
   }


   public String getVersion() 
   {
      return version;
   }

   public void setVersion(String version) 
   {
      this.version = version;
   }

   public boolean getPartial() 
   {
      return partial;
   }

   public void setPartial(boolean partial) 
   {
      this.partial = partial;
   }
   
}
