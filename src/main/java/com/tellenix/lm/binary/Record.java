/*
 * Reads and writes a binary record format. Each record is a 12-byte header (length, version,
 * 16-bit checksum, time stamp) followed by typed property entries, and each record is parsed into
 * a PropertyMap keyed by raw property id. Parsing runs parseAll → parseOne → readProperties, which
 * recurses into struct entries; serializing runs serialize → prepareSave (the signing hook) →
 * writeHeader, called twice per record so the checksum is known before any byte reaches the
 * stream. PropertyMap signs and verifies its contents by streaming them into a Signer, sorted by
 * id and with signature entries left out. The Property subclasses supply each value type's size,
 * wire form, comparison and text; PrintFormat and PrintMode pick how records print, and DiffReport
 * gathers the differences found when records are compared.
 */
package com.tellenix.lm.binary;

import com.tellenix.lm.DsaEntry;
import com.tellenix.lm.DsaSpecifier;
import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.PublisherIdentity;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.resources.Resources;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;
import com.tellenix.lm.signer.SignerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A binary Record.
 * <p>
 * May be subclassed and augmented to provide a more convenient interface.
 */
public class Record implements SharedConstants, java.lang.Cloneable {
    /**
     * parseOne accepts only records whose header version equals this value, and serialize writes
     * it into every header.
     */
    public static final int Version = 0;
    /**
     * Header bytes are 4 for the length, 2 each for version and checksum, and 4 for the time
     * stamp, so 4 + 4 + 4 = 12. A record's length field counts these header bytes too, as
     * totalSize shows.
     */
    public static final int RecordHeaderSize = Integer.SIZE/8 + Short.SIZE*2/8 + Integer.SIZE/8;

    /** The kind of message this record holds. */
    protected PropMessageType messageType = null;
    
    /**
     * Holds a pair of properties that should be combined into an extended (long) value.
     */
    private static class PropertyPair {
        public SharedConstants.PropName lowName;
        public SharedConstants.PropName highName;
        
        /**
         * Registers the pair under both ids, so a lookup by either half finds the same pair.
         * removeAllValues, pairValues and the long accessors all depend on that.
         */
        public PropertyPair(SharedConstants.PropName lowName, SharedConstants.PropName highName) {
            this.lowName = lowName;
            this.highName = highName;
            pairsByPropId.put(lowName.getId(), this);
            pairsByPropId.put(highName.getId(), this);
        }
    }

    // Properties that form 'long' values
    static private Map<Integer, PropertyPair> pairsByPropId = new HashMap<Integer, PropertyPair>();
    static {
        // Each construction registers itself in pairsByPropId. This block must stay below that
        // field's declaration: static initializers run in textual order, and the map would
        // otherwise still be null here.
        new PropertyPair(
                PropName.LAST_RESPONSE_TIME_LOW,
                PropName.LAST_RESPONSE_TIME_HIGH);
        new PropertyPair(
                PropName.TIMESTAMP_LOW,
                PropName.TIMESTAMP_HIGH);
        new PropertyPair(
                PropName.LICENSE_COUNT,
                PropName.LICENSE_COUNT_HIGH);
        new PropertyPair(
                PropName.LICENSE_MAX_COUNT,
                PropName.LICENSE_MAX_COUNT_HIGH);
        new PropertyPair(
                PropName.OVERDRAFT,
                PropName.OVERDRAFT_HIGH);
        new PropertyPair(
                PropName.USAGE_BASED_INFO_MSG_TIMESTAMP_LOW,
                PropName.USAGE_BASED_INFO_MSG_TIMESTAMP_HIGH);
        new PropertyPair(
                PropName.USED_COUNT,
                PropName.USED_COUNT_HIGH);
    }

    /**
     * Properties to hide from casual listings.
     */
    static private Set<PropName> hiddenNames = new HashSet<PropName>();
    /**
     * Properties to hide from casual listings.
     */
    static {
        // PrintFormat and PrintMode use this very set as their default excluded set, so these
        // names are left out of printed output in every mode unless a format is given a different
        // set.
        hiddenNames.add(PropName.SIGNATURE);
        hiddenNames.add(PropName.OBFUSCATED_PUBLIC_KEY);
        hiddenNames.add(PropName.OBFUSCATED_SERVER_PUBLIC_KEY);
        hiddenNames.add(PropName.OBFUSCATED_SERVER_PRIVATE_KEY);
        hiddenNames.add(PropName.CRYPTOGRAPHIC_IDENTITY);
        // pairValues hides a high half only when both halves are single values; listing it here
        // also hides it when it stands alone.
        hiddenNames.add(PropName.LAST_RESPONSE_TIME_HIGH);
        hiddenNames.add(PropName.UNDEFINED);
        hiddenNames.add(PropName.OBFUSCATED_PRIVATE_WRAPPING_KEY);	
        hiddenNames.add(PropName.WRAPPED_SERVER_PRIVATE_KEY);	
        hiddenNames.add(PropName.FNE_VERSION);
        hiddenNames.add(PropName.PROTOCOL_VERSION);
        
        hiddenNames.add(PropName.FEATURE);
        hiddenNames.add(PropName.INCREMENT);
        
        hiddenNames.add(PropName.CLIENT_PROFILE_TYPE);
        hiddenNames.add(PropName.FEATURE_ID);
        hiddenNames.add(PropName.LICENSE_ACTIVATION_ID);
        hiddenNames.add(PropName.LICENSE_PRODUCT_NAME);
        hiddenNames.add(PropName.LICENSE_PRODUCT_VERSION);
        hiddenNames.add(PropName.LICENSE_ENTITLEMENT_ID);
    }

    /** 
     * Property types known to be supported.
     */
    private static Set<Integer> supportedTypeIds = new HashSet<Integer>();
    static {
        // hasUnsupportedTypes flags any entry whose raw type id is outside these five.
        // readProperties parses unknown type ids as BINARY but keeps the raw id, and that raw id
        // is what gets checked against this set.
        supportedTypeIds.add(SharedConstants.PropType.INT.getId());
        supportedTypeIds.add(SharedConstants.PropType.STRING.getId());
        supportedTypeIds.add(SharedConstants.PropType.NONE.getId());
        supportedTypeIds.add(SharedConstants.PropType.BINARY.getId());
        supportedTypeIds.add(SharedConstants.PropType.STRUCT.getId());
    }
    
    /**
     * Parses one record from a stream.
     * @param in An InputStream that is to be processed. 
     * @return The parsed PropertyMap, or null at end of stream.
     * @throws ParseException The next record is malformed.
     */
    public PropertyMap parseOne(InputStream in, String encoding) throws ParseException {
        try {
            // A new Checksum for each record, so sums never carry over from one record to the
            // next.
            ChecksumReader reader = new ChecksumReader(in, new Checksum());
            int length;
            try {
                length = reader.readInt();
            }
            catch (ByteReader.NotEnoughInputException e) {
                // If the input runs out before any byte of the length is read, the stream has
                // ended cleanly and null is returned, which ends parseAll's loop. A partly read
                // length means a truncated record and is an error.
                if (e.getBytesRead() >= 1)
                    throw new ParseException(e.getKey());
                return null;
            }
            catch (FlxException e) {
                throw new ParseException(e.getKey());
            }

            int version;
            int expectedSum;
            try {
                version = reader.readShort();
                expectedSum = reader.readShort();
                // Read only to move past it; serialize always writes -1 in this slot.
                reader.readInt();    // time stamp, unused
            } catch(FlxException e) {
                throw new ParseException(e.getKey());
            }
            if (version != Version)
                throw new ParseException("flxErr.binary.badVersion", version);
            // A record must hold at least its 12-byte header and one 7-byte property header, so
            // any length under 19 is rejected before the body is read.
            if (length < RecordHeaderSize + Property.HeaderSize)
                throw new ParseException("flxErr.binary.impossiblySmall", length, reader.getBytesRead());

            PropertyMap map = addRecord();
            // The body length excludes the header. For example, a length of 31 leaves 19 bytes of
            // properties.
            readProperties(map, reader, length - RecordHeaderSize, encoding);
            // The sum is compared only after the whole body is read, so a checksum error is raised
            // after the map has already been filled.
            if (expectedSum != reader.getSum())
                throw new ParseException("flxErr.binary.badChecksum", expectedSum, reader.getSum());
            
            // Before we return the new property map, confirm it is the type this object
            // deserializes.
            checkMessageType(map);
            // Subclasses see the map only after the checksum and type checks have passed.
            loadFrom(map);
            return map;
        } catch(IOException e) {
            // I/O failures from the underlying stream become ParseException, so callers handle a
            // single checked type.
            throw new ParseException(e, "flxErr.binary.readingMessage", e.getLocalizedMessage());
        }
    }

    public PropertyMap parseOne(InputStream in) throws ParseException {
        // UTF-8 is the default string encoding for every overload that takes no encoding.
        return parseOne(in, "UTF-8");
    }
    
    /**
     * Parses all of the records contained in the stream.
     * @param in An InputStream that is to be processed.
     * @throws ParseException An error is encountered in the input.
     * @see #parseNext
     */
    public void parseAll(InputStream in) throws ParseException {
        parseAll(in, "UTF-8");
    }

	public void parseAll(InputStream in, String encoding) throws ParseException {
	    // Clears earlier records so this object holds only what this stream contains. parseOne on
	    // its own only appends.
	    records.clear();
        // Every parseAll call reads through a Base64InputStream. parseOne, parseNext and
        // parseInstrProp called directly read the stream as given.
        Base64InputStream pin = new Base64InputStream(in);
        // Loops until parseOne reports a clean end of stream with null. A malformed record throws
        // and stops the loop; records appended before it stay in the list.
        while (parseOne(pin, encoding) != null) {
            // The real work is done by the parseOne call.
        }
    }

    public void parseAll(byte[] bytes) throws ParseException {
        parseAll(bytes, "UTF-8");
    }

    public void parseAll(byte[] bytes, String encoding) throws ParseException {
        parseAll(new ByteArrayInputStream(bytes), encoding);
    }

    /**
     * Parses one record from the stream.
     * @param in An InputStream that is to be processed. 
     * @return The parsed PropertyMap, or null at end of stream.
     * @throws ParseException The next record is malformed.
     * @throws IOException I/O error reading the input stream.
     * @see #parseBinary
     */
    public PropertyMap parseNext(InputStream in, String encoding) throws ParseException, IOException {
        // Unlike parseAll, this does not clear earlier records and does not wrap the stream.
        return parseOne(in, encoding);
    }

    public PropertyMap parseNext(InputStream in) throws java.io.IOException, ParseException {
        return parseOne(in);
    }
    
    /**
     * Called after each message is converted from the binary message into the property map:
     * subclasses might perform special conversions.
     * WARNING: Do not call this method yourself: it is called automatically by the parse 
     * methods.
     * @param map
     */
    protected void loadFrom(PropertyMap map) {
        // Called once per parsed record, so a subclass that keeps a single map ends up holding the
        // last record parsed.
        setPropertyMap(map);
    }

    /**
     * Called with the map a subclass works on, when it is parsed or loaded.
     */
    protected void setPropertyMap(PropertyMap map) {
    }

    /**
     * Makes the given, already parsed, map the only record of this object.
     */
    public void readPropertyMap(PropertyMap map) {
        // No parsing, checksum or message-type check happens here. The map object itself becomes
        // the record, so later changes to it show in this Record.
        clearRecords();
        addRecordMap(map);
    }

    /**
     * Parses all of the records in the InputStream
     * @param in Where to read binary bytes.
     * @throws IOException
     * @throws ParseException
     */
    public void parseBinary(InputStream in) throws IOException, ParseException {
        // The parseBinary overloads are the same as parseAll: records are cleared first and input
        // goes through Base64InputStream.
        parseAll(in);
    }

    public void parseBinary(InputStream in, String encoding) throws IOException,
            ParseException {
        parseAll(in, encoding);
    }

    public void parseBinary(byte[] in) throws IOException, ParseException {
        parseAll(in);
    }

    public void parseBinary(byte[] bytes, String encoding) throws IOException, ParseException {
        parseAll(bytes, encoding);
    }

    /**
     * Make a new empty record to hold the property map of a message of the given type,
     * and expect that type from then on when parsing.
     * @param messageType
     */
    public PropertyMap addRecord(PropMessageType messageType) {
        // Sets MESSAGE_TYPE on the new map and remembers the type, so every later parse by this
        // object must produce the same type.
        PropertyMap map = new PropertyMap();
        this.messageType = messageType;
        map.setMessageType(messageType);
        return appendRecord(map);
    }
    
    /**
     * Adds an empty property map to contain the contents of a new record in the binary stream.
     */
    public PropertyMap addRecord() {
        // Leaves MESSAGE_TYPE unset; parseOne fills the map after this returns.
        return appendRecord(new PropertyMap());
    }
    
    protected void addRecordMap(PropertyMap map) {
        appendRecord(map);
    }

    private PropertyMap appendRecord(PropertyMap map) {
        // The record keeps the map object that was passed in, not a copy.
        records.add(map);
        return map;
    }

    /**
     * Subclasses may override this method to verify each record is of the correct type.
     * @param map
     * @throws ParseException
     */
    protected void checkMessageType(PropertyMap map) throws ParseException {
        // When a type is expected, a record without MESSAGE_TYPE also fails, because isMessageType
        // needs the value to be present.
        if (messageType != null && !map.isMessageType(messageType)) {
            throw new ParseException("flxErr.binary.badType", StringUtil.fromEnum(messageType), StringUtil.fromEnum(map.getMessageType()));
        }
    }

    /**
     * Discards the current records, if any.
     */
    protected void clearRecords() {
        records.clear();
    }

    public int getRecordCount() {
        // Counts records, not properties.
        return records.size();
    }

    public PropertyMap getProperties(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0..getRecordCount()-1.
        return records.get(index);
    }
    
    /**
     * Writes all of the records to the OutputStream.
     * @param out Where to write binary bytes.
     * @throws IOException May be thrown while writing the stream.
     * @throws SignerException 
     */
    public void serialize(OutputStream out) throws IOException, SignerException {
        serialize(out, "UTF-8");
    }
    
    public void serialize(OutputStream out, String encoding) throws IOException, SignerException {
        ChecksumWriter writer;
        // Signing happens before any byte is written, so signatures added by applySignature are
        // serialized and counted in each record's length.
        prepareSave();
        for (PropertyMap map : records) {
            // Each record gets its own writer and therefore its own Checksum, which restarts the
            // byte count at 0.
            writer = new ChecksumWriter(out);
            // First pass: the writer is in checksumming mode, so the header (with a placeholder
            // sum of 0) and the properties feed only the checksum, and nothing reaches out.
            writeHeader(writer, map, 0, encoding);
            // getChecksum switches the writer to pass-through before this call runs, so the second
            // pass writes the same bytes to out with the real sum. Both passes yield the same
            // checksum because Checksum ignores the data of bytes 6 and 7, the sum's own slot.
            writeHeader(writer, map, writer.getChecksum(), encoding);
        }
    }

