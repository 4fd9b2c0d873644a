package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.PublisherIdentity;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.constants.LicenseFlags;
import com.tellenix.lm.signer.SignerException;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Publisher keys: validates the five key words against the publisher name and decodes the
 * licensed platforms and the optional expiration date carried in them.
 */
public class PublisherKeys
{
    /**
     * Construct the object around the keys, validate the keys, throw<br>
     * <code>SignerException</code> for validation errors.
     */
    public PublisherKeys(String publisherName, String[] hexKeys) throws FlxException
    {
        // The hex words are parsed first, so a malformed word raises a parsing FlxException before
        // any key validation runs.
        this(publisherName, fromHex(hexKeys));
    }
    
    /**
     * Construct the object around the keys, validate the keys, throw<br>
     * <code>SignerException</code> for validation errors.
     */
    public PublisherKeys(PublisherIdentity identity) throws SignerException
    {
        this(identity.getPublisherName(), identity.getPublisherKeys());
    }
    
    /**
     * Construct the object around the keys, validate the keys, throw<br>
     * <code>SignerException</code> for validation errors.
     */
    public PublisherKeys(String publisherName, int[] keys) throws SignerException
    {
        // Exactly five words are required: four feed the derivation and the fifth, keys[4], is the
        // stored verifier.
        if (publisherName == null || keys == null || keys.length != 5)
            throw new SignerException("flxErr.pubKey.validateParams");
        
        this.publisherName = publisherName;
        this.keys = keys;
        
        // Each derived word depends on the one before it, so changing any of keys[0..3] changes
        // every later word.
        int[] words = deriveWords();
        int verifier = computeVerifier(words);
        
        // The high half of words[3], after the XOR mask, has to equal its low half. That low half
        // is also the one read as the expiration date further down.
        int count1 = ((words[3] ^ 0xa3ef0000) >> 16) & 0xFFFF;
        int count2 = words[3] & 0xFFFF;
        // This value is read before the low 7 bits are cleared, because countBits needs the words
        // without their own count field.
        int bitsTotal = words[1] & 0x7F;
        // the bit count is stored in the low 7 bits of words[1], which are cleared before counting
        words[1] &= ~0x7F;
        
        // All three checks must pass: the two halves match, the stored bit count matches the
        // popcount of all four words, and keys[4] equals the verifier computed from the name.
        boolean good = (count1 - count2 == 0) && (bitsTotal == countBits(words)) && (keys[4] == verifier);
        if (!good)
            throw new SignerException("flxErr.pubKey.invalid");

        // with bit 20 of words[0] clear, the low half of words[3] holds the expiration date
        if ((words[0] & 0x100000) == 0)
        {
            // The packed date holds the day in bits 0-4, the month in bits 5-8 and the year offset
            // from 1900 in bits 9-15. For example, 0x0021 gives day 1, month 1 and year 1900.
            int datePart = words[3] & 0xFFFF;
            int year = ((datePart >> 9) & 0x7F) + 1900;
            int month = ((datePart >> 5) & 0xF);
            int day = (datePart & 0x1F);
            expiration = DateUtil.getDateGMT(year, month, day);
        }
        // Get, filter, and save platforms
        addPlatforms(words[1], LicenseFlags.PlatformBits1.values());
        // The platform bits come from words[1], with its count bits already cleared, and from
        // words[2]. Only names starting with "FNE_" are kept.
        addPlatforms(words[2], LicenseFlags.PlatformBits2.values());
        // The two lists are sorted separately, so index i of platforms need not match index i of
        // platformDescriptions.
        Collections.sort(platforms);
        Collections.sort(platformDescriptions);
        // A key set that passes every check but licenses no FNE_ platform is still rejected.
        if (platforms.isEmpty())
            throw new SignerException("flxErr.pubKey.noPlatforms");
    }
    
    /**
     * Name of publisher used to make keys.
     */
    public String getPublisherName() { return publisherName; }

    /**
     * 5 keys in array.
     */
    public int[] getKeys() { return keys; }
    
    /**
     * Alphabetical list of platforms by id. The library source requires the
     * internal constants for this data.  
     */
    public List<String> getPlatforms()
    {
        // When the flag is set, the live internal list is returned, not a copy. Otherwise a fresh
        // empty list is returned on each call.
        return usesInternalConstants ? platforms : new LinkedList<>();
    }
    
    /**
     * Alphabetical list of platforms by descriptions. The library source 
     * requires the internal constants for this data.
     */
    public List<String> getPlatformDescriptions()
    {
        return usesInternalConstants ? platformDescriptions : new LinkedList<>();
    }
    
    /**
     * GMT expiration date for keys.
     */
    public String getExpiration() { return DateUtil.makeExpiration(expiration); }
    
