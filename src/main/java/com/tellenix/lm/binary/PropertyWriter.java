package com.tellenix.lm.binary;

import java.io.IOException;

/**
 * Writes the big-endian values of binary messages.
 */
public interface PropertyWriter
{
    void writeLong(long value) throws IOException;
    void writeInt(int value) throws IOException;
    void writeShort(int value) throws IOException;
    void writeByte(int value) throws IOException;
    void writeBytes(byte[] values) throws IOException;
    /** Writes the string's bytes in the charset, then a NUL terminator. */
    void writeString(String value, String charSet) throws IOException;
}
