package com.tellenix.glservice;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

public class NameMapper {
    private static int state;
    private static String salt;
    private static String charsetName;
    private static final boolean enabled = false;

    // Digest of a lookup key, as BigInteger -> encoded mapped name
    private static HashMap digestToName;

    private static MessageDigest digest;
    private static String separator;
    private static HashMap classToName;

    // Lookup key -> mapped name, or an empty string when nothing was found
    private static HashMap nameCache;

    private static HashMap hierarchyCache;
    private static String[] encodedTable;
    private static String[] decodedTable;

    private static void loadEntries(HashMap map) {
        parseEntries(map, decodeString(-5047, 18181));
        parseEntries(map, decodeString(-5044, 21192));
        parseEntries(map, decodeString(-5043, 12760));
        parseEntries(map, decodeString(-5041, -18826));
        parseEntries(map, decodeString(-5052, 3088));
        parseEntries(map, decodeString(-5051, 4616));
        parseEntries(map, decodeString(-5048, -8607));
        parseEntries(map, decodeString(-5042, -16256));
        parseEntries(map, decodeString(-5046, 28491));
        parseEntries(map, decodeString(-5045, -28619));
    }
    private static void stubLoaderB(HashMap map){}
    private static void stubLoaderC(HashMap map){}

    private static void stubLoaderD(HashMap map)
    {
	}
	private static void stubLoaderE(HashMap map)
	{
	}
	private static void stubLoaderF(HashMap map)
	{
	}
	private static void stubLoaderG(HashMap map)
	{
	}
	private static void stubLoaderH(HashMap map)
	{
	}
	private static void stubLoaderI(HashMap map)
	{
	}
	private static void stubLoaderJ(HashMap map)
	{
	}
	private static void stubLoaderK(HashMap map)
	{
	}

	/**
	 * The string must hold at least one entry: the do-while reads a length before checking the
	 * end, so an empty string throws.
	 */
	private static void parseEntries(HashMap map, String str)
{
    // Each entry: a length-prefixed name, then a length-prefixed base-36 digest.
    int i = 0;
    int len = str.length();
    do {
	// Each length prefix is a single char whose numeric value is the length of the part that
	// follows.
	int length = str.charAt(i++);

	String key = str.substring(i, i + length);
	i += key.length();
	length = str.charAt(i++);
	String val = str.substring(i, i + length);
	i += val.length();

	// A duplicate digest overwrites the earlier name.
	map.put(new BigInteger(val, 36), key);
    } while (i < len);
}


public static String mapTypeName(String name)
{
    // With no digest every name maps to itself.
    if (digest == null)
        return name;

    try {
	// dim is the array depth: "[[Ljava.lang.String;" gives dim 2 and typeName
	// "Ljava.lang.String;".
	int dim = name.lastIndexOf("[") + 1;

	String typeName = name.substring(dim);

	// A one-letter element after '[' is a primitive descriptor such as "[I", which has no mapped
	// name.
	if (dim > 0 && typeName.length() == 1)
	    return name; // a primitive array class.

	boolean isObjectType = false;

	if (typeName.charAt(0) == 'L' && typeName.charAt(typeName.length() - 1) == ';') {
	    isObjectType = true;
	    typeName = typeName.substring(1, typeName.length() - 1);
	}

	// Keys use '/' separators, so a dotted name is converted for the lookup and converted back
	// afterwards to keep the caller's form.
	boolean dot = typeName.indexOf('.') > -1;

	if (dot)
	    typeName = typeName.replace('.', '/');

	// Type keys end with the separator, which keeps them distinct from member keys built as class
	// + separator + name.
	String mappedName = lookupName(typeName + separator);

	if (mappedName == null)
	    return name;

	if (dot)
	    mappedName = mappedName.replace('/', '.');

	StringBuilder sb = new StringBuilder();

	// The result is rebuilt in the caller's shape: same array depth, and 'L' and ';' only if they
	// were present.
	for (int i = 0; i < dim; i++)
	    sb.append('[');
	if (isObjectType)
	    sb.append('L');
	sb.append(mappedName);
	if (isObjectType)
	    sb.append(';');
	return sb.toString();
    } catch (Throwable t) {
        return name;
    }
}

public static String mapMethodName(String name, Class clss, Class[] paramTypes)
{
    if (digest == null || clss == null)
        return name;

    try {
	String className = clss.getName().replace('.', '/');

	// The key is separator, name, separator, then each parameter type followed by a separator;
	// with no parameters it ends after the name's separator.
	StringBuilder sb = new StringBuilder();
	sb.append(separator);
	sb.append(name);
	sb.append(separator);

	if (paramTypes != null && paramTypes.length > 0) {
	    for (int i = 0; i < paramTypes.length; i++) {
		// Parameter types are written in their mapped form when classToName has an entry, so the
		// key matches how the parameters were named in the table.
		sb.append(getMappedClassName(paramTypes[i]));
		sb.append(separator);
	    }
	}

	String signature = sb.toString();
	String mappedName = lookupName(className + signature);

	if (mappedName != null)
	    return mappedName;

	// A member declared on a supertype is looked up under that supertype's name, in the order
	// getHierarchy returns.
	mappedName = resolveInHierarchy(clss, signature);

	if (mappedName != null)
	    return mappedName;

	return name;
    } catch (Throwable t) {
        return name;
    }
}
    
public static String mapFieldName(Class clss, String name)
{
    if (digest == null || clss == null)
        return name;

    try {
	String className = clss.getName().replace('.', '/');

	// Field keys carry no trailing separator, so they cannot collide with method keys for the same
	// name.
	StringBuilder sb = new StringBuilder();
	sb.append(separator);
	sb.append(name);
	String signature = sb.toString();

	String mappedName = lookupName(className + signature);

	if (mappedName != null)
	    return mappedName;

	mappedName = resolveInHierarchy(clss, signature);

	if (mappedName != null)
	    return mappedName;

	return name;
    } catch (Throwable t) {
        return name;
    }
}

