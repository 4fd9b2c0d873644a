/*
 * Builds one shared PublisherIdentityRecord from command-line options and writes it to client,
 * client-server and back-office identity files, or passes it to a console or graphical dialog. The
 * record and the four file locations are static fields that the options, the certificate parser
 * and the save methods all read and change. main seeds the record from an existing back-office
 * file, applies each option in argument order, checks the RSA type and certificate settings once
 * all options are read, and then saves or shows a dialog. Every usage call ends the process, so no
 * code after a failed check runs.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.DsaEntry;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.PublisherKeys;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.StringUtil;
import com.tellenix.lm.resources.Resources;
import com.tellenix.lm.signer.RsaSigner;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** The PublisherIdentityUtil is a command line based publisher signing
 *  tool.  It can set the signature type and strength to use, and the identity
 *  name, publisher name and signing keys.
 *
 *  It supports several files, one for the back office; one for the client/server,
 *  and one for the client.
 */
public class PublisherIdentityUtil {

    /**
     * The single record that every option, loader and save in this class works on; main creates it
     * before any option is read.
     */
    private static PublisherIdentityRecord identityRecord;
    private static File clientIdFile;
    private static File clientServerIdFile;
    private static File backOfficeIdFile;
    private static File certificateFile;

    // Register the resource bundles used for messages.
    static {
        Resources.addLast("com.tellenix.lm.signer.SignerResources");
        Resources.addLast("com.tellenix.lm.tools.PublisherIdentityResources");
    }

