package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Short codes: bytes written as characters of a character set, for typing by hand.
 * The bytes, after a leading 1 that keeps leading zeros, are read as one number and
 * written in the base of the character set, most significant digit first. With a
 * check unit of n, each group of n characters is followed by a check character, the
 * position-weighted sum of the group's digits modulo the base, and the groups are
 * separated by spaces. Whitespace is ignored when a code is read.
 */
public class ShortCode
{
    public enum Base {
        BASE10("0123456789"),
        BASE16("0123456789ABCDEF"),
        /** Digits and capital letters without I and O. */
        BASE34("0123456789ABCDEFGHJKLMNPQRSTUVWXYZ"),
        BASE36("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ");

        private final String charSet;

        Base(String charSet) {
            this.charSet = charSet;
        }

        public String getCharSet() {
            return charSet;
        }
    }

    public static String encode(byte[] data, String charSet, int checkUnit) throws FlxException
    {
        checkParameters(charSet, checkUnit);
        BigInteger radix = BigInteger.valueOf(charSet.length());
        byte[] marked = new byte[data.length + 1];
        marked[0] = 1;
        System.arraycopy(data, 0, marked, 1, data.length);
        StringBuilder digits = new StringBuilder();
        for (BigInteger n = new BigInteger(1, marked); n.signum() > 0; n = n.divide(radix)) {
            digits.append(charSet.charAt(n.mod(radix).intValue()));
        }
        digits.reverse();
        if (checkUnit == 0) {
            return digits.toString();
        }
        StringBuilder code = new StringBuilder();
        for (int start = 0; start < digits.length(); start += checkUnit) {
            String group = digits.substring(start, Math.min(start + checkUnit, digits.length()));
            if (start > 0) {
                code.append(' ');
            }
            code.append(group).append(charSet.charAt(checkDigit(group, charSet)));
        }
        return code.toString();
    }

    public static byte[] decode(String code, String charSet, int checkUnit) throws FlxException
    {
        checkParameters(charSet, checkUnit);
        String text = code.replaceAll("\\s", "");
        StringBuilder digits = new StringBuilder();
        if (checkUnit == 0) {
            digits.append(text);
        } else {
            for (int start = 0; start < text.length(); start += checkUnit + 1) {
                int end = Math.min(start + checkUnit, text.length() - 1);
                if (end <= start) {
                    throw new FlxException("flxErr.shortCodeTruncated");
                }
                String group = text.substring(start, end);
                int check = charSet.indexOf(text.charAt(end));
                if (check < 0) {
                    throw new FlxException("flxErr.shortCodeBadChecksumChar");
                }
                if (check != checkDigit(group, charSet)) {
                    throw new FlxException("flxErr.shortCodeBadChecksum");
                }
                digits.append(group);
            }
        }
        BigInteger radix = BigInteger.valueOf(charSet.length());
        BigInteger n = BigInteger.ZERO;
        for (int i = 0; i < digits.length(); i++) {
            int digit = charSet.indexOf(digits.charAt(i));
            if (digit < 0) {
                throw new FlxException("flxErr.shortCodeBadInput");
            }
            n = n.multiply(radix).add(BigInteger.valueOf(digit));
        }
        byte[] marked = n.toByteArray();
        int first = marked.length > 1 && marked[0] == 0 ? 1 : 0;
        if (marked[first] != 1) {
            throw new FlxException("flxErr.shortCodeBadInput");
        }
        return Arrays.copyOfRange(marked, first + 1, marked.length);
    }

    private static int checkDigit(String group, String charSet) throws FlxException
    {
        int sum = 0;
        for (int i = 0; i < group.length(); i++) {
            int digit = charSet.indexOf(group.charAt(i));
            if (digit < 0) {
                throw new FlxException("flxErr.shortCodeBadInput");
            }
            sum += (i + 1) * digit;
        }
        return sum % charSet.length();
    }

    private static void checkParameters(String charSet, int checkUnit) throws FlxException
    {
        if (checkUnit < 0) {
            throw new FlxException("flxErr.shortCodeBadChecksumUnit");
        }
        if (charSet.length() < 2) {
            throw new FlxException("flxErr.shortCodeCharsetBadSize");
        }
        for (int i = 0; i < charSet.length(); i++) {
            if (Character.isWhitespace(charSet.charAt(i))) {
                throw new FlxException("flxErr.shortCodeCharsetNoSpace");
            }
            if (charSet.indexOf(charSet.charAt(i)) != i) {
                throw new FlxException("flxErr.shortCodeCharsetNoDups");
            }
        }
    }
}
