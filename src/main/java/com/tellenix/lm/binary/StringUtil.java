package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.resources.Resources;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String handling utility functions.
 */
public class StringUtil
{
    /** Convert from comma delimited string to List<Long>  */
    public static List<Long> toListOfLong(String s)
    {
        // Always returns a new, modifiable list, even for null or blank input.
        List<Long> result = new ArrayList<Long>();
        if (isEmpty(s))
            return result;
        // Entries are not trimmed, so "1, 2" throws NumberFormatException on " 2"; an empty entry
        // such as in "1,,2" throws too.
        for (String ss : s.split(","))
            result.add(Long.parseLong(ss));
        return result;
    }

    /** Convert from List<Long> to comma delimited string. */
    public static String toString(List<Long> lis)
    {
        StringBuilder result = new StringBuilder();
        // No separator is added after the last element, so [1, 2, 3] gives "1,2,3" and an empty
        // list gives "". A null list throws.
        for (int i = 0; i < lis.size(); i++)
        {
            result.append(lis.get(i));
            if (i < lis.size() - 1)
                result.append(",");
        }
        return result.toString();
    }

    /** Test if string is null or white space only */
    public static boolean isEmpty(String s)
    {
        // Whitespace-only input counts as empty because trim() removes leading and trailing
        // characters up to and including space.
        return (null == s || 0 == s.trim().length());
    }

    /** Convert bytes to a hex string */
    public static String toHex(byte a[])
    {
        return toHexBuffer(a).toString();
    }

    /** Convert bytes to a hex string and ASCII text string */
    public static String toHexWithText(byte a[])
    {
        StringBuffer buf = toHexBuffer(a);
        // Bytes are decoded with the platform default charset, so the text part can differ between
        // machines.
        String s = new String(a);
        // The text is appended only when every character is a tab or printable ASCII (space
        // through tilde), allowing one trailing NUL. Bytes {0x41, 0x42} give "4142 (AB)".
        if ((s).matches("[\\t -~]*\\x00?"))
            buf.append(" (").append(s).append(")");
        return buf.toString();
    }

    /** Convert a hex string to bytes. */
    public static byte[] fromHex(String s)
    {
        // An odd-length string loses its last character: s.length() / 2 bytes are allocated, and
        // the final substring call goes out of range and yields null.
        byte[] a = new byte[s.length() / 2];
        try
        {
            for (int i = 0; i < s.length(); i += 2)
            {
                a[i / 2] = (byte)Integer.parseInt(s.substring(i, i + 2), 16);
            }
        }
        catch (Exception e)
        {
            // Any malformed pair, such as "zz", or a null input gives null rather than an
            // exception.
            return null;
        }
        return a;
    }

    public static byte[] fromHexOrText(String s)
    {
        // Only a "0x" or "0X" prefix followed by at least one hex digit is read as hex. Anything
        // else, including "0x" alone, becomes the string's bytes in the default charset.
        if (s.matches("(?i:0x[0-9a-f]+)"))
            return fromHex(s.substring(2));
        return s.getBytes();
    }

    /**
     * Wraps the raw Enum.valueOf call so that toEnum can accept an untyped Class.
     */
    static final class EnumParser<T extends Enum>
    {

        public EnumParser(Class<T> etClass)
        {
            enumType = etClass;
        }

        public final Enum valueOf(String s)
        {
            return Enum.valueOf(enumType, s);
        }

        private Class<T> enumType;
    }

    /** Convert a String to an Enum */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Enum toEnum(Class a, String s)
    {
        EnumParser<? extends Enum> parser;

        parser = new EnumParser(a);
        return parser.valueOf(s);
    }

    // Convert from enum type to externally visible string.
    // An externally visible string has the following properties:
    //   - localizable
    //   - is literal
    public static String fromEnum(SharedConstants.EnumBase e)
    {

        // A localized resource string takes priority. The camel-case form of the constant name is
        // used only when no resource is found.
        String result = Resources.getStringNull(e.getKey());
        if (null == result)
        {
            result = toCamelCase(e.toString());
        }
        return result;
    }

    // Special conversion to handle "_ID" appearing in format.
    public static String toCamelCase(String s)
    {
        StringBuffer buf = new StringBuffer();
        // Each underscore-separated part keeps its first character and lowercases the rest, except
        // a part equal to "ID", which stays whole. "CLIENT_ID" gives "ClientID".
        for (String part : s.split("_"))
        {
            if (part.equals("ID"))
                buf.append(part);
            else
            {
                // An empty part, from a leading or doubled underscore, makes substring(0, 1)
                // throw.
                buf.append(part.substring(0, 1));
                if (part.length() > 1)
                    buf.append(part.substring(1).toLowerCase());
            }
        }
        return buf.toString();
    }

