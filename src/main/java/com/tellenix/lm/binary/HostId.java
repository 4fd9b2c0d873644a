package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.HostIdType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.resources.Resources;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents a host (device) ID, made of a type and a string value.
 */
public class HostId {
	
	private HostIdType type;
	protected String value;	


	/**
	 * Create a host ID with undefined type and empty value.
	 */
	public HostId() {}

	/**
	 * Create a host ID with a specific type and value.
	 * <p>
	 * This is a low-level constructor, the caller should
	 * make sure the type and value match. It is better to
	 * use {@link #newInstance(com.tellenix.lm.SharedConstants$HostIdType, java.lang.String)
	 * HostId.newInstance} if the value has not already been
	 * validated.
	 * 
	 * @param type the host ID type
	 * @param value the host ID value as string
	 */
	public HostId( HostIdType type, String value ) {
		this.type = type;
		this.value = value;
	}

	/**
	 * Create a host ID from a property map obtained from license data.
	 * <p>
	 * The property map is expected to have a host ID value
	 * ({@code PropName.HOST_ID}) and a host ID type property
	 * ({@code PropName.HOST_ID_TYPE}).
	 * 
	 * @param pm the property map with the host ID values
	 */
	public HostId( Record.PropertyMap pm ) {
		// Argument order is value then type, which selects the protected constructor; no TOLERANT
		// parsing happens here, unlike newInstance.
		this( pm.getStringValue( PropName.HOST_ID ),
				HostIdType.findId( pm.getIntValue( PropName.HOST_ID_TYPE ) ));		
	}
	
	/**
	 * Create a host ID with a specific type and value.
	 * This constructor is not supposed to be called directly
	 * from client code.
	 * 
	 * @param value the host ID value as string
	 * @param type the host ID type
	 */
	protected HostId( String value, HostIdType type ) {
		this.type = type;
		this.value = value;
	}

	/**
	 * Create a host ID from a property map obtained from license data.
	 * <p>
	 * The property map is expected to have a host ID value
	 * ({@code PropName.HOST_ID}) and a host ID type property
	 * ({@code PropName.HOST_ID_TYPE}).
	 * 
	 * @param pm the property map with the host ID values
	 */
	public static HostId newInstance( Record.PropertyMap pm ) {
		return newInstance( HostIdType.findId( pm.getIntValue( PropName.HOST_ID_TYPE ) ),
				pm.getStringValue( PropName.HOST_ID ) );         
	}

	/**
	 * Create a new host ID and perform validity checks.
	 * If the host ID type is {@link HostIdType#TOLERANT}, the
	 * value is expected to be in stringified form and can
	 * be parsed. Other types are accepted without further
	 * validation.
	 */
	public static HostId newInstance( HostIdType type, String value ) {
		// A TOLERANT value that fails to parse is not an error here: the exception is swallowed
		// and a plain HostId of type TOLERANT is returned instead.
		if (type == HostIdType.TOLERANT)
			try {
				return new TolerantHostId( value );
			} catch (Exception e) {
				// could not parse. try to create a simple ID.
			}
		
		return new HostId( value, type );		
	}
	
	/**
	 * Create a new host ID and initialize a list with it.
	 * 
	 * @return the single element list
	 */
	public static List<HostId> newList( HostIdType type, String value ) {
		List<HostId> items = new LinkedList<HostId>();
		items.add( newInstance( type, value ));
		return items;
	}
	
	/**
	 * Perform validity checks on the type and value.
	 * If the host ID type is {@link HostIdType#TOLERANT}, the
	 * value is expected to be in stringified form and can
	 * be parsed.
	 * If the parsing fails, the method will throw an exception.
	 * 
	 * @throws com.tellenix.lm.FlxException
	 */
	public static void validate( String value, HostIdType type) throws FlxException {
		// The TolerantHostId is built only for its parsing side effect; any non-TOLERANT type
		// passes without checks, including null values.
		if (type == HostIdType.TOLERANT)
			new TolerantHostId( value );
	}
	
	/**
	 * Return the host ID type.
	 * 
	 * @return the type
	 */
	public HostIdType getType() {
		return type;
	}
	
	/**
	 * Return the host ID as string.
	 * The format is type-dependent.
	 * 
	 * @return the value as a string
	 */
	public String getValue() {
		return value;
	}
	
	// get a list of supported types from the resource bundle
    private static HostIdType[] supportedIdTypes;
    
