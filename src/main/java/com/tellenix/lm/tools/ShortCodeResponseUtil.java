/*
 * Builds a signed short-code response from a license template and prints it or writes it to a
 * file. main turns the command line into local settings and checks them, then loads the template
 * with a signer made from the back-office identity file. The host ID comes from -host/-idtype or
 * from a request code, whose template ID must match the template. Host ID, copies, expiration and
 * publisher data are set on the template record, which then supplies the response signature. The
 * response is encoded with the chosen base or character set, and every error path ends in usage,
 * which exits with status 1.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.DateUtil;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.LicenseTemplateRecord;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.ShortCode;
import com.tellenix.lm.binary.ShortCodeRequest;
import com.tellenix.lm.binary.ShortCodeResponse;
import com.tellenix.lm.binary.StringUtil;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Utility program to generate short code response.
 */
public class ShortCodeResponseUtil {

    /**
     * Steps run in a fixed order: parse options, apply defaults, load and check the template,
     * resolve the host, set fields, sign, encode, output. Each failed check calls usage, which
     * ends the process, so later steps never see invalid settings.
     */
    public static void main(String[] args) throws Exception {

        // Set only by the -id option; if the option is absent it stays null, and that is rejected
        // after parsing.
        Signer backOfficeSigner = null;
        ArrayList<File> files = new ArrayList<File>();

        File templateFile = null;
        String host = null;
        String request = null;
        // Host ID type used with -host when -idtype is absent; a parsed request code replaces it
        // with the request's own type.
        SharedConstants.HostIdType idType = SharedConstants.HostIdType.STRING;
        int copies = 1;
        ShortCode.Base base = null;
        // Request decoding settings; when neither reqBase nor reqCharSet is given, both take the
        // response encoding after the defaults are applied.
        ShortCode.Base reqBase = null;
        String charSet = null;
        String reqCharSet = null;
        // Zero is the response checksum group size used when -checkunit is absent; the help text
        // describes that case as adding no checksum characters.
        int checksumUnit = 0;
        // Integer.MAX_VALUE marks that -reqcheckunit was not given, so the request later inherits
        // checksumUnit; an explicit value, including 0, is kept.
        int reqChecksumUnit = Integer.MAX_VALUE;
        String expiration = null;
        byte[] publisherData = null;

        // Holds the argument being processed so the catch-all handler can name it in its message.
        String option = null;
        try {
            for (int i = 0; i < args.length; i++) {

                option = args[i];

                // Most options match case-insensitively, but -template and -id need exact case, so
                // -TEMPLATE is reported as unknown. An option given last with no value fails the
                // length test and also reaches the unknown-option branch.
                if (option.equalsIgnoreCase("-help")) {
                    usage ("Generates a short code response.", true);
                }
                else if (option.equals ("-template") && i + 1 < args.length) {
                    templateFile = new File (args[++i]);
                }
                else if (option.equals ("-id") && i+1 < args.length) {
                    // The identity file is parsed and turned into a back-office signer at once.
                    // Any parse or signer failure is wrapped in FlxException, and the outer catch
                    // reports it through usage.
                    File idFile = new File (args[++i]);
                    if (!idFile.exists()) usage("Identity file does not exist: " + idFile.getPath());
                    try {
                        PublisherIdentityRecord id = new PublisherIdentityRecord();
                        try (FileInputStream in = new FileInputStream(idFile)) {
                            id.parseAll(in);
                        }
                        backOfficeSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.BACK_OFFICE);
                    } catch (Exception e) {
                        throw new FlxException(e, "flxErr.signer.create");
                    }
                }
                else if (option.equalsIgnoreCase("-request") && i + 1 < args.length) {
                    request = args[++i];
                }
                else if (option.equalsIgnoreCase("-requestfile") && i + 1 < args.length) {
                    // A request file and -request write the same variable, so whichever appears
                    // later on the command line wins.
                    request = readFile (args[++i]);
                }
                else if ((option.equalsIgnoreCase("-host") || option.equalsIgnoreCase("-device")) && i + 1 < args.length) {
                    host = args[++i];
                }
                else if (option.equalsIgnoreCase("-idtype") && i + 1 < args.length) {
                    try {
                        // HostId.parseIdType throws on a name it does not accept, and its message
                        // is shown through usage.
                        idType = HostId.parseIdType(args[++i]);
                    }
                    catch (Exception e) {
                        usage (e.getLocalizedMessage());
                    }
                }
                else if (option.equalsIgnoreCase("-copies") && i + 1 < args.length) {
                    try {
                        // The multiplier must lie in 1..65535. A non-numeric value throws
                        // NumberFormatException and gets the same message as an out-of-range value
                        // such as 0 or 70000.
                        copies = Integer.parseInt(args[++i]);
                        if (copies <= 0 || copies > 65535) usage ("Must supply copies between 1 and 65535 with -copies option.");
                    }
                    catch (Exception e) {
                        usage ("Must supply copies between 1 and 65535 with -copies option.");
                    }
                }
                else if (option.equalsIgnoreCase("-encoding") && i + 1 < args.length) {
                    try {
                        // The name is upper-cased before Base.valueOf, so base34 selects BASE34;
                        // an unknown name makes valueOf throw IllegalArgumentException, whose
                        // message is shown.
                        base = ShortCode.Base.valueOf (args[++i].toUpperCase());
                    }
                    catch (Exception e) {
                        usage (e.getLocalizedMessage());
                    }
                }
                else if (option.equalsIgnoreCase("-charset") && i + 1 < args.length) {
                    charSet = args[++i];
                }
                else if (option.equalsIgnoreCase("-checkunit") && i + 1 < args.length) {
                    // A non-numeric value throws here, and the outer catch reports it as a problem
                    // with -checkunit.
                    checksumUnit = Integer.parseInt(args[++i]);
                }
                else if (option.equalsIgnoreCase("-reqencoding") && i + 1 < args.length) {
                    try {
                        reqBase = ShortCode.Base.valueOf (args[++i].toUpperCase());
                    }
                    catch (Exception e) {
                        usage (e.getLocalizedMessage());
                    }
                }
                else if (option.equalsIgnoreCase("-reqcharset") && i + 1 < args.length) {
                    reqCharSet = args[++i];
                }
                else if (option.equalsIgnoreCase("-reqcheckunit") && i + 1 < args.length) {
                    reqChecksumUnit = Integer.parseInt(args[++i]);
                }
                else if (option.equalsIgnoreCase("-expiration") && i + 1 < args.length) {
                    // The date is normalised while parsing options, so a malformed date is
                    // reported as a problem with -expiration.
                    expiration = DateUtil.normalizeExpiration(args[++i], true);
                }
                else if (option.equalsIgnoreCase("-publisher") && i + 1 < args.length) {
                    // The converted bytes are later set on both the template record and the
                    // response.
                    publisherData = StringUtil.fromHexOrText(args[++i]);
                }
                else if (option.startsWith("-")) {
                    usage ("Unknown option: " + option);
                }
                else {
                    // Each non-option argument is collected as an output file; more than one is
                    // rejected after parsing.
                    files.add(new File (option));
                }
            }
        }
        catch (Throwable t) {
            // Catching Throwable means runtime errors from any option, such as a
            // NumberFormatException, are reported together with the option that caused them.
            usage ("Problem procssing " + option + " command line option:\n    " + ExceptionUtil.toString(t));
        }