    /**
     * Throws an exception if keys have expired, or if platform ids are given and none of them
     * is licensed by the keys.
     */
    public void validate(String... platformIds) throws SignerException
    {
        // When no expiration was decoded, the keys never expire and no date check runs.
        Date now = null;
        if (expiration != null)
        {
            now = DateUtil.getTodayGMT();
            if (now.after(expiration))
                throw new SignerException("flxErr.pubKey.expired", getExpiration());
        }
        
        // A null or empty platformIds means only the expiration is checked. Otherwise at least one
        // of the given ids must be licensed.
        if (platformIds != null && platformIds.length > 0)
        {
            boolean found = false;
            for (String platformId : platformIds)
            {
                if (platforms.contains(platformId))
                {
                    found = true;
                    break;
                }
            }
            
            if (!found)
            {
                StringBuilder platformList = new StringBuilder();
                for (String platformId : platformIds)
                {
                    if (platformList.length() > 0)
                        platformList.append(' ');
                    platformList.append(platformId);
                }
                
                throw new SignerException("flxErr.pubKey.noPlatformLicense", platformList.toString());
            }
        }
    }

    /**
     * Converts the hex (from 1 to 8 hex digits as a string) to integer.
     */
    public static int fromHex(String text) throws FlxException
    {
        // The input is trimmed and an optional 0x/0X prefix is accepted. Leading zeros are allowed
        // beyond the 8 significant digits.
        Matcher matcher = hexPattern.matcher(text.trim());
        if (matcher.matches())
        {
            String hexText = matcher.group(1);
            // The text is parsed as a long and then narrowed, so values above 0x7FFFFFFF wrap to
            // negative ints. For example, "FFFFFFFF" gives -1.
            return (int)Long.parseLong(hexText, 16);
        }
        else
        {
            throw new FlxException("flxErr.pubKey.parsing", text);
        }
    }

    /**
     * Converts hex fields to an integer array.
     */
    public static int[] fromHex(String[] texts) throws FlxException
    {
        // The first malformed entry aborts the whole conversion with its text in the exception.
        int[] result = new int[texts.length];
        for (int i=0; i < texts.length; i++)
        {
            result[i] = fromHex(texts[i]);
        }
        return result;
    }
    
    /**
     * Converts an integer to hex text, including "0x" prefix.
     */
    public static String toHex(int value)
    {
        StringBuilder buffer = new StringBuilder("0x");
        buffer.append(Integer.toHexString(value));
        return buffer.toString();
    }
    
    /**
     * Converts an array of integers to a hex text, including "0x" prefixes.
     */
    public static String[] toHex(int[] values)
    {
        String[] result = new String[values.length];
        for (int i=0; i < values.length; i++)
        {
            result[i] = toHex(values[i]);
        }
        return result;
    }
    
    /**
     * Converts all hex fields to integers, and validates the keys.  The return value is
     * the integer representation of the keys.
     */
    public static int[] validate(String publisher, String[] hexKeys) throws FlxException
    {
        // The words are returned only after both the constructor checks and the expiration check
        // pass. No platform check is made here.
        int[] keys = fromHex(hexKeys);
        PublisherKeys keyObject = new PublisherKeys(publisher, keys);
        keyObject.validate();
        return keys;
    }
    
    /**
     * Validates the integer keys.
     */
    public static void validate(String publisher, int[] keys) throws SignerException
    {
        PublisherKeys keyObject = new PublisherKeys(publisher, keys);
        keyObject.validate();
    }

    /**
     * Add any platform ID starting with "FNE_" to the platform lists from a bit-twiddled value.
     */
    private void addPlatforms(int encodedValue, SharedConstants.EnumBase[] choices)
    {
        for (SharedConstants.EnumBase platform : choices)
        {
            // A platform is included when any bit of its id overlaps the encoded word.
            long id = platform.getLongId();
            if ((encodedValue & id) != 0)
            {
                String name = platform.toString();
                if (name.startsWith("FNE_"))
                {
                    platforms.add(name);
                    platformDescriptions.add(StringUtil.fromEnum(platform));
                }
            }
        }
    }

    /* 
     * Compute the derived key array - fold the publisherName into a seed, then chain it with the scrambled keys
     */
    private int[] deriveWords()
    {
        int[] result = new int[4];
        // The seed starts from this fixed constant, and each name character is XORed into byte
        // lane p % 4, so lane 0 is the low byte.
        int key = 0xEBE86632;
        for (int p=0; p < publisherName.length(); p++)
        {
            long nameByteMask = (((long)publisherName.charAt(p)) << ((p % 4) << 3));
            key = (int)(key ^ nameByteMask);
        }
        for (int p=0; p < 4; p++)
        {
            // Word p chains the previous derived word, the previous raw key and the scrambled
            // current key.
            if (p > 0)
                result[p] = result[p - 1] ^ keys[p - 1] ^ scramble(keys[p]);
            else
                result[p] = key ^ scramble(keys[p]);
        }
        return result;
    }
    
