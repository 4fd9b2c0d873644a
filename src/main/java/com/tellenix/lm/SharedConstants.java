/*
 * Holds the constants the licensing code shares: release and protocol numbers, a query key with
 * the answers it can return, HTTP property names, and a set of enums that map numeric ids to named
 * constants. Each enum implements EnumBase and repeats one pattern. The constructor stores a long
 * id, and a static block copies the constants into an insertion-ordered map keyed by id. findId
 * reads that map, getId narrows the id to int after a range check, getKey builds a description key
 * from the constant name, and parse and the static toString convert between constants and names.
 * When two constants share an id, findId returns the one declared first, so later ones are aliases
 * that can be referenced or parsed but never come back from a lookup. Interface members are
 * implicitly public and static, so callers read everything here without an instance or any setup.
 */
package com.tellenix.lm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Declares no abstract methods of its own, so implementing it only brings these constants and
 * nested types into scope without qualification.
 */
public interface SharedConstants {

	/**
	 * The dotted string holds the same four parts as the fields below, with the minor part
	 * zero-padded in the string. Change them together so the text and the numbers keep agreeing.
	 */
	static String FNE_VERSION = "2018.02.0.213156";
	static int FNE_MAJOR_VERSION = 2018;
	static int FNE_MINOR_VERSION = 2;
	static int FNE_MAINTENANCE_VERSION = 0;
	static String FNE_BUILD_VERSION = "213156";

	/**
	 * An int rather than a String so it can be compared numerically; nothing in the shown code
	 * ties it to the release fields above.
	 */
	static int FNE_PROTOCOL_VERSION = 6;

	/*
	 * Menu string for virtual machine name or type query
	 */
	static String VIRTUAL_MACHINE_NAME = "VirtualMachineName";

	/*
		Possible return values for the above query
	 */
	static String VIRTUAL_MACHINE_VMWARE = "VMware";
	/**
	 * These answers are exact display text with mixed case and spaces, and String equality is
	 * exact. A caller comparing a query answer against them must match them character for
	 * character.
	 */
	static String VIRTUAL_MACHINE_HYPERV = "Microsoft Hyper-V";
	static String VIRTUAL_MACHINE_VIRTUAL_PC = "Microsoft Virtual PC";
	static String VIRTUAL_MACHINE_XEN = "Xen";
	static String VIRTUAL_MACHINE_KVM = "KVM";
	/**
	 * Unlike the enums below, these fields carry no numeric id and no lookup table, so their order
	 * here has no effect on anything.
	 */
	static String VIRTUAL_MACHINE_UNKNOWN = "Unknown";
	static String VIRTUAL_MACHINE_AMAZONEC2 = "Amazon EC2";	//Amazon EC2
	static String VIRTUAL_MACHINE_VIRTUALBOX = "Virtual Box";
	static String VIRTUAL_MACHINE_QEMU = "Qemu";
	static String VIRTUAL_MACHINE_PARALLELS = "Parallels";
	static String VIRTUAL_MACHINE_GOOGLE_COMPUTE = "Google Compute";
	static String VIRTUAL_MACHINE_AZURE = "Azure";

    /*
     * HTTP/S Properties
     */
    static String HTTP_PROP_ENTERPRISE_ID = "x-enterpriseid";
    /**
     * Every name is lowercase with an x- prefix. Because they are plain Strings, any
     * case-insensitive matching is left to the code that reads or writes them.
     */
    static String HTTP_PROP_SITE_NAME = "x-sitename";
    static String HTTP_PROP_INSTANCE_ID = "x-instanceid";
    static String HTTP_PROP_PUBLISHER_ID = "x-publisherid";
    static String HTTP_PROP_SERVER_UUID = "x-server-uuid";
    static String HTTP_PROP_LOCAL_INSTANCE = "x-local-instance";

	/**
	 * Common view of every enum below, so code can handle any of them through one type. getLongId
	 * gives the stored id, getId gives the same id narrowed to int, and getKey gives a key built
	 * from the constant name.
	 */
	public static interface EnumBase {
		int getId();
		long getLongId();
		String getKey();
	}

	/**
	 * Built-in kinds use ids 0 to 5, and nine custom slots run from 0x1000 to 0x1008. No id
	 * repeats, so findId maps each id back to exactly one constant here.
	 */
	public enum CryptoType implements SharedConstants.EnumBase {

		UNKNOWN(0x00000000),
		CUSTOM(0x00000001),
		LICENSE_KEY(0x00000002),
		RSA(0x00000003),
		EC_DSA(0x00000004),
		HMAC(0x00000005),

		//	Vendor custom types start at 4K
		CUSTOM_1(0x00001000),
		CUSTOM_2(0x00001001),
		CUSTOM_3(0x00001002),
		CUSTOM_4(0x00001003),
		CUSTOM_5(0x00001004),
		CUSTOM_6(0x00001005),
		CUSTOM_7(0x00001006),
		CUSTOM_8(0x00001007),
		CUSTOM_9(0x00001008);