        if (backOfficeSigner == null) usage ("Must supply back-office publisher identity using the -id option.");
        if (request == null && host == null) usage ("Must specify request or host ID using the -request, -requestfile or -host options.");
        // A template path that does not exist on disk gets the same message as a missing -template
        // option.
        if (templateFile == null || !templateFile.exists()) usage ("You must supply a template file using the -template option.");

        // The response encoding is either a named base or an explicit character set, never both;
        // with neither given, BASE34 is used.
        if (base != null && charSet != null) usage ("You must supply an encoding with only one of -base or -charset options.");
        if (base == null && charSet == null) base = ShortCode.Base.BASE34;
        if (files.size() > 1) usage ("Wrong number of files supplied.");

        // The request defaults are copied after BASE34 is filled in, so with no encoding options
        // at all both request and response use BASE34. A request option given alone leaves the
        // other request field null.
        if (reqCharSet == null && reqBase == null) {
            reqBase = base;
            reqCharSet = charSet;
        }
        if (reqChecksumUnit == Integer.MAX_VALUE) {
            reqChecksumUnit = checksumUnit;
        }

        // With no positional file the code goes to standard output.
        File outFile = files.size() == 1 ? files.get(0) : null;

        // The template record is built around the back-office signer, and its signatures are
        // checked against that signer once parsing succeeds.
        LicenseTemplateRecord ltr = new LicenseTemplateRecord(backOfficeSigner);
        try {
            try (FileInputStream in = new FileInputStream(templateFile)) {
                ltr.parseAll(in);
            }
        }
        catch (Exception e) {
            usage ("Unable to parse template file: " + ExceptionUtil.toString(e));
        }
        // The parsed file must be a license-template message, not another message type.
        if (!ltr.isMessageType(SharedConstants.PropMessageType.LICENSE_TEMPLATE)) usage("The file specified for -template is not a template file.");
        if (backOfficeSigner != null && !ltr.areSignaturesValid (backOfficeSigner)) usage("Invalid signatures present on template.");