    static {
    	try {
    		// Names may be separated by comma, colon, pipe or semicolon with optional surrounding
    		// whitespace, e.g. "ANY, STRING|ETHERNET" gives three names.
    		String[] names = Resources.getString( "HostId.supportedTypeNames"
    				).split( "\\s*[,:|;]\\s*" );
    		// Any failure, including an unknown enum name, leaves the list empty, so parseIdType
    		// then accepts only exact enum names.
    		supportedIdTypes = new HostIdType[ names.length ];
    		for (int i = 0; i < names.length; i++)
    			supportedIdTypes[i] = HostIdType.valueOf( names[i] );
    	} catch (Throwable e) {
    		// missing resource? disable parameter type.
    		supportedIdTypes = new HostIdType[0];
    	}
    }
	
	/**
	 * Parse a device ID type name to a type.
	 * The parser matches prefixes of the supported types, unless
	 * the value matches exactly. That is, "T" is accepted as prefix
	 * for the type TOLERANT, but "TOLERANT" will match the exact
	 * type TOLERANT directly. Obviously, the value cannot 
	 * be ambiguous.
	 * The legacy encodings
     * of type (decimal numbers) are not accepted as input.
	 * @param value the value to be parsed as type name
	 * @throws com.tellenix.lm.FlxException if the name is
	 * 		empty, ambiguous or not a known type for device ID.
	 */
    public static HostIdType parseIdType( String value ) throws FlxException {
		// Null and blank input are rejected before trimming so the prefix loop never sees an empty
		// string, which would match every type.
		if (value == null || value.trim().length() == 0)
			throw new FlxException( "flxErr.deviceIdTypeEmpty" ); //$NON-NLS-1$
	    	
    	value = value.trim().toUpperCase();
    	HostIdType type = null;
    	
    	int match_cnt = 0;
    	for (HostIdType t : getSupportedIdTypes()) {
    		String name = t.toString();
    		// An exact name returns at once even if it is also a prefix of another supported type,
    		// so it can never be reported as ambiguous.
    		if (name.startsWith( value )) {
    			if (name.equals( value ))
    				return t;
    			type = t;
    			++match_cnt;
    		}
    	}
    	
    	if (match_cnt > 1)
    		throw new FlxException( "flxErr.deviceIdTypeAmbiguous" ); //$NON-NLS-1$
    	
    	// With no prefix match, an exact enum name outside the supported list is still accepted;
    	// prefixes only work for supported types.
    	if (type == null) try {
     		type = HostIdType.valueOf( value );
    	} catch (Exception e) {
    		throw new FlxException( "flxErr.deviceIdTypeUnknown" ); //$NON-NLS-1$    	
    	}
    	
    	return type;
    }
    
	/**
	 * Return the device ID types listed in the resource
	 * {@code HostId.supportedTypeNames}; empty if that resource
	 * could not be read.
	 */
	public static HostIdType[] getSupportedIdTypes() {
		return supportedIdTypes;
	}
	    
	/**
	 * Return a string with a comma-separated list of supported
	 * type names. The list continues in a new, indented line
	 * if a maximum line length is exceeded.
	 * 
	 * @param indent an indentation string to start a line
	 * @param maxLength maximum line length
	 * @return A list of short type names for command-line input
	 */
	public static String getSupportedIdTypeNames( String indent, int maxLength ) {
		if (indent == null)
			indent = ""; //$NON-NLS-1$
		StringBuilder sb = new StringBuilder( indent );
		int ll = indent.length(); // projected length of current line
		boolean newLine = true;
				
		for (HostIdType type : getSupportedIdTypes()) {
			String name = type.toString();
			// The 3 reserves room for the ", " separator plus the trailing comma of a wrapped
			// line, so a line stays within maxLength.
			if (ll + name.length() + 3 > maxLength) {
				// The first name never wraps unless the indent alone leaves too little room; a
				// single name longer than maxLength still gets its own line.
				sb.append( new StringBuilder( ",\n" ).append( indent ) ); //$NON-NLS-1$
				ll = indent.length();
				newLine = true;
			}
			
			if (newLine)
				newLine = false;
			else {
				sb.append( ", " ); //$NON-NLS-1$
				ll += 2;
			}
			
			sb.append( name );
			ll += name.length();
		}
		
		return sb.toString();
	}

	/**
	 * Check if this host ID needs a UUID.
	 * 
	 * @return false for a plain host ID
	 */
	public boolean needsUUID() {
		return false;
	}
	
