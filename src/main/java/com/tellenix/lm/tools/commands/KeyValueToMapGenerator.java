package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.exceptions.ArgumentUsageException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns key=value arguments into a map; the value is everything after the first '='.
 */
public class KeyValueToMapGenerator {

    public static Map<String, Object> constructKeyValueMap(List<String> args) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String arg : args) {
            int equals = arg.indexOf('=');
            if (equals <= 0) {
                throw new ArgumentUsageException("Expected key=value but found: " + arg);
            }
            values.put(arg.substring(0, equals), arg.substring(equals + 1));
        }
        return values;
    }
}
