package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropName;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A feature (license) entry, kept as a property map.
 */
public class Feature extends Record.PropertyMap
{		
	/**
	 * The kind of feature line.
	 */
	public enum Type
	{
		UnknownType,
		FeatureType,
		IncrementType
	}

	   
	/**
	 * Creates a feature with a count and an entitlement expiration.
	 * 
     * @param type The feature type (Feature or Increment)
	 * @param name The feature name
	 * @param vendorName The vendor name
	 * @param version The feature version
	 * @param expirationDate The feature expiration date
	 * @param entitlementExpiration The entitlement expiration date
	 * @param count The feature count
	 */
    public Feature(Type type, String name, String vendorName, String version, String expirationDate, String entitlementExpiration, long count) {
        this(type, name, vendorName, version, expirationDate);
        setCount(count);
        setEntitlementExpiration(entitlementExpiration);
    }
    /**
     * Specifies the value for <code>count</code> as a 64-bit long.
     * Use {@link #Feature(Type, String, String, String, String, int)} to use a 32-bit value for the count.
	 */
	public Feature(Type type, String name, String vendorName, String version, String expirationDate, long count) {
		this(type, name, vendorName, version, expirationDate);
		setCount(count);
	}
	/**
	 * Creates a feature without setting a count.
	 * 
	 * @param type The feature type (Feature or Increment)
	 * @param name The feature name
	 * @param vendorName The vendor name
     * @param version The feature version
	 * @param expirationDate the feature expiration date
	 */
	public Feature(Type type, String name, String vendorName, String version, String expirationDate) {
		setType(type);
		setName(name);
		setVendorName(vendorName);
		setVersion(version);
		setExpirationDate(expirationDate);
	}
	
	/**
     * Specifies the value for <code>count</code> as a 32-bit int.
     * Use {@link #Feature(Type, String, String, String, String, long)} to use a 64-bit value for the count.
	 */
	public Feature(Type type, String name, String vendorName, String version, String expirationDate, int count) {
		this(type, name, vendorName, version, expirationDate, (long)count);
	}
	/**
	 * Constructs a Feature record from the specified bytes.
	 * 
	 * @param plainForm The record bytes
	 *  
	 * @throws FlxException If the supplied data can't be read as a record
	 */
	public Feature(byte[] plainForm) throws FlxException
	{
	    super(plainForm);
	}
	
	/**
	 * Creates an empty feature.
	 */ 
	protected Feature() {}

    /**
     * Construct a Feature from a property map.
     * 
     * @param map The property map to wrap
     */
    protected Feature(Record.PropertyMap map) {
        super(map);
    }
	
	public Integer getBorrowInterval() {
		return getIntegerValue(PropName.BORROW_INTERVAL);
	}
	
	public void setBorrowInterval(Integer borrowInterval) {
		setIntegerValue(PropName.BORROW_INTERVAL, borrowInterval);
	}

	/**
	 * Retrieves the count as a 32-bit value.
     *
     * @return The count value for this feature.
     * @throws IllegalArgumentException if the count does not fit into an int
     * @deprecated Use {@link #getLongCount()} instead.
	 */
    @Deprecated
    public int getCount() 
    {
    	long value = getLongCount();
    	if( value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE)
    	{
    		return (int)value;
    	}
    	else
    	    throw new IllegalArgumentException("Feature count to large for 32-bit value: "+value);
    }
    public long getLongCount()
    {
        return getLongValue(PropName.LICENSE_COUNT);
    }

    /**
     * Sets the count and clears the uncapped flag. A count below 1
     * makes the feature uncounted.
     *
     * @param count - the new count for this Feature
     */
    public void setCount(long count)
    {
        removeAllValues(PropName.COUNT_UNCAPPED);
        if( count < 1 )
        {
            setNullValue(PropName.UNCOUNTED);
            removeAllValues(PropName.LICENSE_COUNT);
            return;
        }
        setLongValue(PropName.LICENSE_COUNT, count);
        removeAllValues(PropName.UNCOUNTED);
    }
	
    /**
	 * Determines whether this feature is uncounted.
	 *
     * @return True if the feature is marked uncounted
	 */
	public boolean isUncounted() {
		return haveValue(PropName.UNCOUNTED);
	}
	
