/*
 * Reads sync message files, or directories of them, orders them by last-sync time, POSTs each
 * parsed record in turn to a back-office URL, and writes the server's reply to the last input
 * message to a binary file. `main` parses the options, then calls `sortInputs`, which hands each
 * file to `addMessageFile` to fill a `TreeMap` keyed by microseconds, and then sends each record
 * through `sendMessage`. When `-id` supplies a signer, each input file's server signatures are
 * checked before anything is sent. After the inputs, a server-signed offline message carrying the
 * last message's next sync time is posted, and it must get an empty reply. Bad options and failed
 * parsing, sending or checking end the process with status 1.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.SyncMessageRecord;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * Off-line synchronization code.  Used to process off-line or
 * intermittent-network off-line sync messages uploading them
 * to the back-office server for management.
 */
public class OfflineSyncTool {
    /**
     * Directory scans keep names ending in either suffix, compared on the lower-cased name, so
     * "MSG.BIN" and "a.FNESYNC" both qualify.
     */
    private static final String BIN_FILE_SUFFIX = ".bin";
    private static final String SYNC_FILE_SUFFIX = ".fnesync";

    public static void main(String[] args) throws Exception {
        // Holds the argument being processed so that the outer catch can name it in its message.
        String option = null;
        ArrayList<File> inFiles = new ArrayList<File>();
        // The defaults for the output file and server URL match those given in the usage text.
        File outFile = new File("syncack.bin");
        URL url = new URL("http://localhost:8888/tellenix/deviceservices");
        String vendor = null;
        String identity = null;
        Signer serverSigner = null;
        try {
            for (int i = 0; i < args.length; i++) {
                option = args[i];
                if (option.equalsIgnoreCase("-help")) {
                    // `usage` calls System.exit, so no later arguments are processed.
                    usage("Sends off-line sync files to back office.");
                } else if (option.equalsIgnoreCase("-url") && i+1 < args.length) {
                    url = new URL(args[++i]);
                } else if (option.equalsIgnoreCase("-out") && i+1 < args.length) {
                    outFile = new File(args[++i]);
                } else if (option.equals("-id") && i+1 < args.length) {
                    File idFile = new File(args[++i]);
                    if (!idFile.exists()) {
                        usage("Identity file does not exist: " + idFile.getPath());
                    }
                    // Any failure while reading the identity or building the signer is reported as
                    // "Can't create signer".
                    try {
                        PublisherIdentityRecord id = new PublisherIdentityRecord();
                        try (FileInputStream in = new FileInputStream(idFile)) {
                            id.parseAll(in);
                        }
                        if (id.getIdentityType() != PublisherIdentityRecord.IdentityType.BackOffice
                                && id.getIdentityType() != PublisherIdentityRecord.IdentityType.ClientServer) {
                            usage("Must supply client-server or back-office publisher identity.");
                        }
                        identity = id.getName();
                        vendor = id.getPublisherName();
                        // The same CLIENT_SERVER signer validates the input files and signs the
                        // closing message sent after them.
                        serverSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.CLIENT_SERVER);
                    } catch (Exception e) {
                        usage("Can't create signer: "  + e);
                    }
                } else if (option.startsWith("-")) {
                    usage("Unknown option: " + option);
                } else {
                    // Non-option arguments are taken as files or directories; a path that cannot
                    // be opened makes `addMessageFile` exit.
                    inFiles.add(new File(option));
                }
            }
        } catch (Exception e) {
            // Catches failures such as a malformed "-url" value.
            usage("Problem procssing " + option + " command line option:\n    " + e);
        }
        // Sorting happens before the empty check, so a directory with no matching files, or files
        // whose first record is not a sync message, also lead to usage.
        Collection<File> sorted = sortInputs(inFiles, serverSigner);
        if (sorted.size() == 0) {
            usage("Please supply at least one sync message file or directory.");
        }
        // Only the last reply is kept for writing, and `syncMessage` ends as the last message
        // sent; the closing message copies its fields.
        Record response = null;
        SyncMessageRecord syncMessage = null;
        for (File inFile : sorted) {
            InputStream is = new FileInputStream(inFile);
            Record.PropertyMap props;
            // `parseOne` returns null at the end of the stream, and each record is parsed into a
            // fresh `Record`. Every record in a file is sent in order, and each must get a
            // non-empty reply.
            for (Record message = new Record(); null != (props = message.parseOne(is)); message = new Record()) {
                syncMessage = new SyncMessageRecord(props);
                response = sendMessage(syncMessage, url, ExpectedResponse.RESPONSE);
            }
            is.close();
        }
        // The closing message is built only when at least one message was sent and an identity was
        // given.
        if (null != syncMessage && null != serverSigner) {
            Timestamp nextTime = syncMessage.getNextSyncTime();
            SyncMessageRecord msg = new SyncMessageRecord(serverSigner, vendor);
            if (null != identity && identity.length() > 0) {
                msg.setIdentityName(identity);
            }
            msg.setSourceId(syncMessage.getSourceId());
            msg.setSourceIdType(syncMessage.getSourceIdType());
            msg.setSignatureSource(SharedConstants.PropSigSource.SERVER);
            msg.setServer(true);
            // Both the last-sync and message times take the next sync time from the final input
            // message.
            msg.setLastSyncTime(nextTime);
            msg.setMessageTime(nextTime);
            msg.setOffline(true);
            // This reply is not stored, so the output file still holds the reply to the last input
            // message.
            sendMessage(msg, url, ExpectedResponse.NULL);
        }
        try (FileOutputStream os = new FileOutputStream(outFile)) {
            response.serialize(os);
        }
    }

    /**
     * Expands directories one level, because `listFiles` does not recurse, then flattens the map
     * in ascending key order. For example, files with times 300, 100 and 100 come out as the two
     * 100 files in the order they were added, followed by the 300 file.
     */
    private static Collection<File> sortInputs(ArrayList<File> inFiles, Signer serverSigner) {
        TreeMap<Long, List<File>> sorted = new TreeMap<Long, List<File>>();
        for (File inFile : inFiles) {
            if (inFile.isDirectory()) {
                File[] dirFiles = inFile.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        String lcName = name.toLowerCase();
                        return lcName.endsWith(BIN_FILE_SUFFIX) || lcName.endsWith(SYNC_FILE_SUFFIX);
                    }
                });
                for (File dirFile : dirFiles) {
                    addMessageFile(sorted, dirFile, serverSigner);
                }
            } else {
                addMessageFile(sorted, inFile, serverSigner);
            }
        }
        // flatten in last-sync-time order
        Collection<File> inputs = new LinkedList<File>();
        // `TreeMap.values()` iterates in ascending key order, and each list keeps its files in the
        // order they were added.
        for (List<File> list : sorted.values()) {
            inputs.addAll(list);
        }
        return inputs;
    }

    /**
     * Reads only the first record of the file to get its sort key. A file whose first record is
     * not a sync message is skipped without notice, and any exception, including a parse failure,
     * ends the process.
     */
    private static void addMessageFile(TreeMap<Long, List<File>> sorted, File inFile, Signer serverSigner) {
        Record response = new Record();
        try {
            InputStream is = new FileInputStream(inFile);
            Record.PropertyMap props = response.parseOne(is);
            is.close();
            if (props.isMessageType(SharedConstants.PropMessageType.SYNC_MESSAGE)) {
                SyncMessageRecord msg = new SyncMessageRecord(props);
                // Signatures are checked only when a signer exists, and only the SERVER signature
                // source is validated.
                if (serverSigner != null && !msg.areSignaturesValid(serverSigner, SharedConstants.PropSigSource.SERVER)) {
                    System.err.println("Invalid signatures present.");
                    System.exit(1);
                }
                long time = msg.getLastSyncTime().getMicroseconds();
                List<File> list;
                // Files with equal times are all kept; the warning names the first file that was
                // stored under that time.
                if (sorted.containsKey(time)) {
                    list = sorted.get(time);
                    System.err.println("Warning: file " + inFile + " has duplicate timestamp with " + list.get(0) + ".");
                } else {
                    sorted.put(time, list = new LinkedList<File>());
                }
                list.add(inFile);
            }
        } catch (Exception e) {
            System.err.println("Problem parsing file, " + inFile + ":\n    " + e.getLocalizedMessage());
            System.exit(1);
        }
    }

    /**
     * States whether a reply must contain records (RESPONSE) or must contain none (NULL).
     */
    private enum ExpectedResponse {
        NULL,
        RESPONSE
    }

    /**
     * Writes the serialized message as the request body, which an HTTP connection sends as a POST
     * once output is enabled, then parses the whole reply. Any failure to send or read ends the
     * process, so `conn` is set by the time it is read.
     */
    private static Record sendMessage(SyncMessageRecord msg, URL url, ExpectedResponse expected) {
        URLConnection conn = null;
        try {
            conn = url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches (false);
            conn.setRequestProperty("Content-Type", "application/octet-stream"); // binary message
            OutputStream os = conn.getOutputStream();
            msg.serialize(os);
            os.close();
        } catch (Exception e) {
            System.err.println("Problem sending request to server:\n    " + e.getLocalizedMessage());
            System.exit(1);
        }

        Record response = new Record();
        try {
            InputStream is = conn.getInputStream();
            response.parseAll(is);
            is.close();
        } catch (Exception e) {
            System.err.println("Problem getting response:\n    " + e.getLocalizedMessage());
            System.exit(1);
        }

        // A reply whose record count does not match `expected` is reported on standard output and
        // ends the process.
        if (expected == ExpectedResponse.RESPONSE) {
            if (response.getRecordCount() == 0) {
                System.out.println("Unexpectged null response received.");
                System.exit(1);
            }
        } else {
            if (response.getRecordCount() != 0) {
                System.out.println("Expected null response.");
                response.print(System.out);
                System.exit(1);
            }
        }
        return response;
    }

    /**
     * Prints the message and the full help, then exits with status 1, including when it is called
     * for "-help".
     */
    private static void usage(String message) {
        System.err.println(message);
        System.err.println();
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    offlinesynctool -help | [-id id-file] [-out response-file]");
        System.err.println("                    [-url server-url] input-messages ... ");
        System.err.println();
        System.err.println("where:");
        System.err.println();
        System.err.println("    -help                 Prints this help information and exits.");
        System.err.println();
        System.err.println("    -id id-file           Optional file containing publisher identity used");
        System.err.println("                          to check signatures in message files. Either a");
        System.err.println("                          back-offce or server identity is acceptable.  If");
        System.err.println("                          present, message will have signatures checked and");
        System.err.println("                          an empty message will be synthesized to close the");
        System.err.println("                          session at the end and start processing immediately.");
        System.err.println();
        System.err.println("    -url server-url       URL of back-office server. The request will be");
        System.err.println("                          POSTed to this URL and the last response received");
        System.err.println("                          will be saved.  Defaults to");
        System.err.println("                          'http://localhost:8888/tellenix/deviceservices'.");
        System.err.println();
        System.err.println("    -out response-file    Output binary response file.  Defaults to");
        System.err.println("                          'syncack.bin' in the current directory.");
        System.err.println();
        System.err.println("    input-messages        Input sync message file(s) or directory.");
        System.err.println("                          If a directory, all sync messages in that");
        System.err.println("                          directory will be read.");
        System.exit(1);
    }
}