        // A request code takes precedence: its host ID and type replace any -host and -idtype
        // values.
        if (request != null) {
            ShortCodeRequest req = new ShortCodeRequest ();
            try {
                // A request character set is preferred over a request base when both are known,
                // the same way the response encoding is chosen.
                if (reqCharSet != null) req.parse (request, reqCharSet, reqChecksumUnit);
                else req.parse (request, reqBase, reqChecksumUnit);
            }
            catch (Exception e) {
                usage ("Unable to parse request code: " + ExceptionUtil.toString(e));
            }

            host = req.getHostId();
            idType = req.getHostIdType();
            // The template named inside the request must be the one loaded from the file,
            // otherwise the tool stops.
            if (ltr.getTemplateId() != req.getTemplateId()) {
                usage ("The request template ID does not match the template file.");
            }
        }

        if (host != null) {
            ltr.setTargetId(host);
            // A tolerant host ID type produces only a warning; it is still set on the template.
            if (idType == SharedConstants.HostIdType.TOLERANT) {
                System.out.println("Warning: Tolerant hostids are not supported for use in short code transactions.");
            }
            ltr.setTargetIdType(idType);
        }

        // Template ID, copies, expiration and publisher data are each set on both the template
        // record and the response, so the two carry the same values.
        ShortCodeResponse resp = new ShortCodeResponse();
        resp.setTemplateId (ltr.getTemplateId());
        ltr.setCopies(copies);
        resp.setCopies(copies);

        if (expiration != null) {
            ltr.setExpirationDate (expiration);
            resp.setExpirationDate (expiration);
        }

        if (publisherData != null) {
            ltr.setPublisherData (publisherData);
            resp.setPublisherData (publisherData);
        }

        try {
            // The signature is requested only after target, copies, expiration and publisher data
            // are set on the template record, so those values are in place when it is produced.
            resp.setSignature (ltr.getSignature());
        }
        catch (Exception e) {
            usage ("Unable to generate signature: " + ExceptionUtil.toString(e));
        }

        String code = null;
        try {
            // A character set takes precedence; otherwise base is non-null because of the BASE34
            // default.
            if (charSet != null) code = resp.toString (charSet, checksumUnit);
            else code = resp.toString(base, checksumUnit);
        }
        catch (Exception e) {
            usage ("Unable to generate short code: " + ExceptionUtil.toString(e));
        }

