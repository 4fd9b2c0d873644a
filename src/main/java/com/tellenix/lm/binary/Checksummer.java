package com.tellenix.lm.binary;

/**
 * Sums the bytes of a record as they are read or written.
 */
public interface Checksummer
{
    void append(int ch);
    int getSum();
}
