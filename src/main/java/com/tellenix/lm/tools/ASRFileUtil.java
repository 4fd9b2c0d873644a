/*
 * Converts one or more XML ASR files to binary from the command line, and can sign them with a
 * back-office publisher identity. main first scans every argument, building a Signer from the -id
 * file and collecting positional file names. It then takes those names as input/output pairs. Each
 * pair is parsed into an ASRRecord that holds the signer, its parse errors and warnings are
 * printed, and the record is serialized. usage prints help and ends the process with status 1.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.binary.ASRRecord;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to provide a command line tool to convert an
 * ASR file from XML to binary format.<p>
 * 
 * Example:<pre>
 *  asrfileutil -id backoffice.id pc1d-ASR.xml pc1d-ASR.bin</pre><p>
 *  
 */
public class ASRFileUtil {

    /**
     * Main program for command line tool.
     * 
     * @param args command line arguments
     */
    public static void main(String[] args) throws Exception {
        
        // Stays null unless -id succeeds, and ASRRecord receives it as is; a later -id replaces an
        // earlier one.
        Signer signer = null;
        ArrayList<File> files = new ArrayList<File>();
        
        // Every argument is scanned before any conversion starts, so -id may appear anywhere on
        // the line and still applies to all pairs.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-help")) {
                usage("Converts ASR file to binary format.");
            }
            else if (args[i].equalsIgnoreCase("-id") && i + 1  < args.length) {
                String idFilename = args[++i];
                if (!(new File(idFilename).exists())) {
                    usage("Identity file does not exist: " + idFilename);
                }
                PublisherIdentityRecord id = new PublisherIdentityRecord();
                try (FileInputStream idIn = new FileInputStream(idFilename)) {
                    id.parseAll(idIn);
                }
                // Only a back-office identity is accepted; any other type ends the program through
                // usage.
                if (id.getIdentityType() != PublisherIdentityRecord.IdentityType.BackOffice) {
                    usage("Must supply back-office publisher identity.");
                }
                signer = SignerFactory.getInstance(id, SignerFactory.SignatureType.BACK_OFFICE);
            }
            else if (args[i].startsWith("-")) {
                usage("Unknown option: " + args[i]);
            }
            else {
                files.add(new File(args[i]));
            }
        }
        
        // Positional names are used two at a time, input then output: a.xml a.bin b.xml b.bin
        // converts a.xml to a.bin and b.xml to b.bin, while zero or three names are rejected.
        if (files.size() < 2 || files.size() % 2 != 0) {
            usage("Wrong number of files supplied.");
        }
        
        for (int i = 0; i < files.size(); i += 2) {
            File asrFile = files.get(i);
            File binFile = files.get(i + 1);
            if (!(asrFile.exists())) {
                usage("Input file does not exist: " + asrFile.getPath());
            }
            ASRRecord record = new ASRRecord(signer);
            try (FileInputStream asrIn = new FileInputStream(asrFile)) {
                record.parseASR(asrIn);
            }
            
            List<String> parseErrors = record.getParseErrors();
            // Errors and warnings are only reported here; the record is still serialized to the
            // output file afterwards.
            if (!parseErrors.isEmpty()) {
                System.err.println("Errors parsing ASR file:");
                for (String parseError : parseErrors) {
                    System.err.print("    ");
                    System.err.println(parseError);
                }
            }
            List<String> parseWarnings = record.getParseWarnings();
            if (!parseWarnings.isEmpty()) {
                System.err.println("Warnings parsing license file:");
                for (String parseWarning : parseWarnings) {
                    System.err.print("    ");
                    System.err.println(parseWarning);
                }
            }
            // Opening the stream creates or truncates binFile.
            try (FileOutputStream os = new FileOutputStream(binFile)) {
                record.serialize(os);
            }
        }
        
        // This check runs after every pair has been written, so without -id the output files
        // already exist when this message is printed and the process exits with status 1.
        if (signer == null) {
            usage("Unable to sign output file; use -id option to supply publisher identity.");
        }
    }

    /**
     * Prints the message and the help text to standard error and always exits with status 1,
     * including for -help, so control never returns to the caller.
     */
    private static void usage(String message) {
        System.err.println(message);
        System.err.println();
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    asrfileutil -help | [-id id-file] xml-asr-file binary-file");
        System.err.println();
        System.err.println("where:");
        System.err.println();
        System.err.println("    -help          Prints this help information and exits.");
        System.err.println();
        System.err.println("    -id id-file    File containing back-office publisher identity.");
        System.err.println("                   Required to sign output binary file.");
        System.err.println();
        System.err.println("    xml-asr-file   XML format ASR input file to convert to");
        System.err.println("                   binary file.  The -id option is required");
        System.err.println("                   to sign the output file.");
        System.err.println();
        System.err.println("    binary-file    Output binary file.");
        System.exit(1);
    }
}
