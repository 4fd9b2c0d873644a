/*
 * Holds a single long time value together with the units it is counted in: seconds, milliseconds,
 * microseconds or a plain sequence number. It converts that value between units on demand.
 * Constructors take the current time, a Date, a raw number or a string read by parse, and a
 * package-level pair of methods moves the value and unit id to and from a PropertyMap. Ordering
 * and equality compare values in microseconds, except that a sequence on either side compares raw
 * numbers. The value PERMANENT marks a time that never expires and passes through the unit getters
 * unconverted.
 */
package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.ExpirationUnits;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.PropTimeUnits;
import com.tellenix.lm.binary.Record.PropertyMap;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Timestamp implements Comparable<Timestamp>
{
	/**
	 * Units are not rescaled by setUnits, so changing them reinterprets the stored number: a value
	 * of 5 in SECONDS becomes 5 milliseconds after setUnits(MILLISECONDS).
	 */
	private PropTimeUnits units;

	public static long PERMANENT = Long.MAX_VALUE;
	
	private long value;
	
	public Timestamp()
	{
		this(PropTimeUnits.SECONDS);
	}
	
	public Timestamp(PropTimeUnits units)
	{
		this(new Date(), units);
	}

	public Timestamp(Date date)
	{
		this(date, PropTimeUnits.SECONDS);
	}
	
	public Timestamp(Date date, PropTimeUnits units)
	{
		// Units must be set first, since setMilliseconds scales by them; a Date of 1500 ms with
		// SECONDS stores 1.
		setUnits(units);
		setMilliseconds(date.getTime());
	}
	
	public Timestamp(long value, PropTimeUnits units)
	{
		setTime(value);
		setUnits(units);
	}
	
	public Timestamp(long value)
	{
		this(value, PropTimeUnits.SECONDS);
	}
	
	public Timestamp(String value, PropTimeUnits units, boolean useGmt) throws ParseException
	{
		setTime(parse(value, units, useGmt));
		setUnits(units);
	}

	public Timestamp(String value, PropTimeUnits units) throws ParseException
	{
		setTime(parse(value, units, false));
		setUnits(units);
	}

	public Timestamp(String value) throws ParseException
	{
		this(value, PropTimeUnits.SECONDS, false);
	}

	Timestamp(PropertyMap pmap)
	{
		// Reads the raw number and unit id as written by toPropertyMap, with no conversion.
		this.value = pmap.getLongValue(PropName.TIMESTAMP_LOW);
		setUnits( PropTimeUnits.findId(pmap.getIntValue(PropName.TIMESTAMP_UNITS)) );
	}

	final PropertyMap toPropertyMap()
	{

		PropertyMap pmap = new PropertyMap();
		pmap.setLongValue(PropName.TIMESTAMP_LOW, this.value);
		pmap.setIntValue(PropName.TIMESTAMP_UNITS, getUnits().getId());
		return pmap;
	}

	public Date toDate()
	{
		// Sequence numbers and PERMANENT have no calendar meaning, so both yield null; toString
		// relies on that null to print PERMANENT.
		if ((units != PropTimeUnits.SEQUENCE) && (value != PERMANENT))
		{
			return new Date(getMilliseconds());
		}
		return null;
	}
	
	public static Date toDate(long value, PropTimeUnits units)
	{
		Timestamp ts = new Timestamp(value, units);

		return ts.toDate();
	}
	
	@Override
	public String toString()
	{
		Date date;
		
		if (units == PropTimeUnits.SEQUENCE)
		{
			return Long.toString(this.value);
		}
		
		date = toDate();
		
		if (date == null)
		{
			return "PERMANENT";
		}
		return DateUtil.toDateTime(date);
	}
	
	/**
	 * Parse a String containing a timestamp value
	 * Timestamp can be in any of the following forms:
	 * Numeric value :: assumed to be in units as specified
	 * Hex value     :: 0x-prefixed string
	 * Date value    :: short locale date, optionally followed by "hh:mm AM|PM"
	 *                  (dates are parsed relative to local timezone unless useGmt is set)
	 * @param value
	 * @param units
	 * @param useGmt
	 * @return timestamp value in specified units
	 * @throws ParseException
	 */
	public static long parse(String value, PropTimeUnits units, boolean useGmt) throws ParseException
	{
		// Plain digits and hex are taken as already in the requested units and returned unscaled,
		// so "0x1F" gives 31; digits beyond long range make Long.parseLong throw
		// NumberFormatException rather than ParseException.
		if (value.matches("\\d+"))
		{
			/* numeric value */
			return Long.parseLong(value);
		}
		if (value.matches("0[xX][0-9a-fA-F]+"))
		{
			/* hex value */
			return Long.parseLong(value.substring(2), 16);
		}
		// Only numeric forms make sense for a sequence, so date text is rejected here.
		if (units == PropTimeUnits.SEQUENCE)
		{
			throw new ParseException("Not a recognized sequence format: " +value, 0);
		}
		DateFormat formatter;
		long msTime;
		if (value.matches("\\d+/\\d+/\\d+"))
		{
			/* date value (02/01/2009) */

			formatter = DateFormat.getDateInstance(DateFormat.SHORT);
			msTime = parseDate(formatter, value, useGmt);
		}
		else if (value.matches("\\d+/\\d+/\\d+\\s+\\d+:\\d+\\s+(AM|PM)"))
		{
			/* date and time value (02/01/2009 10:42 AM) */

			// The date in the SHORT style of the date-only form, then the time with an AM or PM marker.
			String datePattern = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT)).toPattern();
			// Locale.US lets the AM or PM marker match whatever the default locale is, while the
			// date part still follows the default locale's short pattern.
			formatter = new SimpleDateFormat(datePattern + " h:mm a", Locale.US);
			msTime = parseDate(formatter, value, useGmt);
		}
		else
		{
			/* unknown value */
			throw new ParseException("Not a recognized date format: " +value, 0);
		}
		
		// The parsed milliseconds are scaled to the requested units; seconds truncate, so 1500 ms
		// gives 1.
		if (units == PropTimeUnits.SECONDS)
		{
			return msTime / 1000L;
		}
		else if (units == PropTimeUnits.MICROSECONDS)
		{
			return msTime * 1000L;
		}
		return msTime;
	}

	public static long parse(String value, PropTimeUnits units) throws ParseException
	{
		return parse(value, units, false);
	}
	
	public static long parse(String value) throws ParseException
	{
		return parse(value, PropTimeUnits.SECONDS, false);
	}
	
	public int compareTo(Timestamp t)
	{
		long delta;
		
		// Sequence numbers cannot be scaled, so a sequence on either side compares raw values;
		// otherwise 2 SECONDS against 1500 MILLISECONDS compares 2000000 with 1500000 and returns
		// 1.
		if ((units == PropTimeUnits.SEQUENCE) || (t.units == PropTimeUnits.SEQUENCE))
		{
			delta = value - t.value;
		}
		else
		{
			delta = this.getMicroseconds() - t.getMicroseconds();
		}
		
		if (delta < 0)
		{
			return -1;
		}
		else if (delta == 0)
		{
			return 0;
		}
		return 1;
	}
	
	public static Timestamp min(Timestamp... values)
	{
		Timestamp m = null;
		
		if (values != null)
		{
			// A null or empty argument returns null, and the strict comparison keeps the first of
			// equal entries; max scans the same way with the comparison reversed.
			for (Timestamp ts: values)
			{
				if ( (m == null) || (ts.compareTo(m) < 0) )
				{
					m = ts;
				}
			}
		}
		return m;
	}
	
	public static Timestamp max(Timestamp... values)
	{
		Timestamp m = null;
		
		if (values != null)
		{
			for (Timestamp ts: values)
			{
				if ( (m == null) || (ts.compareTo(m) > 0) )
				{
					m = ts;
				}
			}
		}
		return m;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof Timestamp)
		{
			// Equality follows compareTo, so 1 SECONDS equals 1000 MILLISECONDS.
			if (compareTo((Timestamp) obj) == 0)
			{
				return true;
			}
		}
		return false;
	}
	
	public long getMicroseconds()
	{
		// PERMANENT is returned as is, which keeps the sentinel recognizable and avoids overflow
		// from scaling Long.MAX_VALUE.
		if (value == PERMANENT)
		{
			return value;
		}
		else switch(units)
		{
		case MICROSECONDS:
			return value;
			
		case MILLISECONDS:
			return value * 1000L;
			
		case SECONDS:
			return value * 1000000L;
		}
		return value;
	}
	
	public void setMicroseconds(long usecs)
	{
		switch(units)
		{
		case MILLISECONDS:
			// Division truncates, so 1999 microseconds stored in MILLISECONDS becomes 1.
			value = usecs / 1000L;
			break;
			
		case SECONDS:
			value = usecs / 1000000L;
			break;
			
		default:
			value = usecs;
			break;
		}
	}
	
	public long getMilliseconds()
	{
		if (value == PERMANENT)
		{
			return value;
		}
		else switch(units)
		{
		case MICROSECONDS:
			return value / 1000L;
			
		case MILLISECONDS:
			return value;
			
		case SECONDS:
			return value * 1000L;
		}
		return value;
	}
	
	public void setMilliseconds(long msecs)
	{
		switch(units)
		{
		case MICROSECONDS:
			value = msecs * 1000L;
			break;
			
		case SECONDS:
			value = msecs / 1000L;
			break;
			
		default:
			value = msecs;
			break;
		}
	}
	
	public long getSeconds()
	{
		if (value == PERMANENT)
		{
			return value;
		}
		else switch(units)
		{
		case MICROSECONDS:
			return value / 1000000L;
			
		case MILLISECONDS:
			return value / 1000L;
			
		case SECONDS:
			return value;
		}
		return value;
	}
	
	public void setSeconds(long secs)
	{
		switch(units)
		{
		case MICROSECONDS:
			value = secs * 1000000L;
			break;
			
		case MILLISECONDS:
			value = secs * 1000L;
			break;
			
		default:
			value = secs;
			break;
		}
	}
	
	public long getTime(PropTimeUnits fmt)
	{
		switch (fmt)
		{
		case MICROSECONDS:
			return getMicroseconds();
			
		case MILLISECONDS:
			return getMilliseconds();
			
		case SECONDS:
			return getSeconds();
		}
		// Any other requested unit, such as SEQUENCE, returns the stored number unscaled.
		return value;
	}
	
	public long getTime()
	{
		return value;
	}
	
	public boolean isPermanent()
	{
		return (value == PERMANENT);
	}
	
	public void setTime(long t)
	{
		value = t;
	}
	
	public PropTimeUnits getUnits()
	{
		return units;
	}
	
	public void setUnits(PropTimeUnits units)
	{
		this.units = units;
	}
	
	/* Adds amount seconds, rounding up to the end of the given day/hour/minute */
	public void adjust(int amount, ExpirationUnits dur)
	{
		// Calendar uses the default time zone, so day boundaries fall at local midnight.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis( getMilliseconds() );
		
		switch (dur)
		{
		case DAY:
			// Adding one second less than a full period and then truncating ends on the last
			// millisecond of the period containing time plus amount. It ends on the previous
			// period instead when that sum falls within a period's first second. For HOUR,
			// 10:20:30 with amount 0 becomes 11:20:29, which truncates to 11:00:00.000, and the
			// step back of 1 ms gives 10:59:59.999.
			amount += 86399;
			break;
			
		case HOUR:
			amount += 3599;
			break;
			
		case MINUTE:
			amount += 59;
			break;

		default:
			break;
		}
		c.add(Calendar.SECOND, amount);
		
		switch (dur)
		{
		// Cases fall through, so DAY also clears minutes and seconds and HOUR also clears seconds;
		// the final 1 ms step back moves from the period start to the last millisecond before it.
		case DAY:
			c.set(Calendar.HOUR_OF_DAY, 0);
			
		case HOUR:
			c.set(Calendar.MINUTE, 0);
			
		case MINUTE:
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.add(Calendar.MILLISECOND, -1);
			break;

		default:
			break;
		}
		
		// In SECONDS units the trailing .999 is truncated, leaving :59.
		setMilliseconds( c.getTimeInMillis() );
	}

	/* Parses value with the given formatter, optionally in GMT; returns milliseconds */
	private static long parseDate(DateFormat formatter, String value, boolean useGmt) throws ParseException {
		if (useGmt) {
			// Both callers build a new formatter per call, so setting its zone here affects only
			// this parse.
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		}
		Date parsedDate = formatter.parse(value);
		return parsedDate.getTime();
	}


}
