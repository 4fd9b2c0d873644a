package com.tellenix.lm.binary;

import com.tellenix.lm.signer.Signer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TelleNix Licensing Record
 *
 * Representation of TelleNix licenses using the LicenseRecord format
 */
public class FlexLicenseRecord extends LicenseRecord {

   /**
    * Create a FlexLicenseRecord with no default signer or default vendor name.
    */
   public FlexLicenseRecord() {
      // Neither a default signer nor a default vendor is set, so every feature line must carry its
      // own vendor name to get a non-empty vendor.
      this(null, null);
   }

   /** Instantiate lic record.
    *
    * @param signature signature to use for the features in this license
    * @param vendorDaemonName default vendor name if the vendor name is not supplied
    * on every feature line.
    */
   public FlexLicenseRecord(Signer signature, String vendorDaemonName) {
      super(signature);
      // When set, feature lines naming a different vendor are rejected as parse errors.
      vendorName = vendorDaemonName;
   }

   /**
    * Instantiate empty license record with given signature
    * @param signature signature to use for the features in this license
    */
   public FlexLicenseRecord(Signer signature) {
      this(signature, null);
   }

   /**
    * Parse a TelleNix license file provided as a byte array.
    *
    * @param data byte array containing TelleNix text-format licensing data
    * @throws IOException
    * @throws com.tellenix.lm.binary.Record.ParseException unrecoverable parse errors.
    */
   @Override
   public void parseLicense(byte[] data) throws IOException, ParseException {
      parseLicense(new ByteArrayInputStream(data));
   }


   /**
    * Convert a TelleNix license file provided as a stream into feature records
    * added to this license record.
    *
    * @param inputStream A UTF-8 byte stream containing a TelleNix license in text format
    * @throws IOException
    * @throws com.tellenix.lm.binary.Record.ParseException unrecoverable parse errors.
    */
   public void parseLicense(InputStream inputStream) throws IOException, ParseException {
      // All state is cleared first, so parsing a second file replaces the results rather than
      // adding to them.
      clearLicense();
      serverHostIds.clear();
      parseErrors.clear();
      parseWarnings.clear();
      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
      boolean first = true;
      Line line;
      // Parsing goes on past bad lines: each problem is recorded in parseErrors or parseWarnings
      // and that line is dropped.
      while ((line = readLogicalLine(reader, first)) != null) {
         first = false;
         String keyword = line.getKeyword();
         if (keyword.equals("FEATURE") || keyword.equals("INCREMENT")) {
            addFeatureLine(line);
            continue;
         }

         if (keyword.equals("SERVER")) {
            try {
               List<Token> tokens = line.getTokens();
               // The host id is the third token (index 2); "SERVER host" alone has only two
               // tokens.
               if (tokens.size() < 3) {
                  throw new Exception("Server line too short");
               }
               // Server line format is
               // SERVER hostname hostid port
               String hostIdString = tokens.get(2).toString();
               HostIdStruct hostId = parseHostId(hostIdString);
               // Only SERVER lines that come before a feature line are attached to that feature,
               // so line order matters.
               serverHostIds.add(hostId);
            }
            catch (Exception ex) {

               parseErrors.add(ex.getLocalizedMessage() + ": " + line.getText());
            }
            continue;
         }

         if (keyword.equalsIgnoreCase("VENDOR")
              || keyword.equals("DAEMON")
              || keyword.equals("PACKAGE")
              || keyword.equals("UPGRADE")
              || keyword.equals("USE_SERVER")
             ) {
            continue;
         }
         // Keywords are compared case-sensitively here, so "feature" lands in this error.
         parseErrors.add("Unknown line type: " + line.getText());

      }
   }

   public List<String> getParseErrors() {
      return parseErrors;
   }

   public List<String> getParseWarnings() {
      return parseWarnings;
   }

   public boolean isLegacyVersionFormat() {
      return legacyVersionFormat;
   }

   /**
    * Control whether feature versions are validated and converted as legacy versions.
    *
    * @param legacyFormat - set to true to treat feature versions as legacy versions
    */
   public void setLegacyVersionFormat(boolean legacyFormat) {
      legacyVersionFormat = legacyFormat;
   }