    /*
     * To check the validity, we compute verifier equal to keys[4]
     */
    private int computeVerifier(int[] words)
    {
        int key = 0;
        for (int p = 0; p < publisherName.length(); p++)
        {
            // Here the characters fill lanes from the high byte down, the reverse of the lane
            // order used in deriveWords.
            key ^= publisherName.charAt(p) << (8 * (3 - (p % 4)));
        }
        key ^= 0x6F7330B8;
        key = key ^ words[1] ^ words[2];
        // A zero result is replaced by the constant, so the verifier is never 0.
        if (key == 0) 
            key = 0x6F7330B8;
        return key;
    }
    
    /*
     * Counts the set bits in the 32 low bits of each of the four words
     */
    private static int countBits(int[] words)
    {
        int total = 0;
        int index = 0;
        for (int byteCount = 3; byteCount >= 0; byteCount--)
        {
            long value = words[index++];
            // This loop runs 32 times, since (93 - 31) / 2 + 1 = 32, so exactly the low 32 bits of
            // each word are examined. Sign extension into the upper long bits is never reached.
            for (int rightShift = 93; rightShift >= 31; rightShift -= 2)
            {
                if ((value & 1) != 0)
                    total++;
                value >>= 1;
            }
        }
        return total;
    }
    
    /*
     * Input each byte of the integer through a bit-twiddling function, forming a new integer
     */
    private int scramble(int value)
    {
        int value0 = (value >> 0) & 0xFF;
        int value1 = (value >> 8) & 0xFF;
        int value2 = (value >> 16) & 0xFF;
        int value3 = (value >> 24) & 0xFF;
        
        // Output byte 3 is computed first because bytes 2, 1 and 0 are XORed with it, directly or
        // through byte 1.
        int result3 = swapNibbles(reverseBits(value2));
        int result2 = result3 ^ swapNibbles(value3);
        int result1 = result3 ^ reverseBits(value1);
        int result0 = result1 ^ reverseBits(swapNibbles(value0));
        return result0 | (result1 << 8) | (result2 << 16) | (result3 << 24); 
    }
    
    /*
     * Swaps the left and right nibbles of the byte
     */
    private static int swapNibbles(int nibblePair)
    {
        return ((nibblePair & 0xF0) >> 4) | ((nibblePair & 0x0F) << 4);
    }
    
    /*
     * Reverses the bits in the byte
     */
    private static int reverseBits(int value)
    {
        return 
            (((value & 0x80) != 0) ? 0x01 : 0) |
            (((value & 0x40) != 0) ? 0x02 : 0) |
            (((value & 0x20) != 0) ? 0x04 : 0) |
            (((value & 0x10) != 0) ? 0x08 : 0) |
            (((value & 0x08) != 0) ? 0x10 : 0) |
            (((value & 0x04) != 0) ? 0x20 : 0) |
            (((value & 0x02) != 0) ? 0x40 : 0) |
            (((value & 0x01) != 0) ? 0x80 : 0);
    }
    
    // object fields
    private String publisherName;
    private int[] keys;
    private List<String> platforms = new LinkedList<>();
    private List<String> platformDescriptions = new LinkedList<>();
    private Date expiration;
    
    // constants
    /**
     * Platform ID for Java libraries, no specific platform.
     */
    public final static String FNE_JAVA = "FNE_JAVA";

    /**
     * Platform ID for Java libraries on 32-bit Linux.
     */
    public final static String FNE_JAVA_LINUX_X86 = "FNE_JAVA_LINUX_X86";

    /**
     * Platform ID for Java libraries on 64-bit Linux.
     */
    public final static String FNE_JAVA_LINUX_X64 = "FNE_JAVA_LINUX_X64";

    /**
     * Platform ID for Java libraries 32-bit Solaris SPARC.
     */
    public final static String FNE_JAVA_SOLARIS_SPARC32 = "FNE_JAVA_SOLARIS_SPARC32";
    
    /**
     * Platform ID for Java libraries on 64-bit Solaris SPARC.
     */
    public final static String FNE_JAVA_SOLARIS_SPARC64 = "FNE_JAVA_SOLARIS_SPARC64";
    
    /**
     * Platform ID for Java libraries on 32-bit Windows.
     */
    public final static String FNE_JAVA_WIN_X86 = "FNE_JAVA_WIN_X86";
    
    /**
     * Platform ID for Java libraries on 64-bit Windows.
     */
    public final static String FNE_JAVA_WIN_X64 = "FNE_JAVA_WIN_X64";
    
    // static state
    private static Pattern hexPattern = Pattern.compile("(?:0[xX])?(0*[0-9A-Fa-f]{1,8})");
    /**
     * This flag is decided once, from the runtime class name of LicenseFlags, and it gates the
     * platform getters.
     */
    private static boolean usesInternalConstants = 
        LicenseFlags.class.getName().endsWith("InternalConstants");
}
