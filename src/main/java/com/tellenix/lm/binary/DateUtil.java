/*
 * Converts between Date values and the license date text, a day number, an English month
 * abbreviation in lowercase and a year joined by hyphens, where the word "permanent" stands for no
 * date. Parsing checks the text against two patterns before handing it to a fresh non-lenient
 * formatter built by newFlexDateFormat, and formatting uses the same kind of formatter. The
 * day-bound helpers all route through adjustToDayBound, which keeps the calendar day of an input
 * zone while moving it to an output zone, then pins the time of day with a DayBound. getTodayGMT,
 * built on that helper, is the reference point for past checks and for the start-date rollback.
 */
package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Utilities for managing dates in TelleNix Embedded licenses.
 */
public class DateUtil {

    /**
     * Matches "permanent" in any case, or a day and month followed by a year made only of zeros;
     * parseFlexDate treats both as no date.
     */
    private static Pattern permanentPattern = Pattern.compile(
        "(?i:permanent|\\d+-(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec)-0+)");
    /**
     * The (?i) flag makes matching case-insensitive from that point, so the month may be in any
     * case while the day must be digits and the year one to four digits; text failing here never
     * reaches the formatter.
     */
    private static Pattern datePattern = Pattern.compile(
        "\\d+-(?i)(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec)-\\d{1,4}");

    /**
     * Create a string representation of the start date.
     * 
     * @param start the date to start the license, or <code>null</code>
     *     to start today (GMT).
     * @return a string representation of the start date, rolled back
     *     by one day if it is today.
     */
    public static String makeStart(Date start) {
        // A null start means today, taken as getTodayGMT, which is midnight GMT of the current
        // local calendar day, so rollbackStartDate sees it as today and moves it back one day.
        if (start == null) {
            start = getTodayGMT();
        }
        return makeFlexDate(rollbackStartDate(start), true);
    }

    /**
     * Create a string representation of the given date interpreted
     * in terms of the TelleNix Embedded formatting rules. A
     * <code>null</code> date is converted to the string "permanent".
     * 
     * @param expiration the expiration date or <code>null</code> for
     *     a permanent license.
     * @return the string representation of the expiration date
     *     interpreted in the context of the TelleNix Embedded
     *     formatting rules.
     */
    public static String makeExpiration(Date expiration) {
        // Null maps to the keyword rather than to null, unlike makeFlexDate; parseFlexDate turns
        // the keyword back into null.
        return expiration == null ? "permanent" :
            makeFlexDate(expiration, true);
    }

    /**
     * Normalize the local representation of an expiration date into
     * the correct TelleNix Embedded form.
     * 
     * @param expiration an incoming date to be normalized.
     * @param allowInPast if <code>true</code> then dates in the past
     *     are allowed. Otherwise dates in the past throw an
     *     exception.
     * @return <code>null</code> if <code>expiration</code> is
     *     <code>null</code> or blank. Otherwise return the normalized
     *     string form of the <em>date</em>.
     * @throws FlxException if the local date is improperly formatted
     *     or if <code>allowInPast</code> is false and the incoming
     *     date is in the past.
     */
    public static String normalizeExpiration(String expiration, boolean allowInPast)
            throws FlxException {
        // Blank input yields null, not "permanent", so callers can tell an absent value from an
        // explicit permanent one.
        if (expiration == null || expiration.trim().length() == 0) {
            return null;
        }
        Date date;
        try {
            // Parsed in GMT so that the text re-formatted below, also in GMT, names the same
            // calendar day; for example a leading zero on the day and an uppercase month come back
            // with the zero dropped and the month lowercased.
            date = parseFlexDate(expiration.trim(), true);
        } catch (ParseException pe) {
            throw new FlxException(pe, "flxErr.invalidExpirationDate",
                expiration);
        }
        // Null here means the text matched the permanent pattern, including an all-zero year,
        // which is rewritten to the single keyword.
        if (date == null) {
            return "permanent";
        }
        // isPast compares against midnight GMT of today, so an expiration equal to today passes
        // and only earlier days are rejected.
        if (!allowInPast && isPast(date)) {
            throw new FlxException("flxErr.expirationDateInPast", expiration);
        }

        return makeFlexDate(date, true);
    }