	/**
	 * Makes this feature uncounted.
	 */
	public void setUncounted()
	{
		setCount(0);
	}
	
	/**
	 * Determines if this feature has an uncapped count.
	 *
     * @return <code>True</code> if the count is uncapped, <code>false</code> otherwise
	 */
	public boolean isUncappedCount() {
		return haveValue(PropName.COUNT_UNCAPPED);
	}

	/**
	 * Marks the count as uncapped and removes the count and the uncounted flag.
	 */
	public void setUncappedCount() {
		setNullValue(PropName.COUNT_UNCAPPED);
		removeAllValues(PropName.LICENSE_COUNT);
		removeAllValues(PropName.UNCOUNTED);
	}

	/**
	 * @return <code>True</code> if the entry is a FEATURE, <code>false</code> otherwise
	 */
	public boolean isFeature() {
		return haveValue(PropName.FEATURE);
	}
	
	/**
     * @return <code>True</code> if the entry is an INCREMENT, <code>false</code> otherwise
	 */
	public boolean isIncrement() {
		return haveValue(PropName.INCREMENT);
	}
	
	/**
     * @return <code>True</code> if the feature is metered, <code>false</code> otherwise
	 */
	public boolean isMetered() {
	    return haveValue(PropName.METERED);
	}

    /**
     * Sets or clears the metered flag.
     *
     * @param beEnabled - pass <code>true</code> to mark the feature as metered
     */
    public void setMetered(boolean beEnabled)
    {
        if( beEnabled )
        {
            setNullValue(PropName.METERED);
        }
        else
        {
            removeAllValues(PropName.METERED);
        }
    }

    /**
	 * Gets the expiration date of the feature.
	 *
     * @return The value of expiration
	 */
	public String getExpirationDate() {
		return getStringValue(PropName.EXPIRATION);
	}
	
	/**
	 * Determines if the feature never expires. A missing or empty
	 * expiration date is accepted as well as the word "permanent"
	 * in any case.
	 *
     * @return <code>True</code> if the feature never expires, <code>false</code> otherwise
	 */
	public boolean isPermanent()
	{
	    String stamp = getExpirationDate();
		if( stamp == null )
		    return true;
		if( stamp.length() == 0 )
		    return true;
		return stamp.equalsIgnoreCase("permanent");
	}

	/**
	 * Sets the expiration date. 
	 * Passing null removes the expiration date.
	 *
     * @param date The new expiration date for the record
	 */
	public void setExpirationDate(String date)
	{
	    if( date == null )
	    {
	        removeAllValues(PropName.EXPIRATION);
	    }
	    else
	    {
	        setStringValue(PropName.EXPIRATION, date);
	    }
	}

	/**
	 * Retrieves the feature ID from this feature record.
	 *
     * @return The value of <code>FeatureId</code> property
	 */
	public String getFeatureId() {
		return getStringValue(PropName.FEATURE_ID);
	}

	/**
	 * Sets the FeatureId.
	 *
     * @param featureId - The new <code>FeatureId</code> for the record
	 */
	public void setFeatureId(String featureId) {				
		setStringValue(PropName.FEATURE_ID, featureId);
	}
	
	/**
	 * Retrieves the entitlement expiration date.
	 *
     * @return The field value
	 */
	public String getEntitlementExpiration() {
		return getStringValue(PropName.ENTITLEMENT_EXPIRATION);
	}
	
	/**
	 * Sets the entitlement expiration date.
     * If <code>null</code> is passed the entitlement expiration date is removed.
	 *
     * @param date A string representation of the entitlement date.
	 */
	public void setEntitlementExpiration(String date)
	{
	    if( date == null )
	    {
	        removeAllValues(PropName.ENTITLEMENT_EXPIRATION);
	    }
	    else
	    {
	        setStringValue(PropName.ENTITLEMENT_EXPIRATION, date);
	    }
	}

	@Deprecated
	public int getHostBasedCount() 
	{
		return getIntValue(PropName.HOST_BASED);
	}
	
	@Deprecated
	public void setHostBasedCount(int count) {
		setIntValue(PropName.HOST_BASED, count);
	}

