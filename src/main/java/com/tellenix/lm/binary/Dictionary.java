/*
 * Holds named values, each an integer or a string plus an "included" flag, in insertion order, and
 * converts them to and from the binary property map. Each entry becomes one DICTIONARY_ITEM struct
 * holding a key, a value written as INT or else as a string, and an INCLUDED marker present only
 * when the flag is set; the PropertyMap constructor reads the same layout back. fromByte and
 * toByte wrap that round trip for raw bytes. Typed getters convert between the stored forms, and
 * the copy constructor carries over only included entries.
 */
package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The Dictionary class represents a generic mapping of key-value
 * pairs used as optional data for a TelleNix Embedded license or
 * entitlement. The dictionary is stored in the binary property map
 * structures and therefore has limitations defined by that structure.
 * 
 * <p>Values stored in the dictionary come with an "included" flag
 * that is written to the property map together with the value.</p>
 */
public class Dictionary {
    /**
     * Create a new empty dictionary.
     */
    public Dictionary() {
    }

    /**
     * Makes a copy of the {@code copyFrom} dictionary.
     * 
     * <p>NOTE: Only values marked as included (see {@link #isIncluded(String)})
     * are copied, and the copies are not marked as included in the new
     * {@link Dictionary}.</p>
     * 
     * @param copyFrom an existing Dictionary
     */
    public Dictionary(Dictionary copyFrom) {
        // A null source leaves the new dictionary empty.
        if (copyFrom != null) {
            for (String key : copyFrom.keySet()) {
                // Entries not marked included are skipped and setValue stores the copies unmarked,
                // so copying a copy always yields an empty dictionary.
                if (copyFrom.isIncluded(key)) {
                    // setValue keeps an Integer as INT and turns every other value into its string
                    // form, so the copied types match the source.
                    setValue(key, copyFrom.getValue(key));
                }
            }
        }
    }

    /**
     * Create a new dictionary from an existing property map.
     * 
     * @param map an existing property map
     */
    public Dictionary(Record.PropertyMap map) {
        Record.PropertyMap[] items = map.getStructValues(SharedConstants.PropName.DICTIONARY_ITEM);
        if (items != null) {
            for (Record.PropertyMap itemMap: items) {
                String key = itemMap.getStringValue(SharedConstants.PropName.DICTIONARY_ITEM_KEY);
                SharedConstants.PropType type = itemMap.getValueType(
                        SharedConstants.PropName.DICTIONARY_ITEM_VALUE);
                Object value;
                // INT values are boxed as Integer; every other property type is read back as a
                // string, matching how toPropertyMap writes non-INT values.
                switch (type) {
                case INT:
                    value = Integer.valueOf(itemMap.getIntValue(
                        SharedConstants.PropName.DICTIONARY_ITEM_VALUE));
                    break;
                default:
                    value = itemMap.getStringValue(SharedConstants.PropName.DICTIONARY_ITEM_VALUE);
                }
                // Items without a key or value are dropped; a later item with a key already seen
                // replaces the earlier value but keeps the earlier position in the LinkedHashMap.
                if (key != null && value != null) {
                    // The flag comes from the presence of the INCLUDED property, not its content,
                    // mirroring the null value that toPropertyMap writes.
                    boolean included = itemMap.haveValue(
                        SharedConstants.PropName.DICTIONARY_ITEM_INCLUDED);
                    // The raw property type is stored as is, so a type other than INT or STRING is
                    // kept even though its value was read as a string.
                    entries.put(key, new Value(type, value, included));
                }
            }
        }
    }

