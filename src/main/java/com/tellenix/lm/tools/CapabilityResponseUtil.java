/*
 * Builds a signed binary capability response from command-line options and a text license file,
 * then writes it to an output file. The main method runs in three stages: it collects every option
 * into local variables, it checks those values against each other, and it fills a
 * CapabilityResponseRecord and serializes it. Each bad input goes through usage, which prints help
 * and ends the process with exit status 1, so code after a failed check never runs. Whether a
 * server option was seen decides the response style: served responses use the client-server signer
 * and contain only the features named with -feature, and other responses copy every parsed license
 * feature.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.SharedConstants.ExpirationUnits;
import com.tellenix.lm.SharedConstants.HostIdType;
import com.tellenix.lm.SharedConstants.MachineType;
import com.tellenix.lm.SharedConstants.PropSigSource;
import com.tellenix.lm.SharedConstants.PropStatusCode;
import com.tellenix.lm.binary.CapabilityResponseRecord;
import com.tellenix.lm.binary.DateUtil;
import com.tellenix.lm.binary.Dictionary;
import com.tellenix.lm.binary.Feature;
import com.tellenix.lm.binary.FeatureInfo;
import com.tellenix.lm.binary.FlexLicenseRecord;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.MeteredFeature;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.ServedFeature;
import com.tellenix.lm.binary.StatusList;
import com.tellenix.lm.binary.StringUtil;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;
import com.tellenix.lm.signer.SignerFactory.SignatureType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * A utility for parsing text capability response data and converting the
 * information into a binary response file using the CapabilityResponseRecord
 * class.
 */
public class CapabilityResponseUtil {