	/**
	 * Retrieves the host IDs the feature is locked to.
	 *
     * @return Array of host IDs.
	 */
	public HostId[] getHostIds() {
		return getHostIdsFor(PropName.HOST_ID_STRUCT);
	}
	
	public void setHostId(HostId hostId) {
		setHostId(new HostIdStruct(hostId));
	}
	
	public void addHostId(HostId hostId) {
		addHostId(new HostIdStruct(hostId));
	}
	
	public HostIdStruct getHostId() {
		return hostIdStructFor(PropName.HOST_ID_STRUCT);
	}
	
	public void setHostId(HostIdStruct hostId) {
		hostId.setOnMap(this, PropName.HOST_ID_STRUCT);
	}
	
	public void addHostId(HostIdStruct hostId) {
		hostId.addtoMap(this, PropName.HOST_ID_STRUCT);
	}

	/**
	 * Gets the issued date.
	 *
     * @return The field value
	 */
	public String getIssuedDate() {
		return getStringValue(PropName.ISSUED_DATE);
	}
	
	/**
	 * Sets the issued date.
	 *
     * @param date The new issued date
	 */
	public void setIssuedDate(String date) {
		setStringValue(PropName.ISSUED_DATE, date);
	}
			
	/**
	 * Gets the issuer.
	 *
     * @return The issuer string, or <code>null</code>
	 */
	public String getIssuer() {
		return getStringValue(PropName.ISSUER);
	}
	
	/**
	 * Sets the issuer. Passing null removes it.
	 *
     * @param issuer The new issuer string
	 */
	public void setIssuer(String issuer)
	{
	    if( issuer == null )
	    {
	        removeAllValues(PropName.ISSUER);
	    }
	    else
	    {
	        setStringValue(PropName.ISSUER, issuer);
	    }
	}
		
	/**
	 * Obtains the feature name.
	 *
     * @return The feature name. 
	 */
	public String getName() {
		return getStringValue(PropName.LICENSE_NAME);
	}

	/**
	 * Sets the feature name.
	 *
     * @param name The new feature name
	 */
	public void setName(String name) {
		setStringValue(PropName.LICENSE_NAME, name);
	}

	/**
	 * Gets the notice.
	 *
     * @return The field value
	 */
	public String getNotice() {
		return getStringValue(PropName.NOTICE);
	}

	/**
	 * Sets the notice. Passing null removes it.
	 *
     * @param notice The new notice
     *
     * @see #getNotice()
	 */
	public void setNotice(String notice)
	{
	    if( notice == null )
	    {
	        removeAllValues(PropName.NOTICE);
	    }
	    else
	    {
	        setStringValue(PropName.NOTICE, notice);
	    }
	}

	/**
	 * Gets the overdraft.
	 *
     * @return {@link Long#MAX_VALUE} if the overdraft is uncapped, otherwise the overdraft value.
	 */
	public long getOverdraft() 
	{
	    if( isUncappedOverdraft() )
	    {
	        return Long.MAX_VALUE;
	    }
	    else
	    {
	        return getLongValue(PropName.OVERDRAFT);
	    }
	}
	
	/**
	 * @return  True if the overdraft is uncapped
	 */
	public boolean isUncappedOverdraft()
	{
	    return haveValue(PropName.OVERDRAFT_UNCAPPED);
	}

	/**
	 * Sets the overdraft and clears the uncapped overdraft flag.
     *
     * @param numberOfTokens The overdraft value
     *
     * @see #getOverdraft()
	 */
	public void setOverdraft(long numberOfTokens) {
		setLongValue(PropName.OVERDRAFT, numberOfTokens);
		removeAllValues(PropName.OVERDRAFT_UNCAPPED);
	}
	
	/**
	 * Marks the overdraft as uncapped and removes the overdraft value.
     *
     * @see #setOverdraft(long)
	 */
	public void setUncappedOverdraft()
	{
		setNullValue(PropName.OVERDRAFT_UNCAPPED);
		removeAllValues(PropName.OVERDRAFT);
	}
	/**
	 * Gets the renewal interval.
	 *
     * @return The renew interval set for this feature
	 */
    public Integer getRenewInterval() {
        return getIntegerValue(PropName.RENEW_INTERVAL);
    }
    
