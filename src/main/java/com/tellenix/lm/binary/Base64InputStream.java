package com.tellenix.lm.binary;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * Input stream that decodes Base64 content when the first four bytes read form
 * valid Base64, and otherwise passes the bytes through unchanged. In Base64 mode
 * whitespace in the input is skipped.
 */
public class Base64InputStream extends InputStream {

    private InputStream in;

    public Base64InputStream(InputStream in) {
        this.in = in;
    }

    public int read() throws IOException {
        // Refill happens only when the current chunk is used up; up to four raw bytes are gathered
        // into buf per refill.
        if (pos >= count) {
            pos = 0;
            count = 0;
            int val = 0;
            while ((count < buf.length) && ((val = in.read()) >= 0)) {
                if (isBase64 && Character.isWhitespace(val))
                    continue;
                buf[count++] = (byte) val;
            }
            if (count == 0) return -1;
            // The mode is decided once, from the first chunk: exactly four bytes that are valid
            // Base64 switch to decoding, anything else fixes pass-through for the rest of the
            // stream.
            if (data == null) {
                if ((count == 4) && isBase64Bytes(buf)) {
                    isBase64 = true;
                }
                else {
                    // autodetect not Base64
                    data = buf;
                }
            }
            if (isBase64) {
                // Each four-character group decodes to one to three bytes; a group that decodes to
                // nothing is treated as end of input.
                data = Base64.decodeBase64(buf);
                count = data.length;
                if (count == 0) return -1;
            }
        }
        return data[pos++] & 0xFF;
    }
        
    private static boolean isBase64Bytes(byte[] octetBase64) {
        try {
            return Base64.isArrayByteBase64(octetBase64);
        } catch (Exception e) {
            return false;
        }
    }
    private boolean isBase64 = false;
    private byte[] buf = new byte[4];
    private byte[] data = null;
    private int count = 0;
    private int pos = 0;
}
