/*
 * Builds a signed sync acknowledgment from command-line options and writes it in binary form to
 * one output file. main reads the arguments in a single pass. From a back-office publisher
 * identity it creates two signers, and it also collects the source and target host IDs, their ID
 * types, an optional host UUID and a sync time. It then checks what was collected, picks a signer
 * from the source ID and serializes the record. Every parse or check failure goes through usage,
 * which prints the syntax to standard error and ends the process with status 1, so code after a
 * usage call runs only when the check passed.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.StringUtil;
import com.tellenix.lm.binary.SyncAcknowledgmentRecord;
import com.tellenix.lm.binary.SyncMessageRecord;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SyncAcknowledgmentUtil
{
    /**
     * Not needed by main; main and both usage overloads are static.
     */
    public SyncAcknowledgmentUtil()
    {
    }
    
    /**
     * Options are matched in order, and each option that takes a value consumes the next argument
     * by pre-incrementing i. A value-taking option given as the last argument fails its bounds
     * test and falls through to the unknown-option branch: for example, 'out.bin -target' reports
     * 'Unknown option: -target'.
     */
    public static void main(String[] args) throws IOException, FlxException
    {
        Signer backOfficeSigner = null;
        Signer serverSigner = null;
        ArrayList<File> files = new ArrayList<File>();
        byte[] hostUUID = null;
        // The literal BACK_OFFICE is both the default source and the value compared after parsing
        // to choose the back-office signer.
        String source = "BACK_OFFICE";
        SharedConstants.HostIdType sourceIdType = SharedConstants.HostIdType.STRING;
        String target = null;
        SharedConstants.HostIdType targetIdType =
                                SyncMessageRecord.BACK_OFFICE_ID_TYPE;
        SharedConstants.PropTimeUnits units = SharedConstants.PropTimeUnits.MICROSECONDS;
        Timestamp lastSuncTime = null;
        String option = null;

        try
        {
            for (int i = 0; i < args.length; ++i)
            {
                option = args[i];
                // usage exits at once, so any arguments after -help are never examined.
                if (option.equalsIgnoreCase("-help"))
                {
                    usage("Generates a sync acknowledgment.", true);
                }
                else if (option.equals("-id") && i + 1 < args.length)
                {
                    File idFile = new File(args[++i]);
                    if (!idFile.exists())
                    {
                        usage("Identity file does not exist: " + idFile.getPath());
                    }

                    // Any failure reading or parsing the identity file, or creating either signer,
                    // is reported as a signer error and exits.
                    try
                    {
                        PublisherIdentityRecord id = new PublisherIdentityRecord();
                        try (FileInputStream in = new FileInputStream(idFile))
                        {
                            id.parseAll(in);
                        }
                        // Only a back-office identity is accepted, and that single identity feeds
                        // both signers created next.
                        if (id.getIdentityType() != PublisherIdentityRecord.IdentityType.BackOffice)
                        {
                            usage("Must supply back-office publisher identity.");
                        }
                        backOfficeSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.BACK_OFFICE);
                        serverSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.CLIENT_SERVER);
                    }
                    catch (Exception e)
                    {
                        usage("Can't create signer: " + e);
                    }
                }
                else if (option.equalsIgnoreCase("-source") && i + 1 < args.length)
                {
                    source = args[++i];
                }
                else if (option.equalsIgnoreCase("-sourceIdtype") && i + 1 < args.length)
                {
                    try
                    {
                        // A parseIdType failure is shown with its own message; per the help text,
                        // abbreviated type names are accepted while they stay unambiguous.
                        sourceIdType = HostId.parseIdType(args[++i]);
                    }
                    catch (Exception e)
                    {
                        usage(e.getLocalizedMessage());
                    }
                }
                else if (option.equalsIgnoreCase("-target") && i + 1 < args.length)
                {
                    target = args[++i];
                }
                else if (option.equalsIgnoreCase("-targetIdtype") && i + 1 < args.length)
                {
                    try
                    {
                        targetIdType = HostId.parseIdType(args[++i]);
                    }
                    catch (Exception e)
                    {
                        usage(e.getLocalizedMessage());
                    }
                }
                else if (option.equalsIgnoreCase("-uuid") && i + 1 < args.length)
                {
                    hostUUID = StringUtil.fromUUID(args[++i]);
                }
                else if (option.equalsIgnoreCase("-units") && i + 1 < args.length)
                {
                    try
                    {
                        // The name is upper-cased before lookup, so 'seconds' and 'SECONDS' pick
                        // the same unit.
                        units = SharedConstants.PropTimeUnits.valueOf(args[++i].toUpperCase());
                    }
                    catch (Exception e)
                    {
                        usage("Not a valid timstamp unit type.");
                    }
                }
                else if (option.equalsIgnoreCase("-synctime") && i + 1 < args.length)
                {
                    // The timestamp takes whatever units are current at this point, so -units has
                    // to appear earlier on the line to affect it.
                    lastSuncTime = new Timestamp(args[++i],  units);
                }
                else if (option.startsWith("-"))
                {
                    // Any other dash argument is rejected, including a value-taking option left
                    // without its value.
                    usage("Unknown option: " + option);
                }
                else
                {
                    // Every non-option argument is collected as an output path; how many there are
                    // is checked after parsing.
                    files.add(new File(option));
                }
            }
        }
        catch (Throwable t)
        {
            // Exceptions not handled above, such as a bad UUID or sync-time string, are reported
            // together with the option being processed, because option holds the option name
            // rather than its value.
            usage("Problem procssing " + option + " command line option:\n    " +
                  ExceptionUtil.toString(t));
        }

        // Do some simple validation.

        
        if (serverSigner == null)
        {
            // serverSigner is assigned after backOfficeSigner in the -id block, so a non-null
            // value here means that block ran through both assignments.
            usage("You must supply a valid publisher identity with the -id option.");
        }
        if (target == null)
        {
            usage("You must supply a target host ID with -target option.");
        }
        if (files.size() != 1)
        {
            // Exactly one output path is required; none or two both exit.
            usage("Wrong number of files supplied.");
        }
        if (lastSuncTime == null)
        {
            // Without -synctime the acknowledgment carries time 0 in the current units.
            lastSuncTime = new Timestamp(0L, units);
        }

        // Build the sync acknowledgment record.

        boolean backOffice = source.equals("BACK_OFFICE");
        // Only a source of exactly BACK_OFFICE (case-sensitive) signs with the back-office signer.
        // Any other source, for example -source host42, uses the client-server signer, and the
        // block below marks the record as server-signed.
        SyncAcknowledgmentRecord ack =
              new SyncAcknowledgmentRecord(backOffice ? backOfficeSigner : serverSigner,
                                           lastSuncTime);

        if (!backOffice)
        {
            ack.setSignatureSource(SharedConstants.PropSigSource.SERVER);
            ack.setServer(true);
        }

        
        // Each ID keeps its own separately chosen type. The target type stays the back-office ID
        // type unless -targetIdtype is given, even when the target ID differs.
        ack.setSourceId(source);
        ack.setSourceIdType(sourceIdType);
        ack.setTargetId(target);
        ack.setTargetIdType(targetIdType);

        // Add host UUID if specified.

        if (hostUUID != null) ack.setHostUUID(hostUUID);

        // Output to binary output file.

        File binFile = files.get(0);
        // The output file is created or overwritten, and try-with-resources closes the stream even
        // if serialization throws.
        try (FileOutputStream os = new FileOutputStream(binFile))
        {
            ack.serialize(os);
        }
    }

    
    /**
     * Short form that prints the message and syntax without the per-option descriptions.
     */
    private static void usage(String message)
    {
        usage(message, false);
    }

    /**
     * Prints the message and syntax to standard error, adds the option details when full is true,
     * and always ends with exit status 1, even for -help, so callers never continue past it.
     */
    private static void usage(String message, boolean full)
    {
        System.err.println(message);
        System.err.println();
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    syncackutil -help | -id id-file -target host-id");
        System.err.println("                    [-uuid host-uuid] [-units unit-type]");
        System.err.println("                    [-targetidtype id-type] [-source host-id]");
        System.err.println("                    [-sourceidtype id-type] [-synctime microsecs]");
        System.err.println("                    ack-file");
        if (full)
        {
            System.err.println();
            System.err.println("where:");
            System.err.println();
            System.err.println("    -help                  Prints this help information and exits.");
            System.err.println();
            System.err.println("    -id id-file            File containing back-office publisher identity.");
            System.err.println();
            System.err.println("    -uuid host-uuid        The host UUID.");
            System.err.println();
            System.err.println("    -source host-id        The source host ID. Defaults to BACK_OFFICE");
            System.err.println();
            System.err.println("    -sourceidtype id-type  The host ID type, defaults to string if");
            System.err.println("                           not specified. Supported ID types are:");
            System.err.println();
            // The supported type names come from HostId using the given indent prefix and are
            // lower-cased to match the option spelling shown.
            System.err.println(HostId.getSupportedIdTypeNames("                               ", 80).toLowerCase());
            System.err.println();
            System.err.println("                           The type name specified can be shortened as");
            System.err.println("                           long as it remains unambiguous.");
            System.err.println();
            System.err.println("    -target host-id        The target host ID.");
            System.err.println();
            System.err.println("    -targetidtype id-type  The target host ID type, defaults to string if");
            System.err.println("                           not specified. Supported ID types are:");
            System.err.println();
            System.err.println(HostId.getSupportedIdTypeNames("                               ", 80).toLowerCase());
            System.err.println();
            System.err.println("                           The type name specified can be shortened as");
            System.err.println("                           long as it remains unambiguous.");
            System.err.println();
            System.err.println("    -units unit-type       The units for the -synctime option.  Must be");
            System.err.println("                           before that option.  Possible units are");
            System.err.println("                           microseconds, milliseconds, seconds and sequence.");
            System.err.println("                           If not specifed, defaults to microseconds.");
            System.err.println();
            System.err.println("    -synctime microsecs    The time-stamp to use in the message.  If not");
            System.err.println("                           specified then the system time (in microseconds");
            System.err.println("                           since midnight January 1, 1970 UTC) will be used.");
            System.err.println();
            System.err.println("    ack-file               Output binary acknowledgment file.");
            System.err.println();
            System.err.println("    Timestamp options can alternatively be specified as 'm/d/y' or");
            System.err.println("    'm/d/y h:m (AM|PM)'.  In some locales the date will be interpreted");
            System.err.println("    as d/m/y.  The month is specified as a number, not a month name.");
        }
        else
        {
            System.err.println("   Use -help option to get full option descriptions.");
        }
        System.exit(1);
    }
}
