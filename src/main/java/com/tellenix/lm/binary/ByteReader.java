package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@link PropertyReader} implementation that reads its data from 
 * a binary stream.
 *
 */
public class ByteReader extends PropertyReaderAdapter implements PropertyReader
{
        
    ByteReader(InputStream inputStream)
    {
        this.inputStream = inputStream;
    }

    @Override
    public int getBytesRead()
    {
        return bytesRead;
    }

    /**
     * Thrown by methods of this class to indicate that
     * there are not enough bytes remaining in the stream
     */
    public static class NotEnoughInputException extends FlxException
    {
        public NotEnoughInputException(String key, int expected, int actual)
        {
            // The key selects the message text, and the expected and actual counts are passed as
            // its arguments.
            super(key, Integer.valueOf(expected), Integer.valueOf(actual));
            this.actual = actual;
        }

        public int getBytesRead()
        {
             return actual;
        }
        
        private int actual;
    }


    /**
     * Control the error message to use when the input stream does not
     * contain enough data
     * @param key   The key of the error message to use when the
     *              {@link NotEnoughInputException} is generated.
     */
    public void setOutOfDataErrorKey(String key)
    {
        outOfDataErrorKey = key;
    } // setOutOfDataErrorKey
    
   
    /**
     * Fills the provided byte array with bytes from the underlying
     * input stream, reading until it is full, throwing if fewer bytes were read.
     * <p>
     * @see java.io.InputStream#read(byte[])
     * 
     */
    @Override
    protected void readBytes(byte[] bytes) throws IOException, FlxException
    {
        int bytesNeeded = bytes.length;

        // A single read call can return fewer bytes than requested even when more data follows,
        // so readNBytes reads until the array is full or the stream ends. Any shortfall is treated
        // as not enough input; at the end of the stream the count is -1, as a single read gives.
        int bytesActuallyRead = inputStream.readNBytes(bytes, 0, bytesNeeded);
        if( bytesActuallyRead == 0 && bytesNeeded > 0 )
        {
            bytesActuallyRead = -1;
        }

        //  Did we read as much as we needed?
        //
        if( bytesActuallyRead != bytesNeeded )
        {
                throw new NotEnoughInputException(outOfDataErrorKey, 
                  bytesNeeded, bytesActuallyRead);
        }

        // The count only grows after a complete read. A failed read leaves it unchanged.
        bytesRead += bytesNeeded;
    } // readBytes
        
    private int bytesRead;
    /**
     * Used for generating an exception when the input is exhausted
     */
    private String outOfDataErrorKey = "flxErr.binary.notEnoughInput";

    
    private InputStream inputStream;
}