    public static void main(String[] args) throws IOException, FlxException {
        boolean consoleMode = false;
        boolean silentMode = false;
        boolean fnpMode = false;
        String rsaTypeName = null;
        boolean extendedRsaMode = true;

        // By default, Mac OS X uses this app name as the application menu title.
        // Hence overriding it.
        if (System.getProperty("mrj.version") != null) {
            System.setProperty("com.apple.mrj.application.apple.menu.about.name",
                               "Publisher Identity");
        }

        // The record must exist before the setters below, because setBackOfficeIdFile may load an
        // existing file straight into it.
        identityRecord = new PublisherIdentityRecord();
        // If the default back-office file already exists it is parsed into the record here, so its
        // values serve as a starting point that later options can change.
        setBackOfficeIdFile("IdentityBackOffice.bin");
        setClientServerIdFile("IdentityClientServer.bin");
        setClientIdFile("IdentityClient.bin");

        ArgumentHelper argumentHelper = new ArgumentHelper(args);

        // Options are handled in argument order, so -backOffice loads its file at the point it
        // appears, and options given before it may be affected by that load.
        while (argumentHelper.getNextOption() != null) {

            if (argumentHelper.isOption("-help")) {
                usage("Generates or updates publisher identity files.", true);
            } else if (argumentHelper.isOption("-listRsaTypes")) {
                printExtendedDSATypes();
            } else if (argumentHelper.isOptionWithValue("-backOffice")) {
                setBackOfficeIdFile(argumentHelper.getNext());
            } else if (argumentHelper.isOptionWithValue("-clientServer")) {
                setClientServerIdFile(argumentHelper.getNext());
            } else if (argumentHelper.isOptionWithValue("-client")) {
                setClientIdFile(argumentHelper.getNext());
            } else if (argumentHelper.isOptionWithValue("-name")) {
                identityRecord.setPublisherName(argumentHelper.getNext());
            } else if (argumentHelper.isOptionWithValue("-identityName")) {
                identityRecord.setName(argumentHelper.getNext());
            } else if (argumentHelper.isOptionWithValue("-keys")) {
                // The keys may come as one argument such as "a1,b2,c3,d4,e5" or as five separate
                // arguments; the first argument is tried alone first.
                String value = argumentHelper.getNext();

                int[] keys = stringToPublisherKeys(value);

                // With "-keys a1 b2 c3 d4 e5" the first parse yields one value, so the next four
                // arguments are joined as "a1,b2,c3,d4,e5" and parsed again. A parse that fails
                // with fewer than four arguments left stays null.
                if ((keys == null) || (keys.length < 5)) {

                    if (argumentHelper.haveNext(4)) {

                        for (int j = 0; j < 4; j++) {
                            value = value + "," + argumentHelper.getNext();
                        }

                        keys = stringToPublisherKeys(value);
                    }
                }

                // A non-null result with fewer than five keys is accepted when no four further
                // arguments exist; only a failed parse is rejected.
                if (keys == null) {
                    usage("Bad publisher keys.");
                }

                identityRecord.setPublisherKeys(keys);
            } else if (argumentHelper.isOptionWithValue("-type")) {
                String typeName = argumentHelper.getNext();
                SharedConstants.CryptoType signatureType = stringToSignatureType(typeName);

                if (signatureType == SharedConstants.CryptoType.UNKNOWN) {
                    usage("Unknown signature type: " + typeName);
                }

                identityRecord.setSignatureType(signatureType);
            } else if (argumentHelper.isOptionWithValue("-rsaType")) {
                // Only stored here; it is checked against -strength after the loop, so the two
                // options are rejected together in either order.
                rsaTypeName = argumentHelper.getNext();
            } else if (argumentHelper.isOptionWithValue("-signer")) {
                String signerClassName = argumentHelper.getNext();

                Signer signer = SignerFactory.getInstance(
                        SharedConstants.CryptoType.CUSTOM, signerClassName);

                // usage exits, so getType below is never called on a null signer.
                if (signer == null) {
                    usage("Unknown custom signer class: " + signerClassName);
                }

                identityRecord.setSignatureType(signer.getType());
                identityRecord.setCustomSignatureClassName(signerClassName);
            } else if (argumentHelper.isOptionWithValue("-strength")) {
                try {
                    identityRecord.setSignatureStrength(
                            Integer.parseInt(argumentHelper.getNext()));
                } catch (NumberFormatException e) {
                    usage("Strength option expects an integer value.");
                }

                // Any -strength turns off extended RSA mode, which makes a later -rsaType check
                // fail.
                extendedRsaMode = false;
            } else if (argumentHelper.isOption("-console")) {
                consoleMode = true;
            } else if (argumentHelper.isOption("-silent")) {
                silentMode = true;
            } else if (argumentHelper.isOptionWithValue("-certificate")) {
                // Setting the mode here makes the silent branch below step aside; the certificate
                // file itself is read only after all options are parsed.
                fnpMode = true;
                identityRecord.setFnpCertificateMode(fnpMode);
                setCertificateFile(argumentHelper.getNext());
            } else if (argumentHelper.isOptionWithValue("-certificateSigType")) {
                String typeName = argumentHelper.getNext();
                SharedConstants.PropCertificateSigType signatureType = stringToCertificateSigType(typeName);

                if (signatureType == null) {
                    usage("Unknown certificate signature type: " + typeName);
                }

                identityRecord.setCertificateSignatureType(signatureType);
            } else if (argumentHelper.isOptionWithValue("-certificateSigStrength")) {
                try {
                    identityRecord.setCertificateSignatureStrength(
                            Integer.parseInt(argumentHelper.getNext()));
                } catch (NumberFormatException e) {
                    usage("Strength option expects an integer value.");
                }
            } else if (argumentHelper.isOptionWithValue("-addSignatureStrength")) {
                // Java evaluates arguments left to right, so the first value after the option is
                // the signature type and the second is the strength.
                addSignatureStrength(argumentHelper.getNext(), argumentHelper.getNext());
            } else if (argumentHelper.isOptionWithValue("-delSignatureStrength")) {
                delSignatureStrength(argumentHelper.getNext(), argumentHelper.getNext());
            } else if (argumentHelper.isOptionWithValue("-addIdentity")) {
                addIdentity(argumentHelper.getNext());
            } else if (argumentHelper.isOption("-certificateCaseSensitive")) {
                identityRecord.setCertificateCaseSentivity(true);
            } else if (argumentHelper.isOptionWithValue("-checkoutFile")) {
                // The script's whole text is stored under the name "checkout" in the record.
                String strFilePath = argumentHelper.getNext();
                File filepath = new File(strFilePath);
                if (!filepath.exists()) {
                    usage("Checkout script path does not exist: " + strFilePath);
                }
                identityRecord.setNamedScript("checkout", readFileAsString(filepath));
            } else {
                usage("Unknown option: " + argumentHelper.getOption());
            }
        }

        // Runs after the loop, so -rsaType overrides any strength loaded from a back-office file,
        // and any parse failure from the enum exits with a usage message.
        if (rsaTypeName != null) {
            if (!extendedRsaMode) {
                usage("-rsaType switch cannot be used with -strength");
            }

            try {
                SharedConstants.CryptoStrengthRsa extendedSignatureType =
                        SharedConstants.CryptoStrengthRsa.parse(rsaTypeName);
                identityRecord.setSignatureStrength(extendedSignatureType.getId());
            } catch (Exception ex) {
                usage("Unknown extended rsa type: " + rsaTypeName);
            }
        }

        // With both -silent and -certificate given, the certificate mode below runs.
        if (silentMode && !fnpMode) {
            if ((identityRecord.getName() == null) ||
                (identityRecord.getPublisherKeys() == null) ||
                (identityRecord.getPublisherName() == null)) {
                usage("Must have identity name, publisher name and keys for -silent option");
            }

            save();
        } else if (fnpMode) {
            // Parsing here rather than at the -certificate option lets -certificateSigType and
            // -certificateSigStrength appear anywhere on the line.
            parseCertificateFile();
            if ((identityRecord.getName() == null) ||
                (identityRecord.getPublisherKeys() == null) ||
                (identityRecord.getPublisherName() == null) || 
                (identityRecord.getCertificatePublicKeys() == null)) {
                usage("Must have identity name, publisher name, publisher keys and certificate keys for -certificate option");
            }
            save();
        } else {

            // Falls back to console mode when the environment reports headless or when probing the
            // graphics environment throws anything, including errors rather than exceptions.
            if (!consoleMode) {

                try {
                    if (GraphicsEnvironment.isHeadless()) {
                        consoleMode = true;
                    } else {
                        GraphicsEnvironment.getLocalGraphicsEnvironment();
                    }
                } catch (Throwable t) {
                    consoleMode = true;
                }

                if (consoleMode) {
                    System.out.println("No graphical display available: using console mode.");
                }
            }

            PublisherIdentityInput dialog;

            if (consoleMode) {
                dialog = new PublisherIdentityConsole();
            } else {
                dialog = new PublisherIdentityUI();
            }

            // The dialog gets the same record the options filled in, so its starting values
            // reflect both the loaded file and the command line.
            dialog.show(identityRecord);
        }
    }

