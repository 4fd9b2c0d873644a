/*
 * Reads each binary message file into a `Record` and either prints it as readable text, writes it
 * as Base-64, or emits C, C# or Java source that embeds the serialized bytes, optionally Base-64
 * encoded. Options are parsed and checked for conflicts before any input file is read. Output goes
 * to standard output or to the stream opened by "-o", which all input files share. When "-id" is
 * given, a signer of the chosen signature type checks each record's signatures after that record's
 * output has been written.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Base64OutputStream;
import com.tellenix.lm.binary.CCodeOutputStream;
import com.tellenix.lm.binary.CSharpCodeOutputStream;
import com.tellenix.lm.binary.JavaCodeOutputStream;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Prints binary messages in human readable form.
 * Also capable of printing in a C-compiler readable format
 * for statically embedding publisher identities in client
 * applications.
 */
public class PrintBinary {
    public static void main(String[] args) throws IOException, FlxException {
        String idFilename = null;//-id xxx option
        // Signature type and source start as back-office, and each of the three signature options
        // sets both together, so they stay paired; the last such option wins.
        SignerFactory.SignatureType signatureType = SignerFactory.SignatureType.BACK_OFFICE;
        SharedConstants.PropSigSource signatureSource = SharedConstants.PropSigSource.BACK_OFFICE;
        // Stays null unless "-id" is given, in which case signatures are checked.
        Signer signer = null;// -client, -clientServer, or -backOffice option
        ArrayList<File> files = new ArrayList<File>();

        // these options are incompatible with useful printing
        boolean printC = false;     // -C
        boolean printCSharp = false;// -CS
        boolean printJava = false;  // -java
        String packageName = null;  // -package xxx option
        boolean base64 = false;     // -base64
        boolean full = false;       // -full

        // multiple forms of friendly output
        Record.PrintFormat format = new Record.PrintFormat(Record.PrintMode.COMPACT);// -compact, -long, or -raw option

        // general options
        String ident = null; // -ident xxx option
        // Used only by the C# generator.
        String namespace = "IdentityData"; // -namespace xxx option
        // Changes only when the "-o" file ends in ".cs" or ".java": "-o Keys.java" gives "Keys",
        // while "-o keys.h" keeps "Identity".
        String className = "Identity"; // derived from -o xxx option
        PrintStream out = System.out;// -o xxx option
        // Used only by the C generator; the checks below reject it alongside -CS or -java.
        String includeGuard = null; // can be null

        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-help")) {
                // Passes true so that the long option descriptions are printed.
                usage("Prints or converts binary message files.", true);
            } else if (args[i].equalsIgnoreCase("-id") && i+1 < args.length) {
                idFilename = args[++i];
                // Only existence is checked here; the identity is parsed after all option checks.
                if (!new File(idFilename).exists()) {
                    usage("Identity file does not exist: " + idFilename);
                }
            } else if (args[i].equalsIgnoreCase("-o") && i+1 < args.length) {
                File outFile = new File(args[++i]);
                // The stream opens on the file at once, so the file is created even if a later
                // check exits.
                out = new PrintStream(outFile);
                String name = outFile.getName();
                if (name.toLowerCase().endsWith(".cs") || name.toLowerCase().endsWith(".java")) {
                    className = name.substring(0, name.lastIndexOf('.'));
                }
            } else if (args[i].equalsIgnoreCase("-includeGuard") && i+1 < args.length) {
                includeGuard = args[++i];
            } else if (args[i].equalsIgnoreCase("-ident") && i+1 < args.length) {
                ident = args[++i];
            } else if (args[i].equalsIgnoreCase("-C")) {
                printC = true;
            } else if (args[i].equalsIgnoreCase("-CS")) {
                printCSharp = true;
            } else if (args[i].equalsIgnoreCase("-namespace") && i+1 < args.length) {
                namespace = args[++i];
            } else if (args[i].equalsIgnoreCase("-java")) {
                printJava = true;
            } else if (args[i].equalsIgnoreCase("-package") && i+1 < args.length) {
                packageName = args[++i];
            } else if (args[i].equalsIgnoreCase("-base64")) {
                base64 = true;
            } else if (args[i].equalsIgnoreCase("-full")) {
                full  = true;
            } else if (args[i].equalsIgnoreCase("-raw")) {
                // All option names match case-insensitively, and the last format option wins;
                // "-long" selects PRETTY mode.
                format = new Record.PrintFormat(Record.PrintMode.RAW);
            } else if (args[i].equalsIgnoreCase("-compact")) {
                format = new Record.PrintFormat(Record.PrintMode.COMPACT);
            } else if (args[i].equalsIgnoreCase("-long")) {
                format = new Record.PrintFormat(Record.PrintMode.PRETTY);
            } else if (args[i].equalsIgnoreCase("-backOffice")) {
                signatureType = SignerFactory.SignatureType.BACK_OFFICE;
                signatureSource = SharedConstants.PropSigSource.BACK_OFFICE;
            } else if (args[i].equalsIgnoreCase("-clientServer")) {
                signatureType = SignerFactory.SignatureType.CLIENT_SERVER;
                signatureSource = SharedConstants.PropSigSource.SERVER;
            } else if (args[i].equalsIgnoreCase("-client")) {
                signatureType = SignerFactory.SignatureType.CLIENT;
                signatureSource = SharedConstants.PropSigSource.CLIENT;
            } else if (args[i].startsWith("-")) {
                usage("Unknown option: " + args[i]);
            } else {
                // Every input must exist while the options are parsed, before any file is read.
                File inputFile = new File(args[i]);
                if (!inputFile.exists()) {
                    usage("Input file does not exist: " + inputFile.getPath());
                }
                files.add(inputFile);
            }
        }

        // sanity checks
        if (files.size() == 0) {
            usage("Need at least one input file.");
        }
        // At most one code generator may be chosen.
        if (moreThanOneChosen(printC, printCSharp, printJava)) {
            usage("Conflicting options: choose only one of -C, -CS or -java.");
        }
        boolean printing = printC || printCSharp || printJava;
        // Full property output makes sense only for friendly text, so it is rejected with code or
        // Base-64 output.
        if ((printing || base64) && full) {
            usage("Conflicting options: can't use -full with -base64 or printing options.");
        }
        // "-includeGuard" with -CS or -java is rejected, and with no code option it has no effect.
        if (printing && null != includeGuard && (printCSharp || printJava)) {
            usage("Conflicting options: -includeGuard only works with -C option.");
        }

        // do the work
        if (null != idFilename) {
            PublisherIdentityRecord id = new PublisherIdentityRecord();
            try (FileInputStream in = new FileInputStream(idFilename)) {
                id.parseAll(in);
            }
            // Identity read failures propagate out of main, because only file parsing below is
            // caught.
            signer = SignerFactory.getInstance(id, signatureType);
        }
        for (File file : files) {
            // print as text or generate a C header file for a publisher identity
            if (files.size() > 1) {
                // The per-file header goes to System.out rather than to `out`, so with "-o" it
                // still appears on the console.
                System.out.println("--- " + file + " ---");
            }
            Record record = new Record();
            try {
                try (FileInputStream in = new FileInputStream(file)) {
                    record.parseAll(in);
                }
            } catch (Exception e) {
                System.err.println("Parse of binary message incomplete:");
                System.err.println("    " + e.getLocalizedMessage());
                // When printing as text or code do not proceed past parse failure.
                // Otherwise, print out that portion of the message parsed.
                if (printing || base64 || record.getRecordCount() < 1) {
                    System.exit(1);
                }
                System.err.println("===== partial parse result follows =====");
            }
            if (printing) {
                String comment = null;
                if (record.getRecordCount() == 1) {
                    Record.PropertyMap props = record.getProperties(0);
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    PrintStream ps = new PrintStream(os);
                    ps.println("/*");
                    props.print(ps, "    ");
                    ps.println("*/");
                    comment = os.toString();
                }
                OutputStream os = null;
                // `printing` guarantees that one of the three flags is set, so the final branch
                // serves -C. Each language has its own default identifier.
                if (printCSharp) {
                    os = new CSharpCodeOutputStream(out, comment, namespace, className,
                            null != ident ? ident : "IdentityData", base64);
                } else if (printJava) {
                    os = new JavaCodeOutputStream(out, comment, packageName, className,
                            null != ident ? ident : "IDENTITY_DATA", base64);
                } else {
                    os = new CCodeOutputStream(out, comment,
                            null != ident ? ident : "identity_data", includeGuard, base64);
                }
                // Wrapping puts the Base-64 encoding between the record and the code generator, so
                // the generated source embeds encoded text instead of raw bytes.
                if (base64) {
                    os = new Base64OutputStream(os);
                }
                record.serialize(os);
                os.close();
            } else if (base64) {
                // -base64, prints raw message in base64 format; eof and flush end the encoding
                // without closing out, which the next input file still writes to
                Base64OutputStream os = new Base64OutputStream(out);
                record.serialize(os);
                os.eof();
                os.flush();
            } else {
                // friendly print
                if (full) {
                    // Clearing the exclusion list makes every property print, including those left
                    // out by default.
                    format.setExcluded(null); // print everything
                }
                record.print(out, format);
            }
            // The check runs after the output, so a file's content is already written when invalid
            // signatures end the process with status 1.
            if (null != signer && !record.areSignaturesValid(signer, signatureSource)) {
                System.err.println("Invalid signatures present.");
                System.exit(1);
            }
        }
    }

    /**
     * Counts the true flags; for example, (true, false, true) counts 2 and returns true. The
     * Boolean varargs are unboxed in the loop.
     */
    private static boolean moreThanOneChosen(Boolean... vars) {
        int count = 0;
        for (boolean var : vars) {
            if (var) count += 1;
        }
        return count > 1;
    }

    /**
     * Prints the short form, which points the user to -help for the option descriptions.
     */
    private static void usage(String message) {
        usage(message, false);
    }

    /**
     * Prints the message and the usage synopsis, adds the option descriptions when `full` is true,
     * and always exits with status 1.
     */
    private static void usage(String message, boolean full) {
        System.err.println(message);
        System.err.println();
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    printbin -help | [-id id-file] [-o output-file]");
        System.err.println("             [ [-full] [ -compact | -raw | -long ] |");
        System.err.println("               [-C | -CS [-namespace] | -java [-package name]]");
        System.err.println("               [-base64] ]");
        System.err.println("             [ -backOffice | -clientServer | -client ]");
        System.err.println("             [ -includeGuard name ]");
        System.err.println("             [ -ident identifier ] binary-file ...");
        System.err.println();
        if (full) {
            System.err.println("where:");
            System.err.println();
            System.err.println("    -help              Prints this help information and exits.");
            System.err.println();
            System.err.println("    -id id-file        Optional file containing publisher identity");
            System.err.println("                       used to check signatures in binary file.");
            System.err.println("                       Either a client or server identity is acceptable.");
            System.err.println();
            System.err.println("    -o output-file     Optional file to write output to.  If not");
            System.err.println("                       specified, output goes to the console.");
            System.err.println();
            System.err.println("    -full              If specified show all properties, otherwise");
            System.err.println("                       exclude uninteresting properties.");
            System.err.println();
            System.err.println("    -compact           If specified use a more compact output format.");
            System.err.println("                       This is the default format.");
            System.err.println();
            System.err.println("    -long              If specified use a longer, more complete format.");
            System.err.println();
            System.err.println("    -raw               If specified show actual property names and");
            System.err.println("                       values rather than friendly versions, in -long");
            System.err.println("                       format.");
            System.err.println();
            System.err.println("    -base64            If specified output with Base-64 encoding.");
            System.err.println();
            System.err.println("    -C                 If specified output as C code.  If combined with");
            System.err.println("                       -base64, then output as C code with Base-64 encoded");
            System.err.println("                       data (primarily intended for testing purposes).");
            System.err.println();
            System.err.println("    -CS                If specified output as C# code.  If combined with");
            System.err.println("                       -base64, then output as C# code with Base-64 encoded");
            System.err.println("                       data (primarily intended for testing purposes).");
            System.err.println();
            System.err.println("    -namespace         If specified, the namespace to use in output C# code.");
            System.err.println("                       Defaults to 'IdentityData'.");
            System.err.println("                       Only makes sense with -CS option.");
            System.err.println();
            System.err.println("    -java              If specified output as Java code.  If combined with");
            System.err.println("                       -base64, then output as Java code with Base-64 encoded");
            System.err.println("                       data (primarily intended for testing purposes).");
            System.err.println();
            System.err.println("    -package name      If specified, the package name to use in output");
            System.err.println("                       Java code.  Only makes sense with -java option.");
            System.err.println();
            System.err.println("    -backOffice        Validate as back-office signature.");
            System.err.println("                       This is the default signature type.");
            System.err.println();
            System.err.println("    -clientServer      Validate as client-server signature.");
            System.err.println();
            System.err.println("    -client            Validate as client signature.");
            System.err.println();
            System.err.println("    -ident identifier  Optional name of the data identifier when using the");
            System.err.println("                       -C, -CS, or -java option.  Defaults to 'identity_data'");
            System.err.println("                       for -C, 'IdentityData' for -CS, and 'IDENTITY_DATA'");
            System.err.println("                       for -java.");
            System.err.println();
            System.err.println("    binary-file        A binary file to print in human");
            System.err.println("                       or compiler readable format.");
            System.err.println();
            System.err.println("    -includeGuard name     Include guard when used in conjunction with -C option.");
        } else {
            System.err.println("    Use -help option to get full option descriptions.");
        }
        System.exit(1);
    }
}
