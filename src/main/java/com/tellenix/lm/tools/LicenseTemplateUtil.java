/*
 * Builds a signed LicenseTemplateRecord from one text license file and writes it to a binary
 * template file. main reads the options into local settings plus the static legacyVersion flag,
 * which parseLicenseFile reads later, so the flag must be set before parsing starts. A back-office
 * identity and a template ID in the range 0 to 65535 are both required; the expiration defaults to
 * permanent and the machine type to UNKNOWN. The features come from a FlexLicenseRecord parsed
 * without a signer and are added to the template, which carries the signer and is serialized last.
 * Any option failure or missing requirement goes to usage, which exits with status 1.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.DateUtil;
import com.tellenix.lm.binary.Dictionary;
import com.tellenix.lm.binary.FlexLicenseRecord;
import com.tellenix.lm.binary.LicenseTemplateRecord;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility to convert a TelleNix Publisher license to binary template form.
 */
public class LicenseTemplateUtil
{
    /**
     * Shared by main, which sets it from -legacyFeatureVersioning, and parseLicenseFile, which
     * reads it.
     */
    private static boolean legacyVersion = false;
    
    public static void main(String[] args) throws Exception
    {
        Signer signer = null;
        String publisherName = null;
        ArrayList<File> files = new ArrayList<File>();
        // -1 is outside the accepted range, so omitting -templateid fails the range check after
        // the options are read.
        int templateId = -1;
        String expires = "permanent";
        SharedConstants.MachineType machType = SharedConstants.MachineType.UNKNOWN;
        // Collects the -attr pairs; it is attached to the template only when at least one pair was
        // given.
        Dictionary dict = new Dictionary();
        
        // Process arguments
        String option = null;
        // option holds the argument being processed so the catch can name it; any exception or
        // error raised while handling an option, such as a bad identity file, becomes a usage
        // exit.
        try
        {
            for (int i=0; i<args.length; i++)
            {
                option = args[i];
                if (option.equalsIgnoreCase("-help"))
                {
                    usage("Converts a TelleNix Publisher license to binary template form.", true);
                }
                else if (option.equalsIgnoreCase("-id") && i+1 < args.length)
                {
                    String idFilename = args[++i];
                    if (!new File(idFilename).exists())
                        usage("Identity file does not exist: " + idFilename);
                    
                    PublisherIdentityRecord id = new PublisherIdentityRecord();
                    try (FileInputStream in = new FileInputStream(idFilename))
                    {
                        id.parseAll(in);
                    }
                    if (id.getIdentityType() != PublisherIdentityRecord.IdentityType.BackOffice)
                        usage("Must supply back-office publisher identity.");
                    signer = SignerFactory.getInstance(id, SignerFactory.SignatureType.BACK_OFFICE);
                    publisherName = id.getPublisherName();
                }
                else if (option.equalsIgnoreCase("-templateid") && i+1 < args.length)
                {
                    // A non-numeric value exits here; the range is checked only after all options
                    // are read, so "70000" parses here and fails later.
                    try { templateId = Integer.parseInt(args[++i]); }
                    catch (Exception bad) { usage("Must supply template ID between 0 and 65535 with -templateid option."); }
                }
                else if (option.equalsIgnoreCase("-expires") && i+1 < args.length)
                {
                    // The date is normalized as it is read; if normalization throws, the catch
                    // below reports it against this option.
                    expires = DateUtil.normalizeExpiration(args[++i], false);
                }
                else if (option.equalsIgnoreCase("-machine") && i+1 < args.length)
                {
                    // Matched against MachineType constant names in any letter case; an unknown
                    // name exits through usage.
                    try { machType = SharedConstants.MachineType.valueOf(args[++i].toUpperCase()); }
                    catch (Exception bad) { usage("Not a valid machine type."); }
                }
                else if (option.equalsIgnoreCase("-attr") && i+2 < args.length)
                {
                    String s = args[++i];
                    addAttribute(dict, s, args[++i]);
                }
                else if (args[i].equalsIgnoreCase("-legacyFeatureVersioning"))
                {
                	legacyVersion = true;
                }
                else if (option.startsWith("-"))
                {
                    usage("Unknown option: " + option);
                }
                else
                {
                    files.add(new File(option));
                }
            }
        }
        catch (Throwable t)
        {
            usage("Problem procssing " + option + " command line option:\n    " + ExceptionUtil.toString(t));
        }
        
        if (signer == null)
            usage("Must supply back-office publisher identity using -id option.");

        // Example: 65535 (0xFFFF) passes, while 65536 and the default -1 fail.
        if (templateId < 0 || templateId > 0xFFFF)
            usage("Must supply template ID between 0 and 65535 with -templateid option.");
        
        // Exactly one input and one output are required, so extra non-option arguments are
        // rejected.
        if (files.size() != 2)
            usage("Wrong number of files supplied.");
        
        File licFile = files.get(0);
        if (!licFile.exists())
            usage("Input file does not exist: " + licFile.getPath());
        
        File binFile = files.get(1);
        
        // The template holds the signer, while its features come from a record parsed without one.
        LicenseTemplateRecord ltr = new LicenseTemplateRecord(signer);
        ltr.setTemplateId(templateId);
        ltr.setExpirationDate(expires);
        ltr.setMachineType(machType);
        
        if (dict.size() > 0)
            ltr.setVendorDictionary(dict);
        
        // Parse errors in the license file are printed but do not stop the template from being
        // built and written.
        ltr.addFeatures(parseLicenseFile(licFile, publisherName));
        
        // Written only after every check has passed; an existing output file is overwritten.
        try (FileOutputStream os = new FileOutputStream(binFile))
        {
            ltr.serialize(os);
        }
        
        if (signer == null)
            usage("Unable to sign output file; use -id option to supply publisher identity.");
    }
    