    /**
     * Writes all records to the Output Stream.
     * @param out Where to write binary bytes
     * @throws FlxException
     */
    public void write(OutputStream out) throws FlxException {
        write(out, "UTF-8");
    }
    
    public void write(OutputStream out, String encoding) throws FlxException {
        // The finally block closes the stream even when serializing fails. IOException becomes
        // FlxException, while SignerException from signing passes through unchanged.
        try {
            try {
                serialize(out, encoding);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new FlxException(e, "flxErr.binary.writingMessage", ExceptionUtil.toString(e));
        }
    }
    
    public byte[] getBytes() throws SignerException {
        return getBytes("UTF-8");
    }

    public byte[] getBytes(String encoding) throws SignerException {
        // Serializes into memory. An IOException here is rewrapped as a SignerException, so
        // callers only deal with signer errors.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            serialize(out, encoding);
        } catch (IOException e) {
            throw new SignerException(e, "flxErr.signer.internal", e.getLocalizedMessage());
        }
        return out.toByteArray();
    }
    
    /**
     * Returns the serialized form of all records contained in the Record Object.
     * @throws IOException 
     * @throws SignerException 
     */
    public byte[] serialize() throws IOException, SignerException {
        // Same bytes as getBytes(); the UTF-8 default applies.
        return getBytes();
    }

    public byte[] serialize(String encoding) throws IOException, SignerException {
        return getBytes(encoding);
    }
    
    /**
     * Gives subclasses a chance to add anything to the records (such as signatures) before
     * the binary translation is generated.
     * @throws SignerException 
     */
    protected void prepareSave() throws SignerException {
        applySignature();
    }

    /**
     * Signs the records, for subclasses that carry a signature; called by prepareSave.
     */
    protected void applySignature() throws SignerException {
    }

    private void writeHeader(PropertyWriter writer, PropertyMap map, int sum, String encoding) throws IOException {
        // The length written covers the whole record, this 12-byte header included.
        writer.writeInt(map.totalSize(encoding));
        writer.writeShort(Version);
        writer.writeShort(sum);
        // -1 fills the time stamp slot; parseOne reads it and discards it.
        writer.writeInt(-1);    // no time stamp
        // Properties go out in the map's insertion order, each with its own 4-byte size prefix.
        map.writeProperties(writer, encoding);
    }

    /**
     * Returns the binary size for the records in the UTF-8 encoding.
     * @return The size in bytes.
     */
    public int size() {
        return size("UTF-8");
    }
    
    /**
     * Returns the binary size for the records in the given byte encoding.
     * @param encoding
     * @return The size in bytes.
     */
    public int size(String encoding) {
        // Sums totalSize for each record, so each record's 12-byte header is counted; no records
        // gives 0.
        int total = 0;
        for(PropertyMap map : records) {
            total += map.totalSize(encoding);
        }
        return total;
    }

    /**
     * Returns the record formatted for pretty printing.
     */
    public String toString() {
        return toString(PrintMode.PRETTY);
    }

    /**
     * Returns the record formatted for pretty printing.
     * @param print Indicates the desired format.
     */
    public String toString(PrintMode print) {
        // Builds a new PrintFormat from the mode's current settings each time, so changes made to
        // a PrintMode constant apply here.
        return toString(new PrintFormat(print));
    }