    /**
     * Create a dictionary from a byte array representing the
     * binary form of the dictionary.
     * 
     * @param data the binary form of the dictionary
     * @return the dictionary object or null if the binary form
     *     was invalid
     */
    public static Dictionary fromByte(byte[] data) {
        if (data == null) {
            return null;
        }

        try {
            // Any failure while decoding bytes or reading items, including a runtime exception, is
            // reported as null rather than thrown.
            return new Dictionary(new Record.PropertyMap(data));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Computes the binary form of the {@code dictionary}.
     * 
     * @param dictionary the Dictionary
     * @return the binary form of the {@code dictionary}
     */
    public static byte[] toByte(Dictionary dictionary) {
        if (dictionary == null) {
            return null;
        }

        try {
            // Writes into a new map; failures are rethrown unchecked, unlike fromByte, which
            // returns null.
            return dictionary.toPropertyMap(null).getBytes();
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /**
     * Add the content of this dictionary into a PropertyMap object.
     * 
     * @param map an existing property map or null to create a new
     *     property map
     * @return a non-null property map containing the data from this dictionary
     */
    public Record.PropertyMap toPropertyMap(Record.PropertyMap map) {
        // With a given map, items are added alongside whatever it already holds, so the dictionary
        // can share a map with other properties.
        if (map == null) {
            map = new Record.PropertyMap();
        }
        
        // Items are written in insertion order because entries is a LinkedHashMap.
        for (Map.Entry<String, Value> entry: entries.entrySet()) {
            Record.PropertyMap itemMap = map.addStructValue(SharedConstants.PropName.DICTIONARY_ITEM);
            itemMap.addStringValue(SharedConstants.PropName.DICTIONARY_ITEM_KEY, entry.getKey());
            Value value = entry.getValue();
            switch (value.type) {
            case INT:
                itemMap.addIntValue(SharedConstants.PropName.DICTIONARY_ITEM_VALUE,
                                    (Integer) value.value);
                break;
            default:
                // Any non-INT type, STRING or a type kept from a parsed map, is written as a
                // string.
                itemMap.addStringValue(SharedConstants.PropName.DICTIONARY_ITEM_VALUE,
                                       value.value.toString());
                break;
            }
            // Values not included get no marker at all, which the reader takes as false.
            if (value.included) {
                itemMap.setNullValue(SharedConstants.PropName.DICTIONARY_ITEM_INCLUDED);
            }
        }
        
        return map;
    }

    /**
     * Get the set of keys of this dictionary.
     * 
     * @return the non-null set of keys
     */
    public Set<String> keySet() {
        // The returned set is the live key view of the map, so removing a key through it also
        // removes the entry.
        return entries.keySet();
    }

    /**
     * Reset the dictionary to zero elements.
     */
    public void clear() {
        entries.clear();
    }

    /**
     * Get the number of elements in this dictionary.
     * 
     * @return the number of elements in the dictionary
     */
    public int size() {
        return entries.size();
    }

    /**
     * Check if a particular key is defined in this dictionary.
     * 
     * @param key the key to check
     * @return true if the key is defined, false if the key is not
     *     defined
     */
    public boolean haveValue(String key) {
        return entries.containsKey(key);
    }

    /**
     * Remove the value and key associated with the key from the
     * dictionary.
     * 
     * @param key the key associated with the value to remove
     */
    public void removeValue(String key) {
        if (haveValue(key)) {
            entries.remove(key);
        }
    }

    /**
     * Retrieve a value based on the key from the dictionary.
     * 
     * @param key identifier for the value.
     * @return the value or null if it is not defined
     */
    public Object getValue(String key) {
        if (haveValue(key)) {
            // Stored values are never null because the setters turn null into removal and the map
            // constructor skips it, so null here only means an absent key.
            return entries.get(key).value;
        }
        return null;
    }

    /**
     * Add a new key and value to the dictionary. If the value is null,
     * then the key is removed. If the {@code value}'s type is not
     * INT or STRING then call {@code value.toString()} and store
     * the result with a {@link SharedConstants.PropType#STRING} type.
     * 
     * @param key a string representation of the key
     * @param value the new value associated with the key
     */
    public void setValue(String key, Object value) {
        // Null is treated as removal, so setValue(key, null) deletes a present key and does
        // nothing otherwise.
        if (value == null) {
            removeValue(key);
        } else if (value instanceof Integer) {
            setIntValue(key, ((Integer) value).intValue());
        } else {
            // Types other than Integer, such as Long or Double, are stored as their toString text
            // with type STRING and come back through getIntValue or getDoubleValue by parsing.
            setStringValue(key, value.toString());
        }
    }

    /**
     * Determine if a particular value in the dictionary was
     * marked as "included".
     * 
     * @param key the key associated with a the desired value
     * @return True if the value is defined and marked as included,
     *     False otherwise.
     */
    public boolean isIncluded(String key) {
        if (haveValue(key)) {
            // Every setter stores a new Value, so replacing a value resets the flag to what that
            // setter was given, false for the two-argument forms.
            return entries.get(key).included;
        }
        return false;
    }

    /**
     * Mark a particular value in the dictionary as "included" or
     * not. If the key is not defined in the dictionary then the
     * inclusion flag is ignored.
     * 
     * @param key the key associated with a the desired value
     * @param included True to mark the value as included, False
     *     otherwise.
     */
    public void setIncluded(String key, boolean included) {
        if (haveValue(key)) {
            // Changes the flag on the stored Value in place; an absent key is ignored rather than
            // created.
            entries.get(key).included = included;
        }
    }

    /**
     * Retrieve a value as a string representation for a dictionary's
     * key.
     * 
     * @param key identifier for the value
     * @return the value as a non-null string or null if it is not defined
     */
    public String getStringValue(String key) {
        // An INT value comes back as its decimal text, e.g. 42 as "42".
        return haveValue(key) ? getValue(key).toString() : null;
    }

    /**
     * Retrieve a value as an integer representation for a
     * dictionary's key. The stored value is converted
     * if the value is not stored in integer format.
     * A {@code NumberFormatException} is thrown if the value is
     * not a valid {@code Integer}.
     * 
     * @param key identifier for the value
     * @return the value as an integer or 0 if the key is not defined
     *     or its value is blank.
     */
    public int getIntValue(String key) {
        Object value = getValue(key);
        if (value instanceof Integer) {
            return ((Integer) value).intValue();
        }
        if (value != null) {
            String intString = value.toString().trim();
            if (!intString.isEmpty()) {
                // Whitespace is trimmed first; text that is not an integer, such as "2.5" stored
                // by setDoubleValue, throws NumberFormatException.
                return Integer.parseInt(intString);
            }
        }
        return 0;
    }

    /**
     * Retrieve a value as an double representation for a
     * dictionary's key. The stored value is converted
     * if the value is not stored in double format.
     * A {@code NumberFormatException} is thrown if the
     * value is not a valid {@code Double}.
     * 
     * @param key identifier for the value
     * @return the value as an double or 0 if the key is not defined
     *     or its value is blank.
     */
    public double getDoubleValue(String key) {
        Object value = getValue(key);
        if (value instanceof Integer) {
            // INT values are widened directly; strings are trimmed and parsed, so "2.5" returns
            // 2.5 and "7" returns 7.0.
            return ((Integer) value).intValue();
        }
        if (value != null) {
            String dblString = value.toString().trim();
            if (!dblString.isEmpty()) {
                return Double.parseDouble(dblString);
            }
        }
        return 0.0d;
    }

    /**
     * Add a string key and value to the dictionary as "not included".
     * 
     * @param key a string representation of the key
     * @param value a string representation of the value to associate
     *     with the key, or null (which removes the key/value pair
     *     from the dictionary if found).
     */
    public void setStringValue(String key, String value) {
        setStringValue(key, value, false);
    }

    /**
     * Add a string key and value to the dictionary and specify
     * whether or not the value is marked as "included".
     * 
     * @param key a string representation of the key
     * @param value a string representation of the value to associate
     *     with the key, or null (which removes the key/value pair
     *     from the dictionary if found).
     * @param included true to mark the value as included
     */
    public void setStringValue(String key, String value, boolean included) {
        if (value == null) {
            removeValue(key);
        } else {
            // Replacing an existing key keeps its original position in the iteration order.
            entries.put(key, new Value(SharedConstants.PropType.STRING, value, included));
        }
    }

    /**
     * Add an integer key and value to the dictionary as "not
     * included".
     * 
     * @param key a string representation of the key
     * @param value an integer value associated with the key
     */
    public void setIntValue(String key, int value) {
        setIntValue(key, value, false);
    }

    /**
     * Add an integer key and value to the dictionary and specify
     * whether or not the value is marked as "included".
     * 
     * @param key a string representation of the key
     * @param value an integer value associated with the key
     * @param included true to mark the value as included
     */
    public void setIntValue(String key, int value, boolean included) {
        // The value is boxed as Integer so that equals and the INT branch of toPropertyMap can
        // rely on that type.
        entries.put(key, new Value(SharedConstants.PropType.INT,
            Integer.valueOf(value), included));
    }

    /**
     * Add a key and double value to the dictionary as "not included".
     * Store the double as a String value for parsing later.
     * 
     * @param key a string representation of the key
     * @param value a double value associated with the key
     */
    public void setDoubleValue(String key, double value) {
        setDoubleValue(key, value, false);
    }

    /**
     * Add a key and double value to the dictionary and specify
     * whether or not the value is marked as "included". Store the
     * double as a String value for parsing later.
     * 
     * @param key a string representation of the key
     * @param value a double value associated with the key
     * @param included true to mark the value as included
     */
    public void setDoubleValue(String key, double value, boolean included) {
        // Stored as STRING text from Double.toString, e.g. 2.0 becomes "2.0", so it reads back
        // through getDoubleValue but makes getIntValue throw.
        entries.put(key, new Value(SharedConstants.PropType.STRING,
            Double.toString(value), included));
    }

    /**
     * Get an output-friendly version of the data in the
     * dictionary.
     */
    @Override
    public String toString() {
        // One key=value line per entry in insertion order; the type and included flag are not
        // shown.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, Value> entry: entries.entrySet()) {
            sb.append(entry.getKey());
            sb.append('=');
            sb.append(entry.getValue().value);
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Compare two Dictionary objects. The dictionary's content are compared
     * for exact match.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Dictionary)) {
            return false;
        }
        // Map equality ignores order, so two dictionaries with the same keys, types, values and
        // flags are equal even when built in a different order.
        return entries.equals(((Dictionary) other).entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    /**
     * One entry's property type, its Integer or String value and its included flag; the fields are
     * public and setIncluded changes the flag in place.
     */
    final class Value {
        public Value(SharedConstants.PropType type, Object value, boolean included) {
            this.type = type;
            this.value = value;
            this.included = included;
        }

        @Override // from Object
        public final boolean equals(Object obj) {
            if (!(obj instanceof Value)) {
                return false;
            }

            Value other = (Value) obj;
            // The type must match too, so an INT 5 and a STRING "5" differ even though getIntValue
            // returns 5 for both.
            if (type != other.type || !value.equals(other.value) || included != other.included) {
                return false;
            }
            return true;
        }

        @Override // from Object
        public final int hashCode() {
            return Objects.hash(type, value, included);
        }

        public SharedConstants.PropType type;
        public Object value;
        public boolean included;
    }

    private Map<String, Value> entries = new LinkedHashMap<String, Value>();
}
