package com.tellenix.lm.binary;

import java.io.ByteArrayOutputStream;

/**
 * A PropertyWriter that collects the bytes in memory.
 */
public class ByteWriter extends PropertyWriterAdapter
{
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @Override
    protected void writeRawByte(int value)
    {
        out.write(value);
    }

    public byte[] getBytes()
    {
        return out.toByteArray();
    }
}
