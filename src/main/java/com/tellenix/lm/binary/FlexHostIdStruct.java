package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.HostIdType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * The host ids of a text license file line: a space-separated list in which each id is
 * "TYPE=value" (for instance ID_STRING=abc, INTERNET=1.2.3.4), the keyword ANY, or a plain
 * hexadecimal Ethernet address.
 */
public class FlexHostIdStruct extends HostIdStruct
{
    public FlexHostIdStruct(String licenseTextHostId) throws FlxException
    {
        super(new java.util.ArrayList<HostId>());
        String text = licenseTextHostId.trim();
        if (text.startsWith("\"") && text.endsWith("\"") && text.length() > 1)
            text = text.substring(1, text.length() - 1);
        for (String item : text.trim().split("\\s+"))
            getHostIdsList().add(parse(item));
    }

    private static HostId parse(String item) throws FlxException
    {
        int equals = item.indexOf('=');
        if (equals < 0) {
            if (item.equalsIgnoreCase("ANY"))
                return new HostId(HostIdType.ANY, "ANY");
            if (!item.matches("[0-9A-Fa-f]{12}"))
                throw new FlxException("flxErr.deviceId.parse", item);
            return new HostId(HostIdType.ETHERNET, item.toUpperCase());
        }
        String keyword = item.substring(0, equals).toUpperCase();
        String value = item.substring(equals + 1);
        switch (keyword) {
            case "ID_STRING": return new HostId(HostIdType.STRING, value);
            case "USER": return new HostId(HostIdType.USER, value);
            case "HOSTNAME": return new HostId(HostIdType.HOSTNAME, value);
            case "DISPLAY": return new HostId(HostIdType.DISPLAY, value);
            case "INTERNET": return new HostId(HostIdType.INTERNET, value);
            case "ETHER": return new HostId(HostIdType.ETHERNET, value.toUpperCase());
            case "VM_UUID": return new HostId(HostIdType.VM_UUID, value);
            case "VENDOR": return new HostId(HostIdType.VENDOR, value);
            default: throw new FlxException("flxErr.deviceId.parse", item);
        }
    }

    /**
     * The number encoding of the XT_CONFIGURATION blob: eight bytes, big-endian.
     */
    public static class LongCodec
    {
        public static void writeLong(ByteArrayOutputStream out, long value)
        {
            for (int shift = 56; shift >= 0; shift -= 8)
                out.write((int) (value >>> shift) & 0xFF);
        }

        /** Reads the next number; missing bytes read as 0. */
        public static long readLong(ByteArrayInputStream in)
        {
            long value = 0;
            for (int i = 0; i < 8; i++)
                value = (value << 8) | (Math.max(in.read(), 0) & 0xFF);
            return value;
        }
    }
}
