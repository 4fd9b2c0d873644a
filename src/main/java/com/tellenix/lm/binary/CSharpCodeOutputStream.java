/*
 * Turns the bytes written to it into C# source text. The constructor prints a using line, an
 * optional header, an optional namespace, a static class and the opening of one field. Each write
 * call adds one item to that field, and close prints the endings of the field, class and
 * namespace. In byte mode each byte becomes a hex literal in a byte[] initializer; in text mode
 * bytes become characters of a string literal. The braces the constructor opens are closed only by
 * close, so it must follow all writes.
 */
package com.tellenix.lm.binary;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Writes data in C# form. Generates a static class containing a
 * specified byte array which contains the data written to the stream.
 * <p>
 * Alternatively, can write the data encoded as a string in C# form.
 * 
 */
public class CSharpCodeOutputStream extends OutputStream
{
    public CSharpCodeOutputStream(PrintStream stream, String namespace, String className, String fieldName)
    {
    	this(stream, namespace, className, fieldName, false);
    }
    
    public CSharpCodeOutputStream(PrintStream out, String namespace, String className, String fieldName, boolean keyAsText)
    {
    	// Passes a null header, so no header text is printed.
    	this(out, null, namespace, className, fieldName, keyAsText);
    }

    public CSharpCodeOutputStream(PrintStream out, String header, String namespace, String className, String fieldName, boolean keyAsText)
    {
    	this.out = out;
    	this.asText = keyAsText;
    		
    	out.println("using System;");
    	out.println();
    	
    	if ( header != null )
    	{
        	out.print( header );
        	out.println();
        }
    	
        // A namespace judged empty by StringUtil.isEmpty omits the namespace block, and
        // hasNamespace tells close whether to print its closing brace.
        hasNamespace = !StringUtil.isEmpty(namespace);
        if( hasNamespace )
        {
	        out.println( "namespace " + namespace );
            out.println( "{" );
        }
        out.println( "    internal static class " + className );
        out.println( "    {" );

        if( !keyAsText )
        {
            out.println( "        internal static readonly byte[] " + fieldName + " = new byte[] {" );
        }
        else
        {
            out.println( "        internal static readonly string " + fieldName + " = " );
            out.print( "            \"" );
        }
     }
    
    @Override
    public void write(int b) throws IOException
    {
    	if( asText )
        {
            // Whitespace bytes are dropped. After 50 printed characters the literal ends with a
            // quote and a plus sign, and a new quoted segment starts on the next line, splitting
            // long text into concatenated pieces.
            if(!Character.isWhitespace(b))
            {
                if (itemsOnLine >= 50)
                {
                    out.println("\" +");
                    out.print("            \"");
                    itemsOnLine = 0;
                }
                out.print((char)b);
                itemsOnLine++;
            }
        }
        else
        {
            // Every item but the first is preceded by a comma. On the 11th item of a line the row
            // breaks; the 11-space indent plus the space printed below makes 12, matching the
            // first row's indent.
            if( itemsOnLine > 0 )
            {
                out.print(",");
                if (itemsOnLine >= 10)
                {
                    out.println();
                    out.print("           ");
                    itemsOnLine = 0;
                }
                out.print(" ");
            }
            else
            {
                out.print("            ");
            }

            out.print("0x");
            // Pads to two hex digits, so b = 10 has a zero high nibble and prints as 0x0a, while
            // 255 prints as 0xff. Masking with 0xff keeps only the low byte of the int.
            if ((b & 0xf0) == 0) 
                out.print("0");
            out.print(Integer.toHexString(b & 0xff));
            itemsOnLine++;
        }    	
    } // write
    
	@Override
	public void close() throws IOException
	{
        // Closes whichever literal the constructor opened, then the class and, if one was opened,
        // the namespace. Nothing prevents a second call from printing these again.
        if( asText )
        	out.println( "\";" );
        else
            out.println( "};" );
        
        out.println( "    }" );
        if ( hasNamespace )
            out.println( "}" );
		super.close();
	}
	
	private PrintStream out;
	private int itemsOnLine = 0;
    private boolean asText;
    private boolean hasNamespace;

}
