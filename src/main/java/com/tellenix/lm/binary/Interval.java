package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.resources.Resources;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represent a precise duration, e.g. "50s" or "1h".
 * <p>
 * The textual format of an interval is a number of units,
 * followed by a letter indicating a unit of `s` (seconds),
 * `m` (minutes), `h` (hours), `d` (days; the equivalent of
 * 86400 seconds), or `w` (weeks, 604800 seconds). If no
 * unit is specified, seconds are assumed.
 * <p>
 * The int representation of an Interval is always assumed to
 * be secs
 */
public 
class Interval {

    /**
     * Supported Interval time periods, in seconds.
     */
    public enum Units {
	SECONDS ( 's', 1 ),
	MINUTES ( 'm', 60 ),
	HOURS   ( 'h', 60*60 ),
	DAYS    ( 'd', 24*60*60 ),
	WEEKS   ( 'w', 7*24*60*60 );

	private Units( char suffix, int secondsPerUnit ) {
	    this.suffix = suffix;
	    this.secondsPerUnit = secondsPerUnit;
	}


	private char suffix;
	private int secondsPerUnit;

	
	public final char getSuffix() {
	    return suffix;
	}

	public final String toDisplay() {
	    return Resources.getString( "enum.Duration." + toString() + ".description" ); //$NON-NLS-1$ //$NON-NLS-2$
	}
    }

    /**
     * Parse an interval string, e.g. "5s", "1h", "2d", "30"
     * Defaults to seconds if no period ('w','d','h','m','s') given
     * No fractions allowed.
     * @param interval the specified interval
     */
    public Interval( String interval, String propName ) throws FlxException {
	// An empty string leaves amount and units null, so getSeconds and toString return null.
	if( !StringUtil.isEmpty( interval ) ) {
	    Matcher m = intervalPattern.matcher( interval );
	    if( !m.matches() )
		throw new FlxException( "flxErr.badInterval", propName, interval ); //$NON-NLS-1$

	    // Without a suffix the amount is seconds, e.g. "30" is 30 s.
	    units = Units.SECONDS;
	    if( m.group(2) != null )
		units = unitsBySuffix.get( m.group(2).toLowerCase().charAt( 0 ) );
	    // Digits beyond int range are reported as a bad interval.
	    try {
		amount = Integer.valueOf( m.group( 1 ) );
	    } catch( NumberFormatException e ) {
		throw new FlxException( "flxErr.badInterval", propName, interval ); //$NON-NLS-1$
	    }
	}
    }


    /**
     * Create an interval from seconds
     */
    public Interval( Integer seconds ) {
	if( seconds == null )
	    return;

	if( seconds != 0 ) {
	    // Iterates from weeks down, so 7200 becomes 2 h and 90 stays 90 s; zero and negative
	    // non-multiples fall through to seconds.
	    for( Units u : unitsBySuffix.values() ) {
		int secs = u.secondsPerUnit;
		if( seconds % secs == 0 ) {
		    units = u;
		    amount = seconds / secs;
		    return;
		}
	    }
	}
	units = Units.SECONDS;
	amount = seconds;
    }


    /**
     * Create an interval from a value and a Unit.  Use getSeconds to get the
     * value in seconds.
     */
    public Interval( Integer value, Units units ) {
	amount = value;
	this.units = units;
    }


    public static Interval valueOf( String intervalStr, String unitsStr, String propName )
	    throws FlxException {
	Integer amount = null;
	try {
	    if( intervalStr != null )
		amount = Integer.valueOf( intervalStr );
	} catch( NumberFormatException e ) {
	    throw new FlxException( "flxErr.badInterval", propName, intervalStr ); //$NON-NLS-1$
	}

	Units units = null;
	try {
	    if( unitsStr != null )
		units = Units.valueOf( unitsStr.toUpperCase() );
	} catch( Exception e ) {
	    throw new FlxException( "flxErr.badInterval", propName, unitsStr ); //$NON-NLS-1$
	}

	return new Interval( amount, units );
    }
    

    /**
     * Get the interval in seconds.
     */
    public Integer getSeconds() {
	// amount times seconds per unit throws ArithmeticException if it exceeds int range.
	return units == null ? null : Math.multiplyExact( amount, units.secondsPerUnit );
    }

    /**
     * Return the value portion of the interval (which may not be seconds).
     */
    public Integer getValue() {
	return amount;
    }


    public Units getUnits() {
	return units;
    }

    /**
     * Return the value followed by the unit suffix, e.g. "5s".
     */
    @Override
    public String toString() {
	// Returns null if amount or units is null, which the two-argument constructor allows.
	return amount == null || units == null ? null : Integer.toString( amount ) + units.suffix;
    }

    /**
     * Return a localized display string.
     * @return
     *      localized duration display string
     */
    public String toDisplayString() {
	if ( amount == null || units == null )
	    return null;
	
	return Integer.toString( amount ) + " " + units.toDisplay().toLowerCase(); //$NON-NLS-1$
    }

    private static Pattern intervalPattern = Pattern.compile( "\\s*(\\d+)([smhdw])?\\s*", Pattern.CASE_INSENSITIVE ); //$NON-NLS-1$

    private static Map<Character,Units> unitsBySuffix = new LinkedHashMap<Character,Units>() {{
	    // largest unit first, so converting seconds picks the largest unit that divides evenly
	    addUnit( Units.WEEKS );
	    addUnit( Units.DAYS );
	    addUnit( Units.HOURS );
	    addUnit( Units.MINUTES );
	    addUnit( Units.SECONDS );
	}

	private void addUnit( Units u ) {
	    put( u.suffix, u );
	}
    };

    private Integer amount;
    private Units units;
}
