package com.tellenix.lm.tools.utils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class SetUtils {

    public static Set<String> createSet(String... items) {
        return new LinkedHashSet<>(Arrays.asList(items));
    }
}