    /**
     * Extracts certificate public keys from a text file, using the certificate signature type and
     * strength already set on the record. Any exception, such as a bad index or hex value, is
     * turned into a usage exit by the catch below.
     */
    private static void parseCertificateFile() {
        String fileData = null;
        SharedConstants.PropCertificateSigType type = identityRecord.getCertificateSignatureType();
        int strength = identityRecord.getCertificatesSignatureStrength();
        byte[] publicKey = null;
        List<String> values = new ArrayList<>();
        String value = "";
        try {
            fileData = readFileAsString(getCertificateFile());
            // License-key certificates must use strength 0; the key is taken from two "#define"
            // lines naming the two seeds.
            if (type == SharedConstants.PropCertificateSigType.LK) {
                if(strength != 0 ) {
                    usage("Invalid certificate strength option for License Key signature type"); 
                }
                // Splitting on runs of spaces, carriage returns and newlines makes "#define", the
                // seed name and its value consecutive words. Tabs are not separators here.
                String[] word = fileData.split("[ \r\n]+");
                for (int i = 0; i < word.length; i++) {
                    if (word[i].equals("#define") && (i + 1) < word.length &&
                        (word[i + 1].equals("ENCRYPTION_SEED1") || word[i + 1].equals("ENCRYPTION_SEED2")) && (i + 2) < word.length) {
                        values.add(word[i+2]);
                    }
                }
                // Exactly two matches are required; a file that defines either seed twice is
                // rejected.
                if (values.size() != 2) {
                   usage("Invalid certificate file - No public keys present.");
                }
                // Values are taken in file order, not by seed name, and the first two characters
                // of each are dropped before hex decoding.
                byte[] seed1 = StringUtil.fromHex(values.get(0).substring(2));
                byte[] seed2 = StringUtil.fromHex(values.get(1).substring(2));  
                // The decoded seeds are joined into one key, the first seed's bytes before the
                // second's.
                publicKey = appendByteArrays(seed1,seed2);
            }
            if (type == SharedConstants.PropCertificateSigType.SIGN) {
                // The strength must be a known ECDSA strength id; it is then used as an index into
                // three key lists, so anything outside 0 to 2 fails in get and ends in the catch.
                if(SharedConstants.CryptoStrengthEcDsa.findId(strength) == null) {
                     usage("Invalid certificate strength option for SIGN signature type");
                } 
                Pattern pubKeys;
                // The reluctant match takes each brace group up to its first closing brace, and
                // because "." skips line ends, a group must sit on one line to be found.
                pubKeys = Pattern.compile("\\{.*?\\}");
                Matcher matchPubKeys = pubKeys.matcher(fileData);
                while (matchPubKeys.find()) {
                    String match = matchPubKeys.group();
                    // Groups with three or fewer commas are skipped, so short brace groups
                    // elsewhere in the file are not taken as keys.
                    if (match.split(",").length > 3) // If the extracted string is valid public keys list
                        values.add(match);
                }
                // Keys come in sets of three; SIGN uses the last set in the file. No groups at all
                // passes this check but then fails in subList, which the catch turns into a usage
                // exit.
                if (values.size() % 3 != 0) {
                    usage("Invalid certificate file.");
                }
                List<String> keySet = values.subList(values.size() - 3, values.size());
                String pk = keySet.get(strength);
                // For a match "{ {0x12, 0x34, 0x56, 0x78}", lastIndexOf picks the inner brace and
                // the final character is cut, leaving "0x12, 0x34, 0x56, 0x78".
                value = pk.substring(pk.lastIndexOf("{") + 1, pk.length() - 1);
                publicKey = generatePublicKey(value);
            }
            if (type == SharedConstants.PropCertificateSigType.SIGN2) {
                if(SharedConstants.CryptoStrengthEcDsa.findId(strength) == null) {
                     usage("Invalid certificate strength option for SIGN2 signature type");
                }
                Pattern pubKeys;
                pubKeys = Pattern.compile("\\{.*?\\}");
                Matcher matchPubKeys = pubKeys.matcher(fileData);
                while (matchPubKeys.find()) {
                    String match = matchPubKeys.group();
                    if (match.split(",").length > 3) // If the extracted string contains valid public keys list
                        values.add(match);
                }
                // SIGN2 needs at least two sets of three and uses the first set, unlike SIGN which
                // takes the last.
                if (values.size() < 6) {
                    usage("Invalid certificate file.");
                }
                List<String> keySet = values.subList(0, 3);
                String pk = keySet.get(strength);
                value = pk.substring(pk.lastIndexOf("{") + 1, pk.length() - 1);
                publicKey = generatePublicKey(value);
            }
            // An unrecognised or unset certificate signature type leaves the key null and ends
            // here.
            if (publicKey == null) {
                 usage("Invalid certificate file.");
            }
            identityRecord.setCertificatePublicKeys(publicKey);
        } catch (Exception e) {
            usage("Invalid certificate File.");
        }
    }

