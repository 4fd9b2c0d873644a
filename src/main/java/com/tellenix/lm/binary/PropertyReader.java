package com.tellenix.lm.binary;

/**
 * Reads the values of binary messages.
 */
public interface PropertyReader
{
    int getBytesRead();
}
