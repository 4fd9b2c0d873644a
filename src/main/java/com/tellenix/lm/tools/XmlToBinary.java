/*
 * Command-line tool that reads an XML message description into an XmlRecord and writes it out in
 * binary form, optionally re-signing it first. -attr pairs are stored on the record before the XML
 * is parsed, -id loads a publisher identity, and exactly two positional file names give the XML
 * input and the binary output. With an identity, the tool tries to get back-office, client-server
 * and client signers and passes whichever succeeded to updateSignatures, then serializes the
 * record. Each failure prints a message and exits with status 1.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.XmlRecord;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Utility to convert XML to binary. This utility has an option to (re-)sign the binary message.
 */
public class XmlToBinary {

	/**
	 * Program entry point.
	 * @param args command line arguments.
	 */
	public static void main(String[] args)
	{
		// Stays null without -id, in which case the record is written as parsed with no signature
		// update; if -id is repeated, the last file parsed is used.
		PublisherIdentityRecord id = null;
		Signer backOfficeSigner = null;
		Signer clientServerSigner = null;
		Signer clientSigner = null;
		ArrayList<File> files = new ArrayList<File>();
		// Created before argument parsing so -attr values can be stored before the XML is read.
		XmlRecord record = new XmlRecord();
		
		// process command-line
		for (int i = 0; i < args.length; ++i) {
			if (args[i].equalsIgnoreCase("-help")) {
				usage("Converts XML to binary message file.");
			} else if (args[i].equalsIgnoreCase("-id") && i + 1 < args.length) {
				String idFilename = args[++i];
				if (!new File(idFilename).exists()) {
					usage("Identity file does not exist: " + idFilename);
				}
				try {
					id = new PublisherIdentityRecord();
					// Any failure opening or parsing the identity file is reported through usage
					// with the exception text, and the finally block closes the stream whether
					// parseAll succeeds or not.
					FileInputStream idStream = new FileInputStream(idFilename);
					try {
						id.parseAll(idStream);
					} finally {
						idStream.close();
					}
				} catch (Exception e) {
					usage("Problem loading identity file: " + e);
				}
			} else if (args[i].equalsIgnoreCase("-attr") && i + 2 < args.length) {
				// The guard i + 2 < args.length requires both a name and a value to follow; a
				// repeated name is simply passed to setParameter again.
				String s = args[++i];
				record.setParameter(s, args[++i]);
			} else if (args[i].startsWith("-")) {
				// Dash arguments that match no option, or that lack their values, are refused; all
				// other arguments are collected as file names in order.
				usage("Unknown option: " + args[i]);
			} else {
				files.add(new File(args[i]));
			}
		}
		
		// The first file name is the XML input and the second the binary output; any other count
		// is refused.
		if (files.size() != 2)
			usage("Need one input and one output file.");
		File xmlFile = files.get(0);
		if (!xmlFile.exists())
			usage("XML input file does not exist: " + xmlFile.getPath());
		File binFile = files.get(1);

		// read in the XML file
		try {
			// A parse failure is reported and the run exits with status 1.
			FileInputStream xmlStream = new FileInputStream(xmlFile);
			try {
				record.parseXML(xmlStream);
			} finally {
				xmlStream.close();
			}
		} catch (Exception e) {
			System.err.println("Unable to parse XML file: " + e);
			System.exit(1);
		}

		if (id != null) {
			try {
				// The three signer lookups are independent: a failure only prints a warning and
				// leaves that signer null, so updateSignatures may get any mix of null and
				// non-null signers.
				backOfficeSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.BACK_OFFICE);
			} catch (Exception e) {
				System.err.println("Warning: no back-office signer available.");
			}
			try {
				clientServerSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.CLIENT_SERVER);
			} catch (Exception e) {
				System.err.println("Warning: no client-server signer available.");
			}
			try {
				clientSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.CLIENT);
			} catch (Exception e) {
				System.err.println("Warning: no client signer available.");
			}
			try {
				// A signing failure is reported and the run exits with status 1 without writing
				// the output file.
				record.updateSignatures(backOfficeSigner, clientServerSigner, clientSigner, true);
			} catch (FlxException e) {
				System.err.println("Problem signing the binary message: " + e);
				System.exit(1);
			}
		}
		
		try {
			// Write errors are printed to stderr, and the program exits with status 1.
			FileOutputStream os = new FileOutputStream(binFile);
			try {
				// The stream is closed in finally, so a serialize failure still releases the file
				// before the catch below reports it.
				record.serialize(os);
			} finally {
				os.close();
			}
		} catch (Exception e) {
			System.err.println("Unable to write binary file: " + e);
			System.exit(1);
		}
		
	} // main


	/**
	 * Prints out usage information and exits.
	 */
	private static void usage(String message)
	{
		PrintStream out = System.err;
		out.println(message);
		out.println();
		out.println("Usage:");
		out.println();
		out.println("    xmltobin -help | [-id id-file] [-attr name value ...] ");
		out.println("             xml-file binary-file");
		out.println();
		out.println("where:");
		out.println();
		out.println("    -help              Prints this help information and exits.");
		out.println();
		out.println("    -id id-file        Optional file containing publisher identity");
		out.println("                       used to (re-)sign binary file.");
		out.println("                       The acceptable identity types depends on the types");
		out.println("                       of signatures present in the binary file.");
		out.println();
		out.println("    -attr name value   Optional subtitution parameter. References to these");
		out.println("                       parameters in the XML file are of the form ${name}.");
		out.println("                       If there is a reference to a parameter that doesn't");
		out.println("                       have a value defined with this option it will be left");
		out.println("                       as is in the resulting binary.  Only the values of");
		out.println("                       \"value\" attributes of <property> elements are checked");
		out.println("                       for parameter references.");
		out.println("                       This attribute may be specified multiple times.");
		out.println();
		out.println("    xml-file           The XML input file.");
		out.println();
		out.println("    binary-file        The binary ouput file.");
		
		// Exits with status 1 for every message, including -help.
		System.exit(1);
	} // usage

} // class XmlToBinary