        if (outFile != null) {
            try {
                // If write throws, the writer is closed and the error goes to usage.
                try (FileWriter fw = new FileWriter(outFile)) {
                    fw.write(code);
                }
            }
            catch (Exception e) {
                usage ("Unable to write response file: " + ExceptionUtil.toString(e));
            }
        }
        else {
            System.out.println(code);
        }
    }

    /**
     * Reads the whole file one character at a time in the default charset and trims surrounding
     * whitespace, so a trailing newline in a request file does not reach the request parser.
     */
    private static String readFile(String fileName) throws IOException {
        FileReader rd = new FileReader (fileName);
        StringBuilder sb = new StringBuilder();
        while (true) {
            int c = rd.read();
            if (c < 0) break;
            sb.append((char)c);
        }
        return sb.toString().trim();
    }

    /**
     * Short form: prints the message and synopsis, points to -help, and exits.
     */
    private static void usage(String message) {
        usage(message, false);
    }

    /**
     * Prints the message, the synopsis and, when full is true, every option description to
     * standard error, then exits with status 1. It never returns, so callers rely on it to stop
     * processing; -help also ends through here with status 1.
     */
    private static void usage(String message, boolean full) {

        System.err.println (message);
        System.err.println ();
        System.err.println ("Usage:");
        System.err.println ();
        System.err.println ("    scresponseutil -help | [ -request code | -requestfile req-file |");
        System.err.println ("                             -host host-id [-idtype id-type] ] -id id-file");
        System.err.println ("                   -template file [-expiration date] [-copies multiplier]");
        System.err.println ("                   [-encoding base | -charset chars] [-checkunit chars]");
        System.err.println ("                   [-reqencoding base | -reqcharset chars] [-reqcheckunit chars]");
        System.err.println ("                   [-publisher data] [response-file]");
        System.err.println ();

        if (full) {

            System.err.println ("where:");
            System.err.println ();

            System.err.println ("    -help               Prints this help information and exits.");
            System.err.println ();

            System.err.println ("    -request code       Request code containing host id information.");
            System.err.println ();

            System.err.println ("    -requestfile req-file");
            System.err.println ("                        File containing request code.");
            System.err.println ();

            System.err.println ("    -host host-id       The host ID. Can be used if no request available.");
            System.err.println ();

            System.err.println ("    -idtype id-type     The host ID type, defaults to string if not specified.");
            System.err.println ("                        Supported ID types are:");
            System.err.println ();
            // The supported type names come from HostId and are lower-cased for display.
            System.err.println (HostId.getSupportedIdTypeNames("                            ", 80).toLowerCase());
            System.err.println ();
            System.err.println ("                        The type name specified can be shortened as");
            System.err.println ("                        long as it remains unambiguous.");
            System.err.println ();

            System.err.println ("    -id id-file         File containing publisher back-office identity.");
            System.err.println ("                        This will be used to generate signature for response.");
            System.err.println ();

            System.err.println ("    -template file      The template file to use.");
            System.err.println ();

            System.err.println ("    -encoding base      The encoding to use: base10, base16, base34");
            System.err.println ("                        or base36.  Alternatively -charset may be");
            System.err.println ("                        specified.  Defaults to base34 if -charset");
            System.err.println ("                        is not specified either.");
            System.err.println ();

            System.err.println ("    -charset chars      The character set to use when encoding.");
            System.err.println ("                        Alternatively -encoding may be specified.");
            System.err.println ();

            System.err.println ("    -checkunit chars    Number of characters per checksum group.  If not");
            System.err.println ("                        specified, no checksum characters are added.");
            System.err.println ();

            System.err.println ("    -reqencoding base   The request encoding to use, if different than");
            System.err.println ("                        the response encoding.  If not specified");
            System.err.println ("                        defaults to the response encoding.");
            System.err.println ();

            System.err.println ("    -reqcharset chars   The request character set to use when encoding,");
            System.err.println ("                        if different than the response character set.");
            System.err.println ("                        If not specified defaults to the response set.");
            System.err.println ();

            System.err.println ("    -reqcheckunit chars The number of characters per checksum group in the");
            System.err.println ("                        request if different than for the response.  If");
            System.err.println ("                        not specified defaults to the response number.");
            System.err.println ();

            System.err.println ("    -expiration date    Expiration date; 'permanent' or 'day-month-year'.");
            System.err.println ("                        where day and year are numeric and month is first");
            System.err.println ("                        three letters of English month name (e.g. 15-feb-2020).");
            System.err.println ("                        If no expiration date is specified, the expiration");
            System.err.println ("                        date in the template will be used.");
            System.err.println ();

            System.err.println ("    -copies multiplier  The optional feature multiplier to use.");
            System.err.println ("                        Defaults to one if not specified.");
            System.err.println ();

            System.err.println ("    -publisher data     The optional publisher data to use.  If the");
            System.err.println ("                        value is of the form '0x<hex-digits>' then");
            System.err.println ("                        it will be coverted to byte data, one byte");
            System.err.println ("                        for each pair of hex digits.  Otherwise it");
            System.err.println ("                        the bytes will be taken from the string value");
            System.err.println ("                        using the default encoding.");
            System.err.println ();

            System.err.println ("    response-file       Output response code file.  If no output file is");
            System.err.println ("                        specified the response code will be printed.");
        }
        else {
            System.err.println ("   Use -help option to get full option descriptions.");
        }

        System.exit(1);
    }
}
