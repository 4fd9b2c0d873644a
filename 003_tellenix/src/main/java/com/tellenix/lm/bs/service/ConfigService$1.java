/*
 * Fills a table once, at class load, that turns each item type's ordinal into a fixed number from
 * 1 to 7, so switches stay correct if the constants are reordered.
 */
package com.tellenix.lm.bs.service;

/** Case numbers of the configuration item types, used by switches over {@link ConfigService$ConfigItem$Type}. */
class ConfigService$1 {
    /**
     * Sized by the enum's current constant count; a type not assigned below keeps 0, which matches
     * no numbered case.
     */
    static final int[] TYPE_SWITCH_MAP = new int[ConfigService$ConfigItem$Type.values().length];

    static {
        // Each assignment is guarded on its own, so a constant missing from the enum at run time
        // skips only its entry.
        try {
            TYPE_SWITCH_MAP[ConfigService$ConfigItem$Type.STRING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            TYPE_SWITCH_MAP[ConfigService$ConfigItem$Type.BOOLEAN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            TYPE_SWITCH_MAP[ConfigService$ConfigItem$Type.INTEGER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            TYPE_SWITCH_MAP[ConfigService$ConfigItem$Type.UNSIGNED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            TYPE_SWITCH_MAP[ConfigService$ConfigItem$Type.DURATION.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            TYPE_SWITCH_MAP[ConfigService$ConfigItem$Type.FLOAT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            TYPE_SWITCH_MAP[ConfigService$ConfigItem$Type.ENUM.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