		/**
		 * Held as a long so the constructor can accept any long. getId is the only place the value
		 * is narrowed.
		 */
		private long value;
		/**
		 * Filled only by the static block below. LinkedHashMap keeps insertion order, so the
		 * entries follow declaration order, the same order as values().
		 */
		private static Map<Long, SharedConstants.CryptoType> idLookup
			= new LinkedHashMap<Long, SharedConstants.CryptoType>();
		static {
			// Java initialises enum statics in textual order: all constants first, then this map
			// field, then this block. A constructor could not add itself to the map, because the
			// map is still null while the constants are being built. This block must therefore
			// stay below the map declaration.
			for (SharedConstants.CryptoType e
					: SharedConstants.CryptoType.values()) {
				// The containsKey test keeps the first constant seen for each id. Without it, a
				// later alias would overwrite the earlier entry and findId would start returning
				// the alias.
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

		/**
		 * Takes a long, so int literals such as 0x00001000 are widened on the way in with no
		 * change of value.
		 */
		CryptoType(long value) {
			this.value = value;
		}

		/**
		 * The range check comes before the cast because a bare (int) cast silently keeps only the
		 * low 32 bits; for example, 0x100000000L would become 0. Every id shown here lies between
		 * 0 and 0x1008, so the exception is not reached.
		 */
		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		/**
		 * Returns the stored id unchanged. findId keys its map with this same value, so getLongId
		 * followed by findId returns the first constant with that id.
		 */
		public final long getLongId() {
			return value;
		}

		/**
		 * The long argument is boxed to a Long key, which matches the boxed keys stored from
		 * getLongId. An id with no constant, such as 6 or 0x0FFF, returns null rather than
		 * throwing, so callers must check the result.
		 */
		public static SharedConstants.CryptoType findId(
				long id) {
			return idLookup.get(id);
		}

		/**
		 * Built from the constant name, so RSA gives enum.CryptoType.RSA.description. Renaming a
		 * constant changes its key.
		 */
		public final String getKey() {
			return "enum.CryptoType." + this.toString() + ".description";
		}

		/**
		 * Delegates to Enum.valueOf, which matches the exact, case-sensitive constant name. It
		 * throws IllegalArgumentException for an unknown name and NullPointerException for null,
		 * so "RSA" returns RSA while "rsa" throws.
		 */
		public static SharedConstants.CryptoType parse(
				String name) {
			return SharedConstants.CryptoType.valueOf(SharedConstants.CryptoType.class, name);
		}

		/**
		 * Static form of the instance toString, returning the constant name; passing null throws
		 * NullPointerException. parse applied to its result returns the same constant, so the two
		 * make a round trip by name.
		 */
		public static String toString(
				SharedConstants.CryptoType enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * The ids fall into three runs, one per digest named in the constants: 0x00 to 0x04, 0x10 to
	 * 0x14, and 0x20 to 0x23. Ids in the gaps between runs belong to no constant.
	 */
	public enum CryptoStrengthRsa implements SharedConstants.EnumBase {

		RSA_512_SHA1(0x00000000),
		RSA_1024_SHA1(0x00000001),
		RSA_2048_SHA1(0x00000002),
		RSA_3072_SHA1(0x00000003),
		RSA_4096_SHA1(0x00000004),
		RSA_512_SHA2_256(0x00000010),
		RSA_1024_SHA2_256(0x00000011),
		RSA_2048_SHA2_256(0x00000012),
		RSA_3072_SHA2_256(0x00000013),
		RSA_4096_SHA2_256(0x00000014),
		RSA_1024_SHA2_512(0x00000020),
		RSA_2048_SHA2_512(0x00000021),
		RSA_3072_SHA2_512(0x00000022),
		RSA_4096_SHA2_512(0x00000023),

		// Aliases
		LOW(RSA_512_SHA1.getId()),
		/**
		 * The aliases take their ids from earlier constants through getId. This works because
		 * those constants are already constructed when these arguments are evaluated. MEDIUM
		 * therefore has id 1, yet findId(1) still returns RSA_1024_SHA1, because the first
		 * declared constant wins.
		 */
		MEDIUM(RSA_1024_SHA1.getId()),
		/**
		 * HIGH gets 0x02 from RSA_2048_SHA1, so parse("HIGH") returns HIGH but findId(2) never
		 * does. values() lists seventeen constants, the three aliases among them.
		 */
		HIGH(RSA_2048_SHA1.getId());

		private long value;
		private static Map<Long, SharedConstants.CryptoStrengthRsa> idLookup
			= new LinkedHashMap<Long, SharedConstants.CryptoStrengthRsa>();
		static {
			for (SharedConstants.CryptoStrengthRsa e
					: SharedConstants.CryptoStrengthRsa.values()) {
				// The first-wins rule matters in this enum: LOW, MEDIUM and HIGH repeat ids 0, 1
				// and 2, so the map holds fourteen entries for seventeen constants.
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

		CryptoStrengthRsa(long value) {
			this.value = value;
		}

		/**
		 * The narrowing check never fails for these constants, since the largest id is 0x23.
		 */
		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		/**
		 * findId(0x10) returns RSA_512_SHA2_256. An id in a gap, such as 0x05 or 0x15, returns
		 * null.
		 */
		public static SharedConstants.CryptoStrengthRsa findId(
				long id) {
			return idLookup.get(id);
		}

		/**
		 * An alias builds its key from its own name. LOW gives
		 * enum.CryptoStrengthRsa.LOW.description, a different key from RSA_512_SHA1's even though
		 * both carry id 0.
		 */
		public final String getKey() {
			return "enum.CryptoStrengthRsa." + this.toString() + ".description";
		}

		public static SharedConstants.CryptoStrengthRsa parse(
				String name) {
			return SharedConstants.CryptoStrengthRsa.valueOf(SharedConstants.CryptoStrengthRsa.class, name);
		}

		public static String toString(
				SharedConstants.CryptoStrengthRsa enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Has a single constant. The line holding only a semicolon ends the constant list so that
	 * fields and methods can follow.
	 */
	public enum CryptoStrengthLk implements SharedConstants.EnumBase {

		STANDARD(0),

		;

		/**
		 * The reported id comes from this initializer, so STANDARD's getId and getLongId both
		 * return 0.
		 */
		private long value = 0;
		private static Map<Long, SharedConstants.CryptoStrengthLk> idLookup
			= new LinkedHashMap<Long, SharedConstants.CryptoStrengthLk>();
		static {
			// With one constant, the map ends up holding one entry, 0 for STANDARD; findId with
			// any other id returns null.
			for (SharedConstants.CryptoStrengthLk e
					: SharedConstants.CryptoStrengthLk.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

		CryptoStrengthLk(long value) {
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.CryptoStrengthLk findId(
				long id) {
			return idLookup.get(id);
		}

		public final String getKey() {
			// The only key this enum produces is enum.CryptoStrengthLk.STANDARD.description.
			return "enum.CryptoStrengthLk." + this.toString() + ".description";
		}

		public static SharedConstants.CryptoStrengthLk parse(
				String name) {
			// parse("STANDARD") is the only name that succeeds; anything else throws
			// IllegalArgumentException.
			return SharedConstants.CryptoStrengthLk.valueOf(SharedConstants.CryptoStrengthLk.class, name);
		}

		public static String toString(
				SharedConstants.CryptoStrengthLk enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Three levels with ids 0 to 2 in declaration order, so here the id happens to equal
	 * ordinal(). Other enums in this file have gaps and aliases where that does not hold, so code
	 * should use getId or getLongId, not ordinal().
	 */
	public enum CryptoStrengthEcDsa implements SharedConstants.EnumBase {

		LOW(0x00000000),
		MEDIUM(0x00000001),
		HIGH(0x00000002);

		private long value;
		private static Map<Long, SharedConstants.CryptoStrengthEcDsa> idLookup
			= new LinkedHashMap<Long, SharedConstants.CryptoStrengthEcDsa>();
		static {
			// No id repeats here, so the first-wins check never skips a constant and the map holds
			// all three.
			for (SharedConstants.CryptoStrengthEcDsa e
					: SharedConstants.CryptoStrengthEcDsa.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

		CryptoStrengthEcDsa(long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.CryptoStrengthEcDsa findId(
				long id) {
			// findId(3) and any negative id return null.
			return idLookup.get(id);
		}

		public final String getKey() {
			// LOW, MEDIUM and HIGH also exist in CryptoStrengthRsa. The enum name inside the key,
			// as in enum.CryptoStrengthEcDsa.LOW.description, keeps the two sets of keys apart.
			return "enum.CryptoStrengthEcDsa." + this.toString() + ".description";
		}

		public static SharedConstants.CryptoStrengthEcDsa parse(
				String name) {
			return SharedConstants.CryptoStrengthEcDsa.valueOf(SharedConstants.CryptoStrengthEcDsa.class, name);
		}

		public static String toString(
				SharedConstants.CryptoStrengthEcDsa enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * The ids are written with an L suffix. That has no effect on the stored value, because the
	 * constructor takes a long either way.
	 */
	public enum CryptoStrengthHmac implements SharedConstants.EnumBase {

		SHA1(0x00000000L),
		SHA256(0x00000001L),
		MD5(0x00000002L);

		private long value;
		private static Map<Long, SharedConstants.CryptoStrengthHmac> idLookup
			= new LinkedHashMap<Long, SharedConstants.CryptoStrengthHmac>();
		static {
			// Three distinct ids give three map entries.
			for (SharedConstants.CryptoStrengthHmac e
					: SharedConstants.CryptoStrengthHmac.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

		CryptoStrengthHmac(long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.CryptoStrengthHmac findId(
				long id) {
			// findId(1) returns SHA256; there is no entry for 3 or above.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.CryptoStrengthHmac." + this.toString() + ".description";
		}

		public static SharedConstants.CryptoStrengthHmac parse(
				String name) {
			// Names are case-sensitive, so parse("SHA256") works while "sha256" or "SHA-256"
			// throws IllegalArgumentException.
			return SharedConstants.CryptoStrengthHmac.valueOf(SharedConstants.CryptoStrengthHmac.class, name);
		}

		public static String toString(
				SharedConstants.CryptoStrengthHmac enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Twenty-seven ids run from 0x00 to 0x1A with no gaps and no repeats. findId therefore returns
	 * a constant for every id in that range and null outside it.
	 */
	public enum HostIdType implements SharedConstants.EnumBase {

		UNKNOWN(0x00000000L),
		UNSUPPORTED(0x00000001L),
		LONGHOSTID(0x00000002L),
		ETHERNET(0x00000003L),
		ANY(0x00000004L),
		USER(0x00000005L),
		DISPLAY(0x00000006L),
		HOSTNAME(0x00000007L),
		STRING(0x00000008L),
		FLEXID7(0x00000009L),
		/**
		 * From here the ids are written with hex letters, so VSN's 0x0A is 10. The run stays
		 * contiguous.
		 */
		VSN(0x0000000AL),
		INTERNET(0x0000000BL),
		INTERNET6(0x0000000CL),
		FLEXID8(0x0000000DL),
		FLEXID9(0x0000000EL),
		HOSTDOMAIN(0x0000000FL),
		FLEXID6(0x00000010L),
		COMPOSITE(0x00000011L),
		VENDOR(0x00000012L),
		FLEXID10(0x00000013L),
		VM_UUID(0x00000014L),
		AMAZON_EIP(0x00000015L),
		AMAZON_AMI(0x00000016L),
		TOLERANT(0x00000017L),
		AMAZON_IID(0x00000018L),
		EXTENDED(0x00000019L),
		/**
		 * PUBLISHER_DEFINED holds the highest id, 0x1A, which is 26. A constant added after it
		 * with id 0x1B would keep the run without gaps.
		 */
		PUBLISHER_DEFINED(0x0000001AL);

		private long value;
		private static Map<Long, SharedConstants.HostIdType> idLookup
			= new LinkedHashMap<Long, SharedConstants.HostIdType>();
		static {
			for (SharedConstants.HostIdType e
					: SharedConstants.HostIdType.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

		HostIdType(long value) {
			this.value = value;
		}

		/**
		 * Every id here fits in an int, so getId returns the same number as getLongId for each
		 * constant.
		 */
		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.HostIdType findId(
				long id) {
			// For example, findId(3) returns ETHERNET and findId(0x1B) returns null.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.HostIdType." + this.toString() + ".description";
		}

		public static SharedConstants.HostIdType parse(
				String name) {
			return SharedConstants.HostIdType.valueOf(SharedConstants.HostIdType.class, name);
		}

		public static String toString(
				SharedConstants.HostIdType enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Three ids 0 to 2 in declaration order, with no repeats.
	 */
	public enum BindingBreakType implements SharedConstants.EnumBase {

		NO(0x00000000),
		SOFT(0x00000001),
		HARD(0x00000002);

		private long value;
		private static Map<Long, SharedConstants.BindingBreakType> idLookup
			= new LinkedHashMap<Long, SharedConstants.BindingBreakType>();
		static {
			for (SharedConstants.BindingBreakType e
					: SharedConstants.BindingBreakType.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

		BindingBreakType(long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.BindingBreakType findId(
				long id) {
			// Any id other than 0, 1 or 2 gives null.
			return idLookup.get(id);
		}

		public final String getKey() {
			// NO gives enum.BindingBreakType.NO.description; the key uses the name, not the id.
			return "enum.BindingBreakType." + this.toString() + ".description";
		}

		public static SharedConstants.BindingBreakType parse(
				String name) {
			return SharedConstants.BindingBreakType.valueOf(SharedConstants.BindingBreakType.class, name);
		}

		public static String toString(
				SharedConstants.BindingBreakType enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * The value of the PROP_TYPE field determines the type of data carried
	 * within the PROP_VALUE field.
	 */
	public enum PropType implements SharedConstants.EnumBase {

		/**
		 * Signed 32-bit integer value
		 */
		INT(0L),
		/**
		 * IEEE 64-bit floating point number
		 */
		DOUBLE(1L),
		/**
		 * UTF-8 String of octets
		 */
		STRING(2L),
		/**
		 * The value carried in the PROP_VALUE field is a message type.
		 */
		MSGT(3L),
		/**
		 * Group the preceding props beginning with the props with this PROP_NAME
		 */
		GROUP(4L),
		/**
		 * FNE-specific structure
		 */
		STRUCT(5L),
		/**
		 * FNE-specific date structure
		 */
		DATE(6L),
		/**
		 * Encrypted UTF-8 String of octets
		 */
		SEC_STRING(7L),
		/**
		 * The value has a host_id_type followed by the host ID
		 */
		HOST_ID(8L),
		/**
		 * Unknown propValue
		 */
		UNKNOWN(9L),
		/**
		 * None propValue
		 */
		NONE(10L),
		/**
		 * A buffer of octets
		 */
		BINARY(11L),
		/**
		 * 32-bit Time_value_t
		 */
		TIMESTAMP(12L);
		/**
		 * The Javadoc above gives each constant's meaning. The ids run from 0 to 12 without gaps,
		 * so each id maps to exactly one constant.
		 */
		private long value;
		private static Map<Long, SharedConstants.PropType> idLookup
			= new LinkedHashMap<Long, SharedConstants.PropType>();
		static {
			for (SharedConstants.PropType e
					: SharedConstants.PropType.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        /**
         * The constructor only stores the id. The descriptions live in Javadoc, not in fields, so
         * at runtime a constant exposes only its id and the key from getKey.
         */
        PropType(
				long value){
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.PropType findId(
				long id) {
			// findId(12) returns TIMESTAMP; 13 and above return null.
			return idLookup.get(id);
		}

		public final String getKey() {
			// STRING gives enum.PropType.STRING.description.
			return "enum.PropType." + this.toString() + ".description";
		}

		public static SharedConstants.PropType parse(
				String name) {
			return SharedConstants.PropType.valueOf(SharedConstants.PropType.class, name);
		}

		public static String toString(
				SharedConstants.PropType enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Two id ranges: 0x00 to 0x17, and 0x4000 to 0x4012 under the FNC comment. The ranges do not
	 * overlap.
	 */
	public enum PropMessageType implements SharedConstants.EnumBase {

		ERROR(0x00000000L),
		LICENSE_FILE_DATA(0x00000001L),
		CAPABILITY_REQUEST(0x00000002L),
		CAPABILITY_RESPONSE(0x00000003L),
		CONNECT(0x00000004L),
		CONNECT_ACK(0x00000005L),
		DISCONNECT(0x00000006L),
		DISCONNECT_ACK(0x00000007L),
		LIC_ACQ(0x00000008L),
		LIC_ACQ_ACK(0x00000009L),
		HEARTBEAT(0x0000000AL),
		HEARTBEAT_ACK(0x0000000BL),
		LIC_ACQ_ALL(0x0000000CL),
		LIC_ACQ_ALL_ACK(0x0000000DL),
		ASR(0x0000000EL),
		/**
		 * TRIAL reuses ASR's id 0x0E, so findId(0x0E) returns ASR, the constant declared first.
		 * TRIAL can be referenced or parsed by name but never comes back from an id lookup.
		 */
		TRIAL(0x0000000EL),
		/**
		 * Each id is written out explicitly, so the shared 0x0E above does not shift any later id.
		 * SERVED_CAPABILITY_RESPONSE stays at 0x0F.
		 */
		SERVED_CAPABILITY_RESPONSE(0x0000000FL),
		INFORMATION(0x00000010L),
		SYNC_REQUEST(0x00000011L),
		SYNC_MESSAGE(0x00000012L),
		SYNC_ACKNOWLEDGMENT(0x00000013L),
		LICENSE_TEMPLATE(0x00000014L),
		CLIENT_PROFILE(0x00000015L),
		BUFFER_CAPABILITY_RESPONSE(0x00000016L),
		PUBLISHER_SETTINGS(0x00000017L),

	/*
	 * FNC message types
	 */
		NOTIFICATIONS_REQ(0x00004000L),
		/**
		 * Ids in this block are 0x4000 plus an offset, so EVENT_RSP at 0x4012 is 16402.
		 */
		NOTIFICATIONS_RSP(0x00004001L),
		DEMOGRAPHICS_REQ(0x00004002L),
		DEMOGRAPHICS_RSP(0x00004003L),
		INSTRUMENTATION_POST(0x00004004L),
		PROFILEDATA_POST(0x00004005L),
		FILESYNC_REQ(0x00004006L),
		FILESYNC_RSP(0x00004007L),
		GETRULES_REQ(0x00004008L),
		GETRULES_RSP(0x00004009L),
		VERSION_REQ(0x0000400AL),
		VERSION_RSP(0x0000400BL),
		CERTIFICATE_REQ(0x0000400CL),
		CERTIFICATE_RSP(0x0000400DL),
		PING_REQ(0x0000400EL),
		PING_RSP(0x0000400FL),
		STATUSLOG(0x00004010L),
		EVENT_REQ(0x00004011L),
		EVENT_RSP(0x00004012L);
		private long value;
		private static Map<Long, SharedConstants.PropMessageType> idLookup
			= new LinkedHashMap<Long, SharedConstants.PropMessageType>();
		static {
			for (SharedConstants.PropMessageType e
					: SharedConstants.PropMessageType.values()) {
				// The first-wins test only comes into play for 0x0E, where it keeps ASR.
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        PropMessageType(
				long value){
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.PropMessageType findId(
				long id) {
			// findId(0x18) returns null, as does any id from there up to 0x3FFF.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.PropMessageType." + this.toString() + ".description";
		}

		public static SharedConstants.PropMessageType parse(
				String name) {
			// parse("TRIAL") returns TRIAL, even though findId never does.
			return SharedConstants.PropMessageType.valueOf(SharedConstants.PropMessageType.class, name);
		}

		public static String toString(
				SharedConstants.PropMessageType enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Shares several ids and names with PropMessageType, such as CAPABILITY_REQUEST at 2 and TRIAL
	 * at 0xE, but it is a separate type. Converting between the two goes through the id, as in
	 * MessageType.findId(p.getLongId()), and returns null where this enum has no constant for that
	 * id.
	 */
	public enum MessageType implements SharedConstants.EnumBase {

		/**
		 * UNKNOWN uses -1, outside the non-negative range of the other ids, so it cannot collide
		 * with any of them. getId returns -1 and findId(-1) returns UNKNOWN.
		 */
		UNKNOWN(-1),
		ERROR(0),
		/**
		 * BUFFER_LICENSE has id 1, the number PropMessageType gives LICENSE_FILE_DATA. Converting
		 * between the two enums by id therefore changes the constant name.
		 */
		BUFFER_LICENSE(1),
		CAPABILITY_REQUEST(2),
		CAPABILITY_RESPONSE(3),
		/**
		 * The ids jump from 3 to 0xE, so findId for 4 through 0xD returns null.
		 */
		TRIAL(0xE),
		SERVED_CAPABILITY_RESPONSE(0xF),
		INFORMATION(0x10),
		SYNC_REQUEST(0x11),
		SYNC_MESSAGE(0x12),
		SYNC_ACKNOWLEDGMENT(0x13),
		BUFFER_CAPABILITY_RESPONSE(0x16);
		private long value;
		private static Map<Long,SharedConstants.MessageType> idLookup
			= new LinkedHashMap<Long,SharedConstants.MessageType>();
		static {
			for (SharedConstants.MessageType e
					: SharedConstants.MessageType.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        MessageType(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.MessageType findId(
				long id) {
			// Because of that gap, findId(4) returns null here, while PropMessageType.findId(4)
			// returns CONNECT.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.MessageType." + this.toString() + ".description";
		}

		public static SharedConstants.MessageType parse(
				String name) {
			return SharedConstants.MessageType.valueOf(SharedConstants.MessageType.class, name);
		}

		public static String toString(
				SharedConstants.MessageType enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Two ranges, 0x00 to 0x24 and 0x4000 to 0x400D, each without gaps or repeats.
	 */
	public enum PropErrorType implements SharedConstants.EnumBase {

		MESSAGE_CORRUPTED(0x00000000L),
		MISSING_MESSAGE_TYPE(0x00000001L),
		BAD_MESSAGE_TYPE(0x00000002L),
		MISSING_TRANSACTION_ID(0x00000003L),
		MISSING_VENDOR(0x00000004L),
		CONVERTING_LICENSE(0x00000005L),
		SIGNING_FAILED(0x00000006L),
		SIGNATURE_INVALID(0x00000007L),
		INVALID_TRANSACTION_ID(0x00000008L),
		PROCESSING_FULFILLMENT(0x00000009L),
		GENERATING_RESPONSE(0x0000000AL),
		UNKNOWN_IDENTITY(0x0000000BL),
		UNKNOWN_VENDOR(0x0000000CL),
		BACKOFFICE_LICENSE_UNAVAILABLE(0x0000000DL),
		UNKNOWN_HOST_TYPE(0x0000000EL),
		MISMATCHED_HOST_TYPE(0x0000000FL),
		MISMATCHED_ID_TYPE(0x00000010L),
		MISMATCHED_VENDOR(0x00000011L),
		DEVICE_ON_HOLD(0x00000012L),
		MISMATCHED_DEVICE_TYPE(0x00000013L),
		MISSING_UUID(0x00000014L),
		MISMATCHED_UUID(0x00000015L),
		MISMATCHED_HOSTID_FOR_UUID(0x00000016L),
		BAD_REQUEST(0x00000017L),
		MISMATCHED_ENTERPRISE_ID(0x00000018L),
		UNSUPPORTED_ID_TYPE(0x00000019L),
		MISMATCHED_RESPONSE_TYPE(0x0000001AL),
		NO_VIRTUAL_HOSTS(0x0000001BL),
		NOT_LICENSED(0x0000001CL),
		NOT_FUTURE_DATE(0x0000001DL),
		MISMATCHED_BACKUP_HOST_ID(0x0000001EL),
		BACKUP_HOST_ID_SAME_AS_PRIMARY(0x0000001FL),
		BACKUP_HOST_ID_NOT_SAME_TYPE_AS_PRIMARY(0x00000020L),
		BACKUP_HOST_ID_ALREADY_IN_USE(0x00000021L),
		UNSUPPORTED_HOST_TYPE(0x00000022L),
		HOST_CREATE_DENIED(0x00000023L),
		HOST_ACCESS_DENIED(0x00000024L),
		/**
		 * NONE opens the second range at 0x4000 rather than sitting at 0. So findId(0) returns
		 * MESSAGE_CORRUPTED, not NONE.
		 */
		NONE(0x00004000L),
		SERVER_EXCEPTION(0x00004001L),
		SERVER_AUTH(0x00004002L),
		PROFILE_UPDATE(0x00004003L),
		SERVER_INTERNAL(0x00004004L),
		INVALID_PRODUCT(0x00004005L),
		INVALID_VERSION(0x00004006L),
		CLIENT_INTERNAL(0x00004007L),
		CLIENT_COMM(0x00004008L),
		CLIENT_INSTALL_FAIL(0x00004009L),
		CLIENT_INSTALL_CANCEL(0x0000400AL),
		CLIENT_BAD_MANIFEST(0x0000400BL),
		FILE_DOWNLOAD_BAD_SIGNATURE(0x0000400CL),
		INVALID_LANGUAGE(0x0000400DL);

		private long value;
		private static Map<Long, SharedConstants.PropErrorType> idLookup
			= new LinkedHashMap<Long, SharedConstants.PropErrorType>();
		static {
			for (SharedConstants.PropErrorType e
					: SharedConstants.PropErrorType.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        PropErrorType(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.PropErrorType findId(
				long id) {
			// findId(0x25) returns null, as does any id from there up to 0x3FFF.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.PropErrorType." + this.toString() + ".description";
		}

		public static SharedConstants.PropErrorType parse(
				String name) {
			return SharedConstants.PropErrorType.valueOf(SharedConstants.PropErrorType.class, name);
		}

		public static String toString(
				SharedConstants.PropErrorType enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Lists the same names with the same ids as PropErrorType, constant for constant, but as a
	 * distinct type. Either parse(x.toString()) or findId(x.getLongId()) maps a PropErrorType
	 * constant to its match here.
	 */
	public enum BackOfficeServerError implements SharedConstants.EnumBase {

		MESSAGE_CORRUPTED(0x00000000L),
		MISSING_MESSAGE_TYPE(0x00000001L),
		BAD_MESSAGE_TYPE(0x00000002L),
		MISSING_TRANSACTION_ID(0x00000003L),
		MISSING_VENDOR(0x00000004L),
		CONVERTING_LICENSE(0x00000005L),
		SIGNING_FAILED(0x00000006L),
		SIGNATURE_INVALID(0x00000007L),
		INVALID_TRANSACTION_ID(0x00000008L),
		PROCESSING_FULFILLMENT(0x00000009L),
		GENERATING_RESPONSE(0x0000000AL),
		UNKNOWN_IDENTITY(0x0000000BL),
		UNKNOWN_VENDOR(0x0000000CL),
		BACKOFFICE_LICENSE_UNAVAILABLE(0x0000000DL),
		UNKNOWN_HOST_TYPE(0x0000000EL),
		MISMATCHED_HOST_TYPE(0x0000000FL),
		MISMATCHED_ID_TYPE(0x00000010L),
		MISMATCHED_VENDOR(0x00000011L),
		DEVICE_ON_HOLD(0x00000012L),
		MISMATCHED_DEVICE_TYPE(0x00000013L),
		MISSING_UUID(0x00000014L),
		MISMATCHED_UUID(0x00000015L),
		MISMATCHED_HOSTID_FOR_UUID(0x00000016L),
		BAD_REQUEST(0x00000017L),
		MISMATCHED_ENTERPRISE_ID(0x00000018L),
		UNSUPPORTED_ID_TYPE(0x00000019L),
		MISMATCHED_RESPONSE_TYPE(0x0000001AL),
		NO_VIRTUAL_HOSTS(0x0000001BL),
		NOT_LICENSED(0x0000001CL),
		NOT_FUTURE_DATE(0x0000001DL),
		MISMATCHED_BACKUP_HOST_ID(0x0000001EL),
		BACKUP_HOST_ID_SAME_AS_PRIMARY(0x0000001FL),
		BACKUP_HOST_ID_NOT_SAME_TYPE_AS_PRIMARY(0x00000020L),
		BACKUP_HOST_ID_ALREADY_IN_USE(0x00000021L),
		UNSUPPORTED_HOST_TYPE(0x00000022L),
		HOST_CREATE_DENIED(0x00000023L),
		HOST_ACCESS_DENIED(0x00000024L),
		/**
		 * As in PropErrorType, NONE is 0x4000, so findId(0) returns MESSAGE_CORRUPTED.
		 */
		NONE(0x00004000L),
		SERVER_EXCEPTION(0x00004001L),
		SERVER_AUTH(0x00004002L),
		PROFILE_UPDATE(0x00004003L),
		SERVER_INTERNAL(0x00004004L),
		INVALID_PRODUCT(0x00004005L),
		INVALID_VERSION(0x00004006L),
		CLIENT_INTERNAL(0x00004007L),
		CLIENT_COMM(0x00004008L),
		CLIENT_INSTALL_FAIL(0x00004009L),
		CLIENT_INSTALL_CANCEL(0x0000400AL),
		CLIENT_BAD_MANIFEST(0x0000400BL),
		FILE_DOWNLOAD_BAD_SIGNATURE(0x0000400CL),
		INVALID_LANGUAGE(0x0000400DL);

		private long value;
		private static Map<Long, SharedConstants.BackOfficeServerError> idLookup
			= new LinkedHashMap<Long, SharedConstants.BackOfficeServerError>();
		static {
			for (SharedConstants.BackOfficeServerError e
					: SharedConstants.BackOfficeServerError.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        BackOfficeServerError(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.BackOfficeServerError findId(
				long id) {
			// findId(0x4001) returns SERVER_EXCEPTION.
			return idLookup.get(id);
		}

		public final String getKey() {
			// The key carries this enum's name, so MESSAGE_CORRUPTED gives
			// enum.BackOfficeServerError.MESSAGE_CORRUPTED.description, which differs from the
			// PropErrorType key.
			return "enum.BackOfficeServerError." + this.toString() + ".description";
		}

		public static SharedConstants.BackOfficeServerError parse(
				String name) {
			return SharedConstants.BackOfficeServerError.valueOf(SharedConstants.BackOfficeServerError.class, name);
		}

		public static String toString(
				SharedConstants.BackOfficeServerError enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * UNKNOWN is 0, PUBLIC and INTERNAL are both 1, and EXTERNAL is 2.
	 */
	public enum PropStatusCategory implements SharedConstants.EnumBase {

		UNKNOWN(0x00000000L),
		PUBLIC(0x00000001L),
		/**
		 * INTERNAL repeats PUBLIC's id 1, so findId(1) returns PUBLIC, and INTERNAL is reached
		 * only by direct reference or parse. In ErrorCategory below, INTERNAL has its own id, 2.
		 */
		INTERNAL(0x00000001L),
		EXTERNAL(0x00000002L);

		private long value;
		private static Map<Long, SharedConstants.PropStatusCategory> idLookup
			= new LinkedHashMap<Long, SharedConstants.PropStatusCategory>();
		static {
			for (SharedConstants.PropStatusCategory e
					: SharedConstants.PropStatusCategory.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					// Because of the shared id, the map ends up with three entries for four
					// constants.
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        PropStatusCategory(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.PropStatusCategory findId(
				long id) {
			// findId(3) returns null.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.PropStatusCategory." + this.toString()
                    + ".description";
		}

		public static SharedConstants.PropStatusCategory parse(
				String name) {
			return SharedConstants.PropStatusCategory.valueOf(SharedConstants.PropStatusCategory.class, name);
		}

		public static String toString(
				SharedConstants.PropStatusCategory enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Many ids are shared, mostly by pairs in which an ACTIVATION_ID or HOST name comes first and
	 * a RIGHTS_ID or DEVICE name follows. findId returns the first name of each pair.
	 */
	public enum PropStatusCode implements SharedConstants.EnumBase {

		UNKNOWN(0x00000000L),
		ACTIVATION_ID_INVALID(0x00000001L),
		/**
		 * RIGHTS_ID_INVALID shares 1 with ACTIVATION_ID_INVALID, so findId(1) returns
		 * ACTIVATION_ID_INVALID.
		 */
		RIGHTS_ID_INVALID(0x00000001L),
		ACTIVATION_ID_UNAVAILABLE(0x00000002L),
		RIGHTS_ID_UNAVAILABLE(0x00000002L),
		HOST_ID_INVALID(0x00000003L),
		/**
		 * DEVICE_ID_INVALID shares 3 with HOST_ID_INVALID, and findId(3) returns HOST_ID_INVALID.
		 */
		DEVICE_ID_INVALID(0x00000003L),
		HOST_OBSOLETE(0x00000004L),
		DEVICE_OBSOLETE(0x00000004L),
		ACTIVATION_ID_DENIED(0x00000005L),
		RIGHTS_ID_DENIED(0x00000005L),
		ACTIVATION_ID_EXPIRED(0x00000006L),
		RIGHTS_ID_EXPIRED(0x00000006L),
		FEATURE_COUNT_INSUFFICIENT(0x00000007L),
		FEATURE_WINDBACK_DETECTED(0x00000008L),
		FEATURE_SERVER_HOST_ID_MISMATCH(0x00000009L),
		FEATURE_NOT_STARTED(0x0000000AL),
		FEATURE_EXPIRED(0x0000000BL),
		FEATURE_VERSION_NOT_FOUND(0x0000000CL),
		ACTIVATION_ID_COUNT_INVALID(0x0000000DL),
		RIGHTS_ID_COUNT_INVALID(0x0000000DL),
		ACTIVATION_ID_COUNT_EXCEEDED(0x0000000EL),
		RIGHTS_ID_COUNT_EXCEEDED(0x0000000EL),
		FEATURE_NOT_AVAILABLE(0x0000000FL),
		SERVED_FEATURE_NODE_LOCKED(0x00000010L),
		SERVED_FEATURE_DUPLICATE(0x00000011L),
		SERVER_MAINTENANCE_INTERVAL_PASSED(0x00000012L),
		ACTIVATION_ID_MISMATCH(0x00000013L),
		RIGHTS_ID_MISMATCH(0x00000013L),
		HOST_CREATE_FAILED(0x00000014L),
		DEVICE_CREATE_FAILED(0x00000014L),
		CUSTOM_ATTRIBUTE_INVALID(0x00000015L),
		CUSTOM_ATTRIBUTE_REQUIRED(0x00000016L),
		ACTIVATION_ID_NOT_PERMITTED(0x00000017L),
		RIGHTS_ID_NOT_PERMITTED(0x00000017L),
		SYNC_CLIENT_IS_SERVER(0x00000018L),
		SYNC_HOST_TYPE_MISMATCH(0x00000019L),
		/**
		 * The pattern also covers sync codes: SYNC_DEVICE_TYPE_MISMATCH shares 0x19 with
		 * SYNC_HOST_TYPE_MISMATCH, which findId returns.
		 */
		SYNC_DEVICE_TYPE_MISMATCH(0x00000019L),
		SYNC_HOST_ID_TYPE_MISMATCH(0x0000001AL),
		SYNC_DEVICE_ID_TYPE_MISMATCH(0x0000001AL),
		SYNC_TIME_MISMATCH(0x0000001BL),
		SYNC_FEATURE_ID_INVALID(0x0000001CL),
		SYNC_HOST_TYPE_INVALID(0x0000001DL),
		HOST_UPDATE_FAILED(0x0000001EL),
		DEVICE_UPDATE_FAILED(0x0000001EL),
		SYNC_NOT_SERVER(0x0000001FL),
		SYNC_FEATURE_MISMATCH(0x00000020L),
		SYNC_BACKUP_SERVER(0x00000021L),
		SYNC_TIME_UNITS_MISMATCH(0x00000022L),
		VIRTUAL_CLIENTS_NOT_SUPPORTED(0x00000023L),
		ACTIVATION_ID_NO_DECREASE(0x00000024L),
		RIGHTS_ID_NO_DECREASE(0x00000024L),
		/**
		 * Three constants share 0x24, and findId(0x24) returns ACTIVATION_ID_NO_DECREASE. Neither
		 * RIGHTS_ID_NO_DECREASE nor RIGHTS_ID_DECREASE_METERED can be recovered from an id.
		 */
		RIGHTS_ID_DECREASE_METERED(0x00000024L),
		MESSAGE_TYPE_NOT_SUPPORTED(0x00000025L),
		REQUEST_DATA_MISSING(0x00000026L),
		PUBLISHER_IDENTITY_MISMATCH(0x00000027L),
		CLIENT_APPLICATION_TYPE_NOT_SUPPORTED(0x00000028L),
		LICENSE_RESPONSE_NOT_SUPPORTED(0x00000029L),
		CORRELATION_ID_MISSING(0x0000002AL),
		FEATURE_DATA_INVALID(0x0000002BL),
		RETURN_DATA_INVALID(0x0000002CL),
		RETURN_FEATURE_NOT_AVAILABLE(0x0000002DL),
		RETURN_FEATURE_VERSION_NOT_FOUND(0x0000002EL),
		RETURN_FEATURE_EXPIRED(0x0000002FL),
		RETURN_FEATURE_NOT_STARTED(0x00000030L),
		UNDO_INTERVAL_EXPIRED(0x00000031L),
		RETURN_FEATURE_COUNT_INSUFFICIENT(0x00000032L),
		BAD_REQUEST(0x00000033L),
		/**
		 * BAD_REQUEST_PARAMETER shares 0x33 with BAD_REQUEST, which is the one findId returns.
		 */
		BAD_REQUEST_PARAMETER(0x00000033L),
		RETURN_FEATURE_NOT_REUSABLE(0x00000034L),
		FEATURE_OVERDRAFT_NOT_SUPPORTED(0x00000035L),
		FEATURE_METERED_NOT_SUPPORTED(0x00000036L),
		NOT_REGISTERED_ON_SERVER(0x00000037L),
		EARLY_RETURN_NOT_ALLOWED(0x00000038L),
		MODE_SWITCHING_NOT_ALLOWED(0x00000039L),
		CAP_RESPONSE_REJECTED_FOR_OVERAGE(0x0000003AL),
		HOST_RETURNED(0x0000003BL),
		ACTIVATION_ID_OVER_COMMITTED(0x0000003CL),
		RIGHTS_ID_OVER_COMMITTED(0x0000003CL),
		ACTIVATION_ID_NO_INCREASE(0x0000003DL),
		RIGHTS_ID_NO_INCREASE(0x0000003DL),
		MISSING_FEATURE_EXPIRATION(0x0000003EL),
		SERVER_ENVIRONMENT_TOLERANCE_INTERVAL(0x0000003FL),
		SERVER_ENVIRONMENT_TOLERANCE_INTERVAL_EXPIRED(0x00000040L),
		FEATURE_METERED_TS_ONLY(0x00000041L),
		SERVER_BUSY_PROCESSING_RESERVATIONS(0x00000042L),
		FEATURE_REJECTED_BY_CHECKOUT_FILTER(0x00000043L),
		REQUEST_REJECTED_TRUST_BREAK(0x00000044L),
		INVALID_FEATURE_ID(0x00000045L),
		SERVER_BINDING_BREAK_DETECTED(0x00000046L),
		SERVER_BINDING_GRACE_PERIOD_EXPIRED(0x00000047L),
		CLONE_SUSPECT(0x00000048L),
		NOT_LICENSED(0x00000049L),
		ADDON_EXPIRATION_IGNORED(0x0000004AL),
		REQUESTOR_ID_INVALID(0x0000004BL),
		/**
		 * The highest id is 0x4C, which is 76. Every id from 0 to 0x4C is used, so the map holds
		 * 77 entries, fewer than there are constants.
		 */
		ACTIVATION_ID_PARTIAL_FULFILL(0x0000004CL);

		private long value;
		private static Map<Long, SharedConstants.PropStatusCode> idLookup
			= new LinkedHashMap<Long, SharedConstants.PropStatusCode>();
		static {
			for (SharedConstants.PropStatusCode e
					: SharedConstants.PropStatusCode.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					// This check skips the second constant of each shared id. Swapping the order
					// of a pair would change which name findId returns.
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        PropStatusCode(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.PropStatusCode findId(
				long id) {
			// findId(0x4D) and any higher id return null.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.PropStatusCode." + this.toString() + ".description";
		}

		public static SharedConstants.PropStatusCode parse(
				String name) {
			return SharedConstants.PropStatusCode.valueOf(SharedConstants.PropStatusCode.class, name);
		}

		public static String toString(
				SharedConstants.PropStatusCode enumColVal) {
			return enumColVal.toString();
		}
	}

    /**
     * SUCCESS is 0, general errors start at 0x70000001, and server errors start at 0x71000001. The
     * high byte separates the groups: 0x7000000B is FEATURE_NOT_FOUND, while 0x71000004 is
     * SERVER_DEVICE_RECORD_NOT_FOUND.
     */
    public enum ErrorCode implements SharedConstants.EnumBase {

		SUCCESS(0x00000000L),

		/**
		 * Every id here is below Integer.MAX_VALUE, 0x7FFFFFFF, so getId never throws for these
		 * constants. A new id of 0x80000000L or more would pass the constructor but make getId
		 * throw.
		 */
		BAD_PARAM(0x70000001L),
		BUFFER_SIZE_INSUFFICIENT(0x70000002L),
		CALLOUT_ERROR_DATA_MISSING(0x70000003L),
		DATA_CORRUPTED(0x70000004L),
		DATA_EXCEEDS_MAX_SIZE(0x70000005L),
		DATA_INSUFFICIENT(0x70000006L),
		DATE_INVALID(0x70000007L),
		DICTIONARY_READ_ONLY(0x70000008L),
		FEATURE_EXPIRED(0x70000009L),
		FEATURE_HOST_ID_MISMATCH(0x7000000AL),
		FEATURE_NOT_FOUND(0x7000000BL),
		FEATURE_NOT_STARTED(0x7000000CL),
		FEATURE_VENDOR_NAME_INVALID(0x7000000DL),
		FEATURE_VERSION_NOT_FOUND(0x7000000EL),
		HOST_ID_UNSUPPORTED(0x7000000FL),
		IDENTITY_UNSUPPORTED_VERSION(0x70000010L),
		ITEM_ALREADY_EXISTS(0x70000011L),
		ITEM_NOT_FOUND(0x70000012L),
		ITEM_TYPE_MISMATCH(0x70000013L),
		INDEX_OUT_OF_BOUND(0x70000014L),
		KEY_ALREADY_EXISTS(0x70000015L),
		KEY_NOT_FOUND(0x70000016L),
		LICENSE_NOT_FOUND(0x70000017L),
		LICENSE_SOURCE_TYPE_INVALID(0x70000018L),
		PRODUCT_TYPE_INVALID(0x70000019L),
		RESPONSE_EXPIRED(0x7000001AL),
		RESPONSE_HOST_ID_MISMATCH(0x7000001BL),
		RESPONSE_SERVER_ERROR(0x7000001CL),
		RESPONSE_STALE(0x7000001DL),
		SIGNATURE_INVALID(0x7000001EL),
		SIGNATURE_TYPE_MISMATCH(0x7000001FL),
		TRIAL_ALREADY_LOADED(0x70000020L),
		TRIAL_EXPIRED(0x70000021L),
		TRIAL_INVALID_ID(0x70000022L),
		TS_ANCHOR_BREAK(0x70000023L),
		TS_BINDING_BREAK(0x70000024L),
		TS_CORRUPTED(0x70000025L),
		TS_INCONSISTENT_DATA(0x70000026L),
		TS_UNSUPPORTED_VERSION(0x70000027L),
		STORAGE_CLASS_INCOMPLETE(0x70000028L),
		VENDOR_KEYS_EXPIRED(0x70000029L),
		VENDOR_KEYS_INVALID(0x7000002AL),
		VENDOR_KEYS_NOT_ENABLED(0x7000002BL),
		IDENTITY_MISMATCH(0x7000002CL),
		WINDBACK_DETECTED(0x7000002DL),
		WINDBACK_NOT_ENABLED(0x7000002EL),
		DATA_UNSUPPORTED_VERSION(0x7000002FL),
		FEATURE_INSUFFICIENT_COUNT(0x70000030L),
		OBJECT_READ_ONLY(0x70000031L),
		VERSION_STRING_INVALID(0x70000032L),
		KEY_REVISION_UNAVAILABLE(0x70000033L),
		/**
		 * FEATURE_SERVER_HOST_ID_MISMATCH is distinct from FEATURE_HOST_ID_MISMATCH at 0x7000000A.
		 * No id repeats in this enum, so findId returns each constant for its own id.
		 */
		FEATURE_SERVER_HOST_ID_MISMATCH(0x70000034L),
		NO_SERVER_DATA_FOUND(0x70000035L),
		NO_SERVER_UPDATE_NEEDED(0x70000036L),
		FEATURE_SERVER_NODE_LOCKED(0x70000037L),
		FEATURE_SERVER_DUPLICATE(0x70000038L),
		INPUT_TYPE_MISMATCH(0x70000039L),
		NO_SERVER_RESPONDED(0x7000003AL),
		NO_NEW_SERVER_RESPONDED(0x7000003BL),
		CAPABILITY_RESPONSE_DATA_MISSING(0x7000003CL),
		SYNC_FROM_FNO_INCOMPLETE(0x7000003DL),
		IDENTITY_TYPE_INCORRECT(0x7000003EL),
		MACHINE_TYPE_MISMATCH(0x7000003FL),
		NO_UUID_FOUND(0x70000040L),
		BAD_CALLOUT_ERROR_CODE(0x70000041L),
		BAD_CALLOUT_UNIT_IDENTIFIER(0x70000042L),
		UNSUPPORTED_TOLERANCE_SPECIFIER_VERSION(0x70000043L),
		NON_CLIENT_TOLERANCE_SPECIFIER(0x70000044L),
		BADLY_FORMED_TOLERANCE_SPECIFIER(0x70000045L),
		TOLERANCE_SPECIFIER_REJECTED(0x70000046L),
		UNSUPPORTED_TOLERANCE_SPECIFIER_TYPE(0x70000047L),
		BAD_TOLERANCE_SPECIFIER_RATIO(0x70000048L),
		INFORMATION_MESSAGE_USAGE_TYPE_CONFLICT(0x70000049L),
		TS_HOST_ID_MISMATCH(0x7000004AL),
		UUID_MISMATCH(0x7000004BL),
		TS_DOES_NOT_EXIST(0x7000004CL),
		UUID_SOURCE_CONFLICT(0x7000004DL),
		INVALID_CHARSET(0x7000004EL),
		SHORT_CODE_LICENSE_EXPIRED(0x7000004FL),
		PUBLISHER_DATA_NOT_SET(0x70000050L),
		CHECKSUM_SEGMENT_LENGTH_MISMATCH(0x70000051L),
		SCHEME_NOT_SUPPORTED(0x70000052L),
		BAD_SHORT_CODE_CRC(0x70000053L),
		REQUEST_HOST_ID_MISMATCH(0x70000054L),
		CHECKSUM_FAILURE(0x70000055L),
		HOST_ID_SOURCE_CONFLICT(0x70000056L),
		FEATURE_BUFFER_METERED(0x70000057L),
		UNSUPPORTED_CERTIFICATE_KEYWORD(0x70000058L),
		UNKNOWN_CERTIFICATE_KEYWORD(0x70000059L),
		DICTIONARY_SOURCE_CONFLICT(0x7000005AL),
		DICTIONARY_NOT_INCLUDED(0x7000005BL),
		CAPABILITY_REQUEST_OPTION_CONFLICT(0x7000005CL),
		FEATURE_MAX_COUNT_EXCEEDED(0x7000005DL),
		FEATURE_OVERDRAFT_NOT_SUPPORTED(0x7000005EL),
		FEATURE_SERVER_OVERDRAFT_NOT_SUPPORTED(0x7000005FL),
		FEATURE_SERVER_METERED_NOT_SUPPORTED(0x70000060L),
		LICENSE_MODEL_CONFLICT(0x70000061L),
		METERED_LICENSE_NOT_REUSABLE(0x70000062L),
		FEATURE_METERED_ATTRIBUTE_CONFLICT(0x70000063L),
		METERED_LICENSE_UNDO_INTERVAL_EXPIRED(0x70000064L),
		METERED_FEATURES_NOT_ENABLED(0x70000065L),
		LICENSE_TEMPLATE_ID_NOT_FOUND(0x70000066L),
		CAPABILITY_RESPONSE_TYPE_INVALID(0x70000067L),
		LICENSE_SOURCE_RESPONSE_TYPE_INCOMPATIBLE(0x70000068L),
		LICENSE_SOURCE_SERVER_HOST_ID_MISMATCH(0x70000069L),
		LICENSE_SOURCE_SERVER_INSTANCE_MISMATCH(0x7000006AL),
		CAPABILITY_SERVER_INSTANCE_MISMATCH(0x7000006BL),
		TS_DUPLICATE_SERVER_HOST_ID(0x7000006CL),
		INFORMATION_MESSAGE_OPTION_CONFLICT(0x7000006DL),
		PREVIEW_RESPONSE_NOT_PROCESSED(0x7000006EL),
		FEATURE_PREVIEW_NOT_ACQUIRED(0x7000006FL),

		/**
		 * The server block restarts its low part at 1, so it jumps from 0x7000006F to 0x71000001.
		 * findId(0x70000070) returns null.
		 */
		SERVER_REQUEST_TYPE_UNKNOWN(0x71000001L),
		SERVER_CAPABILITY_REQUEST_DATA_MISSING(0x71000002L),
		SERVER_CAPABILITY_REQUEST_VENDOR_NAME_INVALID(0x71000003L),
		SERVER_DEVICE_RECORD_NOT_FOUND(0x71000004L),
		SERVER_SIGNING_KEY_NOT_FOUND(0x71000005L),
		SERVER_INFORMATION_MESSAGE_DATA_MISSING(0x71000006L),
		SERVER_REQUEST_TYPE_INVALID(0x71000007L),
		SERVER_INFORMATION_MESSAGE_VENDOR_NAME_INVALID(0x71000008L),
		SERVER_NOT_BACKUP_SERVER(0x71000009L),
		SERVER_MAINTENANCE_INTERVAL_NOT_SET(0x7100000AL),
		SERVER_MAINTENANCE_INTERVAL_NOT_STARTED(0x7100000BL),
		/**
		 * Some names recur across enums with different numbers. SERVER_MAINTENANCE_INTERVAL_PASSED
		 * is 0x7100000C here but 0x12 in PropStatusCode, so an id from one enum cannot be looked
		 * up in the other.
		 */
		SERVER_MAINTENANCE_INTERVAL_PASSED(0x7100000CL),
		SERVER_IN_ACTIVE_FAIL_OVER(0x7100000DL),
		SERVER_INFORMATION_MESSAGE_STALE(0x7100000EL),
		SERVER_NO_DETAILED_USAGE_INFORMATION(0x7100000FL),
		SERVER_HOST_ID_NOT_PRESENT(0x71000010L),
		SERVER_DEVICE_RESERVATIONS_NOT_FOUND(0x71000011L),
		SERVER_DEVICE_NOT_FOUND(0x71000012L),
		SERVER_SYNC_MESSAGE_DATA_MISSING(0x71000013L),
		SERVER_SYNC_VENDOR_NAME_INVALID(0x71000014L),
		SERVER_SYNC_IDENTITY_NAME_INVALID(0x71000015L),
		SERVER_SYNC_TARGET_ID_INVALID(0x71000016L),
		SERVER_SYNC_SOURCE_ID_INVALID(0x71000017L),
		SERVER_SYNC_TIME_UNITS_MISMATCH(0x71000018L),
		SERVER_FEATURE_NOT_AVAILABLE(0x71000019L),
		SERVER_DEVICE_RECORD_DROPPED(0x7100001AL),
		SERVER_DEVICE_RECORD_EXPIRED(0x7100001BL),
		SERVER_DEVICE_RECORD_RETURNED(0x7100001CL),
		SERVER_SYNC_TIME_MISMATCH(0x7100001DL),
		SERVER_INFORMATION_MESSAGE_HOST_ID_INVALID(0x7100001EL),
		SERVER_CAPABILITY_REQUEST_HOST_ID_INVALID(0x7100001FL),
		SERVER_VIRTUAL_CLIENTS_DISALLOWED(0x71000020L),
		SERVER_INFORMATION_MESSAGE_TYPE_INVALID(0x71000021L),
		SERVER_USAGE_BASED_INFORMATION_MESSAGE_NOT_ENABLED(0x71000022L),
		SERVER_SYNC_TO_FNO_OFFLINE_DISALLOWED(0x71000023L),
		SERVER_SYNC_TO_FNO_OFFLINE_CONFLICT(0x71000024L),
		SERVER_DEVICE_RECORD_UUID_MISMATCH(0x71000025L),
		SERVER_XML_PARSE_ERROR(0x71000026L),
		SERVER_JULIAN_DATE_ERROR(0x71000027L),
		SERVER_UNSUPPORTED_REQUEST_OPERATION(0x71000028L),
		SERVER_ONE_TIME_ACTIVATION_DISALLOWED(0x71000029L),
		SERVER_SYNC_DATA_UNSYNCHRONIZED(0x7100002AL),
		SERVER_EARLY_RETURN_NOT_ALLOWED(0x7100002BL),
		SERVER_MODE_SWITCHING_NOT_ALLOWED(0x7100002CL),
		SERVER_SERVED_BUFFER_OVERAGE_DETECTED(0x7100002DL),
		SERVER_INTERNAL_ERROR(0x7100002EL),
		SERVER_BAD_REQUEST(0x7100002FL),
		SERVER_FEATURE_INVALID_COUNT(0x71000030L),
		SERVER_ENVIRONMENT_TOLERANCE_INTERVAL(0x71000031L),
		SERVER_ENVIRONMENT_TOLERANCE_INTERVAL_EXPIRED(0x71000032L),
		SERVER_BUSY(0x71000033L),
		SERVER_NOT_REGISTERED(0x71000034L);

		private long value;
		private static Map<Long, SharedConstants.ErrorCode> idLookup
			= new LinkedHashMap<Long, SharedConstants.ErrorCode>();
		static {
			for (SharedConstants.ErrorCode e
					: SharedConstants.ErrorCode.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        ErrorCode(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.ErrorCode findId(
				long id) {
			// An int code can be passed directly, because int widens to long; findId(0x70000016)
			// returns KEY_NOT_FOUND.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.ErrorCode." + this.toString() + ".description";
		}

		public static SharedConstants.ErrorCode parse(
				String name) {
			return SharedConstants.ErrorCode.valueOf(SharedConstants.ErrorCode.class, name);
		}

		public static String toString(
				SharedConstants.ErrorCode enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Five categories with distinct ids 0 to 4. Unlike PropStatusCategory, PUBLIC and INTERNAL
	 * have different ids here, 1 and 2, and EXTERNAL is 3 rather than 2.
	 */
	public enum ErrorCategory implements SharedConstants.EnumBase {

		NONE(0x00000000L),
		PUBLIC(0x00000001L),
		INTERNAL(0x00000002L),
		EXTERNAL(0x00000003L),
		CALLOUT(0x00000004L);

		private long value;
		private static Map<Long, SharedConstants.ErrorCategory> idLookup
			= new LinkedHashMap<Long, SharedConstants.ErrorCategory>();
		static {
			for (SharedConstants.ErrorCategory e
					: SharedConstants.ErrorCategory.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        ErrorCategory(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.ErrorCategory findId(
				long id) {
			// findId(2) returns INTERNAL here, while PropStatusCategory.findId(2) returns
			// EXTERNAL. A category id must be read with the enum it came from.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.ErrorCategory." + this.toString() + ".description";
		}

		public static SharedConstants.ErrorCategory parse(
				String name) {
			return SharedConstants.ErrorCategory.valueOf(SharedConstants.ErrorCategory.class, name);
		}

		public static String toString(
				SharedConstants.ErrorCategory enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Three ids 0 to 2, written as int literals and widened to long by the constructor.
	 */
	public enum PropPubCriterion implements SharedConstants.EnumBase {

		UNDEFINED(0x00000000),
		LOCAL_ONCE(0x00000001),
		LOCAL_ALWAYS(0x00000002);

		private long value;
		private static Map<Long, SharedConstants.PropPubCriterion> idLookup
			= new LinkedHashMap<Long, SharedConstants.PropPubCriterion>();
		static {
			// No id repeats, so every constant gets an entry.
			for (SharedConstants.PropPubCriterion e : 
				SharedConstants.PropPubCriterion.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        PropPubCriterion(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.PropPubCriterion findId(
				long id) {
			// findId(0) returns UNDEFINED, and ids above 2 return null.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.PropPubCriterion." + this.toString() + ".description";
		}

		public static SharedConstants.PropPubCriterion parse(
				String name) {
			// The call is split across two lines only for width; it is the same Enum.valueOf
			// lookup as in the other enums.
			return SharedConstants.PropPubCriterion.valueOf(SharedConstants.PropPubCriterion.class,
				name);
		}

		public static String toString(
				SharedConstants.PropPubCriterion enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Ids 0 to 4 in declaration order, with no gaps or repeats.
	 */
	public enum PropSigSource implements SharedConstants.EnumBase {

		BACK_OFFICE(0x00000000L),
		SERVER(0x00000001L),
		CLIENT(0x00000002L),
		SERVER_SPECIFIC(0x00000003L),
		CERTIFICATE(0x00000004L);

		private long value;
		private static Map<Long, SharedConstants.PropSigSource> idLookup
			= new LinkedHashMap<Long, SharedConstants.PropSigSource>();
		static {
			for (SharedConstants.PropSigSource e
					: SharedConstants.PropSigSource.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        PropSigSource(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.PropSigSource findId(
				long id) {
			// findId(5) returns null.
			return idLookup.get(id);
		}

		public final String getKey() {
			// CERTIFICATE gives enum.PropSigSource.CERTIFICATE.description.
			return "enum.PropSigSource." + this.toString() + ".description";
		}

		public static SharedConstants.PropSigSource parse(
				String name) {
			return SharedConstants.PropSigSource.valueOf(SharedConstants.PropSigSource.class, name);
		}

		public static String toString(
				SharedConstants.PropSigSource enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Four constants with ids 0 to 3: three time units and SEQUENCE.
	 */
	public enum PropTimeUnits implements SharedConstants.EnumBase {

		MICROSECONDS(0x00000000L),
		MILLISECONDS(0x00000001L),
		SECONDS(0x00000002L),
		SEQUENCE(0x00000003L);

		private long value;
		private static Map<Long, SharedConstants.PropTimeUnits> idLookup
			= new LinkedHashMap<Long, SharedConstants.PropTimeUnits>();
		static {
			for (SharedConstants.PropTimeUnits e
					: SharedConstants.PropTimeUnits.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        PropTimeUnits(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.PropTimeUnits findId(
				long id) {
			// findId(2) returns SECONDS.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.PropTimeUnits." + this.toString() + ".description";
		}

		public static SharedConstants.PropTimeUnits parse(
				String name) {
			return SharedConstants.PropTimeUnits.valueOf(SharedConstants.PropTimeUnits.class, name);
		}

		public static String toString(
				SharedConstants.PropTimeUnits enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Five statuses with ids 0 to 4 and no repeats.
	 */
	public enum PropServedStatus implements SharedConstants.EnumBase {

		NORMAL(0x00000000L),
		RETURNED(0x00000001L),
		EXPIRED(0x00000002L),
		DROPPED(0x00000003L),
		ONE_TIME_ACTIVATION(0x00000004L);

		private long value;
		private static Map<Long, SharedConstants.PropServedStatus> idLookup
			= new LinkedHashMap<Long, SharedConstants.PropServedStatus>();
		static {
			for (SharedConstants.PropServedStatus e
					: SharedConstants.PropServedStatus.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        PropServedStatus(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.PropServedStatus findId(
				long id) {
			// findId(4) returns ONE_TIME_ACTIVATION.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.PropServedStatus." + this.toString() + ".description";
		}

		public static SharedConstants.PropServedStatus parse(
				String name) {
			return SharedConstants.PropServedStatus.valueOf(SharedConstants.PropServedStatus.class, name);
		}

		public static String toString(
				SharedConstants.PropServedStatus enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Built-in types use 0 to 4, and ten custom slots use 0x3E8 to 0x3F1, which is 1000 to 1009.
	 * Ids 5 to 999 belong to no constant, so findId returns null for them.
	 */
	public enum ClientProfileType implements SharedConstants.EnumBase {

		UNKNOWN(0x00000000L),
		SAAS(0x00000001L),
		CONNECTED_DEVICE(0x00000002L),
		CONNECTED_DESKTOP(0x00000003L),
		GLS(0x00000004L),

		//Custom profile values start at 1000
		CUSTOM_0(0x000003E8L),
		/**
		 * Each custom slot is 1000 plus its suffix, so CUSTOM_1 is 0x3E9 (1001) and CUSTOM_9 is
		 * 1009.
		 */
		CUSTOM_1(0x000003E9L),
		CUSTOM_2(0x000003EAL),
		CUSTOM_3(0x000003EBL),
		CUSTOM_4(0x000003ECL),
		CUSTOM_5(0x000003EDL),
		CUSTOM_6(0x000003EEL),
		CUSTOM_7(0x000003EFL),
		CUSTOM_8(0x000003F0L),
		CUSTOM_9(0x000003F1L);

		private long value;
		private static Map<Long, SharedConstants.ClientProfileType> idLookup
			= new LinkedHashMap<Long, SharedConstants.ClientProfileType>();
		static {
			for (SharedConstants.ClientProfileType e
					: SharedConstants.ClientProfileType.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        ClientProfileType(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.ClientProfileType findId(
				long id) {
			// findId(1003) returns CUSTOM_3.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.ClientProfileType." + this.toString() + ".description";
		}

		public static SharedConstants.ClientProfileType parse(
				String name) {
			return SharedConstants.ClientProfileType.valueOf(SharedConstants.ClientProfileType.class,
				name);
		}

		public static String toString(
				SharedConstants.ClientProfileType enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Three ids 0 to 2 with no repeats.
	 */
	public enum LicenseModelType implements SharedConstants.EnumBase {

		UNKNOWN(0x00000000L),
		CONCURRENT(0x00000001L),
		METERED(0x00000002L);

		private long value;
		private static Map<Long, SharedConstants.LicenseModelType> idLookup
			= new LinkedHashMap<Long, SharedConstants.LicenseModelType>();
		static {
			for (SharedConstants.LicenseModelType e
					: SharedConstants.LicenseModelType.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        LicenseModelType(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.LicenseModelType findId(
				long id) {
			// findId(2) returns METERED.
			return idLookup.get(id);
		}

		public final String getKey() {
			// The expression is split over two lines but builds the same kind of key, such as
			// enum.LicenseModelType.CONCURRENT.description.
			return "enum.LicenseModelType." + this.toString()
                    + ".description";
		}

		public static SharedConstants.LicenseModelType parse(
				String name) {
			return SharedConstants.LicenseModelType.valueOf(SharedConstants.LicenseModelType.class,
				name);
		}

		public static String toString(
				SharedConstants.LicenseModelType enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * MEMORY is written as an int literal, its neighbours as long literals. Both widen to the same
	 * long, so the ids are 0, 1 and 2.
	 */
	public enum TrustedStorageType implements SharedConstants.EnumBase {

		UNKNOWN(0x00000000L),
		MEMORY(0x00000001),
		FILE(0x00000002L);

		private long value;
		private static Map<Long, SharedConstants.TrustedStorageType> idLookup
			= new LinkedHashMap<Long, SharedConstants.TrustedStorageType>();
		static {
			for (SharedConstants.TrustedStorageType e
					: SharedConstants.TrustedStorageType.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        TrustedStorageType(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.TrustedStorageType findId(
				long id) {
			// findId(1) returns MEMORY.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.TrustedStorageType." + this.toString()
                    + ".description";
		}

		public static SharedConstants.TrustedStorageType parse(
				String name) {
			return SharedConstants.TrustedStorageType.valueOf(SharedConstants.TrustedStorageType.class,
				name);
		}

		public static String toString(
				SharedConstants.TrustedStorageType enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Five ids 0 to 4. UNKNOWN and NONE are separate constants with ids 0 and 1, and findId keeps
	 * them apart.
	 */
	public enum AnchorType implements SharedConstants.EnumBase {

		UNKNOWN(0x00000000L),
		NONE(0x00000001L),
		FILE(0x00000002L),
		FILE_SERVER(0x00000003L),
		FILE_USER(0x00000004L);

		private long value;
		private static Map<Long, SharedConstants.AnchorType> idLookup
			= new LinkedHashMap<Long, SharedConstants.AnchorType>();
		static {
			for (SharedConstants.AnchorType e
					: SharedConstants.AnchorType.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        AnchorType(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.AnchorType findId(
				long id) {
			// findId(3) returns FILE_SERVER.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.AnchorType." + this.toString() + ".description";
		}

		public static SharedConstants.AnchorType parse(
				String name) {
			return SharedConstants.AnchorType.valueOf(SharedConstants.AnchorType.class, name);
		}

		public static String toString(
				SharedConstants.AnchorType enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Ids 0 to 4 with no repeats; PREVIEW is the highest at 4.
	 */
	public enum RequestOperation implements SharedConstants.EnumBase {

		UNKNOWN(0x00000000L),
		REQUEST(0x00000001L),
		REPORT(0x00000002L),
		UNDO(0x00000003L),
		PREVIEW(0x00000004L);

		private long value;
		private static Map<Long, SharedConstants.RequestOperation> idLookup
			= new LinkedHashMap<Long, SharedConstants.RequestOperation>();
		static {
			for (SharedConstants.RequestOperation e
					: SharedConstants.RequestOperation.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        RequestOperation(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.RequestOperation findId(
				long id) {
			// findId(3) returns UNDO.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.RequestOperation." + this.toString()
                    + ".description";
		}

		public static SharedConstants.RequestOperation parse(
				String name) {
			return SharedConstants.RequestOperation.valueOf(SharedConstants.RequestOperation.class,
				name);
		}

		public static String toString(
				SharedConstants.RequestOperation enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Has the same names and ids as ExpirationUnits below, from UNKNOWN at 0 to SECOND at 4, but
	 * is a separate type. Values carry across only by name or by id.
	 */
	public enum ExpirationValidation implements SharedConstants.EnumBase {

		UNKNOWN(0x00000000L),
		DAY(0x00000001L),
		HOUR(0x00000002L),
		MINUTE(0x00000003L),
		SECOND(0x00000004L);

		private long value;
		private static Map<Long, SharedConstants.ExpirationValidation> idLookup
			= new LinkedHashMap<Long, SharedConstants.ExpirationValidation>();
		static {
			for (SharedConstants.ExpirationValidation e
					: SharedConstants.ExpirationValidation.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        ExpirationValidation(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.ExpirationValidation findId(
				long id) {
			// findId(4) returns SECOND.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.ExpirationValidation." + this.toString()
                    + ".description";
		}

		public static SharedConstants.ExpirationValidation parse(
				String name) {
			return SharedConstants.ExpirationValidation.valueOf(SharedConstants.ExpirationValidation.class,
				name);
		}

		public static String toString(
				SharedConstants.ExpirationValidation enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Mirrors ExpirationValidation. ExpirationUnits.findId(ExpirationValidation.HOUR.getLongId())
	 * returns ExpirationUnits.HOUR, since both use 2.
	 */
	public enum ExpirationUnits implements SharedConstants.EnumBase {

		UNKNOWN(0x00000000L),
		DAY(0x00000001L),
		HOUR(0x00000002L),
		MINUTE(0x00000003L),
		SECOND(0x00000004L);

		private long value;
		private static Map<Long, SharedConstants.ExpirationUnits> idLookup
			= new LinkedHashMap<Long, SharedConstants.ExpirationUnits>();
		static {
			for (SharedConstants.ExpirationUnits e
					: SharedConstants.ExpirationUnits.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        ExpirationUnits(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.ExpirationUnits findId(
				long id) {
			// findId(0) returns UNKNOWN, and ids above 4 return null.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.ExpirationUnits." + this.toString() + ".description";
		}

		public static SharedConstants.ExpirationUnits parse(
				String name) {
			return SharedConstants.ExpirationUnits.valueOf(SharedConstants.ExpirationUnits.class,
				name);
		}

		public static String toString(
				SharedConstants.ExpirationUnits enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Three ids 0 to 2 with no repeats.
	 */
	public enum MachineType implements SharedConstants.EnumBase {

		UNKNOWN(0x00000000L),
		PHYSICAL(0x00000001L),
		VIRTUAL(0x00000002L);

		private long value;
		private static Map<Long, SharedConstants.MachineType> idLookup
			= new LinkedHashMap<Long, SharedConstants.MachineType>();
		static {
			for (SharedConstants.MachineType e
					: SharedConstants.MachineType.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        MachineType(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.MachineType findId(
				long id) {
			// findId(2) returns VIRTUAL.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.MachineType." + this.toString() + ".description";
		}

		public static SharedConstants.MachineType parse(
				String name) {
			return SharedConstants.MachineType.valueOf(SharedConstants.MachineType.class, name);
		}

		public static String toString(
				SharedConstants.MachineType enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Every id has the high byte 0x73. The low parts come in blocks: 0x01 to 0x02, 0x21, 0x41 to
	 * 0x4F, 0x61 to 0x63, 0x71, 0x90 to 0x93, 0xA0 to 0xAA, and 0xC0 to 0xC7. Ids between the
	 * blocks map to null.
	 */
	public enum CalloutErrorCode implements SharedConstants.EnumBase {

		/**
		 * Written as int literals. 0x73000001 is below 0x7FFFFFFF, so it is a positive int and
		 * widens to long unchanged.
		 */
		CONSTRAINT_FAILURE(0x73000001),
		UNEXPECTED_ENUM_VALUE(0x73000002),
		MEMORY_ALLOCATION(0x73000021),
		FILE_OPEN(0x73000041),
		FILE_CLOSE(0x73000042),
		FILE_SEEK(0x73000043),
		FILE_TELL(0x73000044),
		FILE_READ(0x73000045),
		FILE_WRITE(0x73000046),
		FILE_FLUSH(0x73000047),
		FILE_SIZE(0x73000048),
		FILE_RESIZE(0x73000049),
		FILE_DELETE(0x7300004A),
		FILE_STAT(0x7300004B),
		FILE_TRUNCATE(0x7300004C),
		FILE_RENAME(0x7300004D),
		FILE_ATTRIBUTE(0x7300004E),
		FILE_SYNC(0x7300004F),
		TIME_API(0x73000061),
		TIME_OVERFLOW(0x73000062),
		NO_CLOCK_SUPPORT(0x73000063),
		PATH_GENERATE(0x73000071),
		NETWORK_API(0x73000090),
		DEVICE_IO(0x73000091),
		DEVICE_NOT_PRESENT(0x73000092),
		DEVICE_NOT_SUPPORTED(0x73000093),
		PERSIST_CREATE(0x730000A0),
		PERSIST_TYPE_UNKNOWN(0x730000A1),
		PERSIST_NO_COLLECTION_ID(0x730000A2),
		PERSIST_COLLECTION_CREATE(0x730000A3),
		PERSIST_ATTRIBUTE_NOT_SET(0x730000A4),
		PERSIST_NO_SUCH_ATTRIBUTE(0x730000A5),
		PERSIST_PARSE_ERROR(0x730000A6),
		PERSIST_OPERATION_UNKNOWN(0x730000A7),
		PERSIST_STORAGE_ERROR(0x730000A8),
		EXECUTE_FAILURE(0x730000A9),
		SCRIPT_ERROR(0x730000AA),
		CRYPTO_CREATE_ERROR(0x730000C0),
		CRYPTO_CIPHER_ERROR(0x730000C1),
		CRYPTO_DIGEST_ERROR(0x730000C2),
		CRYPTO_HMAC_ERROR(0x730000C3),
		CRYPTO_SIGNING_ERROR(0x730000C4),
		CRYPTO_RANDOM_ERROR(0x730000C5),
		CRYPTO_STATE_ERROR(0x730000C6),
		CRYPTO_DATA_ALIGNMENT_ERROR(0x730000C7);

		private long value;
		private static Map<Long, SharedConstants.CalloutErrorCode> idLookup
			= new LinkedHashMap<Long, SharedConstants.CalloutErrorCode>();
		static {
			for (SharedConstants.CalloutErrorCode e
					: SharedConstants.CalloutErrorCode.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        CalloutErrorCode(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.CalloutErrorCode findId(
				long id) {
			// findId(0x73000045) returns FILE_READ, while findId(0x73000050) returns null.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.CalloutErrorCode." + this.toString()
                    + ".description";
		}

		public static SharedConstants.CalloutErrorCode parse(
				String name) {
			return SharedConstants.CalloutErrorCode.valueOf(SharedConstants.CalloutErrorCode.class,
				name);
		}

		public static String toString(
				SharedConstants.CalloutErrorCode enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Two blocks: 0x4000 to 0x400C for the first thirteen constants, and 0x4020 to 0x4022 for the
	 * server ones. Ids 0x400D to 0x401F have no constant.
	 */
	public enum CalloutUnitIdentifier implements SharedConstants.EnumBase {

		BINDING_CALLOUT(0x00004000),
		CRT_CALLOUT(0x00004001),
		CRYPTO_CALLOUT(0x00004002),
		DSA_CALLOUT(0x00004003),
		HOSTID_CALLOUT(0x00004004),
		MEMORY_CALLOUT(0x00004005),
		PATH_CALLOUT(0x00004006),
		STORAGE_CALLOUT(0x00004007),
		TIME_CALLOUT(0x00004008),
		VIRTUALIZATION_CALLOUT(0x00004009),
		PERSIST(0x0000400A),
		EXECUTE(0x0000400B),
		SCRIPT(0x0000400C),

		/**
		 * The second block opens here at 0x4020, which is 16416.
		 */
		SERVER_CAPABILITY_RESPONSE_CALLOUT(0x00004020),
		SERVER_DSA_CALLOUT(0x00004021),
		SERVER_LOGGING_CALLOUT(0x00004022);

		private long value;
		private static Map<Long, SharedConstants.CalloutUnitIdentifier> idLookup
			= new LinkedHashMap<Long, SharedConstants.CalloutUnitIdentifier>();
		static {
			for (SharedConstants.CalloutUnitIdentifier e
					: SharedConstants.CalloutUnitIdentifier.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        CalloutUnitIdentifier(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.CalloutUnitIdentifier findId(
				long id) {
			// findId(0x4004) returns HOSTID_CALLOUT.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.CalloutUnitIdentifier." + this.toString()
                    + ".description";
		}

		public static SharedConstants.CalloutUnitIdentifier parse(
				String name) {
			return SharedConstants.CalloutUnitIdentifier.valueOf(SharedConstants.CalloutUnitIdentifier.class,
				name);
		}

		public static String toString(
				SharedConstants.CalloutUnitIdentifier enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Three ids 0 to 2. SIGN and SIGN2 also exist in PropName, but with ids 54 and 55, so the two
	 * enums must not be mixed by id.
	 */
	public enum PropCertificateSigType implements SharedConstants.EnumBase {

		LK(0x00000000L),
		SIGN(0x00000001L),
		SIGN2(0x00000002L);

		private long value;
		private static Map<Long, SharedConstants.PropCertificateSigType> idLookup
			= new LinkedHashMap<Long, SharedConstants.PropCertificateSigType>();
		static {
			for (SharedConstants.PropCertificateSigType e
					: SharedConstants.PropCertificateSigType.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        PropCertificateSigType(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.PropCertificateSigType findId(
				long id) {
			// findId(1) returns SIGN.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.PropCertificateSigType." + this.toString()
                    + ".description";
		}

		public static SharedConstants.PropCertificateSigType parse(
				String name) {
			return SharedConstants.PropCertificateSigType.valueOf(SharedConstants.PropCertificateSigType.class,
				name);
		}

		public static String toString(
				SharedConstants.PropCertificateSigType enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * UNKNOWN is -1, written as an int literal, so findId(-1) returns UNKNOWN; the other versions
	 * start at 0.
	 */
	public enum SyncVersion implements SharedConstants.EnumBase {

		UNKNOWN(-1),
		CLASSIC(0x00000000L),
		CMS(0x00000001L),
		CMS_RESTORE(0x00000002L);

		private long value;
		private static Map<Long, SharedConstants.SyncVersion> idLookup
			= new LinkedHashMap<Long, SharedConstants.SyncVersion>();
		static {
			for (SharedConstants.SyncVersion e
					: SharedConstants.SyncVersion.values()) {
				// Four distinct ids give four entries.
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        SyncVersion(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.SyncVersion findId(
				long id) {
			// findId(3) returns null, since CMS_RESTORE at 2 has the highest id.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.SyncVersion." + this.toString() + ".description";
		}

		public static SharedConstants.SyncVersion parse(
				String name) {
			return SharedConstants.SyncVersion.valueOf(SharedConstants.SyncVersion.class, name);
		}

		public static String toString(
				SharedConstants.SyncVersion enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Ids 0 to 2. The unknown constant here is named UNKNOWN_ROLE, so parse("UNKNOWN") throws
	 * IllegalArgumentException for this enum.
	 */
	public enum FailOverRole implements SharedConstants.EnumBase {

		UNKNOWN_ROLE(0x00000000L),
		MAIN(0x00000001L),
		BACKUP(0x00000002L);

		private long value;
		private static Map<Long, SharedConstants.FailOverRole> idLookup
			= new LinkedHashMap<Long, SharedConstants.FailOverRole>();
		static {
			for (SharedConstants.FailOverRole e
					: SharedConstants.FailOverRole.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        FailOverRole(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.FailOverRole findId(
				long id) {
			// findId(2) returns BACKUP.
			return idLookup.get(id);
		}

		public final String getKey() {
			return "enum.FailOverRole." + this.toString() + ".description";
		}

		public static SharedConstants.FailOverRole parse(
				String name) {
			return SharedConstants.FailOverRole.valueOf(SharedConstants.FailOverRole.class, name);
		}

		public static String toString(
				SharedConstants.FailOverRole enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * Ids 0 to 10, with SERVER_DEFAULT at 1 and the numbered servers from 2 to 10.
	 */
	public enum LicenseServerInstance implements SharedConstants.EnumBase {

		SERVER_UNKNOWN(0L),
		SERVER_DEFAULT(1L),
		SERVER_2(2L),
		SERVER_3(3L),
		SERVER_4(4L),
		SERVER_5(5L),
		SERVER_6(6L),
		SERVER_7(7L),
		SERVER_8(8L),
		SERVER_9(9L),
		SERVER_10(10L),

		// Aliases
		SERVER_MAX(SERVER_10.getId());

		private long value;
		/**
		 * Holds eleven entries for twelve constants, because SERVER_MAX repeats 10 and the
		 * first-wins loop keeps SERVER_10.
		 */
		private static Map<Long, SharedConstants.LicenseServerInstance> idLookup
			= new LinkedHashMap<Long, SharedConstants.LicenseServerInstance>();
		static {
			for (SharedConstants.LicenseServerInstance e
					: SharedConstants.LicenseServerInstance.values()) {
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        LicenseServerInstance(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.LicenseServerInstance findId(
				long id) {
			// Looking up ids 1 to 10 in turn returns SERVER_DEFAULT, then SERVER_2 through
			// SERVER_10, but never SERVER_MAX.
			return idLookup.get(id);
		}

		public final String getKey() {
			// SERVER_MAX still has its own key, enum.LicenseServerInstance.SERVER_MAX.description.
			return "enum.LicenseServerInstance." + this.toString()
                    + ".description";
		}

		public static SharedConstants.LicenseServerInstance parse(
				String name) {
			return SharedConstants.LicenseServerInstance.valueOf(SharedConstants.LicenseServerInstance.class,
				name);
		}

		public static String toString(
				SharedConstants.LicenseServerInstance enumColVal) {
			return enumColVal.toString();
		}
	}

	/**
	 * The main ids run from 0 up to 303, the FNC props use 0x4000 to 0x4088, and the last ten
	 * constants reuse small ids 0 to 3 as values for FNC props. Many constants are aliases or
	 * MAX_PROP_ markers that copy an earlier id through getId. For any id, findId returns the
	 * first constant declared with it.
	 */
	public enum PropName implements SharedConstants.EnumBase {

		/**
		 * UNDEFINED owns id 0, so later constants with id 0, such as EVENT_DATA_TYPE_UNKNOWN, are
		 * never returned by findId(0).
		 */
		UNDEFINED(0L),
		MESSAGE_TYPE(1L),
		SESSION_ID(2L),
		SEQUENCE_NUMBER(3L),
		CHECKSUM(4L),
		USER(5L),
		HOST(6L),
		VENDOR(7L),
		DISPLAY(8L),
		PLATFORM(9L),
		FLEX_VERSION(10L),
		FLEX_REVISION(11L),
		HEARTBEAT_INTERVAL(12L),
		HEARTBEAT_TIMEOUT(13L),
		LICENSE_NAME(14L),
		LICENSE_VERSION(15L),
		LICENSE_COUNT(16L),
		LICENSE_ENTITLEMENT_ID(17L),
		LICENSE_ACQUISITION_ID(18L),
		LICENSE_SOURCE(19L),
		LICENSE_GRANTED_COUNT(20L),
		LICENSE_DATA(21L),
		LICENSE_CODE(22L),
		VENDOR_DATA(23L),
		COMM_VERSION(24L),
		COMM_REVISION(25L),
		PROCESS_ID(26L),
		SEQUENCE_ID(27L),
		VENDOR_PORT(28L),
		HANDSHAKE_SEED1(29L),
		HANDSHAKE_SEED2(30L),
		HANDSHAKE_SEED3(31L),
		HANDSHAKE_SEED4(32L),
		HANDSHAKE_TIME(33L),
		LICENSE_GROUP(34L),
		GROUP_END(35L),
		ERROR(36L),
		PLATFORM_LIST(37L),
		REDIRECT(38L),
		REDIRECT_HOST(39L),
		REDIRECT_PORT(40L),
		LICENSE(41L),
		SPARE1(42L),
		CAPABILITY_RESPONSE_LIFETIME(43L),
		SERVER_LINE(44L),
		SERVER_HOSTNAME(45L),
		SERVER_PORT(46L),
		SERVER_HOST_ID_STRUCT(47L),
		VENDOR_LINE(48L),
		VENDOR_OPTIONS_FILE(49L),
		FEATURE(50L),
		INCREMENT(51L),
		EXPIRATION(52L),
		LICENSE_KEY(53L),
		SIGN(54L),
		SIGN2(55L),
		VENDOR_STRING(56L),
		SERIAL_NUMBER(57L),
		ISSUED_DATE(58L),
		ISSUER(59L),
		START_DATE(60L),
		SUPERSEDE(61L),
		SUPERSEDE_SIGN(62L),
		NOTICE(63L),
		OVERDRAFT(64L),
		TSOK(65L),
		TSONE_OK(66L),
		HOST_ID_STRUCT(67L),
		HOST_ID_TYPE(68L),
		HOST_ID(69L),
		BORROW(70L),
		DUP_GROUP(71L),
		SUITE_DUP_GROUP(72L),
		HOST_BASED(73L),
		USER_BASED(74L),
		PACKAGE_SUITE(75L),
		PACKAGE_SUITE_RESERVED(76L),
		REQUEST_HOST_ID(77L),
		/**
		 * CAPABILITY_TRANSACTION_ID repeats REQUEST_HOST_ID's 77. The next new id,
		 * CAPABILITY_PRODUCT, continues at 78.
		 */
		CAPABILITY_TRANSACTION_ID(REQUEST_HOST_ID.getId()),
		CAPABILITY_PRODUCT(78L),
		CAPABILITY_SIGNATURE_TYPE(79L),
		LICENSE_TYPE(80L),

		FLOAT_OK(81L),
		MINIMUM(82L),
		SIGNATURE_STRENGTH(83L),
		SIGNATURELEVEL(84L),

		ENCRYPTION_SEED1(85L),
		ENCRYPTION_SEED2(86L),
		ENCRYPTION_SEED3(87L),
		ENCRYPTION_SEED4(88L),
		PUBLIC_KEY(89L),

		RECORD(90L),

		CAPABILITY_RESPONSE_COUNT(91L),

		LAST_RESPONSE_TIME_LOW(92L),
		/**
		 * LAST_UPDATE_TIME_LOW aliases 92 and LAST_UPDATE_TIME_HIGH aliases 93. LAST_UPDATE_TIME
		 * further down is a separate id, 182.
		 */
		LAST_UPDATE_TIME_LOW(LAST_RESPONSE_TIME_LOW.getId()),
		LAST_RESPONSE_TIME_HIGH(93L),
		LAST_UPDATE_TIME_HIGH(LAST_RESPONSE_TIME_HIGH.getId()),
		HISEND(94L),
		SERVER_HOST_ID(95L),
		ENTITLEMENT_ID(96L),
		PRODUCT_ID(97L),
		FULFILLMENT_ID(98L),
		PUBLISHER_TRIAL_ID(99L),
		PUBLISHER_DEFINED_DURATION(100L),
		PUBLISHER_DEFINED_CRITERION(101L),
		BLOCK_KEK(102L),
		TRIAL_EXPIRATION(103L),
		DATE_STRUCT(104L),
		ANCHOR_KEK(105L),
		SIGNATURE(106L),
		SIGNATURE_VALUE(107L),
		SIGNATURE_TYPE(108L),
		PRIVATE_KEY(109L),
		PUBLISHER_KEY(110L),
		PUBLISHER_NAME(111L),
		CRYPTOGRAPHIC_IDENTITY(112L),
		CLIENT_SYMMETRIC_KEY(113L),
		PUBLISHER_IDENTITY_VERSION(114L),
		OBFUSCATED_PUBLIC_KEY(115L),
		DICTIONARY(116L),
		DICTIONARY_ITEM(117L),
		DICTIONARY_ITEM_KEY(118L),
		DICTIONARY_ITEM_VALUE(119L),
		CAPABILITY_REQUEST_ACTIVATION_ID_LIST(120L),
		/**
		 * The RIGHTS_ID names alias the ACTIVATION_ID names at 120 and 121, and findId returns the
		 * ACTIVATION_ID forms.
		 */
		CAPABILITY_REQUEST_RIGHTS_ID_LIST(CAPABILITY_REQUEST_ACTIVATION_ID_LIST.getId()),
		CAPABILITY_REQUEST_ACTIVATION_ID(121L),
		CAPABILITY_REQUEST_RIGHTS_ID(CAPABILITY_REQUEST_ACTIVATION_ID.getId()),
		CAPABILITY_REQUEST_FORCE_RESPONSE(122L),
		SIGNATURE_CLASS_NAME(123L),
		STATUS(124L),
		STATUS_ITEM(125L),
		STATUS_CODE(126L),
		STATUS_DETAIL(127L),
		IDENTITY_NAME(128L),
		STATUS_CATEGORY(129L),
		UNCOUNTED(130L),
		FEATURE_INFO(131L),
		CAPABILITY_DESIRED_FEATURES(132L),
		CAPABILITY_EXISTING_FEATURES(133L),
		SERVED_LICENSE(134L),
		SERVED_LICENSE_OVERRIDES(135L),
		SERVER_LICENSE_RENEW_INTERVAL(136L),
		SERVER_PRIVATE_KEY(137L),
		SERVER_PUBLIC_KEY(138L),
		OBFUSCATED_SERVER_PRIVATE_KEY(139L),
		OBFUSCATED_SERVER_PUBLIC_KEY(140L),
		/**
		 * The UNUSED constants still hold their ids, so findId(141) returns UNUSED1 rather than
		 * null.
		 */
		UNUSED1(141L),
		UNUSED2(142L),
		UNUSED3(143L),
		UNUSED4(144L),
		FEATURE_ID(145L),
		SIGNATURE_SOURCE(146L),
		SIGNATURE_KEY_REVISION(147L),
		BACK_OFFICE_KEY_REVISION(148L),
		SERVER_KEY_REVISION(149L),
		CAPABILITY_DESIRED_RIGHTS(150L),
		RIGHTS_INFO(151L),

		ACTIVATION_ID(152L),
		/**
		 * RIGHTS_ID aliases ACTIVATION_ID at 152, so findId(152) returns ACTIVATION_ID.
		 */
		RIGHTS_ID(ACTIVATION_ID.getId()),
		RIGHTS_COPIES(153L),
		ERROR_RESPONSE_CODE(154L),

		SERVER_DEBIT(155L),
		SERVER_DEBITS(156L),
		SERVER_VALIDATIONS(157L),
		SERVER_DEVICE_RECORD(158L),
		UNUSED5(159L),
		SIGNATURE_SHARED_SECRET_ID(160L),
		OBFUSCATED_PRIVATE_WRAPPING_KEY(161L),
		WRAPPED_SERVER_PRIVATE_KEY(162L),

		/**
		 * The MAX_PROP_ markers add no new id. Each repeats the last id of a release or protocol
		 * level, here 162, so findId(162) returns WRAPPED_SERVER_PRIVATE_KEY. Comparing a prop's
		 * getId with a marker's getId tells whether the id is at or below that level.
		 */
		MAX_PROP_RELEASE_2_1_0(WRAPPED_SERVER_PRIVATE_KEY.getId()),
		MAX_PROP_PROTOCOL_0(WRAPPED_SERVER_PRIVATE_KEY.getId()),

		SERVER_NAME(163L),
		SERVER_MAIN_URI(164L),
		SERVER_BACKUP_URI(165L),
		REQUEST_HOST_ID_TYPE(166L),
		CAPABILITY_TRANSACTION_ID_TYPE(REQUEST_HOST_ID_TYPE.getId()),
		HOST_NAME(167L),
		/**
		 * DEVICE_NAME aliases HOST_NAME at 167, and DEVICE_TYPE below aliases HOST_TYPE at 168.
		 */
		DEVICE_NAME(HOST_NAME.getId()),
		HOST_TYPE(168L),
		DEVICE_TYPE(HOST_TYPE.getId()),

		/**
		 * This marker pair sits at 168, the id HOST_TYPE and DEVICE_TYPE share.
		 */
		MAX_PROP_RELEASE_3_0_0(HOST_TYPE.getId()),
		MAX_PROP_PROTOCOL_1(HOST_TYPE.getId()),

		UNUSED6(169L),
		UNUSED7(170L),
		ERROR_DETAIL(171L),
		UNUSED8(172L),

		FNE_VERSION(173L),
		FNE_VERSION_MAJOR(174L),
		FNE_VERSION_MINOR(175L),
		FNE_VERSION_MAINT(176L),

		/**
		 * Both markers are 176. The markers rise level by level, so an id added after a marker is
		 * above it.
		 */
		MAX_PROP_RELEASE_3_1_0(FNE_VERSION_MAINT.getId()),
		MAX_PROP_PROTOCOL_2(FNE_VERSION_MAINT.getId()),

		LAST_SYNC_TIME(177L),
		CLIENT_ID(178L),
		/**
		 * DEVICE_ID, DEVICE_ID_TYPE and DEVICE_SYNC alias 178, 179 and 181.
		 */
		DEVICE_ID(CLIENT_ID.getId()),
		CLIENT_ID_TYPE(179L),
		DEVICE_ID_TYPE(CLIENT_ID_TYPE.getId()),
		MAX_SYNC_RECORDS(180L),
		CLIENT_SYNC(181L),
		DEVICE_SYNC(CLIENT_SYNC.getId()),
		LAST_UPDATE_TIME(182L),
		SERVER_ID(183L),
		SERVER_ID_TYPE(184L),
		SERVED_STATUS(185L),

		CONCURRENT_FEATURE(186L),
		/**
		 * SERVED_FEATURE aliases CONCURRENT_FEATURE at 186.
		 */
		SERVED_FEATURE(CONCURRENT_FEATURE.getId()),
		OVERAGE_FEATURE(187L),

		SWH_FORCE_STALE_RESPONSE(188L),

		RENEW_INTERVAL(189L),
		BORROW_INTERVAL(190L),
		MESSAGE_TIME(191L),
		EXPIRATION_TIMESTAMP_SECONDS(192L),
		TIMESTAMP_LOW(193L),
		TIMESTAMP_HIGH(194L),
		TIMESTAMP_UNITS(195L),
		TARGET_ID(196L),
		TARGET_ID_TYPE(197L),
		SOURCE_ID(198L),
		SOURCE_ID_TYPE(199L),
		EXPIRATION_GRANULARITY(200L),
		VALIDATION_FEATURE(201L),
		PROTOCOL_VERSION(202L),

		USAGE_BASED_INFO_MSG(203L),
		USAGE_BASED_INFO_MSG_TIMESTAMP_LOW(204L),
		USAGE_BASED_INFO_MSG_TIMESTAMP_HIGH(205L),
		/**
		 * Both markers sit at 205.
		 */
		MAX_PROP_RELEASE_4_0_0(USAGE_BASED_INFO_MSG_TIMESTAMP_HIGH.getId()),
		MAX_PROP_PROTOCOL_3(USAGE_BASED_INFO_MSG_TIMESTAMP_HIGH.getId()),

		MACHINE_TYPE(206L),
		VIRTUAL_MACHINE_INFO(207L),
		UNUSED10(208L),
		UNUSED9(209L),
		IS_SERVER(210L),
		MAX_PROP_RELEASE_4_1_0(IS_SERVER.getId()),
		MAX_PROP_PROTOCOL_4(IS_SERVER.getId()),

		HOST_UUID(211L),
		DEVICE_UUID(HOST_UUID.getId()),
		SYNC_DELETED_START(212L),
		SYNC_DELETED_END(213L),
		SYNC_DELETED_COUNT(214L),
		SYNC_OFFLINE(215L),
		MAX_PROP_RELEASE_4_2_0(SYNC_OFFLINE.getId()),
		MAX_PROP_PROTOCOL_5(SYNC_OFFLINE.getId()),
		/**
		 * MAX_PROP_RELEASE_4_5_0 copies MAX_PROP_RELEASE_4_2_0, which is 215 from SYNC_OFFLINE, so
		 * a release can share the previous release's marker. Copying from a marker works because
		 * it is already built when this argument is evaluated.
		 */
		MAX_PROP_RELEASE_4_5_0(MAX_PROP_RELEASE_4_2_0.getId()),

		METERED_FEATURE(216L),
		METERED(217L),
		LAST_CONSUME_TIME(218L),
		REQUESTOR_ID(219L),
		ACQUISITION_ID(220L),
		ENTERPRISE_ID(221L),
		UNDO_INTERVAL(222L),
		APPLICATION_TYPE(223L),
		CORRELATION_ID(224L),

		NO_LICENSE_REQUIRED(225L),

		LICENSE_COUNT_HIGH(226L),
		OVERDRAFT_HIGH(227L),

		REQUEST_HOST_ID_INVALID(228L),

		TEMPLATE_ID(229L),
		REQUESTED_COPIES(230L),
		OLD_REQUESTED_COPIES(231L),
		CONSUMED_COPIES(232L),
		OLD_CONSUMED_COPIES(233L),
		ADD_ON_INCLUDED(234L),
		ADD_ON_INFO(235L),
		OVERDRAFT_UNCAPPED(236L),
		REUSABLE(237L),
		SHORT_CODE_PUBLISHER_DATA(238L),
		INCLUDE_VENDOR_DICTIONARY(239L),

		MAX_PROP_RELEASE_4_6_0(INCLUDE_VENDOR_DICTIONARY.getId()),
		MAX_PROP_PROTOCOL_6(INCLUDE_VENDOR_DICTIONARY.getId()),
		/**
		 * MAX_PROP_RELEASE_4_6_0 and MAX_PROP_RELEASE_4_7_0 both resolve to 239.
		 */
		MAX_PROP_RELEASE_4_7_0(MAX_PROP_RELEASE_4_6_0.getId()),

		SOURCE_IDS(240L),
		CLIENT_PROFILE_TYPE(241L),
		COLLECTED_HOST_ID_TYPE(242L),
		DEFAULT_COUNTING_HOST_ID_TYPE(243L),
		SUPPORTED_LICENSE_MODEL(244L),
		TRUSTED_STORAGE_TYPE(245L),
		ANCHOR_TYPE(246L),
		USAGE_REPORT_REQUIRED(247L),
		TRIALS_ALLOWED(248L),
		CERTIFICATE_CASE_SENSITIVE(249L),
		CERTIFICATE_PUBLIC_KEY(250L),
		CERTIFICATE_SIGNATURE_STRENGTH(251L),
		CERTIFICATE_SIGNATURE_TYPE(252L),
		VIRTUALIZATION_ALLOWED(253L),
		TRUSTED_CLIENT(254L),
		CLIENT_HOST_ID(255L),
		INCLUDE_VENDOR_DICTIONARY_KEY(256L),

		REQUEST_OPERATION(257L),
		COUNT_UNCAPPED(258L),

		/**
		 * Both markers sit at 258.
		 */
		MAX_PROP_RELEASE_5_0_0(COUNT_UNCAPPED.getId()),
		MAX_PROP_PROTOCOL_7(COUNT_UNCAPPED.getId()),

		ONE_TIME_ACTIVATION(259L),
		CONFIRMATION_REQUEST_NEEDED(260L),
		ACTIVATED_COUNT(261L),

		ANCHOR_CONFIGURATION(262L),
		FEATURE_ACTIVATION_SUMMARY(263L),

		MAX_PROP_RELEASE_5_1_0(FEATURE_ACTIVATION_SUMMARY.getId()),
		MAX_PROP_PROTOCOL_8(FEATURE_ACTIVATION_SUMMARY.getId()),

		/**
		 * Copies 263 from MAX_PROP_RELEASE_5_1_0.
		 */
		MAX_PROP_RELEASE_5_2_0(MAX_PROP_RELEASE_5_1_0.getId()),

		// FNO Server Buffering
		SERVED_BUFFER(264L),
		FEATURE_SERVED_BUFFER_SUMMARY(265L),
		SERVED_BUFFER_COUNT(266L),
		SERVER_OVERAGE_CONTROL_ENABLED(267L),

		MAX_PROP_RELEASE_5_5_0(SERVER_OVERAGE_CONTROL_ENABLED.getId()),
		MAX_PROP_PROTOCOL_9(SERVER_OVERAGE_CONTROL_ENABLED.getId()),

		DICTIONARY_ITEM_INCLUDED(268L),

		NO_VIRTUAL_CLIENTS(269L),

		PUBLISHER_SETTINGS(270L),
		PUBLISHER_IDENTITY(271L),

		MAX_PROP_RELEASE_2014_3_0(PUBLISHER_IDENTITY.getId()),
		/**
		 * MAX_PROP_RELEASE_6_0_0 and MAX_PROP_PROTOCOL_10 take 271 from MAX_PROP_RELEASE_2014_3_0,
		 * a marker built from another marker.
		 */
		MAX_PROP_RELEASE_6_0_0(MAX_PROP_RELEASE_2014_3_0.getId()),
		MAX_PROP_PROTOCOL_10(MAX_PROP_RELEASE_2014_3_0.getId()),

		SYNC_VERSION(272L),
		USED_COUNT(273L),
		USED_COUNT_HIGH(274L),
		METERED_USAGE_SUMMARY(275L),
		MAINTENANCE_INTERVAL_END(276L),
		MAX_PROP_RELEASE_2014_9_0(MAINTENANCE_INTERVAL_END.getId()),
		MAX_PROP_PROTOCOL_11(MAINTENANCE_INTERVAL_END.getId()),

		ALLOW_CURRENT_RESPONSE_REPLAY(277L),
		MAX_PROP_RELEASE_5_5_1(ALLOW_CURRENT_RESPONSE_REPLAY.getId()),
		MAX_PROP_PROTOCOL_12(ALLOW_CURRENT_RESPONSE_REPLAY.getId()),

		ENVIRONMENT_ID_INTERVAL_END(278L),
		MAX_PROP_RELEASE_2015_03_SP1(ENVIRONMENT_ID_INTERVAL_END.getId()),
		MAX_PROP_PROTOCOL_13(ENVIRONMENT_ID_INTERVAL_END.getId()),

		CAPABILITY_FEATURE_SELECTOR(279L),
		CAPABILITY_REQUEST_INCREMENTAL(280L),
		PARTIAL_DESIRED_FEATURE(281L),

		MAX_PROP_RELEASE_2015_09(PARTIAL_DESIRED_FEATURE.getId()),

		MAX_PROP_PROTOCOL_14(PARTIAL_DESIRED_FEATURE.getId()),

		SERVER_INSTANCE(282L),
		CLONE_SUSPECT(283L),
		RESET_BINDING(284L),

		BINDING_BREAK_TYPE(285L),
		BINDING_GRACE_PERIOD_END(286L),
		SCRIPTS(287L),
		/**
		 * Both markers sit at 287.
		 */
		MAX_PROP_RELEASE_2016_3_0(SCRIPTS.getId()),
		MAX_PROP_PROTOCOL_15(SCRIPTS.getId()),
		BACKUP_SERVER(288L),
		PREVIEW_RESPONSE(289L),
		CAPABILITY_DESIRED_FEATURES_ALL(290L),

		LICENSE_MAX_COUNT(291L),
		LICENSE_MAX_COUNT_HIGH(292L),

		/**
		 * Both markers sit at 292.
		 */
		MAX_PROP_RELEASE_2016_8_0(LICENSE_MAX_COUNT_HIGH.getId()),
		MAX_PROP_PROTOCOL_16(LICENSE_MAX_COUNT_HIGH.getId()),

		LAST_RESPONSE_TIME_MILLISECONDS(293L),
		RIGHTS_PARTIAL(294L),

		/**
		 * Both markers sit at 294.
		 */
		MAX_PROP_RELEASE_2017_2_0(RIGHTS_PARTIAL.getId()),
		MAX_PROP_PROTOCOL_17(RIGHTS_PARTIAL.getId()),

		ENTITLEMENT_EXPIRATION(295L),

		XT_CONFIGURATION(296L),
		MAX_PROP_RELEASE_2017_8_0(XT_CONFIGURATION.getId()),
		/**
		 * MAX_PROP_PROTOCOL_18 at 296 is the last marker, so ids 297 to 303 below are above every
		 * marker.
		 */
		MAX_PROP_PROTOCOL_18(XT_CONFIGURATION.getId()),

		/* Multiple signature (DSA) entries and license product details, after the last id used */
		DSA_ENTRY_LIST(297L),
		DSA_ENTRY(298L),
		DSA_SPECIFIER_LIST(299L),
		DSA_SPECIFIER(300L),
		LICENSE_ACTIVATION_ID(301L),
		LICENSE_PRODUCT_NAME(302L),
		LICENSE_PRODUCT_VERSION(303L),


	/*
	 * FNC props
	 */
		/* Client & product info */
		CLIENT_IDENTIFICATION(0x00004000L),
		/**
		 * CLIENT_IDENTIFICATION above opens the FNC block at 0x4000, which is 16384, well above
		 * 303, so the two blocks cannot collide. CLIENT_MACHINE_OS follows at 0x4001.
		 */
		CLIENT_MACHINE_OS(0x00004001L),
		PRODUCT_IDENTIFICATION(0x00004002L),

	/* Product Props */
		PRODUCT_CODE(0x00004003L),
		PRODUCT_RELEASE(0x00004004L),
		PRODUCT_LANGUAGE(0x00004005L),
		PRODUCT_OS(0x00004006L),

	/* Profile props */
		PRODUCT_PROFILE(0x00004007L),
		PRODUCT_PROFILE_ITEM(0x00004008L),
		PRODUCT_PROFILE_GROUP(0x00004009L),
		PRODUCT_PROFILE_NAME(0x0000400AL),
		PRODUCT_PROFILE_VALUE(0x0000400BL),

	/* Instrumentation props */
		INSTRUMENTATION(0x0000400CL),
		INSTRUMENTATION_ITEM(0x0000400DL),
		INSTRUMENTATION_TIMESTAMP(0x0000400EL),
		INSTRUMENTATION_GROUP(0x0000400FL),
		INSTRUMENTATION_ACTION(0x00004010L),
		INSTRUMENTATION_VALUE(0x00004011L),

	/* Demographics */
		DEMOGRAPHICS(0x00004012L),
		DEMOGRAPHICS_ALLOW(0x00004013L),
		DEMOGRAPHICS_ITEM(0x00004014L),
		DEMOGRAPHICS_NAME(0x00004015L),
		DEMOGRAPHICS_SIGNATURE(0x00004016L),
		DEMOGRAPHICS_OS_DETAILS(0x00004017L),
		DEMOGRAPHICS_BROWSER_DETAILS(0x00004018L),

		PLATFORM_TYPE(0x00004019L),

		FNC_UNUSED1(0x0000401AL),
		FNC_UNUSED2(0x0000401BL),

	/* Notifications */
		NOTIFICATION_COLLECTION(0x0000401CL),
		NOTIFICATION_ITEM(0x0000401DL),
		NOTIFICATION_AUTHID(0x0000401EL),
		NOTIFICATION_AUTHMSGDISPLAY(0x0000401FL),
		NOTIFICATION_AUTHMSGFAILED(0x00004020L),
		NOTIFICATION_BASKETPRIORITY(0x00004021L),
		NOTIFICATION_BASKETABLE(0x00004022L),
		NOTIFICATION_BROWSER(0x00004023L),
		NOTIFICATION_CALLOUTURL(0x00004024L),
		NOTIFICATION_CATFILTER(0x00004025L),
		NOTIFICATION_COMMANDLINE(0x00004026L),
		NOTIFICATION_DESCRIPTION(0x00004027L),
		NOTIFICATION_DETAILS(0x00004028L),
		NOTIFICATION_DETAILSURL(0x00004029L),
		NOTIFICATION_DOWNLOADTYPE(0x0000402AL),
		NOTIFICATION_DOWNLOADURL(0x0000402BL),
		NOTIFICATION_ELEVREQ(0x0000402CL),
		NOTIFICATION_ENTITLEMENTID(0x0000402DL),
		NOTIFICATION_EXPIREDATE(0x0000402EL),
		NOTIFICATION_FILEPATH(0x0000402FL),
		NOTIFICATION_ID(0x00004030L),
		NOTIFICATION_ISVID(0x00004031L),
		NOTIFICATION_ISVSTATUS(0x00004032L),
		NOTIFICATION_ISVTIER(0x00004033L),
		NOTIFICATION_LANGUAGECODE(0x00004034L),
		NOTIFICATION_LEGACYMODE(0x00004035L),
		NOTIFICATION_LICENSEEXPLEADTIME(0x00004036L),
		NOTIFICATION_MEDIATYPE(0x00004037L),
		NOTIFICATION_MESSAGESTATUS(0x00004038L),
		NOTIFICATION_MSGCATID(0x00004039L),
		NOTIFICATION_MSGORDER(0x0000403AL),
		NOTIFICATION_MSGSEV(0x0000403BL),
		NOTIFICATION_MSGTYPE(0x0000403CL),
		NOTIFICATION_ORDERBY(0x0000403DL),
		NOTIFICATION_RLSDISPLAYNAME(0x0000403EL),
		NOTIFICATION_RULESETID(0x0000403FL),
		NOTIFICATION_SDOPTION(0x00004040L),
		NOTIFICATION_SDURL(0x00004041L),
		NOTIFICATION_SECURITYPASSWORD(0x00004042L),
		NOTIFICATION_SECURITYSIGNATURE(0x00004043L),
		NOTIFICATION_SECURITYTYPE(0x00004044L),
		NOTIFICATION_SEVERITY(0x00004045L),
		NOTIFICATION_STARTDATE(0x00004046L),
		NOTIFICATION_STATUS(0x00004047L),
		NOTIFICATION_TARGETDIR(0x00004048L),
		NOTIFICATION_TITLE(0x00004049L),
		NOTIFICATION_TYPE(0x0000404AL),
		NOTIFICATION_TYPEFILTER(0x0000404BL),
		NOTIFICATION_UITYPE(0x0000404CL),
		NOTIFICATION_CATTITLE(0x0000404DL),
		NOTIFICATION_CURRLSID(0x0000404EL),
		NOTIFICATION_DOWNLOADSIZE(0x0000404FL),
		NOTIFICATION_LOGO(0x00004050L),
		NOTIFICATION_PRID(0x00004051L),
		NOTIFICATION_PRLOGO(0x00004052L),
		NOTIFICATION_PRNAME(0x00004053L),
		NOTIFICATION_PRODUCTID(0x00004054L),
		NOTIFICATION_RLSID(0x00004055L),
		NOTIFICATION_RLSNAME(0x00004056L),
		NOTIFICATION_VERSTATUS(0x00004057L),
		NOTIFICATION_VERSIONID(0x00004058L),
		NOTIFICATION_AUTHURL(0x00004059L),

	/* FNC Status log */
		FNC_STATUS_LOG(0x0000405AL),
		/**
		 * FNC_STATUS_CODE is 0x405B, which is 16475.
		 */
		FNC_STATUS_CODE(0x0000405BL),
		FNC_STATUS_COMMENT(0x0000405CL),
		FNC_STATUS_XFERRATE(0x0000405DL),

		NOTIFICATION_CONDITIONS(0x0000405EL),
		NOTIFICATION_CONDITION_COLLECTION(0x0000405FL),
		NOTIFICATION_CONDITION_ITEM(0x00004060L),
		NOTIFICATION_CONDITION_ID(0x00004061L),
		NOTIFICATION_CONDITION_TYPE(0x00004062L),
		NOTIFICATION_CONDITION_OPERATION(0x00004063L),
		NOTIFICATION_CONDITION_PARAM1(0x00004064L),
		NOTIFICATION_CONDITION_PARAM2(0x00004065L),
		NOTIFICATION_CONDITION_PARAM3(0x00004066L),
		NOTIFICATION_CONDITION_GROUP(0x00004067L),
		NOTIFICATION_CONDITION_ITEM_ID(0x00004068L),

		NOTIFICATION_TEST_UPDATE_PIN(0x00004069L),


		INSTRUMENTATION_DATA(0x0000406AL),
		INSTRUMENTATION_DATA_ITEM(0x0000406BL),
		INSTRUMENTATION_DATA_KEY(0x0000406CL),
		INSTRUMENTATION_DATA_VALUE(0x0000406DL),
		INSTRUMENTATION_DATA_TYPE(0x0000406EL),

		EVENT_DATA(0x0000406FL),
		EVENT_DATA_TYPE(0x00004070L),
		EVENT_DATA_TIMESTAMP(0x00004071L),

		FILEUPLOAD_OVERWRITE(0x00004072L),
		FILEUPLOAD_INFO(0x00004073L),
		FILEUPLOAD_FILESIZE(0x00004074L),
		FILEUPLOAD_FILESIZE_HIGH(0x00004075L),
		FILEUPLOAD_FILESIZE_LOW(0x00004076L),
		FILEUPLOAD_FILENAME(0x00004077L),
		FILEUPLOAD_FILETYPE(0x00004078L),
		FILEUPLOAD_DEST_CLIENT(0x00004079L),
		FILEUPLOAD_DEST_SERVER(0x0000407AL),
		FILEUPLOAD_TRANSACTIONID(0x0000407BL),

		CUST_ATTR(0x0000407CL),
		CUST_ATTR_TYPE(0x0000407DL),
		CUST_ATTR_NAME(0x0000407EL),
		CUST_ATTR_VALUE(0x0000407FL),

		FNC_DOWNLOAD_START(0x00004080L),
		FNC_DOWNLOAD_SUCCESS(0x00004081L),
		FNC_DOWNLOAD_FAILURE(0x00004082L),
		FNC_INSTALL_START(0x00004083L),
		FNC_INSTALL_COMPLETE(0x00004084L),
		FNC_SIGNATURE_CHECK_FAILURE(0x00004085L),
		FNC_MSG_READ(0x00004086L),
		FNC_MSG_HIDDEN(0x00004087L),
		/**
		 * FNC_MSG_DELIVERED at 0x4088 is the highest id in this enum.
		 */
		FNC_MSG_DELIVERED(0x00004088L),

	/*
	 * FNC-related enumerations, for use as prop values in FNC properties
	 */
	// Event Data Types
		EVENT_DATA_TYPE_UNKNOWN(0L),
		/**
		 * These value constants restart at 0, so each collides with an earlier prop.
		 * EVENT_DATA_TYPE_FILEUPLOAD has 1 like MESSAGE_TYPE, and findId(1) returns MESSAGE_TYPE,
		 * so use these constants by reference or getId, not through findId.
		 */
		EVENT_DATA_TYPE_FILEUPLOAD(1L),
		EVENT_DATA_TYPE_FILEUPLOAD_SUCCESS(2L),
		EVENT_DATA_TYPE_FILEUPLOAD_FAILURE(3L),

	// Upload Overwrite
		UPLOAD_OVERWRITE_DEFAULT(0L),
		/**
		 * The three value groups also overlap one another: UPLOAD_OVERWRITE_ALWAYS has 1, and
		 * UPLOAD_OVERWRITE_NEVER and CUST_ATTR_TYPE_INT both have 2, the id of SESSION_ID.
		 */
		UPLOAD_OVERWRITE_ALWAYS(1L),
		UPLOAD_OVERWRITE_NEVER(2L),

	// Custom Attribute Types
		CUST_ATTR_TYPE_UNKNOWN(0L),
		CUST_ATTR_TYPE_STR(1L),
		/**
		 * None of the trailing value constants enters the map. Every id they use, 0 to 3, is
		 * already taken by UNDEFINED, MESSAGE_TYPE, SESSION_ID or SEQUENCE_NUMBER.
		 */
		CUST_ATTR_TYPE_INT(2L);
		private long value;
		/**
		 * Holds one entry per distinct id, so aliases, markers and the trailing value constants
		 * are absent from it.
		 */
		private static Map<Long, SharedConstants.PropName> idLookup
			= new LinkedHashMap<Long, SharedConstants.PropName>();
		static {
			for (SharedConstants.PropName e
					: SharedConstants.PropName.values()) {
				// With this many aliases, declaration order decides what findId returns. Moving an
				// alias above its source constant would make findId return the alias.
				if (!idLookup.containsKey(e.getLongId())) {
					idLookup.put(e.getLongId(), e);
				}
			}
		}

        PropName(
				long value) {
			this.value = value;
		}

		public final int getId() {
			if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
				return (int) value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		public final long getLongId() {
			return value;
		}

		public static SharedConstants.PropName findId(
				long id) {
			// findId(0x4088) returns FNC_MSG_DELIVERED, while an id between 304 and 0x3FFF returns
			// null.
			return idLookup.get(id);
		}

		public final String getKey() {
			// Aliases and markers each get their own key. DEVICE_NAME gives
			// enum.PropName.DEVICE_NAME.description, even though it shares 167 with HOST_NAME.
			return "enum.PropName." + this.toString() + ".description";
		}

		public static SharedConstants.PropName parse(
				String name) {
			// parse finds any constant by name, including the aliases and value constants that
			// findId cannot return; parse("CUST_ATTR_TYPE_INT") returns that constant.
			return SharedConstants.PropName.valueOf(SharedConstants.PropName.class, name);
		}

		public static String toString(
				SharedConstants.PropName enumColVal) {
			return enumColVal.toString();
		}
	}

}
