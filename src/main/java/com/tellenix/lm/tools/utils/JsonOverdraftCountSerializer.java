package com.tellenix.lm.tools.utils;

/**
 * Writes an overdraft count held as text the way JsonFeatureCountSerializer writes a feature
 * count.
 */
public class JsonOverdraftCountSerializer extends JsonFeatureCountSerializer {
}
