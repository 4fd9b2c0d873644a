/*
 * Converts a binary message file to XML and writes it to a named file or to standard output. main
 * collects positional file names, opens the optional output, parses the whole input into an
 * XmlRecord, and then renders it with toXML. Any failure in parsing or in output is reported on
 * standard error and ends the process with status 1, as usage does.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.binary.XmlRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Class to provide a command line tool to convert a
 * binary message file to XML format.<p>
 * 
 * Example:<pre>
 *  bintoxml pc1d-ASR.bin</pre><p>
 *  
 */
public class BinaryToXml {
    
    /**
     * Main program for command line tool.
     * 
     * @param args command line arguments
     */
    public static void main(String[] args) {
        
        ArrayList<File> files = new ArrayList<File>();
        // Defaults to standard output and is replaced only when a second file name is given.
        OutputStream xmlOut = System.out;
        
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-help")) {
                usage("Converts binary message file to XML.");
            }
            else if (args[i].startsWith("-")) {
                usage("Unknown option: " + args[i]);
            }
            else {
                files.add(new File(args[i]));
            }
        }
        
        // Only one or two names are allowed: the first is the binary input and the second is the
        // XML output.
        if (files.size() < 1 || files.size() > 2) {
            usage("Need one input and optionally one output file.");
        }
        
        File binFile = files.get(0);
        if (!(binFile.exists())) {
            usage("Binary input file does not exist: " + binFile.getPath());
        }
        
        // The output file is opened, and so created or truncated, before the input is parsed.
        if (files.size() > 1) {
            try {
                xmlOut = new FileOutputStream(files.get(1));
            }
            catch (FileNotFoundException e) {
                usage("Can't open XML output file: " + files.get(1));
            }
        }
           
        XmlRecord record = new XmlRecord();
        // Any exception from opening or parsing is caught here, so only its message is shown, with
        // no stack trace.
        try {
            FileInputStream binIn = new FileInputStream(binFile);
            record.parseAll(binIn);
            binIn.close();
        }
        catch (Exception e) {
            System.err.println("Parse of binary message incomplete:");
            System.err.println("    " + e.getLocalizedMessage());
            System.exit(1);
        }
        
        try {
            record.toXML(xmlOut);
            xmlOut.flush();
            // Standard output is flushed but left open; only a file stream is closed.
            if (xmlOut != System.out) {
                xmlOut.close();
            }
        }
        catch (Exception e) {
            System.err.println("Problem generating XML output:");
            System.err.println("    " + e.getLocalizedMessage());
            System.exit(1);
        }
    }

    /**
     * Always exits with status 1 after printing, including when -help is given.
     */
    private static void usage(String message) {
        System.err.println(message);
        System.err.println();
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    bintoxml -help binary-file [ xml-output-file ]");
        System.err.println();
        System.err.println("where:");
        System.err.println();
        System.err.println("    -help              Prints this help information and exits.");
        System.err.println();
        System.err.println("    binary-file        A binary file to convert to XML.");
        System.err.println();
        System.err.println("    xml-output-file    Optional XML output file; if not supplied");
        System.err.println("                       the output will be written to the console.");
        System.exit(1);
    }
}
