// Stand-in for the Certicom ECC library (not to be had here): hexadecimal text to octets.
package com.certicom.ecc.util;

import java.math.BigInteger;

public class Conversion
{
    /** An odd number of digits is read as if it had a leading zero. */
    public static byte[] HexString2OS(String hex)
    {
        byte[] bytes = new byte[(hex.length() + 1) / 2];
        byte[] value = new BigInteger(hex, 16).toByteArray();
        int copy = Math.min(value.length, bytes.length);
        System.arraycopy(value, value.length - copy, bytes, bytes.length - copy, copy);
        return bytes;
    }
}