    /**
     * Sets the renewal interval.
     *
     * @param renewInterval The new renew interval
     */
    public void setRenewInterval(Integer renewInterval) {
        setIntegerValue(PropName.RENEW_INTERVAL, renewInterval);
    }

	/**
	 * Detects the reusable flag
	 *
     * @return The field value
	 */
	public boolean isReusable()
	{
	    return haveValue(PropName.REUSABLE);
	}

	/**
	 * Sets or clears the reusable flag.
	 *
     * @param reusable <code>True</code> to mark the feature as reusable, <code>false</code> otherwise
	 */
	public void setReusable(boolean reusable)
	{
	    if( reusable )
	    {
	        setNullValue(PropName.REUSABLE);
	    }
	    else
	    {
	        removeAllValues(PropName.REUSABLE);
	    }
	}
	
	/**
	 * Sets or clears the one-time activation flag.
	 * 
	 * See <code>{@link #isActivateOnce()}</code>.
	 *
     * @param activateOnce <code>True</code> to allow only one activation, <code>false</code> otherwise
	 */
	public void setActivateOnce(boolean activateOnce)
	{
	    if( activateOnce )
	    {
	        setNullValue(PropName.ONE_TIME_ACTIVATION);
	    }
	    else
	    {
	        removeAllValues(PropName.ONE_TIME_ACTIVATION);
	    }
	}

    /**
     * Gets the one-time activation flag.
     *
     * @return The field value
     */
    public boolean isActivateOnce() {
        return haveValue(PropName.ONE_TIME_ACTIVATION);
    }
	
	/**
	 * Gets the serial number.
	 *
     * @return The serial number, or <code>null</code>
	 */
	public String getSerialNumber() {
		return getStringValue(PropName.SERIAL_NUMBER);
	}

	/**
	 * Sets the serial number. Passing null removes it.
	 *
     * @param serialNumber The new serial number
	 */
	public void setSerialNumber(String serialNumber)
	{
	    if( serialNumber == null )
	    {
	        removeAllValues(PropName.SERIAL_NUMBER);
	    }
	    else
	    {
	        setStringValue(PropName.SERIAL_NUMBER, serialNumber);
	    }
	}
	
	/**
	 * Retrieves the server host IDs.
	 *
     * @return The field value
	 */
	public HostId[] getServerHostIds() {
		return getHostIdsFor(PropName.SERVER_HOST_ID_STRUCT);
	}
	
	/**
	 * @param hostId
	 */
	public void setServerHostId(HostId hostId) {
		setServerHostId( new HostIdStruct(hostId) );
	}
	

	/**
	 * @param hostId
	 */
	public void addServerHostId(HostId hostId) {
		addServerHostId( new HostIdStruct(hostId) );
	}
	
	/**
	 * Get the server host IDs as stored under PropName.SERVER_HOST_ID_STRUCT
	 * @return the server host ID struct
	 */
	public HostIdStruct getServerHostId() {
		return hostIdStructFor(PropName.SERVER_HOST_ID_STRUCT);
	}
	
	/**
	 * Set the server host IDs
	 * @param hostIdStruct
	 */
	public void setServerHostId(HostIdStruct hostIdStruct) {
		hostIdStruct.setOnMap(this, PropName.SERVER_HOST_ID_STRUCT);
	}
	
	
	/**
	 * Add another server host ID
	 * @param hostIdStruct
	 */
	public void addServerHostId(HostIdStruct hostIdStruct) {
		hostIdStruct.addtoMap(this, PropName.SERVER_HOST_ID_STRUCT);
	}

	/**
	 * Gets the start date.
	 *
     * @return The field value
	 */
	public String getStartDate()
	{
	    return getStringValue(PropName.START_DATE);
	}
	
	/**
	 * Sets the start date.
	 *
     * @param date The new start date
	 */
	public void setStartDate(String date) 
	{
		setStringValue(PropName.START_DATE, date);
	}

	/**
	 * Gets the type of this feature.
	 *
     * @return The record type, or <code>UnknownType</code>
	 */
	public Type getType() {
	    if( isFeature() )
	        return Type.FeatureType;
	    if( isIncrement() )
	        return Type.IncrementType;
	    return Type.UnknownType;
	}
	
