/*
 * Holds the error message keys as string constants, grouped by the area that raises them: binary
 * stream decoding, device id types, tolerant decoding, public id and public key handling, signing,
 * UUID parsing, short codes, and expiration dates. Each constant is a dotted key rather than
 * display text.
 */
package com.tellenix.lm;

/**
 * Error message keys.
 *
 */
public class Errors {
  /**
   * The numbers in the inline comments only count the constants in declaration order. Behavior
   * rests on the string values alone, so adding or moving a constant needs no renumbering to stay
   * correct, though keeping the count in step helps readers.
   */
  public static final String /*  0 */ MISSING_CHILD = "flxErr.missingChild";
  /**
   * Java copies compile-time constant strings into each class that reads them. After changing a
   * value, every class using it must be recompiled to see the new key.
   */
  public static final String /*  1 */ NO_SIGNER = "flxErr.noSigner";
  public static final String /*  2 */ DUMMY_VENDOR_INFO = "flxErr.dummyVendorInfo";

  // Input stream decoding
  public static final String /*  3 */ BINARY_READING_MESSAGE = "flxErr.binary.readingMessage";
  /**
   * Keys in this group add a binary segment after the leading one. The pubid, pubKey and signer
   * groups use the same layout.
   */
  public static final String /*  4 */ BINARY_NOT_ENOUGH_INPUT = "flxErr.binary.notEnoughInput";
  public static final String /*  5 */ BINARY_BAD_VERSION = "flxErr.binary.badVersion";
  public static final String /*  6 */ BINARY_IMPOSSIBLY_SMALL = "flxErr.binary.impossiblySmall";
  public static final String /*  7 */ BINARY_BAD_CHECKSUM = "flxErr.binary.badChecksum";
  public static final String /*  8 */ BINARY_PROPERTY_OVERFLOW = "flxErr.binary.propertyOverflow";

  // DeviceIdType
  public static final String /*  9 */ DEVICE_ID_PARSE = "fleErr.deviceId.parse";
  /**
   * Unlike the dotted groups, these keys fold their group into a single camelCase segment, as the
   * tolerant, UUID and short code keys do. Code that filters keys by group must therefore handle
   * both layouts.
   */
  public static final String /* 10 */ DEVICE_ID_TYPE_EMPTY = "flxErr.deviceIdTypeEmpty";
  public static final String /* 11 */ DEVICE_ID_TYPE_AMBIGUOUS = "flxErr.deviceIdTypeAmbiguous";
  public static final String /* 12 */ DEVICE_ID_TYPE_UNKNOWN = "flxErr.deviceIdTypeUnknown";

  // Other Binary
  public static final String /* 13 */ TOLERANT_BAD_ENCODING = "flxErr.tolerantBadEncoding";
  public static final String /* 14 */ TOLERANT_TOO_SHORT = "flxErr.tolerantTooShort";
  public static final String /* 15 */ TOLERANT_BAD_VERSION = "flxErr.tolerantBadVersion";
  public static final String /* 16 */ TOLERANT_BAD_SOURCE = "flxErr.tolerantBadEncoding";
  public static final String /* 17 */ TOLERANT_TRUNCATED = "flxErr.tolerantTruncated";
  public static final String /* 18 */ TOLERANT_EXTRA_DATA = "flxErr.tolerantExtraData";
  public static final String /* 19 */ TOLERANT_DUPLICATE_ELEMENT = "flxErr.tolerantDuplicateElem";
  public static final String /* 20 */ TOLERANT_BAD_RATIO = "flxErr.tolerantBadRatio";
  public static final String /* 21 */ TOLERANT_BAD_WEIGHT = "flxErr.tolerantBadWeight";
  public static final String /* 22 */ TOLERANT_BAD_TYPE = "flxErr.tolerantBadType";
  public static final String /* 23 */ TOLERANT_BAD_VALUE = "flxErr.tolerantBadValue";

  // PubidEngine
  public static final String /* 24 */ PUBID_OBFUSCATE_SERVER_WRAP = "flxErr.pubid.obfuscateServerWrap";
  /**
   * The pubid segment here and the pubKey segment below differ in case. Java string comparison is
   * case-sensitive, so each key must be copied exactly as written.
   */
  public static final String /* 25 */ PUBID_MISSING_NAME = "flxErr.pubid.missingName";
  public static final String /* 26 */ PUBID_GETTING_SIGNER = "flxErr.pubid.gettingSigner";
  public static final String /* 27 */ PUBID_OBFUSCATE_KEYS = "flxErr.pubid.obfuscateKeys";
  public static final String /* 28 */ PUBID_OBFUSCATE_SERVER_KEYS = "flxErr.pubid.obfuscateServerKeys";
  public static final String /* 29 */ PUBID_CREATE_CRYPTO_ID = "flxErr.pubid.createCryptoId";

