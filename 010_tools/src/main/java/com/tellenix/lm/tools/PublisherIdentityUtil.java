package com.tellenix.lm.tools;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.PublisherKeys;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.StringUtil;
import com.tellenix.lm.resources.Resources;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;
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
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Command-line tool for editing publisher identity files.
 */
public class PublisherIdentityUtil {
    
    /**
     * Single record shared by every option, the loaded back-office file, the console or graphical
     * dialog and save(). Every identity file written comes from this one object.
     */
    private static PublisherIdentityRecord pi;
    private static File clientIdFile;
    private static File clientServerIdFile;
    private static File backOfficeIdFile;
    private static File certificateFile;
    
    static {
        // The two bundles are appended after any sources already registered, so lookups in
        // Resources.getString search them last.
        Resources.getResourceStringSource().addLast(
            ResourceBundle.getBundle("com.tellenix.lm.signer.SignerResources"));
        Resources.getResourceStringSource().addLast(
            ResourceBundle.getBundle("com.tellenix.lm.tools.PublisherIdentityResources"));
    }
    
    /**
     * The main entry for the publisher identity tool.
     *
     * @param args Command-line arguments.
     */
    public static void main(String[] args) throws IOException, FlxException {
        boolean consoleMode = false;
        boolean silentMode = false;
        boolean fnpMode = false;
        
        // The property is only present on the Mac runtime, where this sets the application menu
        // name before any UI starts.
        if (System.getProperty("mrj.version") != null) {
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", 
                               "Publisher Identity");
        }
        
        // The record must exist before setBackOfficeIdFile, because that call parses an existing
        // file into it.
        pi = new PublisherIdentityRecord();
        // Defaults are applied before the options are read. Values loaded from an existing
        // back-office file are then overridden by later options such as -name or -keys. A later
        // -backOffice option loads its file on top of whatever was set before it.
        setBackOfficeIdFile("IdentityBackOffice.bin");
        setClientServerIdFile("IdentityClientServer.bin");
        setClientIdFile("IdentityClient.bin");
    
        // usage() always ends the process with System.exit(1), so an invalid option stops parsing
        // at once. An option that needs a value but comes last on the line falls through to
        // "Unknown option".
        for (int i = 0 ; i < args.length ; i++) {
            if (args[i].equalsIgnoreCase("-help")) {
                usage("Generates or updates publisher identity files.", true);
            }
            else if ((args[i].equalsIgnoreCase("-backOffice")) && (i + 1 < args.length)) {
                setBackOfficeIdFile(args[++i]);
            }
            else if ((args[i].equalsIgnoreCase("-clientServer")) && (i + 1 < args.length)) {
                setClientServerIdFile(args[++i]);
            }
            else if ((args[i].equalsIgnoreCase("-client")) && (i + 1 < args.length)) {
                setClientIdFile(args[++i]);
            }
            else if ((args[i].equalsIgnoreCase("-name")) && (i + 1 < args.length)) {
                pi.setPublisherName(args[++i]);
            }
            else if ((args[i].equalsIgnoreCase("-identityName")) && (i + 1 < args.length)) {
                pi.setName(args[++i]);
            }
            else if ((args[i].equalsIgnoreCase("-keys")) && (i + 1 < args.length)) {
                // Keys may be given as one argument ("a,b,c,d,e" or a quoted "a b c d e") or as
                // five separate arguments. If the first argument yields fewer than five keys, or
                // fails to parse, and at least four more arguments follow, the next four are
                // joined with commas and parsed again. For example, "-keys a b c d e" becomes
                // "a,b,c,d,e".
                String value = args[++i];
                int keys[] = stringToPublisherKeys(value);
                if ((keys == null || keys.length < 5) && (i + 4 < args.length)) {
                    for (int j = 0 ; j < 4 ; j++) {
                        value += "," + args[++i];
                    }
                    keys = stringToPublisherKeys(value);
                }
                
                // Reaching setPublisherKeys with null is not possible here, because usage() exits.
                if (keys == null) {
                    usage("Bad publisher keys.");
                }
                pi.setPublisherKeys(keys);
            }
            else if ((args[i].equalsIgnoreCase("-type")) && (i + 1 < args.length)) {
                SharedConstants.CryptoType signatureType = stringToSignatureType(args[++i]);
                if (signatureType == SharedConstants.CryptoType.UNKNOWN) {
                    usage("Unknown signature type: " + args[i]);
                }
                pi.setSignatureType(signatureType);
            }
            else if ((args[i].equalsIgnoreCase("-signer")) && (i + 1 < args.length)) {
                String signerClassName = args[++i];
                // A null signer also never reaches getType(), because usage() exits first.
                Signer signer = SignerFactory.getInstance(SharedConstants.CryptoType.CUSTOM, signerClassName);
                if (signer == null) {
                    usage("Unknown custom signer class: " + args[i]);
                }
                pi.setSignatureType(signer.getType());
                pi.setCustomSignatureClassName(signerClassName);
            }
            else if ((args[i].equalsIgnoreCase("-strength")) && (i + 1 < args.length)) {
                try {
                    pi.setSignatureStrength(Integer.parseInt(args[++i]));
                }
                catch (NumberFormatException e) {
                    usage("Strength option expects an integer value.");
                }
            }
            else if (args[i].equalsIgnoreCase("-console")) {
                consoleMode = true;
            }
            else if (args[i].equalsIgnoreCase("-silent")) {
                silentMode = true;
            }
            else if ((args[i].equalsIgnoreCase("-certificate")) && (i + 1 < args.length)) {
            	// fnpMode chooses the certificate branch after parsing. -silent is checked first,
            	// so if both are given the certificate file is never parsed.
            	fnpMode = true;
            	pi.setFnpCertificateMode(fnpMode);
                setCertificateFile(args[++i]);
            }
            else if ((args[i].equalsIgnoreCase("-certificateSigType")) && (i + 1 < args.length)) {
                SharedConstants.PropCertificateSigType signatureType = stringToCertificateSigType(args[++i]);
                if (signatureType == null) {
                    usage("Unknown certificate signature type: " + args[i]);
                }
                pi.setCertificateSignatureType(signatureType);
            }
            else if ((args[i].equalsIgnoreCase("-certificateSigStrength")) && (i + 1 < args.length)) {
                try {
                    pi.setCertificateSignatureStrength(Integer.parseInt(args[++i]));
                }
                catch (NumberFormatException e) {
                    usage("Strength option expects an integer value.");
                }
            }
            else if ((args[i].equalsIgnoreCase("-certificateCaseSensitive"))) {
                // This only sets a flag on the record and does not switch on certificate mode by
                // itself.
                pi.setCertificateCaseSentivity(true);
            }
            else {
                usage("Unknown option: " + args[i]);
            }
        }
        
