package com.tellenix.lm.crypto;

import java.security.SecureRandom;

/**
 * An unsigned 32-bit word with wrap-around arithmetic, the value type of TokenCipher programs.
 */
final class Word {
    private static final long MASK = 0xFFFFFFFFL;
    private static final SecureRandom random = new SecureRandom();

    private final long value;

    Word(long value) {
        this.value = value & MASK;
    }

    /** Big-endian value of len bytes. */
    Word(byte[] src, int off, int len) {
        long v = 0;
        for (int i = 0; i < len; i++)
            v = (v << 8) | (src[off + i] & 0xFF);
        this.value = v;
    }

    Word(byte[] src, int off) {
        this(src, off, 4);
    }

    static Word random() {
        return new Word(random.nextInt());
    }

    Word add(Word w) { return new Word(value + w.value); }
    Word subtract(Word w) { return new Word(value - w.value); }
    Word xor(Word w) { return new Word(value ^ w.value); }
    Word multiply(Word w) { return new Word(value * w.value); }
    Word shiftLeft16(Word w) { return new Word(value << (w.value & 15)); }
    Word shiftRight16(Word w) { return new Word(value >>> (w.value & 15)); }
    Word and(Word w) { return new Word(value & w.value); }
    Word or(Word w) { return new Word(value | w.value); }
    /** A zero divisor leaves the value as it is. */
    Word mod(Word w) { return w.value == 0 ? this : new Word(value % w.value); }

    /** Signed order of the two words. */
    int compare(Word w) {
        return Integer.compare((int) value, (int) w.value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Word && ((Word) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    void copyTo(byte[] dst, int off) {
        System.arraycopy(toBytes(4), 0, dst, off, 4);
    }

    long longValue() {
        return value;
    }

    /** The low n bytes, big-endian. */
    byte[] toBytes(int n) {
        byte[] result = new byte[n];
        for (int i = 0; i < n; i++)
            result[i] = (byte) (value >>> (8 * (n - 1 - i)));
        return result;
    }
}
