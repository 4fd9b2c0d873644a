package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;

import java.io.IOException;
import java.io.InputStream;

/**
 * A ByteReader that feeds every byte it reads into a Checksummer.
 */
public class ChecksumReader extends ByteReader
{
    private final Checksummer checksummer;

    public ChecksumReader(InputStream in, Checksummer checksummer)
    {
        super(in);
        this.checksummer = checksummer;
    }

    @Override
    protected void readBytes(byte[] bytes) throws IOException, FlxException
    {
        super.readBytes(bytes);
        for (byte b : bytes)
            checksummer.append(b & 0xFF);
    }

    public int getSum()
    {
        return checksummer.getSum();
    }
}
