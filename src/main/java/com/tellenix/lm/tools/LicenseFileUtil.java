/*
 * Converts text license files into serialized FlexLicenseRecord binaries, one output for each
 * input, with the files given as consecutive input/output pairs. All options are read before any
 * file is processed, so each option applies to every pair wherever it appears on the command line.
 * The -id option loads a back-office publisher identity and builds the Signer and publisher name
 * used to create every record. Each pair is parsed, its errors and warnings are printed, and the
 * record is written even when errors were reported. Problems reported through usage end the
 * program with status 1.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.binary.FlexLicenseRecord;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility to convert a TelleNix Publisher license to binary form.
 */
public class LicenseFileUtil
{
    public static void main(String[] args) throws Exception
    {
        Signer signer = null;
        String publisherName = null;
        ArrayList<File> files = new ArrayList<File>();
        // Both flags are applied to every record built below.
        boolean legacyVersion = false;
        boolean unsignedFeatures = false;
        
        // Process arguments
        for (int i=0; i<args.length; i++)
        {
            if (args[i].equalsIgnoreCase("-help"))
            {
                usage("Converts a TelleNix Publisher license to binary form.", true);
            }
            else if (args[i].equalsIgnoreCase("-id") && i+1 < args.length)
            {
                String idFilename = args[++i];
                if (!new File(idFilename).exists())
                    usage("Identity file does not exist: " + idFilename);
                
                PublisherIdentityRecord id = new PublisherIdentityRecord();
                // Exceptions from opening or parsing the identity file are not caught here and end
                // main, which declares throws Exception.
                try (FileInputStream in = new FileInputStream(idFilename))
                {
                    id.parseAll(in);
                }
                // Only a BackOffice identity is accepted; if -id is repeated, the last one
                // replaces the signer and publisher name.
                if (id.getIdentityType() != PublisherIdentityRecord.IdentityType.BackOffice)
                    usage("Must supply back-office publisher identity.");
                signer = SignerFactory.getInstance(id, SignerFactory.SignatureType.BACK_OFFICE);
                publisherName = id.getPublisherName();
            }
            else if (args[i].equalsIgnoreCase("-legacyFeatureVersioning"))
            {
            	legacyVersion = true;
            }
            else if (args[i].equalsIgnoreCase("-unsignedFeatures"))
            {
                unsignedFeatures = true;
            }
            else if (args[i].startsWith("-"))
            {
                usage("Unknown option: " + args[i]);
            }
            else
            {
                files.add(new File(args[i]));
            }
        }
        
        // Example: a.txt a.bin b.txt b.bin gives two conversions, while one or three files are
        // rejected.
        if (files.size() < 2 || files.size() % 2 != 0)
            usage("Wrong number of files supplied.");
        
        for (int i=0; i<files.size(); i+=2)
        {
            File licFile = files.get(i);
            if (!licFile.exists())
                usage("Input file does not exist: " + licFile.getPath());
            
            File binFile = files.get(i+1);
        
            // Each pair gets a fresh record, so parse errors and settings do not carry over from
            // the previous file.
            FlexLicenseRecord lr = new FlexLicenseRecord(signer, publisherName);
            if (legacyVersion)
            	lr.setLegacyVersionFormat(legacyVersion);
            if (unsignedFeatures)
                lr.setSignedFeatures(false);
            try 
            { 
                try (FileInputStream in = new FileInputStream(licFile))
                {
                    lr.parseLicense(in);
                }
            }
            catch (Exception bad) 
            {
                // getMessage may be null or empty, in which case toString supplies at least the
                // exception class name.
                String reason = bad.getMessage();
                if (reason == null || reason.length() == 0)
                    reason = bad.toString();
                System.err.println("Problem parsing license file:\n    " + reason);
                // Exits at once, so later pairs are skipped, while outputs already written for
                // earlier pairs stay on disk.
                System.exit(1);
            }
            
            // Errors and warnings are only printed; they do not stop the output file from being
            // written.
            List<String> parseErrors = lr.getParseErrors();
            if (!parseErrors.isEmpty())
            {
                System.err.println("Errors parsing license file:");
                for (String parseError: parseErrors)
                {
                    System.err.print("    ");
                    System.err.println(parseError);
                }
            }
            
            List<String> parseWarnings = lr.getParseWarnings();
            if (!parseWarnings.isEmpty())
            {
                System.err.println("Warnings parsing license file:");
                for (String parseWarning: parseWarnings)
                {
                    System.err.print("    ");
                    System.err.println(parseWarning);
                }
            }
            
            // The output is opened only after a successful parse, so a parse exception leaves no
            // new file for this pair; an existing file is overwritten.
            try (FileOutputStream os = new FileOutputStream(binFile))
            {
                lr.serialize(os);
            }
        }
        
        // Runs after every output has been written: without -id the files are still produced, and
        // this only prints usage and sets exit status 1.
        if (signer == null)
            usage("Unable to sign output file; use -id option to supply publisher identity.");
    }
    
    private static void usage(String message)
    {
        usage(message, false);
    }
    
    /**
     * full is true only for -help; otherwise the option list is replaced by a pointer to -help.
     * Both forms end with exit status 1.
     */
    private static void usage(String message, boolean full)
    {
        System.err.println(message);
        System.err.println();
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    licensefileutil -help | [-id id-file] text-license-file binary-file");
        System.err.println("                            [-legacyFeatureVersioning] [-unsignedFeatures]");
        System.err.println();
        if (full)
        {
            System.err.println("where:");
            System.err.println();
            System.err.println("    -help               Prints this help information and exits.");
            System.err.println();
            System.err.println("    -id id-file         File containing back-office publisher identity.");
            System.err.println("                        Required to sign output binary file.");
            System.err.println();
            System.err.println("    -legacyFeatureVersioning");
            System.err.println("                        Interpret feature versions as legacy format,");
            System.err.println("                        converting them to TelleNix Embedded format.");
            System.err.println();
            System.err.println("    -unsignedFeatures   Don't sign the individual features.");
            System.err.println();
            System.err.println("    text-license-file   Text input file to convert to binary file.");
            System.err.println();
            System.err.println("    binary-file         Output binary file.");
        }
        else
        {
            System.err.println("    Use -help option to get full option descriptions.");
        }
        System.exit(1);
    }
}