    /**
     * @param argv the command-line arguments
     */
    public static void main(String[] argv) throws Exception {
        // Both signers come from the one -id identity file; the one chosen as the response signer
        // is decided after parsing, once it is known whether the response is served.
        Signer boSigner = null;
        Signer csSigner = null;
        String publisherName = null;
        List<File> files = new ArrayList<File>();
        List<String> hosts = new ArrayList<String>();
        HostIdType idType = HostIdType.STRING;
        // Stays null unless -uuid is given, so the record gets a host UUID only on request.
        byte[] hostUUID = null;
        // Default response lifetime is one day, 86400 seconds; -lifetime replaces it with a value
        // in seconds.
        int responseLifetime = 24 * 60 * 60;

        Dictionary dict = new Dictionary();
        StatusList statusList = new StatusList();

        // Zero means no -timestamp or -offset was given; this value is passed unchanged to the
        // record constructor.
        long timeStamp = 0;

        String option = null;
        MachineType machType = MachineType.UNKNOWN;
        Dictionary vmInfo = new Dictionary();
        // Holds the most recent -consumed entry so that a later -version or -lastUpdate can change
        // it.
        MeteredFeature meteredFeature = null;
        List<MeteredFeature> meteredFeatures = new LinkedList<MeteredFeature>();
        // Epoch zero is the default for -lastUpdate; the value is applied only to an entry that
        // already exists.
        Timestamp lastUpdateTime = new Timestamp(0L);
        String meteredVersion = "1.0";

        String serverId = null;
        HostIdType serverIdType = HostIdType.STRING;
        // Set by any server-related option (-server, -serverIdType, -serverName, -primaryURI,
        // -backupURI, -renewInterval, -borrowInterval, -granularity, -feature), so any of them
        // makes the response served.
        boolean served = false;
        String serverName = null;
        String primaryURI = null;
        String backupURI = null;
        // Zero for either interval means the option was not given; the renew interval is then left
        // off the record and no borrow expiration is set.
        int renewInterval = 0;
        int borrowInterval = 0;
        ExpirationUnits granularity = ExpirationUnits.DAY;
        ArrayList<FeatureInfo> featureList = new ArrayList<FeatureInfo>();

        // Both are plain switches with no argument and are read after the whole command line has
        // been parsed.
        boolean legacyVersion = false;
        boolean unsignedFeatures = false;

        String correlationId = null;

        // Any exception thrown while reading an option value is caught below and reported with the
        // option name, so a bad number ends the program with usage instead of a stack trace.
        try {
            for (int i = 0; i < argv.length; i++) {
                // The option flag is saved before its values are read with ++i, so an error
                // message names the flag and not the value.
                option = argv[i];

                // Help also ends through usage with exit status 1, and any options after it are
                // never read.
                if (option.equalsIgnoreCase("-help")) {
                    usage("Generates a capability response message.", true);
                }
                else if (option.equalsIgnoreCase("-id") && i + 1 < argv.length) {
                    // Each value-taking branch checks first that enough arguments remain; if they
                    // don't, the flag falls through to the unknown-option branch, so a trailing
                    // "-id" is reported as an unknown option.
                    String idFilename = argv[++i];
                    if (!new File(idFilename).exists()) {
                        usage("Identity file does not exist: " + idFilename);
                    }
                    PublisherIdentityRecord id = new PublisherIdentityRecord();
                    try (FileInputStream in = new FileInputStream(idFilename)) {
                        id.parseAll(in);
                    }
                    // Only a back-office identity can produce both signers below; any other
                    // identity type ends the program here.
                    if (id.getIdentityType() != PublisherIdentityRecord.IdentityType.BackOffice) {
                        usage("Must supply back-office publisher identity.");
                    }
                    // The back-office signer signs a plain response or the features of a served
                    // one, and the client-server signer signs a served response.
                    boSigner = SignerFactory.getInstance(id, SignatureType.BACK_OFFICE);
                    csSigner = SignerFactory.getInstance(id, SignatureType.CLIENT_SERVER);
                    publisherName = id.getPublisherName();
                }
                else if ((option.equalsIgnoreCase("-host") || option.equalsIgnoreCase("-device")) && i < argv.length - 1) {
                    hosts.add(argv[++i]);
                }
                else if (option.equalsIgnoreCase("-idtype") && i + 1 < argv.length){
                    try {
                        idType = HostId.parseIdType(argv[++i]);
                    }
                    catch (Exception ex){
                        usage(ex.getLocalizedMessage());
                    }
                }
                else if (option.equalsIgnoreCase("-uuid") && i + 1 < argv.length){
                    hostUUID = StringUtil.fromUUID(argv[++i]);
                }
                else if (option.equalsIgnoreCase("-lifetime") && i + 1 < argv.length) {
                    responseLifetime = Integer.parseInt(argv[++i]);
                }
                else if (option.equalsIgnoreCase("-timestamp") && i + 1 < argv.length) {
                    // Sets an absolute time; a later -offset adds to it, while a later -timestamp
                    // replaces any earlier offset.
                    timeStamp = Timestamp.parse(argv[++i]);
                }
                else if (option.equalsIgnoreCase("-offset") && i + 1 < argv.length) {
                    // With no timestamp yet, the offset counts from the current time in epoch
                    // seconds; for example, "-offset 3600" alone gives now plus one hour, and
                    // "-timestamp T -offset 60" gives T plus 60.
                    if (timeStamp == 0) {
                        timeStamp = System.currentTimeMillis() / 1000;
                    }
                    timeStamp += Long.parseLong(argv[++i]);
                }
                else if (option.equalsIgnoreCase("-attr") && i + 2 < argv.length) {
                    String s = argv[++i];
                    addAttribute(dict, s, argv[++i]);
                }
                else if (option.equalsIgnoreCase("-status") && i + 2 < argv.length) {
                    String status = argv[++i];
                    String detail = argv[++i];
                    try {
                        // The code is first matched against the PropStatusCode constant names, a
                        // case-sensitive lookup; if no name matches, it is read as a plain integer
                        // code.
                        statusList.add(PropStatusCode.valueOf(status), detail);
                    }
                    catch (Exception ex) {
                        try {
                            statusList.add(Integer.parseInt(status), detail);
                        }
                        catch (NumberFormatException ex2) {
                            // Reached only when the code is neither a constant name nor an
                            // integer, and it ends the program.
                            usage("Status code not a valid enum or integer: " + status);
                        }
                    }
                }
                else if (option.equalsIgnoreCase("-machine") && i + 1 < argv.length) {
                    try {
                        // Upper-cased before the enum lookup, so "virtual" and "Virtual" both
                        // match.
                        machType = MachineType.valueOf(argv[++i].toUpperCase());
                    }
                    catch (Exception ex2) {
                        usage("Not a valid machine type.");
                    }
                }
                else if (option.equalsIgnoreCase("-vmname") && i + 1 < argv.length) {
                    // Adds the name under the VirtualMachineName key of the VM info dictionary, so
                    // a later -vmattr with that key replaces it.
                    addAttribute(vmInfo, "VirtualMachineName", argv[++i]);
                }
                else if (option.equalsIgnoreCase("-vmattr") && i + 2 < argv.length) {
                    String s = argv[++i];
                    addAttribute(vmInfo, s, argv[++i]);
                }
                else if (option.equalsIgnoreCase("-consumed") && i + 3 < argv.length) {
                    // Takes three values in order: feature name, integer count and feature ID. The
                    // version is the latest -version value seen so far, or 1.0.
                    meteredFeature = new MeteredFeature(
                        argv[++i],
                        meteredVersion,
                        Integer.parseInt(argv[++i]));
                    meteredFeature.setFeatureId(argv[++i]);
                    meteredFeatures.add(meteredFeature);
                }
                else if (option.equalsIgnoreCase("-version") && i + 1 < argv.length) {
                    // The version updates the newest -consumed entry and also becomes the version
                    // for every later -consumed entry.
                    meteredVersion = argv[++i];
                    if (meteredFeature != null) {
                        meteredFeature.setVersion(meteredVersion);
                    }
                }
                else if (option.equalsIgnoreCase("-lastUpdate") && i + 1 < argv.length) {
                    // Only the newest -consumed entry receives this time; given before any
                    // -consumed, it is stored but applied to none.
                    lastUpdateTime = new Timestamp(argv[++i]);
                    if (meteredFeature != null) {
                        meteredFeature.setLastUpdateTime(lastUpdateTime);
                    }
                }
                else if (option.equalsIgnoreCase("-server") && i + 1 < argv.length) {
                    // Required whenever any server option makes the response served; the check
                    // follows parsing.
                    serverId = argv[++i];
                    served = true;
                }
                else if (option.equalsIgnoreCase("-serverIdType") && i + 1 < argv.length){
                    try {
                        serverIdType = HostId.parseIdType(argv[++i]);
                    }
                    catch (Exception ex){
                        usage(ex.getLocalizedMessage());
                    }
                    served = true;
                }
                else if (option.equalsIgnoreCase("-serverName") && i + 1 < argv.length){
                    serverName = argv[++i];
                    served = true;
                }
                else if (option.equalsIgnoreCase("-primaryURI") && i + 1 < argv.length){
                    primaryURI = argv[++i];
                    served = true;
                }
                else if (option.equalsIgnoreCase("-backupURI") && i + 1 < argv.length){
                    backupURI = argv[++i];
                    served = true;
                }
                else if (option.equalsIgnoreCase("-renewInterval") && i + 1 < argv.length){
                    renewInterval = Integer.parseInt(argv[++i]);
                    served = true;
                }
                else if (option.equalsIgnoreCase("-borrowInterval") && i + 1 < argv.length){
                    borrowInterval = Integer.parseInt(argv[++i]);
                    served = true;
                }
                else if (option.equalsIgnoreCase("-granularity") && i + 1 < argv.length){
                    try {
                        // Upper-cased for the enum lookup; the chosen unit scales -borrowInterval
                        // when the expiration is computed.
                        granularity = ExpirationUnits.valueOf(argv[++i].toUpperCase());
                    }
                    catch (Exception ex2) {
                        usage("Not a valid granularity.");
                    }
                    served = true;
                }
                else if (option.equalsIgnoreCase("-feature") && i + 2 < argv.length){
                    // The name is trimmed, so a name of only spaces is refused as empty.
                    String name = argv[++i].trim();
                    if (name.length() == 0) {
                        usage("Non-empty feature name required for -feature option.");
                    }
                    String version = argv[++i];
                    long count = 1;
                    // The count is optional and is taken only when the next argument is all
                    // digits; for example, "-feature f1 2.0 5" gives count 5, and without the 5
                    // the count stays 1.
                    if (i + 1 < argv.length && argv[i + 1].matches("\\d+")) {
                        count = Long.parseLong(argv[++i]);
                    }
                    // Each entry selects one license feature by name and version; features not
                    // listed here are left out of a served response.
                    featureList.add(new FeatureInfo(name, version, count));
                    served = true;
                }
                else if (argv[i].equalsIgnoreCase("-legacyFeatureVersioning")) {
                    legacyVersion = true;
                }
                else if (argv[i].equalsIgnoreCase("-unsignedFeatures")) {
                    unsignedFeatures = true;
                }
                else if (option.equalsIgnoreCase("-correlation") && i + 1 < argv.length){
                    correlationId = argv[++i];
                }
                else if (option.startsWith("-")) {
                    usage("Unknown option: " + option);
                }
                else {
                    files.add(new File(option));
                }
            }
        }
        catch (Throwable ex) {
            // Catches the errors thrown while reading option values, such as a non-numeric
            // -lifetime or -renewInterval value.
            usage("Problem procssing " + option + " command line option:\n    " + ExceptionUtil.toString(ex));
        }

        // The checks run in this order, and the first one that fails ends the program with its
        // message.
        if (hosts.size() < 1 || hosts.size() > 2) {
            usage("You must supply one or two host IDs.");
        }

        if (served && (serverId == null)) {
            usage("You must supply a server ID for a served response with -server option.");
        }

        // Served responses need signed features, because the back-office feature signer is set on
        // the record for them below.
        if (served && unsignedFeatures) {
            usage("Served licenses must have signed features.");
        }

        if (boSigner == null || csSigner == null) {
            usage("Unable to sign reponse file; use -id option to supply publisher identity.");
        }

        // The response signer depends on the style: the client-server signer for served responses,
        // the back-office signer otherwise.
        Signer signer = served ? csSigner : boSigner;

        // The two file arguments keep command-line order: the text license to read comes first,
        // the binary output second.
        if (files.size() != 2) {
            usage("Wrong number of files supplied.");
        }

        File licFile = files.get(0);
        if (!licFile.exists()) {
            usage("Input file does not exist: " + licFile.getPath());
        }

        // The output file is not checked, because it is created or replaced later.
        File binFile = files.get(1);

        // The timestamp is passed even when it is zero.
        CapabilityResponseRecord resp = new CapabilityResponseRecord(signer, responseLifetime, timeStamp);
        // A served response names the server as its source and signature source, and keeps
        // back-office signing for its features.
        if (served) {
            resp.setSourceId(serverId);
            resp.setSourceIdType(serverIdType);
            resp.setSignatureSource(PropSigSource.SERVER);
            resp.setFeatureSigner(boSigner, PropSigSource.BACK_OFFICE);
            if (renewInterval != 0) {
                resp.setRenewInterval(renewInterval);
            }
            if (serverName != null) {
                resp.setServerName(serverName);
            }
            // The backup URI is set only together with a primary URI; a backup given alone is
            // dropped.
            if (primaryURI != null) {
                resp.setServerPrimaryURI(primaryURI);
                if (backupURI != null) {
                    resp.setServerBackupURI(backupURI);
                }
            }
        }
        if (unsignedFeatures) {
            resp.setSignedFeatures(false);
        }
        // The host IDs keep command-line order, and all of them share the single -idtype value.
        resp.setTargetIds(hosts.toArray(new String[hosts.size()]));
        resp.setTargetIdType(idType);
        resp.setMachineType(machType);
        if (hostUUID != null) {
            resp.setHostUUID(hostUUID);
        }
        if (correlationId != null) {
            resp.setCorrelationId(correlationId);
        }

        // Empty dictionaries and lists are left unset on the record, so only the sections that
        // were given get written.
        if (vmInfo.size() > 0) {
            resp.setVmInfo(vmInfo);
        }

        if (dict.size() > 0) {
            resp.setVendorDictionary(dict);
        }

        if (statusList.size() > 0) {
            resp.setStatusList(statusList);
        }

        // Metered entries are added in the order of their -consumed options.
        for (MeteredFeature cf : meteredFeatures) {
            resp.addMeteredFeature(cf);
        }

        // The license parser gets the publisher name from the identity file and is told to accept
        // metered features.
        FlexLicenseRecord lr = new FlexLicenseRecord(null, publisherName);
        lr.setMeteredFeaturesAllowed(true);
        if (legacyVersion) {
            lr.setLegacyVersionFormat(legacyVersion);
        }
        try {
            try (FileInputStream in = new FileInputStream(licFile)) {
                lr.parseLicense(in);
            }
        }
        catch (Exception ex){
            // Some exceptions carry a null or empty message, so the exception's toString is used
            // as the reason.
            String reason = ex.getMessage();
            if (reason == null || reason.length() == 0) {
                reason = ex.toString();
            }
            System.err.println("Problem parsing license file:\n    " + reason);
            // Failing to open or read the license ends the program with status 1, before the
            // output file is touched.
            System.exit(1);
        }
        // Errors reported by the parser are printed but do not stop the run; whatever features it
        // produced are still written.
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

        // A null feature array leaves the response with no features, but the file is still
        // written.
        Feature[] features = lr.getFeatures();
        if (features != null) {
            String expirationDate = null;
            // The borrow expiration counts from the current clock in epoch seconds, not from
            // -timestamp.
            long expires = System.currentTimeMillis() / 1000;
            // The interval is scaled by the chosen unit; for example, borrowInterval 3 with HOUR
            // adds 3*3600 = 10800 seconds.
            if (borrowInterval != 0) {
                switch (granularity) {
                    // Each product is formed in int before it is added to the long, so for days
                    // the interval must stay at 24855 or below to fit.
                    case DAY: expires += borrowInterval * 24 * 60 * 60;
                        break;
                    case HOUR: expires += borrowInterval * 60 * 60;
                        break;
                    case MINUTE: expires += borrowInterval * 60;
                        break;
                    case SECOND: expires += borrowInterval;
                        break;
                }
                // One expiration date is computed once and shared by every served feature.
                expirationDate = DateUtil.makeFlexDate(new Date(expires * 1000), false);
            }
            for (Feature feature : features) {
                if (served) {
                    // Each license feature is checked against every -feature entry, so two
                    // matching entries add the feature twice.
                    for (FeatureInfo fi : featureList) {
                        if (fi.getName().equals(feature.getName())) {
                            // The names must be equal exactly, and the versions are compared with
                            // Feature.compareVersions; for example, "2.0" and the parsed license
                            // version match when it returns 0.
                            if ((Feature.compareVersions(fi.getVersion(), feature.getVersion()) == 0)) {
                                ServedFeature sf = new ServedFeature(feature);
                                // With no borrow interval, no expiration is set on the served
                                // feature, which the help text calls a permanent borrow.
                                if (borrowInterval != 0) {
                                    sf.setExpirationDate(expirationDate);
                                    if (granularity != ExpirationUnits.DAY) {
                                        // Finer than a day: also set the exact expiration time.
                                        Timestamp expiration = new Timestamp(expires);
                                        sf.setExpiration(expiration);
                                    }
                                }
                                // The count from -feature replaces the license count; it is 1 when
                                // the entry gave no count.
                                sf.setCount(fi.getLongCount());
                                // Each served feature carries the server host ID, built from the
                                // same ID and type as the response source.
                                sf.setServerHostId(new HostId(serverIdType, serverId));
                                resp.addServedFeature(sf);
                            }
                        }
                    }
                }
                else {
                    // A plain response copies every parsed license feature as it is.
                    resp.addFeature(feature);
                }
            }
        }

        // The output file is created or truncated only after all parsing succeeded, and it is
        // closed even if serialize throws.
        try (FileOutputStream os = new FileOutputStream(binFile)) {
            resp.serialize(os);
        }
    }