  // PubKey
  public static final String /* 30 */ PUBKEY_VALIDATE_PARAMS = "flxErr.pubKey.validateParams";
  public static final String /* 31 */ PUBKEY_INVALID = "flxErr.pubKey.invalid";
  public static final String /* 32 */ PUBKEY_EXPIRED = "flxErr.pubKey.expired";
  public static final String /* 33 */ PUBKEY_NO_PLATFORMS = "flxErr.pubKey.noPlatforms";
  public static final String /* 34 */ PUBKEY_NO_PLATFORM_LICENSE = "flxErr.pubKey.noPlatformLicense";
  public static final String /* 35 */ PUBKEY_PARSING = "flxErr.pubKey.parsing";

  // Signer
  public static final String /* 36 */ SIGNER_CREATE = "flxErr.signer.create";
  public static final String /* 37 */ SIGNER_CREATE_RANDOM_GENERATOR = "flxErr.signer.createRandomGenerator";
  public static final String /* 38 */ SIGNER_CREATE_KEY_GENERATOR = "flxErr.signer.createKeyGenerator";
  public static final String /* 39 */ SIGNER_BAD_PRIVATE_KEY = "flxErr.signer.badPrivateKey";
  public static final String /* 40 */ SIGNER_BAD_PUBLIC_KEY = "flxErr.signer.badPublicKey";
  public static final String /* 41 */ SIGNER_BAD_SYMMETRIC_KEY = "flxErr.signer.badSymmetricKey";
  public static final String /* 42 */ SIGNER_BAD_STRENGTH = "flxErr.signer.badStrength";
  public static final String /* 43 */ SIGNER_GET_SIGNATURE = "flxErr.signer.getSignature";
  public static final String /* 44 */ SIGNER_CREATE_FROM_PUBID = "flxErr.signer.createFromPubId";
  public static final String /* 45 */ SIGNER_OPEN_PUBID = "flxErr.signer.openPubId";
  public static final String /* 46 */ SIGNER_READ_PUBID = "flxErr.signer.readPubId";
  public static final String /* 47 */ SIGNER_PARSE_PUBID = "flxErr.signer.parsePubId";
  public static final String /* 48 */ SIGNER_INTERNAL = "flxErr.signer.internal";

  // Utils
  public static final String /* 49 */ UUID_BAD_LENGTH = "flxErr.uuidBadLength";
  public static final String /* 50 */ UUID_NOT_HEX = "flxErr.uuidNotHex";

  /**
   * These two keys carry no group segment and sit under the Utils heading only by position.
   */
  public static final String /* 51 */ CANNOT_INSTANTIATE = "flxErr.cannotInstantiate";
  public static final String /* 52 */ UNEXPECTED_EXCEPTION = "flxErr.unexpectedException";

  // short codes
  public static final String /* 53 */ SHORT_CODE_BAD_INPUT = "flxErr.shortCodeBadInput";
  public static final String /* 54 */ SHORT_CODE_BAD_VALUE_LENGTH = "flxErr.shortCodeBadValueLength";
  public static final String /* 55 */ SHORT_CODE_BAD_DATE = "flxErr.shortCodeBadDate";
  public static final String /* 56 */ SHORT_CODE_EXPIRATION_DATE_OUT_OF_RANGE = "flxErr.shortCodeDateOutOfRance";
  public static final String /* 57 */ SHORT_CODE_BAD_CHECKSUM = "flxErr.shortCodeBadChecksum";
  public static final String /* 58 */ SHORT_CODE_BAD_CHECKSUM_UNIT = "flxErr.shortCodeBadChecksumUnit";
  public static final String /* 59 */ SHORT_CODE_BAD_VERSION = "flxErr.shortCodeBadVersion";
  public static final String /* 60 */ SHORT_CODE_MISSING_HOSTID = "flxErr.shortCodeMissingHostId";
  public static final String /* 61 */ SHORT_CODE_MISSING_SIGNATURE = "flxErr.shortCodeMissingSignature";
  public static final String /* 62 */ SHORT_CODE_BAD_CHECKSUM_CHAR = "flxErr.shortCodeBadChecksumChar";
  public static final String /* 63 */ SHORT_CODE_INVALID_COPIES = "flxErr.shortCodeInvalidCopies";
  public static final String /* 64 */ SHORT_CODE_TRUNCATED = "flxErr.shortCodeTruncated";
  public static final String /* 65 */ SHORT_CODE_CHARSET_BAD_SIZE = "flxErr.shortCodeCharsetBadSize";
  public static final String /* 66 */ SHORT_CODE_CHARSET_NO_SPACE = "flxErr.shortCodeCharsetNoSpace";
  public static final String /* 67 */ SHORT_CODE_CHARSET_NO_DUPS = "flxErr.shortCodeCharsetNoDups";

  /**
   * These date and host id keys carry no group segment, unlike the short code date keys above.
   * Pick the key that matches the caller's context.
   */
  public static final String /* 68 */ INVALID_EXPIRATION_DATE = "flxErr.invalidExpirationDate";
  public static final String /* 69 */ EXPIRATION_DATE_IN_PAST = "flxErr.expirationDateInPast";
  public static final String /* 70 */ HOST_ID_LIST_CONVERSION = "flxErr.hostIdListConversion";

  /**
   * This key's leading segment differs from the one most keys share. Selecting keys by that common
   * leading segment leaves it out.
   */
  public static final String /* 71 */ HTTP_ERROR = "flxHttpErr.httpError";
}