   /**
    * One logical line after continuations are joined, split into whitespace-separated tokens.
    */
   static final class Line {
      public Line(String aLine) {
         text = aLine;
         Matcher m = tokenPattern.matcher(aLine);
         while (m.find()) {
            tokens.add(new Token(m.group(1), m.group(2), m.group(3)));
         }
      }

      public final String getKeyword() {
         if (tokens.size() > 0) {
            return tokens.get(0).toString();
         }
         return "";
      }

      public final List<Token> getTokens() {
         return tokens;
      }

      public final String getText() {
         return text;
      }

      private List<Token> tokens = new LinkedList();
      private String text;
      /**
       * A token is a name without whitespace or '=', optionally followed by =value. The value is
       * either quoted, with the quotes dropped and spaces allowed, or runs to the next whitespace.
       * For example, VENDOR_STRING="a b" gives name VENDOR_STRING and value "a b". "KEY=" gives an
       * empty value, not null.
       */
      private static Pattern tokenPattern = Pattern.compile("([^\\s=]+)(?:=(?:\"([^\"]*)\"|([^\\s]*)))?");
   }

   static final class Token {
      public Token(String aName, String aValue, String aWord) {
         name = aName;
         value = aValue;
         // A quoted value takes precedence; otherwise the unquoted word (possibly empty) is used.
         if (value == null) {
            value = aWord;
         }
      }

      @Override
      public final String toString() {
         // Because the quotes were stripped, a quoted token prints as name=value without them.
         if (value == null) {
            return name;
         }
         return name + '=' + value;
      }
      public String name;
      public String value;
   }

   // --------------------------------------------------------
   // Implementation
   // --------------------------------------------------------
   private static FlexHostIdStruct parseHostId(String hostId) throws Exception {
      return new FlexHostIdStruct(hostId);
   }

   /**
    * Non-numeric input, values outside the int range and negative values are all rejected.
    */
   private static int parseIntValue(String aName, String aValue) throws Exception {
      int intValue;
      try {
         intValue = Integer.parseInt(aValue);
      }
      catch (Exception ex) {
         throw new Exception("Invalid number for " + aName + ": " + aValue);
      }
      if (intValue < 0) {
         throw new Exception("Value for " + aName + " can't be negative: " + aValue);
      }
      return intValue;
   }

   private static long parseLongValue(String aName, String aValue) throws Exception {
      long longValue;
      try {
         longValue = Long.parseLong(aValue);
      }
      catch (Exception ex) {
         throw new Exception("Invalid value for " + aName + ": " + aValue);
      }
      if (longValue < 0) {
         throw new Exception("Value for " + aName + " can't be negative: " + aValue);
      }
      return longValue;
   }

   private static String requireValue(String name, String value) throws Exception {
      if (value == null) {
         throw new Exception("Missing value for " + name + ": " + value);
      }
      return value;
   }

   /**
    * A value for which DateUtil.parseFlexDate returns null is normalized to "permanent"; other
    * dates are lowercased. Any exception from parsing is reported as a bad date naming the field.
    */
   private String parseExpiration(String name, String value) throws Exception {
      requireValue(name, value);
      try {
         if (DateUtil.parseFlexDate(value, false) == null) {
            return "permanent";
         }
      }
      catch (Exception ex) {
         throw new Exception("Invalid date format for " + name + ": " + value);
      }
      return value.toLowerCase();
   }

   /**
    * Both groups are optional, so this also matches "", "." and "5." as well as "1.0".
    */
   private static Pattern versionPattern = Pattern.compile("(\\d*)(\\.(\\d*))?");
   private static Pattern expirationPattern = Pattern.compile("(?i:permanent|\\d+-(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec)-\\d+)");