	/**
	 * Marks this feature with the given type.
	 *
     * @param newType The new feature type
	 */
	public void setType(Type newType)
	{
	    switch( newType )
	    {
	    case FeatureType:
	        setNullValue(PropName.FEATURE);
	        removeAllValues(PropName.INCREMENT);
	        break;
	    case IncrementType:
	        setNullValue(PropName.INCREMENT);
	        removeAllValues(PropName.FEATURE);
	        break;
	    default:
	        break;
	    }
	}


	/**
	 * @return true if an undo interval is set
	 */
    public boolean hasUndoInterval(){
        return haveValue(PropName.UNDO_INTERVAL);
    }
	
	public int getUndoInterval() {
        return getIntValue(PropName.UNDO_INTERVAL);
	}

	public void setUndoInterval(int undoInterval) {
		setIntValue(PropName.UNDO_INTERVAL, undoInterval);
	}

	/**
	 * @return The user-based count.
	 */
    @Deprecated
	public int getUserBasedCount() {
		return getIntValue(PropName.USER_BASED);
	}
	
	/**
	 * Sets user based count
	 *
     * @param count - the new user-based count
	 *
	 * @see #getUserBasedCount()
	 */
    @Deprecated
	public void setUserBasedCount(int count) {
		setIntValue(PropName.USER_BASED, count);
	}

		
	/**
	 * Gets the vendor name.
	 *
     * @return The field value
	 */
	public String getVendorName() {
		return getStringValue(PropName.VENDOR);
	}
	
	/**
	 * Sets the vendor name.
	 *
     * @param name The new vendor name
	 */
	public void setVendorName(String name) {
		setStringValue(PropName.VENDOR, name);
	}

	/**
	 * Gets the vendor string.
	 *
     * @return The field value
	 */
	public String getVendorString() {
		return getStringValue(PropName.VENDOR_STRING);
	}
	
	/**
	 * Sets the vendor string. Passing null removes it.
	 *
     * @param string The new vendor string
	 */
	public void setVendorString(String string)
	{
	    if( string == null )
	    {
	        removeAllValues(PropName.VENDOR_STRING);
	    }
	    else
	    {
	        setStringValue(PropName.VENDOR_STRING, string);
	    }
	}

	/**
	 * Gets the feature version.
	 *
     * @return The field value
	 */
	public String getVersion() {
		return getStringValue(PropName.LICENSE_VERSION);
	}

	/**
	 * Sets the feature version.
	 *
     * @param version Sets the version
	 */
	public void setVersion(String version) {
		setStringValue(PropName.LICENSE_VERSION, version);
	}
	
	
    /**
     * Matches a version: a major part and an optional minor part after a dot.
     */
    private static Pattern versionPattern = Pattern.compile("(\\d*)(\\.(\\d*))?");

    
    /**
     * Determines if the supplied string is a valid version.
     * The major part may be at most 32767 and the minor part at most 65535.
     *
     * @param versionString - a version string
     * @param strictMode - if true, the minor part may have at most 4 digits
     *
     * @return True if the version string is valid.
     */
    public static boolean validateVersion(String versionString, boolean strictMode)
    {
        Matcher m = versionPattern.matcher(versionString);
        if( !m.matches() )
            return false;
        String rawNdx = m.group(1);
        String rawRdx = m.group(3); // group 3 is the minor part
        
        if( strictMode )
        {
            if( rawRdx != null && rawRdx.length() > 4 )
                return false;
        }

        int ndx;
        int rdx;
        try
        {
            ndx = parseMajor(rawNdx);
            rdx = parseMinor(rawRdx);
        }
        catch( NumberFormatException e )
        {
            return false;
        }
        
        return( ndx <= Short.MAX_VALUE && rdx <= Character.MAX_VALUE );
    }
    
