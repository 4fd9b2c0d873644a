package com.tellenix.lm.resources;

import java.util.Locale;

/**
 * A source of localized strings by key.
 */
public interface ResourceStringSource
{
    String getResourceString(String key);
    String getResourceString(String key, Locale locale);
    String getResourceStringNull(String key);
    String getResourceStringNull(String key, Locale locale);
}