	/**
	 * Compare to another host ID.
	 * Two host IDs are identical if they have the same type
	 * and the same value.
	 * For some types, the case of the value is not important.
	 * The following types will be compared case-insensitively:
	 * <ul>
	 *     <li>ETHERNET,</li>
	 *     <li>LONGHOSTID,</li>
	 *     <li>FLEXID7 to FLEXID10,</li>
	 *     <li>INTERNET6,</li>
	 *     <li>VSN,</li>
	 *     <li>VM_UUID</li>
	 * </ul>
	 * All other types are compared with case sensitivity.
	 * 
	 * @param o
	 * @return true if this ID equals o.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof HostId)) return false;
		HostId other = ((HostId)o);
		// Types must match exactly; a null type equals only another null type.
		if (this.type != other.type) return false;
		// A null value equals only another null value of the same type; a null other.value with a
		// non-null value falls through to equals and yields false.
		if (this.value == null) return other.value == null;
		// A null type has no case rule, so its value is compared exactly.
		if (other.type == null) return this.value.equals( other.value );
		switch (other.type) {
			case FLEXID7:
			case FLEXID8:
			case FLEXID9:
			case FLEXID10:
			case ETHERNET:
			case LONGHOSTID:
			case INTERNET6:
			case VSN:
			case VM_UUID:
			    return this.value.equalsIgnoreCase( other.value );
			default:
				return this.value.equals( other.value );
		}
	}

	@Override
	public int hashCode() {
		// Case is folded for every type, the way equalsIgnoreCase compares, so equal HostIds hash
		// alike.
		int h = (type == null) ? 0 : type.ordinal() + 1;
		if (value == null) return h;
		for (int i = 0; i < value.length(); i++) {
			h = 31 * h + Character.toLowerCase( Character.toUpperCase( value.charAt( i ) ) );
		}
		return h;
	}

	/**
	 * Display the host ID type and the value.
	 * Simple types (STRING, ANY) display the value only, the
	 * other types are followed by "/Type" to indicate 
	 * type of the host ID.
	 * 
	 * @return a display string
	 */
	@Override
	public String toString() {
		return HostId.toString( type, value ); 
	}
	
	/**
	 * Display the host ID type and the value.
	 * Simple types (STRING, ANY) display the value only, the
	 * other types are followed by "/Type" to indicate 
	 * type of the host ID.
	 * 
	 * @return a display string
	 */
	public static String toString( HostIdType type, String value ) {
		return (type == HostIdType.STRING
				|| type == HostIdType.ANY)?
				value :
				(value + '/' + StringUtil.toCamelCase( type.toString() ));			
	}
	
	/**
	 * Format a list of host IDs in the format "host type host id [host type hostid...]".
	 * Empty lists or null lists are represented as null.
	 * @param hostIdList
	 * @return host id list as a string
	 */
	public static String listToString( List<HostId> hostIdList ) {
		String hostIds = null;
		if ( hostIdList != null && hostIdList.size() > 0 ) {
			StringBuilder sb = new StringBuilder();
			for ( HostId hostId : hostIdList ) {
				if ( sb.length() > 0 )
					sb.append( ' ' );
				 // The type is written by its enum name, which parseIdType accepts exactly, so
				 // stringToList can read this output back.
				 sb.append( hostId.getType().toString() ).append( ' ' ).append( hostId.getValue() );
			}
			hostIds = sb.toString();
		}
		return hostIds;
	}
	
	/**
	 * Parse a string of "host-id-type host-id" entries separated by whitespace as a list of id's.
	 * A null string will return an empty list.
	 * A string with fewer than two or an odd number of fields will throw an exception.
	 * @param s string representation of a list of id's
	 * @return list of HostId, zero length list possible
	 * @throws FlxException
	 */
	public static List<HostId> stringToList( String s ) throws FlxException {
		List<HostId> hostIdList = new LinkedList<HostId>();
		if ( s == null )
			return hostIdList;
		
		// An empty or blank string splits to one empty piece and is rejected below rather than
		// giving an empty list.
		String[] pieces = s.trim().split( "\\s+" );
		if ( pieces.length >= 2 && pieces.length % 2 == 0 ) {
			for ( int i = 0; i < pieces.length; i += 2 )
				hostIdList.add( HostId.newInstance( HostId.parseIdType( pieces[i] ), pieces[i+1] ) );
		} else
			throw new FlxException( "flxErr.hostIdListConversion" );
		
		return hostIdList;
	}
	
}