    /**
     * Compares two version strings by major and then minor part.
     * If either string is not a version, the strings are compared lexically.
     *
     * @param thisString - the first version string
     * @param thatString - the second version string
     *
     * @return Result of the comparison
     */
    public static int compareVersions(String thisString, String thatString)
    {
        Matcher v = versionPattern.matcher(thisString);
        Matcher w = versionPattern.matcher(thatString);
        
        if( !v.matches() || !w.matches() )
        {
            return thisString.compareTo(thatString);
        }
        
        String vi = v.group(1);
        String vr = v.group(3);
        
        String wi = w.group(1);
        String wr = w.group(3);
        
        int ndx = parseMajor(vi)-parseMajor(wi);
        
        if( ndx != 0 )
            return ndx;
        
        return parseMinor(vr)-parseMinor(wr);
    }
    
    /**
     * Returns the version as major.minor without leading zeroes.
     * Strings that are not versions are returned unchanged.
     *
     * @param versionString - a version string
     *
     * @return The trimmed version
     */
    public static String trimVersion(String versionString)
    {   
        Matcher m = versionPattern.matcher(versionString);
        if( !m.matches() )
            return versionString;
        
        int ndx = parseMajor(m.group(1));
        int rdx = parseMinor(m.group(3));
        return ndx + "." + rdx;
    }
    
    /**
     * Treats the minor part as a four-digit fraction. "1.5" gives "1.5000", "1.05" gives "1.500",
     * "1.12345" gives "1.1234" and "2" gives "2.0".
     */
    public static String convertLegacyVersion(String versionString)
    {
        Matcher m = versionPattern.matcher(versionString);
        if( !m.matches() )
            return versionString;
        
        int ndx = parseMajor(m.group(1));
        String tmp = m.group(3);
        int rdx = 0;
        if( tmp != null )
            // pad the minor part with zeros and keep the first 4 digits
            rdx = Integer.valueOf((tmp+"0000").substring(0, 4));
        return Integer.toString(ndx)+"."+rdx;
    }
    
    /**
     * Parse helpers; an empty part counts as 0.
     */
    private static int parseMajor(String raw)
    {
        // Prefixing "0" lets an empty major part parse as 0.
        return Integer.valueOf("0"+raw);
    }
    private static int parseMinor(String raw)
    {
        // The minor group is null when there is no dot. An empty minor part, as in "3.", parses as
        // 0.
        return (raw==null)?0:Integer.valueOf("0"+raw);
    }

	
	private HostId[] getHostIdsFor( PropName propName )
	{
		HostIdStruct hostIdStruct = hostIdStructFor( propName ); 
		HostId ids[] = hostIdStruct.getHostIds();
		
		return ids;
	}
  
	private HostIdStruct hostIdStructFor( PropName propName )
	{
		return new HostIdStruct( this, propName );
	}
	
	/**
     * @return <code>True</code> when virtual clients are prohibited, <code>false</code> otherwise
	 */
	public boolean isVirtualClientProhibited()
	{
	    return haveValue(PropName.NO_VIRTUAL_CLIENTS);
	}

	/**
	 * Sets or clears the flag that prohibits virtual clients.
	 * 
	 * @param beEnabled - pass <code>true</code> to prohibit virtual clients
	 */
	public void setVirtualClientProhibited(boolean beEnabled)
	{
	    if( beEnabled )
	    {
	        setNullValue(PropName.NO_VIRTUAL_CLIENTS);
	    }
	    else
	    {
	        removeAllValues(PropName.NO_VIRTUAL_CLIENTS);
	    }
	}

    /**
     * Adds the values that identify this feature to a feature ID builder.
     */
    public void fillFeatureIdBuilder(FeatureIdBuilder builder) {
        builder.add(getName()).add(getVersion()).add(getExpirationDate()).add(getLongCount())
            .add(getVendorName()).add(getVendorString()).add(getIssuer()).add(getIssuedDate())
            .add(getStartDate()).add(getSerialNumber());
    }

    /**
     * Generates a feature ID. If that fails, the ID is built from name,
     * version, expiration date and count.
     * 
     * @return - A string value for the feature ID
     */
    public String generateFeatureId() {
        try {
            FeatureIdBuilder builder = new FeatureIdBuilder();
            fillFeatureIdBuilder(builder);
            return builder.build();
        } catch(Exception ex) {
            return getName() + '-' + getVersion() + '-' + getExpirationDate() + '-' + getLongCount();
        }
        
    }
    
}