    private static String lookupName(String original)
    {
	String test = (String) nameCache.get(original);

	// Misses are cached as the literal "" and recognised by reference, so any other empty string
	// is never taken for a cached miss; a null from the cache always means the key has not been
	// looked up yet.
	if (test == null && test != "") {
	    digest.reset();

	    try {
		// If the charset is unsupported, nothing is added here, so the key is looked up under the
		// digest of empty input.
		digest.update(original.getBytes(charsetName));
	    } catch (UnsupportedEncodingException e) {
	    }

	    byte[] hashed = digest.digest();

	    // The signed BigInteger of the raw digest bytes must equal the base-36 value parsed in
	    // parseEntries for the same key, or the entry is never found.
	    BigInteger bi = new BigInteger(hashed);

	    test = (String) digestToName.get(bi);

	    if (test == null) {
		// Caching the miss means each unmapped key is hashed only once.
		nameCache.put(original, "");
	    } else {
		// The stored name is decoded with the lookup key itself, so an entry only yields a
		// readable name for the exact key that was hashed to find it.
		test = xorWithSalt(original, test);
		nameCache.put(original, test);
	    }
	}

	if (test == "")
	    return null;

	return test;
    }

    private static String xorWithSalt(String original, String val)
    {
	digest.reset();
	byte[] input = null;

	try {
	    // If the charset is unsupported, input stays null and update throws; the public mappers
	    // then catch it and return the name unchanged.
	    input = (original + salt).getBytes(charsetName);
	} catch (UnsupportedEncodingException e) {
	}

	digest.update(input);
	input = digest.digest();

	char[] aa = val.toCharArray();

	StringBuilder sb = new StringBuilder(aa.length);

	for (int i = 0; i < aa.length; i++) {
	    char c = aa[i];

	    // For every index the chosen byte equals input[i % input.length], so the digest bytes
	    // repeat cyclically over long names.
	    byte b = i < input.length - 1 ? input[i] : input[i % input.length];

	    // A negative byte cast to char is sign-extended, so (char) -1 is 0xFFFF and the high byte
	    // of c is flipped as well.
	    c = (char) (c ^ (char) b);
	    sb.append(c);
	}

	return sb.toString();
    }