    /**
     * Stores the value as an integer when Integer.parseInt accepts it, and as a string otherwise;
     * for example, "42" and "-3" are integers, while "4.2" and "99999999999" are strings.
     */
    private static void addAttribute(Dictionary dict, String key, String value) {
        try {
            dict.setIntValue(key, Integer.parseInt(value));
        }
        catch (NumberFormatException ex) {
            dict.setStringValue(key, value);
        }
    }

    /**
     * Prints the short help, which ends the process.
     */
    private static void usage(String message) {
        usage(message, false);
    }

    /**
     * Every path ends with System.exit(1), so callers never get control back, and even -help ends
     * with a failure status.
     */
    private static void usage(String message, boolean full) {
        System.err.println(message);
        System.err.println();
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    capresponseutil -help | -id id-file -host host-id [-idtype id-type]");
        System.err.println("                    [-uuid host-uuid] [-lifetime seconds] [-attr key value]");
        System.err.println("                    [-status code detail] [-machine machine-type]");
        System.err.println("                    [-vmname name] [-vmattr key value]");
        System.err.println("                    [-consumed feature-name count feature-id]");
        System.err.println("                    [-version feature-version] [-lastUpdate update-time]");
        System.err.println("                    [-server server-id] [-serverIdType type] [-serverName name]");
        System.err.println("                    [-primaryURI uri] [-backupURI uri] [-renewInterval seconds]");
        System.err.println("                    [-borrowInterval units] [-granularity gran]");
        System.err.println("                    [-feature name version [count]] [-legacyFeatureVersioning]");
        System.err.println("                    [-unsignedFeatures] [-correlation correlation-id]");
        System.err.println("                    text-license-file binary-file");
        System.err.println();

        if (full) {
            System.err.println("where:");
            System.err.println();
            System.err.println("    -help               Prints this help information and exits.");
            System.err.println();
            System.err.println("    -id id-file         File containing back-office publisher identity.");
            System.err.println("                        Required to sign output binary file.");
            System.err.println();
            System.err.println("    -host host-id       The host (or transaction) ID.  This option");
            System.err.println("                        may be specified twice for a redundant server.");
            System.err.println();
            System.err.println("    -idtype id-type     The host ID type, defaults to string if not specified.");
            System.err.println("                        Supported ID types are:");
            System.err.println();
            // The supported type names are listed with the given indent and width 80, and
            // lowercased to match how types are typed on the command line.
            System.err.println(HostId.getSupportedIdTypeNames("                            ", 80).toLowerCase());
            System.err.println();
            System.err.println("                        The type name specified can be shortened as");
            System.err.println("                        long as it remains unambiguous.");
            System.err.println();
            System.err.println("    -uuid host-uuid     The host UUID.");
            System.err.println();
            System.err.println("    -timestamp seconds  The time-stamp to use in the message.  If not");
            System.err.println("                        specified then the system time (in seconds since");
            System.err.println("                        midnight January 1, 1970 UTC) will be used.");
            System.err.println();
            System.err.println("    -lifetime seconds   Lifetime of response in seconds.  Defaults to 1 day.");
            System.err.println();
            System.err.println("    -attr key value     A key value pair to add to the vendor dictionary.");
            System.err.println("                        This option may be specified multiple times.");
            System.err.println();
            System.err.println("    -status code detail A status code/detail pair to add to the status list.");
            System.err.println("                        This option may be specified multiple times.");
            System.err.println();
            System.err.println("    -machine mach-type  The machine type: unknown, physical or virtual.");
            System.err.println("                        Defaults to unknown if not specified.");
            System.err.println();
            System.err.println("    -vmname name        The VM name; only relevant if machine type is");
            System.err.println("                        virtual.");
            System.err.println();
            System.err.println("    -vmattr key value   A key value pair to add to the VM info dictionary.");
            System.err.println("                        This option may be specified multiple times.");
            System.err.println();
            System.err.println("    -consumed feature-name count feature-id");
            System.err.println("                        A metered debit record specification. May be modified");
            System.err.println("                        by subsequent -version and -lastUpdate options");
            System.err.println("                        otherwise the last specified values for those options");
            System.err.println("                        will be used for the metered debit record");
            System.err.println("                        This option may be specified multiple times.");
            System.err.println();
            System.err.println("    -version feature-version");
            System.err.println("                        The feature version to use with the last debit record.");
            System.err.println("                        Will be used for later debit records as well unless a");
            System.err.println("                        new value is specified.  If never specified, defaults");
            System.err.println("                        to '1.0'. This option may be specified multiple times.");
            System.err.println();
            System.err.println("    -lastUpdate update-time");
            System.err.println("                        The last update time to use with the last debit record.");
            System.err.println("                        Will be used for later debit records as well unless a");
            System.err.println("                        new value is specified.  If never specified, defaults");
            System.err.println("                        to '0'. This option may be specified multiple times.");
            System.err.println();
            System.err.println("    -server server-id   The server host ID.  If not specified the generated");
            System.err.println("                        response will be back-office style.");
            System.err.println();
            System.err.println("    -serveridtype id-type");
            System.err.println("                        The server host ID type, defaults to string if not");
            System.err.println("                        specified.  This option requires the -server option.");
            System.err.println();
            System.err.println("    -serverName name    The optional server name to use in the response.");
            System.err.println("                        This option requires the -server option.");
            System.err.println();
            System.err.println("    -primaryURI uri     The optional primary server URI to use in the response.");
            System.err.println("                        This option implies the -server option.");
            System.err.println();
            System.err.println("    -backupURI uri      The optional backup server URI to use in the response.");
            System.err.println("                        This option requires the -server option.");
            System.err.println();
            System.err.println("    -renewInterval seconds");
            System.err.println("                        The optional renew interval value in seconds.");
            System.err.println("                        This option requires the -server option.");
            System.err.println();
            System.err.println("    -borrowInterval units");
            System.err.println("                        The borrow interval to use for the served features.");
            System.err.println("                        Defaults to zero (permanent borrow)  The units are.");
            System.err.println("                        determined by the -granularity option (default is days).");
            System.err.println("                        This option requires the -server option.");
            System.err.println();
            System.err.println("    -granularity gran   The borrow interval granularity: day, hour, minute.");
            System.err.println("                        or second.  Default is day.");
            System.err.println();
            System.err.println("    -feature name version [count]");
            System.err.println("                        The count override for a served feature.  This");
            System.err.println("                        option may be specified multiple times.  An optional");
            System.err.println("                        feature count may be given and defaults to 1 if");
            System.err.println("                        omitted.  Served features that are not named by");
            System.err.println("                        this option, will not be included in the response");
            System.err.println("                        This option requires the -server option.");
            System.err.println();
            System.err.println("    -legacyFeatureVersioning");
            System.err.println("                        Interpret feature versions as legacy format,");
            System.err.println("                        converting them to TelleNix Embedded format.");
            System.err.println();
            System.err.println("    -unsignedFeatures   Don't sign the individual features.  This is");
            System.err.println("                        only valid for responses intended for a client.");
            System.err.println();
            System.err.println("    -correlation correlation-id");
            System.err.println("                        The correlation ID to use for this response.");
            System.err.println();
            System.err.println("    text-license-file   Text input file to convert to binary file.");
            System.err.println();
            System.err.println("    binary-file         Output binary response file.");
            System.err.println();
            System.err.println("    Timestamp options can alternatively be specified as 'm/d/y' or");
            System.err.println("    'm/d/y h:m (AM|PM)'.  In some locales the date will be interpreted");
            System.err.println("    as d/m/y.  The month is specified as a number, not a month name.");
        }
        else {
            System.err.println("   Use -help option to get full option descriptions.");
        }
        // Exiting here is what lets main skip an else after each failed check.
        System.exit(1);
    }
}
