package com.tellenix.lm.binary;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.commons.codec.binary.Base64;

/**
 * An output stream that writes its binary input to a Java code file.
 * Using a constructor, you can specify some text to be written before the
 * <code>public class</code> line, for example, to add a file header.  A
 * package declaration is written if a package name is given, followed
 * by a public class declaration.
 * 
 * There are two possible modes of operation:
 * - As string constant: the input characters, without whitespace, are written
 *   into a public String constant.
 * - As Base64 bytes: the input is Base64 encoded into a local string, which is
 *   decoded into a static byte array field in the static initializer.
 */
public class JavaCodeOutputStream extends OutputStream {

    /**
     * Build a JavaCodeOutputStream.
     * @param out output stream to write the file to.
     * @param packageName name of the package to write a package header into.
     * @param className the class name.
     * @param fieldName the name of the field that the code is encoded into
     */
    public JavaCodeOutputStream
	( PrintStream out, String packageName, String className, String fieldName )
    {
	this( out, packageName, className, fieldName, false );
    }
    
    /**
     * Build a JavaCodeOutputStream.
     * @param out output stream to write the file to.
     * @param packageName name of the package to write a package header into.
     * @param className the class name.
     * @param fieldName the name of the field that the code is encoded into
     * @param asConstant write the code out as string constant
     */
    public JavaCodeOutputStream
	( PrintStream out, String packageName, String className, String fieldName, boolean asConstant ) {
	this( out, null, packageName, className, fieldName, asConstant );
    }

    
    /**
     * Build a JavaCodeOutputStream.
     * @param out output stream to write the file to.
     * @param packageName name of the package to write a package header into.
     * 		(may be null)
     * @param className the class name.
     * @param fieldName the name of the field that the code is encoded into
     * @param header a header string to be written before the class statement (may be null)
     */
    public JavaCodeOutputStream( PrintStream out, String header,
			 String packageName, String className, String fieldName, boolean asConstant ) {
	this.out = out;
	this.asConstant = asConstant;
	this.fieldName = fieldName;

	if (!StringUtil.isEmpty( packageName )) {
	    out.println( "package " + packageName + ';' );
	    out.println();
	}

	// supports 1.8 and later
	if (!asConstant) {
	    out.println( "import java.util.Base64;" );
	    out.println();
	}

	if (!StringUtil.isEmpty( header )) {
	    out.print( header );
	    out.println();
	}

	out.println( "public class " + className + " {" );
	out.println();

	if( asConstant ) {
	    out.println( "    public static final String " + fieldName + " = " );
	    out.print( "        \"" );
	} else {
	    out.println( "    public static byte[] " + fieldName + " = null;" );
	    out.println();
	    out.println( "    static {" );
	    out.println( "            String identity_data_base64 =" );
	    out.println();
	}
    }

    @Override
    public void write( int b ) throws IOException {
	if( asConstant ) {
	    char c = (char)b;
	    // Whitespace is dropped so the text fits in one string literal without escaping; quotes
	    // and backslashes are not escaped.
	    if( Character.isWhitespace( b ) )
		return;

	    // Splits the literal every 64 characters into concatenated pieces.
	    if( lineLength >= 64 ) {
		out.println( "\" +" ); //$NON-NLS-1$
		out.print( "        \"" ); //$NON-NLS-1$
		lineLength = 0;
	    }
	    out.print( c );
	    ++lineLength;

	} else { // not as constant
	    // Bytes are batched so each emitted line holds one full Base64 block without inner
	    // padding.
	    buffer[pending++] = (byte)b;
	    if( pending == buffer.length )
        	flushBuffer();
	}
    }


    @Override
    public void close() throws IOException {
	if( asConstant ) {
	    out.println( "\";" );
	} else {
	    if( pending > 0 )
		flushBuffer();

	    // The empty literal ends the chain of "+" concatenations left by flushBuffer.
	    out.println( "                \"\";" );
	    out.println();
	    out.println( "            " + fieldName + " = Base64.getDecoder().decode( identity_data_base64 );" );
	    out.println( "        }" );
	    out.println();
	}

	out.println("}");
	super.close();
    }

    private void flushBuffer() throws IOException {
	// Only the final, partial chunk is copied, so padding appears only at the end of the data.
	if( pending < buffer.length ) {
	    byte[] b = new byte[pending];
	    for( int i = 0; i < pending; i++ )
		b[i] = buffer[i];
	    out.print( "                \"" ); //$NON-NLS-1$
	    out.write( Base64.encodeBase64( b ));
	    out.print( "\"+" ); //$NON-NLS-1$

	} else {
	    out.print( "                \"" ); //$NON-NLS-1$
	    out.write( Base64.encodeBase64( buffer ));
	    out.print( "\"+" ); //$NON-NLS-1$
	}
	out.println();
	pending = 0;
    }

    
    private PrintStream out;
    private int lineLength = 0;
    private boolean asConstant;
    private String fieldName;

    private int pending;
    private byte[] buffer = new byte[57]; // 57 bytes encode to 76 Base64 characters per line
}