    private static String resolveInHierarchy(Class clss, String name)
    {
	// The first supertype with a mapping wins, so the search order decides between conflicting
	// entries.
	ArrayList hierarchy = getHierarchy(clss);

	int len = hierarchy.size();
	for (int i = 0; i < len; i++) {
	    String key = (String) hierarchy.get(i);
	    String val = lookupName(key + name);

	    if (val != null)
		return val;
	}

	return null;
    }

    private static String getMappedClassName(Class src)
    {
	if (classToName.containsKey(src))
	    return (String) classToName.get(src);

	return src.getName().replace('.', '/');
    }

    /**
     * The result is cached by class name only, so two distinct classes with the same name share
     * one hierarchy list.
     */
    private static ArrayList getHierarchy(Class clss)
    {
	String className = clss.getName();
	ArrayList al = (ArrayList) hierarchyCache.get(className);

	if (al != null)
	    return al;

	al = new ArrayList();
	collectSupertypes(clss, al, new HashMap());
	hierarchyCache.put(className, al);
	return al;
    }

    /**
     * Depth first: the superclass chain comes first, then each interface with its own supertypes;
     * dup stops an interface reached by several paths from being listed or walked twice.
     */
    private static void collectSupertypes(Class clss, ArrayList al,
        HashMap dup)
    {
	// For an interface or java.lang.Object this is null, so only getInterfaces contributes.
	Class c = clss.getSuperclass();

	if (c != null && !dup.containsKey(c)) {
	    al.add(internalName(c));
	    dup.put(c, c);
	    collectSupertypes(c, al, dup);
	}

	Class[] ifaces = clss.getInterfaces();

	for (int i = 0; i < ifaces.length; i++) {
	    c = ifaces[i];

	    if (!dup.containsKey(c)) {
		al.add(internalName(c));
		dup.put(c, c);
		collectSupertypes(c, al, dup);
	    }
	}
    }

    private static String internalName(Class c)
    {
	return c.getName().replace('.', '/');
    }
    
