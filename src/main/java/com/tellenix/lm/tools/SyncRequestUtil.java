/*
 * Builds a signed sync request from command-line options and either writes it to one binary file
 * or sends it to one server URL. main parses the arguments and loads a back-office identity that
 * supplies the vendor name, the identity name and two signers. The sync time comes from -synctime
 * or, when -storage is given, from a properties file. A server response is parsed, saved or
 * printed, and its signature is checked against the back-office signer and then the client-server
 * signer. For a sync message with at least one client, the last client's update time and units are
 * written back to the storage file for the next run.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.ClientSync;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.StringUtil;
import com.tellenix.lm.binary.SyncMessageRecord;
import com.tellenix.lm.binary.SyncRequestRecord;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Properties;

public class SyncRequestUtil
{
    /**
     * Not needed by main; main and both usage overloads are static.
     */
    public SyncRequestUtil()
    {
    }

    /**
     * Positional arguments that start with http: or https: become URLs, and all others become
     * files. Three combinations are accepted: one file writes the request, one URL sends it and
     * prints the response, and one URL plus one file sends it and saves the response.
     */
    public static void main(String[] args) throws IOException, FlxException
    {
        Signer backOfficeSigner = null;
        Signer serverSigner = null;
        File storageFile = null;
        ArrayList<File> files = new ArrayList<File>();
        ArrayList<URL> urls = new ArrayList<URL>();
        String vendor = null;
        String identity = null;
        byte[] hostUUID = null;
        String source = null;
        SharedConstants.HostIdType sourceIdType = SharedConstants.HostIdType.STRING;
        // The target defaults to BACK_OFFICE with the back-office ID type; -target and
        // -targetIdtype replace these values.
        String target = "BACK_OFFICE";
        SharedConstants.HostIdType targetIdType =
                                SyncMessageRecord.BACK_OFFICE_ID_TYPE;
        // Upper record count placed in the request; -max replaces it.
        int maxRecords = 100;
        SharedConstants.PropTimeUnits units = SharedConstants.PropTimeUnits.MICROSECONDS;
        Timestamp syncTime = null;
        String option = null;

        try
        {
            for (int i = 0; i < args.length; ++i)
            {
                option = args[i];
                if (option.equalsIgnoreCase("-help"))
                {
                    usage("Generates a sync request message.", true);
                }
                else if (option.equals("-id") && i + 1 < args.length)
                {
                    File idFile = new File(args[++i]);
                    if (!idFile.exists())
                    {
                        usage("Identity file does not exist: " + idFile.getPath());
                    }

                    // Any failure reading the identity or creating a signer is reported as a
                    // signer error and exits.
                    try
                    {
                        PublisherIdentityRecord id = new PublisherIdentityRecord();
                        try (FileInputStream idIn = new FileInputStream(idFile))
                        {
                            id.parseAll(idIn);
                        }
                        // Only a back-office identity is accepted, and one identity supplies the
                        // names and both signers.
                        if (id.getIdentityType() != PublisherIdentityRecord.IdentityType.BackOffice)
                        {
                            usage("Must supply back-office publisher identity.");
                        }
                        // The publisher name becomes the request's vendor and is required later;
                        // the identity name is added to the request only if it is non-empty.
                        identity = id.getName();
                        vendor = id.getPublisherName();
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
                        // The name is upper-cased before lookup, so 'milliseconds' matches as
                        // well.
                        units = SharedConstants.PropTimeUnits.valueOf(args[++i].toUpperCase());
                    }
                    catch (Exception e)
                    {
                        usage("Not a valid timstamp unit type.");
                    }
                }
                else if (option.equalsIgnoreCase("-synctime") && i + 1 < args.length)
                {
                    // The timestamp takes the units current at this point, so -units must come
                    // first to affect it.
                    syncTime = new Timestamp(args[++i],  units);
                }
                else if (option.equalsIgnoreCase("-max") && i + 1 < args.length)
                {
                    // For example, -max 250 asks for at most 250 records. A non-numeric value
                    // throws NumberFormatException, which the catch below reports against -max.
                    maxRecords = Integer.parseInt(args[++i]);
                }
                else if (option.equalsIgnoreCase("-storage") && i + 1 < args.length)
                {
                    // Only the path is recorded here; the file is read after parsing and may be
                    // rewritten after a signed sync response.
                    storageFile = new File(args[++i]);
                }
                else if (option.startsWith("-"))
                {
                    // Any other dash argument is rejected, including a value-taking option given
                    // as the last argument.
                    usage("Unknown option: " + option);
                }
                else if (option.startsWith("http:") || option.startsWith("https:"))
                {
                    // Malformed URL text throws here, and the catch below reports it with the
                    // argument itself.
                    urls.add(new URL(option));
                }
                else
                {
                    files.add(new File(option));
                }
            }
        }
        catch (Throwable t)
        {
            // Exceptions not handled above, such as a bad UUID or sync-time string, are reported
            // with the option being processed.
            usage("Problem procssing " + option + " command line option:\n    " +
                  ExceptionUtil.toString(t));
        }

        // Do some simple validation.

        if (source == null)
        {
            // The source ID has no default and must be given.
            usage("You must supply a source device ID with -source option.");
        }

        // vendor and both signers are set only inside a successful -id block, so a missing or
        // failed identity stops here.
        if (serverSigner == null || backOfficeSigner == null || vendor == null)
        {
            usage("You must supply a valid publisher identity with the -id option.");
        }

        // For example, one file plus one URL passes, while two files, two URLs or no positional
        // argument at all fails.
        if (files.size() > 1 || urls.size() > 1 || files.size() + urls.size() == 0)
        {
            usage("Wrong number of files/URLs supplied.");
        }

        // When -storage is given, syncTime is replaced unconditionally, so any -synctime value is
        // ignored.
        if (storageFile != null)
        {
            // Get units and timestamp from untrusted storage.

            Properties store = new Properties();
            // A missing storage file is not an error; the empty Properties then give time 0 in the
            // current units.
            if (storageFile.exists())
            {
                try (FileInputStream storeIn = new FileInputStream(storageFile))
                {
                    store.load(storeIn);
                }
            }
            String unitStr = store.getProperty("units");
            // valueOf here is case-sensitive, unlike the -units option. The stored text is written
            // from the saved sync time's units below.
            if (unitStr != null) units = SharedConstants.PropTimeUnits.valueOf(unitStr);
            // For example, a file holding lastSyncTime=1700 gives a timestamp of 1700 in the
            // stored units, or in the -units value when no units key is present; a non-numeric
            // value throws NumberFormatException.
            long time = Long.parseLong(store.getProperty("lastSyncTime", "0"));
            syncTime = new Timestamp(time, units);
        }

        if (syncTime == null)
        {
            // Without -synctime or -storage the request asks from time 0.
            syncTime = new Timestamp(0L, units);
        }

        // Build the sync request record.

        SyncRequestRecord req = new SyncRequestRecord(serverSigner, vendor, maxRecords, syncTime);
        // The request is always signed with the client-server signer and carries the vendor,
        // record limit and sync time passed to its constructor.
        req.setSourceId(source);
        req.setSourceIdType(sourceIdType);
        req.setTargetId(target);
        req.setTargetIdType(targetIdType);

        // Add client identity if specified.

        if (identity != null && identity.length() > 0)
        {
            req.setIdentityName(identity);
        }

        // Add host UUID if specified.

        if (hostUUID != null) req.setHostUUID(hostUUID);

        // With no URL, the count check guarantees exactly one file, so files.get(0) is present.
        if (urls.size() == 0)
        {
            // Output to binary output file.

            File binFile = files.get(0);
            try (FileOutputStream os = new FileOutputStream(binFile))
            {
                req.serialize(os);
            }
        }
        else
        {
            // Send to server.

            URLConnection conn = null;
            try
            {
                URL url = urls.get(0);
                // Setting doOutput on an HTTP connection turns the request into a POST, and the
                // serialized request becomes its body, sent as raw octets.
                conn = url.openConnection();
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", "application/octet-stream");

                OutputStream os = conn.getOutputStream();
                req.serialize(os);
                // The body stream is closed before getInputStream is called to read the reply.
                os.close();
            }
            catch (Exception e)
            {
                // A failure opening the connection or writing the body ends the process with
                // status 1 before any response is read.
                System.err.println("Problem sending request to server:\n    " +
                                   e.getLocalizedMessage());
                System.exit(1);
            }

            // Get result.

            Record response = new Record();
            boolean failed = false;
            try
            {
                // An HTTP error status or a parse failure is caught and flagged, and whatever the
                // record holds is still written or printed below before exiting.
                try (InputStream responseIn = conn.getInputStream())
                {
                    response.parseAll(responseIn);
                }
            }
            catch (Exception e)
            {
                failed = true;
                System.err.println("Problem getting response:\n    " +
                                   e.getLocalizedMessage());
            }

            // Output response to binary output file or print it.

            if (files.size() == 1)
            {
                // With a response file, the raw record is serialized to it; otherwise a compact
                // form goes to standard output.
                File binFile = files.get(0);
                try (FileOutputStream os = new FileOutputStream(binFile))
                {
                    response.serialize(os);
                }
            }
            else
            {
                response.print(System.out, Record.PrintMode.COMPACT);
            }

            // The exit comes only after the output step, so whatever was received can still be
            // inspected.
            if (failed) System.exit(1);

            Record.PropertyMap props = null;
            // An empty response ends the run with status 0 and leaves the storage file unchanged.
            if (response.getRecordCount() == 0)
            {
                System.out.println("Null response received.");
                System.exit(0);
            }
            else
            {
                // Only the first record's properties are used for the storage update.
                props = response.getProperties(0);
            }

            // Now that the response was printed/sent,  validate the signature.  Some responses may
            // be unsigned, so that may not be an error.

            if (!response.haveSignature())
            {
                // An unsigned response is reported but does not stop the storage update.
                System.out.println("Response is not signed.");
            }
            else if (response.isSignatureValid(backOfficeSigner))
            {
                // The back-office signer is tried first, then the client-server signer with the
                // SERVER signature source. If both fail, the run exits with status 1 and the
                // storage file is not touched.
                System.out.println("Response has valid back-office signature.");
            }
            else if (serverSigner != null && response.isSignatureValid(serverSigner, SharedConstants.PropSigSource.SERVER))
            {
                System.out.println("Response has valid client-server signature.");
            }
            else
            {
                System.err.println("Response has invalid signature.");
                System.exit(1);
            }

            // Save device sync time in properties if in storage

            if (storageFile != null && props != null)
            {
                // Only sync messages update storage; other response types leave the file as it
                // was.
                if (props.isMessageType(SharedConstants.PropMessageType.SYNC_MESSAGE))
                {
                    SyncMessageRecord resp = new SyncMessageRecord(props);
                    ClientSync[] devices = resp.getClients();
                    if (devices.length == 0)
                    {
                        // A message with no clients is reported as a finished sync, and the stored
                        // time is kept.
                        System.out.println("Response empty; sync completed.");
                    }
                    else
                    {
                        // A fresh Properties replaces the whole file, so only the two keys set
                        // next remain.
                        Properties store = new Properties();
                        // The last client in the list provides the new sync time, stored in its
                        // own units, and those units are saved next to it.
                        Timestamp lastUpdate = devices[devices.length - 1].getLastUpdateTime();
                        store.setProperty("lastSyncTime", Long.toString(lastUpdate.getTime()));
                        store.setProperty("units", lastUpdate.getUnits().toString());

                        try (FileOutputStream storeOut = new FileOutputStream(storageFile))
                        {
                            // Properties.store writes the given text as a comment header line
                            // ahead of the keys.
                            store.store(storeOut, "untrusted storage");
                        }
                    }
                }
            }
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
        System.err.println("    syncrequestutil -help | -id id-file -source device-id");
        System.err.println("                    [-uuid device-uuid]");
        System.err.println("                    [-sourceidtype id-type] [-target device-id]");
        System.err.println("                    [-targetidtype id-type] [-max count] [-units unit-type]");
        System.err.println("                    [-synctime units | -storage file]");
        System.err.println("                    request-file | server-url [response-file]");
        if (full)
        {
            System.err.println();
            System.err.println("where:");
            System.err.println();
            System.err.println("    -help                  Prints this help information and exits.");
            System.err.println();
            System.err.println("    -id id-file            File containing back-office publisher identity.");
            System.err.println();
            System.err.println("    -uuid device-uuid      The device UUID.");
            System.err.println();
            System.err.println("    -source device-id      The source device ID.");
            System.err.println();
            System.err.println("    -sourceidtype id-type  The device ID type, defaults to string if");
            System.err.println("                           not specified. Supported ID types are:");
            System.err.println();
            // The supported type names come from HostId using the given indent prefix and are
            // lower-cased to match the option spelling.
            System.err.println(HostId.getSupportedIdTypeNames("                               ", 80).toLowerCase());
            System.err.println();
            System.err.println("                           The type name specified can be shortened as");
            System.err.println("                           long as it remains unambiguous.");
            System.err.println();
            System.err.println("    -target device-id      The target device ID.  Defaults to BACK_OFFICE");
            System.err.println();
            System.err.println("    -targetidtype id-type  The target device ID type, defaults to string if");
            System.err.println("                           not specified. Supported ID types are:");
            System.err.println();
            System.err.println(HostId.getSupportedIdTypeNames("                               ", 80).toLowerCase());
            System.err.println();
            System.err.println("                           The type name specified can be shortened as");
            System.err.println("                           long as it remains unambiguous.");
            System.err.println();
            System.err.println("    -max count             The maximum number of records to return.");
            System.err.println("                           Defaults to 100 if omitted.");
            System.err.println();
            System.err.println("    -units unit-type      The units for the -synctime option.  Must be");
            System.err.println("                          before that option.  Possible units are");
            System.err.println("                          microseconds, milliseconds, seconds and sequence.");
            System.err.println("                          If not specifed, defaults to microseconds.");
            System.err.println();
            System.err.println("    -storage file         A .properties file containing the time-stamp to");
            System.err.println("                          use in the message (0 will be used if the file");
            System.err.println("                          does not contain a timestamp or does not exist).");
            System.err.println("                          The contents of the file will be updated with a new");
            System.err.println("                          timestamp if a valid response is received.");
            System.err.println("                          The units are also recorded in the storage file.");
            System.err.println();
            System.err.println("    -synctime units        The time-stamp to use in the message.  If not");
            System.err.println("                           specified then defaults to 0.");
            System.err.println();
            System.err.println("    request-file           Output binary request file.");
            System.err.println();
            System.err.println("    server-url             URL of back-office server. The request will be");
            System.err.println("                           POSTed to this URL and the response received");
            System.err.println("                           will be parsed and the signature verified.");
            System.err.println();
            System.err.println("    response-file          Output binary response file.  If no output file is");
            System.err.println("                           specified the response will be printed.");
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
