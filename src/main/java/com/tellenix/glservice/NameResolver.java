/*
 * Maps class, method and field names given in source form to the names held in a lookup table, and
 * returns the input unchanged whenever no mapping exists or any step throws. Each query is turned
 * into a key string (owner name in slash form, delimiter, member name, parameter type names), and
 * lookupDigest hashes that key, finds the hash in hashLookup and unmasks the stored value with a
 * second hash of key plus salt. Hits and misses are memoized in resultCache, and supertype lists
 * in hierarchyCache. While digest is null every public method returns its input. All hashing goes
 * through one shared MessageDigest, so lookupDigest is synchronized: each reset/update/digest
 * sequence runs whole before another lookup starts.
 */
package com.tellenix.glservice;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class NameResolver {
    private static int status;
    /**
     * Appended to the lookup key before the second hash in xorWithDigest, so it changes every
     * mask; it does not enter the hash used to find entries.
     */
    private static String salt;
    /**
     * Encoding that turns key strings into bytes for both hashes. If it were unsupported,
     * lookupDigest would hash an empty input and xorWithDigest would hand null to update, which
     * throws and makes the public callers fall back to their input.
     */
    private static String charsetName;
    /**
     * The one digest instance used by every lookup; while it is null, resolveName, resolveMethod
     * and resolveMember return their argument at once.
     */
    private static MessageDigest digest;
    /**
     * Keyed by the BigInteger built from a key's digest bytes; values are masked names. putEntries
     * fills it by parsing base-36 text into BigInteger, which must equal new
     * BigInteger(digestBytes) for a hit.
     */
    private static ConcurrentHashMap hashLookup;
    /**
     * Class to name overrides used only when writing parameter types into method keys; classes not
     * present fall back to their getName() in slash form.
     */
    private static ConcurrentHashMap classNames;
    private static final boolean debug = false;
    /**
     * Separator placed between owner, member and parameter names, and after a class name in class
     * keys, so the three kinds of key never collide for a non-empty member name.
     */
    private static String delimiter;
    /**
     * Key string to resolved name, or the "" literal for a known miss; nothing in this class
     * removes entries, so it grows with each distinct key queried.
     */
    private static ConcurrentHashMap resultCache;
    /**
     * Class.getName() to the list of slash-form names of all supertypes, in the order
     * collectHierarchy produced them.
     */
    private static ConcurrentHashMap hierarchyCache;
    /**
     * Source text for decodeString, indexed by the low 16 bits of seedA ^ 0xFFFFFF15.
     */
    private static String[] encodedStrings;
    /**
     * Same indexes as encodedStrings, filled lazily with the decoded, interned text.
     */
    private static String[] decodedStrings;

    /**
     * Fills the given map with the entries packed in thirteen decoded strings; if two strings
     * carry the same key, the one processed later replaces the earlier value.
     */
    private static void loadFirstChunk(ConcurrentHashMap map) {
        putEntries(map, decodeString(-231, 10998));
        putEntries(map, decodeString(-238, -1787));
        putEntries(map, decodeString(-237, 26345));
        putEntries(map, decodeString(-236, -19036));
        putEntries(map, decodeString(-226, -17891));
        putEntries(map, decodeString(-233, 2305));
        putEntries(map, decodeString(-227, -10014));
        putEntries(map, decodeString(-225, 19726));
        putEntries(map, decodeString(-234, 2682));
        putEntries(map, decodeString(-240, 12450));
        putEntries(map, decodeString(-239, 12129));
        putEntries(map, decodeString(-228, -29948));
        putEntries(map, decodeString(-235, 14901));
    }

    private static void loadSecondChunk(ConcurrentHashMap map) {}

    private static void loadThirdChunk(ConcurrentHashMap map) {}

    private static void loadFourthChunk(ConcurrentHashMap map) {}

    private static void loadFifthChunk(ConcurrentHashMap map) {}

    private static void loadSixthChunk(ConcurrentHashMap map) {}

    private static void loadSeventhChunk(ConcurrentHashMap map) {}

    private static void loadEighthChunk(ConcurrentHashMap map) {}

    private static void loadNinthChunk(ConcurrentHashMap map) {}

    private static void loadTenthChunk(ConcurrentHashMap map) {}

    private static void loadEleventhChunk(ConcurrentHashMap map) {}

    // Each entry is a length-prefixed value followed by a length-prefixed base-36 key
    private static void putEntries(ConcurrentHashMap map, String data) {
        int length = data.length();
        int pos = 0;
        // The do-while reads at least one entry, so an empty string throws at charAt(0); a
        // truncated entry throws from substring, leaving the earlier entries of the string already
        // in the map.
        do {
            char valueLength = data.charAt(pos++);
            String value = data.substring(pos, pos + valueLength);
            int keyPos = pos + value.length();
            char keyLength = data.charAt(keyPos++);
            String key = data.substring(keyPos, keyPos + keyLength);
            pos = keyPos + key.length();
            // BigInteger parsing accepts either letter case and a leading '-', so negative digest
            // values can be stored; equality is by numeric value, so the map key matches the one
            // lookupDigest builds.
            map.put(new BigInteger(key, 36), value);
        } while (pos < length);
    }

    /**
     * Accepts "a.b.C", "a/b/C" or descriptors like "[[La.b.C;". Trace for "[[La.b.C;": brackets
     * give arraySpecLength 2, the L and ; are stripped to "a.b.C", dots become "a/b/C", the key is
     * "a/b/C" plus delimiter, and a stored result "x/y" comes back as "[[Lx.y;".
     */
    public static String resolveName(String forName) {
        // Without a digest there is nothing to look up, return original name unchanged
        if (digest == null) return forName;
        try {
            // Count array dimensions from the descriptor
            int arraySpecLength = forName.lastIndexOf("[") + 1;
            String arraySpec = forName.substring(arraySpecLength);
            // Array of a primitive type: nothing to map
            if (arraySpecLength > 0 && arraySpec.length() == 1) return forName;
            // Object type descriptor
            boolean referenceType = false;
            // An empty input makes charAt(0) throw, which the catch below turns into returning the
            // empty input.
            if (arraySpec.charAt(0) == 'L' && arraySpec.charAt(arraySpec.length() - 1) == ';') {
                // Strip leading 'L' and trailing ';'
                arraySpec = arraySpec.substring(1, arraySpec.length() - 1);
                referenceType = true;
            }
            // Normalize dots to slashes so the hash lookup uses a consistent form
            boolean usingDots = false;
            if (arraySpec.indexOf(46) > -1 ) {
                arraySpec = arraySpec.replace('.', '/');
                usingDots = true;
            }
            // A class key is the slash-form name followed by one delimiter, which keeps it
            // distinct from member keys whose delimiter is followed by a member name.
            String caseMissCheck = lookupDigest(arraySpec + delimiter);
            // On a miss the original string is returned as given, with its own dots, brackets and
            // L...; wrapping.
            if (caseMissCheck == null) return forName;
            // Restore dots if the original descriptor used them
            if (usingDots) caseMissCheck = caseMissCheck.replace('/', '.');
            StringBuilder sb = new StringBuilder();
            // Rebuild the same array depth and wrapping around the mapped name so the result has
            // the input's shape.
            for (int i = 0; i < arraySpecLength; i++) sb.append('[');
            if (referenceType) sb.append('L');
            sb.append(caseMissCheck);
            if (referenceType) sb.append(';');
            return sb.toString();
        } catch (Throwable ignore) { }
        return forName;
    }

    /**
     * Key format is owner + delimiter + member + delimiter, then each parameter name followed by a
     * delimiter. Writing the delimiter as "|", owner a.B, member "run" and parameters String and
     * int give "a/B|run|java/lang/String|int|"; with null or no parameters it is "a/B|run|", which
     * differs from a field key by its trailing delimiter.
     */
    public static String resolveMethod(String member, Class<?> ownerClass, Class[] parameters) {
        if (digest == null || ownerClass == null) return member;
        try {
            String arraySpec, methodSpec;
            // Normalize owner class name to internal slash-separated form
            arraySpec = ownerClass.getName().replace('.', '/');
            StringBuilder sb = new StringBuilder();
            sb.append(delimiter).append(member).append(delimiter);
            if (parameters != null && parameters.length > 0) {
                for (int i = 0; i < parameters.length; i++) {
                    Class argument = parameters[i];
                    // Parameter names come from mappedName, so a class registered in classNames
                    // contributes its registered name to the key instead of its own.
                    sb.append(mappedName(argument));
                    sb.append(delimiter);
                }
            }
            methodSpec = sb.toString();
            // First try exact owner-qualified lookup
            String fullMatch = lookupDigest(arraySpec + methodSpec);
            if (fullMatch != null) return fullMatch;
            // Fallback: walk the class hierarchy for inherited method obfuscation mappings
            String classMember = resolveInHierarchy(ownerClass, methodSpec);
            if (classMember == null) return member;
            return classMember;
        } catch (Throwable ignore) {}
        return member;
    }

    /**
     * Field keys are owner + delimiter + member with no trailing delimiter, e.g. "a/B|count" for
     * field count of a.B; lookup order is owner first, then supertypes, then the unchanged member
     * name.
     */
    public static String resolveMember(Class<?> ownerClass, String member) {
        if (digest == null || ownerClass == null) return member;
        try {
            String arraySpec, specifier;
            // Normalize owner class name to internal slash-separated form
            arraySpec = ownerClass.getName().replace('.', '/');
            StringBuilder sb = new StringBuilder();
            sb.append(delimiter).append(member);
                    specifier = sb.toString();
            String fullMatch = lookupDigest(arraySpec + specifier);
            if (fullMatch != null) return fullMatch;
            String classMember = resolveInHierarchy(ownerClass, specifier);
            if (classMember == null) return member;
            return classMember;
        } catch (Throwable ignore) {}
        return member;
    }

    /**
     * Returns the unmasked name for key s, or null. The reset/update/digest steps use the shared
     * digest, and xorWithDigest resets and reuses it, so the hash bytes must be taken before
     * unmasking.
     */
    private static synchronized String lookupDigest(String s) {
        String cached = (String) resultCache.get(s);
        // Compare by reference, not equals - the miss marker is the "" literal itself
        if (cached != null || cached == "") {
            // A stored "" marks a key already found missing, so null is returned without hashing
            // again.
            if (cached == "") return null;
            return cached;
        }
        // Clears any bytes left in the shared digest so the hash covers s alone.
        digest.reset();
        try {
            digest.update(s.getBytes(charsetName));
        } catch (UnsupportedEncodingException e) {}
        byte[] digestBytes = digest.digest();
        // The digest bytes are read as a signed two's-complement number, so hashes whose first
        // byte has its high bit set become negative keys.
        BigInteger digestInt = new BigInteger(digestBytes);
        // hashLookup holds only hashes of keys, so the key text never appears in it; a key can
        // only be found by hashing the exact same string in the same charset.
        String encoded = (String) hashLookup.get(digestInt);
        if (encoded != null) {
            // XOR-encoded value found - decode with salt before use
            String decoded = xorWithDigest(s, encoded);
            cached = decoded;
            // Hits are cached by key string, so later queries for s skip both hashes.
            resultCache.put(s, cached);
        } else {
            // Cache the miss using the empty string sentinel
            // the empty string marker prevents repeated hash computations for misses
            resultCache.put(s, "");
        }
        if (cached == "") return null;
        return cached;
    }

    /**
     * XORs each char of encoded with a byte of the hash of symbol + salt; because XOR undoes
     * itself, the same call turns a plain name into its masked form and back.
     */
    private static String xorWithDigest(String symbol, String encoded) {
        digest.reset();
        byte[] symbolBytes = null;
        try {
            // Derive secondary key by hashing symbol+salt
            byte[] maskKey = (symbol + salt).getBytes(charsetName);
            // If the charset is unsupported, symbolBytes stays null and update below throws, which
            // the public callers catch and turn into returning their input.
            symbolBytes = maskKey;
        } catch (UnsupportedEncodingException e) {}
        digest.update(symbolBytes);
        byte[] maskDigest = digest.digest();
        char[] chars = encoded.toCharArray();
        StringBuilder sb = new StringBuilder(chars.length);
        for (int i = 0; i < chars.length; i++) {
            byte maskByte;
            // Both branches pick byte i % n for an n-byte digest: below n-1 the index is i itself,
            // and for i = n-1 the remainder is also n-1, so the mask repeats every n chars (with n
            // = 16, char 17 uses byte 1).
            if (i < maskDigest.length - 1) maskByte = maskDigest[i];
            else maskByte = maskDigest[i % maskDigest.length];
            // maskByte is signed and widens with sign extension, so a negative byte flips the high
            // bits too: 'a' (0x61) ^ -1 gives 0xFFFFFF9E, and the char cast keeps 0xFF9E. Stored
            // values must have been masked the same way.
            int xored = chars[i] ^ maskByte;
            int value = xored;
            sb.append((char) value);
        }
        return sb.toString();
    }

    /**
     * Tries supertype + classMember for each name from hierarchyOf and returns the first hit, so
     * an earlier entry in the list shadows later ones for the same member. Returns null when the
     * list is empty, as for Object or an interface with no superinterfaces.
     */
    private static String resolveInHierarchy(Class<?> ownerClass, String classMember) {
        String anotherMember = null;
        ArrayList hierarchy = hierarchyOf(ownerClass);
        int size = hierarchy.size();
        // Walk superclasses and interfaces looking for an inherited mapping
        for (int i = 0; i < size; i++) {
            String fromHierarchy = (String)hierarchy.get(i);
            anotherMember = lookupDigest(fromHierarchy + classMember);
            if (anotherMember != null) break;
        }
        return anotherMember;
    }

    /**
     * Same slash conversion as internalName, except that a class found in classNames uses its
     * registered name. int.class gives "int", and String[].class gives "[Ljava/lang/String;" since
     * getName() already uses descriptor form for arrays.
     */
    private static String mappedName(Class<?> argument) {
        String mappedName;
        // Use registered obfuscated name for the class if available
        if (classNames.containsKey(argument))
            mappedName = (String)classNames.get(argument);
        else {
            // Default: convert Java binary name to JVM internal form
            String javaName = argument.getName();
            int length = javaName.length();
            StringBuilder sb = new StringBuilder();
            for (int pj = 0; pj < length; pj++) {
                char ch = javaName.charAt(pj);
                char appendChar = ch;
                if (ch == '.') appendChar = '/';
                sb.append(appendChar);
            }
            mappedName = sb.toString();
        }
        return mappedName;
    }

    /**
     * The returned list is the cached instance itself, so callers must only read it;
     * resolveInHierarchy does. Two first calls for the same class may both build a list, and the
     * later put replaces the earlier one with the same names.
     */
    private static ArrayList hierarchyOf(Class<?> klass) {
        ArrayList hierarchy, newHierarchy;
        // Use the fully-qualified name as the cache key
        String cacheKey = klass.getName();
        hierarchy = (ArrayList)hierarchyCache.get(cacheKey);
        if (hierarchy != null) return hierarchy;
        newHierarchy = new ArrayList();
        // A fresh visited map per build means each class appears at most once in this list,
        // whatever other lists contain.
        collectHierarchy(klass, newHierarchy, new ConcurrentHashMap());
        hierarchyCache.put(cacheKey, newHierarchy);
        return newHierarchy;
    }

    // Depth-first: superclass chain first, then interfaces; visited holds the classes already added
    private static void collectHierarchy(Class klass, ArrayList hierarchy, ConcurrentHashMap visited) {
        Class superClass = klass.getSuperclass();
        // Interfaces and Object return null from getSuperclass, which ends this branch of the
        // walk.
        if (superClass != null && !visited.containsKey(superClass)) {
            hierarchy.add(internalName(superClass));
            visited.put(superClass, superClass);
            collectHierarchy(superClass, hierarchy, visited);
        }
        Class[] interfaces = klass.getInterfaces();
        for (int j = 0; j < interfaces.length; j++) {
            Class checkFor = interfaces[j];
            if (!visited.containsKey(checkFor)) {
                hierarchy.add(internalName(checkFor));
                visited.put(checkFor, checkFor);
                collectHierarchy(checkFor, hierarchy, visited);
            }
        }
    }

    /**
     * Turns getName() output into slash form, e.g. "java.lang.String" to "java/lang/String";
     * nested classes keep their '$'.
     */
    private static String internalName(Class klass) {
        String javaName = klass.getName();
        int length = javaName.length();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            char ch = javaName.charAt(i);
            char appendChar = ch;
            if (ch == '.') appendChar = '/';
            sb.append(appendChar);
        }
        // Return internal form with slash separators
        return sb.toString();
    }

    /**
     * Returns the text at one slot of encodedStrings, decoding it on first use. Neither the check
     * nor the store is synchronized, so two threads may both decode a slot; both produce the same
     * text.
     */
    private static String decodeString(int seedA, int seedB) {
        // Lazily decoded string cache: each encoded string is decoded at most once and interned
        int lookupIndex = seedA ^ 0xFFFFFF15;
        int index = lookupIndex & 0xFFFF;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int nibbleLength = 0xFF;
            // An empty encoded string throws here, since both the key choice and the loop need a
            // first char.
            int firstChar = chars[0];
            // The low byte of the first character selects the starting key
            firstChar &= nibbleLength;

            int nibbleTransform, k;
            // The low byte of the first char picks a starting value k from 0 to 255; the default
            // branch covers the one remaining low byte, 255.
            switch (firstChar) {
                case 0:
                    nibbleTransform = 156;
                    break;
                case 1:
                    nibbleTransform = 124;
                    break;
                case 2:
                    nibbleTransform = 235;
                    break;
                case 3:
                    nibbleTransform = 179;
                    break;
                case 4:
                    nibbleTransform = 100;
                    break;
                case 5:
                    nibbleTransform = 154;
                    break;
                case 6:
                    nibbleTransform = 255;
                    break;
                case 7:
                    nibbleTransform = 249;
                    break;
                case 8:
                    nibbleTransform = 110;
                    break;
                case 9:
                    nibbleTransform = 217;
                    break;
                case 10:
                    nibbleTransform = 222;
                    break;
                case 11:
                    nibbleTransform = 141;
                    break;
                case 12:
                    nibbleTransform = 250;
                    break;
                case 13:
                    nibbleTransform = 172;
                    break;
                case 14:
                    nibbleTransform = 165;
                    break;
                case 15:
                    nibbleTransform = 229;
                    break;
                case 16:
                    nibbleTransform = 169;
                    break;
                case 17:
                    nibbleTransform = 159;
                    break;
                case 18:
                    nibbleTransform = 80;
                    break;
                case 19:
                    nibbleTransform = 115;
                    break;
                case 20:
                    nibbleTransform = 139;
                    break;
                case 21:
                    nibbleTransform = 65;
                    break;
                case 22:
                    nibbleTransform = 241;
                    break;
                case 23:
                    nibbleTransform = 168;
                    break;
                case 24:
                    nibbleTransform = 20;
                    break;
                case 25:
                    nibbleTransform = 167;
                    break;
                case 26:
                    nibbleTransform = 244;
                    break;
                case 27:
                    nibbleTransform = 246;
                    break;
                case 28:
                    nibbleTransform = 45;
                    break;
                case 29:
                    nibbleTransform = 126;
                    break;
                case 30:
                    nibbleTransform = 146;
                    break;
                case 31:
                    nibbleTransform = 228;
                    break;
                case 32:
                    nibbleTransform = 149;
                    break;
                case 33:
                    nibbleTransform = 194;
                    break;
                case 34:
                    nibbleTransform = 192;
                    break;
                case 35:
                    nibbleTransform = 178;
                    break;
                case 36:
                    nibbleTransform = 18;
                    break;
                case 37:
                    nibbleTransform = 63;
                    break;
                case 38:
                    nibbleTransform = 187;
                    break;
                case 39:
                    nibbleTransform = 216;
                    break;
                case 40:
                    nibbleTransform = 175;
                    break;
                case 41:
                    nibbleTransform = 196;
                    break;
                case 42:
                    nibbleTransform = 51;
                    break;
                case 43:
                    nibbleTransform = 72;
                    break;
                case 44:
                    nibbleTransform = 117;
                    break;
                case 45:
                    nibbleTransform = 89;
                    break;
                case 46:
                    nibbleTransform = 127;
                    break;
                case 47:
                    nibbleTransform = 177;
                    break;
                case 48:
                    nibbleTransform = 78;
                    break;
                case 49:
                    nibbleTransform = 210;
                    break;
                case 50:
                    nibbleTransform = 29;
                    break;
                case 51:
                    nibbleTransform = 150;
                    break;
                case 52:
                    nibbleTransform = 163;
                    break;
                case 53:
                    nibbleTransform = 231;
                    break;
                case 54:
                    nibbleTransform = 238;
                    break;
                case 55:
                    nibbleTransform = 114;
                    break;
                case 56:
                    nibbleTransform = 219;
                    break;
                case 57:
                    nibbleTransform = 234;
                    break;
                case 58:
                    nibbleTransform = 225;
                    break;
                case 59:
                    nibbleTransform = 58;
                    break;
                case 60:
                    nibbleTransform = 128;
                    break;
                case 61:
                    nibbleTransform = 162;
                    break;
                case 62:
                    nibbleTransform = 15;
                    break;
                case 63:
                    nibbleTransform = 71;
                    break;
                case 64:
                    nibbleTransform = 202;
                    break;
                case 65:
                    nibbleTransform = 3;
                    break;
                case 66:
                    nibbleTransform = 50;
                    break;
                case 67:
                    nibbleTransform = 181;
                    break;
                case 68:
                    nibbleTransform = 205;
                    break;
                case 69:
                    nibbleTransform = 140;
                    break;
                case 70:
                    nibbleTransform = 173;
                    break;
                case 71:
                    nibbleTransform = 98;
                    break;
                case 72:
                    nibbleTransform = 93;
                    break;
                case 73:
                    nibbleTransform = 17;
                    break;
                case 74:
                    nibbleTransform = 41;
                    break;
                case 75:
                    nibbleTransform = 123;
                    break;
                case 76:
                    nibbleTransform = 97;
                    break;
                case 77:
                    nibbleTransform = 209;
                    break;
                case 78:
                    nibbleTransform = 95;
                    break;
                case 79:
                    nibbleTransform = 6;
                    break;
                case 80:
                    nibbleTransform = 184;
                    break;
                case 81:
                    nibbleTransform = 39;
                    break;
                case 82:
                    nibbleTransform = 105;
                    break;
                case 83:
                    nibbleTransform = 226;
                    break;
                case 84:
                    nibbleTransform = 16;
                    break;
                case 85:
                    nibbleTransform = 195;
                    break;
                case 86:
                    nibbleTransform = 27;
                    break;
                case 87:
                    nibbleTransform = 102;
                    break;
                case 88:
                    nibbleTransform = 254;
                    break;
                case 89:
                    nibbleTransform = 201;
                    break;
                case 90:
                    nibbleTransform = 4;
                    break;
                case 91:
                    nibbleTransform = 92;
                    break;
                case 92:
                    nibbleTransform = 28;
                    break;
                case 93:
                    nibbleTransform = 237;
                    break;
                case 94:
                    nibbleTransform = 113;
                    break;
                case 95:
                    nibbleTransform = 203;
                    break;
                case 96:
                    nibbleTransform = 180;
                    break;
                case 97:
                    nibbleTransform = 164;
                    break;
                case 98:
                    nibbleTransform = 91;
                    break;
                case 99:
                    nibbleTransform = 66;
                    break;
                case 100:
                    nibbleTransform = 61;
                    break;
                case 101:
                    nibbleTransform = 191;
                    break;
                case 102:
                    nibbleTransform = 130;
                    break;
                case 103:
                    nibbleTransform = 214;
                    break;
                case 104:
                    nibbleTransform = 197;
                    break;
                case 105:
                    nibbleTransform = 57;
                    break;
                case 106:
                    nibbleTransform = 0;
                    break;
                case 107:
                    nibbleTransform = 121;
                    break;
                case 108:
                    nibbleTransform = 118;
                    break;
                case 109:
                    nibbleTransform = 56;
                    break;
                case 110:
                    nibbleTransform = 186;
                    break;
                case 111:
                    nibbleTransform = 151;
                    break;
                case 112:
                    nibbleTransform = 213;
                    break;
                case 113:
                    nibbleTransform = 218;
                    break;
                case 114:
                    nibbleTransform = 108;
                    break;
                case 115:
                    nibbleTransform = 9;
                    break;
                case 116:
                    nibbleTransform = 26;
                    break;
                case 117:
                    nibbleTransform = 170;
                    break;
                case 118:
                    nibbleTransform = 1;
                    break;
                case 119:
                    nibbleTransform = 19;
                    break;
                case 120:
                    nibbleTransform = 74;
                    break;
                case 121:
                    nibbleTransform = 88;
                    break;
                case 122:
                    nibbleTransform = 189;
                    break;
                case 123:
                    nibbleTransform = 5;
                    break;
                case 124:
                    nibbleTransform = 171;
                    break;
                case 125:
                    nibbleTransform = 221;
                    break;
                case 126:
                    nibbleTransform = 23;
                    break;
                case 127:
                    nibbleTransform = 31;
                    break;
                case 128:
                    nibbleTransform = 182;
                    break;
                case 129:
                    nibbleTransform = 76;
                    break;
                case 130:
                    nibbleTransform = 160;
                    break;
                case 131:
                    nibbleTransform = 183;
                    break;
                case 132:
                    nibbleTransform = 83;
                    break;
                case 133:
                    nibbleTransform = 13;
                    break;
                case 134:
                    nibbleTransform = 86;
                    break;
                case 135:
                    nibbleTransform = 73;
                    break;
                case 136:
                    nibbleTransform = 55;
                    break;
                case 137:
                    nibbleTransform = 230;
                    break;
                case 138:
                    nibbleTransform = 251;
                    break;
                case 139:
                    nibbleTransform = 84;
                    break;
                case 140:
                    nibbleTransform = 79;
                    break;
                case 141:
                    nibbleTransform = 148;
                    break;
                case 142:
                    nibbleTransform = 211;
                    break;
                case 143:
                    nibbleTransform = 21;
                    break;
                case 144:
                    nibbleTransform = 227;
                    break;
                case 145:
                    nibbleTransform = 14;
                    break;
                case 146:
                    nibbleTransform = 49;
                    break;
                case 147:
                    nibbleTransform = 69;
                    break;
                case 148:
                    nibbleTransform = 125;
                    break;
                case 149:
                    nibbleTransform = 99;
                    break;
                case 150:
                    nibbleTransform = 137;
                    break;
                case 151:
                    nibbleTransform = 144;
                    break;
                case 152:
                    nibbleTransform = 161;
                    break;
                case 153:
                    nibbleTransform = 120;
                    break;
                case 154:
                    nibbleTransform = 34;
                    break;
                case 155:
                    nibbleTransform = 199;
                    break;
                case 156:
                    nibbleTransform = 176;
                    break;
                case 157:
                    nibbleTransform = 12;
                    break;
                case 158:
                    nibbleTransform = 106;
                    break;
                case 159:
                    nibbleTransform = 131;
                    break;
                case 160:
                    nibbleTransform = 248;
                    break;
                case 161:
                    nibbleTransform = 37;
                    break;
                case 162:
                    nibbleTransform = 247;
                    break;
                case 163:
                    nibbleTransform = 200;
                    break;
                case 164:
                    nibbleTransform = 109;
                    break;
                case 165:
                    nibbleTransform = 111;
                    break;
                case 166:
                    nibbleTransform = 190;
                    break;
                case 167:
                    nibbleTransform = 198;
                    break;
                case 168:
                    nibbleTransform = 30;
                    break;
                case 169:
                    nibbleTransform = 42;
                    break;
                case 170:
                    nibbleTransform = 101;
                    break;
                case 171:
                    nibbleTransform = 8;
                    break;
                case 172:
                    nibbleTransform = 143;
                    break;
                case 173:
                    nibbleTransform = 233;
                    break;
                case 174:
                    nibbleTransform = 185;
                    break;
                case 175:
                    nibbleTransform = 32;
                    break;
                case 176:
                    nibbleTransform = 33;
                    break;
                case 177:
                    nibbleTransform = 103;
                    break;
                case 178:
                    nibbleTransform = 112;
                    break;
                case 179:
                    nibbleTransform = 207;
                    break;
                case 180:
                    nibbleTransform = 48;
                    break;
                case 181:
                    nibbleTransform = 60;
                    break;
                case 182:
                    nibbleTransform = 54;
                    break;
                case 183:
                    nibbleTransform = 116;
                    break;
                case 184:
                    nibbleTransform = 215;
                    break;
                case 185:
                    nibbleTransform = 253;
                    break;
                case 186:
                    nibbleTransform = 40;
                    break;
                case 187:
                    nibbleTransform = 145;
                    break;
                case 188:
                    nibbleTransform = 38;
                    break;
                case 189:
                    nibbleTransform = 239;
                    break;
                case 190:
                    nibbleTransform = 43;
                    break;
                case 191:
                    nibbleTransform = 47;
                    break;
                case 192:
                    nibbleTransform = 44;
                    break;
                case 193:
                    nibbleTransform = 212;
                    break;
                case 194:
                    nibbleTransform = 82;
                    break;
                case 195:
                    nibbleTransform = 11;
                    break;
                case 196:
                    nibbleTransform = 104;
                    break;
                case 197:
                    nibbleTransform = 25;
                    break;
                case 198:
                    nibbleTransform = 153;
                    break;
                case 199:
                    nibbleTransform = 67;
                    break;
                case 200:
                    nibbleTransform = 134;
                    break;
                case 201:
                    nibbleTransform = 129;
                    break;
                case 202:
                    nibbleTransform = 224;
                    break;
                case 203:
                    nibbleTransform = 188;
                    break;
                case 204:
                    nibbleTransform = 53;
                    break;
                case 205:
                    nibbleTransform = 81;
                    break;
                case 206:
                    nibbleTransform = 119;
                    break;
                case 207:
                    nibbleTransform = 220;
                    break;
                case 208:
                    nibbleTransform = 242;
                    break;
                case 209:
                    nibbleTransform = 22;
                    break;
                case 210:
                    nibbleTransform = 59;
                    break;
                case 211:
                    nibbleTransform = 138;
                    break;
                case 212:
                    nibbleTransform = 7;
                    break;
                case 213:
                    nibbleTransform = 132;
                    break;
                case 214:
                    nibbleTransform = 166;
                    break;
                case 215:
                    nibbleTransform = 24;
                    break;
                case 216:
                    nibbleTransform = 157;
                    break;
                case 217:
                    nibbleTransform = 96;
                    break;
                case 218:
                    nibbleTransform = 46;
                    break;
                case 219:
                    nibbleTransform = 158;
                    break;
                case 220:
                    nibbleTransform = 68;
                    break;
                case 221:
                    nibbleTransform = 206;
                    break;
                case 222:
                    nibbleTransform = 90;
                    break;
                case 223:
                    nibbleTransform = 232;
                    break;
                case 224:
                    nibbleTransform = 94;
                    break;
                case 225:
                    nibbleTransform = 2;
                    break;
                case 226:
                    nibbleTransform = 135;
                    break;
                case 227:
                    nibbleTransform = 35;
                    break;
                case 228:
                    nibbleTransform = 152;
                    break;
                case 229:
                    nibbleTransform = 245;
                    break;
                case 230:
                    nibbleTransform = 252;
                    break;
                case 231:
                    nibbleTransform = 240;
                    break;
                case 232:
                    nibbleTransform = 10;
                    break;
                case 233:
                    nibbleTransform = 147;
                    break;
                case 234:
                    nibbleTransform = 236;
                    break;
                case 235:
                    nibbleTransform = 87;
                    break;
                case 236:
                    nibbleTransform = 208;
                    break;
                case 237:
                    nibbleTransform = 174;
                    break;
                case 238:
                    nibbleTransform = 36;
                    break;
                case 239:
                    nibbleTransform = 85;
                    break;
                case 240:
                    nibbleTransform = 155;
                    break;
                case 241:
                    nibbleTransform = 107;
                    break;
                case 242:
                    nibbleTransform = 77;
                    break;
                case 243:
                    nibbleTransform = 204;
                    break;
                case 244:
                    nibbleTransform = 133;
                    break;
                case 245:
                    nibbleTransform = 223;
                    break;
                case 246:
                    nibbleTransform = 62;
                    break;
                case 247:
                    nibbleTransform = 70;
                    break;
                case 248:
                    nibbleTransform = 193;
                    break;
                case 249:
                    nibbleTransform = 136;
                    break;
                case 250:
                    nibbleTransform = 75;
                    break;
                case 251:
                    nibbleTransform = 64;
                    break;
                case 252:
                    nibbleTransform = 142;
                    break;
                case 253:
                    nibbleTransform = 243;
                    break;
                case 254:
                    nibbleTransform = 52;
                    break;
                default:
                    nibbleTransform = 122;
                    break;
            }
            k = nibbleTransform;
            // Despite its name, high is the low byte of seedB; ra is that byte minus k, wrapped
            // into 0..255. Example: seedB 10998 is 0x2AF6, so the byte is 246, and with k = 100,
            // ra = 146.
            int high = seedB & 0xFF;
            int ra = high - k;
            if (ra < 0) ra += 256;
            int low = seedB & 0xFFFF;
            // plainValue is the second byte of seedB: for 0x2AF6 it is 42, so with k = 100, diff
            // is -58 and rb becomes 198.
            int plainValue = low >>> 8;
            int diff = plainValue - k;
            // Normalize to unsigned byte
            int rb = diff < 0 ? diff + 256 : diff;
            // Even positions use the running key ra and odd positions use rb, two independent
            // streams. Both keys stay below 256, so only the low 8 bits of each char change. The
            // first char is decoded too, even though it also chose k.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    char charValue, outC;
                    charValue = chars[i];
                    outC = (char) (charValue ^ ra);
                    chars[i] = outC;
                    // Left shift 5 bits, right unsigned shift 3 bits
                    int left = ra << 5;
                    int nonSignConverted = ra >>> 3;
                    int shifted = nonSignConverted | left;
                    int keySource = chars[i];
                    // The next key mixes in the char just decoded, so each output char depends on
                    // all earlier chars of its own stream. Example: key 146 and decoded char 0x41
                    // give next ra = 0x52 ^ 0x41 = 19.
                    int unSignedByte = shifted ^ keySource;
                    ra = unSignedByte & 0xFF;
                } else {
                    char charValue, outC;
                    charValue = chars[i];
                    outC = (char) (charValue ^ rb);
                    chars[i] = outC;
                    // Left shift 5 bits, right unsigned shift 3 bits
                    int left = rb << 5;
                    int nonSignConverted = rb >>> 3;
                    int shifted = nonSignConverted | left;
                    int keySource = chars[i];
                    int unSignedByte = shifted ^ keySource;
                    rb = unSignedByte & 0xFF;
                }
            }
            // Interning makes every caller that asks for this slot get the same String instance,
            // and the slot is never decoded again.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

}