        // Silent mode writes the three files straight from the options and from any loaded
        // back-office file, with no prompt.
        if (silentMode) {
            if (pi.getName() == null || pi.getPublisherKeys() == null
               || pi.getPublisherName() == null) {
                usage("Must have identity name, publisher name and keys for -silent option");
            }
            save();
        }
        else if (fnpMode) {
        	// The certificate type and strength are read inside parseCertificateFile. Their
        	// options therefore take effect wherever they appear on the line, even after
        	// -certificate.
        	parseCertificateFile();
        	if (pi.getName() == null || pi.getPublisherKeys() == null
                    || pi.getPublisherName() == null || pi.getCertificatePublicKeys() == null) {
                     usage("Must have identity name, publisher name, publisher keys and certificate keys for -certificate option");
                 }
        	save();
        }
        else {
            if (!consoleMode) {
                try {
                    // A headless JVM, or any failure while getting the local graphics environment,
                    // falls back to console mode instead of failing.
                    if (GraphicsEnvironment.isHeadless()) {
                        consoleMode = true;
                    }
                    else {
                        GraphicsEnvironment.getLocalGraphicsEnvironment();
                    }
                }
                catch (Throwable t) {
                    consoleMode = true;
                }
                
                if (consoleMode) {
                    System.out.println("No graphical display available: using console mode.");
                }
            }
            
            PublisherIdentityInput dialog;
            if (consoleMode) {
                dialog = new PublisherIdentityConsole();
            }
            else {
                dialog = new PublisherIdentityUI();
            }
            
            dialog.show(pi);
        }
        
