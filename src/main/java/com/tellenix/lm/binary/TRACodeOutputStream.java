package com.tellenix.lm.binary;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * TRACodeOutputStream provides an OutputStream that writes the bytes
 * as a Lua function returning them as an escaped string.
 */
public class TRACodeOutputStream
    extends OutputStream
{
    /**
     * Create a TRACodeOutputStream wrapper around a PrintStream.
     * No comment header is written.
     * @param out The PrintStream to wrap.
     */
    public TRACodeOutputStream(PrintStream out, String productName)
    {
        this(out, productName, false);
    }

    /**
     * Create a TRACodeOutputStream wrapper around a PrintStream.
     * No comment header is written.
     * @param out The PrintStream to wrap.
     */
    public TRACodeOutputStream(PrintStream out, String productName, boolean flag)
    {
        // The product name goes into the functionOverride slot, which the full constructor does
        // not use, and no comment is passed.
        this(out, null, productName, flag);
    }

    /**
     * Create a TRACodeOutputStream wrapper around a PrintStream.
     * @param out The PrintStream to wrap.
     * @param comment A descriptive comment to include at the output head,
     *        or null for none.
     * @param functionOverride Not used.
     */
    public TRACodeOutputStream(
        PrintStream out, 
        String comment, 
        String functionOverride, 
        boolean free)
    {
        this.out = out;
        out.println();
        if (null != comment)
        {
            // Block-comment markers are rewritten as Lua long-comment markers. Other text is
            // printed as is, so a comment should already be valid Lua.
            out.print(comment
                .replace("/*", "--[[")
                .replace("*/", "--]]"));
            out.println();
        }
        out.println("function get_identity_data()");
        out.println("\tlocal t = {");
        // This opens the first string literal. write() fills it, and close() must be called to
        // terminate it.
        out.print("\t\t\"");
    }

    /** 
     * Write the next byte as an escaped decimal value.
     * Sixteen values are printed per line and a newline is printed before 
     * starting the first value of the line.
     */
    @Override
    public void write(int data)
        throws IOException
    {
        if (count > 0)
        {
            // After 16 values the current literal is closed and a new one opened. The first value
            // never starts a new line.
            if (count >= 16)
            {
                out.println("\", ");
                out.print("\t\t\"");
                count = 0;
            }
        }
        out.print("\\");
        // Every byte is written as a three-digit decimal escape. 7 gives "\007", so a digit that
        // follows is never read as part of the escape.
        if ((data & 0xff) < 10)
        {
            out.print("00");
        }
        else if ((data & 0xff) < 100)
        {
            out.print("0");
        }
        out.print(Integer.toString(data & 0xff));
        count++;
    }

    @Override
    public void close()
        throws IOException
    {
        // This closes the open literal, and the table, even when no bytes were written, which
        // leaves one empty string.
        out.println("\"");
        out.println("\t}");
        out.println("\treturn table.concat(t)");
        out.println("end");
        // The wrapped PrintStream is not closed here.
        super.close();
    }

    private int count = 0;
    private PrintStream out = null;

}