   private void addFeatureLine(Line featureLine) {
      try {
         // Parse the feature line, starting with the mandatory parameters
         String keyword = featureLine.getKeyword();
         // Only called for FEATURE or INCREMENT lines, so anything other than FEATURE is an
         // increment.
         Feature.Type ft = Feature.Type.IncrementType;
         if (keyword.equals("FEATURE")) {
            ft = Feature.Type.FeatureType;
         }
         List<Token> tokens = featureLine.getTokens();

         int tokenIndex = 1;
         if (tokens.size() < 3) {
            throw new Exception("Feature line too short, expected feature name/version to be present: " + featureLine.getText());
         }

         String featureName = tokens.get(tokenIndex++).toString();
         // This slot holds either the version, or the vendor name when the vendor is written on
         // the line. Examples: "FEATURE f 1.0 permanent 5" uses the default vendor. "FEATURE f
         // myvendor 1.0 permanent 5" has vendor myvendor.
         String versionOrExpiration = tokens.get(tokenIndex++).toString();

         String vendor = (vendorName != null) ? vendorName : "";
         String expirationString = null;
         if (versionPattern.matcher(versionOrExpiration).matches() ||
                 expirationPattern.matcher(versionOrExpiration).matches()) {
            // More parameters and default vendor name
         }
         else {
            // The version may be a vendor name, then everything is bumped up one
            if (tokens.size() < 4) {
               throw new Exception("Feature line too short, expected version/expiration to be present: " + featureLine.getText());
            }
            expirationString = tokens.get(tokenIndex++).toString();
            if (!expirationPattern.matcher(expirationString).matches()) {
               // Normal case, expiration not found here, will be found later
               vendor = versionOrExpiration;
               versionOrExpiration = expirationString;
               expirationString = null;
               if (vendorName != null && !vendor.equals(vendorName)) {
                  throw new Exception("Mismatched vendor name on feature: " + versionOrExpiration);
               }
            }
         }

         // An expiration in the version slot means the version was left out, as in "FEATURE f
         // permanent 5".
         if (expirationPattern.matcher(versionOrExpiration).matches()) {
            throw new Exception("Missing feature version: " + featureLine.getText());
         }

         // The version is validated before the legacy conversion, so legacy mode checks the raw
         // text.
         if (!Feature.validateVersion(versionOrExpiration, legacyVersionFormat)) {
            throw new Exception("Invalid feature version: " + versionOrExpiration);
         }

         String version = versionOrExpiration;
         if (legacyVersionFormat) {
            version = Feature.convertLegacyVersion(version);
         }
         version = Feature.trimVersion(version);

         if (expirationString == null) {
            // tokens.size() < tokenIndex + 1 means there is no token at tokenIndex.
            if (tokens.size() < tokenIndex + 1) {
               throw new Exception("Feature line too short, expected expiration to be present: " + featureLine.getText());
            }
            expirationString = tokens.get(tokenIndex++).toString();
         }

         String expirationDate = parseExpiration("expiration", expirationString);

         if (tokens.size() < tokenIndex + 1) {
            throw new Exception("Feature line too short, expected count to be present: " + featureLine.getText());
         }

         // Create the feature now that we have the required parameters.
         Feature newFeature = new Feature(ft, featureName, vendor, version, expirationDate);

         String countString = tokens.get(tokenIndex++).toString();
         // "uncounted" and "uncapped" match in any case. Any other count must be a non-negative
         // long, so "-1" is rejected.
         if (countString.equalsIgnoreCase("uncounted")) {
            newFeature.setUncounted();
         } else if (countString.equalsIgnoreCase("uncapped")) {
            newFeature.setUncappedCount();
         } else { // Must be a numerical count or this line is invalid
            newFeature.setCount(parseLongValue("feature count", countString));
         }

         // Process the optional parameters
         for (/* existing tokenIndex */; tokenIndex < tokens.size(); ++tokenIndex) {
            Token option = tokens.get(tokenIndex);
            String name = option.name;
            String value = option.value;
            if (name.equals("OVERDRAFT")) {
               // Apart from "uncapped", OVERDRAFT needs a non-negative number. A missing value
               // fails Long.parseLong and is reported as invalid.
               if ("uncapped".equalsIgnoreCase(value)) {
                  newFeature.setUncappedOverdraft();
               }
               else {
                  newFeature.setOverdraft(parseLongValue(name, value));
               }
            } else if (name.equals("ISSUED")) {
               newFeature.setIssuedDate(parseExpiration(name, value));
            } else if (name.equals("START")) {
               newFeature.setStartDate(parseExpiration(name, value));
            } else if (name.equals("HOSTID")) {
               newFeature.setHostId(parseHostId(requireValue(name, value)));
            } else if (name.equals("FEATURE_ID")) {
               // Unlike the neighbouring options, FEATURE_ID is accepted without a value.
               newFeature.setFeatureId(value);
            } else if (name.equals("VENDOR_STRING")) {
               newFeature.setVendorString(requireValue(name, value));
            } else if (name.equals("SN")) {
               newFeature.setSerialNumber(requireValue(name, value));
            } else if (name.equals("ISSUER")) {
               newFeature.setIssuer(requireValue(name, value));
            } else if (name.equals("NOTICE")) {
               newFeature.setNotice(requireValue(name, value));
            } else if (name.equals("MODEL")) {
               if ("concurrent".equalsIgnoreCase(value)) {
                  // Concurrent is the default model, nothing to set
               }
               else if ("metered".equalsIgnoreCase(value)) {
                  // The metered flag is kept even when the record type does not allow it; that
                  // only adds a warning.
                  newFeature.setMetered(true);
                  if (!areMeteredFeaturesAllowed()) {
                     parseWarnings.add("Metered features are not allowed for this record type.");
                  }
               }
               else {
                  parseWarnings.add("Unknown MODEL value ignored: " + value);
               }
            } else if (name.equals("UNDO_INTERVAL")) {
               newFeature.setUndoInterval(parseIntValue(name, value));
            } else if (name.equals("REUSABLE")) { // Reusable licenses
               // The mere presence of REUSABLE sets the flag; any value is ignored.
               newFeature.setReusable(true);
            } else if (name.equals("SIGN")) {
               // SIGN is ignored
            } else {
               // Unknown options produce a warning only and do not reject the feature.
               parseWarnings.add("Unknown keyword ignored: " + name);
            }
         }

         // Associate the server host info with the new license.
         for (HostIdStruct hostId : serverHostIds) {
            newFeature.addServerHostId(hostId);
         }

         addFeature(newFeature);
      }
      catch (Exception ex) {
         // Any failure drops the whole feature line; only the message is kept, so the earlier
         // features remain.
         parseErrors.add(ex.getLocalizedMessage());
      }
   }