        // The explicit exit also ends any threads the dialog started.
        System.exit(0);
    }
    
    /**
     * use to parse the FNP certificate file and 
     * set the certificate public key depending upon the
     * signature type and the strength if present else use the default one.
     */
    private static void parseCertificateFile() {
    	String fileData = null;
    	SharedConstants.PropCertificateSigType type = pi.getCertificateSignatureType();
    	int strength = pi.getCertificatesSignatureStrength();
    	byte[] publicKey = null;
    	List<String> values = new ArrayList<String>();
    	String value = "";
		try {
			fileData = readFileAsString(getCertificateFile());
			// Only LK, SIGN and SIGN2 produce a key. Any other type leaves publicKey null, which
			// is rejected below.
			if(type == SharedConstants.PropCertificateSigType.LK) {
				// For LK, strength should be 0, other values are not supported
				if(strength != 0) {
					usage("Invalid certificate strength option for License Key signature type");
				}
				// The file is split into words on spaces and line breaks. A match needs "#define",
				// then the seed name, then the value word.
				String word[] = fileData.split("[ \r\n]+");
				for(int i=0; i<word.length; i++) {
					if (word[i].equals("#define") &&
		                (i+1 < word.length) &&
		                (word[i+1].equals("ENCRYPTION_SEED1") ||
		                 word[i+1].equals("ENCRYPTION_SEED2")) &&
		                (i+2 < word.length)) {
						values.add(word[i+2]);
					}
				}
				// Exactly one value per seed must be found, and they are kept in file order. Seed
				// 1 is assumed to come before seed 2.
				if(values.size() != 2) {
					usage("Invalid certificate file - No public keys present.");
				}
				// The first two characters of each value, such as a hex prefix, are dropped before
				// decoding.
				byte[] seed1 = StringUtil.fromHex(values.get(0).substring(2));
				byte[] seed2 = StringUtil.fromHex(values.get(1).substring(2));
				publicKey = appendByteArrays(seed1, seed2);
			}
			if(type == SharedConstants.PropCertificateSigType.SIGN) {
				//For SIGN, there are 3 public keys in certificate corresponding to 0, 1, 2 strengths
				// Strength values other than the above are not supported for SIGN.
				if(SharedConstants.CryptoStrengthEcDsa.findId(strength) == null) {
					usage("Invalid certificate strength option for SIGN signature type");
				}
				// Non-greedy brace groups. Only groups with more than three comma-separated parts
				// count as keys, which skips short brace blocks.
				Pattern pubKeys = Pattern.compile("\\{.*?\\}");
				Matcher matchPubKeys = pubKeys.matcher(fileData);
				while (matchPubKeys.find ()) {
					String match = matchPubKeys.group ();
					if(match.split(",").length > 3) {
						values.add(match);
					}
				}
				// A count that is a multiple of three includes zero. Zero keys then makes subList
				// fail, and the catch reports an invalid file.
				if(values.size() % 3 != 0) {
					usage("Invalid certificate file.");
				}
				//get the public key that matches with the selected strength
				List<String> keySet = values.subList(values.size() - 3, values.size());
				String pk = keySet.get(strength);
				// The text between the innermost opening brace and the final closing brace is
				// passed on as the key list.
				value = pk.substring(pk.lastIndexOf("{") + 1, pk.length() - 1);
				publicKey = generatePublicKey(value);
			}
			if(type == SharedConstants.PropCertificateSigType.SIGN2) {
				// For SIGN2, there are 6 public keys in certificate  
				// 0,1,2 corresponding to new algorithm
				// 3,4,5 corresponding to old algorithm
				// Strength values other than the above are not supported for SIGN2
				if(SharedConstants.CryptoStrengthEcDsa.findId(strength) == null) {
					usage("Invalid certificate strength option for SIGN2 signature type");
				}
				Pattern pubKeys = Pattern.compile("\\{.*?\\}");
				Matcher matchPubKeys = pubKeys.matcher(fileData);
				while (matchPubKeys.find ()) {
					String match = matchPubKeys.group ();
					if(match.split(",").length > 3)
						values.add(match);
				}
				
				// SIGN2 needs at least six keys. The first three, which belong to the newer
				// algorithm, are indexed by strength.
				if(values.size() < 6) {
					usage("Invalid certificate file.");
				}
				List<String> keySet = values.subList(0, 3);
				String pk = keySet.get(strength);
				value = pk.substring(pk.lastIndexOf("{") + 1, pk.length() - 1);
				publicKey = generatePublicKey(value);
				
			}
			
			if(publicKey == null) {
				usage("Invalid certificate file.");
			}
			pi.setCertificatePublicKeys(publicKey);
		} catch (Exception e) {
			usage("Invalid certificate File.");
		}
    	
    }
    
	/**
	 * Returns array1 followed by array2. For example, lengths 3 and 2 give a 5-byte array.
	 */
	private static byte[] appendByteArrays(byte[] array1, byte[] array2) {
		int size = array1.length + array2.length;
		byte[] append = new byte[size];
		int i = 0;
		for (; i < array1.length; i++) {
			append[i] = array1[i];
		}
		for (int j = 0; i < size && j < array2.length; i++, j++) {
			append[i] = array2[j];
		}
		return append;
	}
	
    /**
     * Each parsed key is cut to its low 8 bits, so 0x1AB becomes (byte) 0xAB. If the keys can't be
     * parsed, keys is null and the length access throws, which the caller turns into usage().
     */
    private static byte[] generatePublicKey(String keysString) {
    	if(keysString == null || keysString.length() == 0)
    		return null;
    	// strip out whitespace
    	keysString = keysString.replaceAll("\\s", "");
    	int keys[] = stringToPublisherKeys(keysString);
    	byte[] publicKey = new byte[keys.length];
    	for(int i=0; i<publicKey.length; i++) {
    		publicKey[i] = (byte)keys[i];
    	}
    	return publicKey;
    }
    
    /**
     * Reads with the platform default charset. The reader is not closed if a read throws.
     */
    private static String readFileAsString(File filePath) throws IOException {
        StringBuffer fileData = new StringBuffer();
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead=0;
        while((numRead=reader.read(buf)) != -1){
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }
    
    /**
     * Sets and loads the specified back office publisher identity file.
     *
     * @param idFile The name of the identity file to load.
     * @return true if the file was found and loaded.
     * @throws IOException if there is an I/O error reading the file.
     * @throws Record.ParseException if the file format is invalid.
     */
    public static boolean setBackOfficeIdFile(String idFile)
        throws IOException, Record.ParseException
    {
        // The file is remembered even when it does not exist, so save() later creates it. Only an
        // existing file is loaded into the record.
        backOfficeIdFile = new File(idFile);
        if (backOfficeIdFile.exists()) {
            loadFromFile(backOfficeIdFile);
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Returns the back office publisher identity file.
     * If there isn't one set, then "IdentityBackOffice.bin" is used
     * by default.
     *
     * @return The back office publisher identity file.
     */
    public static File getBackOfficeIdFile() {
        return backOfficeIdFile;
    }
    
    /**
     * Set the name of the client-server publisher identity file.
     *
     * @param idFile The file name.
     */
    public static void setClientServerIdFile(String idFile) {
        clientServerIdFile = new File(idFile);
    }
    
    /**
     * Get the name of the client-server publisher identity file.
     * If none has been set, "IdentityClientServer.bin" is used by default.
     *
     * @return The client-server publisher identity file name.
     */
    public static File getClientServerIdFile() {
        return clientServerIdFile;
    }
    
    /**
     * Set the name of the client publisher identity file.
     *
     * @param idFile The file name.
     */
    public static void setClientIdFile(String idFile) {
        clientIdFile = new File(idFile);
    }
    
    /**
     * Get the name of the client publisher identity file.
     * If none has been set, "IdentityClient.bin" is used by default.
     *
     * @return The client publisher identity file name.
     */
    public static File getClientIdFile() {
        return clientIdFile;
    }
    
    /**
     * Set the name of the TelleNix Publisher legacy mode certificate file.
     * 
     * @param fnpFile The file name.
     */
    public static void setCertificateFile(String fnpFile) {
    	certificateFile = new File(fnpFile);
    }

    /**
     * Get the name of the TelleNix Publisher legacy mode certificate file.
     * 
     * @return The certificate file name.
     */
    public static File getCertificateFile() {
    	return certificateFile;
    }
    
    /**
     * Converts a string from hexadecimal ASCII-encoded keys separated by
     * commas or spaces to an array of <code>int</code> values.  This
     * method is used by the command-line argument parsing, and by UI
     * components that convert publisher keys represented in a text field.
     *
     * @param value The string to convert to <code>int</code> values.
     * @return An array with an <code>int</code> value for each key in the
     * string, or null if the string can't be converted.
     */
    public static int[] stringToPublisherKeys(String value) {
        try {
            // Keys may be separated by commas with optional spaces or by runs of whitespace. For
            // example, "a, b c" gives a, b, c. Any failure, including a null value, returns null.
            return PublisherKeys.fromHex(value.split("(\\s*,\\s*|\\s+)"));
        }
        catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Save the client, client-server and back office publisher identity files.
     *
     * @throws IOException
     */
    static void save()
        throws IOException, SignerException
    {
        // All three files are written from the same record. Only the identity type changes before
        // each write, and it is left as BackOffice afterwards.
        saveToFile(clientIdFile, PublisherIdentityRecord.IdentityType.Client);
        saveToFile(clientServerIdFile, PublisherIdentityRecord.IdentityType.ClientServer);
        saveToFile(backOfficeIdFile, PublisherIdentityRecord.IdentityType.BackOffice);
    }
    
    private static SharedConstants.CryptoType stringToSignatureType(String type) {
        if ("lk".equalsIgnoreCase(type)) {
            return SharedConstants.CryptoType.LICENSE_KEY;
        }
        else if ("trl".equalsIgnoreCase(type)) {
            // On the command line, "trl" selects the EC_DSA type.
            return SharedConstants.CryptoType.EC_DSA;
        }
        else if ("rsa".equalsIgnoreCase(type)) {
            return SharedConstants.CryptoType.RSA;
        }
        else if ("custom".equalsIgnoreCase(type)) {
            return SharedConstants.CryptoType.CUSTOM;
        }
        else {
            return SharedConstants.CryptoType.UNKNOWN;
        }
    }
    
    private static SharedConstants.PropCertificateSigType stringToCertificateSigType(String type) {
        if ("lk".equalsIgnoreCase(type)) {
            return SharedConstants.PropCertificateSigType.LK;
        }
        else if ("sign".equalsIgnoreCase(type)) {
            return SharedConstants.PropCertificateSigType.SIGN;
        }
        else if ("sign2".equalsIgnoreCase(type)) {
            return SharedConstants.PropCertificateSigType.SIGN2;
        }
        else {
            // null means an unknown name, and the caller reports it through usage().
            return null;
        }
    }
    
    private static void loadFromFile(File file)
        throws IOException, Record.ParseException
    {
        // The stream is closed even if parsing throws.
        FileInputStream is = new FileInputStream(file);
        try {
            pi.parseAll(is);
        }
        finally {
            is.close();
        }
    }
    
    private static void saveToFile(File file,
                                   PublisherIdentityRecord.IdentityType type)
        throws IOException, SignerException
    {
        // The file is created or truncated before serializing. A signer failure can leave it empty
        // or partial, and the stream is closed either way.
        FileOutputStream os = new FileOutputStream(file);
        try {
            pi.setIdentityType(type);
            pi.serialize(os);
        }
        finally {
            os.close();
        }
    }
    
    /**
     * Given a message key and exception, prints both to standard output.
     *
     * @param label The message key to look up to produce the message.
     * @param t The exception, which can be null.
     */
    public static void message(String label, Throwable t) {
        // label is a resource key, not literal text.
        System.out.print(Resources.getString(label));
        if (t != null) {
            System.out.print(": " + t);
        }
        System.out.println();
    }
    
    /**
     * Prints the message with the given key to standard output.
     *
     * @param label The message key.
     */
    public static void message(String label) {
        message(label, null);
    }
    
    private static void usage(String message) {
        usage(message,false);
    }
    
    /**
     * Never returns. It prints to standard error and exits with status 1, even for -help.
     */
    private static void usage(String message, boolean full) {
        System.err.println(message);
        System.err.println();
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    pubidutil -help | [-console] [-silent] [-backOffice id-file]");
        System.err.println("              [-clientServer id-file] [-client id-file] [-identityName name]");
        System.err.println("              [-name pub-name] [-keys pub-keys] [-type sig-type]");
        System.err.println("              [-signer class-name] [-strength sig-strength]");
        System.err.println("              [-certificate certificate-file] [-certificateSigType sig-type]");
        System.err.println("              [-certificateSigStrength strength] [-certificateCaseSensitive]");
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
            System.err.println("                            are 'lk' (license key), 'rsa', 'trl' or 'custom'.");
            System.err.println("                            The default is 'lk'.");
            System.err.println();
            System.err.println("    -signer class-name      Set class name of the implementation for custom");
            System.err.println("                            signature type.  The default is the first custom");
            System.err.println("                            signer listed in the CustomResources properties");
            System.err.println("                            file.");
            System.err.println();
            System.err.println("    -strength sig-strength  Set signature strength directly.  The strength");
            System.err.println("                            values for TRL and RSA are 0 for low, 1 for medium");
            System.err.println("                            and 2 for high.  For LK the strength must be 0.");
            System.err.println("                            The default is 0.");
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
        }
        else {
            System.err.println("   Use -help option to get full option descriptions.");
        }
        System.exit(1);
    }
}
