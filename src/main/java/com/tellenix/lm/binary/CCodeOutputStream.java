package com.tellenix.lm.binary;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * An output stream that writes its binary input to a C header file as an array.
 * An optional comment and include guard come first. The bytes are written as an
 * unsigned char array of hexadecimal values, or, for Base64 input, as a string
 * constant without whitespace.
 */
public class CCodeOutputStream extends OutputStream {

    /**
     * @param out output stream to write the file to.
     * @param comment text written at the head of the file (may be null)
     * @param identifier name of the array
     * @param includeGuard name of the include guard macro (may be null)
     * @param base64 true if the input is Base64 text
     */
    public CCodeOutputStream(PrintStream out, String comment, String identifier,
                             String includeGuard, boolean base64) {
        this.out = out;
        this.includeGuard = includeGuard;
        this.base64 = base64;
        if (!StringUtil.isEmpty(includeGuard)) {
            out.println("#ifndef " + includeGuard);
            out.println("#define " + includeGuard);
            out.println();
        }
        if (!StringUtil.isEmpty(comment)) {
            out.print(comment);
            out.println();
        }
        if (base64) {
            out.println("static const char " + identifier + "[] =");
            out.print("    \"");
        } else {
            out.print("static const unsigned char " + identifier + "[] = {");
        }
    }

    @Override
    public void write(int b) throws IOException {
        if (base64) {
            if (Character.isWhitespace(b))
                return;
            if (count > 0 && count % 64 == 0) {
                out.println("\"");
                out.print("    \"");
            }
            out.print((char) b);
        } else {
            if (count > 0)
                out.print(',');
            if (count % 12 == 0) {
                out.println();
                out.print("   ");
            }
            out.printf(" 0x%02x", b & 0xFF);
        }
        ++count;
    }

    @Override
    public void close() throws IOException {
        if (base64) {
            out.println("\";");
        } else {
            out.println();
            out.println("};");
        }
        if (!StringUtil.isEmpty(includeGuard)) {
            out.println();
            out.println("#endif");
        }
        out.flush();
    }

    private PrintStream out;
    private String includeGuard;
    private boolean base64;
    private int count = 0;
}