   /**
    * Returns null only at end of input with nothing collected. A trailing backslash on the last
    * line still returns the text gathered so far.
    */
   private static Line readLogicalLine(BufferedReader reader, boolean firstLine) throws IOException {
      String line;
      String fullLine = "";
      boolean continued = true;
      while (continued && (line = reader.readLine()) != null) {
         // firstLine is true only for the first physical line of the stream, where a byte order
         // mark can appear.
         if (firstLine) {
            // Strip a byte order mark, either decoded or read as single characters
            if (line.startsWith("\uFEFF")) {
               line = line.substring(1);
            } else if (line.startsWith("\u00EF\u00BB\u00BF")) {
               line = line.substring(3);
            }
            firstLine = false;
         }

         String atom = line.trim();

         // Skip comments
         if (atom.startsWith("#")) {
            // Comment lines are skipped without changing continued, so a comment inside a
            // continued line does not end it.
            continue;
         }

         // Remove the line continuation
         continued = atom.endsWith("\\");
         if (continued) {
            atom = atom.substring(0, atom.length() - 1);
         }

         // Join with the previous line ending
         if (fullLine == null) {
            fullLine = atom;
         } else {
            fullLine = fullLine + " " + atom;
         }
         // Example: "FEATURE f \" followed by "1.0 permanent 5" joins to "FEATURE f 1.0 permanent
         // 5".
         fullLine = fullLine.trim();

         // If there's no text here, then there's nowhere to put the line continuation
         if (fullLine.length() == 0) {
            // Blank lines, and continuations with nothing before them, are skipped by reading on.
            continued = true;
         }
      }
      if (fullLine.length() == 0) {
         return null;
      }
      return new Line(fullLine);
   }

   private List<HostIdStruct> serverHostIds = new ArrayList();

   private List<String> parseErrors = new LinkedList();
   private List<String> parseWarnings = new LinkedList();
   private String vendorName;
   private boolean legacyVersionFormat;
}
