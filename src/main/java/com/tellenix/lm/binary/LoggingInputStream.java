package com.tellenix.lm.binary;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that keeps a copy of the first bytes read from it, up to a limit.
 */
public class LoggingInputStream extends FilterInputStream
{
    private final ByteArrayOutputStream logged = new ByteArrayOutputStream();
    private final int maxLogged;

    public LoggingInputStream(InputStream in, int maxLogged)
    {
        super(in);
        this.maxLogged = maxLogged;
    }

    @Override
    public int read() throws IOException
    {
        int b = in.read();
        if (b >= 0 && logged.size() < maxLogged) {
            logged.write(b);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        int count = in.read(b, off, len);
        if (count > 0) {
            logged.write(b, off, Math.min(count, maxLogged - logged.size()));
        }
        return count;
    }

    /**
     * @return the bytes read so far, up to the limit.
     */
    public byte[] getLoggedData()
    {
        return logged.toByteArray();
    }
}
