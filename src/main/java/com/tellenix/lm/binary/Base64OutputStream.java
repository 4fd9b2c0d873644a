package com.tellenix.lm.binary;

import java.io.OutputStream;

/**
 * Output stream that writes its input Base64 encoded, in lines of 76 characters. Closing it
 * writes the last characters and closes the wrapped stream.
 */
public class Base64OutputStream extends org.apache.commons.codec.binary.Base64OutputStream {

    public Base64OutputStream(OutputStream out) {
        super(out, true, 76, new byte[] { '\n' });
    }
}