    /**
     * Create a string representation of a date. If the date is
     * <code>null</code> then a <code>null</code> is returned. The
     * date is expressed as <em>d-MMM-yyyy</em> with an all
     * lowercase month.
     * 
     * @param date a date or <code>null</code>
     * @param gmt <code>true</code> to use GMT-time
     * @return the string representation of the date. If the
     *     <em>date</em> is <code>null</code> then <code>null</code> is
     *     returned.
     */
    public static String makeFlexDate(Date date, boolean gmt) {
        // False passes a null zone, which newFlexDateFormat leaves as the formatter's default
        // zone.
        return makeFlexDate(date, gmt ? gmtZone : null);
    }

    /**
     * Create a string representation of a date in the specified
     * timezone. If the date is <code>null</code> then a
     * <code>null</code> is returned. The date is expressed as
     * <em>d-MMM-yyyy</em> with an all lowercase month.
     * 
     * @param date a date or <code>null</code>
     * @param tz the timezone of the date, or <code>null</code> to use
     *     the default timezone
     * @return the string representation of the date. If the
     *     <em>date</em> is <code>null</code> then <code>null</code> is
     *     returned.
     */
    public static String makeFlexDate(Date date, TimeZone tz) {
        if (date == null) {
            return null;
        }
        DateFormat df = newFlexDateFormat(tz);
        // Lowercasing gives the month in the lowercase form used in the license text; the day has
        // no leading zero because the pattern uses a single d.
        return df.format(date).toLowerCase();
    }

    /**
     * Parse a string date and turn it into a date. A date of
     * 'permanent' is a <code>null</code> date.
     * 
     * @param date a string date
     * @param gmt <code>true</code> to parse with GMT timezone
     * @return <code>null</code> if <em>date</em> contains
     *     the &quot;permanent&quot; keyword, otherwise the date
     *     specified in <em>date</em>.
     * @throws ParseException if the date is improperly formatted
     */
    public static Date parseFlexDate(String date, boolean gmt) throws ParseException {
        // Checked first so an all-zero year is read as permanent instead of being handed to the
        // formatter.
        if (permanentPattern.matcher(date).matches()) {
            return null;
        }
        // The whole input becomes the exception message with error offset 0; normalizeExpiration
        // wraps it in a FlxException and isFlexDateExpired turns it into false.
        if (!datePattern.matcher(date).matches()) {
            throw new ParseException(date, 0);
        }
        if (date != null && date.length() != 0) {
            // The formatter is non-lenient, so text that passes the regex but names an impossible
            // day, such as day 31 of a 30-day month, still throws ParseException.
            return newFlexDateFormat(gmt ? gmtZone : null).parse(date);
        }
        return null;
    }

