package com.tellenix.lm.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Restores key bytes stored in identity files in TokenCipher's form, and writes the literals of
 * that form.
 */
public final class KeyDeobfuscator
{
    private KeyDeobfuscator() {}

    public static byte[] deobfuscate(byte[] obfuscated)
    {
        return TokenCipher.decode(obfuscated);
    }

    /**
     * Writes the word as the shortest literal token that holds it, then its bytes.
     */
    static void writeWord(Word word, ByteArrayOutputStream out) throws IOException
    {
        int size = word.and(TokenCipher.MASK8).equals(word) ? 1
                 : word.and(TokenCipher.MASK16).equals(word) ? 2
                 : word.and(TokenCipher.MASK24).equals(word) ? 3 : 4;
        TokenCipher.writeTag(out, (byte) (TokenCipher.Token.TOK_LITERAL8.getCode() + 1 - size));
        out.write(word.toBytes(size));
    }
}
