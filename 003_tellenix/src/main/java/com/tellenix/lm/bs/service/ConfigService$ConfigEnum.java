/*
 * Wraps one enumeration constant as a selectable configuration choice, pairing it with a resource
 * key and a hidden flag. The constructor builds a prefix from the first static fragment, the item
 * name and the constant's toString. It then appends the second fragment to form the key and looks
 * up the third-fragment variant through ConfigService to set the hidden flag.
 */
package com.tellenix.lm.bs.service;

public class ConfigService$ConfigEnum {

  private final Enum<?> value;
  private final String key;
  private final boolean hidden;
  /**
   * Filled once by the static block: index 0 starts each prefix, index 1 ends the key, index 2
   * ends the hidden-flag lookup key.
   */
  private static final String[] strings;

  static {
    // Unpacks the key fragments; each chunk after the first is prefixed by its length
    String[] decoded = new String[3];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 5;
    int pos = -1;
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      for (int idx = 0; idx < chars.length; idx++) {
        int mask;
        switch (idx % 7) {
          case 0:
            mask = 55;
            break;
          case 1:
            mask = 104;
            break;
          case 2:
            mask = 14;
            break;
          case 3:
            mask = 52;
            break;
          case 4:
            mask = 87;
            break;
          case 5:
            mask = 11;
            break;
          default:
            mask = 77;
            break;
        }
        // The mask cycles with the character position modulo 7 and is combined with 77, so the
        // same packed text always yields the same fragments.
        chars[idx] = (char) (chars[idx] ^ (77 ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) < packedLength) {
        // The character right after a chunk holds the next chunk's length; the loop ends when the
        // position runs past the packed text.
        chunkLength = packed.charAt(pos);
        continue;
      }
      break;
    }
    strings = decoded;
  }

  private ConfigService$ConfigEnum(Enum<?> value, String name) {
    this.value = value;
    StringBuilder sb = new StringBuilder();
    // For name n and a constant printing as V, the prefix is strings[0] + n + V.
    String prefix = sb.append(strings[0]).append(name).append("").append(value.toString()).toString();
    this.key = prefix + strings[1];
    this.hidden = ConfigService._access$100(prefix + strings[2]);
  }

  public Enum<?> getValue() {
    return this.value;
  }

  public String getKey() {
    return this.key;
  }

  public boolean isHidden() {
    return hidden;
  }

  /**
   * Lets ConfigService create instances although the main constructor is private; the third
   * argument is ignored.
   */
  ConfigService$ConfigEnum(Enum value, String name, ConfigService$1 unused) {
    this(value, name);
  }

}