    /**
     * Simple determination if an expiration date is expired.
     * 
     * @param date a date String
     * @return <code>true</code> if <em>date</em> is <em>before
     *     now</em>, otherwise <code>false</code>.
     */
    public static boolean isFlexDateExpired(String date) {
        try {
            // Unparseable text counts as not expired, and "permanent" parses to null, which isPast
            // reports as not past.
            return isPast(parseFlexDate(date, true));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Determine if a date is in the past based on GMT-time.
     * 
     * @param date the date to check
     * @return <code>true</code> if <em>date</em> is <em>before
     *     now</em>, otherwise <code>false</code>.
     */
    public static boolean isPast(Date date) {
        // Strictly before: a date at today's midnight GMT, or any later instant, is not past.
        return date != null && date.before(getTodayGMT());
    }

    /**
     * If the date to start the license is today's date (in GMT time
     * zone), return one day earlier. This is called from
     * {@link #makeStart}.
     * 
     * @param start a potential start date (which can be
     *     <code>null</code>).
     * @return the start date adjusted by a day if the specified date
     *     is today(ish), or the same date if the specified date is
     *     anything else
     */
    public static Date rollbackStartDate(Date start) {
        if (start == null) {
            return null;
        }

        // Today comes from getTodayGMT, the current local calendar day placed at midnight GMT, so
        // its GMT year, month and day are that local date.
        Calendar nowCal = Calendar.getInstance(getGMTTimeZone());
        nowCal.setTime(getTodayGMT());
        int year = nowCal.get(Calendar.YEAR);
        int month = nowCal.get(Calendar.MONTH);
        int day = nowCal.get(Calendar.DAY_OF_MONTH);

        Calendar startCal = Calendar.getInstance(getGMTTimeZone());
        startCal.setTime(start);
        // Only the calendar day is compared, so any time on today's date matches, and the
        // subtraction keeps the time of day: a start of 15:00 GMT today becomes 15:00 GMT
        // yesterday, while a start tomorrow is returned unchanged.
        if (startCal.get(Calendar.YEAR) == year &&
            startCal.get(Calendar.MONTH) == month &&
            startCal.get(Calendar.DAY_OF_MONTH) == day) {
            // If license starts today, then start date needs to be
            // today minus one day.
            startCal.add(Calendar.DATE, -1);
            start = startCal.getTime();
        }

        return start;
    }

    /**
     * Adjust the specified date to midnight in the default time zone.
     * 
     * @param date date to adjust
     * @return midnight (in default timezone) or <code>null</code>
     *     if the input is <code>null</code>.
     */
    public static Date toMidnight(Date date) {
        // Uses DayBound.END with the default zone on both sides, so the result is 23:59:59.999
        // local time on the same day.
        return toEndOfDay(date, false);
    }

    /**
     * Adjust the given date to midnight in the local or GMT
     * timezone.
     * 
     * @param date the date to adjust
     * @param gmt if <code>true</code> then adjust to midnight
     *     GMT-time, otherwise adjust to local midnight.
     * @return the midnight date or <code>null</code> if the input
     *     date is <code>null</code>.
     */
    public static Date toEndOfDay(Date date, boolean gmt) {
        // The flag selects the zone in which the input's day is read; the result is always end of
        // day in the default zone on that same calendar day.
        return adjustToDayBound(date, gmt ? gmtZone : null, null, DayBound.END);
    }

    /**
     * Adjust the given date to midnight in the specified timezone.
     * 
     * @param date the date to adjust
     * @param inputZone the timezone of the incoming date
     * @param outputZone the timezone of the returned date
     * @return the midnight date or <code>null</code> if the input
     *     date is <code>null</code>.
     */
    public static Date toEndOfDay(Date date, TimeZone inputZone, TimeZone outputZone) {
        return adjustToDayBound(date, inputZone, outputZone, DayBound.END);
    }

    /**
     * Adjust the given date to 12:00 AM in the local or GMT
     * timezone.
     * 
     * @param date the date to adjust
     * @param gmt if <code>true</code> then adjust to midnight
     *     GMT-time, otherwise adjust to local midnight.
     * @return the midnight date or <code>null</code> if the input
     *     date is <code>null</code>.
     */
    public static Date toStartOfDay(Date date, boolean gmt) {
        // Here the flag selects the output zone instead; the day is always read in the default
        // zone, so with gmt true a local date becomes 00:00 GMT of that same calendar date.
        return adjustToDayBound(date, null, gmt ? gmtZone : null, DayBound.START);
    }

    /**
     * Adjust the given date to 12:00 AM in the specified timezone.
     * 
     * @param date the date to adjust
     * @param outputZone the timezone of the returned date
     * @return the midnight date or <code>null</code> if the input
     *     date is <code>null</code>.
     */
    public static Date toStartOfDay(Date date, TimeZone outputZone) {
        return adjustToDayBound(date, null, outputZone, DayBound.START);
    }

    /**
     * a private method that contains logic that adjusts the input
     * data from an input to an output timezone at a specific day
     * boundary (e.g., START or END).
     */
    private static Date adjustToDayBound(Date date, TimeZone dateTimeZone, TimeZone desiredTimeZone,
                                        DayBound bound) {
        if (date == null) {
            return null;
        }
        // A null zone on either side means the JVM default zone, read at each call, so both zones
        // are non-null from here on and the equals call below always has a receiver.
        if (dateTimeZone == null) {
            dateTimeZone = TimeZone.getDefault();
        }
        if (desiredTimeZone == null) {
            desiredTimeZone = TimeZone.getDefault();
        }

        Calendar cal = dateTimeZone != null ? Calendar.getInstance(dateTimeZone) :
            Calendar.getInstance();

        cal.setTime(date);

        // If the time zone is changed, make sure to update it properly
        // using the year and day-of-year from the previous timezone
        // and *then* set the timezone. This will ensure that the
        // year/day-of-year stay the same even across boundaries.
        if (!dateTimeZone.equals(desiredTimeZone)) {
            // Year and day of year are read in the input zone before switching; for example 23:30
            // in a zone five hours behind GMT is 04:30 GMT the next day, but writing these fields
            // back keeps the original day, so END in GMT gives 23:59:59.999 GMT of that original
            // day.
            int year = cal.get(Calendar.YEAR);
            int day = cal.get(Calendar.DAY_OF_YEAR);
            cal.setTimeZone(desiredTimeZone);
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.DAY_OF_YEAR, day);
        }

        // applyTo overwrites hour, minute, second and millisecond, so the result carries only the
        // kept day plus the bound's fixed time.
        return bound.applyTo(cal);
    }

    /**
     * Fixed times of day written into a calendar: START is 00:00:00.000 and END is 23:59:59.999,
     * the last millisecond before the next day.
     */
    enum DayBound {
        START(0, 0, 0, 0),
        END(23, 59, 59, 999);

        private int hour, minute, second, millisecond;

        DayBound(int hourOfDay, int minutes, int seconds, int ms) {
            hour = hourOfDay;
            minute = minutes;
            second = seconds;
            millisecond = ms;
        }

        /**
         * Mutates the passed calendar and returns its instant; the time fields are written after
         * any day fields the caller set, and getTime resolves them together.
         */
        public final Date applyTo(Calendar cal) {
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, second);
            cal.set(Calendar.MILLISECOND, millisecond);
            return cal.getTime();
        }
    }