    public String toString(PrintFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
			// Prints into memory as UTF-8 and decodes with the same charset, so the returned text
			// does not depend on the platform default.
			print(new PrintStream(out, false, "UTF-8"), format);
	        return out.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
            // Fallback uses the platform default charset for both encoding and decoding.
            print(new PrintStream(out), format);
	        return out.toString();
		}
    }

    public void print(PrintStream out) {
        print(out, PrintMode.PRETTY);
    }

    public void print(PrintStream out, PrintMode pretty) {
        print(out, new PrintFormat(pretty));
    }
    
    public void print(PrintStream out, PrintFormat format) {
        // A dashed separator line goes between records; none comes before the first or after the
        // last.
        boolean first = true;
        for (PropertyMap map : records) {
            if (first)
                first = false;
            else
                out.println("--------------------------------" + format.getLineEnding());
            // Each record prints at the top level with an empty indent.
            map.print(out, "", format);
        }
    }

    /**
     * Reads the properties of 'length' bytes into the map, recursing into structs.
     */
    private void readProperties(PropertyMap map, ChecksumReader reader, int length, String encoding) throws IOException, ParseException {
        try {
            int size;
            // offset advances by each entry's declared size, so the loop ends exactly at length
            // when the sizes add up. For example, length 15 with entries of 7 and 8 bytes reads
            // two entries.
            for (int offset = 0; offset < length; offset += size) {
                size = reader.readInt();
                // The entry size includes its own 7-byte header, so the value gets size - 7 bytes.
                int valueSize = size - Property.HeaderSize;
                // Both bounds are checked before any value byte is read, so a negative valueSize
                // never reaches a read.
                if (size < Property.HeaderSize)
                    throw new ParseException("flxErr.binary.impossiblySmall", size, reader.getBytesRead());
                // An entry may not run past the body it sits in. For a struct's children, that
                // body is the struct's value, which bounds them inside their parent.
                if (size > length - offset)
                    throw new ParseException("flxErr.binary.propertyOverflow", size, reader.getBytesRead());
                int id = reader.readShort();
                // Unknown ids become UNDEFINED for display, but the raw id is set on the property
                // below so it is written back unchanged.
                PropName name = PropName.findId(id);
                if (name == null)
                    name = PropName.UNDEFINED;
                int typeId = reader.readByte();
                PropType type = PropType.findId(typeId);
                // Unknown type ids are read as opaque bytes of valueSize length; the raw type id
                // is restored below.
                if (type == null)
                    type = PropType.BINARY;
                Property property;
                switch (type) {
                case INT:
                    // An INT value is read as one int, 4 bytes, matching IntProperty.valueSize.
                    property = new IntProperty(name, reader.readInt());
                    break;
                case STRING:
                    // A string value takes the entry's full value bytes and decodes them with the
                    // caller's encoding.
                    property = new StringProperty(name, reader.readString(valueSize, encoding));
                    break;
                case STRUCT: {
                    PropertyMap children = new PropertyMap();
                    property = new StructProperty(name, children);
                    // The children are read through the same reader, with the struct's value size
                    // as their body length, so nested bytes are consumed from the same stream
                    // position as top-level ones.
                    readProperties(children, reader, valueSize, encoding);
                    break;
                }
                case NONE:
                    property = new NullProperty(name);
                    break;
                default:
                    property = new BinaryProperty(name, reader.readBytes(valueSize));
                    break;
                }
                // Replaces the ids the constructor took from the enums, so entries read as
                // UNDEFINED or BINARY still carry the raw id and type from the input.
                property.typeId = typeId;
                property.id = id;
                // Appends, so repeated ids in the input build an array in reading order.
                map.addValue(property);
            }
        } catch (ParseException e) {
            // ParseException is a FlxException, so it is caught first and rethrown as is; other
            // FlxExceptions from the reader keep only their key.
            throw e;
        } catch (FlxException e) {
            throw new ParseException(e.getKey());
        }
    }

    public boolean isMessageType(PropMessageType messageType) {
        // True only when there is exactly one record and it has the given type; zero or several
        // records give false.
        if (getRecordCount() != 1)
            return false;
        return getProperties(0).isMessageType(messageType);
    }

    public boolean isSignatureValid(Signer signer) throws SignerException {
        // Checks BACK_OFFICE signatures unless a source is given.
        return isSignatureValid(signer, SharedConstants.PropSigSource.BACK_OFFICE);
    }

    public boolean isSignatureValid(Signer signer, SharedConstants.PropSigSource signatureSource) throws SignerException {
        // Every record must hold a valid top-level signature, and this object's publisherIdentity
        // supplies fallback keys. With no records this returns true.
        for (PropertyMap map : records) {
            if (!map.isSignatureValid(signer, signatureSource, publisherIdentity))
                return false;
        }
        return true;
    }

    public boolean areSignaturesValid(Signer signer) throws SignerException {
        return areSignaturesValid(signer, SharedConstants.PropSigSource.BACK_OFFICE);
    }

    public boolean areSignaturesValid(Signer signer, SharedConstants.PropSigSource signatureSource) throws SignerException {
        for (PropertyMap map : records) {
            // Checks each record and its nested structs. isMultiSigned returns false here, so
            // every level carrying a SIGNATURE entry must verify.
            if (!map.areSignaturesValid(signer, signatureSource, isMultiSigned(map), getPublisherIdentity()))
                return false;
        }
        return true;
    }

    /**
     * Validates the signatures of the property groups held under the given property name,
     * at any depth.
     */
    public boolean areSignaturesValid(Signer signer, SharedConstants.PropSigSource signatureSource,
            SharedConstants.PropName signedName) throws FlxException {
        // Walks every record from its root. Returns true when no struct under signedName exists
        // anywhere.
        for (PropertyMap map : records) {
            if (!areSignaturesValidAt(map, null, signer, signatureSource, signedName))
                return false;
        }
        return true;
    }

    private boolean areSignaturesValidAt(PropertyMap map, SharedConstants.PropName mapName, Signer signer,
            SharedConstants.PropSigSource signatureSource, SharedConstants.PropName signedName) throws FlxException {
        // The root map has a null name, so it is checked only when signedName is null. Otherwise
        // only structs stored under signedName, at any depth, are checked, and such a struct with
        // no signature fails.
        if (mapName == signedName && !map.isSignatureValid(signer, signatureSource))
            return false;
        for (ArrayList<Property> values : map.getAll()) {
            for (Property value : values) {
                // Only struct entries return children, so the recursion follows structs and
                // nothing else.
                PropertyMap children = value.getChildren();
                if (children != null && !areSignaturesValidAt(children, value.getName(), signer, signatureSource, signedName))
                    return false;
            }
        }
        return true;
    }

    public boolean haveSignature() {
        // Looks only at each record's top level, unlike hasAnySignatures, which searches nested
        // structs.
        for (PropertyMap map : records) {
            if (map.haveSignature(isMultiSigned(map)))
                return true;
        }
        return false;
    }

    public boolean hasAnySignatures(SharedConstants.PropSigSource signatureSource) {
        // True if any record, at any depth, has a signature block from the given source.
        for (PropertyMap map : records) {
            if (hasSignatureAt(map, signatureSource))
                return true;
        }
        return false;
    }

    private boolean hasSignatureAt(PropertyMap map, SharedConstants.PropSigSource signatureSource) {
        // A match at this level stops the search before any child is visited.
        if (map.haveSignature(signatureSource))
            return true;
        for (ArrayList<Property> values : map.getAll()) {
            for (Property value : values) {
                PropertyMap children = value.getChildren();
                if (children != null && hasSignatureAt(children, signatureSource))
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares all properties of all records with no exclusions and no report.
        return obj instanceof Record && equals((Record) obj, null);
    }

    public boolean equals(Record record, Set<SharedConstants.PropName> excludedNames) {
        // Equality without a report; the first difference ends the comparison.
        return compare(record, excludedNames, null);
    }

    public boolean compare(Record record, Set<SharedConstants.PropName> excludedNames, PrintWriter writer) {
        return compare(record, excludedNames, null, writer);
    }

    /**
     * Compares the records, ignoring the excluded properties, and writes the differences to
     * the writer if one is given.
     */
    public boolean compare(Record record, Set<SharedConstants.PropName> excludedNames, Set<Integer> excludedIds, PrintWriter writer) {
        // A null writer turns off all reporting. The report then also acts as the
        // stop-at-first-difference switch.
        DiffReport report = new DiffReport(writer);
        // When the record counts differ, no properties are compared.
        if (getRecordCount() != record.getRecordCount()) {
            report.writeLine("Compared items have different number of records.");
            report.flush();
            return false;
        }
        // Raw ids and names' ids are merged into one id set. It stays null when both inputs are
        // null, which keysFor treats as no exclusions.
        Set<Integer> excluded = null;
        if (excludedIds != null)
            excluded = new HashSet<Integer>(excludedIds);
        if (excludedNames != null) {
            if (excluded == null)
                excluded = new HashSet<Integer>();
            for (SharedConstants.PropName name : excludedNames)
                excluded.add(name.getId());
        }
        boolean equals = true;
        for (int i = 0; i < getRecordCount(); ++i) {
            // Records are paired by position. Without a writer the first difference ends the loop;
            // with one, every record is compared so all differences are reported.
            if (!getProperties(i).compareValues(record.getProperties(i), excluded, report)) {
                equals = false;
                if (!report.isEnabled())
                    break;
            }
        }
        // Flushes only when a writer was given.
        report.flush();
        return equals;
    }

    public boolean hasExtendedTypes(PrintWriter writer) {
        // Same scan pattern as compare: without a writer it stops at the first record found to
        // have an unsupported type.
        DiffReport report = new DiffReport(writer);
        boolean found = false;
        for (int i = 0; i < getRecordCount(); ++i) {
            if (getProperties(i).hasUnsupportedTypes(report)) {
                found = true;
                if (!report.isEnabled())
                    break;
            }
        }
        report.flush();
        return found;
    }

    /**
     * Reads a single property entry whose total size has already been read.
     */
    private void readInstrProperty(PropertyMap map, ChecksumReader reader, int length, String encoding) throws IOException, ParseException {
        // For a positive length the loop body runs once, since offset jumps straight to length; a
        // length of zero or less skips it and leaves the map empty.
        try {
            for (int offset = 0; offset < length; offset += length) {
                int valueSize = length - Property.HeaderSize;
                // Lengths 1 to 6 cannot hold the 7-byte header and are rejected.
                if (length < Property.HeaderSize)
                    throw new ParseException("flxErr.binary.impossiblySmall", length, reader.getBytesRead());
                if (offset + length > length)
                    throw new ParseException("flxErr.binary.propertyOverflow", length, reader.getBytesRead());
                // From here on, each field is read exactly as readProperties reads it, with the
                // already-read length standing in for the entry size.
                int id = reader.readShort();
                PropName name = PropName.findId(id);
                if (name == null)
                    name = PropName.UNDEFINED;
                int typeId = reader.readByte();
                PropType type = PropType.findId(typeId);
                if (type == null)
                    type = PropType.BINARY;
                Property property;
                switch (type) {
                case INT:
                    property = new IntProperty(name, reader.readInt());
                    break;
                case STRING:
                    property = new StringProperty(name, reader.readString(valueSize, encoding));
                    break;
                case STRUCT: {
                    PropertyMap children = new PropertyMap();
                    property = new StructProperty(name, children);
                    // Nested entries inside the struct are read by readProperties, size prefixes
                    // and all.
                    readProperties(children, reader, valueSize, encoding);
                    break;
                }
                case NONE:
                    property = new NullProperty(name);
                    break;
                default:
                    property = new BinaryProperty(name, reader.readBytes(valueSize));
                    break;
                }
                property.typeId = typeId;
                property.id = id;
                map.addValue(property);
            }
        } catch (ParseException e) {
            throw e;
        } catch (FlxException e) {
            throw new ParseException(e.getKey());
        }
    }

    /**
     * Parses a record made of one property entry, without record header or checksum.
     * @return The parsed PropertyMap, or null at end of stream.
     */
    public PropertyMap parseInstrProp(InputStream in, String encoding) throws ParseException {
        try {
            // Unlike parseOne there is no version, checksum or time stamp. The first int is the
            // single entry's size, header included, and the checksum built here is never compared.
            ChecksumReader reader = new ChecksumReader(in, new Checksum());
            int length;
            try {
                length = reader.readInt();
            }
            catch (ByteReader.NotEnoughInputException e) {
                // Same end-of-stream rule as parseOne: nothing read gives null, and a partly read
                // size is an error.
                if (e.getBytesRead() >= 1)
                    throw new ParseException(e.getKey());
                return null;
            }
            catch (FlxException e) {
                throw new ParseException(e.getKey());
            }
            // Appends to the existing records; nothing clears them first.
            PropertyMap map = addRecord();
            readInstrProperty(map, reader, length, encoding);
            // The message-type check and subclass hook run as they do for a full record.
            checkMessageType(map);
            loadFrom(map);
            return map;
        } catch(IOException e) {
            throw new ParseException(e, "flxErr.binary.readingMessage", e.getLocalizedMessage());
        }
    }

    public void parseInstrAll(byte[] bytes) throws ParseException {
        // No Base64InputStream wrapping here, unlike parseAll, and only one entry is read from the
        // bytes; the returned map is dropped, so read it back with getProperties.
        parseInstrProp(new ByteArrayInputStream(bytes), "UTF-8");
    }

    public void parseInstrAll(byte[] bytes, String encoding) throws ParseException {
        parseInstrProp(new ByteArrayInputStream(bytes), encoding);
    }

    
    /**
     * Checksums each byte added.
     */
    private static class Checksum implements Checksummer {
        /**
         * Counts the bytes appended so far. Positions 6 and 7 get special handling in append, and
         * every 21st byte triggers a fold.
         */
        private int count = 0;
        /**
         * Both halves start at 0xFF, so a checksum over no bytes is 0xFFFF.
         */
        private int low = 0xFF;
        private int high = 0xFF;
        
        public Checksum() {
        }
        
        public int getSum() {
            // Folds until both halves fit in a byte, then puts high in the upper 8 bits. For the
            // single byte 0x01: low is 0x100 and high 0x1FF; folding gives low 1 and high 0x100,
            // then high 1, so the sum is 0x0101.
            while (low > 0xFF || high > 0xFF) {
                fold();
            }
            return (high << 8) | low;
        }
        
        public void append(int ch) {
            // Bytes 6 and 7 fall on the sum field, after writeHeader's 4-byte length and 2-byte
            // version. Their value is ignored but high still grows by low, so the placeholder-0
            // header and the real-sum header produce the same checksum.
            if (count == 6 || count == 7) {
                high += low;
            } else {
                // Masking to 8 bits makes sign-extended byte values count as 0..255.
                low = low + (ch & 0xFF);
                high += low;
            }
            // Dig out of overflow issues every 21 bytes.
            if (++count % 21 == 0) {
                fold();
            }
        }
        
        private void fold() {
            // Adds the carry back into the low byte, e.g. 0x1F3 becomes 0xF3 + 0x1 = 0xF4; the
            // result may still exceed 0xFF, which is why getSum loops.
            low  = (low & 0xFF) + (low >> 8);
            high = (high & 0xFF) + (high >> 8);
        }
    }
    
    /**
     * Wraps output stream to add checksum argument
     */
    private static class ChecksumWriter extends PropertyWriterAdapter {
        private OutputStream out;
        private Checksum checksum;
        /**
         * While true, written bytes only feed the checksum and never reach out.
         */
        private boolean checksumming;

        ChecksumWriter(OutputStream out) {
            this.out = out;
            setChecksumming(true);
        }

        public void setChecksumming(boolean checksumming) {
            this.checksumming = checksumming;
            // Turning checksumming on starts a new Checksum, so the byte count restarts at 0 and
            // the header's sum slot again falls on positions 6 and 7.
            if (checksumming)
                checksum = new Checksum();
        }

        public int getChecksum() {
            // Switches the writer to pass-through as a side effect; serialize depends on this for
            // its second writeHeader to reach the stream. A second call returns the same sum,
            // because turning checksumming off keeps the existing Checksum.
            setChecksumming(false);
            return checksum.getSum();
        }

		@Override
        protected void writeRawByte(int b) throws IOException {
            // Either the checksum or the stream receives each byte, never both.
            if (checksumming)
                checksum.append(b);
            else
                out.write(b);
        }
    }
    
    /**
     * Wraps a signer as an output stream
     */
    private static class SignerWriter extends PropertyWriterAdapter {
        private Signer signer;

        SignerWriter(Signer signer) throws SignerException {
            // Rejecting null here lets updateSignature fail with SignerException before it calls
            // anything on the signer.
            if (signer == null)
                throw new SignerException("flxErr.noSigner");
            this.signer = signer;	
        }

		@Override
        protected void writeRawByte(int b) throws IOException {
			// Every byte goes to the signer and none to a stream; updateSignature and validate
			// call initSign or initVerify before writing through this.
			signer.update(b);
        }
    }
    
    /*----------------------- Property Containers ---------------------------*/
    
    /**
     * Holds a set of properties.
     */
    public static class PropertyMap {
        /**
         * Keyed by raw property id, and each list holds that id's values in order, as an array.
         * LinkedHashMap keeps ids in first-insertion order, which sets serialized and printed
         * order; an id removed and added again moves to the end.
         */
        private Map<Integer, ArrayList<Property>> values;

        public PropertyMap() {
            values = new LinkedHashMap<Integer, ArrayList<Property>>();
        }
        
        /**
         * Creates a new PropertyMap which is linked to the given original map.
         * Properties added to the new map will be visible in the original map.
         * @param map
         */
        public PropertyMap(PropertyMap map) {
            // Shares the same backing map, so changes made through either object are seen by both.
            values = map.values;
        }
        
        /**
         * Creates a new PropertyMap by parsing binary data.
         * @param bytes
         * @throws FlxException
         */
        public PropertyMap(byte[] bytes) throws FlxException {
            // Parsing uses a plain Record with no expected message type, and only the first record
            // is kept; any further records in the bytes are dropped.
            if (bytes != null) {
                Record r = new Record();
                r.parseAll(bytes);
                if (r.getRecordCount() > 0)
                    values = r.getProperties(0).values;
            }
            // Null bytes, or bytes holding no record, give an empty map rather than an error.
            if (values == null)
                values = new LinkedHashMap<Integer, ArrayList<Property>>();
        }
         
        /**
         * Returns the object raw binary form.
         * @return The bytes that make up the object.
         * @throws FlxException
         */
        public byte[] getBytes() throws FlxException {
            // Serializes this map as one full record, header and checksum included. addRecordMap
            // does not set MESSAGE_TYPE, so the map is written with whatever it holds.
            Record r = new Record();
            r.addRecordMap(this);            
            return r.getBytes();
        }
        
        /**
         * Returns the number of properties in this group.
         */
        public int size() {
            // Counts distinct property ids, not values: a name holding three values counts once.
            return values.size();
        }
        
        /**
         * Returns 'true' if there are no properties in this object.
         */
        public boolean isEmpty() {
            return values.isEmpty();
        }
        
        public boolean isMessageType(PropMessageType messageType) {
            // Compares only the first MESSAGE_TYPE value; a map without one never matches.
            return haveValue(PropName.MESSAGE_TYPE) &&
                getIntValue(PropName.MESSAGE_TYPE) == messageType.getId();
        }
        
        public SharedConstants.PropMessageType getMessageType() {
            // Null when MESSAGE_TYPE is absent, so callers can tell a missing type from a type id
            // of 0.
            Integer id = getIntegerValue(PropName.MESSAGE_TYPE);
            return id == null ? null
                     : SharedConstants.PropMessageType.findId(id);
        }
        
        /**
         * Sets the message type of the records.
         * @param type
         */
        public void setMessageType(SharedConstants.PropMessageType type) {
            // Replaces the first MESSAGE_TYPE value, or creates it when absent.
            setIntValue(PropName.MESSAGE_TYPE, type.getId());
        }

        public void addSignature(Signer signer) throws SignerException {
            // Every addSignature overload ends in updateSignature with replace false; the source
            // defaults to BACK_OFFICE and the publisher identity to null.
            addSignature(signer, (PublisherIdentity)null);
        }
        
        public void addSignature(Signer signer, PublisherIdentity publisherIdentity) throws SignerException {
            addSignature(signer, SharedConstants.PropSigSource.BACK_OFFICE, publisherIdentity);
        }
        
        public void addSignature(Signer signer, SharedConstants.PropSigSource signatureSource) throws SignerException {
        	addSignature(signer, signatureSource, (PublisherIdentity)null);
        }
        
        /**
         * Adds a signature to the property group.
         * @param signer
         * @param signatureSource Indicates if the signature is produced by the original author (server) or signed by a later editor.
         * @throws SignerException Something about the signature made it unsuitable for this message.
         */
        public void addSignature(Signer signer, SharedConstants.PropSigSource signatureSource, PublisherIdentity publisherIdentity) throws SignerException {
             updateSignature(signer, signatureSource, false, publisherIdentity);
        }   
        
        /**
         * Adds a signature to the property group, replacing any other signature.
         * @param signer
         * @param signatureSource Indicates if the signature is produced by the original author (server) or signed by a later editor.
         * @throws SignerException Something about the signature made it unsuitable for this message.
         */
        public void replaceSignature(Signer signer, SharedConstants.PropSigSource signatureSource) throws SignerException {
             // With replace true, any existing block from the same source is overwritten whatever
             // its type or strength.
             updateSignature(signer, signatureSource, true);
        }   

        /**
         * Adds a signature (or updates the existing one) on the property group.
         * @param signer
         * @param signatureSource Indicates if the signature is produced by the original author (server) or signed by a later editor.
         * @param replace If true then no attempt is made to find an existing of the same type among
         *                the already applied signatures.
         * @throws SignerException Something about the signature made it unsuitable for this message.
         */
        public void updateSignature(Signer signer, SharedConstants.PropSigSource signatureSource, boolean replace) throws SignerException {
        	// Passes no publisher identity; the signer alone provides the signature.
        	updateSignature(signer, signatureSource, replace, null);
        }
        	
        /**
         * Adds a signature (or updates the existing one) on the property group.
         * @param signer
         * @param signatureSource Indicates if the signature is produced by the original author (server) or signed by a later editor.
         * @param replace If true then no attempt is made to find an existing of the same type among
         *                the already applied signatures.
         * @throws SignerException Something about the signature made it unsuitable for this message.
         */
        public void updateSignature(Signer signer, SharedConstants.PropSigSource signatureSource, boolean replace, PublisherIdentity publisherIdentity) throws SignerException {
            // SignerWriter is built before initSign, so a null signer fails with SignerException
            // before the signer is touched.
            SignerWriter out = new SignerWriter(signer);
            signer.initSign();
            try {
                // Feeds every property in id order, with no size prefixes and with no SIGNATURE
                // entry at any level. Existing signatures and insertion order therefore never
                // change the signed bytes, and validate streams the same form.
                writeProperties(out);
            } catch (IOException e) {
                throw new RuntimeException("Coding error in Signer: "+e);
            }
            
            PropertyMap[] signatures = getStructValues(PropName.SIGNATURE);
            PropertyMap map = null;
            if (signatures != null) {
                // Is this signature type/source/strength already in the record?
                for (PropertyMap mapItem : signatures) {
                    // Reuses a block from the same source. With replace false it must also match
                    // type and strength; with replace true the first same-source block is taken.
                    // getIntValue gives 0 for a missing field, so a block without SIGNATURE_SOURCE
                    // matches a source whose id is 0.
                    if (mapItem.getIntValue(PropName.SIGNATURE_SOURCE) == signatureSource.getId() &&
                            (replace ||
                             mapItem.getIntValue(PropName.SIGNATURE_TYPE) == signer.getType().getId() &&
                             mapItem.getIntValue(PropName.SIGNATURE_STRENGTH) == signer.getStrength())) {
                        map = mapItem;
                        break;
                    }
                }
            }
            // Otherwise a new SIGNATURE struct is added after any existing ones.
            if (map == null) {
                // create a new signature map
                map = addStructValue(PropName.SIGNATURE);
            }
            
            // All four fields are rewritten, so a reused block takes the signer's current type and
            // strength.
            map.setIntValue(PropName.SIGNATURE_TYPE, signer.getType().getId());
            map.setIntValue(PropName.SIGNATURE_SOURCE, signatureSource.getId());
            map.setIntValue(PropName.SIGNATURE_STRENGTH, signer.getStrength());
            map.setBinaryValue(PropName.SIGNATURE_VALUE, signer.getSignature());            
		}
        
        public boolean isSignatureValid(Signer signer) throws SignerException {
            // Checks BACK_OFFICE signatures with no publisher fallback.
            return isSignatureValid(signer, SharedConstants.PropSigSource.BACK_OFFICE);
        }        
        
        public boolean isSignatureValid(Signer signer, SharedConstants.PropSigSource signatureSource) throws SignerException {
            return isSignatureValid(signer, signatureSource, null);
        }        

        /**
         * Validates that one of the signatures is the result of signing the properties with 
         * matching type and strength. 
         * @param signer Type is compared to the signature type. Parameters are used to do the validation.
         * @return True if at least one signature is valid.
         */
        public boolean isSignatureValid(Signer signer, SharedConstants.PropSigSource signatureSource, PublisherIdentity publisherIdentity) throws SignerException {
        	// The publisher's DSA entries are read up front. A null publisherIdentity limits the
        	// check to the given signer.
        	List<DsaEntry> publisherDataList = null;
        	if(publisherIdentity != null)
        		publisherDataList = publisherIdentity.getDsaEntryList();
      
        	// Side effect: when this map has a non-empty DSA_SPECIFIER_LIST, the publisher
        	// identity gets its first specifier, even if validation later fails.
        	if(publisherIdentity != null && getDsaSpecifierList() != null && !getDsaSpecifierList().isEmpty()) {
       			publisherIdentity.setDsaSpecifier(getDsaSpecifierList().get(0));
        	}
            
            PropertyMap[] signatures = getStructValues(PropName.SIGNATURE);
            // A map with no SIGNATURE entry is never valid.
            if (signatures == null)
                return false;
            for (PropertyMap map : signatures) {
                // First attempt: the given signer verifies only blocks that match its type and
                // strength, and also its source unless the block has no SIGNATURE_SOURCE. The
                // first block that verifies decides.
                if (signer.getType().getId() == map.getIntValue(PropName.SIGNATURE_TYPE) &&
                        (!map.haveValue(PropName.SIGNATURE_SOURCE) ||
                         signatureSource.getId() == map.getIntValue(PropName.SIGNATURE_SOURCE)) &&
                        signer.getStrength() == map.getIntValue(PropName.SIGNATURE_STRENGTH)) {
                    if (validate(signer, map.getBinaryValue(PropName.SIGNATURE_VALUE)))
                        return true;
                }
            }
            // Without publisher DSA entries there is nothing else to try.
            if(publisherDataList == null || publisherDataList.isEmpty()) return false;
            
            // Fallback: each DSA entry, in list order, is tried against every signature block,
            // with no type or source filtering. The index of the first entry that verifies is
            // recorded on the publisher identity.
            for(int i = 0; i<publisherDataList.size(); i++){
            	DsaEntry publisherIdentityEntry = publisherDataList.get(i);
            	for(PropertyMap map: signatures) {
            		byte[] signedBytes = map.getBinaryValue(PropName.SIGNATURE_VALUE);
            		// getSigner builds a new signer for each attempt, so the entry's keys are
            		// never set on the caller's signer.
            		if (validate(getSigner(signatureSource, publisherIdentityEntry), signedBytes)) {
            			if (publisherIdentity!= null)
            				publisherIdentity.setDsaEntryIndex(i);
            			return true;
            		}
               	}
            }
            
            return false;
        }
        
        /**
         * Builds a signer that is suitable for validating this record.
         * @param publisherIdentity Supplies the signature type, strength and public key.
         * @return The signer suitable for signing or validating the record.
         * @throws SignerException Thrown if a signer cannot be initialized.
         */
        public Signer getSigner(PublisherIdentity publisherIdentity) throws SignerException {
            // Sets type, strength and public key only; no private key is set, so the result is
            // meant for verifying.
            Signer signer = getSigner(publisherIdentity.getSignatureType().getId());
            signer.setStrength(publisherIdentity.getSignatureStrength());
            signer.setPublicKey(publisherIdentity.getPublicKey());
            return signer;
        }

        /**
         * Builds a signer that is suitable for validating this record.
         * @param sigSource The client source uses an HMAC signer with the client symmetric key.
         * @param publisherDsaEntry Supplies the signature type, strength and keys.
         * @return The signer suitable for signing or validating the record.
         * @throws SignerException Thrown if a signer cannot be initialized.
         */
        public Signer getSigner(SharedConstants.PropSigSource sigSource, DsaEntry publisherDsaEntry) throws SignerException {
            Signer signer;
            // Starts from the entry's public key and signature type.
            byte[] key = publisherDsaEntry.getPublicKey();
            signer = getSigner(publisherDsaEntry.getSignatureType().getId());
            // For CLIENT, an HMAC signer replaces the one just built, the key becomes the client
            // symmetric key, and no strength is set.
            if(sigSource.equals(SharedConstants.PropSigSource.CLIENT)) {
            	signer = getSigner(SharedConstants.CryptoType.HMAC.getId());
            	key = publisherDsaEntry.getClientSymmetricKey();
            } else {
            	signer.setStrength(publisherDsaEntry.getSignatureStrength());
            }
            
            // A private key is set only when the entry has a non-empty one.
            if (publisherDsaEntry.getPrivateKey() != null && publisherDsaEntry.getPrivateKey().length > 0)
                signer.setPrivateKey(publisherDsaEntry.getPrivateKey());
            
            // The public key is set last, so it is the CLIENT symmetric key or the entry's public
            // key, depending on the branch taken above.
            signer.setPublicKey(key);
            return signer;
        }
        
        /**
         * Builds a signer that is suitable for signing or validating a record. The caller
         * will have to set the key independently in the returned signer.
         * @param signatureTypeId Must match one of the CryptoType ids.
         * @return The signer suitable for signing or validating the record. 
         */
        public Signer getSigner(int signatureTypeId) {
            // The type id is turned back into a CryptoType before SignerFactory picks the
            // implementation.
            return SignerFactory.getInstance(CryptoType.findId(signatureTypeId));
        }
        
        /**
         * Packages values into the byte[] required by the signer and returns the result of
         * the signers verification of the signature on those values.
         * @param signer The suitable signer for the signature.
         * @param signatureValue of the signature.
         * @return True if the signature is valid.
         */
        public boolean validate(Signer signer, byte[] signatureValue) {
            try {
                // Streams the same id-ordered, signature-free form as updateSignature into the
                // signer after initVerify. A map therefore verifies only if its non-signature
                // content is unchanged since signing.
                SignerWriter w = new SignerWriter(signer);
                signer.initVerify();
                writeProperties(w);
                // A null signature value gives false and never reaches the signer.
                if (signatureValue != null && signer.isSignatureValid(signatureValue))
                    return true;
            } catch (SignerException e) {
                // Signer errors, including a null signer rejected by SignerWriter, surface as
                // unchecked RuntimeException.
                throw new RuntimeException("Coding error in Signer: "+e);
            } catch (IOException e) {
                throw new RuntimeException("Coding error in Signer: "+e);
            }
            return false;
        }

        public boolean areSignaturesValid(Signer signer)  throws SignerException {
            // BACK_OFFICE source, signatures expected, and no publisher fallback.
            return areSignaturesValid(signer, SharedConstants.PropSigSource.BACK_OFFICE, false, null);
        }
        
        /**
         * Validate the signatures in this object <b>and recursively</b> in any contained
         * property group values (structs).
         * @param signer Type is compared to the signature type. Parameters are used to do the validation.
         * @param publisherIdentity Supplies additional DSA entries to validate with.
         * @param replace If true then no signature is expected at the current level.
         * @return True if all signatures are valid and present.
         */
        public boolean areSignaturesValid(Signer signer, SharedConstants.PropSigSource signatureSource, boolean replace, PublisherIdentity publisherIdentity) throws SignerException {
            // replace is passed down unchanged, so with replace true haveSignature is false at
            // every level and nothing is verified. A level without a SIGNATURE entry passes, and
            // only its structs are examined.
            if (haveSignature(replace) && !isSignatureValid(signer, signatureSource, publisherIdentity))
                return false;
            // Recurses through every struct value, so every signed group at any depth must verify.
            for (ArrayList<Property> values : values.values()) {
                for (Property value : values) {
                    PropertyMap group = value.getChildren();
                    if (group != null && !group.areSignaturesValid(signer, signatureSource, replace, publisherIdentity))
                        return false;
                }
            }
            return true;
        }
        
        /**
         * Checks at the current level for a signature property.
         * 
         * @return false if no signature present
         */
        public boolean haveSignature() {
            // True when a SIGNATURE entry is present at this level, whatever its source.
            return haveSignature(false);
        }
        
        /**
         * Checks at the current level for a signature property.
         * 
         * @param replace If true, then expect to not find a signature at the current level.
         * @return (haveValue(PropName.SIGNATURE) && !replace) ;
         */
        public boolean haveSignature(boolean replace) {
            // replace true always yields false; callers use it to skip the check at the current
            // level.
            return haveValue(PropName.SIGNATURE) && !replace ;
        }

        /**
         * Checks at the current level for a signature property at that sign source.
         * 
         * @param signatureSource The source the signature must have.
         * @return (haveValue(signature) && its signatureSource matches the input param) ;
         */
        public boolean haveSignature(SharedConstants.PropSigSource signatureSource) {
        	// Matches any signature block whose SIGNATURE_SOURCE equals the source; a block
        	// without that field reads as 0.
        	PropertyMap[] signatureMap = getStructValues(PropName.SIGNATURE);
            if (signatureMap == null) return false;
            
        	for (int i = 0; i<signatureMap.length; i++) {
        		if (signatureSource.getId() == signatureMap[i].getIntValue(PropName.SIGNATURE_SOURCE))
        			return true;
        	}
        	
          return false ;
        }
        
        public boolean haveValue(SharedConstants.PropName name) {
            // Checks by the name's id. Removal drops ids whose lists become empty, so a present id
            // always has at least one value.
            return values.containsKey(name.getId());
        }
        
        public int getValueCount(SharedConstants.PropName name) {
            // 0 for an absent name; otherwise the length of its value array.
            ArrayList<Property> adds = valuesOf(name);
            if (adds != null)
                return adds.size();
            return 0;
        }

        public SharedConstants.PropType getValueType(SharedConstants.PropName name, int index) {
            // UNKNOWN only when the name is absent; an index past the list end throws
            // IndexOutOfBoundsException.
            ArrayList<Property> adds = valuesOf(name);
            if (adds != null) {
                return adds.get(index).getType();
            }
            return SharedConstants.PropType.UNKNOWN;
        }
        
        public SharedConstants.PropType getValueType(SharedConstants.PropName name) {
            return getValueType(name, 0);
        }
        
        public void removeValue(SharedConstants.PropName name, int index) {
            ArrayList<Property> adds = valuesOf(name);
            if (adds != null) {
                // When the last value goes, removeAllValues drops the key. For a paired name that
                // also drops the other half: removing the only LICENSE_COUNT also removes
                // LICENSE_COUNT_HIGH.
                adds.remove(index);
                if (adds.isEmpty())
                    removeAllValues(name);
            } else {
                // An absent name is treated as an out-of-range index.
                throw new IndexOutOfBoundsException();
            }
        }
        
        public void removeValue(SharedConstants.PropName name) {
            // Removes only the first value; an absent name is ignored.
            if (haveValue(name))
                removeValue(name, 0);
        }

        public void removeAllValues(SharedConstants.PropName name) {
            // Paired names drop both halves of the pair, so a long value is never left
            // half-removed.
            PropertyPair pair = pairsByPropId.get(name.getId());
            if (pair == null) {
                values.remove(name.getId());
            } else {
                values.remove(pair.lowName.getId());
                values.remove(pair.highName.getId());
            }
        }

        /**
         * Sets the first value entry of the property name to a place-holder.
         * @param name
         */
        public void setNullValue(SharedConstants.PropName name) {
            // Replaces the first value with a name-only entry. The string and binary getters read
            // it back as empty; getIntValues would fail its IntProperty cast.
            addValue(new NullProperty(name), 0);
        }

        public int[] getIntValues(SharedConstants.PropName name) {
            if (haveValue(name)) {
                ArrayList<Property> adds = valuesOf(name);
                int[] ints = new int[adds.size()];
                for (int i = 0; i < adds.size(); ++i)
                    ints[i] = ((IntProperty)adds.get(i)).getValue();
                return ints;
            }
            return null;
        }
        
        public int getIntValue(SharedConstants.PropName name) {
            // Returns 0 for an absent name, which is indistinguishable from a stored 0;
            // getIntegerValue returns null instead.
            return haveValue(name) ? getIntValues(name)[0] : 0;
        }
        
        public void setIntValue(SharedConstants.PropName name, int idx, int value) {
            // idx follows addValue: -1 or the list size appends, a smaller index replaces.
            addValue(new IntProperty(name, value), idx);
        }
        
        public void setIntValue(SharedConstants.PropName name, int value) {
            setIntValue(name, 0, value);
        }
        
        public Integer getIntegerValue(SharedConstants.PropName name) {
            return haveValue(name)? getIntValues(name)[0] : null;
        }

        public void setIntegerValue(SharedConstants.PropName name, Integer value) {
            // Null removes every value of the name (both halves for a pair) instead of storing
            // anything.
            if (value == null) {
                removeAllValues(name);
            } else {
                setIntValue(name, value.intValue());
            }
        }
        
        public void addIntValue(SharedConstants.PropName name, int value) {
            // -1 appends, turning the name into an array of ints.
            setIntValue(name, -1, value);
        }

        /**
         * Retrieves a property that is the "long" value of using a Low/High pair 
         * of entries.
         * @param name
         * @return the long value
         */
        public long getLongValue(SharedConstants.PropName name) {
            // Expects a name registered in pairsByPropId; the pair supplies the high name.
            PropertyPair pair = pairsByPropId.get(name.getId());
            SharedConstants.PropName ln = pair.highName;
            
            // The low word is sign-extended here but masked below. Low -1 with high 0 gives
            // 4294967295, while low -1 with no high value gives -1.
            long low = getIntValue(name);
            if (haveValue(ln)) 
                return ((long)getIntValue(ln)) << 32 | low & 0xffffffffl;
            return low;
        }
        
        public void setLongValue(SharedConstants.PropName name, long value) {
            // For 5000000000 (0x12A05F200), low is 0x2A05F200 = 705032704 and high is 1; low
            // differs from value, so the high half is written.
            PropertyPair pair = pairsByPropId.get(name.getId());
            SharedConstants.PropName highName = pair.highName;
            int  low  =  (int)value & 0xffffffff;
            int  high = (int)(value >> 32) & 0xffffffff;
            // The high half is kept when the value does not fit in an int, or when its id is at
            // most MAX_PROP_RELEASE_4_5_0 (it is then written as 0 or -1). Otherwise it is
            // removed, so a small value takes one entry.
            if (low != value || highName.getId() <= SharedConstants.PropName.MAX_PROP_RELEASE_4_5_0.getId()) {
                // High is set before low, so when low is added pairValues finds a single high
                // value and links the two.
                setIntValue(highName, high);
            } else {
                removeAllValues(highName);
            }
            setIntValue(name, low);
        }
        
        public Timestamp[] getTimestampValues(SharedConstants.PropName name) {
            if (haveValue(name)) {
                ArrayList<Property> adds = valuesOf(name);
                Timestamp[] timestamps = new Timestamp[adds.size()];
                for (int i = 0; i < adds.size(); ++i)
                    timestamps[i] = new Timestamp(((StructProperty)adds.get(i)).getValue());
                return timestamps;
            }
            return null;
        }

        public Timestamp getTimestampValue(SharedConstants.PropName name) {
            // Null when absent, unlike getStringValue's empty default.
            return haveValue(name) ? getTimestampValues(name)[0] : null;
        }

        public void setTimestampValue(SharedConstants.PropName name, int idx, Timestamp value) {
            // The Timestamp is stored as a struct holding the map returned by toPropertyMap().
            // getTimestampValues rebuilds Timestamps from such structs.
            setStructValue(name, idx, value.toPropertyMap());
        }

        public void setTimestampValue(SharedConstants.PropName name, Timestamp value) {
            setTimestampValue(name, 0, value);
        }

        public void addTimestampValue(SharedConstants.PropName name, Timestamp value) {
            // -1 appends a further timestamp struct.
            setTimestampValue(name, -1, value);
        }

        public String getStringValue(SharedConstants.PropName name) {
            // Returns "" for an absent name; use getStringValueOrNull to tell absent from empty.
            return haveValue(name) ? getStringValues(name)[0] : "";
        }
        
        /**
         * Returns null if there is no entry for this name in the property map.
         * @param name
         * @return The first string.
         */
        public String getStringValueOrNull(SharedConstants.PropName name) {
            return haveValue(name) ? getStringValues(name)[0] : null;
        }

        public String[] getStringValues(SharedConstants.PropName name) {
            if (haveValue(name)) {
                ArrayList<Property> adds = valuesOf(name);
                String[] values = new String[adds.size()];
                for (int i = 0; i < adds.size(); ++i) {
                	// A null placeholder reads as "", so arrays mixing placeholders and strings
                	// can still be read.
                	if (adds.get(i) instanceof NullProperty) {
                		values[i] = "";
                	} else {
                		values[i] = ((StringProperty)adds.get(i)).getValue();
                	}
                		
                }
                return values;
            }
            return null;
        }

        /**
         * A null value is rejected with RuntimeException by the StringProperty constructor.
         */
        public void setStringValue(SharedConstants.PropName name, int idx, String value) {
            addValue(new StringProperty(name, value), idx);
        }
        
        public void setStringValue(SharedConstants.PropName name, String value) {
            setStringValue(name, 0, value);
        }
        
        public void addStringValue(SharedConstants.PropName name, String value) {
            setStringValue(name, -1, value);
        }
        
        public byte[] getBinaryValue(SharedConstants.PropName name) {
            return haveValue(name) ? getBinaryValues(name)[0] : null;
        }
        
        public byte[][] getBinaryValues(SharedConstants.PropName name) {
            if (haveValue(name)) {
                ArrayList<Property> adds = valuesOf(name);
                byte[][] values = new byte[adds.size()][];
                for (int i = 0; i < adds.size(); ++i)
                	if (adds.get(i) instanceof NullProperty) {
                		values[i] = new byte[0];
                	} else {
                		values[i] = ((BinaryProperty)adds.get(i)).getValue();
                	}
                return values;
            }
            return null;
        }
        
        public void setBinaryValue(SharedConstants.PropName name, int idx, byte[] value) {
            // A null array is rejected with RuntimeException by the BinaryProperty constructor.
            addValue(new BinaryProperty(name, value), idx);
        }

        public void setBinaryValue(SharedConstants.PropName name, byte[] value) {
            setBinaryValue(name, 0, value);
        }

        public void addBinaryValue(SharedConstants.PropName name, byte[] value) {
            setBinaryValue(name, -1, value);
        }

        public PropertyMap getStructValue(SharedConstants.PropName name) {
            // Returns the stored map itself, so changes to it change this map.
            return haveValue(name) ? getStructValues(name)[0] : null;
        }

        public PropertyMap[] getStructValues(SharedConstants.PropName name) {
            if (haveValue(name)) {
                ArrayList<Property> adds = valuesOf(name);
                PropertyMap[] values = new PropertyMap[adds.size()];
                for (int i = 0; i < adds.size(); ++i)
                    values[i] = ((StructProperty)adds.get(i)).getValue();
                return values;
            }
            return null;
        }

        public void setStructValue(SharedConstants.PropName name, int idx, PropertyMap value) {
            // A null map is rejected with RuntimeException by the StructProperty constructor.
            addValue(new StructProperty(name, value), idx);
        }

        public void setStructValue(SharedConstants.PropName name, PropertyMap value) {
            setStructValue(name, 0, value);
        }
        
        /**
         * Sets the first entry to a struct containing a new child property group. Returns the
         * group for convenience. This is like calling: <pre>
         *   PropertyMap child = new PropertyMap();
         *   setStructValue(name, child);
         * </pre>
         * 
         * @param name Of the struct entry.
         * @return The new group
         */
        public PropertyMap setStructValue(SharedConstants.PropName name) {
            // Only the first value is replaced; further values under the same name stay.
            PropertyMap map = new PropertyMap();
            setStructValue(name, 0, map);
            return map;
        }

        public void addStructValue(SharedConstants.PropName name, PropertyMap value) {
            setStructValue(name, -1, value);
        }
        
        /**
         * Adds an entry which is a struct containing a child property group. Returns the group for
         * convenience. This is like calling: <pre>
         *   PropertyMap child = new PropertyMap();
         *   addStructValue(name, child);
         * </pre>
         * 
         * @param name Of the struct entry.
         * @return The new group
         */
        public PropertyMap addStructValue(SharedConstants.PropName name) {
            PropertyMap map = new PropertyMap();
            // Appends, so repeated calls build an array of structs such as the SIGNATURE blocks.
            setStructValue(name, -1, map);
            return map;
        }

        @Override
        public boolean equals(Object obj) {
            // A disabled report makes the comparison stop at the first difference.
            return obj instanceof PropertyMap && compareValues((PropertyMap)obj, null, new DiffReport(null));
        }
        
        protected boolean compareValues(PropertyMap target, Set<Integer> excludedIds, DiffReport report) {
            // Despite the names, targetIds holds this map's keys and sourceIds the argument's,
            // each with exclusions removed.
            Set<Integer> targetIds = keysFor(excludedIds);
            Set<Integer> sourceIds = target.keysFor(excludedIds);
            boolean equals = true;
            // With a writer, the union of both key sets is walked so each missing id gets
            // reported. The copy is needed because keysFor may return the map's live key-set view,
            // which cannot be added to.
            if (!targetIds.equals(sourceIds)) {
                if (!report.isEnabled())
                    return false;
                equals = false;
                targetIds = new LinkedHashSet<Integer>(targetIds);
                targetIds.addAll(sourceIds); 
            }
            // Two passes over the same ids. Pass 0 compares scalar entries and reports missing ids
            // and length mismatches; pass 1 descends into structs, so a level's own differences
            // print before its nested ones.
            for (int pass = 0; pass < 2; ++pass) {
                // do scalar values first
                for (Integer id : targetIds) {
                    List<Property> lf = valuesOf(id);
                    if (lf == null) {
                        if (pass == 0)
                            report.reportMissing(id, 0);
                        continue;
                    }
                    List<Property> rt = target.valuesOf(id);
                    if (rt == null) {
                        if (pass == 0)
                            report.reportMissing(id, 1);
                        continue;
                    }
                    // Arrays of different lengths are not compared element by element, and the
                    // mismatch is reported only in pass 0.
                    if (lf.size() != rt.size()) {
                        if (pass == 0)
                            report.reportLine(id, "number of elements in array differs.");
                        if (!report.isEnabled())
                            return false;
                        equals = false;
                        continue;
                    }
                    for (int i = 0; i < lf.size(); ++i) {
                        Property lp = lf.get(i);
                        Property rp = rt.get(i);
                        // Entries are compared position by position, and only those that belong to
                        // the current pass. compareEntry checks name id and type before the value.
                        if ((lp.getChildren() == null) == (pass == 0) && !lp.compareEntry(rp, excludedIds, report)) {
                            if (report.isEnabled())
                                equals = false;
                            else
                                return false;
                        }
                    }
                }
            }
            return equals;
        }
        
        /**
         * Recursively scans this map for unsupported types.
         * If 'report' is not enabled, terminates at first type encounter
         * @param report
         * @return True if this structure or anything below it contains a type
         *         that is not supported.
         */
        protected boolean hasUnsupportedTypes(DiffReport report) {
            // Any unsupported entry in this map or beneath it makes the result true.
            boolean differrences = false;
            for (ArrayList<Property> values : values.values()) {
                for (Property entry : values) {
                    PropertyMap children = entry.getChildren();
                    if (children == null) {
                        // Uses the raw typeId from the input, so an entry read as BINARY under an
                        // unknown type id is reported here.
                        if (!supportedTypeIds.contains(entry.typeId)) {
                            report.reportLine(entry.id, "has unsupported data type: " + entry.typeId);
                            differrences = true;
                        }
                    } else {
                        // enter and leave keep the report's path current, so nested findings print
                        // under an "In name:" heading.
                        report.enter(entry.name);
                        if (children.hasUnsupportedTypes(report))
                            differrences = true;
                        report.leave();
                    }
                    // Without a writer the scan stops at the first finding.
                    if (differrences  && !report.isEnabled()) return true;
                }
            }
            return differrences;
        }
       
        public String toString() {
            return toString(PrintMode.PRETTY);
        }
        
        public String toString(PrintMode pretty) {
        	return toString(new PrintFormat(pretty));
        }

        public String toString(PrintFormat format) {
            // The PrintStream uses the platform default charset, unlike Record.toString, which
            // uses UTF-8.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            print(new PrintStream(out), "", format);
            return out.toString();
        }

        public void print(PrintStream out, String indent) {
            print(out, indent, PrintMode.PRETTY);
        }
        
        public void print(PrintStream out, String indent, PrintMode pretty) {
            print(out, indent, new PrintFormat(pretty));
        }
        
        public void print(PrintStream out, String indent, PrintFormat format) { 
            // Prints in insertion order, one line per value, skipping hidden and excluded entries.
            for (ArrayList<Property> values : values.values()) {
                for (Property v : values) {
                    if (v.isShown(format))
                        v.printLine(out, indent, format);
                }
            }
        }
        
        public Dictionary getDictionaryValue(PropName propName) {
            // Null when the property is absent; otherwise a Dictionary built on the stored struct.
            PropertyMap map = getStructValue(propName);
            return map == null ? null : new Dictionary(map);
        }

        public void setDictionaryValue(Dictionary dictionary, PropName propName) {
            // A null or empty dictionary removes the entry rather than writing an empty struct;
            // otherwise a new struct replaces the first value and the dictionary fills it.
            if (dictionary != null && dictionary.size() > 0)
                dictionary.toPropertyMap(setStructValue(propName));
            else
                removeAllValues(propName);
        }

        public StatusList getStatusList() {
            PropertyMap map = getStructValue(PropName.STATUS);
            // Null when there is no STATUS struct.
            return map == null ? null : new StatusList(map);
        }

        public void setStatusList(StatusList statusList) {
            // Same rule as setDictionaryValue: null or empty removes STATUS.
            if (statusList != null && statusList.size() > 0)
                statusList.writeTo(setStructValue(PropName.STATUS));
            else
                removeAllValues(PropName.STATUS);
        }

        /**
         * Builds the DSA specifiers from the given DSA specifier list entries.
         */
        public List<DsaSpecifier> getDsaSpecifierList(PropertyMap[] dsaspecifiers) {
        	// Each list element is expected to hold a DSA_SPECIFIER struct, from which only type
        	// and strength are read. A null array gives an empty list.
        	List<DsaSpecifier> specifiers = new ArrayList<DsaSpecifier>();
        	if(dsaspecifiers == null) return specifiers;
            for(PropertyMap m : dsaspecifiers) {
            	DsaSpecifier specifier = new DsaSpecifier();
            	PropertyMap dsaSpecifier = m.getStructValue(PropName.DSA_SPECIFIER);
                specifier.setSignatureType(
                        CryptoType.findId(dsaSpecifier.getIntValue(PropName.SIGNATURE_TYPE)));
                specifier.setSignatureStrength(dsaSpecifier.getIntValue(PropName.SIGNATURE_STRENGTH));
                
                specifiers.add(specifier);
            }
            
        	return specifiers;
        }
        
        /**
         * Returns the DSA specifiers of this map, or null if it has no DSA specifier list.
         */
        public List<DsaSpecifier> getDsaSpecifierList() {
        	// Null rather than an empty list when DSA_SPECIFIER_LIST is absent.
        	PropertyMap[] dsaspecifiers = getStructValues(PropName.DSA_SPECIFIER_LIST);
        	return dsaspecifiers == null ? null: getDsaSpecifierList(dsaspecifiers);
        }
    	
        /**
         * Convenience method for parsing the FNE version when used.
         */
        protected FneVersion getFneVersion() {
            PropertyMap map = getStructValue(PropName.FNE_VERSION);
            // Null when FNE_VERSION is absent.
            return map == null ? null : new FneVersion(map);
        }

        /**
         * Add our version information to the current record in the binary stream.
         */
        protected void setFneVersion() {
            // FneVersion is stored directly as the struct value, so it is itself a PropertyMap.
            setStructValue(PropName.FNE_VERSION, new FneVersion());
        }
        
        protected int getProtocolVersion() {
            return getIntValue(PropName.PROTOCOL_VERSION);
        }
        
        protected void setProtocolVersion() {
            // Writes the fixed protocol number 6 as the first PROTOCOL_VERSION value.
            setIntValue(PropName.PROTOCOL_VERSION, 6);
        }

        /**
         * Writes the version header (FNE version and protocol version) of a new record.
         */
        public void initHeader() {
            // On a new map these calls put FNE_VERSION and then PROTOCOL_VERSION first in
            // insertion order, and so first in the serialized form.
            setFneVersion();
            setProtocolVersion();
        }

        /**
         * Sets the default values of a new record; a plain record has none.
         */
        public void initDefaults() {
        }
        
        /**
         * subclasses can call this method to add a property object to the list of values of
         * a given property, replacing the value at index.
         * @param value property, to set.
         * @param index to place value at, or -1 for end of array.
         */
        void addValue(Property value, int index) {
            // Creates the id's list on first use; that fixes the id's position in values and so in
            // the output.
            ArrayList<Property> adds = valuesOf(value.id);
            if (adds == null) {
                adds = new ArrayList<Property>();
                putValues(value.id, adds);
            }
            // Index -1 or one past the end appends; any other index replaces the value there, and
            // an index beyond the end throws from ArrayList.set. With two values, index 1 replaces
            // the second and index 2 adds a third.
            if (index < 0 || index == adds.size())
                adds.add(value);
            else
                adds.set(index, value);

            // Pairing is attempted only while this id holds a single value, so arrays of pair
            // members are never linked.
            if (adds.size() == 1)
                pairValues(value);
        }
        
        /**
         * If the given property (value) is part of a pair, link up with the other member if
         * present unless it is in an array (size > 1).
         * @param value
         */
        private void pairValues(Property value) {
            PropertyPair pair = pairsByPropId.get(value.id);
            if (pair != null) {
                ArrayList<Property> adds;
                IntProperty lo, hi;
                // PropName is an enum (the switch in IntProperty.valueText uses its constants), so
                // reference comparison is exact.
                if (value.name == pair.lowName) {
                    adds = valuesOf(pair.highName);
                    // The other half must also be present and single; otherwise nothing is linked.
                    if (adds == null || adds.size() != 1)
                        return;
                    // Both halves are assumed to be IntProperty; a value of another type under a
                    // paired name throws ClassCastException here.
                    lo = (IntProperty)value;
                    hi = (IntProperty)adds.get(0);
                } else {
                    adds = valuesOf(pair.lowName);
                    if (adds == null || adds.size() != 1)
                        return;
                    lo = (IntProperty)adds.get(0);
                    hi = (IntProperty)value;
                }
                // The low property keeps a copy of the high value for printing, and the high
                // property is hidden, so the pair prints as one 64-bit value under the low name.
                // The copy is refreshed whenever either half is set again while both stay single.
                lo.highName = hi.name;
                lo.highValue = hi.value;
                hi.hidden = true;
            }
        }
        
        void addValue(Property value) {
            // Used by the parser, so values arrive in stream order.
            addValue(value, -1);
        }
        
        ArrayList<Property> valuesOf(SharedConstants.PropName id) {
            return valuesOf(id.getId());
        }

        ArrayList<Property> valuesOf(int id) {
            // Returns the live list, or null when the id is absent; changing the list changes this
            // map.
            return values.get(id);
        }
        
        public Collection<ArrayList<Property>> getAll() {
            // A live view of all value lists in insertion order; the signature checks and nested
            // searches walk it.
            return values.values();
        }
        
        private void putValues(int id, ArrayList<Property> values) {
            this.values.put(id, values);
        }
        
        protected void writeProperties(PropertyWriter out, String encoding) throws IOException {
            // Serialization form: insertion order, each entry with its size prefix, and signatures
            // included.
            for (ArrayList<Property> vs : values.values()) {
                for (Property p : vs) {
                    p.writeEntry(out, encoding);
                }
            }
        }

        /**
         * Write the set of properties to the writer in 'property number' order.
         * @param out
         * @throws IOException
         */
        protected void writeProperties(PropertyWriter out) throws IOException {
        	// A TreeMap copy orders entries by id, so the signed bytes do not depend on insertion
        	// order.
        	TreeMap<Integer, ArrayList<Property>> sortedValues = new TreeMap<Integer, ArrayList<Property>>(values);
        	for (ArrayList<Property> vs : sortedValues.values()) {
        		for (Property p : vs) {
        			p.writeSortedEntry(out);
        		}
        	}
        }

       private int totalSize(String encoding) {
            // A whole record's length: the 12-byte header plus all entries; writeHeader stores
            // this value.
            return RecordHeaderSize + bodySize(encoding);
        }

        private int bodySize(String encoding) {
            int size = 0;
            // Each entry counts 7 header bytes plus its value size; structs add their children's
            // sizes the same way.
            for (ArrayList<Property> vs : values.values()) {
                for (Property p : vs) {
                    size += p.entrySize(encoding);
                }
            }
            return size;
        }
       
        /**
         * Returns the set of keys for this object with respected to
         * the excluded ids parameter.
         * @param excludedIds List of ids to exclude from this set
         * @return The set of all keys, if excludedIds is null, 
         *         Otherwise, the set of keys excluding those in 
         *         the excludedIds
         */
        private Set<Integer> keysFor(Set<Integer> excludedIds) {
            // With no exclusions this is the live key-set view, not a copy.
            if (excludedIds == null) return values.keySet();
            // Excluding UNDEFINED's id also drops ids unknown to PropName: a property read with
            // raw id 999 becomes UNDEFINED under key 999, so it is skipped as well.
            boolean excludeUndefined = excludedIds.contains(PropName.UNDEFINED.getId());
            Set<Integer> targetIds = new LinkedHashSet<Integer>();
            for (Map.Entry<Integer, ArrayList<Property>> entry : values.entrySet()) {
                Integer id = entry.getKey();
                if (!excludedIds.contains(id) && !(
                     excludeUndefined && entry.getValue().get(0).getName() == PropName.UNDEFINED ))
                    targetIds.add(id);
            }
            return targetIds;
        }
    }

    public static class NullProperty extends Property {
        /**
         * A name-only entry of 7 header bytes and no value; it prints with no value text and no
         * '=' because its value size is 0.
         */
        protected NullProperty(SharedConstants.PropName name) {
            super(name, SharedConstants.PropType.NONE);
        }
        protected String valueText(Set<SharedConstants.PropName> excluded, PrintFormat format) {
            return "";
        }
        protected void writeValue(PropertyWriter out, String encoding) throws IOException {
            // Nothing
        }
        protected int valueSize(String encoding) {
            return 0;
        }
    }
    
    public static class StructProperty extends Property {
        private PropertyMap map;

	protected StructProperty(SharedConstants.PropName name, PropertyMap value) {
	    super(name, SharedConstants.PropType.STRUCT);
	    // A struct always has a map, which keeps getChildren non-null for every struct entry.
	    if (value == null)
		throw new RuntimeException("Struct property, "+name+", cannnot have null value");
	    map = value;
	}
        
        public PropertyMap getValue() {
            return map;
        }
        
        /* (non-Javadoc)
         * @see com.tellenix.lm.binary.Record.Property#getChildren()
         */
        public PropertyMap getChildren() {
            // Non-null for structs, which is how the recursive walks tell structs from scalars.
            return getValue();
        }

        /* (non-Javadoc)
         * @see com.tellenix.lm.binary.Record.Property#compareValue(com.tellenix.lm.binary.Record.Property, java.util.Set, com.tellenix.lm.binary.Record.DiffReport)
         */
        @Override
        protected boolean compareValue(Property other, Set<Integer> excludedIds, DiffReport report) {
            // compareEntry checks that the types match before calling this, so the cast holds on
            // that path.
            StructProperty struct = (StructProperty)other;
            // The struct's name becomes a path element for any differences found inside it.
            report.enter(name);
            boolean result = getValue().compareValues(struct.getValue(), excludedIds, report);
            report.leave();
            return result;
        }
        /* (non-Javadoc)
		 * @see com.tellenix.lm.binary.Record.Property#printLine(java.io.PrintStream, java.lang.String, com.tellenix.lm.binary.Record.PrintFormat)
		 */
		@Override
		protected void printLine(PrintStream out, String indent, PrintFormat format) {
			// Compact inline form, only for names whose resource sets compactEnabled to "true".
			if (format.isCompact() && isCompactEnabled()) {
            	boolean hasBraces = hasBraces();
            	String sep = separator();
            	String name = labeledText(format);
            	out.print(indent);
            	out.print(name);
            	if (hasBraces) {
                    out.print("(");
            	}
            	// curpos counts display width: the indent's width, the label's width, and one for
            	// the opening parenthesis.
            	int curpos = format.getIndentLength(indent) + format.labelLength(name) + 1;
            	int limit = format.getWrapLength();
            	String itemSep = "";
        		Set<PropName> excluded = format.getExcluded();
        		for (ArrayList<Property> values : map.values.values()) {
        			for (Property entry : values) {
        				if (entry.isCompactShown(format) && entry.isShown(format)) {
        					String desc = entry.describe(excluded, format);
        					int descCount = format.labelLength(desc);
        					// Wraps before an item that would pass the wrap length. At curpos 70,
        					// a 12-character item gives 70 + 12 + 1 = 83 > 80, so it starts a new
        					// line one indent deeper, with no separator printed after the wrap.
        					if (curpos + descCount + 1 > limit) {
                                out.println(format.getLineEnding());
                                out.print(indent + format.getIndent());
        						curpos = format.getIndentLength(indent) + format.getIndentLength();
        					} else {
        						out.print(itemSep);
        						curpos += 1;
        					}
        					itemSep = sep;
        					out.print(desc);
        					curpos += descCount;
        				}
        			}
        		}
            	if (hasBraces) {
                    out.println(")" + format.getLineEnding());
            	}
            } else if (format.isCompact() && (isTimestamp() || isHostIdPair())) {
            	out.println(indent + labeledText(format) + valueText(format.getExcluded(), format) + format.getLineEnding());
            } else {
			    // Default form: label and '(' on one line via printValue, children one indent
			    // deeper, then ')' at this indent.
			    super.printLine(out, indent, format);
			    map.print(out, indent + format.getIndent(), format);
	            out.println(indent + ")" + format.getLineEnding());
            }
		}

		/* (non-Javadoc)
		 * @see com.tellenix.lm.binary.Record.Property#printValue(java.io.PrintStream, com.tellenix.lm.binary.Record.PrintFormat)
		 */
		@Override
		protected void printValue(PrintStream out, PrintFormat format) {
			// Prints only the opening parenthesis; printLine prints the children on their own
			// lines.
			out.print("(");
		}

		/* (non-Javadoc)
		 * @see com.tellenix.lm.binary.Record.Property#valueText(java.util.Set, com.tellenix.lm.binary.Record.PrintFormat)
		 */
		protected String valueText(Set<PropName> excluded, PrintFormat format) {
            // Timestamp and host-id pair structs render as one quoted string in compact mode;
            // every other struct renders as a list of its children.
            if (format.isCompact() && isTimestamp()) {
                return StringProperty.quote(new Timestamp(map).toString(), format);
            } else if (format.isCompact() && isHostIdPair()) {
                return StringProperty.quote(HostId.newInstance(map).toString(), format);
            }
        	// Braces are shown unless the name's resource sets compactNoBrace to "true".
        	boolean hasBraces = hasBraces();
        	String sep = separator();
            StringBuffer buf = new StringBuffer();
        	if (hasBraces) {
                buf.append("(");
        	}
    		String itemSep = "";
    		for (ArrayList<Property> values : map.values.values()) {
    			for (Property entry : values) {
    				// Only children that are shown in both the compact and the normal sense are
    				// included.
    				if (entry.isCompactShown(format) && (entry.isShown(format))) {
    					buf.append(itemSep);
    					itemSep = sep;
    					buf.append(entry.describe(excluded, format));
    				}
    			}
    		}
        	if (hasBraces) {
                buf.append(")");
        	}
        	return buf.toString();
        }
		
		@Override
		protected void writeValue(PropertyWriter out, String encoding) throws IOException {
		    // Children are written with size prefixes, so the struct's value size equals its
		    // children's body size.
		    map.writeProperties(out, encoding);
		}

                @Override
                protected void writeValue(PropertyWriter out) throws IOException {
                    // The sorted form recurses, so nested SIGNATURE entries are also left out of
                    // signed bytes.
                    map.writeProperties(out);
                }

		protected int valueSize(String encoding) {
		    // Equals the bytes readProperties consumes for the children when this struct is parsed
		    // back.
		    return map.bodySize(encoding);
		}

    private boolean hasBraces() {
    	// Looks up the resource key PropName.<name>.compactNoBrace.
    	return !"true".equals(Resources.getStringNull("PropName."+name+".compactNoBrace"));
    }
    
    private boolean isCompactEnabled() {
    	// Only the exact string "true" enables it; a missing key leaves it off.
    	return "true".equals(Resources.getStringNull("PropName."+name+".compactEnabled"));
    }
    
    private boolean isTimestamp() {
        // A struct counts as a timestamp when it holds both TIMESTAMP_UNITS and TIMESTAMP_LOW.
        return map.haveValue(PropName.TIMESTAMP_UNITS) && map.haveValue(PropName.TIMESTAMP_LOW);
    }
    
    private boolean isHostIdPair() {
        // size counts distinct ids, so the struct must hold exactly these two names and nothing
        // else.
        return map.size() == 2 && map.haveValue(PropName.HOST_ID_TYPE) && map.haveValue(PropName.HOST_ID);
    }
    
    private String separator() {
    	// A space is the separator when the name defines none.
    	String sep = Resources.getStringNull("PropName."+name+".compactSeparator");
    	if (sep == null) sep = " ";
    	return sep;
    }
    }
    
    public static class BinaryProperty extends Property {
        private byte[] bytes;
        
		protected BinaryProperty(SharedConstants.PropName id, byte[] value) {
		    super(id, SharedConstants.PropType.BINARY);
		    // Null is rejected, so getValue and valueSize always have an array to work on.
		    if (value == null)
		        throw new RuntimeException("Binary property, "+id+", cannnot have null value");
		    bytes = value;
		}

		public byte[] getValue() {
		    return bytes;
		}
		
        /* (non-Javadoc)
         * @see com.tellenix.lm.binary.Record.Property#compareValue(com.tellenix.lm.binary.Record.Property, java.util.Set, com.tellenix.lm.binary.Record.DiffReport)
         */
        @Override
        protected boolean compareValue(Property other, Set<Integer> excludedIds, DiffReport report) { 
            BinaryProperty otherValue = (BinaryProperty)other;
            // Compares content, not array identity; differences are reported in hex.
            if (Arrays.equals(getValue(), otherValue.getValue()))
                return true;
            report.reportDiffers(id, StringUtil.toHex(getValue()), StringUtil.toHex(otherValue.getValue()));
            return false;
        }
		
		protected String valueText(Set<PropName> excluded, PrintFormat format) {
            // The name's format resource picks the rendering: none gives hex, "uuid" gives UUID
            // text, and any other format gives hex plus a note.
            String textFormat = Resources.getStringNull("PropName."+name+".format");
            if (textFormat == null) {
                return StringUtil.toHex(bytes);
            } else if ("uuid".equalsIgnoreCase(textFormat)) {
            	return StringUtil.toUUID(bytes);
            }
            return StringUtil.toHex(bytes) + " (unknown format: " + textFormat +
                     ")";
		}
		
		@Override
		protected void writeValue(PropertyWriter out, String encoding) throws IOException {
		    out.writeBytes(bytes);
		}

		protected int valueSize(String encoding) {
		    return bytes.length;
		}
    }
    
    public static class StringProperty extends Property {
        private String string;

        protected StringProperty(SharedConstants.PropName id, String value) {
            super(id, SharedConstants.PropType.STRING);
            // Null is rejected, so the string is always present for comparison and sizing.
            if (value == null)
                throw new RuntimeException("String property, "+id+", cannnot have null value");
            string = value;
        }
        
        public String getValue() {
            return string;
        }
        
        /* (non-Javadoc)
         * @see com.tellenix.lm.binary.Record.Property#compareValue(com.tellenix.lm.binary.Record.Property, java.util.Set, com.tellenix.lm.binary.Record.DiffReport)
         */
        @Override
        protected boolean compareValue(Property other, Set<Integer> excludedIds, DiffReport report) {
            StringProperty otherValue = (StringProperty)other;
            // Case-sensitive comparison of the whole string.
            if (getValue().equals(otherValue.getValue()))
                return true;
            report.reportDiffers(id, getValue(), otherValue.getValue());
            return false;
        }
        
        protected String valueText(Set<PropName> excluded, PrintFormat format) {
        	return quote(string, format);
        }

        private static String quote(String s, PrintFormat format) {
        	// XML output uses the text as is: no quotes and no escaping.
        	if (format.isXml()) {
        		return s;
        	}
        	// Strings with a space or tab are quoted so they stay one token in printed listings.
        	boolean quotes = s.contains(" ") || s.contains("\t");
			String result = quotes ? "\""+s+"\"" : s;
			if (format.isHTML()) {
				// & is replaced first so the ampersands of &lt; and &gt; are not escaped again.
				result = result.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
			}
			return result;
        }
        
		@Override
		protected void writeValue(PropertyWriter out, String encoding) throws IOException {
            out.writeString(string, encoding);
		}

		protected int valueSize(String encoding) {
		    try {
		    	// One more than the encoded length: "abc" in UTF-8 gives 4, and "é" gives 3. Entry
		    	// sizes and record lengths are built from this value.
		    	return string.getBytes(encoding).length+1;
		    } catch (UnsupportedEncodingException e) {
		    	// The fallback counts chars, which equals the byte count only for single-byte
		    	// text.
		    	return string.length()+1;
		    }
		}
    }
    
    public static class IntProperty extends Property {
        /**
         * Set by pairValues, and non-null only on the low half of a linked pair; valueText and
         * labeledText then show the combined 64-bit value.
         */
        private SharedConstants.PropName highName;
        private int value;
        private int highValue;
    	
        protected IntProperty(SharedConstants.PropName id, int value) {
            super(id, SharedConstants.PropType.INT);
            this.value = value;
        }   

        /**
         * Accepts an enum reference such as "CryptoType.NAME" or a plain decimal number.
         */
        protected IntProperty(SharedConstants.PropName id, String value) {
            this(id, parseValue(value));
        }

        public int getValue() {
            return value;
        }
        
        /* (non-Javadoc)
         * @see com.tellenix.lm.binary.Record.Property#compareValue(com.tellenix.lm.binary.Record.Property, java.util.Set, com.tellenix.lm.binary.Record.DiffReport)
         */
        @Override
        protected boolean compareValue(Property other, Set<Integer> excludedIds, DiffReport report) {
            IntProperty otherValue = (IntProperty) other;
            if (getValue() == otherValue.getValue())
                return true;
            report.reportDiffers(id, getValue(), otherValue.getValue());
            return false;
        }
        
        protected String valueText(Set<PropName> excluded, PrintFormat format) {
            long numValue;
            try {
                // Names that hold enum ids print as enum labels; every other name falls to the
                // default branch.
                switch (name) {
                case MESSAGE_TYPE:	
                    return formatEnum("PropMessageType", PropMessageType.findId(value), value, format);
                case ERROR:
                    return formatEnum("BackOfficeServerError", BackOfficeServerError.findId(value), value, format);
                    
                case ERROR_RESPONSE_CODE:
                    // The radix 16 is used only when no ErrorCode matches, so an unknown code
                    // prints in hex without a prefix.
                    return formatEnum("ErrorCode", ErrorCode.findId(value), value, 16, format);
                    
                case SIGNATURE_TYPE:	
                    return formatEnum("CryptoType", CryptoType.findId(value), value, format);
                
                case SIGNATURE_SOURCE:	
                    return formatEnum("PropSigSource", PropSigSource.findId(value), value, format);

                case HOST_ID_TYPE:	
                case REQUEST_HOST_ID_TYPE:	
                case CAPABILITY_TRANSACTION_ID_TYPE:	
                case CLIENT_ID_TYPE:	
                case DEVICE_ID_TYPE:	
                case TARGET_ID_TYPE:	
                case SOURCE_ID_TYPE:	
                case SERVER_ID_TYPE:	
                case COLLECTED_HOST_ID_TYPE:	
                case DEFAULT_COUNTING_HOST_ID_TYPE:	
                    
                        return formatEnum("HostIdType", HostIdType.findId(value), value, format);

                case STATUS_CATEGORY:	
                    return formatEnum("PropStatusCategory", PropStatusCategory.findId(value), value, format);

                case STATUS_CODE: 
                    return formatEnum("PropStatusCode", PropStatusCode.findId(value), value, format);

                case TIMESTAMP_UNITS:	
                    return formatEnum("PropTimeUnits", PropTimeUnits.findId(value), value, format);
                    
                case SERVED_STATUS:	
                    return formatEnum("PropServedStatus", PropServedStatus.findId(value), value, format);
                    
                case EXPIRATION_GRANULARITY:	
                    return formatEnum("ExpirationUnits", ExpirationUnits.findId(value), value, format);
                    
                case MACHINE_TYPE:	
                    return formatEnum("MachineType", MachineType.findId(value), value, format);
                    
                case PUBLISHER_DEFINED_CRITERION:	
                    return formatEnum("PropPubCriterion", PropPubCriterion.findId(value), value, format);
                    
                case CLIENT_PROFILE_TYPE:  
                    return formatEnum("ClientProfileType", ClientProfileType.findId(value), value, format);
                    
                case SUPPORTED_LICENSE_MODEL:	
                    return formatEnum("LicenseModelType", LicenseModelType.findId(value), value, format);
                
                case TRUSTED_STORAGE_TYPE:	
                	return formatEnum("TrustedStorageType", TrustedStorageType.findId(value), value, format);
                	
                case ANCHOR_TYPE:	
                    return formatEnum("AnchorType", AnchorType.findId(value), value, format);
                    
                case REQUEST_OPERATION:
                    return formatEnum("RequestOperation", RequestOperation.findId(value), value, format);
                    
                case SYNC_VERSION:
                    return formatEnum("SyncVersion", SyncVersion.findId(value), value, format);
                
                default:
                    // XML shows only this property's own int, even for a linked pair.
                    if (format.isXml())
                        return Integer.toString(value);
                    
                    // For a linked pair the high word joins the masked low word: high 1 and low -1
                    // give 8589934591.
                    numValue = value;
                    if (highName != null)
                        numValue = ((long)highValue) << 32 | numValue & 0xffffffffl;
                    
                    String textFormat = Resources.getStringNull("PropName." + name + ".format");
                    if (textFormat == null)
                        return Long.toString(numValue);
                    else if ("hex".equalsIgnoreCase(textFormat))
                        return highName == null ? Integer.toHexString(value) : Long.toHexString(numValue) ;
                    else if ("boolean".equalsIgnoreCase(textFormat))
                        return numValue != 0 ? "true" : "false"; 
                    else if ("date".equalsIgnoreCase(textFormat))
                        return (!format.isRaw()) ? "\""+DateUtil.toDateTime(new Date((numValue * 1000))) + "\"" : Long.toString(numValue) ;
                    else if ("duration".equalsIgnoreCase(textFormat)) {
                        // The combined value is cut back to an int for the duration display.
                        return "\""+StringUtil.toDurationDisplay((int)numValue)+"\"";
                    }
                    return numValue + " (unknown format: " + textFormat + ")";
                }
            } catch (IndexOutOfBoundsException e) {
                // Turns an out-of-range enum lookup into text instead of failing the whole
                // listing.
                return value + " (enumeration out of bounds)";
            }
        }

        /* (non-Javadoc)
		 * @see com.tellenix.lm.binary.Record.Property#labeledText(com.tellenix.lm.binary.Record.PrintFormat)
		 */
		@Override
		protected String labeledText(PrintFormat format) {
			// Raw mode names both halves of a linked pair as "LOW/HIGH", since the hidden high
			// entry is not printed.
			if (format.isRaw() && highName != null) {
				return decorate(formatEnum("PropName", name, id, format) + "/" + formatEnum("PropName", highName, highName.getId(), format), format);
			} else {
				return super.labeledText(format);
			}
		}

		private static int parseValue(String idstr) {
            // Each known prefix maps the rest of the string to that enum's id; valueOf throws
            // IllegalArgumentException for an unknown constant name.
            if (idstr.startsWith("PropMessageType."))
                return  PropMessageType.valueOf(idstr.substring("PropMessageType.".length())).getId();
            if (idstr.startsWith("PropErrorType.")) {
                // Alternative prefix for BackOfficeServerError values.
                return  BackOfficeServerError.valueOf(idstr.substring("PropErrorType.".length())).getId();
            }
            if (idstr.startsWith("BackOfficeServerError."))
                return  BackOfficeServerError.valueOf(idstr.substring("BackOfficeServerError.".length())).getId();
            if (idstr.startsWith("ErrorCode."))
                return  ErrorCode.valueOf(idstr.substring("ErrorCode.".length())).getId();
            if (idstr.startsWith("CryptoType."))
                return  CryptoType.valueOf(idstr.substring("CryptoType.".length())).getId();
            if (idstr.startsWith("PropSigSource."))
                return  PropSigSource.valueOf(idstr.substring("PropSigSource.".length())).getId();
            if (idstr.startsWith("HostIdType."))
                return  HostIdType.valueOf(idstr.substring("HostIdType.".length())).getId();
            if (idstr.startsWith("PropStatusCategory."))
                return  PropStatusCategory.valueOf(idstr.substring("PropStatusCategory.".length())).getId();
            if (idstr.startsWith("PropStatusCode."))
                return  PropStatusCode.valueOf(idstr.substring("PropStatusCode.".length())).getId();
            if (idstr.startsWith("PropTimeUnits."))
                return  PropTimeUnits.valueOf(idstr.substring("PropTimeUnits.".length())).getId();
            if (idstr.startsWith("PropServedStatus."))
                return  PropServedStatus.valueOf(idstr.substring("PropServedStatus.".length())).getId();
            if (idstr.startsWith("PropPubCriterion."))
                return  PropPubCriterion.valueOf(idstr.substring("PropPubCriterion.".length())).getId();
            // "ExpirationValidation." also resolves through ExpirationUnits.
            if (idstr.startsWith("ExpirationValidation."))
                return  ExpirationUnits.valueOf(idstr.substring("ExpirationValidation.".length())).getId();
            if (idstr.startsWith("ExpirationUnits."))
                return  ExpirationUnits.valueOf(idstr.substring("ExpirationUnits.".length())).getId();
            if (idstr.startsWith("MachineType."))
                return  MachineType.valueOf(idstr.substring("MachineType.".length())).getId();
            if (idstr.startsWith("ClientProfileType."))
                return  ClientProfileType.valueOf(idstr.substring("ClientProfileType.".length())).getId();
            if (idstr.startsWith("LicenseModelType."))
                return  LicenseModelType.valueOf(idstr.substring("LicenseModelType.".length())).getId();
            if (idstr.startsWith("TrustedStorageType."))
                return  TrustedStorageType.valueOf(idstr.substring("TrustedStorageType.".length())).getId();
            if (idstr.startsWith("AnchorType."))
                return  AnchorType.valueOf(idstr.substring("AnchorType.".length())).getId();
            if (idstr.startsWith("RequestOperation."))
                return  RequestOperation.valueOf(idstr.substring("RequestOperation.".length())).getId();
            if (idstr.startsWith("SyncVersion."))
                return  SyncVersion.valueOf(idstr.substring("SyncVersion.".length())).getId();
            // Text with no known prefix must be a decimal int, or NumberFormatException is thrown.
            return Integer.parseInt(idstr);
        }

		@Override
		protected void writeValue(PropertyWriter out, String encoding) throws IOException {
		    // The high half of a pair is a separate IntProperty and is written by its own entry.
		    out.writeInt(value);
		}

		protected int valueSize(String encoding) {
		    // Always 4 bytes, the int written by writeValue.
		    return 4;
		}
    }
   
    /**
     * Implements one of the types used for information in binary records.
     * Each type has a specific format and pretty-print format.
     */
    public static abstract class Property {
    	/**
    	 * 4-byte entry size + 2-byte id + 1-byte type = 7.
    	 */
    	public static final int HeaderSize = 7;
        
        protected SharedConstants.PropName name;
        protected SharedConstants.PropType type;
        /**
         * Raw id from the input or from the name; it differs from name.getId() when the name is
         * UNDEFINED, and it is the key in PropertyMap.values.
         */
        protected int id;
        /**
         * Raw type id, written back unchanged even when the value was read as BINARY.
         */
        protected int typeId;
        /**
         * Set on the high half of a linked pair so it is skipped in non-XML listings.
         */
        protected boolean hidden;
        
        /**
         * The ids are taken from the enums here; readProperties overwrites them with the raw
         * values afterwards.
         */
        protected Property(SharedConstants.PropName id, SharedConstants.PropType type) {
            this.name = id;
            this.type = type;
            this.id = id.getId();
            this.typeId = type.getId();
        }
        
        public SharedConstants.PropName getName() {
            return name;
        }

        public SharedConstants.PropType getType() {
            return type;
        }
        
        /**
         * Returns any child property group.
         * @return null normally. Returns the child group for struct properties.
         */
        public PropertyMap getChildren() {
            return null;
        }
        
        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            // Equality with no exclusions and no report.
            return obj instanceof Property && compareEntry((Property)obj, null, new DiffReport(null));
        }

        protected boolean compareEntry(Property other, Set<Integer> excludedIds, DiffReport report) {
            // Names are compared by enum id, so two UNDEFINED entries match on name whatever their
            // raw ids.
            return getName().getId() == other.getName().getId() && getType() == other.getType() && compareValue(other, excludedIds, report);
        }
        
        /**
         * Properties with no value of their own, such as NullProperty, are equal once name and
         * type match.
         */
        protected boolean compareValue(Property other, Set<Integer> excludedIds, DiffReport report) {
            return true;
        }

        /**
         * Prints a property.
         * @param out A stream object to format the data into.
         * @param indent String to format the item in.
         * @param format The print format to use.
         */
        protected void printLine(PrintStream out, String indent, PrintFormat format) {
            // One line: indent, label with "=", value text, and the format's line ending.
            out.print(indent);
            out.print(labeledText(format));
            printValue(out, format);
            out.println(format.getLineEnding());
        }

        protected void printValue(PrintStream out, PrintFormat format) {
            // No exclusion set is passed, so nested values print every child that isShown allows.
            out.print(valueText((Set)null, format));
        }

        protected String describe(Set<PropName> excluded, PrintFormat format) {
        	// Label and value joined with no space, as used in compact struct listings.
        	return labeledText(format) + valueText(excluded, format);
        }
        
        protected String labeledText(PrintFormat format) {
            // The label comes from formatEnum, so the print mode decides whether resource labels
            // or raw names are used.
            return decorate(formatEnum("PropName", name, id, format), format);            	
        }
        
        protected String decorate(String s, PrintFormat format) {
        	// Prefix and suffix wrap only a non-empty label.
        	if (s.length() > 0) {
        		s = format.getLabelPrefix() + s + format.getLabelSuffix();
        	}
            // The raw id goes in parentheses after UNDEFINED labels, so unknown properties stay
            // identifiable.
            if (name == PropName.UNDEFINED) {
                s = s + "(" + id + ")";
            }
            // "=" is added only when the value has bytes, so null entries and empty structs print
            // as a bare label.
            if (s.length() > 0 && valueSize("UTF-8") > 0) {
            	s += "=";
            }
            return s;
        }
 
        protected abstract String valueText(Set<PropName> excluded, PrintFormat format);
        
        /**
         * True if the property should be included in compact style print.
         */
        protected boolean isCompactShown(PrintFormat format) {
            // Hidden from compact listings only when the name's compactHidden resource is exactly
            // "true".
            return !"true".equals(Resources.getStringNull("PropName."+name+".compactHidden"));
        }

        protected boolean isShown(PrintFormat format) {
    		Set<PropName> excluded = format.getExcluded();
        	// XML shows hidden pair halves, but every mode applies the excluded set.
        	return (format.isXml() || !hidden) && (excluded == null || !excluded.contains(name));
        }

        private void writeEntry(PropertyWriter out, String encoding) throws IOException {
        	// Serialization form: size, id and type header, then the value in the given encoding.
        	writeEntryHeader(out, encoding);
            writeValue(out, encoding);
        }

        private void writeSortedEntry(PropertyWriter out) throws IOException {
        	// The signed form skips SIGNATURE entries and writes no size field, only id, type and
        	// value.
        	if (name != SharedConstants.PropName.SIGNATURE){
        		out.writeShort(id);
        		out.writeByte(typeId);
        		writeValue(out);
        	}
        }

        protected void writeValue(PropertyWriter out) throws IOException {
        	// The signed form always encodes strings as UTF-8, whatever encoding serialize uses.
        	writeValue(out, "UTF-8");
        }

        private void writeEntryHeader(PropertyWriter out, String encoding)	throws IOException {
            // The size includes this 7-byte header.
            out.writeInt(entrySize(encoding));
            out.writeShort(id);
            out.writeByte(typeId);
        }
        
        private int entrySize(String encoding) {
            // Used for both the written size prefix and the body size sums, so the two always
            // agree.
            return HeaderSize + valueSize(encoding);
        }

        protected abstract int valueSize(String encoding);
        
        protected abstract void writeValue(PropertyWriter out, String encoding)	throws IOException;
    }
    
    /**
     * A FlxException subtype, so readProperties catches it before the general FlxException
     * mapping.
     */
    public static class ParseException extends FlxException {
        public ParseException(String key) {
            super(key);
        }
        public ParseException(String key, Object... args) {
            super(key, args);
        }
        public ParseException(Throwable excep, String key) {
            super(excep, key);
        }
        public ParseException(Throwable excep, String key, Object... args) {
            super(excep, key, args);
        }
    }
    
    /**
     * Writes the differences found while comparing, when a writer is given.
     */
    private static class DiffReport {
        /**
         * Null disables every report method, which then also act as "stop at first difference"
         * signals for callers.
         */
        private PrintWriter writer;
        /**
         * Names of the structs entered, outermost first, printed as a dotted path.
         */
        LinkedList<String> path = new LinkedList<String>();
        String indent = "";
        /**
         * Set whenever the path changes, so the next reported line first prints its "In path:"
         * heading.
         */
        boolean pendingHeader = true;
        
        public DiffReport(PrintWriter writer) {
            this.writer = writer;
        }
        
        public void flush() {
            // Flushes only when a writer exists.
            if (isEnabled())
                writer.flush();
        }
        
        public boolean isEnabled() {
            return writer != null;
        }
        
        public void enter(SharedConstants.PropName name) {
            // Each level deeper adds one INDENT to the reported lines.
            if (isEnabled()) {
                pendingHeader = true;
                path.addLast(name.toString());
                indent = indent+INDENT;
            }
        }
        
        public void leave() {
            // Must pair with enter; removeLast on an empty path would throw.
            if (isEnabled()) {
                pendingHeader = true;
                path.removeLast();
                indent = indent.substring(INDENT.length());
            }
        }
          
        public void writeLine(String line) {
            if (isEnabled()) {
                // Prints the heading, if one is pending, before the line itself.
                writeContext();
                writer.println(indent + line);
            }
        }

        public void reportDiffers(int id, Object leftValue, Object rightValue) {
            if (isEnabled())
                reportLine(id, "differs: \"" + leftValue + "\" != \"" + rightValue + "\"");
        }
        
        public void reportMissing(int id, int missingSide) {
            if (isEnabled()) {
                // 0 means the first map (the one compareValues was called on) lacks the id; any
                // other value means the second.
                String side = missingSide == 0 ? "first" : "second";
                reportLine(id, "is missing from " + side + " item.");
            }
        }
        
        public void reportLine(int id, String line) {
            if (isEnabled())
                writeLine(propNameOf(id) + " " + line);
        }
        
        private String propNameOf(int id) {
            // Unknown ids print as UNDEFINED(id) so they stay identifiable.
            SharedConstants.PropName pid = SharedConstants.PropName.findId(id);
            String name;
            if (pid != null)
                name = pid.toString();
            else
                name = "UNDEFINED(" + id + ")";
            return name;
        }
        
        private void writeContext() {
            // Prints the heading once per path change. With path A then B it prints a blank line,
            // then "In A.B:"; at the top level no heading is printed.
            if (pendingHeader) {
                pendingHeader = false;
                if (path.size() > 0) {
                    writer.println();
                    writer.print(indent + "In ");
                    for (int i = 0; i < path.size(); ++i) {
                        if (i > 0) writer.print(".");
                        writer.print(path.get(i));
                    }
                    writer.println(":");
                }
            }
        }
    }

    private static String formatEnum(String type, SharedConstants.EnumBase e, int value, PrintFormat format) {
        // Decimal is the default radix when no enum constant matches.
        return formatEnum(type, e, value, 10, format);
    }
    
    private static String formatEnum(String type, SharedConstants.EnumBase e, int value, int radix, PrintFormat format) {
        // An id with no matching constant prints as a number in the given radix.
        if (e == null)
            return Integer.toString(value, radix);
        String key = e.toString();
        String label;
        // Raw and XML use the constant's name, prefixed by the type except for PropName, e.g.
        // "CryptoType.NAME".
        if (format.isRaw() || format.isXml()) {
            if (type.equals("PropName"))
                label = key;
            else
                label = type + "." + key;
        } else {
	        // In compact mode a compactLabel resource takes precedence over the normal label.
	        if (format.isCompact()) {
	        	label = Resources.getStringNull(type+"."+key+".compactLabel");
	        } else {
	        	label = null;
	        }
	        if (label == null) {
	        	label = Resources.getStringNull(type+"."+key);
	        }
	        // With no resource label, StringUtil.fromEnum supplies the text.
	        if (label == null) {
	        	label = StringUtil.fromEnum(e);
	        }
        }
        // Labels with whitespace are quoted so they stay one token.
        if (label.contains(" ") || label.contains("\t")) {
        	label = "\""+label+"\"";
        }
        return label;
    }

    public static class PrintFormat {
    	/**
    	 * The indent string for one level; indentLength is its display width, which may differ,
    	 * e.g. for HTML indents.
    	 */
    	private String indent = INDENT;
    	private int indentLength = INDENT.length();
    	private int wrapLength = 80;
    	/**
    	 * Starts as the shared static hiddenNames set itself, not a copy.
    	 */
    	private Set<PropName> excluded = hiddenNames;
    	private String labelPrefix = "";
    	private String labelSuffix = "";
    	/**
    	 * Extra text printed before each newline; empty by default.
    	 */
    	private String lineEnding = "";
    	private boolean compact = false;
    	private boolean raw = false;
    	private boolean xml = false;
    	private boolean html = false;

    	public PrintFormat() {
    	}

        public PrintFormat(PrintFormat template) {
            // Copies every field, including indentLength and lineEnding, which the PrintMode
            // constructor leaves at their defaults.
            raw = template.raw;
            xml = template.xml;
            compact = template.compact;
            html = template.html;
            indent = template.indent;
            indentLength = template.indentLength;
            lineEnding = template.lineEnding;
            wrapLength = template.wrapLength;
            excluded = template.excluded;
            labelPrefix = template.labelPrefix;
            labelSuffix = template.labelSuffix;
        }
        
        public PrintFormat(PrintMode printMode) {
        	// Exactly one of raw, xml and compact is set, and PRETTY sets none. indentLength stays
        	// 4 and lineEnding stays empty whatever the mode's indent is.
        	raw = printMode == PrintMode.RAW;
        	xml = printMode == PrintMode.XML;
        	compact = printMode == PrintMode.COMPACT;
        	html = printMode.isHTML();
        	indent = printMode.getIndent();
        	wrapLength = printMode.getWrapLength();
        	excluded = printMode.getExcluded();
        	labelPrefix = printMode.getLabelPrefix();
        	labelSuffix = printMode.getLabelSuffix();
        }
        
        public String getIndent() {
			return indent;
		}

		public void setIndent(String indent) {
			// Keeps the display width in step with the new indent string.
			this.indent = indent;
			this.indentLength = indent.length();
		}

		public int getIndentLength() {
			return indentLength;
		}

		public int getIndentLength(String indent) {
			if (html) {
				return indent.length();
			} else {
				// Counts indent levels and multiplies by the display width of one level: an
				// 8-character indent with a 4-character unit and indentLength 4 gives 8. HTML uses
				// the raw length.
				return indent.length() / this.indent.length() * this.indentLength;
			}
		}

		public void setIndentLength(int indentLength) {
			// Lets an indent whose string is longer than it displays, such as markup, count as its
			// visible width.
			this.indentLength = indentLength;
		}

        public void setWrapLength(int wrapLength) {
			this.wrapLength = wrapLength;
		}

		public int getWrapLength() {
			return wrapLength;
		}

		public void setExcluded(Set<PropName> excluded) {
			this.excluded = excluded;
		}

		public Set<PropName> getExcluded() {
			return excluded;
		}

        public String getLabelPrefix() {
			return labelPrefix;
		}

		public void setLabelPrefix(String labelPrefix) {
			this.labelPrefix = labelPrefix;
		}

		public String getLabelSuffix() {
			return labelSuffix;
		}

		public void setLabelSuffix(String labelSuffix) {
			this.labelSuffix = labelSuffix;
		}

		private int labelLength(String labeledText) {
			if (html) {
				// In HTML the label prefix and suffix are removed before measuring, so markup does
				// not count toward the wrap width.
				return labeledText.replace(labelPrefix, "").replace(labelSuffix, "").length();
			} else {
				return labeledText.length();
			}
		}

		public String getLineEnding() {
			return lineEnding;
		}

		public void setLineEnding(String lineEnding) {
			this.lineEnding = lineEnding;
		}

		public boolean isHTML() {
			return html;
		}

		public void setHTML(boolean h) {
			this.html = h;
		}

		public boolean isCompact() {
			return compact;
		}

		public void setCompact(boolean c) {
			this.compact = c;
		}

		public boolean isRaw() {
			return raw;
		}

		public void setRaw(boolean r) {
			this.raw = r;
		}

		public boolean isXml() {
			return xml;
		}

		public void setXml(boolean x) {
			this.xml = x;
		}

    }
    
    public enum PrintMode {
        /**
         * Enum constants are single shared instances, so changes made through these setters affect
         * every later PrintFormat built from that mode, anywhere in the program.
         */
        RAW, PRETTY, COMPACT, XML;
        
        private String indent = INDENT;
    	private int wrapLength = 80;
    	/**
    	 * Defaults to the shared hiddenNames set, like PrintFormat.
    	 */
    	private Set<PropName> excluded = hiddenNames;
    	private String labelPrefix = "";
    	private String labelSuffix = "";
    	private boolean html = false;
    	
        @Deprecated
        public String getIndent() {
			return indent;
		}

		@Deprecated
		public void setIndent(String indent) {
			this.indent = indent;
		}

		@Deprecated
		public void setWrapLength(int wrapLength) {
			this.wrapLength = wrapLength;
		}

		@Deprecated
		public int getWrapLength() {
			return wrapLength;
		}

		@Deprecated
		public void setExcluded(Set<PropName> excluded) {
			this.excluded = excluded;
		}

		@Deprecated
		public Set<PropName> getExcluded() {
			return excluded;
		}

		@Deprecated
        public String getLabelPrefix() {
			return labelPrefix;
		}

		@Deprecated
		public void setLabelPrefix(String labelPrefix) {
			this.labelPrefix = labelPrefix;
		}

		@Deprecated
		public String getLabelSuffix() {
			return labelSuffix;
		}

		@Deprecated
		public void setLabelSuffix(String labelSuffix) {
			this.labelSuffix = labelSuffix;
		}

		@Deprecated
		public boolean isHTML() {
			return html;
		}

		@Deprecated
		public void setHTML(boolean h) {
			this.html = h;
		}

    }
   
    /**
     * One indent level; a compile-time constant, so using it in field initializers above is fine
     * even though it is declared here.
     */
    private static final String INDENT = "    ";

    public boolean isMultiSigned(PropertyMap map) {
        // Returns false here; signature checks pass it as "replace", so each level holding a
        // SIGNATURE entry must verify.
        return false;
    }
    
    public static boolean isEmpty(byte[] bytes) {
        // True for null as well as for a zero-length array.
        return ( bytes == null || bytes.length <= 0 ) ;
    }
    
    /**
     * Records in parse or add order; getProperties indexes into this list.
     */
    private ArrayList<PropertyMap> records = new ArrayList<PropertyMap>(); 
    /**
     * Supplies the fallback DSA entries that isSignatureValid passes to each record.
     */
    protected PublisherIdentity publisherIdentity;

    public PublisherIdentity getPublisherIdentity() {
        return publisherIdentity;
    }

    public void setPublisherIdentity(PublisherIdentity publisherIdentity) {
        this.publisherIdentity = publisherIdentity;
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the clone shares the records list and publisher identity
        // with the original.
        return super.clone();
    }

}