    private static void addAttribute(Dictionary dict, String key, String value)
    {
        // Values that parse as an int are stored as integers and anything else as strings: "10"
        // gives 10, while "10.5" or "3000000000", which is beyond the int range, stay text.
        try { dict.setIntValue(key, Integer.parseInt(value)); }
        catch (NumberFormatException nfe) { dict.setStringValue(key, value); }
    }
    
    private static FlexLicenseRecord parseLicenseFile(File licFile, String publisherName)
    {
        // Features are parsed without a signer.
        FlexLicenseRecord lr = new FlexLicenseRecord(null, publisherName);
        try 
        {
        	// Reads the static flag, so main must finish reading the options before calling this
        	// method.
        	if (legacyVersion)
        		lr.setLegacyVersionFormat(legacyVersion);
            try (FileInputStream in = new FileInputStream(licFile))
            {
                lr.parseLicense(in);
            }
        }
        catch (Exception bad) 
        {
            // Falls back to toString when the message is null or empty, so some text is always
            // shown.
            String reason = bad.getMessage();
            if (reason == null || reason.length() == 0)
                reason = bad.toString();
            System.err.println("Problem parsing license file:\n    " + reason);
            // A parse exception exits at once, before any output file is opened.
            System.exit(1);
        }
        
        // Errors and warnings are only printed; the caller still gets the record.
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
        
        // The record is returned even when errors were reported; only exceptions stop the program.
        return lr;
    }
    
    private static void usage(String message)
    {
        usage(message, false);
    }
    
    /**
     * full is true only for -help; every path ends with exit status 1.
     */
    private static void usage(String message, boolean full)
    {
        System.err.println(message);
        System.err.println();
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    licensetemplateutil -help | -id id-file -templateid id");
        System.err.println("                        [-expires date] [-attr key value] [-machine type]");
        System.err.println("                        [-legacyFeatureVersioning] text-license-file binary-template");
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
            System.err.println("    -templateid id      ID to assign to the generated template.");
            System.err.println("                        Must be number in range 0 to 65535.");
            System.err.println();
            System.err.println("    -expires date       Expiration date; 'permanent' or 'day-month-year'.");
            System.err.println("                        where day and year are numeric and month is first");
            System.err.println("                        three letters of English month name (e.g. 15-feb-2020).");
            System.err.println("                        Defaults to permanent.");
            System.err.println();
            System.err.println("    -attr key value     A key-value pair to add to the vendor dictionary.");
            System.err.println("                        This option may be specified multiple times.");
            System.err.println();
            System.err.println("    -machine type       The machine type: unknown, physical or virtual.");
            System.err.println("                        Defaults to unknown if not specified.");
            System.err.println();
            System.err.println("    -legacyFeatureVersioning      Interpret feature versions as legacy ");
            System.err.println("                                  format, converting them to TelleNix ");
            System.err.println("                                  Embedded format.");
            System.err.println();
            System.err.println("    text-license-file   Text input file to convert to binary file.");
            System.err.println();
            System.err.println("    binary-template     Output binary license template file.");
        }
        else
        {
            System.err.println("   Use -help option to get full option descriptions.");
        }
        System.exit(1);
    }
}
