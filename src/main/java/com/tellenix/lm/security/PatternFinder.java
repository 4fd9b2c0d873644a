package com.tellenix.lm.security;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds every start offset of a byte pattern in data.
 */
public class PatternFinder
{
    private final byte[] pattern;
    private final List<Integer> matches = new ArrayList<Integer>();

    public PatternFinder(byte[] pattern)
    {
        this.pattern = pattern;
    }

    public void scan(byte[] data)
    {
        matches.clear();
        outer:
        for (int i = 0; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            matches.add(i);
        }
    }

    public List<Integer> matches()
    {
        return matches;
    }
}
