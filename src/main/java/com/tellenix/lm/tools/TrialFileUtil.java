/*
 * Command-line tool that turns a text license file into a binary trial message. Options set the
 * trial's product, identifiers, expiration, duration and load criterion. An optional back-office
 * publisher identity supplies both the signer and the publisher name. FlexLicenseRecord parses the
 * license file, its features are copied into a TrialRecord set up from the options, and the record
 * is serialized to the output file. Exactly two positional arguments are required, the license
 * file first and the output file second, and validation failures go through usage, which prints
 * help to stderr and exits with status 1.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Feature;
import com.tellenix.lm.binary.FlexLicenseRecord;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.TrialRecord;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class TrialFileUtil {

	/**
	 * Main entry point.
	 * @param args command-line arguments
	 */
	public static void main(String[] args) throws IOException, FlxException
	{
		// Stays null unless -id is given; the same value is passed to both TrialRecord and
		// FlexLicenseRecord.
		Signer signer = null;
		String publisherName = null;
		ArrayList<File> files = new ArrayList<File>();
		String productId = null;
		String expiration = "permanent";
		// The default of 86400 seconds is one day (24 × 60 × 60).
		int duration = 86400;
		int trialId = 1;
		// -once and -always each overwrite this, so whichever appears last on the command line
		// wins.
		SharedConstants.PropPubCriterion criterion = SharedConstants.PropPubCriterion.LOCAL_ONCE;
		boolean legacyVersion = false;
		
		// process command-line
		for (int i = 0; i < args.length; ++i) {
			if (args[i].equalsIgnoreCase("-help")) {
				usage("Creates a binary trial message from a text license file.", true);
			} else if (args[i].equalsIgnoreCase("-id") && i + 1 < args.length) {
				String idFilename = args[++i];
				// A missing file gets a usage message; other I/O failures while reading the
				// identity propagate out of main as IOException, with try-with-resources closing
				// the stream.
				if (!new File(idFilename).exists()) {
					usage("Identity file does not exist: " + idFilename);
				}
				PublisherIdentityRecord id = new PublisherIdentityRecord();
				try (FileInputStream in = new FileInputStream(idFilename)) {
					id.parseAll(in);
				}
				// Only a back-office identity is accepted, matching the BACK_OFFICE signer
				// requested below.
				if (id.getIdentityType() != PublisherIdentityRecord.IdentityType.BackOffice)
					usage("Must supply back-office publisher identity.");
				publisherName = id.getPublisherName();
				signer = SignerFactory.getInstance(id, SignerFactory.SignatureType.BACK_OFFICE);
			} else if (args[i].equalsIgnoreCase("-product") && i + 1 < args.length) {
				productId = args[++i];
			} else if (args[i].equalsIgnoreCase("-expiration") && i + 1 < args.length) {
				expiration = args[++i];
			} else if (args[i].equalsIgnoreCase("-duration") && i + 1 < args.length) {
				// Integer.parseInt is not wrapped here or for -trial, so a non-numeric value ends
				// the run with NumberFormatException rather than a usage message.
				duration = Integer.parseInt(args[++i]);
			} else if (args[i].equalsIgnoreCase("-trial") && i + 1 < args.length) {
				trialId = Integer.parseInt(args[++i]);
			} else if (args[i].equalsIgnoreCase("-once")) {
				criterion = SharedConstants.PropPubCriterion.LOCAL_ONCE;
			} else if (args[i].equalsIgnoreCase("-always")) {
				criterion = SharedConstants.PropPubCriterion.LOCAL_ALWAYS;
			} else if (args[i].equalsIgnoreCase("-legacyFeatureVersioning")) {
				legacyVersion = true;
			} else if (args[i].startsWith("-")) {
				// Any other dash argument, including a known option that is missing its value at
				// the end of the list, is reported as unknown; every other argument is taken as a
				// file name.
				usage("Unknown option: " + args[i]);
			} else {
				files.add(new File(args[i]));
			}
		}
		
		if (productId == null)
			usage("Must specify product id.");
		if (duration < 1)
			usage("Trial duration must be one or more seconds.");
		// 0xFFFF is 65535, so the id fits in 16 unsigned bits; -trial 0 and -trial 70000 are both
		// refused.
		if (trialId < 1 || trialId > 0xFFFF)
			usage("Trial id must be between 1 and 65535.");
		if (files.size() != 2)
			usage("Wrong number of files supplied.");
		// Only the input file's existence is checked; the output file is created or overwritten
		// when the record is serialized.
		File licFile = files.get(0);
		if (!licFile.exists())
			usage("Input file does not exist: " + licFile.getPath());
		File binFile = files.get(1);

		// build the trial record
		TrialRecord record = new TrialRecord(signer);
		record.setProductID(productId);
		record.setPublisherTrialID(trialId);
		record.setPublisherDefinedCriterion(criterion);
		record.setPublisherDefinedDuration(duration);
		record.setTrialExpiration(expiration);
		
		// copy features from license file
		FlexLicenseRecord lr = new FlexLicenseRecord(signer, publisherName);
		// Set before parseLicense so the legacy setting is already in place when feature versions
		// are read.
		if (legacyVersion)
			lr.setLegacyVersionFormat(legacyVersion);
		try {
			try (FileInputStream in = new FileInputStream(licFile)) {
				lr.parseLicense(in);
			}
		} catch (Exception e) {
			// Falls back to the exception's toString when its message is null or empty, so the
			// printed reason always names something.
			String reason = e.getMessage();
			if (reason == null || reason.length() == 0)
				reason = e.toString();
			System.err.println("Problem parsing license file:\n    " + reason);
			System.exit(1);
		}
		// Parse errors and warnings are only reported, and neither stops the run, so a trial is
		// still built from whatever features were parsed.
		List<String> parseErrors = lr.getParseErrors();
		if (!parseErrors.isEmpty()) {
			System.err.println("Errors parsing license file:");
			for (String parseError : parseErrors) {
				System.err.print("    ");
				System.err.println(parseError);
			}
		}
		List<String> parseWarnings = lr.getParseWarnings();
		if (!parseWarnings.isEmpty()) {
			System.err.println("Warnings parsing license file:");
			for (String parseWarning : parseWarnings) {
				System.err.print("    ");
				System.err.println(parseWarning);
			}
		}
		Feature[] features = lr.getFeatures();
		// Only a null feature array is rejected here; each returned feature is then added to the
		// trial record in order.
		if (features == null)
			usage("Must have at least one feature in license file.");
		for (Feature feature : features) {
			record.addFeature(feature);
		}

		// write out the binary message
		try (FileOutputStream os = new FileOutputStream(binFile)) {
			record.serialize(os);
		}
		
		// This check runs after serialize, so without -id the output file has already been written
		// when the usage message is shown and the process exits with status 1.
		if (signer == null)
			usage("Unable to sign output file; use -id option to supply publisher identity.");

	} // main



	/**
	 * Prints out usage information.
	 */
	private static void usage(String message)
	{
		// The short form leaves out the per-option descriptions; only -help asks for the full
		// text.
		usage(message, false);
	} // usage


	/**
	 * Prints out usage information.
	 */
	private static void usage(String message, boolean full)
	{
		PrintStream out = System.err;
		out.println(message);
		out.println();
		out.println("Usage:");
		out.println();
		out.println("    trialfileutil -help | -id id-file -product product-id [-expiration date]");
		out.println("                  [-duration seconds] [-trial trial-id] [-once | -always]");
		out.println("                  [-legacyFeatureVersioning] lic-file binary-file");
		out.println();
		if (full) {
			out.println("where:");
			out.println();
			out.println("    -help                Prints this help information and exits.");
			out.println();
			out.println("    -id id-file          File containing back-office publisher identity.");
			out.println("                         Required to sign output binary file.");
			out.println();
			out.println("    -product product-id  The product id for the trial (required).");
			out.println();
			out.println("    -expiration date     The expiration for the trial. The date");
			out.println("                         is in dd-mmm-yyyy format (e.g. 1-jan-2020)");
			out.println("                         or can be 'permanent' (the default).");
			out.println("                         The expiration is the last date a trial");
			out.println("                         can be started.");
			out.println();
			out.println("    -duration seconds    The duration in seconds for the trial (default 1 day).");
			out.println("                         This is the length of the trial, once it is started.");
			out.println("                         The value cannot be 0 or negative.");
			out.println();
			out.println("    -trial trial-id      The trial id for the trial. It must be in the range");
			out.println("                         1-65535.  The default is 1.");
			out.println();
			out.println("    -once                The trial can only be loaded once on a device.");
			out.println("                         This is the default unless -always specified.");
			out.println();
			out.println("    -always              The trial can always be loaded on a device.");
			out.println();
			out.println("    -legacyFeatureVersioning");
			out.println("                         Interpret feature versions as legacy format,");
			out.println("                         converting them to TelleNix Embedded format.");
			out.println();
			out.println("    lic-file             Text format license file to get features from.");
			out.println();
			out.println("    binary-file          Output binary trial file.");
		} else {
			out.println("    Use -help option to get full option descriptions.");
		}

		// Always exits with status 1, including after the full -help text.
		System.exit(1);
	} // usage


} // class TrialFileUtil