    private static StringBuffer toHexBuffer(byte a[])
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < a.length; i++)
        {
            // Masking with 0xff turns a negative byte into 0..255, so -1 gives "ff" instead of
            // "ffffffff".
            String h = Integer.toHexString(a[i] & 0xff);
            // Single-digit values get a leading zero so every byte takes exactly two characters,
            // as fromHex expects.
            if (h.length() == 1)
            {
                buf.append('0');
            }
            buf.append(h);
        }
        return buf;
    }

    /**
     * Dashes are optional, so both 32 plain hex digits and the dashed 8-4-4-4-12 layout match.
     */
    private static Pattern uuidPattern =
        Pattern
            .compile("(?i:([0-9a-f]{8})-?([0-9a-f]{4})-?([0-9a-f]{4})-?([0-9a-f]{4})-?([0-9a-f]{12}))");

    /** Convert bytes to GUID/UUID format (with dashes). */
    public static String toUUID(byte[] a)
    {
        if (null == a)
            return null;
        return toUUID(toHex(a));
    }

    /** Convert string to GUID/UUID format (with dashes). */
    public static String toUUID(String s)
    {
        if (null == s)
            return null;
        // Input that does not match is returned unchanged, not rejected.
        String result = s;
        Matcher matcher = uuidPattern.matcher(s);
        if (matcher.matches())
        {
            // Convert to lower case while inserting dashes
            result =
                matcher.group(1).toLowerCase() + '-' + matcher.group(2).toLowerCase() + '-' +
                    matcher.group(3).toLowerCase() + '-' + matcher.group(4).toLowerCase() + '-' +
                    matcher.group(5).toLowerCase();
        }
        return result;
    }

    /** Convert GUID/UUID to byte representation */
    public static byte[] fromUUID(String uuid)
        throws FlxException
    {
        if (null == uuid)
            return null;
        // Dashes are removed wherever they appear, so their positions are not checked.
        String intermediate = uuid.replace("-", "");
        if (!intermediate.matches("[\\dA-Fa-f]*"))
        {
            throw new FlxException("flxErr.uuidNotHex", uuid);
        }
        // This rejects empty and odd-length hex, which fromHex would otherwise truncate or turn
        // into null. The length is not required to be 32.
        if ((intermediate.length() < 2) || (intermediate.length() % 2 != 0))
        {
            throw new FlxException("flxErr.uuidBadLength", uuid);
        }
        return fromHex(intermediate);
    }

    /** Convert duration value amount and units. */
    public static Integer fromDuration(String value, String units)
    throws FlxException
    {
        Interval interval = new Interval(value, units);
        return interval.getSeconds();
    }

    /** Convert to integer duration value to string. */
    public static String toDuration(Integer value)
    {
        Interval interval = new Interval(value);
        return interval.toString();
    }

    /** Convert integer duration value to string with translated labels */
    public static String toDurationDisplay(Integer value)
    {
        Interval interval = new Interval(value);
        return interval.toDisplayString();
    }

    /**
     * A LinkedHashMap keeps insertion order, so iteration runs from weeks down to seconds.
     */
    private static Map<String, Integer> durationUnits = new LinkedHashMap<String, Integer>();

    static
    {
        // Seconds per unit, in decreasing size order
        durationUnits.put("w", 60 * 60 * 24 * 7);
        durationUnits.put("d", 60 * 60 * 24);
        durationUnits.put("h", 60 * 60);
        durationUnits.put("m", 60);
        durationUnits.put("s", 1);
    }

    /** Guard for certain characters not allowed to appear in an HTTP header */
    public static String encodeHttpHeader(String s)
    {
        try
        {
            // URL encoding also turns spaces into "+", which decodeHttpHeader reverses.
            s = URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Can't happen - UTF-8 always supported
        }
        return s;
    }

    /** Guard for certain characters not allowed to appear in an HTTP header */
    public static String decodeHttpHeader(String s)
    {
        try
        {
            s = URLDecoder.decode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Can't happen - UTF-8 always supported
        }
        return s;
    }

    /**
     * matches() requires the entire string to match, so leading whitespace fails.
     */
    private static Pattern urlPattern = Pattern.compile("^https?://.*", Pattern.CASE_INSENSITIVE);

    public static boolean isUrl(String url)
    {
        if (null == url)
            return false;
        return urlPattern.matcher(url).matches();
    }
}