    // Decodes an entry of the encoded string table once and caches the result.
    private static String decodeString(int index, int key)
{
    // Only the low 16 bits are used as the table index; for example -5047 is 0xFFFFEC49, and XOR
    // with 0xFFFFEC4D gives 4.
    int idx = (index ^ 0xffffec4d) & 0x0000ffff;
    // Each entry is decoded once; later calls return the cached, interned string.
    if (decodedTable[idx] == null) {
        char[] chars = encodedTable[idx].toCharArray();
        int magic;
        // The first encoded char selects the starting offset, so changing it changes how the whole
        // entry decodes.
        switch (chars[0] & 0xff) {
            case 0: magic = 238; break;
            case 1: magic = 105; break;
            case 2: magic = 200; break;
            case 3: magic = 169; break;
            case 4: magic = 223; break;
            case 5: magic = 205; break;
            case 6: magic = 106; break;
            case 7: magic = 118; break;
            case 8: magic = 137; break;
            case 9: magic = 35; break;
            case 10: magic = 99; break;
            case 11: magic = 224; break;
            case 12: magic = 227; break;
            case 13: magic = 166; break;
            case 14: magic = 38; break;
            case 15: magic = 117; break;
            case 16: magic = 172; break;
            case 17: magic = 182; break;
            case 18: magic = 44; break;
            case 19: magic = 39; break;
            case 20: magic = 240; break;
            case 21: magic = 4; break;
            case 22: magic = 82; break;
            case 23: magic = 112; break;
            case 24: magic = 248; break;
            case 25: magic = 42; break;
            case 26: magic = 92; break;
            case 27: magic = 109; break;
            case 28: magic = 113; break;
            case 29: magic = 27; break;
            case 30: magic = 254; break;
            case 31: magic = 78; break;
            case 32: magic = 213; break;
            case 33: magic = 62; break;
            case 34: magic = 215; break;
            case 35: magic = 10; break;
            case 36: magic = 77; break;
            case 37: magic = 24; break;
            case 38: magic = 63; break;
            case 39: magic = 45; break;
            case 40: magic = 138; break;
            case 41: magic = 55; break;
            case 42: magic = 69; break;
            case 43: magic = 135; break;
            case 44: magic = 100; break;
            case 45: magic = 179; break;
            case 46: magic = 252; break;
            case 47: magic = 67; break;
            case 48: magic = 114; break;
            case 49: magic = 49; break;
            case 50: magic = 168; break;
            case 51: magic = 71; break;
            case 52: magic = 57; break;
            case 53: magic = 204; break;
            case 54: magic = 134; break;
            case 55: magic = 5; break;
            case 56: magic = 90; break;
            case 57: magic = 87; break;
            case 58: magic = 68; break;
            case 59: magic = 123; break;
            case 60: magic = 235; break;
            case 61: magic = 119; break;
            case 62: magic = 97; break;
            case 63: magic = 225; break;
            case 64: magic = 196; break;
            case 65: magic = 3; break;
            case 66: magic = 155; break;
            case 67: magic = 104; break;
            case 68: magic = 84; break;
            case 69: magic = 236; break;
            case 70: magic = 143; break;
            case 71: magic = 173; break;
            case 72: magic = 212; break;
            case 73: magic = 154; break;
            case 74: magic = 220; break;
            case 75: magic = 0; break;
            case 76: magic = 107; break;
            case 77: magic = 191; break;
            case 78: magic = 54; break;
            case 79: magic = 177; break;
            case 80: magic = 121; break;
            case 81: magic = 233; break;
            case 82: magic = 217; break;
            case 83: magic = 242; break;
            case 84: magic = 188; break;
            case 85: magic = 207; break;
            case 86: magic = 219; break;
            case 87: magic = 195; break;
            case 88: magic = 33; break;
            case 89: magic = 165; break;
            case 90: magic = 125; break;
            case 91: magic = 230; break;
            case 92: magic = 80; break;
            case 93: magic = 70; break;
            case 94: magic = 25; break;
            case 95: magic = 148; break;
            case 96: magic = 201; break;
            case 97: magic = 239; break;
            case 98: magic = 189; break;
            case 99: magic = 17; break;
            case 100: magic = 88; break;
            case 101: magic = 193; break;
            case 102: magic = 85; break;
            case 103: magic = 255; break;
            case 104: magic = 253; break;
            case 105: magic = 22; break;
            case 106: magic = 2; break;
            case 107: magic = 6; break;
            case 108: magic = 186; break;
            case 109: magic = 108; break;
            case 110: magic = 50; break;
            case 111: magic = 222; break;
            case 112: magic = 66; break;
            case 113: magic = 251; break;
            case 114: magic = 234; break;
            case 115: magic = 184; break;
            case 116: magic = 206; break;
            case 117: magic = 94; break;
            case 118: magic = 11; break;
            case 119: magic = 103; break;
            case 120: magic = 53; break;
            case 121: magic = 111; break;
            case 122: magic = 209; break;
            case 123: magic = 116; break;
            case 124: magic = 185; break;
            case 125: magic = 229; break;
            case 126: magic = 150; break;
            case 127: magic = 98; break;
            case 128: magic = 59; break;
            case 129: magic = 9; break;
            case 130: magic = 174; break;
            case 131: magic = 152; break;
            case 132: magic = 228; break;
            case 133: magic = 51; break;
            case 134: magic = 147; break;
            case 135: magic = 203; break;
            case 136: magic = 47; break;
            case 137: magic = 128; break;
            case 138: magic = 162; break;
            case 139: magic = 60; break;
            case 140: magic = 23; break;
            case 141: magic = 52; break;
            case 142: magic = 218; break;
            case 143: magic = 198; break;
            case 144: magic = 161; break;
            case 145: magic = 130; break;
            case 146: magic = 139; break;
            case 147: magic = 249; break;
            case 148: magic = 115; break;
            case 149: magic = 145; break;
            case 150: magic = 129; break;
            case 151: magic = 93; break;
            case 152: magic = 96; break;
            case 153: magic = 181; break;
            case 154: magic = 122; break;
            case 155: magic = 19; break;
            case 156: magic = 237; break;
            case 157: magic = 37; break;
            case 158: magic = 163; break;
            case 159: magic = 221; break;
            case 160: magic = 171; break;
            case 161: magic = 141; break;
            case 162: magic = 72; break;
            case 163: magic = 65; break;
            case 164: magic = 124; break;
            case 165: magic = 247; break;
            case 166: magic = 136; break;
            case 167: magic = 127; break;
            case 168: magic = 76; break;
            case 169: magic = 26; break;
            case 170: magic = 244; break;
            case 171: magic = 34; break;
            case 172: magic = 16; break;
            case 173: magic = 146; break;
            case 174: magic = 216; break;
            case 175: magic = 21; break;
            case 176: magic = 231; break;
            case 177: magic = 149; break;
            case 178: magic = 245; break;
            case 179: magic = 241; break;
            case 180: magic = 110; break;
            case 181: magic = 12; break;
            case 182: magic = 28; break;
            case 183: magic = 83; break;
            case 184: magic = 43; break;
            case 185: magic = 140; break;
            case 186: magic = 7; break;
            case 187: magic = 32; break;
            case 188: magic = 159; break;
            case 189: magic = 192; break;
            case 190: magic = 75; break;
            case 191: magic = 102; break;
            case 192: magic = 232; break;
            case 193: magic = 133; break;
            case 194: magic = 208; break;
            case 195: magic = 132; break;
            case 196: magic = 61; break;
            case 197: magic = 190; break;
            case 198: magic = 131; break;
            case 199: magic = 156; break;
            case 200: magic = 1; break;
            case 201: magic = 210; break;
            case 202: magic = 18; break;
            case 203: magic = 176; break;
            case 204: magic = 175; break;
            case 205: magic = 167; break;
            case 206: magic = 178; break;
            case 207: magic = 157; break;
            case 208: magic = 153; break;
            case 209: magic = 30; break;
            case 210: magic = 199; break;
            case 211: magic = 46; break;
            case 212: magic = 180; break;
            case 213: magic = 58; break;
            case 214: magic = 187; break;
            case 215: magic = 126; break;
            case 216: magic = 29; break;
            case 217: magic = 226; break;
            case 218: magic = 164; break;
            case 219: magic = 86; break;
            case 220: magic = 64; break;
            case 221: magic = 15; break;
            case 222: magic = 13; break;
            case 223: magic = 91; break;
            case 224: magic = 36; break;
            case 225: magic = 81; break;
            case 226: magic = 246; break;
            case 227: magic = 202; break;
            case 228: magic = 194; break;
            case 229: magic = 183; break;
            case 230: magic = 144; break;
            case 231: magic = 101; break;
            case 232: magic = 73; break;
            case 233: magic = 120; break;
            case 234: magic = 142; break;
            case 235: magic = 214; break;
            case 236: magic = 31; break;
            case 237: magic = 170; break;
            case 238: magic = 151; break;
            case 239: magic = 197; break;
            case 240: magic = 40; break;
            case 241: magic = 74; break;
            case 242: magic = 8; break;
            case 243: magic = 14; break;
            case 244: magic = 158; break;
            case 245: magic = 56; break;
            case 246: magic = 79; break;
            case 247: magic = 243; break;
            case 248: magic = 89; break;
            case 249: magic = 48; break;
            case 250: magic = 160; break;
            case 251: magic = 95; break;
            case 252: magic = 250; break;
            case 253: magic = 20; break;
            case 254: magic = 211; break;
            default: magic = 41; break;
        }
        // keyA comes from the low byte of key and keyB from the second byte, each reduced by magic
        // and wrapped into 0..255.
        int keyA = (key & 0xff) - magic;
        if (keyA < 0) {
            keyA += 256;
        }
        int keyB = ((key & 0xffff) >>> 8) - magic;
        if (keyB < 0) {
            keyB += 256;
        }
        // Even and odd positions use separate keys, and each key is updated with the char just
        // decoded, so chars must be decoded in order from the start.
        for (int i = 0; i < chars.length; i++) {
            if (i % 2 == 0) {
                chars[i] = (char) (chars[i] ^ keyA);
                keyA = ((keyA >>> 3 | keyA << 5) ^ chars[i]) & 0xff;
            } else {
                chars[i] = (char) (chars[i] ^ keyB);
                keyB = ((keyB >>> 3 | keyB << 5) ^ chars[i]) & 0xff;
            }
        }
        decodedTable[idx] = new String(chars).intern();
    }
    return decodedTable[idx];
}
}
