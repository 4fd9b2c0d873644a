/*
 * Re-signs a binary message file with a publisher identity. main collects options and two file
 * paths, parses the input into an XmlRecord, and rewrites the vendor and identity-name properties
 * from the identity. It then asks the record to update its signatures with up to three signers and
 * serializes it to the output file. A signer that cannot be created is passed as null after a
 * warning. Failures in parsing, signing or writing print a message and exit with status 1.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.XmlRecord;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class SignBinary {

    public static void main(String[] args) {

        PublisherIdentityRecord id = null;
        Signer backOfficeSigner = null;
        Signer clientServerSigner = null;
        Signer clientSigner = null;
        ArrayList<File> files = new ArrayList<File>();
        XmlRecord record = new XmlRecord();
        // True by default so old signatures from the same source are replaced; -keep sets it
        // false, and the value is passed to updateSignatures.
        boolean replaceSource = true;

        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-help")) {
                usage("Converts XML to binary message file.");
            }
            else if (args[i].equalsIgnoreCase ("-id") && i+1 < args.length) {
                String idFilename = args[++i];
                // A missing or unparseable identity file stops the tool through usage, which
                // exits.
                if (!new File(idFilename).exists()) usage("Identity file does not exist: " + idFilename);
                try {
                    id = new PublisherIdentityRecord();
                    try (FileInputStream idIn = new FileInputStream(idFilename)) {
                        id.parseAll(idIn);
                    }
                }
                catch (Exception e) {
                    usage ("Problem loading identity file: " + e);
                }
            }
            else if (args[i].equalsIgnoreCase("-keep")) {
                replaceSource = false;
            }
            else if (args[i].startsWith("-")) {
                // Unrecognised dash arguments stop the tool; every other argument is a file path,
                // kept in the order given.
                usage("Unknown option: " + args[i]);
            }
            else {
                files.add (new File(args[i]));
            }
        }

        // The first path is the input and the second the output; the output is opened only after
        // parsing and signing succeed.
        if (files.size() != 2) usage("Need one input and one output file.");
        File inFile = files.get(0);
        if (!inFile.exists()) usage("Binary input file does not exist: " + inFile.getPath());
        File outFile = files.get(1);

        try {
            try (FileInputStream in = new FileInputStream(inFile)) {
                record.parseAll(in);
            }
        }
        catch (Exception e) {
            // A parse failure is reported and the tool exits without writing the output.
            System.err.println("Unable to parse input file: " + e);
            System.exit(1);
        }

        // The identity is checked only after the input is parsed, so an unreadable input file is
        // reported first.
        if (id == null) usage("Publisher identity needed; use -id option to supply publisher identity.");

        // The property tree of each top-level record is rewritten before signing, so the new
        // values are present when signatures are updated.
        for (int i = 0; i < record.getRecordCount(); i++) {
            updateProperties(record.getProperties(i), id);
        }

        try {
            // Each signer type is tried on its own; if getInstance fails for a type, a warning is
            // printed and that signer stays null for updateSignatures.
            backOfficeSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.BACK_OFFICE);
        }
        catch (Exception e) {
            System.err.println("Warning: no back-office signer available.");
        }
        try {
            clientServerSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.CLIENT_SERVER);
        }
        catch (Exception e) {
            System.err.println("Warning: no client-server signer available.");
        }
        try {
            clientSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.CLIENT);
        }
        catch (Exception e) {
            System.err.println("Warning: no client signer available.");
        }

        try {
            record.updateSignatures(backOfficeSigner, clientServerSigner, clientSigner, replaceSource);
        }
        catch (FlxException e) {
            System.err.println("Problem signing the binary message: " + e);
            System.exit(1);
        }

        try {
            try (FileOutputStream os = new FileOutputStream(outFile)) {
                record.serialize (os);
            }
        }
        catch (Exception e) {
            System.err.println("Unable to write binary file: " + e);
            System.exit(1);
        }
    }

    /**
     * Overwrites VENDOR with the publisher name and IDENTITY_NAME with the identity name, but only
     * where the map already holds a value. It then recurses into the children of every property in
     * every list, so nested maps are treated the same way.
     */
    private static void updateProperties(Record.PropertyMap props, PublisherIdentityRecord id) {
        if (props.haveValue(SharedConstants.PropName.VENDOR)) {
            props.setStringValue(SharedConstants.PropName.VENDOR, id.getPublisherName());
        }
        if (props.haveValue(SharedConstants.PropName.IDENTITY_NAME)) {
            props.setStringValue(SharedConstants.PropName.IDENTITY_NAME, id.getName());
        }
        for (ArrayList<Record.Property> list : props.getAll()) {
            for (Record.Property p : list) {
                Record.PropertyMap children = p.getChildren();
                if (children != null) updateProperties(children, id);
            }
        }
    }


    /**
     * Prints the message and the full option help to standard error and exits with status 1, so no
     * code after a usage call runs.
     */
    private static void usage(String message) {

        System.err.println (message);
        System.err.println ();
        System.err.println ("Usage:");
        System.err.println ();
        System.err.println ("    signbin -help | [-id id-file] [-keep] in-file out-file");
        System.err.println ();

        System.err.println ("where:");
        System.err.println ();

        System.err.println ("    -help              Prints this help information and exits.");
        System.err.println ();

        System.err.println ("    -id id-file        Optional file containing publisher identity");
        System.err.println ("                       used to (re-)sign binary file.");
        System.err.println ("                       Either a client or server identity is acceptable.");
        System.err.println ();

        System.err.println ("    -keep              If specified, keep old signatures from the same source");
        System.err.println ("                       if they have different type or strength. The default");
        System.err.println ("                       is to replace old signatures with the same source.");

        System.err.println ();

        System.err.println ("    in-file            The binary input file.");
        System.err.println ();

        System.err.println ("    out-file           The binary ouput file.");

        System.exit(1);
    }

}
