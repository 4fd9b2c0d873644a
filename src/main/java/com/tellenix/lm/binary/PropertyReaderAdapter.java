package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;

import java.io.IOException;

/**
 * Implements the big-endian reads of PropertyReader but defers the reading of bytes to the
 * sub-class; the counterpart of PropertyWriterAdapter.
 */
public abstract class PropertyReaderAdapter implements PropertyReader
{
    public abstract int getBytesRead();

    /** Fills the whole array, or throws. */
    protected abstract void readBytes(byte[] buf) throws IOException, FlxException;

    public int readInt() throws IOException, FlxException
    {
        return (int) readUnsigned(4);
    }

    public int readShort() throws IOException, FlxException
    {
        return (int) readUnsigned(2);
    }

    public int readByte() throws IOException, FlxException
    {
        return (int) readUnsigned(1);
    }

    public byte[] readBytes(int size) throws IOException, FlxException
    {
        byte[] result = new byte[size];
        readBytes(result);
        return result;
    }

    /**
     * Reads a NUL-terminated string whose size counts the terminator.
     */
    public String readString(int size, String encoding) throws IOException, FlxException
    {
        byte[] bytes = readBytes(size);
        int length = 0;
        while (length < size && bytes[length] != 0)
            length++;
        return new String(bytes, 0, length, encoding);
    }

    private long readUnsigned(int size) throws IOException, FlxException
    {
        long value = 0;
        for (byte b : readBytes(size))
            value = (value << 8) | (b & 0xFF);
        return value;
    }
}