    /**
     * Returns a new array holding a's bytes followed by b's; for lengths 2 and 3 the result has 5
     * bytes, and b starts at index 2 because i carries on from the first loop.
     */
    private static byte[] appendByteArrays(byte[] a, byte[] b) {
        int size = a.length + b.length;
        byte[] c = new byte[size];
        int i = 0;
        for (i = 0; i < a.length; i++) {
            c[i] = a[i];
        }
        for (int j = 0; j < b.length && i < size; i++, j++) {
            c[i] = b[j]; 
        } 
        return c;
    }

    /**
     * All whitespace is removed first, so the values are split on commas only. Each parsed int
     * keeps just its low 8 bits, so 0x1FF becomes the byte 0xFF (-1).
     */
    private static byte[] generatePublicKey(String keysString) {
        if (keysString == null || keysString.length() == 0)
            return null;
        keysString = keysString.replaceAll("\\s", ""); 
        // A null from this parse makes keys.length throw; the caller's catch turns that into a
        // usage exit.
        int[] keys = stringToPublisherKeys(keysString);
        byte[] publicKey = new byte[keys.length];
        for (int i = 0; i < publicKey.length; i++) {
            publicKey[i] = (byte)keys[i];
        }
        return publicKey;
    }   

    /**
     * Reads the whole file in 1024-character chunks with FileReader's default character set and
     * returns it as one string.
     */
    private static String readFileAsString(File filePath) throws java.io.IOException {
        StringBuffer fileData = new StringBuffer();
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead = 0;

        while ((numRead = reader.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }

        reader.close();
        return fileData.toString();
    }

    /**
     * Sets the back-office file and, when it exists, parses it into the shared record at once.
     * Returns whether that load took place; a missing file is not an error, so the file can be new
     * output.
     */
    public static boolean setBackOfficeIdFile(String idFile)
            throws IOException, Record.ParseException {
        backOfficeIdFile = new File(idFile);

        if (backOfficeIdFile.exists()) {
            loadFromFile(backOfficeIdFile);

            return true;
        }

        return false;
    }

    public static File getBackOfficeIdFile() {
        return backOfficeIdFile;
    }

    /**
     * Only stores the location; unlike the back-office setter nothing is read from it.
     */
    public static void setClientServerIdFile(String idFile) {
        clientServerIdFile = new File(idFile);
    }

    public static File getClientServerIdFile() {
        return clientServerIdFile;
    }

    public static void setClientIdFile(String idFile) {
        clientIdFile = new File(idFile);
    }

    public static File getClientIdFile() {
        return clientIdFile;
    }

    public static void setCertificateFile(String fnpFile) {
        certificateFile = new File(fnpFile);
    }

    public static File getCertificateFile() {
        return certificateFile;
    }

    /**
     * Splits on a comma with optional spaces around it or on a run of whitespace, so "a1, b2 c3"
     * gives ["a1","b2","c3"], and decodes them as hex. Any exception, including a null value,
     * yields null instead.
     */
    public static int[] stringToPublisherKeys(String value) {
        try {
            return PublisherKeys.fromHex(value.split("(\\s*,\\s*|\\s+)"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces all three output locations and then writes the shared record to each.
     */
    static void save(File clientFile, File clientServerFile, File backOfficeFile)
            throws IOException, FlxException {
        clientIdFile = clientFile;
        clientServerIdFile = clientServerFile;
        backOfficeIdFile = backOfficeFile;
        save();
    }

    /**
     * Writes the same record three times, changing only its identity type before each write, so
     * the record is left with the back-office type afterwards.
     */
    static void save() throws IOException, FlxException {
        saveToFile(clientIdFile, PublisherIdentityRecord.IdentityType.Client);
        saveToFile(
                clientServerIdFile,
                PublisherIdentityRecord.IdentityType.ClientServer);
        saveToFile(
                backOfficeIdFile,
                PublisherIdentityRecord.IdentityType.BackOffice);
    }

    /**
     * Matching ignores case; "trl" selects EC_DSA, and any other text, including null, gives
     * UNKNOWN for the caller to reject.
     */
    private static SharedConstants.CryptoType stringToSignatureType(String type) {

        if ("lk".equalsIgnoreCase(type)) {
            return SharedConstants.CryptoType.LICENSE_KEY;
        } else if ("trl".equalsIgnoreCase(type)) {
            return SharedConstants.CryptoType.EC_DSA;
        } else if ("rsa".equalsIgnoreCase(type)) {
            return SharedConstants.CryptoType.RSA;
        } else if ("custom".equalsIgnoreCase(type)) {
            return SharedConstants.CryptoType.CUSTOM;
        }

        return SharedConstants.CryptoType.UNKNOWN;
    }

    /**
     * Prints the name of each strength id the RSA signer supports, then exits at once with status
     * 0, so later options are ignored and nothing is saved.
     */
    private static void printExtendedDSATypes() {
        RsaSigner rsaSigner = new RsaSigner();
        int[] strengthValues = rsaSigner.getStrengthValues();

        for (int rsaType : strengthValues) {
            System.out.println("\t" +  SharedConstants.CryptoStrengthRsa.findId(rsaType).toString());
        }

        System.exit(0);
    }

    /**
     * Returns null for unknown names, including null; main treats null as an unknown certificate
     * type.
     */
    private static SharedConstants.PropCertificateSigType stringToCertificateSigType(String type) {

        if ("lk".equalsIgnoreCase(type)) {
            return SharedConstants.PropCertificateSigType.LK;
        } else if ("sign".equalsIgnoreCase(type)) {
            return SharedConstants.PropCertificateSigType.SIGN;
        } else if ("sign2".equalsIgnoreCase(type)) {
            return SharedConstants.PropCertificateSigType.SIGN2;
        }
        return null;
    }

    /**
     * Parses an identity file into the shared record.
     */
    private static void loadFromFile(File file)
            throws IOException, Record.ParseException {
        FileInputStream is = new FileInputStream(file);

        // Dropping the entry list first discards entries added by earlier -addIdentity or
        // -addSignatureStrength options or by a previous load.
        if (identityRecord.getDsaEntryList() != null) {
            identityRecord.setDsaEntryList(null);
        }
        try {
            identityRecord.parseAll(is);
        } finally {
            is.close();
        }
    }

    /**
     * Stamps the type first because write uses the record's current state; the file is opened for
     * writing and replaced.
     */
    private static void saveToFile(File file,
            PublisherIdentityRecord.IdentityType type)
            throws IOException, FlxException {
        identityRecord.setIdentityType(type);
        identityRecord.write(new FileOutputStream(file));
    }

    /**
     * The label is looked up in the resource bundles registered in the static block; a throwable's
     * toString is added after a colon.
     */
    public static void message(String label, Throwable t) {
        System.out.print(Resources.getString(label));

        if (t != null) {
            System.out.print(": " + t);
        }

        System.out.println();
    }

    public static void message(String label) {
        message(label, null);
    }

    private static void usage(String message) {
        usage(message, false);
    }

    /**
     * Prints the reason and the syntax summary to standard error, the option details only when
     * full is true, and always exits with status 1, even for -help.
     */
    private static void usage(String message, boolean full) {
        System.err.println(message);
        System.err.println();
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    pubidutil -help | [-console] [-silent] [-backOffice id-file]");
        System.err.println("              [-clientServer id-file] [-client id-file]");
        System.err.println("              [-identityName name] [-name pub-name] [-keys pub-keys]");
        System.err.println("              [-type sig-type] [-signer class-name] [-strength sig-strength]");
        System.err.println("              [-listRsaTypes] [-rsaType sig-type]");
        System.err.println("              [-certificate certificate-file] [-certificateSigType sig-type]");
        System.err.println("              [-certificateSigStrength strength] [-certificateCaseSensitive]");
        System.err.println("              [-addSignatureStrength sig-type sig-strength]");
        System.err.println("              [-delSignatureStrength sig-type sig-strength]");
        System.err.println("              [-addIdentity id-file]");
        System.err.println();

        if (full) {
            System.err.println("where options are:");
            System.err.println();
            System.err.println("    -help                   Prints this help information and exits.");
            System.err.println();
            System.err.println("    -console                Don't use the graphical UI.");
            System.err.println();
            System.err.println("    -silent                 Don't use any UI, only command line options.");
            System.err.println();
            System.err.println("    -backOffice id-file     File to use to hold back-office publisher id.");
            System.err.println("                            Defaults to 'IdentityBackOffice.bin'.");
            System.err.println();
            System.err.println("    -clientServer id-file   File to use to hold client-server publisher id.");
            System.err.println("                            Defaults to 'IdentityClientServer.bin'.");
            System.err.println();
            System.err.println("    -client id-file         File to use to hold client publisher id.");
            System.err.println("                            Defaults to 'IdentityClient.bin'.");
            System.err.println();
            System.err.println("    -identityName name      Set identity name directly.");
            System.err.println();
            System.err.println("    -name pub-name          Set publisher name directly.");
            System.err.println();
            System.err.println("    -keys pub-keys          Set publisher keys directly, supplied as five");
            System.err.println("                            comma or space separated values.");
            System.err.println();
            System.err.println("    -type sig-type          Set signature type directly.  Valid values");
            System.err.println("                            are 'lk' (license key), 'rsa', 'trl'");
            System.err.println("                            or 'custom'. The default is 'lk'.");
            System.err.println();
            System.err.println("    -signer class-name      Set class name of the implementation for custom");
            System.err.println("                            signature type.  The default is the first custom");
            System.err.println("                            signer listed in the CustomResources properties");
            System.err.println("                            file.");
            System.err.println();
            System.err.println("    -strength sig-strength  Set signature strength directly.  The strength");
            System.err.println("                            values for TRL and RSA are 0 for low,1 for medium,");
            System.err.println("                            and 2 for high.");
            System.err.println("                            For LK the strength must be 0.");
            System.err.println("                            The default is 0.");
            System.err.println();
            System.err.println("    -listRsaTypes           Prints list of supported RSA types.");
            System.err.println();
            System.err.println("    -rsaType sig-type");
            System.err.println("                            Set extended RSA signature type.");
            System.err.println("                            'sig-type' should be one of the values returned");
            System.err.println("                            by -listRsaTypes switch. This option");
            System.err.println("                            cannot be used with -strength.");
            System.err.println();
            System.err.println("    -certificate certificate-file");
            System.err.println("                            Set legacy TelleNix Publisher certificate mode.");
            System.err.println("                            Input file, created with 'lmnewgen -pubkey',");
            System.err.println("                            containing certificate public keys to be included.");
            System.err.println();
            System.err.println("    -certificateSigType sig-type");
            System.err.println("                            Set signature type directly. Used only with");
            System.err.println("                            certificate option.  Valid values are 'lk' ");
            System.err.println("                            (license key), 'sign' or 'sign2' (both TRL).");
            System.err.println();
            System.err.println("    -certificateSigStrength strength");
            System.err.println("                            Set signature strength directly. Used only with");
	    System.err.println("                            values for TRL are 0 for low, 1 for medium");
            System.err.println("                            and 2 for high.  For LK the strength must be 0.");
            System.err.println("                            The default is 0.");
            System.err.println();
            System.err.println("    -certificateCaseSensitive");
            System.err.println("                            Used along with certificate option. Specifying ");
            System.err.println("                            this option sets the certificate case sensitive ");
	    System.err.println("                            property to true");
            System.err.println();
            System.err.println("    -addSignatureStrength sig-type sig-strength");
            System.err.println("                            The Signature Strength to be added to the current ");
            System.err.println("                            Identity information as Multiple Signature Strength support.");
            System.err.println("                            sig-type : ");
            System.err.println("                                Set signature type directly.  Valid values");
            System.err.println("                                are 'lk' (license key), 'rsa', 'trl'");
            System.err.println("                                or 'custom'. The default is 'lk'. ");
            System.err.println("                            sig-strength : ");
            System.err.println("                                Set signature strength directly.  The strength");
            System.err.println("                                values for TRL and RSA are 0 for low,1 for medium,");
            System.err.println("                                and 2 for high.");
            System.err.println("                                For LK the strength must be 0.");
            System.err.println("                                The default is 0.");
            System.err.println();
            System.err.println("    -delSignatureStrength sig-type sig-strength");
            System.err.println("                            The Signature Strength to be removed from the current ");
            System.err.println("                            Identity information as Multiple Signature Strength support.");
            System.err.println("                            sig-type : ");
            System.err.println("                                Set signature type directly.  Valid values");
            System.err.println("                                are 'lk' (license key), 'rsa', 'trl'");
            System.err.println("                                or 'custom'. The default is 'lk'. ");
            System.err.println("                            sig-strength : ");
            System.err.println("                                Set signature strength directly.  The strength");
            System.err.println("                                values for TRL and RSA are 0 for low,1 for medium,");
            System.err.println("                                and 2 for high.");
            System.err.println("                                For LK the strength must be 0.");
            System.err.println("                                The default is 0.");
            System.err.println();
            System.err.println("    -addIdentity id-file");
            System.err.println("                            The 'IdentityBackOffice.bin' file is to be added to the current ");
            System.err.println("                            Identity information as Multiple Signature Strength support.");
            System.err.println();
        } else {
            System.err.println("   Use -help option to get full option descriptions.");
        }

        System.exit(1);
    }

    /**
     * Parses another identity file into a separate record and appends its signature settings and
     * keys to the shared record's entry list. Returns false without any message when the file does
     * not exist, and main ignores that result.
     */
    public static boolean addIdentity(String idFile)
            throws IOException, Record.ParseException {
        File identityFile = new File(idFile);

        if (identityFile.exists()) {
            PublisherIdentityRecord publisherIdentity =
                    new PublisherIdentityRecord();

            FileInputStream is = new FileInputStream(identityFile);
            publisherIdentity.parseAll(is);
            is.close();

            DsaEntry dsaEntry = getDsaEntry(publisherIdentity);

            setDsaEntry(dsaEntry);

            return true;
        }
        return false;
    }

    /**
     * Copies the current record's keys into a new entry but with the given type and strength in
     * place of the record's own. An unrecognised type string becomes UNKNOWN and is stored without
     * a check.
     */
    public static boolean addSignatureStrength(String sigTypeStr,
            String sigStrengthStr) {
        if ((sigTypeStr != null) && (sigStrengthStr != null)) {
            SharedConstants.CryptoType sigType = stringToSignatureType(sigTypeStr);

            Integer sigStrength = Integer.valueOf(sigStrengthStr);

            DsaEntry dsaEntry = getDsaEntry(identityRecord);

            dsaEntry.setSignatureType(sigType);
            dsaEntry.setSignatureStrength(sigStrength);

            setDsaEntry(dsaEntry);

			return true;
		}

		return false;
	}

	/**
	 * Removes every entry whose type and strength both match, keeping those that differ in either.
	 * With entries (RSA,0), (RSA,1) and (EC_DSA,0), "rsa 0" leaves (RSA,1) and (EC_DSA,0). Returns
	 * true even when nothing matched, and false when there is no list.
	 */
	public static boolean delSignatureStrength(String sigTypeStr, String sigStrengthStr) {
		if ((sigTypeStr != null) && (sigStrengthStr != null) && (identityRecord.getDsaEntryList() != null)) {
			SharedConstants.CryptoType sigType = stringToSignatureType(sigTypeStr);

			Integer sigStrength = Integer.valueOf(sigStrengthStr);

            List<DsaEntry> dsaEntryList =
                identityRecord.getDsaEntryList();
            
            identityRecord.setDsaEntryList(dsaEntryList.stream().filter(
					dsa -> (!dsa.getSignatureType().equals(sigType) || !dsa.getSignatureStrength().equals(sigStrength)))
						.collect(Collectors.toList()));

			return true;
		}

		return false;
	}

	/**
	 * Builds a new entry from a record's current signature type, strength and full set of key
	 * fields.
	 */
	public static DsaEntry getDsaEntry(PublisherIdentityRecord publisherIdentity) {
		DsaEntry dsaEntry = new DsaEntry();

		dsaEntry.setSignatureType(publisherIdentity.getSignatureType());
		dsaEntry.setSignatureStrength(publisherIdentity.getSignatureStrength());
		dsaEntry.setPublicKey(publisherIdentity.getPublicKey());
		dsaEntry.setPrivateKey(publisherIdentity.getPrivateKey());
		dsaEntry.setServerPublicKey(publisherIdentity.getServerPublicKey());
		dsaEntry.setServerPrivateKey(publisherIdentity.getServerPrivateKey());

		dsaEntry.setClientSymmetricKey(
				publisherIdentity.getClientSymmetricKey());

		dsaEntry.setObfuscatedPublicKey(
				publisherIdentity.getObfuscatedPublicKey());

		dsaEntry.setObfuscatedServerPublicKey(
				publisherIdentity.getObfuscatedServerPublicKey());

		dsaEntry.setObfuscatedPrivateWrappingKey(
				publisherIdentity.getObfuscatedPrivateWrappingKey());

		dsaEntry.setWrappedServerPrivateKey(
				publisherIdentity.getWrappedServerPrivateKey());

		return dsaEntry;
	}

	/**
	 * Creates the list on first use and appends without checking for an entry that is already
	 * present.
	 */
	public static void setDsaEntry(DsaEntry dsaEntry) {
		if (identityRecord.getDsaEntryList() == null) {
			identityRecord.setDsaEntryList(new ArrayList<>());
		}

		identityRecord.getDsaEntryList().add(dsaEntry);
	}
}