    /**
     * Adjust today's  date to midnight in GMT-time.
     * 
     * @return a {@link Date} set to GMT-time.
     */
    public static Date getTodayGMT() {
        // Reads the current instant's day in the default zone and pins it to 00:00 GMT, so shortly
        // after local midnight in a zone ahead of GMT this already names the new local day while
        // GMT is still on the previous one.
        return adjustToDayBound(new Date(), null, gmtZone, DayBound.START);
    }

    /**
     * Create a date at midnight in the GMT's time zone.
     * 
     * @param year 4-digit year
     * @param month January is 0
     * @param date day of month
     * 
     * @return a date at midnight in GMT's time zone.
     */
    public static Date getDateGMT(int year, int month, int date) {
        // The calendar starts at the current instant in GMT and every field is overwritten;
        // calendars are lenient by default, so out-of-range parts roll over, for example month 12
        // becomes January of the next year.
        Calendar cal = Calendar.getInstance(gmtZone);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Get the GMT timezone.
     * 
     * @return the GMT timezone
     */
    public static TimeZone getGMTTimeZone() {
        return gmtZone;
    }

    /**
     * Convert a {@link Date} into a human readable date time using
     * the default locale and local timezone.
     * 
     * @param date a valid date
     * @return the date as a human readable date time-stamp
     */
    public static String toDateTime(Date date) {
        // Medium style in the default locale and zone is for display; this text is not the license
        // format and parseFlexDate does not accept it.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(date);
    }

    /**
     * Convert a long date (time in milliseconds) into a human
     * readable date time using the default locale and local
     * timezone.
     * 
     * @param dateTimeMilli a valid date
     * @return the date as a human readable date time-stamp
     */
    public static String toDateTime(long dateTimeMilli) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(
            new Date(dateTimeMilli));
    }

    private static DateFormat newFlexDateFormat(TimeZone tz) {
        // Locale.US fixes English month abbreviations whatever the default locale is, matching the
        // month names in datePattern; a fresh instance per call means no formatter is shared
        // between threads.
        SimpleDateFormat df = new SimpleDateFormat("d-MMM-yyyy", Locale.US);
        if (tz != null) {
            df.setTimeZone(tz);
        }
        // Non-lenient parsing rejects out-of-range fields instead of rolling them into the next
        // month.
        df.setLenient(false);
        return df;
    }

    /**
     * Static initializers run before any static method can be called from outside the class, so
     * every method sees this zone set even though it is declared last.
     */
    private static TimeZone gmtZone = TimeZone.getTimeZone("GMT");
}
